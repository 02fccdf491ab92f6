/*
 * Declares typed view references for a pending requests layout, including two RecyclerViews, three
 * frames, a toolbar and a floating action button, plus a Bindable slot for the view model. The
 * constructor passes the binding component, root and observed-field count to ViewDataBinding and
 * then assigns each view, after which the fields never change. The concrete binding defines
 * setViewModel and every expression that writes to these views.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.credits.pending_requests.PendingRequestsViewModel;

public abstract class PendingRequestsBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addFab;
  @NonNull
  public final Button createButton;
  @NonNull
  public final CoordinatorLayout coordinatorLayout;
  @NonNull
  public final TextView titleLabel;
  @NonNull
  public final Button actionButton;
  @NonNull
  public final FrameLayout firstFrame;
  @NonNull
  public final FrameLayout secondFrame;
  @NonNull
  public final RecyclerView itemsList;
  @NonNull
  public final TextView countLabel;
  @NonNull
  public final LinearLayout emptyLayout;
  @NonNull
  public final FrameLayout thirdFrame;
  @NonNull
  public final TextView emptyLabel;
  @NonNull
  public final RecyclerView requestsList;
  @NonNull
  public final View dividerView;
  @NonNull
  public final View footerView;
  @NonNull
  public final Toolbar toolbar;
  /**
   * Null until setViewModel runs; a subclass reads it when rebinding.
   */
  @Bindable
  protected PendingRequestsViewModel mViewModel;

  /**
   * Views are matched by position: itemsList and requestsList are both RecyclerViews and the three
   * frames share one type, so swapped arguments compile but bind the wrong view.
   */
  protected PendingRequestsBinding(Object _bindingComponent, View _root, int _localFieldCount
      , FloatingActionButton addFab, Button createButton, CoordinatorLayout coordinatorLayout,
      TextView titleLabel, Button actionButton, FrameLayout firstFrame, FrameLayout secondFrame,
      RecyclerView itemsList, TextView countLabel, LinearLayout emptyLayout,
      FrameLayout thirdFrame, TextView emptyLabel, RecyclerView requestsList, View dividerView,
      View footerView, Toolbar toolbar) {
    // The base is set up first with the number of observable slots the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.addFab = addFab;
    this.createButton = createButton;
    this.coordinatorLayout = coordinatorLayout;
    this.titleLabel = titleLabel;
    this.actionButton = actionButton;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.itemsList = itemsList;
    this.countLabel = countLabel;
    this.emptyLayout = emptyLayout;
    this.thirdFrame = thirdFrame;
    this.emptyLabel = emptyLabel;
    this.requestsList = requestsList;
    this.dividerView = dividerView;
    this.footerView = footerView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable PendingRequestsViewModel viewModel);
}
