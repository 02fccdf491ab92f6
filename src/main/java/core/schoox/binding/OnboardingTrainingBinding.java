/*
 * Holds a layout with a title, a subtitle and an item list inside a root FrameLayout, so other
 * code can fill those views directly. It declares no variables and observes nothing, so
 * executeBindings only clears the dirty flags.
 */
package core.schoox.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

public class OnboardingTrainingBinding extends OnboardingListBinding2 {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 3 are found by view id; slot 0 is the tagged root frame.
        sViewsWithIds.put(core.schoox.ViewIds.listTitle, 1);
        sViewsWithIds.put(core.schoox.ViewIds.listSubtitle, 2);
        sViewsWithIds.put(core.schoox.ViewIds.itemsList, 3);
    }
    @NonNull
    private final android.widget.FrameLayout frameLayout;

    private OnboardingTrainingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The base class gets the title (slot 1), the list (slot 3) and the subtitle (slot 2) in
        // its parameter order, with 0 observed fields.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1], (androidx.recyclerview.widget.RecyclerView) bindings[3], (android.widget.TextView) bindings[2]
            );
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public OnboardingTrainingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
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
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only bit this class uses; it makes hasPendingBindings report true until
            // executeBindings clears it.
            mDirtyFlags = 0x1L;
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
