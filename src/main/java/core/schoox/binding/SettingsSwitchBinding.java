/*
 * Abstract binding for a settings switch item. It holds the toggle and the BooleanSetting
 * variable, and it inflates the settingsSwitchItem layout through ViewDataBinding.inflateInternal.
 * setSettings is left to concrete bindings such as SettingsRowBinding.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;
import core.schoox.settings.BooleanSetting;

public abstract class SettingsSwitchBinding extends ViewDataBinding {

    @NonNull
    public final Switch toggle;
    /**
     * Read by subclasses such as SettingsRowBinding in executeBindings and onItemClick.
     */
    protected BooleanSetting settings;

    protected SettingsSwitchBinding(Object bindingComponent, View root, int localFieldCount,
                                    Switch toggle) {
        super(bindingComponent, root, localFieldCount);
        this.toggle = toggle;
    }

    public abstract void setSettings(@Nullable BooleanSetting settings);

    @NonNull
    public static SettingsSwitchBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Delegates with the component registered through DataBindingUtil, which can be null if
        // none was set.
        return inflate(inflater, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives the DataBindingComponent object that is invoked as a part
     * of the DataBinding library. This is internally used to handle the BindingAdapters.
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     */
    @NonNull
    @Deprecated
    public static SettingsSwitchBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent,
                                                @Nullable Object bindingComponent) {
        // inflateInternal inflates LayoutIds.settingsSwitchItem and returns the binding created
        // for that layout; attachToParent decides whether the new view is added to parent.
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.settingsSwitchItem,
                parent, attachToParent, bindingComponent);
    }
}
