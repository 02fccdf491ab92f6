/*
 * Fills five text views of a credits-rule row from a RulesSummary.Rule. setProfile stores the
 * rule, sets dirty bit 0x1 and requests a rebind. executeBindings later takes and clears the flags
 * under the lock, calls all five getters once and writes the results with TextViewBindingAdapter.
 * The root and title view are held by ProfileItemBinding and the other four texts here. Both flag
 * bits, 0x1 and 0x2, lead to the same full update, so any rebind rewrites every text.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import core.schoox.BindingIds;
import core.schoox.profile.RulesSummary.Rule;

/**
 * Binds one credits rule of the profile: its title (job and category), the credits it gives, the
 * rule it sits above, the completion it asks for and its period.
 */
public class ProfileDetailBinding2 extends ProfileItemBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every view is reached by its binding tag: root at 0, title at 1, then credits, above,
     * completion and period at 2 to 5.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final TextView mboundView5;

    /**
     * Starts all ones, so a pending rebind is reported before the constructor's invalidateAll
     * narrows it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ProfileDetailBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus five tagged views. sViewsWithIds is null, so no view is looked
        // up by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ProfileDetailBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 becomes the root layout and slot 1 the title view. Each cast throws
        // ClassCastException if the layout's view type differs.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (TextView) bindings[1]
            );
        // Clears the binding tags now that the views are captured, leaving none of the layout's
        // tags on them.
        this.rootLayout.setTag(null);
        this.nameText.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Bit 0x2 makes the first rebind write every text, even if setProfile is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Other ids return false. A value that is not a Rule throws ClassCastException.
        if (BindingIds.profile == variableId) {
            setProfile((Rule) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setProfile(@Nullable Rule Profile) {
        this.profile = Profile;
        synchronized(this) {
            // OR-ing keeps a pending 0x2 from invalidateAll instead of overwriting it.
            mDirtyFlags |= 0x1L;
        }
        // Notifies callbacks registered on this binding for the profile property.
        notifyPropertyChanged(BindingIds.profile);
        // executeBindings reads whichever rule is stored when it runs, so after several quick
        // setProfile calls only the latest is shown.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and zeroed under the lock, so a setProfile that arrives during
            // the update sets a fresh bit and causes a new rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once, so all five texts come from the same rule even if setProfile
        // runs meanwhile.
        Rule profile = this.profile;
        String profileTitle = null;
        String profileCredits = null;
        String profileAboveName = null;
        String profileCompletion = null;
        String profilePeriodName = null;

        // Mask 0x3 covers the rule bit and invalidate-all. After setProfile alone, dirtyFlags is
        // 0x1 and 0x1 & 0x3 = 1, so the texts are refreshed.
        if ((dirtyFlags & 0x3L) != 0) {
            // With no rule, every text is set to null.
            if (profile != null) {
                profileTitle = profile.getTitle();
                profileCredits = profile.getCredits();
                profileAboveName = profile.getAboveName();
                profileCompletion = profile.getCompletion();
                profilePeriodName = profile.getPeriodName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // TextViewBindingAdapter.setText skips the write when the new text equals the current
            // one.
            TextViewBindingAdapter.setText(this.nameText, profileTitle);
            TextViewBindingAdapter.setText(this.mboundView2, profileCredits);
            TextViewBindingAdapter.setText(this.mboundView3, profileAboveName);
            TextViewBindingAdapter.setText(this.mboundView4, profileCompletion);
            TextViewBindingAdapter.setText(this.mboundView5, profilePeriodName);
        }
    }
    /* flag mapping
        flag 0 (0x1L): profile
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
