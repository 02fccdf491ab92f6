/*
 * Binds the onboarding dashboard layout by locating 37 views and handing them to the base class,
 * but binds no data into them. Setting the model only stores it, and executeBindings just clears
 * mDirtyFlags, so a rebind pass changes no view. Pending state lives in mDirtyFlags under the
 * instance lock, as in the other bindings.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.my_onboarding.OnboardingViewModel;

public class OnboardingFormBinding extends OnboardingDashboardBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Slots 1 to 36 are each found by view id; only slot 0, the root coordinator, comes from a
        // binding tag.
        sparseIntArray.put(ViewIds.toolbarLayout, 1);
        sparseIntArray.put(ViewIds.scrollView, 2);
        sparseIntArray.put(ViewIds.headerLayout, 3);
        sparseIntArray.put(ViewIds.bottomLayout, 4);
        sparseIntArray.put(ViewIds.emptyContainer, 5);
        sparseIntArray.put(ViewIds.contentLayout, 6);
        sparseIntArray.put(ViewIds.listContainer, 7);
        sparseIntArray.put(ViewIds.thirdRow, 8);
        sparseIntArray.put(ViewIds.fourthValue, 9);
        sparseIntArray.put(ViewIds.thirdValue, 10);
        sparseIntArray.put(ViewIds.divider, 11);
        sparseIntArray.put(ViewIds.footerRow, 12);
        sparseIntArray.put(ViewIds.actionText, 13);
        sparseIntArray.put(ViewIds.footerText, 14);
        sparseIntArray.put(ViewIds.footerDivider, 15);
        sparseIntArray.put(ViewIds.bottomRow, 16);
        sparseIntArray.put(ViewIds.firstProgress, 17);
        sparseIntArray.put(ViewIds.secondProgress, 18);
        sparseIntArray.put(ViewIds.thirdProgress, 19);
        sparseIntArray.put(ViewIds.fourthProgress, 20);
        sparseIntArray.put(ViewIds.progressRow, 21);
        sparseIntArray.put(ViewIds.detailCard, 22);
        sparseIntArray.put(ViewIds.detailRow, 23);
        sparseIntArray.put(ViewIds.detailImage, 24);
        sparseIntArray.put(ViewIds.detailTitle, 25);
        sparseIntArray.put(ViewIds.detailText, 26);
        sparseIntArray.put(ViewIds.summaryCard, 27);
        sparseIntArray.put(ViewIds.firstRow, 28);
        sparseIntArray.put(ViewIds.logoImage, 29);
        sparseIntArray.put(ViewIds.titleText, 30);
        sparseIntArray.put(ViewIds.secondRow, 31);
        sparseIntArray.put(ViewIds.firstValue, 32);
        sparseIntArray.put(ViewIds.secondValue, 33);
        sparseIntArray.put(ViewIds.itemList, 34);
        sparseIntArray.put(ViewIds.overlay, 35);
        sparseIntArray.put(ViewIds.loadingBar, 36);
    }

    public OnboardingFormBinding(DataBindingComponent c, View root) {
        // 37 is the size of the bindings array: one slot per id entry above plus the root.
        this(c, root, ViewDataBinding.mapBindings(c, root, 37, includedLayouts, sViewsWithIds));
    }

    private OnboardingFormBinding(DataBindingComponent c, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order; for example slot 3 fills
        // headerLayout, 27 summaryCard and 36 loadingBar. null is passed for linearLayout6, so
        // buttonRow stays null in this binding, and 0 observed fields are declared.
        super(c, root, 0, (LinearLayout) bindings[3], (CardView) bindings[27], (ImageView) bindings[29], (TextView) bindings[30], (RelativeLayout) bindings[28], (TextView) bindings[32], (RelativeLayout) bindings[31], (TextView) bindings[33], (LinearLayout) bindings[6], (TextView) bindings[10], (RelativeLayout) bindings[8], (TextView) bindings[9], (View) bindings[11], (TextView) bindings[14], (RelativeLayout) bindings[12], (TextView) bindings[13], (View) bindings[15], (LinearLayout) bindings[7], (LinearLayout) bindings[5], (ProgressBar) bindings[36], (CardView) bindings[22], (ImageView) bindings[24], (TextView) bindings[25], (RelativeLayout) bindings[23], (TextView) bindings[26], (LinearLayout) bindings[4], (RecyclerView) bindings[34], (CoordinatorLayout) bindings[0], (RelativeLayout) bindings[1], (NestedScrollView) bindings[2], (View) bindings[35], null, (LinearLayout) bindings[21], (ProgressBar) bindings[17], (ProgressBar) bindings[18], (ProgressBar) bindings[19], (ProgressBar) bindings[20], (RelativeLayout) bindings[16]);
        this.mDirtyFlags = -1L;
        // Only the root's binding tag is cleared, because it is the only view located by tag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Reports true from construction until the first executeBindings pass clears the flags.
     */
    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Stores the model without raising a bit or requesting a rebind; nothing in executeBindings
     * reads it.
     */
    @Override // core.schoox.binding.OnboardingDashboardBinding
    public void setViewModel(OnboardingViewModel onboarding) {
        this.onboarding = onboarding;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 keeps hasPendingBindings true until the next pass, even though that pass only
            // clears it.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only the viewModel id; other ids return false.
        if (core.schoox.BindingIds.viewModel == variableId) {
            setViewModel((OnboardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        // Clears the flags under the lock without reading them, since no view here depends on any
        // bit.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so no change is forwarded.
        return false;
    }
}
