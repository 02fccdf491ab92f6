/*
 * Binds a RatingViewModel to a feedback form: fixed hint and label texts are set once, and a
 * frame's visibility follows the model's sending LiveData. The sending LiveData is registered as
 * observed field 0; when it changes, onFieldChange routes to onDataChanged, which raises bit 1 and
 * makes the binding dirty. setRating raises bit 2 and invalidateAll sets bit 4. executeBindings
 * re-reads sending for any of the three bits but writes the static texts only for bit 4, and
 * mDirtyFlags is guarded by the instance lock throughout.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.app_rating.RatingViewModel;
import core.schoox.utils.ViewHelper;

public class FeedbackBinding extends RatingFormBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray sViewsWithIds;

    /**
     * Frame in slot 5 that has no view id; it is kept here because executeBindings toggles its
     * visibility.
     */
    private final FrameLayout mboundView5;
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(ViewIds.toolbarContainer, 6);
        sparseIntArray.put(ViewIds.toolbar, 7);
        sparseIntArray.put(ViewIds.headerTitle, 8);
        sparseIntArray.put(ViewIds.contactSwitch, 9);
        sparseIntArray.put(ViewIds.loadingProgress, 10);
    }

    public FeedbackBinding(DataBindingComponent c, View root) {
        // 11 slots: 0 to 5 come from binding tags in the layout, 6 to 10 from the id table above.
        this(c, root, ViewDataBinding.mapBindings(c, root, 11, includedLayouts, sViewsWithIds));
    }

    private FeedbackBinding(DataBindingComponent c, View root, Object[] bindings) {
        // The 1 tells the base class that one observable field is tracked, matching the single
        // registration slot 0 used for the sending LiveData.
        super(c, root, 1, (EditText) bindings[1], (CoordinatorLayout) bindings[0], (EditText) bindings[3], (SwitchCompat) bindings[9], (TextView) bindings[2], (ProgressBar) bindings[10], (TextView) bindings[8], (RelativeLayout) bindings[6], (Button) bindings[4], (Toolbar) bindings[7]);
        this.mDirtyFlags = -1L;
        this.commentInput.setTag(null);
        this.coordinator.setTag(null);
        this.textInput.setTag(null);
        this.titleLabel.setTag(null);
        FrameLayout frameLayout = (FrameLayout) bindings[5];
        this.mboundView5 = frameLayout;
        frameLayout.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onDataChanged(androidx.lifecycle.MutableLiveData<Boolean> sending, int fieldId) {
        // Only the _all field id marks the binding dirty; any other field id returns false.
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, so anything else is ignored.
        if (localFieldId != 0) {
            return false;
        }
        return onDataChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
    }

    /**
     * Raises bit 2 so executeBindings re-fetches the sending LiveData from the new model and moves
     * the observer onto it.
     */
    @Override // core.schoox.binding.RatingFormBinding
    public void setRating(RatingViewModel rating) {
        this.rating = rating;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BindingIds.rating);
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 alone drives the one-time texts, and it also falls inside the 7 mask, so
            // visibility is refreshed too.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the rating id is accepted; other ids return false.
        if (core.schoox.BindingIds.rating == variableId) {
            setRating((RatingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        RatingViewModel ratingViewModel = this.rating;
        Boolean sending = null;
        // Example: a sending update alone leaves flags at 1, so ratingFlags is 1 and only
        // visibility is refreshed while the texts stay as set.
        long ratingFlags = 7L & dirtyFlags;
        if (ratingFlags != 0) {
            LiveData sendingData;
            if (ratingViewModel != null) {
                sendingData = ratingViewModel.getSending();
            } else {
                sendingData = null;
            }
            // Registration runs on every pass and replaces whatever sits in slot 0; with no model
            // it passes null, which drops the previous registration.
            updateLiveDataRegistration(0, sendingData);
            if (sendingData != null) {
                // sending stays null when there is no model, and also when the LiveData holds no
                // value yet.
                sending = (Boolean) sendingData.getValue();
            }
        }
        // Texts are set only for bit 4, which invalidateAll sets, so they are not rewritten on
        // each rating or sending change.
        if ((dirtyFlags & 4) != 0) {
            ViewHelper.setHintText(this.commentInput, "How could we improve?");
            ViewHelper.setHintText(this.textInput, "Email");
            ViewHelper.setTranslatedText(this.titleLabel, "It is ok to contact me about feedback");
            ViewHelper.setTranslatedText(this.submitButton, "Submit");
        }
        if (ratingFlags != 0) {
            // sending is a Boolean that may be null here; how null is handled is left to
            // ViewHelper.setVisibleOrGone.
            ViewHelper.setVisibleOrGone(this.mboundView5, sending);
        }
    }
}
