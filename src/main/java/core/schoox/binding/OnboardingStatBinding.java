/*
 * Abstract binding for an activity row with a container, divider, icon and header; it holds the
 * row state that an implementing class binds into those views.
 */
package core.schoox.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class OnboardingStatBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Written by the implementing class's setViewModel and read during its binding pass; it may be
     * null, and then the views get default values.
     */
    @androidx.annotation.Nullable
    protected core.schoox.dashboard.onboarding.model.ActivityRowState mViewModel;
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout container;
    @androidx.annotation.NonNull
    public final android.view.View divider;
    @androidx.annotation.NonNull
    public final android.widget.ImageView icon;
    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout header;

    protected OnboardingStatBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull android.widget.LinearLayout container, @NonNull android.view.View divider, @NonNull android.widget.ImageView icon, @NonNull android.widget.RelativeLayout header
        ) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.divider = divider;
        this.icon = icon;
        this.header = header;
    }

    /**
     * Implementations store the state in mViewModel and schedule a rebind, as
     * OnboardingCardBinding does.
     */
    public abstract void setViewModel(@Nullable core.schoox.dashboard.onboarding.model.ActivityRowState viewModel);
}
