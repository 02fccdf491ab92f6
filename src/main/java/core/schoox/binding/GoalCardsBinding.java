/*
 * Declares the view references and the goal-card view model slot for a data-bound layout, and
 * leaves the binding logic to subclasses. A subclass constructor hands each view to the
 * constructor here, which stores it in a final public field, so callers reach the views directly
 * without any lookup. The view model reaches mGoalCard only through the abstract setViewModel.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.goalCard.GoalCardViewModel;

public abstract class GoalCardsBinding extends ViewDataBinding {
    public final FloatingActionButton createTaskButton;
    public final LinearLayout emptyView;
    public final ImageView emptyStateIcon;
    public final TextView emptyStateText;
    public final LinearLayout tasksHeader;
    public final ImageView sortButton;
    public final RecyclerView tasksList;
    public final ProgressBar loadingView;
    public final RecyclerView sortLabelsList;
    public final EditText searchInput;
    public final ImageView clearSearchIcon;
    public final RelativeLayout sortLabelsDivider;
    /**
     * Set only through setViewModel, which subclasses implement.
     */
    protected GoalCardViewModel mGoalCard;
    /**
     * Passes the binding component, root and observed-field count to ViewDataBinding, then assigns
     * each view exactly once. Because the fields are final, these references cannot change for the
     * life of the binding.
     */
    protected GoalCardsBinding(Object bindingComponent, View root, int fieldLocalizedLookup, FloatingActionButton createTaskButton, LinearLayout emptyView, ImageView emptyStateIcon, TextView emptyStateText, LinearLayout tasksHeader, ImageView sortButton, RecyclerView tasksList, ProgressBar loadingView, RecyclerView sortLabelsList, EditText searchInput, ImageView clearSearchIcon, RelativeLayout sortLabelsDivider){super(bindingComponent, root, fieldLocalizedLookup);this.createTaskButton = createTaskButton;this.emptyView = emptyView;this.emptyStateIcon = emptyStateIcon;this.emptyStateText = emptyStateText;this.tasksHeader = tasksHeader;this.sortButton = sortButton;this.tasksList = tasksList;this.loadingView = loadingView;this.sortLabelsList = sortLabelsList;this.searchInput = searchInput;this.clearSearchIcon = clearSearchIcon;this.sortLabelsDivider = sortLabelsDivider;}
    /**
     * Abstract, so each layout variant decides how a new view model reaches its views.
     */
    public abstract void setViewModel(GoalCardViewModel g);
}
