/*
 * Binds a layout that has a FrameLayout root and one TextView with an id, and declares no
 * variables, so a binding pass only clears the dirty state. The public constructor has
 * ViewDataBinding.mapBindings collect views into a two-slot array. The private constructor hands
 * slot 1 to the superclass and keeps slot 0 as the root, then invalidateAll marks the binding
 * dirty and requests a rebind.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import core.schoox.R;

public class OnboardingHeaderBinding2 extends OnboardingHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * Starts at -1, with every bit set, so hasPendingBindings is true before the first pass;
     * invalidateAll then narrows it to 1.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The view found by this id lands in slot 1 of the mapped array and is passed to the
        // superclass as its TextView.
        sViewsWithIds.put(R.id.tv_statistic, 1);
    }

    public OnboardingHeaderBinding2(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
    }
    private OnboardingHeaderBinding2(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
            , (TextView) bindings[1]
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then links this binding to the view.
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // The superclass was given a localFieldCount of 0, so no observed fields exist to report a
        // change.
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
