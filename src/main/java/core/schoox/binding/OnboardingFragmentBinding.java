/*
 * Binds the onboarding dashboard layout. A static table maps view ids to slots in the array that
 * mapBindings fills while walking the inflated hierarchy, and the private constructor casts each
 * slot to its view type and passes it to the parent constructor. The view model can be set through
 * setViewModel or the generic setVariable, but executeBindings only clears the dirty flags and
 * pushes nothing into the views. The fields therefore serve as plain view references.
 * invalidateAll, hasPendingBindings and executeBindings share the dirtyFlags field under this
 * object's lock.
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

public class OnboardingFragmentBinding extends OnboardingDashboardBinding {

    /**
     * No included layouts are declared, so mapBindings has no nested bindings to create.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        // Slot 0 is absent because mapBindings puts the root view there, and every entry pairs a
        // view id with the index the constructor later reads. The slot count 38 passed below must
        // exceed the largest index, 37.
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(ViewIds.top_layout, 1);
        sparseIntArray.put(ViewIds.scroll_view, 2);
        sparseIntArray.put(ViewIds.main_layout, 3);
        sparseIntArray.put(ViewIds.sections_layout, 4);
        sparseIntArray.put(ViewIds.items_layout, 5);
        sparseIntArray.put(ViewIds.header_section_layout, 6);
        sparseIntArray.put(ViewIds.tabs_layout, 7);
        sparseIntArray.put(ViewIds.first_tab_layout, 8);
        sparseIntArray.put(ViewIds.first_tab_title, 9);
        sparseIntArray.put(ViewIds.first_tab_count, 10);
        sparseIntArray.put(ViewIds.first_tab_indicator, 11);
        sparseIntArray.put(ViewIds.second_tab_layout, 12);
        sparseIntArray.put(ViewIds.second_tab_title, 13);
        sparseIntArray.put(ViewIds.second_tab_count, 14);
        sparseIntArray.put(ViewIds.second_tab_indicator, 15);
        sparseIntArray.put(ViewIds.progress_layout, 16);
        sparseIntArray.put(ViewIds.first_progress_bar, 17);
        sparseIntArray.put(ViewIds.second_progress_bar, 18);
        sparseIntArray.put(ViewIds.third_progress_bar, 19);
        sparseIntArray.put(ViewIds.fourth_progress_bar, 20);
        sparseIntArray.put(ViewIds.progress_bars_layout, 21);
        sparseIntArray.put(ViewIds.first_card, 22);
        sparseIntArray.put(ViewIds.first_card_layout, 23);
        sparseIntArray.put(ViewIds.first_card_image, 24);
        sparseIntArray.put(ViewIds.first_card_title, 25);
        sparseIntArray.put(ViewIds.first_card_text, 26);
        sparseIntArray.put(ViewIds.second_card, 27);
        sparseIntArray.put(ViewIds.second_card_layout, 28);
        sparseIntArray.put(ViewIds.second_card_image, 29);
        sparseIntArray.put(ViewIds.second_card_title, 30);
        sparseIntArray.put(ViewIds.second_card_detail_layout, 31);
        sparseIntArray.put(ViewIds.second_card_detail_title, 32);
        sparseIntArray.put(ViewIds.second_card_detail_text, 33);
        sparseIntArray.put(ViewIds.recycler_view, 34);
        sparseIntArray.put(ViewIds.divider, 35);
        sparseIntArray.put(ViewIds.loading_progress_bar, 36);
        sparseIntArray.put(ViewIds.empty_layout, 37);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears it.
     */
    private long dirtyFlags = -1L;

    /**
     * mapBindings walks root once and returns an Object[] of 38 slots, which the private
     * constructor unpacks.
     */
    public OnboardingFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, includes, viewIdMap));
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that invalidateAll and executeBindings write under, so the
        // 64-bit value is never seen mid-update.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(OnboardingViewModel onboarding) {
        // Only stores the model. No dirty bit is set and no rebind is requested, because
        // executeBindings reads nothing from it.
        this.onboarding = onboarding;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2L is the single flag this binding uses for a full refresh; any nonzero value makes
            // hasPendingBindings true until executeBindings runs.
            dirtyFlags = 2L;
        }

        // Asks the framework to schedule executeBindings instead of running it inline.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Routes the generic variable id to the typed setter, and a value of another type throws
        // ClassCastException here. Any other id returns false so the caller knows this layout has
        // no such variable.
        if (core.schoox.BindingIds.viewModel == variableId) {
            setViewModel((OnboardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole bind step because nothing in the layout reads the
            // view model.
            dirtyFlags = 0L;
        }

    }

    private OnboardingFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot assigned in viewIdMap; for example, ViewIds.second_card was put
        // at 27, so bindings[27] is cast to CardView. The order must match the parent
        // constructor's parameters, and a wrong index shows up as ClassCastException or a
        // mismatched view.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[3]
                , (CardView) bindings[27]
                , (ImageView) bindings[29]
                , (TextView) bindings[30]
                , (RelativeLayout) bindings[28]
                , (TextView) bindings[32]
                , (RelativeLayout) bindings[31]
                , (TextView) bindings[33]
                , (LinearLayout) bindings[6]
                , (TextView) bindings[10]
                , (RelativeLayout) bindings[8]
                , (TextView) bindings[9]
                , (View) bindings[11]
                , (TextView) bindings[14]
                , (RelativeLayout) bindings[12]
                , (TextView) bindings[13]
                , (View) bindings[15]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[5]
                , (ProgressBar) bindings[36]
                , (CardView) bindings[22]
                , (ImageView) bindings[24]
                , (TextView) bindings[25]
                , (RelativeLayout) bindings[23]
                , (TextView) bindings[26]
                , (LinearLayout) bindings[4]
                , (RecyclerView) bindings[34]
                , (CoordinatorLayout) bindings[0]
                , (RelativeLayout) bindings[1]
                , (NestedScrollView) bindings[2]
                , (View) bindings[35]
                , (LinearLayout) bindings[37]
                , (LinearLayout) bindings[21]
                , (ProgressBar) bindings[17]
                , (ProgressBar) bindings[18]
                , (ProgressBar) bindings[19]
                , (ProgressBar) bindings[20]
                , (RelativeLayout) bindings[16]
        );
        // Clears the root's layout tag, which served only to let mapBindings find it, then tags
        // root with this binding so DataBindingUtil.getBinding can return it later.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // look for any pending rebinds
        invalidateAll();
    }

    /**
     * localFieldCount is 0, so no observable ever reports a change here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
