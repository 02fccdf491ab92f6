/*
 * Binds a goal card's task screen to a GoalCardViewModel and its tasksLoading LiveData.
 * setViewModel or setVariable stores the model in mGoalCard and sets dirty bit 0x2. A change
 * reported by the observed LiveData sets bit 0x1 through onFieldChange, and invalidateAll sets bit
 * 0x4. executeBindings takes and clears those bits under the lock, registers the LiveData in
 * observed slot 0 and passes its current value to the loading view's visibility. Only bit 0x4
 * applies the fixed empty-state text.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;
import core.schoox.goalCard.GoalCardViewModel;

public class TasksFragmentBinding extends GoalCardsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids fill slots 3 to 12. Slots 0 to 2 hold the root layout, the empty-state text and the
        // loading view, the three views whose tags the constructor resets.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.goalTasksHeader, 3);
        sViewsWithIds.put(ViewIds.goalTasksHeaderIcon, 4);
        sViewsWithIds.put(ViewIds.goalTasksInputIcon, 5);
        sViewsWithIds.put(ViewIds.goalTasksInput, 6);
        sViewsWithIds.put(ViewIds.goalTasksInputBar, 7);
        sViewsWithIds.put(ViewIds.goalTasksList, 8);
        sViewsWithIds.put(ViewIds.goalTasksSecondList, 9);
        sViewsWithIds.put(ViewIds.goalTasksFab, 10);
        sViewsWithIds.put(ViewIds.goalTasksBottomBar, 11);
        sViewsWithIds.put(ViewIds.goalTasksBottomIcon, 12);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Bit 0x1 means the loading LiveData changed, 0x2 means the view model was replaced, and 0x4
     * means a full invalidation. The initial -1 lasts only until invalidateAll in the constructor.
     */
    private long dirtyFlags = -1L;

    public TasksFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(
            bindingComponent,
            root,
            mapBindings(
                bindingComponent,
                root,
                13,
                sIncludes,
                sViewsWithIds
            )
        );
    }

    private TasksFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The 1 is the count of observed fields, which gives updateLiveDataRegistration its single
        // slot 0.
        super(
            bindingComponent,
            root,
            1,
            (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[10],
            (android.widget.LinearLayout) bindings[11],
            (android.widget.ImageView) bindings[12],
            (android.widget.TextView) bindings[1],
            (android.widget.LinearLayout) bindings[7],
            (android.widget.ImageView) bindings[5],
            (androidx.recyclerview.widget.RecyclerView) bindings[8],
            (android.widget.ProgressBar) bindings[2],
            (androidx.recyclerview.widget.RecyclerView) bindings[9],
            (android.widget.EditText) bindings[6],
            (android.widget.ImageView) bindings[4],
            (android.widget.RelativeLayout) bindings[3]
        );
        this.emptyStateText.setTag(null);
        this.loadingView.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable GoalCardViewModel ViewModel) {
        this.mGoalCard = ViewModel;
        synchronized(this) {
            // OR keeps earlier bits, so setting a model before the first pass still leaves 0x4 for
            // the empty-state text.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(core.schoox.BindingIds.goalCard);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites rather than ORs. Because 0x4 lies inside the 0x7 mask, the LiveData is
            // still reread even though bits 0x1 and 0x2 are dropped.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, the tasksLoading LiveData registered in
        // executeBindings; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLoadingState((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoadingState(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LoadingState, int fieldId) {
        // Changes reported for all properties or for the loading property set bit 0x1; anything
        // else reports no change.
        if (fieldId == core.schoox.BindingIds._all || fieldId == core.schoox.BindingIds.loading) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        if (core.schoox.BindingIds.goalCard == variableId) {
            setViewModel((GoalCardViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Boolean> tasksLoadingGetValue = null;
        java.lang.Boolean tasksLoadingGetValueJavaLangObjectNull = null;
        core.schoox.goalCard.GoalCardViewModel goalCard = mGoalCard;

        // Worked case: after setViewModel the flags are 0x2, so this block runs and the visibility
        // is updated, but 0x2 & 0x4 is 0, so the empty-state text is not rewritten.
        if ((dirtyFlags & 0x7L) != 0) {
                if (goalCard != null) {
                    // read GoalCard.tasksLoading
                    tasksLoadingGetValue = goalCard.getTasksLoading();
                }
                // Runs even when goalCard is null, so slot 0 follows whichever LiveData the
                // current model provides, or none when there is no model or no LiveData.
                updateLiveDataRegistration(0, tasksLoadingGetValue);


                // A null LiveData, or one with no value yet, leaves the Boolean null, and that
                // null is what reaches setVisibleOrGone.
                if (tasksLoadingGetValue != null) {
                    // read GoalCard.tasksLoading.getValue()
                    tasksLoadingGetValueJavaLangObjectNull = tasksLoadingGetValue.getValue();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            core.schoox.utils.ViewHelper.setTranslatedText(this.emptyStateText, "No Tasks to show");
        }
        if ((dirtyFlags & 0x7L) != 0) {
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.loadingView, tasksLoadingGetValueJavaLangObjectNull);
        }
    }
}
