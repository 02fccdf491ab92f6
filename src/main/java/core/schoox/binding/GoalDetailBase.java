/*
 * Declares the binding type for the goal card's about layout: a concrete subclass calls the
 * constructor with each view found in the inflated layout, and the class keeps them as public
 * final fields so the owning page can fill, show or hide them directly. The layout's one variable
 * is the GoalCardViewModel, held in mViewModel and set through the abstract setViewModel. The
 * static inflate methods inflate that layout and return the binding cast to this type.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.R;
import core.schoox.goalCard.GoalCardViewModel;

/**
 * Abstract base for the "about" page of a goal card: description, type, pillar and area, metric
 * values, dates, materials (files, links, courses), tasks, progress and the actions. The page
 * fills its views itself, so they are all exposed here; the view model is the layout's variable.
 */
public abstract class GoalDetailBase extends ViewDataBinding {
    /**
     * Each view field is set once in the constructor and marked non-null; the page works on these
     * views directly instead of through binding expressions.
     */
    @NonNull
    public final LinearLayout actionsContainer;

    @NonNull
    public final Button cascadedGoalsButton;

    @NonNull
    public final NestedScrollView contentContainer;

    @NonNull
    public final TextView coursesActionButton;

    @NonNull
    public final LinearLayout coursesSection;

    @NonNull
    public final TextView currentValueLabel;

    @NonNull
    public final TextView currentValueText;

    @NonNull
    public final LinearLayout datesSection;

    @NonNull
    public final LinearLayout descriptionContainer;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView dueDateLabel;

    @NonNull
    public final TextView dueDateText;

    @NonNull
    public final TextView filesActionButton;

    @NonNull
    public final LinearLayout filesSection;

    @NonNull
    public final ImageView firstCourseImage;

    @NonNull
    public final RelativeLayout firstCourseRow;

    @NonNull
    public final TextView firstCourseTitle;

    @NonNull
    public final TextView firstFileText;

    @NonNull
    public final TextView firstLinkText;

    @NonNull
    public final TextView goalTypeText;

    @NonNull
    public final TextView linksActionButton;

    @NonNull
    public final LinearLayout linksSection;

    @NonNull
    public final TextView metricGoalIndicator;

    @NonNull
    public final TextView metricLabel;

    @NonNull
    public final TextView metricText;

    @NonNull
    public final TextView pillarAreaText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final TextView startDateLabel;

    @NonNull
    public final TextView startDateText;

    @NonNull
    public final TextView startValueLabel;

    @NonNull
    public final TextView startValueText;

    @NonNull
    public final TextView targetValueLabel;

    @NonNull
    public final TextView targetValueText;

    @NonNull
    public final LinearLayout tasksContainer;

    @NonNull
    public final TextView tasksCount;

    @NonNull
    public final TextView tasksLabel;

    @NonNull
    public final Button updateStatusButton;

    @NonNull
    public final TextView verificationStatusText;

    @NonNull
    public final Button verifyButton;

    @Bindable
    protected GoalCardViewModel mViewModel;

    /**
     * Parameters come in the same alphabetical order as the fields and are assigned one to one, so
     * a subclass that swaps two views of the same type still compiles but fills the wrong fields;
     * _localFieldCount goes straight to ViewDataBinding.
     */
    protected GoalDetailBase(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout actionsContainer,
            Button cascadedGoalsButton,
            NestedScrollView contentContainer,
            TextView coursesActionButton,
            LinearLayout coursesSection,
            TextView currentValueLabel,
            TextView currentValueText,
            LinearLayout datesSection,
            LinearLayout descriptionContainer,
            TextView descriptionText,
            TextView dueDateLabel,
            TextView dueDateText,
            TextView filesActionButton,
            LinearLayout filesSection,
            ImageView firstCourseImage,
            RelativeLayout firstCourseRow,
            TextView firstCourseTitle,
            TextView firstFileText,
            TextView firstLinkText,
            TextView goalTypeText,
            TextView linksActionButton,
            LinearLayout linksSection,
            TextView metricGoalIndicator,
            TextView metricLabel,
            TextView metricText,
            TextView pillarAreaText,
            ProgressBar progressBar,
            TextView progressText,
            TextView startDateLabel,
            TextView startDateText,
            TextView startValueLabel,
            TextView startValueText,
            TextView targetValueLabel,
            TextView targetValueText,
            LinearLayout tasksContainer,
            TextView tasksCount,
            TextView tasksLabel,
            Button updateStatusButton,
            TextView verificationStatusText,
            Button verifyButton) {
        // The superclass stores the binding component and root before the views are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionsContainer = actionsContainer;
        this.cascadedGoalsButton = cascadedGoalsButton;
        this.contentContainer = contentContainer;
        this.coursesActionButton = coursesActionButton;
        this.coursesSection = coursesSection;
        this.currentValueLabel = currentValueLabel;
        this.currentValueText = currentValueText;
        this.datesSection = datesSection;
        this.descriptionContainer = descriptionContainer;
        this.descriptionText = descriptionText;
        this.dueDateLabel = dueDateLabel;
        this.dueDateText = dueDateText;
        this.filesActionButton = filesActionButton;
        this.filesSection = filesSection;
        this.firstCourseImage = firstCourseImage;
        this.firstCourseRow = firstCourseRow;
        this.firstCourseTitle = firstCourseTitle;
        this.firstFileText = firstFileText;
        this.firstLinkText = firstLinkText;
        this.goalTypeText = goalTypeText;
        this.linksActionButton = linksActionButton;
        this.linksSection = linksSection;
        this.metricGoalIndicator = metricGoalIndicator;
        this.metricLabel = metricLabel;
        this.metricText = metricText;
        this.pillarAreaText = pillarAreaText;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.startDateLabel = startDateLabel;
        this.startDateText = startDateText;
        this.startValueLabel = startValueLabel;
        this.startValueText = startValueText;
        this.targetValueLabel = targetValueLabel;
        this.targetValueText = targetValueText;
        this.tasksContainer = tasksContainer;
        this.tasksCount = tasksCount;
        this.tasksLabel = tasksLabel;
        this.updateStatusButton = updateStatusButton;
        this.verificationStatusText = verificationStatusText;
        this.verifyButton = verifyButton;
    }

    /**
     * Supplied by the concrete binding; getViewModel only returns what is stored in mViewModel.
     */
    public abstract void setViewModel(@Nullable GoalCardViewModel viewModel);

    @Nullable
    public GoalCardViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static GoalDetailBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                         boolean attachToRoot) {
        // Uses the default DataBindingComponent from DataBindingUtil; with attachToRoot false the
        // caller adds the root view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static GoalDetailBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                         boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_about_goal_card and returns the binding data binding
        // creates for it, cast to this type; the component argument is passed through and may be
        // null.
        return ViewDataBinding.<GoalDetailBase>inflateInternal(inflater, R.layout.fragment_about_goal_card, root, attachToRoot, component);
    }
}
