/*
 * Declares the binding type for a layout with a single TextView, held as a final field. Two static
 * inflate overloads build it through ViewDataBinding.inflateInternal with the caller's parent and
 * attach flag.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;

public abstract class TextOnlyBinding extends ViewDataBinding {
  @NonNull
  public final TextView textView;

  protected TextOnlyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }

  public static TextOnlyBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil's default DataBindingComponent and delegates to the deprecated
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TextOnlyBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.<TextOnlyBinding>inflateInternal(inflater, LayoutIds.textOnlyItem, root, attachToRoot, bindingComponent);
  }
}
