/*
 * Binds a list layout whose single variable, an OnboardingActivity, drives one label. setItem, or
 * setVariable with the item id, stores the item, sets dirty bit 0x1 and requests a rebind, while
 * invalidateAll sets bit 0x2. executeBindings snapshots and clears the flags under the lock. If
 * either bit was set, it passes the item's type, name and selected state to
 * ViewHelper.setCourseLabel for emptyText.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.utils.ViewHelper;

public class OnboardingListBinding extends OnboardingItemListBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        // Only the list has an id mapping; slot 0 is the root and slot 1 is a tagged view, which
        // is why mapBindings is asked for 3 slots.
        sparseIntArray.put(ViewIds.activities_list, 2);
    }

    private long dirtyFlags = -1L;

    public OnboardingListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIdMap));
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
    public void setItem(OnboardingActivity item) {
            this.item = item;
        synchronized (this) {
            // ORs in bit 0x1 so that a pending full refresh (0x2) is kept rather than overwritten.
            dirtyFlags |= 1L;
        }
        // Notifies property observers of the item change before scheduling the rebind that pushes
        // it into the view.
        notifyPropertyChanged(BindingIds.item);
        super.requestRebind();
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
        boolean variableSet = true;
        if (core.schoox.BindingIds.item == variableId) {
            setItem((OnboardingActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int epTypeId = 0;
        String epName = null;
        Boolean epEnabled = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        OnboardingActivity item = this.item;

        // With a null item the defaults stay, so setCourseLabel below is still called with type 0
        // and a null name and selection.
        if ((dirtyFlags & (0x3L)) != 0 && item != null) {
            epTypeId = item.getType();
            epName = item.getName();
            epEnabled = item.getSelected();
        }
        // 0x3 covers both the item bit 0x1 and the refresh bit 0x2. For example, construction ends
        // with invalidateAll leaving 0x2, and 0x2 & 0x3 is nonzero, so the label is set on the
        // first pass.
        if ((dirtyFlags & (0x3L)) != 0) {
            ViewHelper.setCourseLabel(this.emptyText, epName, epTypeId, epEnabled, null);
        }
    }

    private OnboardingListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[2]
                , (TextView) bindings[1]
                , (LinearLayout) bindings[0]
        );
        // Clears the layout tags that let mapBindings locate these two views, then registers this
        // binding on root.
        this.emptyText.setTag(null);
        this.container.setTag(null);
        this.setRootTag(root);
        // look for any pending rebinds
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
