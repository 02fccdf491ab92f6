/*
 * Declares an abstract data-binding base that holds one final reference per view of a layout and
 * receives them all through a single protected constructor. The constructor passes the binding
 * component, root view and local field count to ViewDataBinding, then stores each view argument in
 * the field of the same name. The class has no binding logic of its own; its views are exposed for
 * callers to read, and any binding behaviour must come from a subclass.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnboardingDetailBinding extends ViewDataBinding {

    /**
     * Each view is a public final field, so it is assigned exactly once in the constructor and
     * read directly afterwards with no lookup.
     */
    public final FrameLayout containerFrame;

    public final ImageView headerIcon;

    public final TextView profilesLabel;

    public final NestedScrollView scrollView;

    public final LinearLayout contentLayout;

    public final LinearLayout summaryLayout;

    public final CoordinatorLayout coordinatorLayout;

    public final TextView averageTimeLabel;

    public final TextView onTimeLabel;

    public final RelativeLayout trainingLayout;

    public final TextView dayLabel;

    /**
     * Typed as a plain View, so only View methods such as visibility are reachable through this
     * field without a cast; the same holds for assessmentDivider.
     */
    public final View trainingDivider;

    public final TextView assessmentTitle;

    public final TextView assessmentOnTimeText;

    public final RelativeLayout completionRow;

    public final TextView metricLabel;

    public final View assessmentDivider;

    public final LinearLayout detailsLayout;

    public final LinearLayout statsLayout;

    public final ProgressBar loadingBar;

    public final RelativeLayout toolbarRow;

    public final LinearLayout listLayout;

    public final RecyclerView recyclerView;

    public final RelativeLayout listHeaderLayout;

    public final FrameLayout toolbarFrame;

    public final ImageView toolbarIcon;

    public final TextView titleView;

    /**
     * This is the AndroidX appcompat Toolbar named in the imports, not android.widget.Toolbar, so
     * a subclass must pass that type.
     */
    public final Toolbar toolbar;

    public final TextView onTimeTitle;

    public final TextView trainingLabel;

    public final TextView transitionLabel;

    public final TextView assessmentLabel;

    public final ProgressBar overallProgress;

    /**
     * The constructor takes progressTwo, progressFour and progressThree in that order, not in
     * numeric order. Arguments are positional, so reordering either list would silently swap the
     * bars.
     */
    public final ProgressBar progressTwo;

    public final ProgressBar progressFour;

    public final ProgressBar progressThree;

    public final RelativeLayout progressLayout;

    /**
     * Every argument is positional and many share a type, so a call that swaps two TextViews or
     * two LinearLayouts still compiles but binds the wrong view. Any change here must be matched
     * in every subclass call.
     */
    protected OnboardingDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout containerFrame, ImageView headerIcon, TextView profilesLabel
        , NestedScrollView scrollView, LinearLayout contentLayout, LinearLayout summaryLayout, CoordinatorLayout coordinatorLayout
        , TextView averageTimeLabel, TextView onTimeLabel, RelativeLayout trainingLayout, TextView dayLabel, View trainingDivider
        , TextView assessmentTitle, TextView assessmentOnTimeText, RelativeLayout completionRow, TextView metricLabel, View assessmentDivider
        , LinearLayout detailsLayout, LinearLayout statsLayout, ProgressBar loadingBar, RelativeLayout toolbarRow
        , LinearLayout listLayout, RecyclerView recyclerView, RelativeLayout listHeaderLayout, FrameLayout toolbarFrame
        , ImageView toolbarIcon, TextView titleView, Toolbar toolbar, TextView onTimeTitle, TextView trainingLabel
        , TextView transitionLabel, TextView assessmentLabel, ProgressBar overallProgress, ProgressBar progressTwo
        , ProgressBar progressFour, ProgressBar progressThree, RelativeLayout progressLayout
    ) {
        // ViewDataBinding must be initialised first. _localFieldCount tells it how many observable
        // fields the subclass will register, which sizes its array of listener slots.
        super(_bindingComponent, _root, _localFieldCount);
        // No assignment is null-checked, so a null argument leaves that field null for the
        // lifetime of the binding.
        this.containerFrame = containerFrame;
        this.headerIcon = headerIcon;
        this.profilesLabel = profilesLabel;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.summaryLayout = summaryLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.averageTimeLabel = averageTimeLabel;
        this.onTimeLabel = onTimeLabel;
        this.trainingLayout = trainingLayout;
        this.dayLabel = dayLabel;
        this.trainingDivider = trainingDivider;
        this.assessmentTitle = assessmentTitle;
        this.assessmentOnTimeText = assessmentOnTimeText;
        this.completionRow = completionRow;
        this.metricLabel = metricLabel;
        this.assessmentDivider = assessmentDivider;
        this.detailsLayout = detailsLayout;
        this.statsLayout = statsLayout;
        this.loadingBar = loadingBar;
        this.toolbarRow = toolbarRow;
        this.listLayout = listLayout;
        this.recyclerView = recyclerView;
        this.listHeaderLayout = listHeaderLayout;
        this.toolbarFrame = toolbarFrame;
        this.toolbarIcon = toolbarIcon;
        this.titleView = titleView;
        this.toolbar = toolbar;
        this.onTimeTitle = onTimeTitle;
        this.trainingLabel = trainingLabel;
        this.transitionLabel = transitionLabel;
        this.assessmentLabel = assessmentLabel;
        this.overallProgress = overallProgress;
        this.progressTwo = progressTwo;
        this.progressFour = progressFour;
        this.progressThree = progressThree;
        this.progressLayout = progressLayout;
    }
}
