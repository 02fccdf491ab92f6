/*
 * Binds the onboarding step screen. Six setters store nullable values (a Boolean, three Integers
 * and two models), and five of them OR a bit into mDirtyFlags, notify property listeners and
 * schedule a rebind. executeBindings snapshots and clears the flags under the lock, then refreshes
 * only the views whose mask contains a set bit, passing the values to ViewHelper. invalidateAll
 * sets bit 64, which every mask includes, so a full pass updates every bound view. The private
 * constructor receives fifteen mapped views, clears the tags on the seven bound ones and
 * invalidates.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.BR;
import core.schoox.R;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.utils.ViewHelper;

public class OnboardingStepBinding extends OnboardingTabsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts as all ones so any check before the constructor's invalidateAll already reports pending
     * bindings.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These ids fill slots 7 to 14 of the fifteen-slot array; the lower slots 0 to 6 hold the
        // layout's other collected views.
        sViewsWithIds.put(R.id.root, 7);
        sViewsWithIds.put(R.id.close_button, 8);
        sViewsWithIds.put(R.id.course_details, 9);
        sViewsWithIds.put(R.id.back_button, 10);
        sViewsWithIds.put(R.id.linearLayout3, 11);
        sViewsWithIds.put(R.id.tab_layout, 12);
        sViewsWithIds.put(R.id.tab_title, 13);
        sViewsWithIds.put(R.id.bottom_nav_finish, 14);
    }

    public OnboardingStepBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 15, sIncludes, sViewsWithIds));
    }
    private OnboardingStepBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
            , (TextView) bindings[6]
            , (ImageView) bindings[4]
            , (TextView) bindings[5]
            , (RelativeLayout) bindings[3]
            , (View) bindings[12]
            , (CoordinatorLayout) bindings[0]
            , (TextView) bindings[1]
            , (ImageView) bindings[10]
            , (RelativeLayout) bindings[9]
            , (RelativeLayout) bindings[7]
            , (View) bindings[14]
            , (TabLayout) bindings[11]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[8]
            , (ViewPager) bindings[13]
        );
        this.titleText.setTag(null);
        this.icon.setTag(null);
        this.subtitleText.setTag(null);
        this.headerLayout.setTag(null);
        this.coordinator.setTag(null);
        this.emptyText.setTag(null);
        this.tabTitle.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    public void setSearchMode(@Nullable Boolean showEmpty) {
        // Bit 8 flags showEmpty, which only the visibility block under mask 72 reads.
        this.mShowEmpty = showEmpty;
        synchronized(this) {
            mDirtyFlags |= (long) 8;
        }
        notifyPropertyChanged(BR.showEmpty);
        super.requestRebind();
    }

    @Override
    public void setLevel(@Nullable Integer completedCount) {
        // Bit 4 flags completedCount, which only the emptyText block under mask 68 reads.
        this.mCompletedCount = completedCount;
        synchronized(this) {
            mDirtyFlags |= (long) 4;
        }
        notifyPropertyChanged(BR.completedCount);
        super.requestRebind();
    }

    @Override
    public void setFilterModel(@Nullable OnboardingProfile viewModel) {
        // Only stores the value; executeBindings reads no field set here, so no dirty bit or
        // rebind follows.
        this.mViewModel = viewModel;
    }

    @Override
    public void setLimit(@Nullable Integer totalCount) {
        // Bit 16 flags totalCount; together with bit 2 for pendingCount it drives the tabTitle
        // block under mask 82.
        this.mTotalCount = totalCount;
        synchronized(this) {
            mDirtyFlags |= (long) 16;
        }
        notifyPropertyChanged(BR.totalCount);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // Dispatches by id. Most ids come from BR, but viewModel comes from BindingIds, and an
        // unmatched id returns false. Each cast throws ClassCastException if a non-null value has
        // another type.
        boolean variableSet = true;
        if (core.schoox.BR.showEmpty == variableId) {
            setSearchMode((Boolean) variable);
        }
        else if (core.schoox.BR.completedCount == variableId) {
            setLevel((Integer) variable);
        }
        else if (core.schoox.BindingIds.viewModel == variableId) {
            setFilterModel((OnboardingProfile) variable);
        }
        else if (core.schoox.BR.totalCount == variableId) {
            setLimit((Integer) variable);
        }
        else if (core.schoox.BR.pendingCount == variableId) {
            setUnitId((Integer) variable);
        }
        else if (core.schoox.BR.statsViewModel == variableId) {
            setFilterData((OnboardingActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // Copying the flags and then zeroing them under the lock means a setter that runs during
        // the pass sets fresh bits for the next pass instead of having them wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals, so every block below uses the same value even if a
        // setter runs mid-pass.
        Integer pendingCount = this.mPendingCount;
        Integer totalCount = this.mTotalCount;
        Boolean showEmpty = this.mShowEmpty;
        // These defaults are used when statsViewModel is null: type 0 and no name.
        int viewType = 0;
        String itemName = null;
        Integer completedCount = this.mCompletedCount;
        OnboardingActivity statsViewModel = this.mStatsViewModel;

        // each mask combines the bits of the variables a view depends on with the full-rebind bit
        long flag82 = (long) 82 & dirtyFlags;
        // Worked example: after setLevel alone the flags are 4, so 68 & 4 = 4 while 82, 72 and 96
        // each give 0, and only the emptyText block runs. After invalidateAll the flags are 64 and
        // all four masks match.
        long flag68 = (long) 68 & dirtyFlags;
        long flag72 = (long) 72 & dirtyFlags;
        long flag96 = dirtyFlags & (long) 96;

        // Type and name are read only when a model is present; otherwise 0 and null flow to the
        // helpers.
        if (flag96 != 0) {
            if (statsViewModel != null) {
                viewType = statsViewModel.getType();
                itemName = statsViewModel.getName();
            }
        }
        if (flag96 != 0) {
            // These three views are keyed on the stats model bit 32 or a full rebind;
            // setCompletionStats receives the model itself, which may be null.
            ViewHelper.setCompletionStats(this.titleText, statsViewModel);
            ViewHelper.setStatusIcon(this.icon, viewType, true);
            ViewHelper.setCourseLabel(this.subtitleText, itemName, viewType, false, true);
        }
        if (flag72 != 0) {
            // The same showEmpty value, possibly null, sets the visibility of all four header
            // views.
            ViewHelper.setVisibleOrGone(this.titleText, showEmpty);
            ViewHelper.setVisibleOrGone(this.icon, showEmpty);
            ViewHelper.setVisibleOrGone(this.subtitleText, showEmpty);
            ViewHelper.setVisibleOrGone(this.headerLayout, showEmpty);
        }
        if (flag68 != 0) {
            ViewHelper.setEmployeeStatusText(this.emptyText, completedCount);
        }
        if (flag82 != 0) {
            // tabTitle reruns when either totalCount (bit 16) or pendingCount (bit 2) changes,
            // because the helper takes both.
            ViewHelper.setPeriodStyle(this.tabTitle, true, totalCount, pendingCount);
        }
    }

    @Override
    public void setUnitId(@Nullable Integer pendingCount) {
        // Bit 2 flags pendingCount, one of the two variable bits in mask 82.
        this.mPendingCount = pendingCount;
        synchronized(this) {
            mDirtyFlags |= (long) 2;
        }
        notifyPropertyChanged(BR.pendingCount);
        super.requestRebind();
    }

    @Override
    public void setFilterData(@Nullable OnboardingActivity statsViewModel) {
        // Bit 32 flags the stats model, the only bit besides 64 in mask 96.
        this.mStatsViewModel = statsViewModel;
        synchronized(this) {
            mDirtyFlags |= (long) 32;
        }
        notifyPropertyChanged(BR.statsViewModel);
        super.requestRebind();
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
            // Assigning 64 instead of OR-ing it drops the individual bits, which is enough because
            // 64 is in every mask.
            mDirtyFlags = 64;
        }
        requestRebind();
    }
}
