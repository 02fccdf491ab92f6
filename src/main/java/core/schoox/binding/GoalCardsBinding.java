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

/**
 * Holds the views of the goal card list screen: search, list, results, empty state and add button.
 */
public abstract class GoalCardsBinding extends ViewDataBinding {
    public final FloatingActionButton addFab;
    public final LinearLayout emptyStateLayout;
    public final ImageView emptyStateIcon;
    public final TextView emptyStateText;
    public final LinearLayout listHeaderLayout;
    public final ImageView filterIcon;
    public final RecyclerView goalCardsList;
    public final ProgressBar loadingProgress;
    public final RecyclerView searchResultsList;
    public final EditText searchInput;
    public final ImageView clearSearchIcon;
    public final RelativeLayout searchLayout;
    /**
     * Set only through setGoalCard, which subclasses implement.
     */
    protected GoalCardViewModel mGoalCard;
    /**
     * Views arrive in this fixed order. A subclass passing them in another order assigns the wrong
     * fields.
     */
    protected GoalCardsBinding(Object bindingComponent, View root, int fieldLocalizedLookup, FloatingActionButton addFab, LinearLayout emptyStateLayout, ImageView emptyStateIcon, TextView emptyStateText, LinearLayout listHeaderLayout, ImageView filterIcon, RecyclerView goalCardsList, ProgressBar loadingProgress, RecyclerView searchResultsList, EditText searchInput, ImageView clearSearchIcon, RelativeLayout searchLayout){super(bindingComponent, root, fieldLocalizedLookup);this.addFab = addFab;this.emptyStateLayout = emptyStateLayout;this.emptyStateIcon = emptyStateIcon;this.emptyStateText = emptyStateText;this.listHeaderLayout = listHeaderLayout;this.filterIcon = filterIcon;this.goalCardsList = goalCardsList;this.loadingProgress = loadingProgress;this.searchResultsList = searchResultsList;this.searchInput = searchInput;this.clearSearchIcon = clearSearchIcon;this.searchLayout = searchLayout;}
    public abstract void setGoalCard(GoalCardViewModel g);
}
