/*
 * Declares the binding type for the dialog-buttons layout. It holds four non-null Button
 * references that are fixed at construction. Its static inflate methods build a binding through
 * ViewDataBinding.inflateInternal without a parent view. DialogButtonsBindingImpl supplies the
 * buttons and sets their labels.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;

public abstract class DialogButtonsBinding extends ViewDataBinding {
  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Button fourthButton;

  protected DialogButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button firstButton, Button secondButton, Button thirdButton, Button fourthButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
  }

  public static DialogButtonsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogButtonsBinding inflate(LayoutInflater inflater, Object bindingComponent) {
    // Inflates with a null parent and attachToRoot false, so the returned root view is not
    // attached to any parent and the caller has to place it.
    return ViewDataBinding.<DialogButtonsBinding>inflateInternal(inflater, LayoutIds.dialogButtons, null, false, bindingComponent);
  }
}
