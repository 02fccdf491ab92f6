package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.R;
import core.schoox.settings.ExtrasSettingsItem;

/**
 * Abstract base for the settings row that offers a choice (an ExtrasSettingsItem): its label
 * shows the title and the current value sits beside it.
 */
public abstract class SettingsItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView labelView;

    /**
     * Written only through setItem and read by the subclass in executeBindings.
     */
    @Bindable
    protected ExtrasSettingsItem item;

    protected SettingsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  TextView labelView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.labelView = labelView;
    }

    public abstract void setItem(@Nullable ExtrasSettingsItem item);

    @Nullable
    public ExtrasSettingsItem getItem() {
        return item;
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SettingsItemBinding>inflateInternal(inflater, R.layout.row_settings_choice, root, attachToRoot, component);
    }
}
