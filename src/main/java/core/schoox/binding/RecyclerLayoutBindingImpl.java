/*
 * Wires RecyclerLayoutBinding to its layout without binding any data. The public constructor maps
 * seventeen slots, sixteen by view id and slot 0 by position, and passes them all to the
 * superclass. invalidateAll sets bit 0x1 and requests a rebind, and executeBindings only clears
 * the flags. As a result, hasPendingBindings turns false after the first pass and stays false
 * until the next invalidateAll. There are no variables or observed fields, so setVariable and
 * onFieldChange always report no change.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;

public class RecyclerLayoutBindingImpl extends RecyclerLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids fill slots 1 to 16, which leaves slot 0 for the view located without an id; the
        // constructor hands that view over as emptyStateLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.recyclerTaskList, 1);
        sViewsWithIds.put(ViewIds.recyclerBottomLayout, 2);
        sViewsWithIds.put(ViewIds.recyclerDivider, 3);
        sViewsWithIds.put(ViewIds.recyclerActionLayout, 4);
        sViewsWithIds.put(ViewIds.recyclerHeaderLayout, 5);
        sViewsWithIds.put(ViewIds.recyclerThumbnail, 6);
        sViewsWithIds.put(ViewIds.recyclerHeaderDivider, 7);
        sViewsWithIds.put(ViewIds.recyclerTitle, 8);
        sViewsWithIds.put(ViewIds.recyclerFooterLayout, 9);
        sViewsWithIds.put(ViewIds.recyclerFooterIcon, 10);
        sViewsWithIds.put(ViewIds.recyclerFooterDivider, 11);
        sViewsWithIds.put(ViewIds.recyclerFooterText, 12);
        sViewsWithIds.put(ViewIds.recyclerContainer, 13);
        sViewsWithIds.put(ViewIds.recyclerActionImage, 14);
        sViewsWithIds.put(ViewIds.recyclerActionDivider, 15);
        sViewsWithIds.put(ViewIds.recyclerBottomText, 16);
    }

    private long mDirtyFlags = -1L;

    public RecyclerLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(
            bindingComponent,
            root,
            mapBindings(
                bindingComponent,
                root,
                17,
                sIncludes,
                sViewsWithIds
            )
        );
    }

    private RecyclerLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Values go to the superclass parameters by position: slot 4 becomes actionLayout, slot 2
        // bottomLayout, slot 0 emptyStateLayout and slot 10 iconImage, matching the ids registered
        // in sViewsWithIds.
        super(
            bindingComponent,
            root,
            0,
            (android.widget.LinearLayout) bindings[4],
            (android.widget.RelativeLayout) bindings[2],
            (android.widget.ImageView) bindings[14],
            (android.view.View) bindings[15],
            (android.widget.TextView) bindings[16],
            (android.widget.RelativeLayout) bindings[13],
            (android.view.View) bindings[3],
            (androidx.recyclerview.widget.RecyclerView) bindings[1],
            (android.widget.ImageView) bindings[6],
            (android.view.View) bindings[7],
            (android.widget.RelativeLayout) bindings[5],
            (android.widget.TextView) bindings[8],
            (android.widget.RelativeLayout) bindings[0],
            (android.widget.ImageView) bindings[10],
            (android.view.View) bindings[11],
            (android.widget.RelativeLayout) bindings[9],
            (android.widget.TextView) bindings[12]
        );
        // Only slot 0 has its tag reset, because it is the one view not found by id.
        this.emptyStateLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags under the lock is the whole pass; nothing in the layout depends on
        // data, so the flags only drive hasPendingBindings.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
