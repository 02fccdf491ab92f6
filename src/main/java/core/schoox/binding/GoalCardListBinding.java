/*
 * Binds a GoalCardViewModel to a card layout. The model's chat-loading LiveData drives
 * loadingView, and emptyView gets a fixed translated message. setViewModel, invalidateAll and the
 * LiveData observer set bits 0x2, 0x4 and 0x1 in mDirtyFlags and ask for a rebind; executeBindings
 * clears the bits and updates only what they cover. The constructor maps eleven view slots, passes
 * ten of them to GoalCardBinding, keeps slot 0 as the root layout and then invalidates everything
 * for the first pass.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class GoalCardListBinding extends GoalCardBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for bindings slots 3 to 10; slots 0 to 2 have no entry here and are located by
     * mapBindings from the views' binding tags.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x4.
     */
    private long mDirtyFlags = -1L;

    /**
     * Holds bindings slot 0. In the constructor the root parameter shadows this field, so
     * setRootTag receives the parameter.
     */
    private final RelativeLayout root;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(core.schoox.ViewIds.goalContent, 3);
        sViewsWithIds.put(core.schoox.ViewIds.goalTitle, 4);
        sViewsWithIds.put(core.schoox.ViewIds.goalSwitch, 5);
        sViewsWithIds.put(core.schoox.ViewIds.goalFooter, 6);
        sViewsWithIds.put(core.schoox.ViewIds.goalRecycler, 7);
        sViewsWithIds.put(core.schoox.ViewIds.goalFab, 8);
        sViewsWithIds.put(core.schoox.ViewIds.goalHeader, 9);
        sViewsWithIds.put(core.schoox.ViewIds.goalIcon, 10);
    }

    public GoalCardListBinding(androidx.databinding.DataBindingComponent bindingComponent,
                               View root) {
        // 11 is the bindings array size, indices 0 to 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes,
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
    public void setViewModel(core.schoox.goalCard.GoalCardViewModel goalCard) {
        this.goalCard = goalCard;
        synchronized (this) {
            // Bit 0x2 makes the next pass fetch getChatLoading() from the new model and
            // re-register the observer; the empty-text bit 0x4 stays clear.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(core.schoox.BindingIds.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 0x4, which still passes the 0x7 checks, so one full pass
            // sets both the message and the loading view.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is handled; other ids return false and leave the binding
        // unchanged.
        if (core.schoox.BindingIds.viewModel == variableId) {
            setViewModel((core.schoox.goalCard.GoalCardViewModel) variable);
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
            // Snapshot and reset under the lock so an update arriving mid-pass schedules a fresh
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        core.schoox.goalCard.GoalCardViewModel goalCard = this.goalCard;
        androidx.lifecycle.LiveData<java.lang.Boolean> chatLoading = null;
        java.lang.Boolean chatLoadingValue = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (goalCard != null) {
                    // read goalCard.getChatLoading()
                    chatLoading = goalCard.getChatLoading();
                }
                // Observes the current chat-loading LiveData in slot 0; with no model null is
                // passed and nothing is observed.
                updateLiveDataRegistration(0, chatLoading);


                // chatLoadingValue stays null when there is no model, no LiveData, or no value set
                // yet.
                if (chatLoading != null) {
                    // read chatLoading.getValue()
                    chatLoadingValue = chatLoading.getValue();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The text is not tied to the model, so it is written only on a full refresh.
            core.schoox.utils.ViewHelper.setTranslatedText(this.emptyView, "No Messages to show");
        }
        if ((dirtyFlags & 0x7L) != 0) {

            core.schoox.utils.ViewHelper.setVisibleOrGone(this.loadingView, chatLoadingValue);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> goalCardIsChatLoading, int fieldId) {
        // Only a change of the whole value (_all) sets bit 0x1 and returns true, which makes the
        // base class request a rebind.
        if (fieldId == core.schoox.BindingIds._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private GoalCardListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
        // The casts must follow GoalCardBinding's constructor order; slot 0 is kept here as root
        // rather than passed up.
        super(bindingComponent, root, 1
                , (FloatingActionButton) bindings[8]
                , (LinearLayout) bindings[9]
                , (ImageView) bindings[10]
                , (TextView) bindings[1]
                , (LinearLayout) bindings[6]
                , (ProgressBar) bindings[2]
                , (RecyclerView) bindings[7]
                , (Switch) bindings[5]
                , (RelativeLayout) bindings[3]
                , (TextView) bindings[4]
        );
        this.emptyView.setTag(null);
        this.loadingView.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
