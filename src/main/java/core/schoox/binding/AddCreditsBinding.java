/*
 * Declares the views of the add-credits form as public final fields, plus a slot for an
 * AddCreditsViewModel that a concrete subclass binds. The constructor only stores the views and
 * passes the component, root and observable-slot count to ViewDataBinding. setAddCredits is left
 * to the subclass, which stores the model and updates views in its own binding pass. The fields
 * are final, so each keeps the view it was given for the life of the binding.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AddCreditsBinding extends ViewDataBinding {

    public final Button cancelButton;
    public final EditText titleInput;
    public final CoordinatorLayout coordinatorLayout;
    public final TextView typeLabel;
    public final TextView dateLabel;
    public final Button submitButton;
    public final EditText creditsInput;
    public final Button saveButton;
    public final Toolbar toolbar;
    public final Button uploadButton;
    public final TextView fileNameLabel;
    public final LinearLayout container;

    /**
     * Filled only through a subclass's setAddCredits and null until then.
     */
    protected core.schoox.credits.add.AddCreditsViewModel mAddCredits;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields the subclass will
     * register; the views are stored exactly in the order received.
     */
    protected AddCreditsBinding(Object _bindingComponent, View _root, int _localFieldCount
                                , Button cancelButton
                                , EditText titleInput
                                , CoordinatorLayout coordinatorLayout
                                , TextView typeLabel
                                , TextView dateLabel
                                , Button submitButton
                                , EditText creditsInput
                                , Button saveButton
                                , Toolbar toolbar
                                , Button uploadButton
                                , TextView fileNameLabel
                                , LinearLayout container
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.titleInput = titleInput;
        this.coordinatorLayout = coordinatorLayout;
        this.typeLabel = typeLabel;
        this.dateLabel = dateLabel;
        this.submitButton = submitButton;
        this.creditsInput = creditsInput;
        this.saveButton = saveButton;
        this.toolbar = toolbar;
        this.uploadButton = uploadButton;
        this.fileNameLabel = fileNameLabel;
        this.container = container;
    }

    public abstract void setAddCredits(core.schoox.credits.add.AddCreditsViewModel mAddCredits);

}
