/*
 * Binds a progress screen layout made of a CoordinatorLayout, a toolbar, a RecyclerView and a
 * ProgressBar, and declares no variables. mapBindings collects five views, and the private
 * constructor passes them to the superclass in its parameter order, clears the tag on root and
 * calls invalidateAll. Each later binding pass only resets the dirty flags, because there is
 * nothing to write.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;

public class ProgressScreenBinding extends OnboardingListBinding3  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids fill slots 1 to 4 in the order main_layout, tool_bar, module_list, pb_progress; slot
        // 0 holds the CoordinatorLayout.
        sViewsWithIds.put(R.id.main_layout, 1);
        sViewsWithIds.put(R.id.tool_bar, 2);
        sViewsWithIds.put(R.id.module_list, 3);
        sViewsWithIds.put(R.id.pb_progress, 4);
    }

    public ProgressScreenBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }
    private ProgressScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Argument order follows the superclass parameters, not the slot order: 0, 4, 1, 3, 2.
        super(bindingComponent, view, 0
            , (CoordinatorLayout) bindings[0]
            , (ProgressBar) bindings[4]
            , (LinearLayout) bindings[1]
            , (RecyclerView) bindings[3]
            , (Toolbar) bindings[2]
        );
        this.root.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 1 is the only flag bit this layout uses; any nonzero value makes hasPendingBindings
            // true.
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
