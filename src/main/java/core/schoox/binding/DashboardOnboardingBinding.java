/*
 * Declares the typed view references and the bindable view model for an onboarding dashboard
 * layout, to be filled in by a concrete binding. The constructor forwards the binding component,
 * root view and observed-field count to ViewDataBinding and then stores each view it receives, so
 * the fields are fixed once construction ends. Callers reach views through these public final
 * fields and attach data through setViewModel, whose body and effect on rebinding the subclass
 * defines.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.onboarding.OnBoardingDashboardViewModel;

/**
 * The class is abstract and has no executeBindings, so a subclass supplies the expression logic as
 * well as the setViewModel body.
 */
public abstract class DashboardOnboardingBinding extends ViewDataBinding {
  /**
   * The fields are public final and marked NonNull, but the constructor stores whatever it is
   * passed without checks, so the NonNull promise rests on the caller passing a real view for each
   * one.
   */
  @NonNull
  public final LinearLayout emptyStateLayout;
  @NonNull
  public final CardView courseCard;
  @NonNull
  public final ImageView courseIcon;
  @NonNull
  public final TextView courseTitle;
  @NonNull
  public final RelativeLayout courseContainer;
  @NonNull
  public final TextView courseSubtitle;
  @NonNull
  public final CardView curriculumCard;
  @NonNull
  public final ImageView curriculumIcon;
  @NonNull
  public final TextView curriculumTitle;
  @NonNull
  public final RelativeLayout curriculumContainer;
  @NonNull
  public final TextView eventTitle;
  @NonNull
  public final RelativeLayout eventContainer;
  @NonNull
  public final TextView eventSubtitle;
  @NonNull
  public final LinearLayout externalLayout;
  @NonNull
  public final TextView externalTitle;
  @NonNull
  public final RelativeLayout externalContainer;
  @NonNull
  public final TextView externalSubtitle;
  @NonNull
  public final View divider1;
  @NonNull
  public final TextView sectionTitle;
  @NonNull
  public final RelativeLayout sectionContainer;
  @NonNull
  public final TextView sectionSubtitle;
  @NonNull
  public final View divider2;
  @NonNull
  public final LinearLayout listLayoutA;
  @NonNull
  public final LinearLayout listLayoutB;
  /**
   * Five progress bars are held, this one and progressBarA to progressBarD, and each must be
   * passed in its own constructor position.
   */
  @NonNull
  public final ProgressBar progressBar;
  @NonNull
  public final CardView footerCard;
  @NonNull
  public final ImageView footerIcon;
  @NonNull
  public final TextView footerTitle;
  @NonNull
  public final RelativeLayout footerContainer;
  @NonNull
  public final TextView footerSubtitle;
  @NonNull
  public final LinearLayout footerLayout;
  @NonNull
  public final RecyclerView onboardingRecycler;
  @NonNull
  public final CoordinatorLayout coordinatorLayout;
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final NestedScrollView scrollView;
  @NonNull
  public final View divider3;
  @NonNull
  public final FrameLayout tabletContainer;
  @NonNull
  public final LinearLayout bottomLayout;
  @NonNull
  public final ProgressBar progressBarA;
  @NonNull
  public final ProgressBar progressBarB;
  @NonNull
  public final ProgressBar progressBarC;
  @NonNull
  public final ProgressBar progressBarD;
  @NonNull
  public final RelativeLayout loadingContainer;
  /**
   * Marked Bindable so property-change notifications can name it; it stays null until setViewModel
   * is called.
   */
  @Bindable
  protected OnBoardingDashboardViewModel mViewModel;

  /**
   * Arguments must arrive in this exact order because each is matched to a field by position;
   * swapping two of the same type, such as two TextViews or two CardViews, compiles but binds the
   * wrong view.
   */
  protected DashboardOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount
      , LinearLayout emptyStateLayout, CardView courseCard, ImageView courseIcon,
      TextView courseTitle, RelativeLayout courseContainer, TextView courseSubtitle,
      CardView curriculumCard, ImageView curriculumIcon, TextView curriculumTitle,
      RelativeLayout curriculumContainer, TextView eventTitle, RelativeLayout eventContainer,
      TextView eventSubtitle, LinearLayout externalLayout, TextView externalTitle,
      RelativeLayout externalContainer, TextView externalSubtitle, View divider1,
      TextView sectionTitle, RelativeLayout sectionContainer, TextView sectionSubtitle,
      View divider2, LinearLayout listLayoutA, LinearLayout listLayoutB, ProgressBar progressBar,
      CardView footerCard, ImageView footerIcon, TextView footerTitle,
      RelativeLayout footerContainer, TextView footerSubtitle, LinearLayout footerLayout,
      RecyclerView onboardingRecycler, CoordinatorLayout coordinatorLayout,
      RelativeLayout rootLayout, NestedScrollView scrollView, View divider3,
      FrameLayout tabletContainer, LinearLayout bottomLayout, ProgressBar progressBarA,
      ProgressBar progressBarB, ProgressBar progressBarC, ProgressBar progressBarD,
      RelativeLayout loadingContainer) {
    // The base is initialised first; _localFieldCount sets how many observable slots the subclass
    // may register.
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyStateLayout = emptyStateLayout;
    this.courseCard = courseCard;
    this.courseIcon = courseIcon;
    this.courseTitle = courseTitle;
    this.courseContainer = courseContainer;
    this.courseSubtitle = courseSubtitle;
    this.curriculumCard = curriculumCard;
    this.curriculumIcon = curriculumIcon;
    this.curriculumTitle = curriculumTitle;
    this.curriculumContainer = curriculumContainer;
    this.eventTitle = eventTitle;
    this.eventContainer = eventContainer;
    this.eventSubtitle = eventSubtitle;
    this.externalLayout = externalLayout;
    this.externalTitle = externalTitle;
    this.externalContainer = externalContainer;
    this.externalSubtitle = externalSubtitle;
    this.divider1 = divider1;
    this.sectionTitle = sectionTitle;
    this.sectionContainer = sectionContainer;
    this.sectionSubtitle = sectionSubtitle;
    this.divider2 = divider2;
    this.listLayoutA = listLayoutA;
    this.listLayoutB = listLayoutB;
    this.progressBar = progressBar;
    this.footerCard = footerCard;
    this.footerIcon = footerIcon;
    this.footerTitle = footerTitle;
    this.footerContainer = footerContainer;
    this.footerSubtitle = footerSubtitle;
    this.footerLayout = footerLayout;
    this.onboardingRecycler = onboardingRecycler;
    this.coordinatorLayout = coordinatorLayout;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.divider3 = divider3;
    this.tabletContainer = tabletContainer;
    this.bottomLayout = bottomLayout;
    this.progressBarA = progressBarA;
    this.progressBarB = progressBarB;
    this.progressBarC = progressBarC;
    this.progressBarD = progressBarD;
    this.loadingContainer = loadingContainer;
  }

  /**
   * Abstract, so each concrete binding defines what storing a model marks dirty and whether it
   * requests a rebind.
   */
  public abstract void setViewModel(@Nullable OnBoardingDashboardViewModel viewModel);
}
