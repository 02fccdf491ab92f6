/*
 * Binds a RulesSummary.PointsEvent to a small detail row. The event's date, its source, and its
 * points joined with its type fill three text views, and its downloadable flag shows exactly one
 * of emailView and phoneView. No LiveData is observed, so the only triggers are setProfile (bit
 * 0x1) and invalidateAll (bit 0x2). executeBindings reads the event once and writes every bound
 * view when either bit is set. The fixed "Download" label is written only on a full refresh. Which
 * view receives which value is set out in executeBindings.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public class ProfileDetailBinding extends ProfileInfoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for slots 6 (container) and 7 (divider); slots 0 to 5 are located by their binding tags,
     * and the constructor clears those tags.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Every bit is set until the constructor's invalidateAll sets this to 0x2.
     */
    private long mDirtyFlags = -1L;

    private final FrameLayout actionLayout;
    private final TextView sourceText;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.pointsContainer, 6);
        sViewsWithIds.put(core.schoox.ViewIds.pointsDivider, 7);
    }

    public ProfileDetailBinding(androidx.databinding.DataBindingComponent bindingComponent,
                                View root) {
        // 8 slots, indices 0 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes,
                sViewsWithIds));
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
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 alone still passes the 0x3 checks, so a full refresh writes the event fields as
            // well as the Download label.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setProfile(core.schoox.profile.RulesSummary.PointsEvent profile) {
        this.profile = profile;
        synchronized (this) {
            // Bit 0x1 reruns the event-driven writes but not the Download label.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(core.schoox.BindingIds.profile);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the profile id is handled; other ids return false and a wrong type fails the cast.
        if (core.schoox.BindingIds.profile == variableId) {
            setProfile((core.schoox.profile.RulesSummary.PointsEvent) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taken and cleared under the lock so a setProfile during the pass schedules another.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        core.schoox.profile.RulesSummary.PointsEvent profile = this.profile;
        java.lang.String profileSource = null;
        java.lang.String stringValueOfProfilePointsAndroidExtensionsSchooxProfileProfileItemGetValueProfileTypeString = null;
        java.lang.String profilePoints = null;
        java.lang.String profileDate = null;
        boolean profileIsDownloadable = false;

        // Either bit means the event must be read again; with a null profile every string stays
        // null and downloadable stays false.
        if ((dirtyFlags & 0x3L) != 0) {
                java.lang.String profileType = null;


                if (profile != null) {
                    // read profile.points
                    profilePoints = profile.getPoints();
                    // read profile.date
                    profileDate = profile.getDate();
                    // read profile.type
                    profileType = profile.getType();
                    // read profile.downloadable
                    profileIsDownloadable = profile.isDownloadable();
                    // read profile.source
                    profileSource = profile.getSource();
                }


                // read (profile.points) + (" ")
                stringValueOfProfilePointsAndroidExtensionsSchooxProfileProfileItemGetValueProfileTypeString = (profilePoints) + (" ");
                // read (profile.points) + (" ") + (profile.type)
                stringValueOfProfilePointsAndroidExtensionsSchooxProfileProfileItemGetValueProfileTypeString = stringValueOfProfilePointsAndroidExtensionsSchooxProfileProfileItemGetValueProfileTypeString + profileType;
        }
        // Worked example: points "25" and type "Badge" give roleView the text "25 Badge"; with a
        // null profile, Java string concatenation gives "null null".
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, profileDate);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.emailView, profileIsDownloadable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sourceText, profileSource);
            // When downloadable is true, emailView is shown and phoneView hidden; when it is false
            // this is reversed, including the null-profile case where the flag defaults to false.
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.phoneView, !profileIsDownloadable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.roleView, stringValueOfProfilePointsAndroidExtensionsSchooxProfileProfileItemGetValueProfileTypeString);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The label does not depend on the event, so it is written only on a full refresh.
            core.schoox.utils.ViewHelper.setTranslatedText(this.emailView, "Download");
        }
    }

    private ProfileDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
        // 0 observed fields because nothing bound here is observable; the casts must follow
        // ProfileInfoBinding's constructor order.
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (FrameLayout) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[1]
                , (View) bindings[7]
        );
        this.nameView.setTag(null);
        this.emailView.setTag(null);
        // Slot 0 is the root layout; it and sourceText are private because only this class writes
        // them.
        this.actionLayout = (android.widget.FrameLayout) bindings[0];
        this.actionLayout.setTag(null);
        this.sourceText = (android.widget.TextView) bindings[2];
        this.sourceText.setTag(null);
        this.phoneView.setTag(null);
        this.roleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is ever reported.
        return false;
    }
}
