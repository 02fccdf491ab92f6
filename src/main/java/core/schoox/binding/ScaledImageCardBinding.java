/*
 * Concrete binding for the admin section row layout. The frame is the root at slot 0, and the
 * three id entries put the scaled image, caption and image at slots 1 to 3. The private
 * constructor hands these to ImageItemBinding in that class's parameter order, not slot order. The
 * layout has no variables or expressions, so a rebind only clears the dirty flag.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;

/**
 * Binding for the admin menu section row. The frame is the root; the icon, caption and arrow are
 * found by their ids. No variables, no expressions.
 */
public class ScaledImageCardBinding extends ImageItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These slot numbers are the indexes the constructor reads; the 4 passed to mapBindings
        // counts the root plus these three.
        sViewsWithIds.put(ViewIds.scaledImage, 1);
        sViewsWithIds.put(ViewIds.caption, 2);
        sViewsWithIds.put(ViewIds.image, 3);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ScaledImageCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ScaledImageCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow ImageItemBinding's order (caption, frame, image, scaledImage), so
        // slots 2, 0, 3 and 1 are read in that order.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (FrameLayout) bindings[0]
            , (ImageView) bindings[3]
            , (ImageView) bindings[1]
            );
        // Only the root's binding tag is cleared, since the other views are found by id rather
        // than by tag.
        this.frame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only flag bit and stands for invalidate-all.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag makes hasPendingBindings false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
