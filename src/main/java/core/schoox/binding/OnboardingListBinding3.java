/*
 * Abstract holder for the views of a list screen: a coordinator root, a progress bar, a container,
 * a recycler list and a toolbar, each assigned once in the constructor.
 */
package core.schoox.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class OnboardingListBinding3 extends androidx.databinding.ViewDataBinding {
    @androidx.annotation.NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout root;
    @androidx.annotation.NonNull
    public final android.widget.ProgressBar progressBar;
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout container;
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView list;
    @androidx.annotation.NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Inside this constructor, the bare name root means the View parameter handed to super. The
     * field named root is assigned from the coordinatorLayout argument, not from that parameter.
     */
    protected OnboardingListBinding3(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
        , @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout, @NonNull android.widget.ProgressBar progressBar, @NonNull android.widget.LinearLayout container, @NonNull androidx.recyclerview.widget.RecyclerView list
        , @NonNull androidx.appcompat.widget.Toolbar toolbar
        ) {
        super(bindingComponent, root, localFieldCount);
        this.root = coordinatorLayout;
        this.progressBar = progressBar;
        this.container = container;
        this.list = list;
        this.toolbar = toolbar;
    }
}
