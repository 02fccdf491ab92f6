package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract base for the add-credits form. It holds the inputs, buttons and toolbar plus the bound
 * AddCreditsViewModel.
 */
public abstract class AddCreditsBinding extends ViewDataBinding {

    public final Button chooseFileButton;
    public final EditText filenameInput;
    public final CoordinatorLayout coordinatorLayout;
    public final TextView filenameLabel;
    public final TextView sourceLabel;
    public final Button submitButton;
    public final EditText sourceInput;
    public final Button cancelButton;
    public final Toolbar toolbar;
    public final Button searchButton;
    public final TextView countLabel;
    public final LinearLayout container;

    /**
     * Written only through setAddCredits and read by a subclass when binding.
     */
    protected core.schoox.credits.add.AddCreditsViewModel addCredits;

    /**
     * Subclass constructors must pass the views in this order. Each bindings cast must match the
     * type at its index, or construction fails with ClassCastException.
     */
    protected AddCreditsBinding(Object _bindingComponent, View _root, int _localFieldCount
                                , Button chooseFileButton
                                , EditText filenameInput
                                , CoordinatorLayout coordinatorLayout
                                , TextView filenameLabel
                                , TextView sourceLabel
                                , Button submitButton
                                , EditText sourceInput
                                , Button cancelButton
                                , Toolbar toolbar
                                , Button searchButton
                                , TextView countLabel
                                , LinearLayout container
    ) {
        // _localFieldCount sizes the observer slots a subclass may register.
        super(_bindingComponent, _root, _localFieldCount);
        this.chooseFileButton = chooseFileButton;
        this.filenameInput = filenameInput;
        this.coordinatorLayout = coordinatorLayout;
        this.filenameLabel = filenameLabel;
        this.sourceLabel = sourceLabel;
        this.submitButton = submitButton;
        this.sourceInput = sourceInput;
        this.cancelButton = cancelButton;
        this.toolbar = toolbar;
        this.searchButton = searchButton;
        this.countLabel = countLabel;
        this.container = container;
    }

    /**
     * Implementations are expected to store the model, mark it dirty and request a rebind.
     */
    public abstract void setAddCredits(core.schoox.credits.add.AddCreditsViewModel addCredits);

}
