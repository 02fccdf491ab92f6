/*
 * Binds one settings row to a BooleanSetting. executeBindings copies its title into the row's
 * TextView and its checked flag into the toggle. A click on the toggle calls the setting's onClick
 * through a PositionClickListener. The setting is a plain object rather than LiveData, so nothing
 * is observed, and the views change only after setSettings or invalidateAll.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import core.schoox.BindingIds;
import core.schoox.binding.listeners.PositionClickListener;
import core.schoox.settings.BooleanSetting;
import core.schoox.settings.SettingsItem;

public class SettingsRowBinding extends SettingsSwitchBinding implements PositionClickListener.PositionClickCallback  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view in this row is found through its binding tag.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    // listeners
    @NonNull
    private final View.OnClickListener mCallback2;

    public SettingsRowBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * Local field count 0 since nothing is observed; the three slots are the root layout, the
     * title TextView and the toggle. mCallback2 is created before invalidateAll requests the first
     * rebind.
     */
    private SettingsRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Switch) bindings[2]
            );
        this.toggle.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new PositionClickListener(this, 1);
        invalidateAll();
    }
    private long mDirtyFlags = 0xffffffffffffffffL;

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
            // 0x2 lies inside mask 0x3, so a full invalidation re-reads title and checked as well
            // as attaching the click listener.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default: return false;
        }
    }

    @Override
    public final void onItemClick(int id, View Item) {
        // localize variables for thread safety
        // settings != null
        boolean settingsJavaLangObjectNull = false;
        // settings
        SettingsItem settings = this.settings;

        settingsJavaLangObjectNull = (settings) != (null);
        if (settingsJavaLangObjectNull) {

            settings.onClick();
        }
    }

    @Override
    public void setSettings(@Nullable BooleanSetting Settings) {
        this.settings = Settings;
        synchronized(this) {
            // Bit 0x1 re-reads title and checked. Those are plain fields, so changes made to them
            // later need another setSettings call or invalidateAll to show.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.settings);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        if (core.schoox.BindingIds.settings == variableId) {
            setSettings((BooleanSetting) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean settingsChecked = false;
        String settingsTitle = null;
        BooleanSetting settings = this.settings;

        if ((dirtyFlags & 0x3L) != 0) {

                if (settings != null) {
                    // read settings.title
                    settingsTitle = settings.title;
                    // read settings.checked
                    settingsChecked = settings.checked;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggle, settingsChecked);
            TextViewBindingAdapter.setText(this.mboundView1, settingsTitle);
        }
        // The listener object never changes, so attaching it on full invalidation is enough.
        if ((dirtyFlags & 0x2L) != 0) {
            this.toggle.setOnClickListener(mCallback2);
        }
    }
    /* flag mapping
        flag 0 (0x1L): settings
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
