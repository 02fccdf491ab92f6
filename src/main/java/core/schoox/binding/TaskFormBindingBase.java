/*
 * Declares the view fields of the task form layout and a protected constructor that stores each
 * view passed by a subclass in a public final field. It holds no binding logic or inflate methods.
 * TaskFormBinding supplies the views from its slot array and performs the bind step.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class TaskFormBindingBase extends ViewDataBinding {
    /**
     * Each field is assigned once in the constructor and holds exactly the view the subclass
     * passed, null included.
     */
    public final RelativeLayout headerLayout;
    public final ImageView imageLeft;
    public final ImageView imageRight;
    public final LinearLayout rootLayout;
    public final RelativeLayout contentLayout;
    public final Button saveButton;
    public final View divider;
    public final TextView titleText;
    public final LinearLayout footerLayout;
    public final TextView completionDateLabel;
    public final EditText completionDateInput;
    public final TextView taskDescriptionLabel;
    public final TextView nameLabel;
    public final TextView dueDateLabel;
    public final EditText taskNameInput;
    public final TextView taskNameLabel;
    public final Toolbar toolbar;

    /**
     * Several parameters share a type (TextViews, two EditTexts, two ImageViews), so swapping two
     * still compiles but wires the wrong view. TaskFormBinding passes its slots in this exact
     * order.
     */
    protected TaskFormBindingBase(Object bindingComponent, View root, int localFieldCount
            , RelativeLayout headerLayout
            , ImageView imageLeft
            , ImageView imageRight
            , LinearLayout rootLayout
            , RelativeLayout contentLayout
            , Button saveButton
            , View divider
            , TextView titleText
            , LinearLayout footerLayout
            , TextView completionDateLabel
            , EditText completionDateInput
            , TextView taskDescriptionLabel
            , TextView nameLabel
            , TextView dueDateLabel
            , EditText taskNameInput
            , TextView taskNameLabel
            , Toolbar toolbar
    ) {
        // localFieldCount sizes the framework's tracking of observable fields; TaskFormBinding
        // passes 0.
        super(bindingComponent, root, localFieldCount);
        this.headerLayout = headerLayout;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.saveButton = saveButton;
        this.divider = divider;
        this.titleText = titleText;
        this.footerLayout = footerLayout;
        this.completionDateLabel = completionDateLabel;
        this.completionDateInput = completionDateInput;
        this.taskDescriptionLabel = taskDescriptionLabel;
        this.nameLabel = nameLabel;
        this.dueDateLabel = dueDateLabel;
        this.taskNameInput = taskNameInput;
        this.taskNameLabel = taskNameLabel;
        this.toolbar = toolbar;
    }

}
