/*
 * Declares the row layout and label for an onboarding item and a Bindable slot for the period slot
 * it shows. The constructor stores the views after the base setup, and a subclass defines setItem.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import core.schoox.dashboard.onboarding.model.PeriodSlot;

public abstract class OnboardingItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;
  @NonNull
  public final TextView nameLabel;
  /**
   * Null until setItem is called.
   */
  @Bindable
  protected PeriodSlot mItem;

  protected OnboardingItemBinding(Object _bindingComponent, View _root, int _localFieldCount
      , LinearLayout rootLayout, TextView nameLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.nameLabel = nameLabel;
  }

  public abstract void setItem(@Nullable PeriodSlot item);
}
