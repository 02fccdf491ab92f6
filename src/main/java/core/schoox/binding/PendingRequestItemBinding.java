/*
 * Declares the binding type for a pending credit request row. It keeps sixteen view references set
 * once in the constructor, plus a nullable PendingCreditRequest that subclasses receive through
 * setPendingRequest. The static inflate methods create the binding through
 * ViewDataBinding.inflateInternal with the pending-request item layout and the caller's parent and
 * attach flag. PendingRequestItemBindingImpl fills the views from the request.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.LayoutIds;
import core.schoox.credits.accept_decline_pending_requests.PendingCreditRequest;

public abstract class PendingRequestItemBinding extends ViewDataBinding {
  /**
   * Read by PendingRequestItemBindingImpl.executeBindings. It may be null, in which case that
   * method falls back to zero, false and null values.
   */
  @Nullable
  protected PendingCreditRequest pendingRequest;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final RelativeLayout infoLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final RelativeLayout statusLayout;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView reasonText;

  @NonNull
  public final TextView creditsText;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView titleText;

  /**
   * PendingRequestItemBindingImpl passes views from its bindings array by position in this exact
   * parameter order. Reordering the parameters would silently bind the wrong views wherever the
   * types still match.
   */
  protected PendingRequestItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout, LinearLayout actionsLayout, RelativeLayout infoLayout,
      TextView nameText, RelativeLayout statusLayout, FrameLayout progressLayout,
      TextView dateText, TextView reasonText, TextView creditsText, Button actionButton,
      View topDivider, View bottomDivider, TextView labelText, TextView valueText,
      TextView footerText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.actionsLayout = actionsLayout;
    this.infoLayout = infoLayout;
    this.nameText = nameText;
    this.statusLayout = statusLayout;
    this.progressLayout = progressLayout;
    this.dateText = dateText;
    this.reasonText = reasonText;
    this.creditsText = creditsText;
    this.actionButton = actionButton;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.labelText = labelText;
    this.valueText = valueText;
    this.footerText = footerText;
    this.titleText = titleText;
  }

  public abstract void setPendingRequest(@Nullable PendingCreditRequest pendingRequest);

  /**
   * Uses DataBindingUtil's default DataBindingComponent and delegates to the deprecated overload.
   */
  public static PendingRequestItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PendingRequestItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.<PendingRequestItemBinding>inflateInternal(inflater, LayoutIds.pendingRequestItem, root, attachToRoot, bindingComponent);
  }
}
