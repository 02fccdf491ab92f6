/*
 * Binds the open-community consent screen to SettingsBinding2. The public constructor maps
 * fourteen views, seven by view id through sViewsWithIds and seven at slots 0 to 6. It passes all
 * fourteen to the superclass, clears the tags of the slot-only ones and runs invalidateAll.
 * executeBindings then writes fixed texts into six of the views. A LoadingViewModel can be
 * supplied through setSettings or setVariable, but executeBindings reads only the dirty flags, so
 * the texts do not depend on it.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;
import core.schoox.settings.LoadingViewModel;

public class OpenCommunityConsentBindingImpl extends SettingsBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the 14-entry bindings array. Ids take slots 7 to 13,
        // which leaves 0 to 6 for views located without an id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.consentFooter, 7);
        sViewsWithIds.put(ViewIds.consentToolbar, 8);
        sViewsWithIds.put(ViewIds.consentScroll, 9);
        sViewsWithIds.put(ViewIds.consentOptions, 10);
        sViewsWithIds.put(ViewIds.consentIcon, 11);
        sViewsWithIds.put(ViewIds.consentContent, 12);
        sViewsWithIds.put(ViewIds.consentCheckBox, 13);
    }

    /**
     * Begins with all bits set; invalidateAll in the constructor overwrites it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public OpenCommunityConsentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(
            bindingComponent,
            root,
            mapBindings(
                bindingComponent,
                root,
                14,
                sIncludes,
                sViewsWithIds
            )
        );
    }

    private OpenCommunityConsentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Argument order follows the SettingsBinding2 constructor, not the slot numbers. For
        // example, slot 6 becomes titleText, slot 0 the CoordinatorLayout and slot 13 the
        // CheckBox.
        super(
            bindingComponent,
            root,
            0,
            (android.widget.TextView) bindings[6],
            (android.widget.CheckBox) bindings[13],
            (android.widget.RelativeLayout) bindings[12],
            (android.widget.Button) bindings[5],
            (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0],
            (android.widget.ImageView) bindings[11],
            (android.widget.TextView) bindings[3],
            (android.widget.LinearLayout) bindings[10],
            (android.widget.RelativeLayout) bindings[7],
            (android.widget.ScrollView) bindings[9],
            (android.widget.TextView) bindings[2],
            (android.widget.TextView) bindings[1],
            (android.widget.TextView) bindings[4],
            (androidx.appcompat.widget.Toolbar) bindings[8]
        );
        // The seven tag resets cover exactly slots 0 to 6, the views not listed in sViewsWithIds.
        this.titleText.setTag(null);
        this.saveButton.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.subtitleText.setTag(null);
        this.hintText.setTag(null);
        this.summaryText.setTag(null);
        this.errorText.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void setSettings(@Nullable LoadingViewModel Settings) {
        // Only stores the model; no dirty bit is set and no rebind is requested here.
        this.settings = Settings;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assignment discards any other pending bits, and since executeBindings tests only
            // 0x2, nothing it uses is lost.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true only for BindingIds.settings. A value of another type fails the cast with
        // ClassCastException, and null is passed through to setSettings.
        if (core.schoox.BindingIds.settings == variableId) {
            setSettings((LoadingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one synchronized block means a rebind requested during
        // this pass sets fresh bits that the next pass will see.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only bit 0x2 is tested, so these texts are applied on the first pass and after each
        // invalidateAll.
        if ((dirtyFlags & 0x2L) != 0) {
            core.schoox.utils.ViewHelper.setTranslatedText(this.titleText, "Cancel");
            core.schoox.utils.ViewHelper.setTranslatedText(this.saveButton, "Continue");
            core.schoox.utils.ViewHelper.setTranslatedText(this.subtitleText, "Click here to view Privacy Policy");
            core.schoox.utils.ViewHelper.setTranslatedText(this.hintText, "Click here to view Terms of Use");
            core.schoox.utils.ViewHelper.setTranslatedText(this.summaryText, "You are about to leave your corporate Academy environment and enter the Open Community of Schoox. In Schoox\u2019s Open Community you can connect with other members, curate content, share your knowledge, enroll in courses from Schoox\u2019s Marketplace and build a lifelong portable ePortfolio of qualifications and skills. Your organization does not endorse Schoox\u2019s Open Community. To join you have to accept Schoox\u2019s Terms of Use and Privacy Policy");
            core.schoox.utils.ViewHelper.setTranslatedText(this.errorText, "I have read and accept Schoox\u2019s Terms of Use and Privacy policy");
        }
    }
}
