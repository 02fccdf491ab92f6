/*
 * Binds an onboarding list layout whose root is a LinearLayout holding two RecyclerViews and a
 * divider, and accepts one variable, the profile model. mapBindings fills a four-slot array; slot
 * 0 is stored as container and slots 1 to 3 come from the ids below. The model is only stored, and
 * executeBindings writes nothing to the views, so each binding pass just clears the dirty flags.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;

public class OnboardingRecyclerBinding extends OnboardingListBinding4  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots as follows: app_status_list to 1, passed as itemList; divider to 2;
        // recycler_view to 3, passed as recyclerView.
        sViewsWithIds.put(R.id.app_status_list, 1);
        sViewsWithIds.put(R.id.divider, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
    }

    public OnboardingRecyclerBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
    }
    private OnboardingRecyclerBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
            , (RecyclerView) bindings[3]
            , (LinearLayout) bindings[0]
            , (View) bindings[2]
            , (RecyclerView) bindings[1]
        );
        this.container.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    public void setModel(@Nullable OnboardingProfile model) {
        this.model = model;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so the caller can tell the variable does not belong to this
        // layout.
        if (core.schoox.BindingIds.model == variableId) {
            setModel((OnboardingProfile) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The value 2 is the full-rebind bit and replaces the initial -1.
            mDirtyFlags = 2;
        }
        requestRebind();
    }
}
