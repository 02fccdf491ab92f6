/*
 * Holds two TextView references for a list item text layout and inflates that layout into a
 * binding. The three-argument inflate fills in the default binding component and delegates to the
 * four-argument form, which hands the layout id to ViewDataBinding.inflateInternal.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;

public abstract class ListItemTextBinding extends ViewDataBinding {
  @NonNull
  public final TextView primaryText;
  @NonNull
  public final TextView secondaryText;

  /**
   * Only stores the two views after the base constructor; this type declares no bindable
   * variables.
   */
  protected ListItemTextBinding(Object _bindingComponent, View _root, int _localFieldCount
      , TextView primaryText, TextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @NonNull
  public static ListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root; the component argument may
    // be null.
    return ViewDataBinding.inflateInternal(inflater, LayoutIds.listItemText, root, attachToRoot, component);
  }
}
