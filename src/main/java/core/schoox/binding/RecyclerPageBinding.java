/*
 * Declares the admin menu page's three views and a bindable fragment variable, plus inflate
 * methods for R.layout.fragment_admin. setFragment is left to the concrete subclass. getFragment
 * returns what that subclass stored in mFragment, which is null until then. Both inflate overloads
 * return the library-created binding typed as this class.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.adminmenu.AdminMenuFragment;

/**
 * Abstract base for the admin menu page: a coordinator holding the menu list and the progress bar
 * shown while the menu loads, plus the fragment that owns them.
 */
public abstract class RecyclerPageBinding extends ViewDataBinding {
    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final RecyclerView recycler;

    @Bindable
    protected AdminMenuFragment mFragment;

    protected RecyclerPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  CoordinatorLayout coordinator, ProgressBar progress, RecyclerView recycler) {
        // Each view arrives already cast by the subclass from its binding slots; the three view
        // fields are final and set only here.
        super(_bindingComponent, _root, _localFieldCount);
        this.coordinator = coordinator;
        this.progress = progress;
        this.recycler = recycler;
    }

    public abstract void setFragment(@Nullable AdminMenuFragment fragment);

    @Nullable
    public AdminMenuFragment getFragment() {
        return mFragment;
    }

    @NonNull
    public static RecyclerPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RecyclerPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot, @Nullable Object component) {
        // attachToRoot is passed through: when true the page is added to root, when false root
        // only supplies layout parameters.
        return ViewDataBinding.<RecyclerPageBinding>inflateInternal(inflater, R.layout.fragment_admin, root, attachToRoot, component);
    }
}
