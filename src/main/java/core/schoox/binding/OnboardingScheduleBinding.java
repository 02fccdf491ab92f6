/*
 * Binds the onboarding schedule screen's views to an OnboardingProfileViewModel plus index and
 * count values, recording what changed as bits in one long. Setters and LiveData callbacks OR a
 * bit into mDirtyFlags and request a rebind. executeBindings snapshots and clears those bits under
 * the object lock, re-reads only the LiveData sources whose bits are set, derives percentages and
 * labels from the profile's stats, and pushes them to the views through ViewHelper. The three
 * LiveData sources (initial loading, profile data, refreshing) are registered in slots 0 to 2, and
 * those slot numbers must match the cases in onFieldChange.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.BR;
import core.schoox.ViewIds;
import core.schoox.utils.ViewHelper;
import core.schoox.dashboard.onboarding.model.CompletionStats;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.dashboard.onboarding.model.ProfileStats;
import core.schoox.dashboard.onboarding.model.ScoreSummary;
import core.schoox.dashboard.onboarding.profile.OnboardingProfileViewModel;

public class OnboardingScheduleBinding extends ProfileBinding {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // ── View ID sparse array ────────────────────────────────────────────────
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views that only need to be found by id take slots 21 to 47; slots 0 to 20 hold the
        // tagged views that executeBindings writes to.
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(ViewIds.toolbarLayout, 21);
        sViewsWithIds.put(ViewIds.backButtonFrame, 22);
        sViewsWithIds.put(ViewIds.backButtonIcon, 23);
        sViewsWithIds.put(ViewIds.toolbarLogo, 24);
        sViewsWithIds.put(ViewIds.toolbarTitle, 25);
        sViewsWithIds.put(ViewIds.contentScrollView, 26);
        sViewsWithIds.put(ViewIds.contentLayout, 27);
        sViewsWithIds.put(ViewIds.scheduleLayout, 28);
        sViewsWithIds.put(ViewIds.statisticsToggleFrame, 29);
        sViewsWithIds.put(ViewIds.statisticsToggleIcon, 30);
        sViewsWithIds.put(ViewIds.statisticsLayout, 31);
        sViewsWithIds.put(ViewIds.activitiesList, 32);
        sViewsWithIds.put(ViewIds.chartsLayout, 33);
        sViewsWithIds.put(ViewIds.trainingChartLayout, 34);
        sViewsWithIds.put(ViewIds.trainingBarLayout, 35);
        sViewsWithIds.put(ViewIds.trainingOnTimeBar, 36);
        sViewsWithIds.put(ViewIds.trainingDelayedBar, 37);
        sViewsWithIds.put(ViewIds.assessmentBarLayout, 38);
        sViewsWithIds.put(ViewIds.assessmentBar, 39);
        sViewsWithIds.put(ViewIds.employeesCard, 40);
        sViewsWithIds.put(ViewIds.employeesHeader, 41);
        sViewsWithIds.put(ViewIds.employeesIcon, 42);
        sViewsWithIds.put(ViewIds.employeesLayout, 43);
        sViewsWithIds.put(ViewIds.bottomSheetFrame, 44);
        sViewsWithIds.put(ViewIds.bottomSheetHandle, 45);
        sViewsWithIds.put(ViewIds.employeesList, 46);
        sViewsWithIds.put(ViewIds.employeesProgressBar, 47);
    }

    /**
     * Starts with all bits set so that the first executeBindings pass binds everything, before
     * invalidateAll narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void setUserId(@Nullable Long userId) {
        this.userId = userId;
    }

    @Override
    public void setCurrentIndex(@Nullable Integer currentIndex) {
        this.currentIndex = currentIndex;
        // Bit 0x8 feeds only the 0x98 check, so a new index re-runs just setEmployeesButton.
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(BR.currentIndex);
        super.requestRebind();
    }

    @Override
    public void setTotalCount(@Nullable Integer totalCount) {
        this.totalCount = totalCount;
        synchronized (this) {
            // Bit 0x10 also feeds only the 0x98 check. For example, a flag word of 0x10 passes
            // (0x10 & 0x98) but fails 0xc7, so no LiveData is re-read.
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(BR.totalCount);
        super.requestRebind();
    }

    @Override
    public void setProfile(@Nullable OnboardingProfileViewModel profile) {
        this.profile = profile;
        synchronized (this) {
            // Bit 0x40 is part of 0xc7, 0xc1, 0xc2 and 0xc4, so a new view model re-registers and
            // re-reads all three LiveData sources.
            mDirtyFlags |= 64L;
        }
        notifyPropertyChanged(BR.profile);
        super.requestRebind();
    }

    /**
     * 48 slots cover indices 0 to 47: 21 tagged views plus the 27 id-mapped ones.
     */
    private static final int VIEW_COUNT = 48;

    public OnboardingScheduleBinding(@Nullable DataBindingComponent component,
                                     @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, VIEW_COUNT, sIncludes, sViewsWithIds));
    }

    private OnboardingScheduleBinding(DataBindingComponent component,
                                      @NonNull View root,
                                      Object[] bindings) {
        // The 3 is the number of observed local fields, the LiveData slots used by
        // updateLiveDataRegistration; each cast must match the slot index mapBindings assigned to
        // that view.
        super(component,
                root,
                3,
                (FrameLayout) bindings[44],
                (ImageView) bindings[45],
                (TextView) bindings[17],
                (TextView) bindings[18],
                (NestedScrollView) bindings[26],
                (LinearLayout) bindings[27],
                (ImageView) bindings[24],
                (CardView) bindings[40],
                (ImageView) bindings[42],
                (TextView) bindings[14],
                (RelativeLayout) bindings[41],
                (TextView) bindings[15],
                (LinearLayout) bindings[33],
                (LinearLayout) bindings[43],
                null,
                (FrameLayout) bindings[22],
                (TextView) bindings[25],
                (Button) bindings[16],
                (ImageView) bindings[23],
                (TextView) bindings[6],
                (TextView) bindings[5],
                (RelativeLayout) bindings[35],
                (TextView) bindings[4],
                (View) bindings[36],
                (TextView) bindings[10],
                (TextView) bindings[9],
                (RelativeLayout) bindings[7],
                (TextView) bindings[8],
                (View) bindings[37],
                (LinearLayout) bindings[34],
                (LinearLayout) bindings[31],
                (FrameLayout) bindings[19],
                (ProgressBar) bindings[47],
                (ProgressBar) bindings[20],
                (RelativeLayout) bindings[1],
                (LinearLayout) bindings[28],
                (RecyclerView) bindings[46],
                (CoordinatorLayout) bindings[0],
                (FrameLayout) bindings[29],
                (TextView) bindings[3],
                (ImageView) bindings[30],
                (TextView) bindings[2],
                (RecyclerView) bindings[32],
                (LinearLayout) bindings[21],
                (ProgressBar) bindings[39],
                (ProgressBar) bindings[11],
                (ProgressBar) bindings[12],
                (ProgressBar) bindings[13],
                (RelativeLayout) bindings[38]
        );
        // Clears the tags mapBindings used to locate these views.
        nameText.setTag(null);
        titleText.setTag(null);
        badgeText.setTag(null);
        emailText.setTag(null);
        saveButton.setTag(null);
        joinedText.setTag(null);
        lastSeenText.setTag(null);
        phoneText.setTag(null);
        locationText.setTag(null);
        bioText.setTag(null);
        statsLayout.setTag(null);
        statsText.setTag(null);
        contentFrame.setTag(null);
        uploadBar.setTag(null);
        emptyLayout.setTag(null);
        coordinator.setTag(null);
        descriptionText.setTag(null);
        titleLabel.setTag(null);
        secondarySpinner.setTag(null);
        syncBar.setTag(null);
        pendingBar.setTag(null);

        // invalidateAll runs last so that every view field assigned by the super constructor
        // exists before a rebind is requested.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the setters and executeBindings use.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int index,
                                    @Nullable Object sender,
                                    int fieldIds) {
        // The index is the registration slot: 0 is initial loading, 1 is profile data, 2 is
        // refreshing. Any other index is ignored.
        switch (index) {
            case 0:
                return onChangeProfile1((MutableLiveData<Boolean>) sender, fieldIds);
            case 1:
                return onChangeProfile((LiveData<OnboardingProfile>) sender, fieldIds);
            case 2:
                return onChangeProfile2((MutableLiveData<Boolean>) sender, fieldIds);
        }
        return false;
    }

    private boolean onChangeProfile1(MutableLiveData<Boolean> liveData,
                                     int fieldIds) {
        // Only a whole-object change (BR._all) marks bit 0x1; a true result lets the base class
        // schedule a rebind.
        if (fieldIds == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than ORing is enough because 0x80 is part of every mask
            // executeBindings tests, so the next pass rebinds all sections.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    private boolean onChangeProfile(LiveData<OnboardingProfile> liveData,
                                    int fieldIds) {
        // Marks bit 0x2, which selects the profile-derived section through the 0xc2 mask.
        if (fieldIds == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeProfile2(MutableLiveData<Boolean> liveData,
                                     int fieldIds) {
        // Marks bit 0x4, which selects the refreshing section through the 0xc4 mask.
        if (fieldIds == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // Returns false for ids this layout does not declare.
        boolean variableSet = true;
        if (core.schoox.BindingIds.userId == variableId) {
            setUserId((Long) variable);
        }
        else if (core.schoox.BR.currentIndex == variableId) {
            setCurrentIndex((Integer) variable);
        }
        else if (core.schoox.BR.totalCount == variableId) {
            setTotalCount((Integer) variable);
        }
        else if (core.schoox.BR.profile == variableId) {
            setProfile((OnboardingProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long start;
        // Copies and clears the flags in one locked step; a setter that runs during this pass sets
        // a fresh bit and causes a later pass.
        synchronized (this) {
            start = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        Integer idx = this.currentIndex;
        Integer total = this.totalCount;
        OnboardingProfileViewModel vm = this.profile;

        // Defaults used when a section is skipped or its source is null: false, zero or null.
        boolean hasStats = false, hasAssessment = false;
        boolean refreshing = false, notRefreshing = false;
        boolean loaded = false;
        Boolean loading = null;
        Boolean showPerformance = null;
        int employeeCount = 0;
        int trainingProgress = 0;
        int assessmentProgress = 0;
        String trainingSuffix = null;
        String assessmentSuffix = null;
        String period = null;

        Double assessmentCompletion = null, assessmentDelayed = null;
        double assessmentOnTime = 0.0;
        Double trainingCompletion = null, trainingDelayed = null, trainingOnTime = null;

        // Bit 0x80 is the full-rebind flag set by invalidateAll, and 0x40 marks a new view model;
        // either one forces every LiveData section below to re-read. Bits 0x1, 0x2 and 0x4 each
        // refresh only their own LiveData, so masks 0xc1, 0xc2 and 0xc4 pair one field with those
        // two.
        if ((start & 0xc7L) != 0L) {

            if ((start & 0xc1L) != 0L) {
                // With a null view model, null is registered, which drops any earlier observer in
                // slot 0.
                LiveData<Boolean> liveDataA = vm != null ? vm.getInitialLoading() : null;
                updateLiveDataRegistration(0, liveDataA);

                loading = liveDataA != null ? liveDataA.getValue() : null;
                // safeUnbox maps null to false, so loaded is true both when loading is false and
                // when it has no value yet.
                loaded = !ViewDataBinding.safeUnbox(loading);
            }

            long profileFlags = start & 0xc2L;
            if (profileFlags != 0L) {
                // Profile data sits in slot 1; its value may still be null, which leaves every
                // derived field at its default.
                LiveData<OnboardingProfile> liveDataB = vm != null ? vm.getProfileData() : null;
                updateLiveDataRegistration(1, liveDataB);

                OnboardingProfile prof = liveDataB != null ? liveDataB.getValue() : null;

                Boolean compact = null;
                ProfileStats stats = null;
                if (prof != null) {
                    hasStats = prof.hasActiveActivity();
                    showPerformance = prof.getShowPerformance();
                    hasAssessment = prof.hasAssessment();
                    compact = prof.isCompact();
                    stats = prof.getStats();
                }

                if (profileFlags != 0L) {
                    // Sets one of two bit pairs in the local copy of the flags: 0x200 and 0x2000
                    // when hasStats is true, otherwise 0x100 and 0x1000.
                    start |= hasStats ? (0x200L | 0x2000L) : (0x100L | 0x1000L);
                }

                if ((start & 0xc2L) != 0L) {
                    // The same for hasAssessment: 0x800 and 0x8000 when true, otherwise 0x400 and
                    // 0x4000.
                    start |= hasAssessment ? (0x800L | 0x8000L) : (0x400L | 0x4000L);
                }

                // Without stats the suffix is "--" instead of "%", and shownTraining below becomes
                // null.
                trainingSuffix = hasStats ? "%" : "--";
                assessmentSuffix = hasAssessment ? "%" : "--";

                // A null compact flag unboxes to false, which selects 65536 here and "Week" below.
                boolean isCompact = ViewDataBinding.safeUnbox(compact);
                if ((start & 0xc2L) != 0L) {
                    start |= isCompact ? 131072L : 65536L;
                }

                CompletionStats assessment = null;
                ScoreSummary training = null;
                if (stats != null) {
                    assessment = stats.getAssessment();
                    training = stats.getTraining();
                    // employeeCount stays 0 when the profile carries no stats.
                    employeeCount = stats.getEmployeeCount();
                }

                // For example, isCompact true gives "Day", so descriptionText is built from
                // "Select ", "Day" and " to view details".
                period = isCompact ? "Day" : "Week";

                if (assessment != null) {
                    assessmentCompletion = assessment.getCompleted();
                    assessmentDelayed = assessment.getDelayed();
                    // assessmentOnTime is a primitive double, so it stays 0.0 when there is no
                    // assessment.
                    assessmentOnTime = assessment.getInTime();
                }

                if (training != null) {
                    trainingCompletion = training.getCompleted();
                    trainingDelayed = training.getDelayed();
                    trainingOnTime = training.getInTime();
                }

                // intValue truncates, so 87.9 becomes progress 87; a missing value gives 0.
                assessmentProgress = assessmentCompletion != null ? assessmentCompletion.intValue() : 0;
                trainingProgress = trainingCompletion != null ? trainingCompletion.intValue() : 0;
            }

            if ((start & 0xc4L) != 0L) {
                // Refreshing sits in slot 2; a null value is treated as not refreshing.
                LiveData<Boolean> liveDataC = vm != null ? vm.getRefreshing() : null;
                updateLiveDataRegistration(2, liveDataC);

                Boolean refreshingValue = liveDataC != null ? liveDataC.getValue() : null;
                refreshing = refreshingValue != null ? refreshingValue : false;
                notRefreshing = !refreshing;
            }
        }

        // Percentages are only shown when the matching statistics exist.
        Double shownAssessment = null;
        Double shownTraining = null;
        if ((start & 0xc2L) != 0L) {
            // For example, hasAssessment false with assessmentCompletion 72.0 passes null, so
            // statsText shows no number next to the "--" suffix.
            shownAssessment = !hasAssessment ? null : assessmentCompletion;
            shownTraining = !hasStats ? null : trainingCompletion;
        }

        if ((start & 0x80L) != 0L) {
            // Fixed texts change only on a full rebind (0x80), never on data changes.
            ViewHelper.setRoleText(nameText, "Onboarding Schedule", "Transitions Schedule");
            ViewHelper.setTranslatedText(titleText, "Select activity to view employees");
            ViewHelper.setRoleText(badgeText, "Onboarding Employees", "Transitioned Employees");
        }

        if ((start & 0xc2L) != 0L) {

            // Only the employee count is passed; the other arguments are null.
            ViewHelper.setCountText(emailText, null, null, employeeCount, null);

            // The delayed and on-time lines for training show only when hasStats is true; the
            // assessment lines below follow hasAssessment.
            ViewHelper.setVisibleOrGone(joinedText, hasStats);
            ViewHelper.setValueText(joinedText, "Delayed", ":", trainingDelayed, "%");

            ViewHelper.setVisibleOrGone(lastSeenText, hasStats);
            ViewHelper.setValueText(lastSeenText, "On time", ":", trainingOnTime, "%");

            ViewHelper.setValueText(phoneText, "Training Completion", null, shownTraining, trainingSuffix);

            ViewHelper.setVisibleOrGone(locationText, hasAssessment);
            ViewHelper.setValueText(locationText, "Delayed", ":", assessmentDelayed, "%");

            ViewHelper.setVisibleOrGone(bioText, hasAssessment);
            ViewHelper.setValueText(bioText, "On time", ":", assessmentOnTime, "%");

            ViewHelper.setVisibleOrGone(statsLayout, showPerformance);
            ViewHelper.setValueText(statsText, "Metric Assessment", null, shownAssessment, assessmentSuffix);

            ViewHelper.setLabelWithValue(descriptionText, "Select ", null, period, " to view details");
            ViewHelper.setLabelWithValue(titleLabel, "Statistics per", null, period, null);

            // secondarySpinner shows the truncated training completion, and pendingBar shows the
            // assessment completion and its visibility follows showPerformance.
            secondarySpinner.setProgress(trainingProgress);
            ViewHelper.setVisibleOrGone(syncBar, showPerformance);
            pendingBar.setProgress(assessmentProgress);
            ViewHelper.setVisibleOrGone(pendingBar, showPerformance);
        }

        if ((start & 0xc4L) != 0L) {
            // Disables saveButton while a refresh runs and shows contentFrame only then; for
            // example, flags of 0x4 reach only this block and the 0xc7 read above.
            saveButton.setEnabled(notRefreshing);
            ViewHelper.setVisibleOrGone(contentFrame, refreshing);
        }

        if ((start & 0x98L) != 0L) {
            // 0x98 is 0x80, 0x10 and 0x8: a full rebind or a new total or index updates the button
            // from both values.
            ViewHelper.setEmployeesButton(saveButton, total, idx);
        }

        if ((start & 0xc1L) != 0L) {
            // uploadBar follows the raw loading value, and emptyLayout follows its negation with
            // null treated as false.
            ViewHelper.setVisibleOrGone(uploadBar, loading);
            ViewHelper.setVisibleOrGone(emptyLayout, loaded);
        }
    }
}
