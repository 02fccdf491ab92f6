/*
 * Binds a layout that has no binding expressions. The constructor maps the root's views into four
 * slots, passes them to the OnboardingListBinding4 constructor and marks the binding dirty.
 * mDirtyFlags only records whether a rebind is pending. setModel stores the model without setting
 * a dirty bit or requesting a rebind, and executeBindings only clears the flags.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;

public class OnboardingEmployeesBinding extends OnboardingListBinding4 {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 3 of the array built by mapBindings hold the views found by these ids; slot 0
        // is left for the root container.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.activitiesList, 1);
        sViewsWithIds.put(ViewIds.syncIndicator, 2);
        sViewsWithIds.put(ViewIds.progressList, 3);
    }
    private long mDirtyFlags = -1L;

    public OnboardingEmployeesBinding(@Nullable DataBindingComponent component,
                                      @NonNull View root) {
        // The array size is 4: slot 0 for the root container plus the three id-mapped views.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, sIncludes, sViewsWithIds));
    }

    private OnboardingEmployeesBinding(DataBindingComponent component,
                                       @NonNull View root,
                                       Object[] bindings) {
        // The 0 is the number of observed local fields, which matches onFieldChange always
        // returning false; the slot casts must agree with the indices put into sViewsWithIds.
        super(component, root, 0,
                (RecyclerView) bindings[3],   // progressList
                (LinearLayout) bindings[0],   // container
                (View) bindings[2],           // syncIndicator
                (RecyclerView) bindings[1]    // activitiesList
        );
        // Clears the tag that mapBindings used to find the container.
        container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setModel(@Nullable OnboardingProfile model) {
        this.model = model;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit this class sets; any nonzero value makes hasPendingBindings
            // report true until executeBindings resets it.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false so the caller knows this binding does not declare that
        // variable.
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
        synchronized (this) {
            mDirtyFlags = 0;
        }

        // This layout binds no expressions.
    }
}
