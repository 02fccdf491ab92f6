/*
 * Base for bindings of the settings header item layout: it holds a HeaderSetting for subclasses
 * and offers static inflate helpers.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;
import core.schoox.settings.HeaderSetting;

public abstract class SettingsBinding extends ViewDataBinding {
    protected HeaderSetting settings;

    protected SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setSettings(HeaderSetting headerSetting);

    /**
     * Uses the default binding component from DataBindingUtil and delegates to the four-argument
     * overload.
     */
    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates LayoutIds.settingsHeaderItem under root, attaching only when attachToRoot is
        // true, and casts the binding that results to SettingsBinding.
        return (SettingsBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.settingsHeaderItem, root, attachToRoot, component);
    }
}
