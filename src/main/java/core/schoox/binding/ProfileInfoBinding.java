/*
 * Declares the six views of the profile-info layout and a PointsEvent slot, and inflates that
 * layout into a typed binding. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * the profileInfo layout id; the shorter one supplies DataBindingUtil's default component. A
 * concrete subclass such as ProfileDetailBinding implements setProfile and fills the views.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ProfileInfoBinding extends ViewDataBinding {

    public final TextView emailView;
    public final TextView phoneView;
    public final TextView roleView;
    public final View divider;
    public final TextView nameView;
    public final FrameLayout container;

    /**
     * Set through a subclass's setProfile and null until then.
     */
    protected core.schoox.profile.RulesSummary.PointsEvent profile;

    protected ProfileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
                                 , TextView nameView
                                 , FrameLayout container
                                 , TextView emailView
                                 , TextView phoneView
                                 , TextView roleView
                                 , View divider
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameView = nameView;
        this.container = container;
        this.emailView = emailView;
        this.phoneView = phoneView;
        this.roleView = roleView;
        this.divider = divider;
    }

    public static ProfileInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ProfileInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast holds only if the profileInfo layout yields a ProfileInfoBinding subclass;
        // otherwise it throws ClassCastException.
        return (ProfileInfoBinding) ViewDataBinding.inflateInternal(inflater, core.schoox.LayoutIds.profileInfo, root, attachToRoot, bindingComponent);
    }

    public abstract void setProfile(core.schoox.profile.RulesSummary.PointsEvent profile);

}
