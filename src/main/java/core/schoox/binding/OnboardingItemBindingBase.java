/*
 * Holds the two views of an onboarding item row and the PeriodSlot it shows. A subclass implements
 * setOnboardingTask and stores the value in the protected field that getOnboardingTask returns.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import core.schoox.dashboard.onboarding.model.PeriodSlot;

public abstract class OnboardingItemBindingBase extends ViewDataBinding {
    public final LinearLayout rootLayout;
    public final TextView titleText;

    protected OnboardingItemBindingBase(Object bindingComponent, View root, int localFieldCount
            , LinearLayout rootLayout
            , TextView titleText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.titleText = titleText;
    }

    protected PeriodSlot onboardingTask;

    public abstract void setOnboardingTask(PeriodSlot onboardingTask);

    /**
     * Returns whatever was last stored, or null before any task is set.
     */
    public PeriodSlot getOnboardingTask() {
        return onboardingTask;
    }

}
