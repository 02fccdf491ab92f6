package core.schoox.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Abstract base for the goal card layout. It holds the view references and the bound
 * GoalCardViewModel.
 */
public abstract class GoalCardBinding extends ViewDataBinding {

    public final FloatingActionButton addFab;
    public final LinearLayout headerLayout;
    public final TextView emptyText;
    public final LinearLayout footerLayout;
    public final ProgressBar loadingBar;
    public final RecyclerView recyclerView;
    public final Switch enabledSwitch;
    public final RelativeLayout contentLayout;
    public final TextView titleText;
    public final ImageView iconView;

    /**
     * Written only through setGoalCard and read by the subclass in executeBindings.
     */
    protected core.schoox.goalCard.GoalCardViewModel goalCard;

    /**
     * iconView comes third here but is declared last among the fields. Subclasses must follow this
     * parameter order, not the field order.
     */
    protected GoalCardBinding(Object _bindingComponent, View _root, int _localFieldCount
                              , FloatingActionButton addFab
                              , LinearLayout headerLayout
                              , ImageView iconView
                              , TextView emptyText
                              , LinearLayout footerLayout
                              , ProgressBar loadingBar
                              , RecyclerView recyclerView
                              , Switch enabledSwitch
                              , RelativeLayout contentLayout
                              , TextView titleText
    ) {
        // _localFieldCount is the number of observed slots the subclass registers, 1 in
        // GoalCardListBinding.
        super(_bindingComponent, _root, _localFieldCount);
        this.addFab = addFab;
        this.headerLayout = headerLayout;
        this.iconView = iconView;
        this.emptyText = emptyText;
        this.footerLayout = footerLayout;
        this.loadingBar = loadingBar;
        this.recyclerView = recyclerView;
        this.enabledSwitch = enabledSwitch;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
    }

    public abstract void setGoalCard(core.schoox.goalCard.GoalCardViewModel goalCard);

}
