/*
 * Binds the task form layout, whose only bound values are fixed label texts. The constructor
 * unpacks the 18 slots from mapBindings, clears the binding tags and calls invalidateAll, which
 * sets flag 0x2 and requests a rebind. executeBindings then sees 0x2 and routes five strings
 * through ViewHelper.setTranslatedText onto the save button and four labels. Within this class
 * only invalidateAll sets the flag again, so the texts are written once per full refresh.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;
import core.schoox.utils.ViewHelper;

public class TaskFormBinding extends TaskFormBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        // Ids map to slots 6 through 17. Slots 1 to 5 hold the save button and four labels found
        // by their layout tags, and slot 0 holds the root, giving the 18 slots requested below.
        sparseIntArray.put(ViewIds.content_layout, 6);
        sparseIntArray.put(ViewIds.toolbar, 7);
        sparseIntArray.put(ViewIds.task_name_input, 8);
        sparseIntArray.put(ViewIds.completion_date_input, 9);
        sparseIntArray.put(ViewIds.name_label, 10);
        sparseIntArray.put(ViewIds.image_right, 11);
        sparseIntArray.put(ViewIds.footer_layout, 12);
        sparseIntArray.put(ViewIds.title_text, 13);
        sparseIntArray.put(ViewIds.image_left, 14);
        sparseIntArray.put(ViewIds.header_layout, 15);
        sparseIntArray.put(ViewIds.root_layout, 16);
        sparseIntArray.put(ViewIds.divider, 17);
    }

    private long dirtyFlags = -1L;
    /**
     * The root CoordinatorLayout is kept here because TaskFormBindingBase has no field for it.
     */
    private final CoordinatorLayout coordinatorLayout;

    public TaskFormBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includes, viewIdMap));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }

        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are snapshotted and cleared atomically, so a concurrent invalidateAll sets
            // them again instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
            // Runs only on a full refresh; for example, right after construction the flags are
            // 0x2, so all five texts are applied.
            if((dirtyFlags & 0x2L) != 0) {

                    // The literals are passed to ViewHelper.setTranslatedText unchanged, and that
                    // method decides what text is finally shown.
                    ViewHelper.setTranslatedText(this.saveButton, "Save");
                    ViewHelper.setTranslatedText(this.completionDateLabel, "Completion Date");
                    ViewHelper.setTranslatedText(this.taskDescriptionLabel, "Task Description");
                    ViewHelper.setTranslatedText(this.dueDateLabel, "Due Date");
                    ViewHelper.setTranslatedText(this.taskNameLabel, "Task Name");
            }
    }

    private TaskFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must follow TaskFormBindingBase's parameters. For example, slot 5 is cast
        // to Button and becomes saveButton, and slot 8 (task_name_input) becomes taskNameInput.
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[15]
                , (ImageView) bindings[14]
                , (ImageView) bindings[11]
                , (LinearLayout) bindings[16]
                , (RelativeLayout) bindings[6]
                , (Button) bindings[5]
                , (View) bindings[17]
                , (TextView) bindings[13]
                , (LinearLayout) bindings[12]
                , (TextView) bindings[4]
                , (EditText) bindings[9]
                , (TextView) bindings[2]
                , (TextView) bindings[10]
                , (TextView) bindings[3]
                , (EditText) bindings[8]
                , (TextView) bindings[1]
                , (Toolbar) bindings[7]
        );
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        // Clears the tags on the root and the five tagged views, which were needed only so
        // mapBindings could locate them, before tagging root with this binding.
        this.coordinatorLayout.setTag(null);
        this.saveButton.setTag(null);
        this.completionDateLabel.setTag(null);
        this.taskDescriptionLabel.setTag(null);
        this.dueDateLabel.setTag(null);
        this.taskNameLabel.setTag(null);
        this.setRootTag(root);
        // look for any pending rebinds
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
