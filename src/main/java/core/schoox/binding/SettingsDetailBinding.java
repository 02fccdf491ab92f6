/*
 * Binds a StringSetting to a clickable row showing its title, an optional subtitle and its value,
 * and passes row clicks to the setting. setItem sets bit 0x1 and invalidateAll sets bit 0x2.
 * executeBindings rewrites the three texts and the subtitle visibility on either bit, but attaches
 * the click listener only on 0x2, because the listener never changes. Clicks go from the container
 * through a PositionClickListener back into onItemClick. onItemClick reads the current item at
 * click time, so a later setItem redirects clicks without reattaching the listener.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public class SettingsDetailBinding extends SettingsPageBinding implements core.schoox.binding.listeners.PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id table: all four slots are located by their binding tags, and the constructor clears
     * each tag.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * All bits are set until the constructor's invalidateAll overwrites them with 0x2.
     */
    private long mDirtyFlags = -1L;

    private final FrameLayout container;
    private final TextView subtitleText;
    private final TextView titleText;
    private final TextView valueText;

    /**
     * Created once in the constructor and attached to the container only on full refreshes.
     */
    private final android.view.View.OnClickListener clickListener;

    public SettingsDetailBinding(androidx.databinding.DataBindingComponent bindingComponent,
                                 View root) {
        // 4 slots: container at 0, then title, subtitle and value.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes,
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
            // 0x2 still passes the 0x3 checks, so a full refresh both attaches the listener and
            // writes the texts.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setItem(core.schoox.settings.StringSetting item) {
        this.item = item;
        synchronized (this) {
            // Bit 0x1 rewrites the texts without touching the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(core.schoox.BindingIds.item);
        super.requestRebind();
    }

    // Listener Stub Implementations
    @Override
    public final void onItemClick(int position, android.view.View view) {
        // Both arguments are ignored; with no item set, a click does nothing.
        core.schoox.settings.SettingsItem item = this.item;
        boolean itemNonNUll = (item) != null;        if (itemNonNUll) {            item.onClick();        }
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item id is handled; other ids return false and a wrong type fails the cast.
        if (core.schoox.BindingIds.item == variableId) {
            setItem((core.schoox.settings.StringSetting) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock so a setItem during the pass schedules another.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        core.schoox.settings.StringSetting item = this.item;
        java.lang.String subtitleItemTitleValue = null;
        boolean subtitleNotEmpty = false;
        java.lang.String itemValue = null;
        java.lang.String itemTitleValue = null;

        // With a null item all three strings stay null and are passed as null to the views below.
        if ((dirtyFlags & 0x3L) != 0) {



                if (item != null) {
                    // read item.title
                    itemTitleValue = item.title;
                    // read item.subtitle
                    subtitleItemTitleValue = item.subtitle;
                    // read item.value
                    itemValue = item.value;
                }


                // the subtitle is shown only when it has text
                subtitleNotEmpty = !core.schoox.utils.StringUtils.isNullOrEmpty(subtitleItemTitleValue);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener never changes, so it is attached only on a full refresh.
            this.container.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, itemTitleValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, subtitleItemTitleValue);
            // Visibility follows subtitleNotEmpty, which is computed from the same subtitle string
            // written on the line above.
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.subtitleText, subtitleNotEmpty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, itemValue);
        }
    }

    private SettingsDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
        // 0 observed fields and no views passed up; every view is kept privately in this class.
        super(bindingComponent, root, 0
        );
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.titleText = (android.widget.TextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[2];
        this.subtitleText.setTag(null);
        this.valueText = (android.widget.TextView) bindings[3];
        this.valueText.setTag(null);
        setRootTag(root);
        // The 1 is the id passed back to onItemClick as the position. The listener is created
        // before invalidateAll so it exists when the first pass attaches it.
        this.clickListener = new core.schoox.binding.listeners.PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is reported.
        return false;
    }
}
