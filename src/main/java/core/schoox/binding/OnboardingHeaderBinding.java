/*
 * Abstract binding for a header layout that holds one TextView; its two static inflate methods
 * build the binding from the layout resource.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class OnboardingHeaderBinding extends androidx.databinding.ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.TextView label;

    protected OnboardingHeaderBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull android.widget.TextView label
        ) {
        super(bindingComponent, root, localFieldCount);
        this.label = label;
    }
    @NonNull
    public static OnboardingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static OnboardingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the layout and returns its binding, which is cast to this type;
        // if the resource's binding were another class, the cast would throw.
        return (OnboardingHeaderBinding)androidx.databinding.ViewDataBinding
            .inflateInternal(inflater, core.schoox.LayoutIds.onboardingHeader, root, attachToRoot, bindingComponent);
    }
}
