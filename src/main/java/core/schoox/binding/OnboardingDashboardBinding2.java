/*
 * Binds the onboarding dashboard screen to its view model: a loading flag switches between a
 * progress bar and the main content, and a dashboard data object fills counts, percentages and
 * progress bars, and sets the visibility of the performance section and the entries list. Both
 * values are LiveData, so executeBindings registers them in observed slots 0 and 1, and when
 * either emits, onFieldChange sets its dirty bit and a rebind follows. Four bits choose which
 * blocks run: 0x1 loading, 0x2 dashboard data, 0x4 a replaced view model, 0x8 full invalidation.
 * The constant label texts are written only on full invalidation.
 */
package core.schoox.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import java.util.List;

public class OnboardingDashboardBinding2 extends DashboardOnboardingBinding {

    /**
     * No included layouts are passed to mapBindings.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 19 to 42 are found by view id; the lower slots come from the layout's binding
        // tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.dashboardScrollView, 19);
        sViewsWithIds.put(core.schoox.ViewIds.mainLayout, 20);
        sViewsWithIds.put(core.schoox.ViewIds.listContainer, 21);
        sViewsWithIds.put(core.schoox.ViewIds.cardsLayout, 22);
        sViewsWithIds.put(core.schoox.ViewIds.statsLayout, 23);
        sViewsWithIds.put(core.schoox.ViewIds.completionLayout, 24);
        sViewsWithIds.put(core.schoox.ViewIds.trainingLayout, 25);
        sViewsWithIds.put(core.schoox.ViewIds.trainingDivider, 26);
        sViewsWithIds.put(core.schoox.ViewIds.metricDivider, 27);
        sViewsWithIds.put(core.schoox.ViewIds.progressLayout, 28);
        sViewsWithIds.put(core.schoox.ViewIds.progressTrack, 29);
        sViewsWithIds.put(core.schoox.ViewIds.employeesCard, 30);
        sViewsWithIds.put(core.schoox.ViewIds.employeesHeader, 31);
        sViewsWithIds.put(core.schoox.ViewIds.employeesIcon, 32);
        sViewsWithIds.put(core.schoox.ViewIds.summaryLayout, 33);
        sViewsWithIds.put(core.schoox.ViewIds.profilesCard, 34);
        sViewsWithIds.put(core.schoox.ViewIds.profilesHeader, 35);
        sViewsWithIds.put(core.schoox.ViewIds.profilesIcon, 36);
        sViewsWithIds.put(core.schoox.ViewIds.timeCard, 37);
        sViewsWithIds.put(core.schoox.ViewIds.timeHeader, 38);
        sViewsWithIds.put(core.schoox.ViewIds.timeIcon, 39);
        sViewsWithIds.put(core.schoox.ViewIds.timeWeeksLayout, 40);
        sViewsWithIds.put(core.schoox.ViewIds.overlayView, 41);
        sViewsWithIds.put(core.schoox.ViewIds.fragmentContainer, 42);
    }

    private OnboardingDashboardBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The 2 is the number of observed fields and matches the two LiveData slots used by
        // updateLiveDataRegistration and onFieldChange. Views are passed in the base class's
        // parameter order, not slot order, so adding a view means changing this list, the id map
        // and the array size together.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[20], (androidx.cardview.widget.CardView) bindings[30], (android.widget.ImageView) bindings[32], (android.widget.TextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[31], (android.widget.TextView) bindings[11], (androidx.cardview.widget.CardView) bindings[37], (android.widget.ImageView) bindings[39]
            , (android.widget.TextView) bindings[14], (android.widget.RelativeLayout) bindings[38], (android.widget.TextView) bindings[15], (android.widget.RelativeLayout) bindings[40]
            , (android.widget.TextView) bindings[16], (android.widget.LinearLayout) bindings[23], (android.widget.TextView) bindings[3], (android.widget.RelativeLayout) bindings[25]
            , (android.widget.TextView) bindings[2], (android.view.View) bindings[26], (android.widget.TextView) bindings[6], (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[5], (android.view.View) bindings[27], (android.widget.LinearLayout) bindings[24], (android.widget.LinearLayout) bindings[22]
            , (android.widget.ProgressBar) bindings[18], (androidx.cardview.widget.CardView) bindings[34], (android.widget.ImageView) bindings[36], (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[35], (android.widget.TextView) bindings[13], (android.widget.LinearLayout) bindings[21], (androidx.recyclerview.widget.RecyclerView) bindings[17]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0], (android.widget.RelativeLayout) bindings[1], (androidx.core.widget.NestedScrollView) bindings[19]
            , (android.view.View) bindings[41], (android.widget.FrameLayout) bindings[42], (android.widget.LinearLayout) bindings[33]
            , (android.widget.ProgressBar) bindings[29], (android.widget.ProgressBar) bindings[7], (android.widget.ProgressBar) bindings[8], (android.widget.ProgressBar) bindings[9]
            , (android.widget.RelativeLayout) bindings[28]);
        // Clears the binding tags on the views that had them, now that mapping has read them.
        this.courseTitle.setTag(null);
        this.courseSubtitle.setTag(null);
        this.curriculumTitle.setTag(null);
        this.eventTitle.setTag(null);
        this.eventSubtitle.setTag(null);
        this.externalTitle.setTag(null);
        this.externalSubtitle.setTag(null);
        this.sectionTitle.setTag(null);
        this.sectionContainer.setTag(null);
        this.sectionSubtitle.setTag(null);
        this.progressBar.setTag(null);
        this.footerTitle.setTag(null);
        this.footerSubtitle.setTag(null);
        this.onboardingRecycler.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.rootLayout.setTag(null);
        this.progressBarB.setTag(null);
        this.progressBarC.setTag(null);
        this.progressBarD.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public OnboardingDashboardBinding2(DataBindingComponent bindingComponent, View root) {
        // 43 sizes the bindings array for slots 0 through 42; it must be larger than the largest
        // slot in sViewsWithIds, or mapping would index past the end.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    /**
     * Starts at all bits set. The field initializer runs before the constructor body, and
     * invalidateAll then overwrites it with 0x8.
     */
    private long mDirtyFlags = -1L;

    /**
     * Reached through onFieldChange for slot 0. LiveData changes arrive with BR._all, so only that
     * id sets bit 0x1 and returns true, and the true return makes the base class request a rebind;
     * any other id is ignored.
     */
    private boolean onChangeViewModelLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLoading, int fieldId) {
        if (fieldId == core.schoox.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern for slot 1, setting bit 0x2 for a new dashboard value.
     */
    private boolean onChangeViewModelDashboard(LiveData<core.schoox.dashboard.onboarding.model.OnboardingData> viewModelDashboard, int fieldId) {
        if (fieldId == core.schoox.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration, so 0 is the loading
        // LiveData and 1 the dashboard LiveData; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelDashboard((LiveData<core.schoox.dashboard.onboarding.model.OnboardingData>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(core.schoox.dashboard.onboarding.OnBoardingDashboardViewModel viewModel) {
        // Bit 0x4 is in both masks 0xd and 0xe, so a new view model re-reads both LiveData values
        // and moves the observers onto the new ones; the 0x8 label block does not run again.
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(core.schoox.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x8 is in every mask tested by executeBindings, so a full invalidation runs all
            // four blocks, including the constant labels.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false.
        if (core.schoox.BR.viewModel == variableId) {
            setViewModel((core.schoox.dashboard.onboarding.OnBoardingDashboardViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and cleared under the lock, so a LiveData emission during binding
            // sets a new bit and schedules another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        core.schoox.dashboard.onboarding.OnBoardingDashboardViewModel viewModel = mViewModel;
        LiveData loading = null;
        java.lang.Boolean loadingGetValue = null;
        boolean loadingGetValueInverse = false;
        LiveData<core.schoox.dashboard.onboarding.model.OnboardingData> stats = null;
        core.schoox.dashboard.onboarding.model.OnboardingData statsGetValue = null;
        core.schoox.dashboard.onboarding.model.OnboardingDashboard onboardingDashboard = null;
        core.schoox.dashboard.onboarding.model.OnboardingTotals onboardingTotals = null;
        core.schoox.dashboard.onboarding.model.OnboardingStats onboardingStats = null;
        List<core.schoox.dashboard.onboarding.model.ObsDropdownEntry> statsEntries = null;
        boolean statsEnabled = false;
        boolean statsEntriesEmpty = false;
        boolean statsEntriesNotEmpty = false;
        int averageDays = 0;
        int averageWeeks = 0;
        int profilesCount = 0;
        int averageEmployees = 0;
        double completionRate = 0.0;
        double complianceRate = 0.0;
        double metricAssessment = 0.0;
        double trainingCompletion = 0.0;
        int trainingCompletionProgress = 0;
        int metricAssessmentProgress = 0;

        // 0xd is 0x1 (loading) plus 0x4 (view model) plus 0x8 (invalidate). Example: the loading
        // LiveData emits, flags become 0x1, so this block and the last block run, while the
        // dashboard blocks (0xe) and the label block (0x8) are skipped.
        if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    loading = viewModel.getLoading();
                }
                // Observes the current loading LiveData in slot 0 and replaces any earlier
                // registration there; with a null view model, loading stays null and the slot
                // holds no LiveData.
                updateLiveDataRegistration(0, loading);

                // getValue can be null before any value is set; safeUnbox then reads null as
                // false, so the inverse is true and the content is passed as visible.
                if (loading != null) {
                    loadingGetValue = (java.lang.Boolean) loading.getValue();
                }

                // the content is shown while nothing is loading
                loadingGetValueInverse = !ViewDataBinding.safeUnbox(loadingGetValue);
        }
        // 0xe is 0x2 (dashboard data) plus 0x4 (view model) plus 0x8 (invalidate).
        if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    stats = viewModel.getDashboard();
                }
                // Slot 1 observes the dashboard LiveData, so each new value comes back here
                // through onChangeViewModelDashboard.
                updateLiveDataRegistration(1, stats);

                if (stats != null) {
                    statsGetValue = stats.getValue();
                }

                // Each level of the data object is null-checked, and a null at any level leaves
                // the values below it at 0, 0.0 or false, so the views get zero counts and false
                // for statsEnabled.
                if (statsGetValue != null) {
                    onboardingDashboard = statsGetValue.getDetails();
                    onboardingTotals = statsGetValue.getAggregates();
                    statsEnabled = statsGetValue.getShowPerformance();
                    statsEntries = statsGetValue.getOnBoardings();
                }

                if (onboardingDashboard != null) {
                    onboardingStats = onboardingDashboard.getStats();
                }
                if (onboardingTotals != null) {
                    averageDays = onboardingTotals.getDays();
                    averageWeeks = onboardingTotals.getWeeks();
                    profilesCount = onboardingTotals.getOnboardings();
                }

                // A null entries list counts as not empty, so statsEntriesNotEmpty becomes true
                // and the recycler is passed true; only a list that is present and empty passes
                // false.
                statsEntriesEmpty = statsEntries != null ? statsEntries.isEmpty() : false;

                if (onboardingStats != null) {
                    completionRate = onboardingStats.getTrainingOnTime();
                    complianceRate = onboardingStats.getAssessmentsOnTime();
                    averageEmployees = onboardingStats.getEmployees();
                    metricAssessment = onboardingStats.getAssessments();
                    trainingCompletion = onboardingStats.getTraining();
                }

                statsEntriesNotEmpty = !statsEntriesEmpty;
                // The casts truncate toward zero: a training value of 87.9 sets progress 87, and
                // -0.5 gives 0.
                trainingCompletionProgress = (int) trainingCompletion;
                metricAssessmentProgress = (int) metricAssessment;
        }
        // Runs only on full invalidation because its arguments are constant strings that no data
        // change can alter.
        if ((dirtyFlags & 0x8L) != 0) {
            core.schoox.utils.ViewHelper.setRoleText(this.courseTitle, "Average Onboarding Employees", "Average Transitioned Employees");
            core.schoox.utils.ViewHelper.setRoleText(this.curriculumTitle, "Average Onboarding Time", "Average Transition Time");
            core.schoox.utils.ViewHelper.setRoleText(this.footerTitle, "Onboarding Profiles", "Transition Profiles");
        }
        // Writes every value derived from the dashboard data, each with its own label, separator
        // and unit; for example, an averageDays of 12 is passed with "Days" and ":". progressBarB
        // and progressBarD take the truncated progress values, and statsEnabled drives the
        // visibility of progressBarC, progressBarD and the section container.
        if ((dirtyFlags & 0xeL) != 0) {
            core.schoox.utils.ViewHelper.setCountText(this.courseSubtitle, null, null, averageEmployees, null);
            core.schoox.utils.ViewHelper.setCountText(this.eventTitle, "Days", ":", averageDays, null);
            core.schoox.utils.ViewHelper.setCountText(this.eventSubtitle, "Weeks", ":", averageWeeks, null);
            core.schoox.utils.ViewHelper.setValueText(this.externalTitle, "On time", ":", completionRate, "%");
            core.schoox.utils.ViewHelper.setValueText(this.externalSubtitle, "Avg. Training Completion", null, trainingCompletion, "%");
            core.schoox.utils.ViewHelper.setValueText(this.sectionTitle, "On time", ":", complianceRate, "%");
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.sectionContainer, statsEnabled);
            core.schoox.utils.ViewHelper.setValueText(this.sectionSubtitle, "Avg. Metric Assessment", null, metricAssessment, "%");
            core.schoox.utils.ViewHelper.setCountText(this.footerSubtitle, null, null, profilesCount, null);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.onboardingRecycler, statsEntriesNotEmpty);
            this.progressBarB.setProgress(trainingCompletionProgress);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.progressBarC, statsEnabled);
            this.progressBarD.setProgress(metricAssessmentProgress);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.progressBarD, statsEnabled);
        }
        // progressBar gets the raw Boolean, which may be null, and rootLayout gets its unboxed
        // inverse, so the two are driven by opposite values whenever loading is set.
        if ((dirtyFlags & 0xdL) != 0) {
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.progressBar, loadingGetValue);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.rootLayout, loadingGetValueInverse);
        }
    }
}
