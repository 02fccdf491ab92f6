/*
 * Keeps the onboarding dashboard screen in step with its view model by means of dirty bits. The
 * constructor collects 42 views, passes them to the superclass with two observable slots, clears
 * their binding tags and schedules a full pass. setViewModel, the two LiveData change callbacks
 * and invalidateAll each set a bit and request a rebind. executeBindings then snapshots and clears
 * the bits, re-reads the loading flag and the dashboard data for whichever bits are set, and
 * re-registers the LiveData observers. It then writes counts, percentages, progress and visibility
 * to the views, falling back to zero, false or null wherever the model or a nested object is
 * missing.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.OnBoardingDashboardViewModel;
import core.schoox.dashboard.onboarding.model.ObsDropdownEntry;
import core.schoox.dashboard.onboarding.model.OnboardingData;
import core.schoox.dashboard.onboarding.model.OnboardingDashboard;
import core.schoox.dashboard.onboarding.model.OnboardingStats;
import core.schoox.dashboard.onboarding.model.OnboardingTotals;
import core.schoox.utils.ViewHelper;

/**
 * Binds the onboarding dashboard layout to OnBoardingDashboardViewModel: tracks two observed
 * LiveData sources (loading state and dashboard data) and rewrites only the views whose inputs are
 * flagged dirty.
 */
public class OnboardingSummaryBinding extends DashboardOnboardingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views that have an id but no binding expression are found through this map. Their slots,
        // 19 to 41, follow the tagged slots 0 to 18, which is why mapBindings is asked for 42
        // entries.
        sViewsWithIds.put(ViewIds.scrollView, 19);
        sViewsWithIds.put(ViewIds.summaryLayout, 20);
        sViewsWithIds.put(ViewIds.profilesLayout, 21);
        sViewsWithIds.put(ViewIds.statsLayout, 22);
        sViewsWithIds.put(ViewIds.trainingLayout, 23);
        sViewsWithIds.put(ViewIds.metricsLayout, 24);
        sViewsWithIds.put(ViewIds.trainingCompletionLayout, 25);
        sViewsWithIds.put(ViewIds.trainingDivider, 26);
        sViewsWithIds.put(ViewIds.assessmentDivider, 27);
        sViewsWithIds.put(ViewIds.progressLayout, 28);
        sViewsWithIds.put(ViewIds.summaryProgress, 29);
        sViewsWithIds.put(ViewIds.employeesCard, 30);
        sViewsWithIds.put(ViewIds.employeesLayout, 31);
        sViewsWithIds.put(ViewIds.employeesIcon, 32);
        sViewsWithIds.put(ViewIds.progressGroup, 33);
        sViewsWithIds.put(ViewIds.profilesCard, 34);
        sViewsWithIds.put(ViewIds.profilesCardLayout, 35);
        sViewsWithIds.put(ViewIds.profilesIcon, 36);
        sViewsWithIds.put(ViewIds.averageTimeCard, 37);
        sViewsWithIds.put(ViewIds.averageTimeLayout, 38);
        sViewsWithIds.put(ViewIds.averageTimeIcon, 39);
        sViewsWithIds.put(ViewIds.weeksLayout, 40);
        sViewsWithIds.put(ViewIds.bottomSpace, 41);
    }

    // bit 0x1: loading state, 0x2: dashboard data, 0x4: view model, 0x8: static texts
    private long mDirtyFlags = -1L;

    public OnboardingSummaryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }

    private OnboardingSummaryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots, matching the two ids passed to
        // updateLiveDataRegistration. Array indices must line up with the superclass parameter
        // order. The argument after bindings[41] is null, so that superclass field stays null in
        // this binding.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[20]
            , (CardView) bindings[30]
            , (ImageView) bindings[32]
            , (TextView) bindings[10]
            , (RelativeLayout) bindings[31]
            , (TextView) bindings[11]
            , (CardView) bindings[37]
            , (ImageView) bindings[39]
            , (TextView) bindings[14]
            , (RelativeLayout) bindings[38]
            , (TextView) bindings[15]
            , (RelativeLayout) bindings[40]
            , (TextView) bindings[16]
            , (LinearLayout) bindings[23]
            , (TextView) bindings[3]
            , (RelativeLayout) bindings[25]
            , (TextView) bindings[2]
            , (View) bindings[26]
            , (TextView) bindings[6]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[5]
            , (View) bindings[27]
            , (LinearLayout) bindings[24]
            , (LinearLayout) bindings[22]
            , (ProgressBar) bindings[18]
            , (CardView) bindings[34]
            , (ImageView) bindings[36]
            , (TextView) bindings[12]
            , (RelativeLayout) bindings[35]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[21]
            , (RecyclerView) bindings[17]
            , (CoordinatorLayout) bindings[0]
            , (RelativeLayout) bindings[1]
            , (NestedScrollView) bindings[19]
            , (View) bindings[41]
            , null
            , (LinearLayout) bindings[33]
            , (ProgressBar) bindings[29]
            , (ProgressBar) bindings[7]
            , (ProgressBar) bindings[8]
            , (ProgressBar) bindings[9]
            , (RelativeLayout) bindings[28]
            );
        // Each view that carries a binding tag has it cleared once mapBindings has consumed it.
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

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigned rather than OR-ed. Bit 0x8 alone is enough because both the 0xd and 0xe
            // masks include it, so the next pass recomputes every value and also rewrites the role
            // labels.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(core.schoox.dashboard.onboarding.OnBoardingDashboardViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in both masks, so a new view model causes both LiveData sources to be
            // re-read and the observers to move to them.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for the loading LiveData
        // and 1 for the dashboard LiveData. Any other id returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeEmptyState((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 1 :
                return onChangeSummaryData((androidx.lifecycle.LiveData<core.schoox.dashboard.onboarding.model.OnboardingData>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEmptyState(androidx.lifecycle.MutableLiveData<Boolean> ViewModelEmptyState, int fieldId) {
        // Only a whole-value change (BindingIds.all) marks the loading bit. Returning true makes
        // the base class request a rebind.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryData(androidx.lifecycle.LiveData<core.schoox.dashboard.onboarding.model.OnboardingData> ViewModelSummaryData, int fieldId) {
        // The same rule applies to the dashboard LiveData, which marks bit 0x2.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        if (core.schoox.BindingIds.viewModel == variableId) {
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
        // Taking and zeroing the flags under one lock means a LiveData change that arrives during
        // this pass sets a new bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive whenever the view model, a LiveData value or
        // any nested object is null.
        double ViewModelSummaryDetailsTrainingReceived = 0.0d;
        int ViewModelSummaryTotalsDays = 0;
        double ViewModelSummaryDetailsAssessmentsOnTime = 0.0d;
        int ViewModelSummaryTotalsWeeks = 0;
        double ViewModelSummaryDetailsTrainingOnTime = 0.0d;
        int ViewModelSummaryDetailsEmployees = 0;
        double ViewModelSummaryDetailsAssessmentsReceived = 0.0d;
        int ViewModelSummaryTotalsOnboardings = 0;
        boolean ViewModelSummaryValueNullD = false;
        int ViewModelSummaryTrainingProgress = 0;
        int ViewModelSummaryAssessmentProgress = 0;
        List<ObsDropdownEntry> ViewModelSummaryValueOnboardings = null;
        boolean ViewModelEmptyState = false;
        boolean ViewModelSummaryShowPerformance = false;
        Boolean ViewModelEmptyState123Value = null;
        LiveData ViewModelEmptyState123 = null;
        LiveData<OnboardingData> ViewModelSummary = null;
        OnBoardingDashboardViewModel viewModel = this.mViewModel;
        OnboardingData ViewModelSummaryValue = null;
        OnboardingDashboard ViewModelSummaryDetails = null;
        OnboardingStats ViewModelSummaryDetailsStats = null;
        OnboardingTotals ViewModelSummaryTotals = null;

        if (((dirtyFlags & 0xfL) != 0)) {

            // 0xd is loading 0x1 plus view model 0x4 plus full pass 0x8, so the loading flag is
            // re-read when it changed, when the view model was replaced, or on a full pass.
            if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    ViewModelEmptyState123 = viewModel.getLoading();
                }
                // Called even with null so that slot 0 drops its observer on an old LiveData; a
                // non-null LiveData is observed from now on.
                updateLiveDataRegistration(0, ViewModelEmptyState123);

                if (ViewModelEmptyState123 != null) {
                    ViewModelEmptyState123Value = (Boolean) ViewModelEmptyState123.getValue();
                }

                // safeUnbox maps null to false, so a missing or null loading value gives
                // ViewModelEmptyState true, and loading true gives false.
                ViewModelEmptyState = !safeUnbox(ViewModelEmptyState123Value);
            }

            // 0xe is dashboard 0x2 plus view model 0x4 plus full pass 0x8.
            if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    ViewModelSummary = viewModel.getDashboard();
                }
                updateLiveDataRegistration(1, ViewModelSummary);

                if (ViewModelSummary != null) {
                    ViewModelSummaryValue = ViewModelSummary.getValue();
                }

                // If the dashboard value is null, details, totals and the onboardings list all
                // stay null, and every derived number below keeps its zero default.
                if (ViewModelSummaryValue != null) {
                    ViewModelSummaryDetails = ViewModelSummaryValue.getDetails();
                    ViewModelSummaryTotals = ViewModelSummaryValue.getAggregates();
                    ViewModelSummaryShowPerformance = ViewModelSummaryValue.getShowPerformance();
                    ViewModelSummaryValueOnboardings = ViewModelSummaryValue.getOnBoardings();
                }

                if (ViewModelSummaryDetails != null) {
                    ViewModelSummaryDetailsStats = ViewModelSummaryDetails.getStats();
                }

                if (ViewModelSummaryTotals != null) {
                    ViewModelSummaryTotalsDays = ViewModelSummaryTotals.getDays();
                    ViewModelSummaryTotalsWeeks = ViewModelSummaryTotals.getWeeks();
                    ViewModelSummaryTotalsOnboardings = ViewModelSummaryTotals.getOnboardings();
                }
                // A null list is treated as not empty, so the recycler flag becomes true; only a
                // non-null empty list makes ViewModelSummaryValueNullD false.
                boolean ViewModelSummaryOnboardingsEmpty = ViewModelSummaryValueOnboardings != null
                        ? ViewModelSummaryValueOnboardings.isEmpty() : false;

                if (ViewModelSummaryDetailsStats != null) {
                    ViewModelSummaryDetailsTrainingOnTime = ViewModelSummaryDetailsStats.getTrainingOnTime();
                    ViewModelSummaryDetailsAssessmentsOnTime = ViewModelSummaryDetailsStats.getAssessmentsOnTime();
                    ViewModelSummaryDetailsEmployees = ViewModelSummaryDetailsStats.getEmployees();
                    ViewModelSummaryDetailsAssessmentsReceived = ViewModelSummaryDetailsStats.getAssessments();
                    ViewModelSummaryDetailsTrainingReceived = ViewModelSummaryDetailsStats.getTraining();
                }
                ViewModelSummaryValueNullD = !ViewModelSummaryOnboardingsEmpty;
                // The cast truncates toward zero, so a training value of 72.9 becomes progress 72;
                // the value is not clamped here.
                ViewModelSummaryTrainingProgress = (int) ViewModelSummaryDetailsTrainingReceived;
                ViewModelSummaryAssessmentProgress = (int) ViewModelSummaryDetailsAssessmentsReceived;
            }
        }
        // Role labels depend on no data, so they are written only on the first pass or after
        // invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {
            ViewHelper.setRoleText(this.courseTitle, "Average Onboarding Employees", "Average Transitioned Employees");
            ViewHelper.setRoleText(this.curriculumTitle, "Average Onboarding Time", "Average Transition Time");
            ViewHelper.setRoleText(this.footerTitle, "Onboarding Profiles", "Transition Profiles");
        }
        // Every write in this block uses values computed under the same 0xe condition, so a single
        // pass never mixes old and new dashboard data.
        if ((dirtyFlags & 0xeL) != 0) {
            ViewHelper.setCountText(this.courseSubtitle, null, null, ViewModelSummaryDetailsEmployees, null);
            ViewHelper.setCountText(this.eventTitle, "Days", ":", ViewModelSummaryTotalsDays, null);
            ViewHelper.setCountText(this.eventSubtitle, "Weeks", ":", ViewModelSummaryTotalsWeeks, null);
            ViewHelper.setValueText(this.externalTitle, "On time", ":", ViewModelSummaryDetailsTrainingOnTime, "%");
            ViewHelper.setValueText(this.externalSubtitle, "Avg. Training Completion", null, ViewModelSummaryDetailsTrainingReceived, "%");
            ViewHelper.setValueText(this.sectionTitle, "On time", ":", ViewModelSummaryDetailsAssessmentsOnTime, "%");
            // The performance flag drives three views: this container and two of the progress bars
            // below.
            ViewHelper.setVisibleOrGone(this.sectionContainer, ViewModelSummaryShowPerformance);
            ViewHelper.setValueText(this.sectionSubtitle, "Avg. Metric Assessment", null, ViewModelSummaryDetailsAssessmentsReceived, "%");
            ViewHelper.setCountText(this.footerSubtitle, null, null, ViewModelSummaryTotalsOnboardings, null);
            ViewHelper.setVisibleOrGone(this.onboardingRecycler, ViewModelSummaryValueNullD);
            this.progressBarB.setProgress(ViewModelSummaryTrainingProgress);
            ViewHelper.setVisibleOrGone(this.progressBarC, ViewModelSummaryShowPerformance);
            this.progressBarD.setProgress(ViewModelSummaryAssessmentProgress);
            ViewHelper.setVisibleOrGone(this.progressBarD, ViewModelSummaryShowPerformance);
        }
        // The progress bar receives the raw Boolean, which may be null, and the root layout
        // receives its null-safe negation. With loading true, the bar gets true and the layout
        // false; with loading null, the bar gets null and the layout true.
        if ((dirtyFlags & 0xdL) != 0) {
            ViewHelper.setVisibleOrGone(this.progressBar, ViewModelEmptyState123Value);
            ViewHelper.setVisibleOrGone(this.rootLayout, ViewModelEmptyState);
        }
    }
}
