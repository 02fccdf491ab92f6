/*
 * Binds an EventOption to an event card: the event's name goes into the label, and its active
 * state picks one of two icon drawables. Setters and invalidateAll record what changed as bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes those bits, clears them and pushes
 * values into the views. Bit 1 marks a new event and bit 2 marks a full refresh, and views are
 * touched only when one of them is set. Every read and write of mDirtyFlags happens under the
 * instance lock.
 */
package core.schoox.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import core.schoox.BindingIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.events.EventOption;

public class EventCardBinding extends EventItemBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Maps view ids to slots in the array that mapBindings fills: the toolbar layout lands in slot
     * 3 and the content frame in slot 4, while slots 0 to 2 come from views tagged in the layout
     * for binding.
     */
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(ViewIds.toolbarLayout, 3);
        sparseIntArray.put(ViewIds.contentFrame, 4);
    }

    public EventCardBinding(DataBindingComponent component, View view) {
        // 5 is the size of the bindings array, slots 0 to 4, which the private constructor casts
        // to the expected view types.
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, includedLayouts, sViewsWithIds));
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the -1 written during construction.
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Stores the event before raising bit 1, so a rebind that runs right after sees the new value;
     * the notify tells observers of the event property that it changed.
     */
    @Override // core.schoox.binding.EventItemBinding
    public void setEvent(EventOption event) {
        this.event = event;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BindingIds.event);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns bit 2 instead of OR-ing it in, which drops a pending bit 1; executeBindings
            // accepts either bit, so one full pass still rebinds everything.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the event id is known here; any other id returns false and leaves state unchanged,
        // and a value of another type fails the cast.
        if (core.schoox.BindingIds.event == variableId) {
            setEvent((EventOption) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so a change that arrives while views are being
        // updated sets fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        EventOption event = this.event;
        boolean active = false;
        String title = null;
        // Example: after construction the flags are 2, so eventFlags is 2 and both views are
        // bound; after setEvent alone they are 1, which also passes.
        long eventFlags = dirtyFlags & 3;
        Drawable drawable;
        if (eventFlags != 0) {
            // A null event leaves title null and active false, so the label gets null text and the
            // inactive icon is shown.
            if (event != null) {
                title = event.getName();
                active = event.isActive();
            }
            if (eventFlags != 0) {
                if (active) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // The drawable is resolved through the icon view's own context.
            drawable = AppCompatResources.getDrawable(this.icon.getContext(), active ? DrawableIds.iconActive : DrawableIds.iconInactive);
        } else {
            drawable = null;
        }
        // Views are written only when bit 1 or 2 was set; with flags at 0 nothing is touched.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.label, title);
            ImageViewBindingAdapter.setImageDrawable(this.icon, drawable);
        }
    }

    private EventCardBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Slot 0 is the root coordinator, 1 the label, 2 the icon, 3 the toolbar layout and 4 the
        // content frame; 0 local fields means nothing observable is watched.
        super(component, view, 0, (TextView) bindings[1], (FrameLayout) bindings[4], (ImageView) bindings[2], (CoordinatorLayout) bindings[0], (RelativeLayout) bindings[3]);
        // All bits set until invalidateAll narrows this to 2; hasPendingBindings reports true in
        // between.
        this.mDirtyFlags = -1L;
        this.label.setTag(null);
        this.icon.setTag(null);
        this.coordinator.setTag(null);
        // invalidateAll comes last so the first binding pass runs only after every field is
        // assigned.
        setRootTag(view);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so every field change is ignored.
        return false;
    }
}
