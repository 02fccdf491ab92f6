/*
 * Binds a single PeriodSlot to a text view by turning the slot's position into a period label. The
 * constructor collects the two tagged views, clears their tags and marks the binding fully dirty.
 * setItem, or setVariable with the item id, then sets a dirty bit and requests a rebind.
 * executeBindings later consumes the bits under a lock and writes the label.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import core.schoox.BindingIds;
import core.schoox.utils.ViewHelper;

/**
 * Binds one PeriodSlot row; it has no observed LiveData, so only setItem or invalidateAll schedule
 * a rebind.
 */
public class OnboardingItemBinding2 extends OnboardingItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    // bit 0x1: item, 0x2: initial bind
    private long mDirtyFlags = -1L;

    public OnboardingItemBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two binding slots with no included layouts and no id map, so only the root and the name
        // label are collected.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private OnboardingItemBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.rootLayout.setTag(null);
        this.nameLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigned rather than OR-ed, so a pending item bit is replaced; the 0x3 mask in
            // executeBindings still covers this case.
            mDirtyFlags = 0x2L;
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
    public void setItem(core.schoox.dashboard.onboarding.model.PeriodSlot Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, telling the caller that this binding ignored it.
        if (core.schoox.BindingIds.item == variableId) {
            setItem((core.schoox.dashboard.onboarding.model.PeriodSlot) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared together under the lock. A setItem call that lands during
        // binding sets a fresh bit and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        core.schoox.dashboard.onboarding.model.PeriodSlot item = this.mItem;
        // Stays 0 when item is null, so a cleared item still writes a label, using position 0.
        int ItemPosition = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                if (item != null) {
                    ItemPosition = item.getPosition();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // With position 4 the call becomes setPeriodLabel(nameLabel, FALSE, 4, 1); the boolean
            // and the last argument are constant.
            ViewHelper.setPeriodLabel(this.nameLabel, Boolean.FALSE, ItemPosition, 1);
        }
    }
}
