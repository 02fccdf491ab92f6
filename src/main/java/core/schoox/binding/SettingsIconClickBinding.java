/*
 * Binds a LinkSetting to a clickable row with a title and an icon, and passes row clicks to the
 * setting's onClick. setSettings sets bit 0x1 and invalidateAll sets bit 0x2. executeBindings
 * writes the title on either bit and attaches the click listener only on 0x2. The icon view is
 * handed to SettingsIconBinding, but nothing here writes to it. onItemClick reads the current
 * setting at click time, so a later setSettings takes effect without reattaching the listener.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public class SettingsIconClickBinding extends SettingsIconBinding implements core.schoox.binding.listeners.PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only slot 2, the icon, is found by id; slots 0 and 1 are located by binding tags, which the
     * constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * All bits are set until the constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;

    private final FrameLayout container;
    private final TextView titleText;

    private final android.view.View.OnClickListener clickListener;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.settingsIconImage, 2);
    }

    public SettingsIconClickBinding(androidx.databinding.DataBindingComponent bindingComponent,
                                    View root) {
        // 3 slots: container, title and icon.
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
            // 0x2 also passes the 0x3 checks, so one full refresh sets both the listener and the
            // title.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setSettings(core.schoox.settings.LinkSetting settings) {
        this.settings = settings;
        synchronized (this) {
            // Bit 0x1 rewrites only the title.
            mDirtyFlags |= 0x1L;
        }
        // Reports the change under BindingIds.item, the same id that setVariable accepts for this
        // variable.
        notifyPropertyChanged(core.schoox.BindingIds.item);
        super.requestRebind();
    }

    // Listener Stub Implementations
    @Override
    public final void onItemClick(int position, android.view.View view) {
        // Position and view are ignored; with no setting stored, a click does nothing.
        core.schoox.settings.SettingsItem settings = this.settings;
        boolean settingsNonNUll = (settings) != null;        if (settingsNonNUll) {            settings.onClick();        }
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // BindingIds.item is the only id handled; a value that is not a LinkSetting fails the
        // cast.
        if (core.schoox.BindingIds.item == variableId) {
            setSettings((core.schoox.settings.LinkSetting) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock so a change during the pass schedules another.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        core.schoox.settings.SettingsItem settings = this.settings;
        java.lang.String settingsTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (settings != null) {
                    // read settings.title
                    settingsTitle = settings.title;
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener never changes, so it is attached only on a full refresh.
            this.container.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null setting the title is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, settingsTitle);
        }
    }

    private SettingsIconClickBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
        );
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.titleText = (android.widget.TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        // The 1 is passed back as the position in onItemClick. The listener is created before
        // invalidateAll so the first pass can attach it.
        this.clickListener = new core.schoox.binding.listeners.PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is reported.
        return false;
    }
}
