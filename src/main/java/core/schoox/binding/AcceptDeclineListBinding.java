/*
 * Binds a PendingCreditRequestsViewModel to the accept/decline layout. The model's loading
 * LiveData decides whether the accepted and pending frames are shown, and the two section titles
 * get translated text. Setters, invalidateAll and the LiveData observer only set bits in
 * mDirtyFlags and request a rebind; executeBindings later takes and clears those bits and updates
 * only the views they cover. Bit 0x1 marks a loading-state change, 0x2 a new view model and 0x4 a
 * full refresh. The constructor maps the views, then calls invalidateAll so the first pass fills
 * everything.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.CircleImageView;

public class AcceptDeclineListBinding extends AcceptDeclineBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to bindings slots 5 to 12; slots 0 to 4 have no entry here and are
     * located by mapBindings from the views' binding tags, which is why the constructor clears
     * those views' tags.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    private final FrameLayout acceptedFrame;
    private final FrameLayout pendingFrame;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.requestsToolbar, 5);
        sViewsWithIds.put(core.schoox.ViewIds.requestsHeader, 6);
        sViewsWithIds.put(core.schoox.ViewIds.requestsAvatar, 7);
        sViewsWithIds.put(core.schoox.ViewIds.requestsName, 8);
        sViewsWithIds.put(core.schoox.ViewIds.requestsLoading, 9);
        sViewsWithIds.put(core.schoox.ViewIds.requestsItems, 10);
        sViewsWithIds.put(core.schoox.ViewIds.requestsEmpty, 11);
        sViewsWithIds.put(core.schoox.ViewIds.requestsList, 12);
    }

    public AcceptDeclineListBinding(androidx.databinding.DataBindingComponent bindingComponent,
                                    View root) {
        // 13 is the size of the bindings array, one slot for each index 0 to 12 that the private
        // constructor reads.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes,
                sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        // Locked because setters and the LiveData observer write the flags while executeBindings
        // reads and clears them.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAcceptDecline(core.schoox.credits.accept_decline_pending_requests.PendingCreditRequestsViewModel acceptDecline) {
        this.acceptDecline = acceptDecline;
        synchronized (this) {
            // Bit 0x2 makes the next pass re-read getLoadingState() from the new model and move
            // the observer to it; the title bit 0x4 stays clear, so the titles are left as they
            // are.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(core.schoox.BindingIds.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; 0x4 alone still passes the 0x7 checks in executeBindings,
            // so a full refresh runs both the loading and the title updates.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is handled; any other id returns false so the caller knows this
        // layout has no such variable, and a value of the wrong type fails the cast.
        if (core.schoox.BindingIds.viewModel == variableId) {
            setAcceptDecline((core.schoox.credits.accept_decline_pending_requests.PendingCreditRequestsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Take and clear the flags under the lock, so a change arriving during this pass sets
            // new bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        core.schoox.credits.accept_decline_pending_requests.PendingCreditRequestsViewModel acceptDecline = this.acceptDecline;
        androidx.lifecycle.LiveData<java.lang.Boolean> loadingState = null;
        java.lang.Boolean loadingStateValue = null;

        // Example: after setAcceptDecline the flags are 0x2, and 0x2 & 0x7 is nonzero, so this
        // block runs while the 0x4 title block below does not.
        if ((dirtyFlags & 0x7L) != 0) {
                if (acceptDecline != null) {
                    // read acceptDecline.getLoadingState()
                    loadingState = acceptDecline.getLoadingState();
                }
                // Points local field 0 at the current LiveData, replacing any earlier
                // registration; with a null model null is passed and no LiveData is observed.
                updateLiveDataRegistration(0, loadingState);


                // loadingStateValue stays null when there is no model, no LiveData, or the
                // LiveData holds no value yet.
                if (loadingState != null) {
                    // read loadingState.getValue()
                    loadingStateValue = loadingState.getValue();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The titles depend on nothing in the model, so they are written only on a full
            // refresh (bit 0x4).
            core.schoox.utils.ViewHelper.setTranslatedText(this.acceptedTitle, "Accepted Requests");
            core.schoox.utils.ViewHelper.setTranslatedText(this.pendingTitle, "Pending Requests");
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Both frames get the same value, so they always show or hide together.
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.acceptedFrame, loadingStateValue);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.pendingFrame, loadingStateValue);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field, matching the 1 passed as _localFieldCount.
                return onLiveDataChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(androidx.lifecycle.LiveData<java.lang.Boolean> acceptDeclineIsLoading, int fieldId) {
        // Only a whole-value change (_all) sets bit 0x1; returning true makes the base class
        // schedule a rebind, and other field ids are ignored.
        if (fieldId == core.schoox.BindingIds._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private AcceptDeclineListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
        // The casts must follow the super constructor's parameter order; bindings[0] is the root
        // coordinator layout.
        super(bindingComponent, root, 1
                , (FrameLayout) bindings[11]
                , (RecyclerView) bindings[12]
                , (TextView) bindings[3]
                , (CoordinatorLayout) bindings[0]
                , (RelativeLayout) bindings[6]
                , (CircleImageView) bindings[7]
                , (TextView) bindings[8]
                , (FrameLayout) bindings[9]
                , (RecyclerView) bindings[10]
                , (TextView) bindings[1]
                , (Toolbar) bindings[5]
        );
        this.acceptedTitle.setTag(null);
        this.coordinatorLayout.setTag(null);
        // The two frames are kept private because only this class toggles them.
        this.acceptedFrame = (android.widget.FrameLayout) bindings[2];
        this.acceptedFrame.setTag(null);
        this.pendingFrame = (android.widget.FrameLayout) bindings[4];
        this.pendingFrame.setTag(null);
        this.pendingTitle.setTag(null);
        setRootTag(root);
        // Sets bit 0x4 and schedules the first binding pass.
        invalidateAll();
    }
}
