/*
 * Binds the onboarding profile screen to an OnboardingProfileViewModel, the three LiveData values
 * it exposes, and the currentIndex and totalCount values. Setters and LiveData change callbacks
 * each OR one bit into mDirtyFlags and request a rebind. executeBindings then re-reads only the
 * sources whose bits are set and writes only the views whose masks match. Bits 1, 2 and 4 belong
 * to observer slots 0, 1 and 2 (initial loading, profile data, refreshing). Bits 8 and 16 belong
 * to currentIndex and totalCount, 64 to the view model and 128 to invalidateAll.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.CompletionStats;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.dashboard.onboarding.model.ProfileStats;
import core.schoox.dashboard.onboarding.model.ScoreSummary;
import core.schoox.dashboard.onboarding.profile.OnboardingProfileViewModel;
import core.schoox.utils.ViewHelper;

public class OnboardingScheduleBindingImpl extends ProfileBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Covers slots 21 to 47 of the bindings array. Slots 0 to 20 hold the views whose tags the
     * constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with every bit set so no bit is clear before the constructor runs. The constructor
     * then narrows it to 128 through invalidateAll().
     */
    private long mDirtyFlags = -1L;

    // Views without binding expressions, mapped to their slot in the bindings array
    static {
        sViewsWithIds.put(ViewIds.statisticsContainer, 21);
        sViewsWithIds.put(ViewIds.headerFrame, 22);
        sViewsWithIds.put(ViewIds.headerImage, 23);
        sViewsWithIds.put(ViewIds.backIcon, 24);
        sViewsWithIds.put(ViewIds.headerTitle, 25);
        sViewsWithIds.put(ViewIds.scrollView, 26);
        sViewsWithIds.put(ViewIds.scrollContent, 27);
        sViewsWithIds.put(ViewIds.scheduleFrame, 28);
        sViewsWithIds.put(ViewIds.scheduleIcon, 29);
        sViewsWithIds.put(ViewIds.scheduleLayout, 30);
        sViewsWithIds.put(ViewIds.chartContainer, 31);
        sViewsWithIds.put(ViewIds.scheduleList, 32);
        sViewsWithIds.put(ViewIds.daysLayout, 33);
        sViewsWithIds.put(ViewIds.activitiesLayout, 34);
        sViewsWithIds.put(ViewIds.legendLayout, 35);
        sViewsWithIds.put(ViewIds.delayedLegend, 36);
        sViewsWithIds.put(ViewIds.onTimeLegend, 37);
        sViewsWithIds.put(ViewIds.scheduleCard, 38);
        sViewsWithIds.put(ViewIds.headerLayout, 39);
        sViewsWithIds.put(ViewIds.expandIcon, 40);
        sViewsWithIds.put(ViewIds.employeesHeader, 41);
        sViewsWithIds.put(ViewIds.employeesProgress, 42);
        sViewsWithIds.put(ViewIds.employeesLayout, 43);
        sViewsWithIds.put(ViewIds.emptyFrame, 44);
        sViewsWithIds.put(ViewIds.emptyIcon, 45);
        sViewsWithIds.put(ViewIds.employeesList, 46);
        sViewsWithIds.put(ViewIds.loadingProgress, 47);
    }

    /**
     * Asks mapBindings for 48 slots, enough for the highest index used, 47.
     */
    public OnboardingScheduleBindingImpl(DataBindingComponent bindingComponent, View root){this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));}
    /**
     * The 3 passed to the superclass reserves the three LiveData observer slots used by
     * updateLiveDataRegistration. One view argument is passed as null, so that superclass field
     * holds no view in this layout. Index 0 is the CoordinatorLayout root, stored as coordinator.
     */
    private OnboardingScheduleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings){super(bindingComponent, root, 3, (FrameLayout)bindings[44], (ImageView)bindings[45], (TextView)bindings[17], (TextView)bindings[18], (NestedScrollView)bindings[26], (LinearLayout)bindings[27], (ImageView)bindings[24], (CardView)bindings[38], (ImageView)bindings[40], (TextView)bindings[11], (RelativeLayout)bindings[39], (TextView)bindings[12], (LinearLayout)bindings[33], (LinearLayout)bindings[43], (FrameLayout)bindings[22], null, (TextView)bindings[25], (Button)bindings[16], (ImageView)bindings[23], (TextView)bindings[6], (TextView)bindings[5], (RelativeLayout)bindings[35], (TextView)bindings[4], (View)bindings[36], (TextView)bindings[10], (TextView)bindings[9], (RelativeLayout)bindings[7], (TextView)bindings[8], (View)bindings[37], (LinearLayout)bindings[34], (LinearLayout)bindings[31], (FrameLayout)bindings[19], (ProgressBar)bindings[47], (ProgressBar)bindings[20], (RelativeLayout)bindings[1], (LinearLayout)bindings[30], (RecyclerView)bindings[46], (CoordinatorLayout)bindings[0], (FrameLayout)bindings[28], (TextView)bindings[3], (ImageView)bindings[29], (TextView)bindings[2], (RecyclerView)bindings[32], (LinearLayout)bindings[21], (ProgressBar)bindings[42], (ProgressBar)bindings[13], (ProgressBar)bindings[14], (ProgressBar)bindings[15], (RelativeLayout)bindings[41]);
        this.nameText.setTag(null);
        this.titleText.setTag(null);
        this.badgeText.setTag(null);
        this.emailText.setTag(null);
        this.saveButton.setTag(null);
        this.joinedText.setTag(null);
        this.lastSeenText.setTag(null);
        this.phoneText.setTag(null);
        this.locationText.setTag(null);
        this.bioText.setTag(null);
        this.statsLayout.setTag(null);
        this.statsText.setTag(null);
        this.contentFrame.setTag(null);
        this.uploadBar.setTag(null);
        this.emptyLayout.setTag(null);
        this.coordinator.setTag(null);
        this.descriptionText.setTag(null);
        this.titleLabel.setTag(null);
        this.secondarySpinner.setTag(null);
        this.syncBar.setTag(null);
        this.pendingBar.setTag(null);
        // invalidateAll() must come after setRootTag so the first rebind finds this binding from
        // its root.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings(){synchronized(this){if(this.mDirtyFlags != 0L) {return true;} return false;}}
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId){switch(localFieldId){case 0: return onChangeEnabledLiveData((androidx.lifecycle.MutableLiveData<Boolean>)object, fieldId);case 1: return onChangeDataLiveData((LiveData<OnboardingProfile>)object, fieldId);case 2: return onChangeTransitionsLiveData((androidx.lifecycle.MutableLiveData<Boolean>)object, fieldId);}return false;}
    /**
     * Slot 0, the initial-loading LiveData, owns bit 1.
     */
    private boolean onChangeEnabledLiveData(androidx.lifecycle.MutableLiveData<Boolean> p, int fieldId){if(fieldId == BindingIds.all) {synchronized(this){this.mDirtyFlags |= 1L;} return true;} return false;}
    @Override
    public void setUserId(Long userId){this.userId = userId;}
    @Override
    public void setCurrentIndex(Integer currentIndex){this.currentIndex = currentIndex;synchronized(this){this.mDirtyFlags |= 8L;}notifyPropertyChanged(BindingIds.currentIndex);super.requestRebind();}
    @Override
    public void setTotalCount(Integer totalCount){this.totalCount = totalCount;synchronized(this){this.mDirtyFlags |= 16L;}notifyPropertyChanged(BindingIds.totalCount);super.requestRebind();}
    /**
     * Bit 64 is in every LiveData mask, so a new view model causes all three LiveData to be
     * re-read and re-registered on the next pass.
     */
    @Override
    public void setProfile(OnboardingProfileViewModel profile){this.profile = profile;synchronized(this){this.mDirtyFlags |= 64L;}notifyPropertyChanged(BindingIds.profile);super.requestRebind();}
    /**
     * Assigns 128 rather than ORing it, which clears other bits. Every mask tested in
     * executeBindings contains 128, so every view is still written.
     */
    @Override
    public void invalidateAll(){synchronized(this){this.mDirtyFlags = 128L;}requestRebind();}
    /**
     * Slot 1, the profile-data LiveData, owns bit 2.
     */
    private boolean onChangeDataLiveData(LiveData<OnboardingProfile> liveData, int fieldId){if(fieldId == BindingIds.all) {synchronized(this){this.mDirtyFlags |= 2L;} return true;} return false;}
    /**
     * Slot 2, the refreshing LiveData, owns bit 4.
     */
    private boolean onChangeTransitionsLiveData(androidx.lifecycle.MutableLiveData<Boolean> p, int fieldId){if(fieldId == BindingIds.all) {synchronized(this){this.mDirtyFlags |= 4L;} return true;} return false;}
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // Unknown ids return false. A value of the wrong type fails its cast.
        boolean variableSet = true;
        if (core.schoox.BindingIds.userId == variableId) {
            setUserId((Long) variable);
        }
        else if (core.schoox.BindingIds.currentIndex == variableId) {
            setCurrentIndex((Integer) variable);
        }
        else if (core.schoox.BindingIds.totalCount == variableId) {
            setTotalCount((Integer) variable);
        }
        else if (core.schoox.BindingIds.profile == variableId) {
            setProfile((OnboardingProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings(){
        long dirtyFlags;
        // Copies and clears the bits in one locked step, so a change arriving during this pass
        // sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this){dirtyFlags = this.mDirtyFlags;this.mDirtyFlags = 0L;}
        // Reads each variable once, so the whole pass works from one set of values.
        Integer currentIndex = this.currentIndex;
        Integer totalCount = this.totalCount;
        OnboardingProfileViewModel profile = this.profile;
        boolean assessmentAvailable;
        String trainingSuffix;
        Double assessmentPercent;
        double assessmentOnTimePercent;
        Double trainingPercent;
        boolean refreshing;
        boolean buttonEnabled;
        int employees;
        boolean trainingAvailable;
        String periodName;
        String assessmentSuffix;
        Double trainingOnTimePercent;
        Double assessmentDelayedPercent;
        Double trainingDelayedPercent;
        int trainingProgress;
        Boolean initialLoading;
        int assessmentProgress;
        boolean contentVisible;
        Boolean assessmentVisible;
        // 0xC7 combines the three LiveData bits with the view-model and invalidate bits. When none
        // of them is set, every derived value takes its default in the else branch.
        if((dirtyFlags & 0xC7L) != 0L){
            // Example: if only bit 4 is set because refreshing changed, the 0xC1 and 0xC2 tests
            // fail. Initial loading and profile data are then not re-read, and their views keep
            // their last values because the blocks that write them fail the same tests.
            if((dirtyFlags & 0xC1L) != 0L){
                LiveData<Boolean> initialLiveData = profile != null ? profile.getInitialLoading() : null;
                // Registers this LiveData in slot 0, replacing any earlier one. A null view model
                // passes null, which removes the observer.
                updateLiveDataRegistration(0, initialLiveData);
                initialLoading = initialLiveData != null ? initialLiveData.getValue() : null;
                // safeUnbox maps null to false, so contentVisible is true unless initial loading
                // is exactly true.
                contentVisible = !ViewDataBinding.safeUnbox(initialLoading);
            }else{
                initialLoading = null;
                contentVisible = false;
            }
            if((dirtyFlags & 0xC2L) != 0L){
                LiveData<OnboardingProfile> profileLiveData = profile != null ? profile.getProfileData() : null;
                updateLiveDataRegistration(1, profileLiveData);
                OnboardingProfile data = profileLiveData != null ? profileLiveData.getValue() : null;
                Boolean daily;
                ProfileStats stats;
                // A null profile means no training, no assessment and a null daily flag, which
                // later reads as Week.
                if(data != null){
                    trainingAvailable = data.hasActiveActivity();
                    assessmentVisible = data.getShowPerformance();
                    assessmentAvailable = data.hasAssessment();
                    daily = data.isCompact();
                    stats = data.getStats();
                }else{
                    stats = null;
                    trainingAvailable = false;
                    assessmentVisible = null;
                    assessmentAvailable = false;
                    daily = null;
                }
                // These bits change only the local dirtyFlags copy, one bit for each outcome of
                // the trainingAvailable and assessmentAvailable choices. mDirtyFlags is left
                // untouched.
                if((dirtyFlags & 0xC2L) != 0L){dirtyFlags |= trainingAvailable ? 0x200L : 0x100L;dirtyFlags |= trainingAvailable ? 0x2000L : 0x1000L;}
                if((dirtyFlags & 0xC2L) != 0L){dirtyFlags |= assessmentAvailable ? 0x800L : 0x400L;dirtyFlags |= assessmentAvailable ? 0x8000L : 0x4000L;}
                // Example: with no active activity, trainingSuffix is "--" and
                // shownTrainingPercent becomes null, so phoneText receives a null value with the
                // "--" suffix.
                trainingSuffix = trainingAvailable ? "%" : "--";
                assessmentSuffix = assessmentAvailable ? "%" : "--";
                // A null isCompact unboxes to false and gives "Week"; only true gives "Day".
                boolean daySelected = ViewDataBinding.safeUnbox(daily);
                if((dirtyFlags & 0xC2L) != 0L){dirtyFlags |= daySelected ? 0x20000L : 0x10000L;}
                CompletionStats completionStats;
                ScoreSummary summaryStats;
                if(stats != null){
                    completionStats = stats.getAssessment();
                    summaryStats = stats.getTraining();
                    employees = stats.getEmployeeCount();
                }else{
                    employees = 0;
                    completionStats = null;
                    summaryStats = null;
                }
                periodName = daySelected ? "Day" : "Week";
                // Without assessment stats, the on-time percent falls back to 0.0 because it is a
                // primitive, while the other two percents stay null.
                if(completionStats != null){
                    assessmentPercent = completionStats.getCompleted();
                    assessmentDelayedPercent = completionStats.getDelayed();
                    assessmentOnTimePercent = completionStats.getInTime();
                }else{
                    assessmentOnTimePercent = 0.0;
                    assessmentPercent = null;
                    assessmentDelayedPercent = null;
                }
                if(summaryStats != null){
                    trainingPercent = summaryStats.getCompleted();
                    trainingDelayedPercent = summaryStats.getDelayed();
                    trainingOnTimePercent = summaryStats.getInTime();
                }else{
                    trainingOnTimePercent = null;
                    trainingPercent = null;
                    trainingDelayedPercent = null;
                }
                // Progress bars take ints, and intValue truncates, so 99.6 shows as 99 and null
                // shows as 0.
                assessmentProgress = assessmentPercent != null ? assessmentPercent.intValue() : 0;
                trainingProgress = trainingPercent != null ? trainingPercent.intValue() : 0;
            }else{
                employees = 0;
                trainingAvailable = false;
                trainingSuffix = null;
                assessmentOnTimePercent = 0.0;
                assessmentVisible = null;
                assessmentAvailable = false;
                periodName = null;
                assessmentSuffix = null;
                assessmentPercent = null;
                trainingOnTimePercent = null;
                assessmentDelayedPercent = null;
                trainingPercent = null;
                trainingDelayedPercent = null;
                assessmentProgress = 0;
                trainingProgress = 0;
            }
            if((dirtyFlags & 0xC4L) != 0L){
                LiveData<Boolean> refreshingLiveData = profile != null ? profile.getRefreshing() : null;
                updateLiveDataRegistration(2, refreshingLiveData);
                Boolean refreshValue = refreshingLiveData != null ? refreshingLiveData.getValue() : null;
                // A null refreshing value counts as not refreshing, which leaves the button
                // enabled.
                refreshing = refreshValue != null ? refreshValue : false;
                buttonEnabled = !refreshing;
            }else{
                buttonEnabled = false;
                refreshing = false;
            }
        }else{
            // These are defaults only. Every block below that reads these values tests a bit
            // inside 0xC7, so none of those blocks runs on this path.
            trainingAvailable = false;
            buttonEnabled = false;
            assessmentProgress = 0;
            trainingProgress = 0;
            employees = 0;
            contentVisible = false;
            initialLoading = null;
            trainingSuffix = null;
            assessmentOnTimePercent = 0.0;
            refreshing = false;
            assessmentAvailable = false;
            assessmentPercent = null;
            trainingPercent = null;
            assessmentVisible = null;
            periodName = null;
            assessmentSuffix = null;
            trainingOnTimePercent = null;
            assessmentDelayedPercent = null;
            trainingDelayedPercent = null;
        }
        // Keeps the 0xC2 test for reuse. The shown percents replace the raw value with null
        // whenever the matching data is flagged unavailable.
        long assessmentSummary = dirtyFlags & 0xC2L;
        Double shownAssessmentPercent;
        Double shownTrainingPercent;
        if(assessmentSummary != 0L){
            shownAssessmentPercent = !assessmentAvailable ? null : assessmentPercent;
            shownTrainingPercent = !trainingAvailable ? null : trainingPercent;
        }else{
            shownAssessmentPercent = null;
            shownTrainingPercent = null;
        }
        // The fixed texts are written only on invalidateAll (bit 128); later variable changes
        // leave them as they are.
        if((dirtyFlags & 0x80L) != 0L){ViewHelper.setRoleText(nameText, "Onboarding Schedule", "Transitions Schedule");
            ViewHelper.setTranslatedText(titleText, "Select activity to view employees");
            ViewHelper.setRoleText(badgeText, "Onboarding Employees", "Transitioned Employees");
            ViewHelper.setTranslatedText(descriptionText, "Select day to view details");}
        // Each delayed and on-time text receives both its visibility flag and its value, so the
        // two stay in step whenever profile data changes.
        if(assessmentSummary != 0L){ViewHelper.setCountText(emailText, null, null, employees, null);
            ViewHelper.setVisibleOrGone(joinedText, trainingAvailable);
            ViewHelper.setValueText(joinedText, "Delayed", ":", trainingDelayedPercent, "%");
            ViewHelper.setVisibleOrGone(lastSeenText, trainingAvailable);
            ViewHelper.setValueText(lastSeenText, "On time", ":", trainingOnTimePercent, "%");
            ViewHelper.setValueText(phoneText, "Training Completion", null, shownTrainingPercent, trainingSuffix);
            ViewHelper.setVisibleOrGone(locationText, assessmentAvailable);
            ViewHelper.setValueText(locationText, "Delayed", ":", assessmentDelayedPercent, "%");
            ViewHelper.setVisibleOrGone(bioText, assessmentAvailable);
            ViewHelper.setValueText(bioText, "On time", ":", assessmentOnTimePercent, "%");
            // statsLayout, syncBar and pendingBar follow the raw showPerformance Boolean, which is
            // null when the profile data is null.
            ViewHelper.setVisibleOrGone(statsLayout, assessmentVisible);
            ViewHelper.setValueText(statsText, "Metric Assessment", null, shownAssessmentPercent, assessmentSuffix);
            ViewHelper.setLabelWithValue(titleLabel, "Statistics per", null, periodName, null);
            secondarySpinner.setProgress(trainingProgress);
            ViewHelper.setVisibleOrGone(syncBar, assessmentVisible);
            pendingBar.setProgress(assessmentProgress);
            ViewHelper.setVisibleOrGone(pendingBar, assessmentVisible);}
        // saveButton is written by two blocks: its enabled state here under 0xC4, and its label
        // under 0x98. A pass with both bits set writes both.
        if((dirtyFlags & 0xC4L) != 0L){this.saveButton.setEnabled(buttonEnabled);
            ViewHelper.setVisibleOrGone(contentFrame, refreshing);}
        if((dirtyFlags & 0x98L) != 0L){ViewHelper.setEmployeesButton(saveButton, totalCount, currentIndex);}
        // uploadBar receives the raw initial-loading Boolean and emptyLayout receives its
        // negation. When the value is null, uploadBar gets null while emptyLayout gets true.
        if((dirtyFlags & 0xC1L) != 0L){ViewHelper.setVisibleOrGone(uploadBar, initialLoading);
            ViewHelper.setVisibleOrGone(emptyLayout, contentVisible);}
    }
}
