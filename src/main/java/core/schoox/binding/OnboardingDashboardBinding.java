/*
 * Abstract holder for an onboarding dashboard layout with cards, four value rows with progress
 * bars, a list and loading views. Its constructor only stores each view it receives in a public
 * final field. The subclass maps layout slots to those parameters and implements setViewModel,
 * keeping the model in onboarding.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.my_onboarding.OnboardingViewModel;

public abstract class OnboardingDashboardBinding extends ViewDataBinding {
  /**
   * Model held for subclasses; it stays null until a subclass stores one.
   */
  protected OnboardingViewModel onboarding;

  public final LinearLayout buttonRow;

  public final RelativeLayout bottomRow;

  public final LinearLayout bottomLayout;

  public final NestedScrollView scrollView;

  public final TextView firstValue;

  public final TextView secondValue;

  public final TextView thirdValue;

  public final LinearLayout contentLayout;

  public final RelativeLayout detailRow;

  public final View divider;

  public final RelativeLayout footerRow;

  public final View footerDivider;

  public final TextView titleText;

  public final ProgressBar thirdProgress;

  public final RecyclerView itemList;

  public final TextView detailText;

  public final ProgressBar secondProgress;

  public final CoordinatorLayout rootLayout;

  public final RelativeLayout firstRow;

  public final LinearLayout headerLayout;

  public final TextView fourthValue;

  public final CardView detailCard;

  public final RelativeLayout thirdRow;

  public final RelativeLayout secondRow;

  public final ProgressBar fourthProgress;

  public final ProgressBar firstProgress;

  public final CardView summaryCard;

  public final LinearLayout listContainer;

  public final TextView actionText;

  public final ImageView logoImage;

  public final ProgressBar loadingBar;

  public final LinearLayout progressRow;

  public final View overlay;

  public final RelativeLayout toolbarLayout;

  public final LinearLayout emptyContainer;

  public final ImageView detailImage;

  public final TextView detailTitle;

  public final TextView footerText;

  /**
   * Parameter names do not match the fields they fill, so the assignments below are the only guide
   * to which view lands where.
   */
  protected OnboardingDashboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout buttonRow, CardView cardView2, ImageView iv, TextView textView10,
      RelativeLayout relativeLayout4, TextView textView16, RelativeLayout relativeLayout5,
      TextView textView17, LinearLayout linearLayout2, TextView textView15,
      RelativeLayout relativeLayout6, TextView textView14, View view42, TextView textView13,
      RelativeLayout relativeLayout7, TextView textView12, View view41, LinearLayout linearLayout3,
      LinearLayout linearLayout4, ProgressBar pb, CardView cardView3, ImageView iv2,
      TextView textView18, RelativeLayout relativeLayout8, TextView textView19,
      LinearLayout linearLayout5, RecyclerView rv, CoordinatorLayout coordinatorLayout,
      RelativeLayout relativeLayout9, NestedScrollView nestedScrollView, View view43,
      LinearLayout linearLayout6, LinearLayout linearLayout7, ProgressBar pb2, ProgressBar pb3,
      ProgressBar pb4, ProgressBar pb5, RelativeLayout relativeLayout10) {
    super(_bindingComponent, _root, _localFieldCount);
    // The parameter named buttonRow fills headerLayout, not the buttonRow field.
    this.headerLayout = buttonRow;
    this.summaryCard = cardView2;
    this.logoImage = iv;
    this.titleText = textView10;
    this.firstRow = relativeLayout4;
    this.firstValue = textView16;
    this.secondRow = relativeLayout5;
    this.secondValue = textView17;
    this.contentLayout = linearLayout2;
    this.thirdValue = textView15;
    this.thirdRow = relativeLayout6;
    this.fourthValue = textView14;
    // The three plain Views go to different fields: view42 becomes divider, view41 becomes
    // footerDivider and view43 later becomes overlay.
    this.divider = view42;
    this.footerText = textView13;
    this.footerRow = relativeLayout7;
    this.actionText = textView12;
    this.footerDivider = view41;
    this.listContainer = linearLayout3;
    this.emptyContainer = linearLayout4;
    this.loadingBar = pb;
    this.detailCard = cardView3;
    this.detailImage = iv2;
    this.detailTitle = textView18;
    this.detailRow = relativeLayout8;
    this.detailText = textView19;
    this.bottomLayout = linearLayout5;
    this.itemList = rv;
    this.rootLayout = coordinatorLayout;
    this.toolbarLayout = relativeLayout9;
    this.scrollView = nestedScrollView;
    this.overlay = view43;
    // buttonRow receives linearLayout6; OnboardingFormBinding passes null for it, so the field is
    // null in that subclass.
    this.buttonRow = linearLayout6;
    this.progressRow = linearLayout7;
    // The four progress bars are assigned first to fourth from pb2 through pb5, while pb fills
    // loadingBar instead.
    this.firstProgress = pb2;
    this.secondProgress = pb3;
    this.thirdProgress = pb4;
    this.fourthProgress = pb5;
    this.bottomRow = relativeLayout10;
  }

  /**
   * Each implementation decides whether setting the model marks the binding for rebinding.
   */
  public abstract void setViewModel(OnboardingViewModel onboarding);
}
