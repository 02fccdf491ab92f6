/*
 * Declares an abstract binding that exposes a title, a count view and a RecyclerView, plus static
 * inflate helpers that build the concrete binding through ViewDataBinding.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;

public abstract class OnboardingListBinding2 extends ViewDataBinding {

    public final TextView titleView;

    public final RecyclerView recyclerView;

    public final TextView countView;

    protected OnboardingListBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , TextView titleView, RecyclerView recyclerView, TextView countView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.recyclerView = recyclerView;
        this.countView = countView;
    }

    public static OnboardingListBinding2 inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static OnboardingListBinding2 inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only if LayoutIds.onboardingList is the layout whose generated binding
        // extends this class; otherwise it throws ClassCastException.
        return (OnboardingListBinding2) ViewDataBinding.inflateInternal(inflater, LayoutIds.onboardingList, root, attachToRoot, component);
    }
}
