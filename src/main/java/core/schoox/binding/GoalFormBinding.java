/*
 * Binds the goal card layout, though executeBindings sets only the submit button text. Bit 2 of
 * mDirtyFlags, set by invalidateAll, is the only bit executeBindings checks. Setting the view
 * model stores it without marking anything dirty.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.ViewHelper;

public class GoalFormBinding extends GoalCardBinding2 {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags;

    private final CoordinatorLayout mboundView0;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Slots 2 to 8 come from view ids; slots 0 and 1, the root coordinator and the submit
        // button, come from binding tags.
        sparseIntArray.put(ViewIds.toolbarContainer, 2);
        sparseIntArray.put(ViewIds.toolbar, 3);
        sparseIntArray.put(ViewIds.inputText, 4);
        sparseIntArray.put(ViewIds.commentList, 5);
        sparseIntArray.put(ViewIds.inputBar, 6);
        sparseIntArray.put(ViewIds.inputContainer, 7);
        sparseIntArray.put(ViewIds.overlay, 8);
    }

    public GoalFormBinding(DataBindingComponent component, View view) {
        // 9 is the size of the bindings array.
        this(component, view, ViewDataBinding.mapBindings(component, view, 9, includedLayouts, sViewsWithIds));
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Only stores the model; executeBindings reads nothing from it, so no bit is raised and no
     * rebind is requested.
     */
    @Override // core.schoox.binding.GoalCardBinding2
    public void setViewModel(GoalCardViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only bit executeBindings tests, so this is what applies the button
            // text.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only the viewModel id and returns false for any other.
        if (core.schoox.BindingIds.viewModel == variableId) {
            setViewModel((GoalCardViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so bits raised during the pass survive for the next
        // one.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // The text is written only on a full refresh; the first one comes from the constructor's
        // invalidateAll.
        if ((2 & dirtyFlags) != 0) {
            ViewHelper.setTranslatedText(this.submitButton, "Send");
        }
    }

    private GoalFormBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Slot 6 becomes headerLayout, 7 contentLayout, 4 inputText, 5 itemList, 2 footerLayout, 1
        // submitButton, 8 divider and 3 toolbar; 0 observed fields are declared.
        super(component, view, 0, (RelativeLayout) bindings[6], (LinearLayout) bindings[7], (EditText) bindings[4], (RecyclerView) bindings[5], (RelativeLayout) bindings[2], (Button) bindings[1], (View) bindings[8], (Toolbar) bindings[3]);
        // -1 marks everything pending until invalidateAll narrows it to bit 2.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so changes are never forwarded.
        return false;
    }
}
