/*
 * Declares the views of the events search screen as public final fields, plus a slot for an
 * EventsViewModel. The fields cover the input, result and empty-state areas and the action
 * buttons. The constructor stores each view unchanged and passes the binding component, root and
 * observable-slot count up to ViewDataBinding. A subclass implements setEvents and decides which
 * views the model drives; nothing here reads the model.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EventsBinding extends ViewDataBinding {

    public final EditText searchInput;
    public final LinearLayout optionsLayout;
    public final Button submitButton;
    public final CardView resultsCard;
    public final RelativeLayout emptyLayout;
    public final TextView emptyText;
    public final ProgressBar loadingBar;
    public final Button requestButton;
    public final RelativeLayout contentLayout;
    public final RecyclerView resultsList;
    public final CoordinatorLayout coordinatorLayout;
    public final RelativeLayout footerLayout;

    /**
     * Assigned by a subclass's setEvents and null until then.
     */
    protected core.schoox.events.EventsViewModel events;

    /**
     * Views are assigned purely by parameter position, so a caller passing two views of the same
     * type in swapped order would bind them to the wrong fields without any error.
     */
    protected EventsBinding(Object _bindingComponent, View _root, int _localFieldCount
                            , EditText searchInput
                            , LinearLayout optionsLayout
                            , Button submitButton
                            , CardView resultsCard
                            , RelativeLayout emptyLayout
                            , TextView emptyText
                            , ProgressBar loadingBar
                            , Button requestButton
                            , RelativeLayout contentLayout
                            , RecyclerView resultsList
                            , CoordinatorLayout coordinatorLayout
                            , RelativeLayout footerLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.searchInput = searchInput;
        this.optionsLayout = optionsLayout;
        this.submitButton = submitButton;
        this.resultsCard = resultsCard;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
        this.loadingBar = loadingBar;
        this.requestButton = requestButton;
        this.contentLayout = contentLayout;
        this.resultsList = resultsList;
        this.coordinatorLayout = coordinatorLayout;
        this.footerLayout = footerLayout;
    }

    /**
     * Takes a possibly null model; the implementing subclass decides what marking and rebinding
     * follow.
     */
    public abstract void setEvents(core.schoox.events.EventsViewModel events);

}
