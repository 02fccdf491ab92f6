package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.R;
import core.schoox.settings.StringSetting;

/**
 * Abstract base for the settings row that shows a StringSetting: title, optional subtitle and
 * value. Its views are all bound by expressions, so it exposes none of them.
 */
public abstract class SettingsPageBinding extends ViewDataBinding {

    /**
     * Written only through setItem and read by the subclass in executeBindings.
     */
    @Bindable
    protected StringSetting item;

    protected SettingsPageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setItem(@Nullable StringSetting item);

    @Nullable
    public StringSetting getItem() {
        return item;
    }

    @NonNull
    public static SettingsPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SettingsPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SettingsPageBinding>inflateInternal(inflater, R.layout.row_settings_info, root, attachToRoot, component);
    }
}
