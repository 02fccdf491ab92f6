/*
 * Declares the view references and the bindable profile model for an onboarding list layout. A
 * subclass passes views from its own mapped array into the constructor and implements setModel.
 * getModel returns whatever the last setter stored, or null if none has run.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.onboarding.model.OnboardingProfile;

public abstract class OnboardingListBinding4 extends ViewDataBinding {

    /**
     * Null until a subclass setter assigns it.
     */
    @Bindable
    protected OnboardingProfile model;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final View divider;
    @NonNull
    public final RecyclerView itemList;

    protected OnboardingListBinding4(Object bindingComponent, View root, int localFieldCount, RecyclerView recyclerView, LinearLayout container, View divider, RecyclerView itemList) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.container = container;
        this.divider = divider;
        this.itemList = itemList;
    }

    public abstract void setModel(@Nullable OnboardingProfile model);

    @Nullable
    public OnboardingProfile getModel() {
        return this.model;
    }
}
