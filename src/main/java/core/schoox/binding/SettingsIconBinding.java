/*
 * Declares the icon view of the settings-icon layout and a LinkSetting slot, and inflates that
 * layout into a typed binding. Both inflate overloads reach ViewDataBinding.inflateInternal with
 * the settingsIcon layout id; the shorter one supplies DataBindingUtil's default component.
 * SettingsIconClickBinding implements setSettings.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class SettingsIconBinding extends ViewDataBinding {

    public final ImageView iconView;

    /**
     * Null until a subclass's setSettings stores a setting.
     */
    protected core.schoox.settings.LinkSetting settings;

    protected SettingsIconBinding(Object _bindingComponent, View _root, int _localFieldCount
                                  , ImageView iconView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
    }

    public static SettingsIconBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SettingsIconBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (SettingsIconBinding) ViewDataBinding.inflateInternal(inflater, core.schoox.LayoutIds.settingsIcon, root, attachToRoot, bindingComponent);
    }

    public abstract void setSettings(core.schoox.settings.LinkSetting settings);

}
