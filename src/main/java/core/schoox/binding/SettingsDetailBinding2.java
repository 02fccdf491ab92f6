/*
 * Binds a HeaderSetting to two text views: its title goes to nameText and its subtitle to
 * emailText, which is hidden when the subtitle is null or empty. setSettings raises bit 1 and
 * invalidateAll sets bit 2. executeBindings snapshots and clears the bits under the instance lock
 * and writes the views when either bit is set. All three views are found through binding tags, so
 * no id table is used.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import core.schoox.BindingIds;
import core.schoox.settings.HeaderSetting;
import core.schoox.settings.SettingsItem;
import core.schoox.utils.StringUtils;
import core.schoox.utils.ViewHelper;

public class SettingsDetailBinding2 extends SettingsBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Null because every slot comes from a binding tag in the layout.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final FrameLayout rootLayout;
    private long mDirtyFlags;

    private final TextView nameText;

    private final TextView emailText;

    public SettingsDetailBinding2(DataBindingComponent c, View root) {
        // 3 slots: 0 is the root frame, 1 the name text and 2 the email text.
        this(c, root, ViewDataBinding.mapBindings(c, root, 3, includedLayouts, sViewsWithIds));
    }

    private SettingsDetailBinding2(DataBindingComponent c, View root, Object[] bindings) {
        super(c, root, 0);
        this.mDirtyFlags = -1L;
        FrameLayout frameLayout = (FrameLayout) bindings[0];
        this.rootLayout = frameLayout;
        frameLayout.setTag(null);
        TextView textView = (TextView) bindings[1];
        this.nameText = textView;
        textView.setTag(null);
        TextView textView2 = (TextView) bindings[2];
        this.emailText = textView2;
        textView2.setTag(null);
        // invalidateAll runs only after every field is set, so the first pass finds all views in
        // place.
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Stores settings before raising bit 1, so the requested rebind reads the new value.
     */
    @Override // core.schoox.binding.SettingsBinding
    public void setSettings(HeaderSetting settings) {
        this.settings = settings;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BindingIds.settings);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with bit 2; either bit passes the mask in executeBindings,
            // so a full pass still follows.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the settings id is accepted; other ids return false.
        if (core.schoox.BindingIds.settings == variableId) {
            setSettings((HeaderSetting) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        boolean hasSubtitle = false;
        // The HeaderSetting is read through its SettingsItem fields, title and subtitle.
        SettingsItem settingsItem = this.settings;
        String title = null;
        long settingsFlags = dirtyFlags & 3;
        String subtitle = null;
        if (settingsFlags != 0) {
            // With no settings, title and subtitle stay null, so both texts are set to null and
            // emailText is hidden.
            if (settingsItem != null) {
                title = settingsItem.title;
                subtitle = settingsItem.subtitle;
            }
            // Example: a subtitle of "" or null gives hasSubtitle false, so emailText is gone; a
            // subtitle of "Admin" gives true and it is shown.
            boolean isNullOrEmpty = StringUtils.isNullOrEmpty(subtitle);
            hasSubtitle = !isNullOrEmpty;
        }
        if (settingsFlags != 0) {
            TextViewBindingAdapter.setText(this.nameText, title);
            TextViewBindingAdapter.setText(this.emailText, subtitle);
            ViewHelper.setVisibleOrGone(this.emailText, hasSubtitle);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so every field change is ignored.
        return false;
    }
}
