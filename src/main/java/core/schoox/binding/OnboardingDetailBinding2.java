/*
 * Holds the views of the onboarding detail screen so other code can fill them in. The layout
 * declares no variables and observes nothing, so executeBindings only clears the dirty flags. Of
 * the 37 slots, 36 are found by view id, and only the coordinator at slot 0 comes from a binding
 * tag.
 */
package core.schoox.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

public class OnboardingDetailBinding2 extends OnboardingDetailBinding {

    /**
     * No included layouts.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots 1 through 36 of the bindings array; slot 0 is left for the tagged
        // root coordinator.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.toolbarLayout, 1);
        sViewsWithIds.put(core.schoox.ViewIds.detailToolbar, 2);
        sViewsWithIds.put(core.schoox.ViewIds.contentRoot, 3);
        sViewsWithIds.put(core.schoox.ViewIds.detailScrollView, 4);
        sViewsWithIds.put(core.schoox.ViewIds.mainLayout, 5);
        sViewsWithIds.put(core.schoox.ViewIds.listContainer, 6);
        sViewsWithIds.put(core.schoox.ViewIds.avatarFrame, 7);
        sViewsWithIds.put(core.schoox.ViewIds.avatarImage, 8);
        sViewsWithIds.put(core.schoox.ViewIds.avatarInitials, 9);
        sViewsWithIds.put(core.schoox.ViewIds.cardsLayout, 10);
        sViewsWithIds.put(core.schoox.ViewIds.nameLabel, 11);
        sViewsWithIds.put(core.schoox.ViewIds.nameText, 12);
        sViewsWithIds.put(core.schoox.ViewIds.roleLabel, 13);
        sViewsWithIds.put(core.schoox.ViewIds.roleText, 14);
        sViewsWithIds.put(core.schoox.ViewIds.statsLayout, 15);
        sViewsWithIds.put(core.schoox.ViewIds.completionLayout, 16);
        sViewsWithIds.put(core.schoox.ViewIds.trainingLayout, 17);
        sViewsWithIds.put(core.schoox.ViewIds.trainingValue, 18);
        sViewsWithIds.put(core.schoox.ViewIds.trainingLabel, 19);
        sViewsWithIds.put(core.schoox.ViewIds.trainingOnTime, 20);
        sViewsWithIds.put(core.schoox.ViewIds.trainingDivider, 21);
        sViewsWithIds.put(core.schoox.ViewIds.metricLayout, 22);
        sViewsWithIds.put(core.schoox.ViewIds.metricValue, 23);
        sViewsWithIds.put(core.schoox.ViewIds.metricLabel, 24);
        sViewsWithIds.put(core.schoox.ViewIds.metricOnTime, 25);
        sViewsWithIds.put(core.schoox.ViewIds.metricDivider, 26);
        sViewsWithIds.put(core.schoox.ViewIds.progressLayout, 27);
        sViewsWithIds.put(core.schoox.ViewIds.progressTrack, 28);
        sViewsWithIds.put(core.schoox.ViewIds.trainingProgress, 29);
        sViewsWithIds.put(core.schoox.ViewIds.metricProgress, 30);
        sViewsWithIds.put(core.schoox.ViewIds.onTimeProgress, 31);
        sViewsWithIds.put(core.schoox.ViewIds.emptyLayout, 32);
        sViewsWithIds.put(core.schoox.ViewIds.emptyImage, 33);
        sViewsWithIds.put(core.schoox.ViewIds.emptyMessage, 34);
        sViewsWithIds.put(core.schoox.ViewIds.activitiesList, 35);
        sViewsWithIds.put(core.schoox.ViewIds.loadingProgress, 36);
    }

    private OnboardingDetailBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // A localFieldCount of 0 means nothing is observed, which matches onFieldChange always
        // returning false. Views go in the base class's parameter order, not slot order, so adding
        // a view means changing this list, the id map and the array size together.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[32], (android.widget.ImageView) bindings[33], (android.widget.TextView) bindings[34], (androidx.core.widget.NestedScrollView) bindings[4]
            , (android.widget.LinearLayout) bindings[5], (android.widget.LinearLayout) bindings[15], (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0], (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[19], (android.widget.RelativeLayout) bindings[17], (android.widget.TextView) bindings[18], (android.view.View) bindings[21]
            , (android.widget.TextView) bindings[25], (android.widget.TextView) bindings[24], (android.widget.RelativeLayout) bindings[22], (android.widget.TextView) bindings[23]
            , (android.view.View) bindings[26], (android.widget.LinearLayout) bindings[16], (android.widget.LinearLayout) bindings[10], (android.widget.ProgressBar) bindings[36]
            , (android.widget.RelativeLayout) bindings[1], (android.widget.LinearLayout) bindings[6], (androidx.recyclerview.widget.RecyclerView) bindings[35], (android.widget.RelativeLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[7], (android.widget.ImageView) bindings[8], (android.widget.TextView) bindings[9], (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.TextView) bindings[12], (android.widget.TextView) bindings[11], (android.widget.TextView) bindings[14], (android.widget.TextView) bindings[13]
            , (android.widget.ProgressBar) bindings[28], (android.widget.ProgressBar) bindings[29], (android.widget.ProgressBar) bindings[30], (android.widget.ProgressBar) bindings[31]
            , (android.widget.RelativeLayout) bindings[27]);
        // The coordinator is the only view that carries a binding tag, so it is the only one
        // cleared.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public OnboardingDetailBinding2(DataBindingComponent bindingComponent, View root) {
        // 37 sizes the array for slots 0 to 36; it must be larger than the largest slot in
        // sViewsWithIds, or mapping would index past the end.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    /**
     * Starts with all bits set; invalidateAll in the constructor then sets it to 0x2, the only bit
     * this class ever sets.
     */
    private long mDirtyFlags = -1L;
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bit only makes hasPendingBindings report true; the rebind it requests reaches
     * executeBindings, which clears it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no variables there is nothing to push to the views; clearing the flags under the
        // lock makes hasPendingBindings return false afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
