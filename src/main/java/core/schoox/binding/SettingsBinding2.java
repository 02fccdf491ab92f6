/*
 * Declares an abstract binding type for a settings-style screen with a toolbar, scroll view,
 * checkbox, save button and several text views. All views are held as final fields set once in the
 * constructor. It also keeps a nullable LoadingViewModel that subclasses receive through
 * setSettings. OpenCommunityConsentBindingImpl is one such subclass and fills the views by
 * position from its bindings array.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import core.schoox.settings.LoadingViewModel;

public abstract class SettingsBinding2 extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final CheckBox enabledCheckBox;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Protected so that subclasses such as OpenCommunityConsentBindingImpl can assign it in
   * setSettings.
   */
  @Nullable
  protected LoadingViewModel settings;

  /**
   * Subclasses pass views by position, so this parameter order is a contract;
   * OpenCommunityConsentBindingImpl relies on titleText coming first and toolbar last.
   */
  protected SettingsBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, CheckBox enabledCheckBox, RelativeLayout contentLayout, Button saveButton,
      CoordinatorLayout coordinatorLayout, ImageView iconImage, TextView subtitleText,
      LinearLayout optionsLayout, RelativeLayout footerLayout, ScrollView scrollView,
      TextView hintText, TextView summaryText, TextView errorText, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.enabledCheckBox = enabledCheckBox;
    this.contentLayout = contentLayout;
    this.saveButton = saveButton;
    this.coordinatorLayout = coordinatorLayout;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.optionsLayout = optionsLayout;
    this.footerLayout = footerLayout;
    this.scrollView = scrollView;
    this.hintText = hintText;
    this.summaryText = summaryText;
    this.errorText = errorText;
    this.toolbar = toolbar;
  }

  /**
   * OpenCommunityConsentBindingImpl implements this by assigning the settings field; null is
   * allowed.
   */
  public abstract void setSettings(@Nullable LoadingViewModel settings);
}
