/*
 * Declares the binding type for a profile item row: a root LinearLayout and a name TextView fixed
 * at construction, plus a nullable Rule that subclasses receive through setProfile. Two static
 * inflate overloads build it through ViewDataBinding.inflateInternal with the profile item layout.
 * The first overload uses DataBindingUtil's default component.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;
import core.schoox.profile.RulesSummary.Rule;

public abstract class ProfileItemBinding extends ViewDataBinding {
  @Nullable
  protected Rule profile;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView nameText;

  protected ProfileItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.nameText = nameText;
  }

  /**
   * Implementations decide how the stored Rule reaches the views; null is accepted per the
   * annotation.
   */
  public abstract void setProfile(@Nullable Rule profile);

  public static ProfileItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.<ProfileItemBinding>inflateInternal(inflater, LayoutIds.profileItem, root, attachToRoot, bindingComponent);
  }
}
