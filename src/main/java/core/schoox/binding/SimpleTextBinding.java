/*
 * Holds the single TextView of a one-text layout as a public final field that callers write
 * directly; it declares no binding variable.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SimpleTextBinding extends ViewDataBinding {

    public final TextView textView;

    protected SimpleTextBinding(Object _bindingComponent, View _root, int _localFieldCount
                                , TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }

}
