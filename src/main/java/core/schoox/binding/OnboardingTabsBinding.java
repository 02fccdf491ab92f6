/*
 * Abstract binding for a tabbed onboarding screen. It holds fifteen final views, among them a
 * TabLayout and a ViewPager, plus six nullable variables that an implementing class sets through
 * the abstract setters and binds into those views. The views are assigned once in the constructor,
 * and the variables sit in protected fields so the implementing class can read them while binding.
 */
package core.schoox.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class OnboardingTabsBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Activity data for the screen; it stays null until its setter is called.
     */
    @androidx.annotation.Nullable
    protected core.schoox.dashboard.onboarding.model.OnboardingActivity mStatsViewModel;
    /**
     * Boxed types, so these fields can hold null; unboxing a null Boolean or Integer throws
     * NullPointerException, so code that reads them as primitives must handle that case.
     */
    @androidx.annotation.Nullable
    protected java.lang.Boolean mShowEmpty;
    @androidx.annotation.Nullable
    protected java.lang.Integer mCompletedCount;
    /**
     * Profile model, a different type from mStatsViewModel.
     */
    @androidx.annotation.Nullable
    protected core.schoox.dashboard.onboarding.model.OnboardingProfile mViewModel;
    @androidx.annotation.Nullable
    protected java.lang.Integer mTotalCount;
    @androidx.annotation.Nullable
    protected java.lang.Integer mPendingCount;
    @androidx.annotation.NonNull
    public final android.widget.TextView titleText;
    @androidx.annotation.NonNull
    public final android.widget.ImageView icon;
    @androidx.annotation.NonNull
    public final android.widget.TextView subtitleText;
    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout headerLayout;
    @androidx.annotation.NonNull
    public final android.view.View divider;
    @androidx.annotation.NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;
    @androidx.annotation.NonNull
    public final android.widget.TextView emptyText;
    @androidx.annotation.NonNull
    public final android.widget.ImageView image;
    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout contentLayout;
    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout footerLayout;
    @androidx.annotation.NonNull
    public final android.view.View footerDivider;
    @androidx.annotation.NonNull
    public final com.google.android.material.tabs.TabLayout tabLayout;
    @androidx.annotation.NonNull
    public final android.widget.TextView tabTitle;
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout tabContainer;
    @androidx.annotation.NonNull
    public final androidx.viewpager.widget.ViewPager viewPager;

    /**
     * Each view argument is stored in the field of the same name; localFieldCount goes to the base
     * class together with the root view.
     */
    protected OnboardingTabsBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull android.widget.TextView titleText, @NonNull android.widget.ImageView icon, @NonNull android.widget.TextView subtitleText, @NonNull android.widget.RelativeLayout headerLayout
        , @NonNull android.view.View divider, @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout coordinator, @NonNull android.widget.TextView emptyText, @NonNull android.widget.ImageView image
        , @NonNull android.widget.RelativeLayout contentLayout, @NonNull android.widget.RelativeLayout footerLayout, @NonNull android.view.View footerDivider, @NonNull com.google.android.material.tabs.TabLayout tabLayout
        , @NonNull android.widget.TextView tabTitle, @NonNull android.widget.LinearLayout tabContainer, @NonNull androidx.viewpager.widget.ViewPager viewPager
        ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.icon = icon;
        this.subtitleText = subtitleText;
        this.headerLayout = headerLayout;
        this.divider = divider;
        this.coordinator = coordinator;
        this.emptyText = emptyText;
        this.image = image;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.footerDivider = footerDivider;
        this.tabLayout = tabLayout;
        this.tabTitle = tabTitle;
        this.tabContainer = tabContainer;
        this.viewPager = viewPager;
    }

    /**
     * Setter names differ from their parameter names, and it is the parameter names that match the
     * fields: statsViewModel here matches mStatsViewModel, and the setters below carry showEmpty,
     * completedCount, viewModel, totalCount and pendingCount in that order.
     */
    public abstract void setFilterData(@Nullable core.schoox.dashboard.onboarding.model.OnboardingActivity statsViewModel);
    public abstract void setSearchMode(@Nullable java.lang.Boolean showEmpty);
    /**
     * setLevel, setLimit and setUnitId all take an Integer, so the type alone does not tell them
     * apart; callers must choose by method name.
     */
    public abstract void setLevel(@Nullable java.lang.Integer completedCount);
    public abstract void setFilterModel(@Nullable core.schoox.dashboard.onboarding.model.OnboardingProfile viewModel);
    public abstract void setLimit(@Nullable java.lang.Integer totalCount);
    public abstract void setUnitId(@Nullable java.lang.Integer pendingCount);
}
