/*
 * Abstract holder for a goal card layout: it exposes the card's views as final fields and leaves
 * the view model setter to a subclass, which keeps the model in viewModel.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.goalCard.GoalCardViewModel;

public abstract class GoalCardBinding2 extends ViewDataBinding {
    public final LinearLayout contentLayout;

    public final View divider;

    public final EditText inputText;

    public final RecyclerView itemList;

    public final RelativeLayout footerLayout;

    public final RelativeLayout headerLayout;

    public final Button submitButton;

    public final Toolbar toolbar;

    protected GoalCardViewModel viewModel;

    /**
     * Parameters arrive in a different order from the field declarations: the first RelativeLayout
     * fills headerLayout and the second fills footerLayout, so callers must pass views in exactly
     * this order.
     */
    protected GoalCardBinding2(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout headerLayout, LinearLayout linearLayout, EditText editText, RecyclerView rv, RelativeLayout relativeLayout5, Button button, View view, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerLayout = headerLayout;
        this.contentLayout = linearLayout;
        this.inputText = editText;
        this.itemList = rv;
        this.footerLayout = relativeLayout5;
        this.submitButton = button;
        this.divider = view;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(GoalCardViewModel goalCardViewModel);
}
