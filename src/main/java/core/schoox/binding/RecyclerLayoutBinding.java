/*
 * Declares a binding type with no variables that holds seventeen view references. The layout is
 * built around a RecyclerView, with header, footer, dividers and an empty-state container. All
 * fields are final and assigned once in the constructor. The class is abstract and offers no
 * inflate methods or setters, so instances come only from a subclass such as
 * RecyclerLayoutBindingImpl.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final View actionDivider;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final RelativeLayout containerLayout;

  /**
   * Receives slot 0 of the bindings array in RecyclerLayoutBindingImpl, the only view whose tag
   * that class resets.
   */
  @NonNull
  public final RelativeLayout emptyStateLayout;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final RecyclerView taskList;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final TextView footerText;

  /**
   * Parameter order differs from field order: bottomLayout is second and emptyStateLayout
   * thirteenth. RecyclerLayoutBindingImpl passes views by position, so any reordering has to be
   * mirrored there, or views of the same type will swap.
   */
  protected RecyclerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout actionLayout, RelativeLayout bottomLayout, ImageView actionImage,
      View actionDivider, TextView bottomText, RelativeLayout containerLayout,
      View dividerView, RecyclerView taskList, ImageView thumbnailImage,
      View headerDivider, RelativeLayout headerLayout, TextView titleText, RelativeLayout emptyStateLayout,
      ImageView iconImage, View footerDivider, RelativeLayout footerLayout, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionLayout = actionLayout;
    this.actionImage = actionImage;
    this.actionDivider = actionDivider;
    this.bottomLayout = bottomLayout;
    this.bottomText = bottomText;
    this.containerLayout = containerLayout;
    this.emptyStateLayout = emptyStateLayout;
    this.thumbnailImage = thumbnailImage;
    this.dividerView = dividerView;
    this.titleText = titleText;
    this.headerLayout = headerLayout;
    this.headerDivider = headerDivider;
    this.taskList = taskList;
    this.iconImage = iconImage;
    this.footerDivider = footerDivider;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
  }
}
