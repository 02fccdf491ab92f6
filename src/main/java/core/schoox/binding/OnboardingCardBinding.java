/*
 * Binds one activity row state to four row views through ViewHelper. The container background
 * follows getCount, the icon's visibility follows isVisible and its image follows getType, and the
 * header's background follows getType. setViewModel stores the state and sets a dirty bit, and the
 * rebind it requests reaches executeBindings, which reads and clears the bits, pulls the values
 * and pushes them to the views. The divider is mapped by id but nothing here binds it.
 */
package core.schoox.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

public class OnboardingCardBinding extends OnboardingStatBinding {

    /**
     * No included layouts, so mapBindings gets null for them.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the divider's view id to slot 3 of the bindings array; slots 0 to 2 hold the tagged
     * views that the constructor casts and executeBindings later writes to.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.rowDivider, 3);
    }

    /**
     * Hands the mapped views to the base class in its parameter order, not slot order: slot 0
     * container, slot 3 divider, slot 2 icon, slot 1 header. A localFieldCount of 0 means nothing
     * is observed, so onFieldChange has nothing to handle.
     */
    private OnboardingCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0], (android.view.View) bindings[3], (android.widget.ImageView) bindings[2], (android.widget.RelativeLayout) bindings[1]
            );
        // Clears the binding tags left on the bound views once mapping has read them;
        // invalidateAll then queues the first full bind.
        this.container.setTag(null);
        this.icon.setTag(null);
        this.header.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public OnboardingCardBinding(DataBindingComponent bindingComponent, View root) {
        // 4 sizes the bindings array for slots 0 to 3, one more than the largest slot in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * Bit 0x1 marks a new view model and bit 0x2 a full invalidation; executeBindings acts when
     * either is set (mask 0x3).
     */
    private long mDirtyFlags = -1L;
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(core.schoox.dashboard.onboarding.model.ActivityRowState viewModel) {
        mViewModel = viewModel;
        synchronized(this) {
            // Set under the same monitor that executeBindings uses to read and clear the flags, so
            // the bit cannot be lost between the read and the reset.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(core.schoox.BR.rowState);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the rowState id is accepted; any other id returns false to tell the caller it was
        // not handled. A value of another type makes the cast throw ClassCastException.
        if (core.schoox.BR.rowState == variableId) {
            setViewModel((core.schoox.dashboard.onboarding.model.ActivityRowState) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags in one locked step means a setViewModel that lands
            // while binding runs sets a fresh bit and gets its own pass.
            mDirtyFlags = 0;
        }
            boolean rowStateGetIsEmpty = false;
            boolean rowStateIsVisibl = false;
            int rowStateGetIcon = 0;
            int rowStateGetHeaderColor = 0;
            core.schoox.dashboard.onboarding.model.ActivityRowState viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null view model the defaults stay, so the views are still bound, with 0
                // for the colour and icon and false for both visibilities.
                if (viewModel != null) {
                    rowStateGetIsEmpty = viewModel.isEnabled();
                    rowStateIsVisibl = viewModel.isVisible();
                    rowStateGetHeaderColor = viewModel.getCount();
                    rowStateGetIcon = viewModel.getType();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The icon gets two separate inputs: isVisible decides whether it shows, and getType
            // picks its image and also the header background.
            core.schoox.utils.ViewHelper.setBackgroundByStatus(this.container, rowStateGetHeaderColor);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.icon, rowStateIsVisibl);
            core.schoox.utils.ViewHelper.setStatusIcon(this.icon, rowStateGetIcon, null);
            core.schoox.utils.ViewHelper.setRowBackground(this.header, rowStateGetIcon);
            // The header's shown state follows isEnabled, while the icon's follows isVisible.
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.header, rowStateGetIsEmpty);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
