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

/**
 * Base binding for the onboarding detail screen; holds final references to every view of that
 * layout for subclasses and callers to reach directly.
 */
public abstract class OnboardingDetailBinding extends ViewDataBinding {

    public final FrameLayout containerFrame;

    public final ImageView headerIcon;

    public final TextView headerTitle;

    public final NestedScrollView scrollView;

    public final LinearLayout contentLayout;

    public final LinearLayout summaryLayout;

    public final CoordinatorLayout coordinatorLayout;

    public final TextView trainingTitle;

    public final TextView trainingOnTimeText;

    public final RelativeLayout trainingLayout;

    public final TextView trainingCompletionText;

    public final View trainingDivider;

    public final TextView assessmentTitle;

    public final TextView assessmentOnTimeText;

    public final RelativeLayout assessmentLayout;

    public final TextView assessmentText;

    public final View assessmentDivider;

    public final LinearLayout detailsLayout;

    public final LinearLayout statsLayout;

    public final ProgressBar loadingProgress;

    public final RelativeLayout mainLayout;

    public final LinearLayout listLayout;

    public final RecyclerView recyclerView;

    public final RelativeLayout listHeaderLayout;

    public final FrameLayout toolbarFrame;

    public final ImageView toolbarIcon;

    public final TextView toolbarTitle;

    public final Toolbar toolbar;

    public final TextView nameText;

    public final TextView dateText;

    public final TextView progressText;

    public final TextView statusText;

    public final ProgressBar overallProgress;

    public final ProgressBar trainingProgress;

    public final ProgressBar assessmentProgress;

    public final ProgressBar metricProgress;

    public final RelativeLayout progressLayout;

    /**
     * Parameter order must match the generated subclass call argument for argument, since many
     * adjacent parameters share a type and a swap would still compile but bind the wrong view.
     */
    protected OnboardingDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout containerFrame, ImageView headerIcon, TextView headerTitle
        , NestedScrollView scrollView, LinearLayout contentLayout, LinearLayout summaryLayout, CoordinatorLayout coordinatorLayout
        , TextView trainingTitle, TextView trainingOnTimeText, RelativeLayout trainingLayout, TextView trainingCompletionText, View trainingDivider
        , TextView assessmentTitle, TextView assessmentOnTimeText, RelativeLayout assessmentLayout, TextView assessmentText, View assessmentDivider
        , LinearLayout detailsLayout, LinearLayout statsLayout, ProgressBar loadingProgress, RelativeLayout mainLayout
        , LinearLayout listLayout, RecyclerView recyclerView, RelativeLayout listHeaderLayout, FrameLayout toolbarFrame
        , ImageView toolbarIcon, TextView toolbarTitle, Toolbar toolbar, TextView nameText, TextView dateText
        , TextView progressText, TextView statusText, ProgressBar overallProgress, ProgressBar trainingProgress
        , ProgressBar assessmentProgress, ProgressBar metricProgress, RelativeLayout progressLayout
    ) {
        // _localFieldCount tells the base class how many observed fields a subclass will register,
        // and must match the slots its subclass uses.
        super(_bindingComponent, _root, _localFieldCount);
        this.containerFrame = containerFrame;
        this.headerIcon = headerIcon;
        this.headerTitle = headerTitle;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.summaryLayout = summaryLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.trainingTitle = trainingTitle;
        this.trainingOnTimeText = trainingOnTimeText;
        this.trainingLayout = trainingLayout;
        this.trainingCompletionText = trainingCompletionText;
        this.trainingDivider = trainingDivider;
        this.assessmentTitle = assessmentTitle;
        this.assessmentOnTimeText = assessmentOnTimeText;
        this.assessmentLayout = assessmentLayout;
        this.assessmentText = assessmentText;
        this.assessmentDivider = assessmentDivider;
        this.detailsLayout = detailsLayout;
        this.statsLayout = statsLayout;
        this.loadingProgress = loadingProgress;
        this.mainLayout = mainLayout;
        this.listLayout = listLayout;
        this.recyclerView = recyclerView;
        this.listHeaderLayout = listHeaderLayout;
        this.toolbarFrame = toolbarFrame;
        this.toolbarIcon = toolbarIcon;
        this.toolbarTitle = toolbarTitle;
        this.toolbar = toolbar;
        this.nameText = nameText;
        this.dateText = dateText;
        this.progressText = progressText;
        this.statusText = statusText;
        this.overallProgress = overallProgress;
        this.trainingProgress = trainingProgress;
        this.assessmentProgress = assessmentProgress;
        this.metricProgress = metricProgress;
        this.progressLayout = progressLayout;
    }
}
