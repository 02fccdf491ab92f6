/*
 * Wraps a layout of a coordinator, a recycler and a progress bar whose only variable is an
 * AdminMenuFragment. mDirtyFlags is kept so hasPendingBindings reports work between construction
 * or invalidateAll and the next pass; the pass itself writes no views.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.adminmenu.AdminMenuFragment;

/**
 * Binding for a layout holding a coordinator, a recycler and a progress bar. No expression reads
 * its one variable (the fragment), so executeBindings only clears the dirty state.
 */
public class ProgressListBinding extends RecyclerPageBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for slots 1 and 2; slot 0, the root coordinator, is located by its binding tag, which
     * the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Nonzero from the start, so hasPendingBindings is true until the first pass clears it.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.progressListRecycler, 1);
        sViewsWithIds.put(core.schoox.ViewIds.progressListBar, 2);
    }

    public ProgressListBinding(androidx.databinding.DataBindingComponent bindingComponent,
                               View root) {
        // 3 slots: coordinator, recycler and progress bar.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes,
                sViewsWithIds));
    }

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
    public void invalidateAll() {
        synchronized (this) {
            // Sets the only bit in use; its value matters only to hasPendingBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the fragment id is handled; a value that is not an AdminMenuFragment fails the
        // cast.
        if (core.schoox.BindingIds.fragment == variableId) {
            setFragment((AdminMenuFragment) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * No expression reads the fragment, so storing it is all there is to do.
     */
    @Override
    public void setFragment(@Nullable AdminMenuFragment Fragment) {
        this.mFragment = Fragment;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private ProgressListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
        // 0 observed fields; the casts must follow RecyclerPageBinding's constructor order.
        super(bindingComponent, root, 0
            , (CoordinatorLayout) bindings[0]
            , (ProgressBar) bindings[2]
            , (RecyclerView) bindings[1]
        );
        this.coordinator.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is reported.
        return false;
    }
}
