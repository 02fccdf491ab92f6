/*
 * Typed holder for a radio option row that exposes its RadioButton and label. Its static inflate
 * methods build the binding for the radio_item layout through the data binding library.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;

public abstract class RadioItemBinding extends ViewDataBinding {
    public final RadioButton radioButton;
    public final TextView label;

    protected RadioItemBinding(Object bindingComponent, View root, int localFieldCount
            , RadioButton radioButton
            , TextView label
    ) {
        super(bindingComponent, root, localFieldCount);
        this.radioButton = radioButton;
        this.label = label;
    }

    public static RadioItemBinding inflate(LayoutInflater inflater
            , ViewGroup root
            , boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Takes an explicit binding component instead of the default; the cast below holds because the
     * library binds radio_item to a subclass of this type.
     */
    @Deprecated
    public static RadioItemBinding inflate(LayoutInflater inflater
            , ViewGroup root
            , boolean attachToRoot
            , Object bindingComponent
    ) {
        return (RadioItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.radio_item, root, attachToRoot, bindingComponent);
    }

}
