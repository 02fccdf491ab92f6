/*
 * Turns an inflated goal-detail view tree into a typed binding. The static table pairs forty view
 * ids with fixed slots, and mapBindings fills a 41-slot array from the root. The private
 * constructor casts each slot to its widget type and passes them in table order to GoalDetailBase.
 * After construction the binding is marked dirty and a rebind is requested, but that rebind only
 * clears the flags because nothing here writes to a view. setVariable accepts only the view model
 * id and stores the model without marking anything dirty.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.goalCard.GoalCardViewModel;

/**
 * Binding for the goal card's "about" page. The root is tagged; every other view is found by its
 * id and filled by the fragment, and no expression reads the view model.
 */
public class GoalDetailBinding extends GoalDetailBase {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no included bindings
     * to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each slot number is a position in the array that mapBindings returns, and the
        // constructor's bindings[n] casts depend on it. A new or reordered entry must also be
        // matched in the constructor's argument list and in the 41 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.actionsContainer, 1);
        sViewsWithIds.put(ViewIds.cascadedGoalsButton, 2);
        sViewsWithIds.put(ViewIds.contentContainer, 3);
        sViewsWithIds.put(ViewIds.coursesActionButton, 4);
        sViewsWithIds.put(ViewIds.coursesSection, 5);
        sViewsWithIds.put(ViewIds.currentValueLabel, 6);
        sViewsWithIds.put(ViewIds.currentValueText, 7);
        sViewsWithIds.put(ViewIds.datesSection, 8);
        sViewsWithIds.put(ViewIds.descriptionContainer, 9);
        sViewsWithIds.put(ViewIds.descriptionText, 10);
        sViewsWithIds.put(ViewIds.dueDateLabel, 11);
        sViewsWithIds.put(ViewIds.dueDateText, 12);
        sViewsWithIds.put(ViewIds.filesActionButton, 13);
        sViewsWithIds.put(ViewIds.filesSection, 14);
        sViewsWithIds.put(ViewIds.firstCourseImage, 15);
        sViewsWithIds.put(ViewIds.firstCourseRow, 16);
        sViewsWithIds.put(ViewIds.firstCourseTitle, 17);
        sViewsWithIds.put(ViewIds.firstFileText, 18);
        sViewsWithIds.put(ViewIds.firstLinkText, 19);
        sViewsWithIds.put(ViewIds.goalTypeText, 20);
        sViewsWithIds.put(ViewIds.linksActionButton, 21);
        sViewsWithIds.put(ViewIds.linksSection, 22);
        sViewsWithIds.put(ViewIds.metricGoalIndicator, 23);
        sViewsWithIds.put(ViewIds.metricLabel, 24);
        sViewsWithIds.put(ViewIds.metricText, 25);
        sViewsWithIds.put(ViewIds.pillarAreaText, 26);
        sViewsWithIds.put(ViewIds.progressBar, 27);
        sViewsWithIds.put(ViewIds.progressText, 28);
        sViewsWithIds.put(ViewIds.startDateLabel, 29);
        sViewsWithIds.put(ViewIds.startDateText, 30);
        sViewsWithIds.put(ViewIds.startValueLabel, 31);
        sViewsWithIds.put(ViewIds.startValueText, 32);
        sViewsWithIds.put(ViewIds.targetValueLabel, 33);
        sViewsWithIds.put(ViewIds.targetValueText, 34);
        sViewsWithIds.put(ViewIds.tasksContainer, 35);
        sViewsWithIds.put(ViewIds.tasksCount, 36);
        sViewsWithIds.put(ViewIds.tasksLabel, 37);
        sViewsWithIds.put(ViewIds.updateStatusButton, 38);
        sViewsWithIds.put(ViewIds.verificationStatusText, 39);
        sViewsWithIds.put(ViewIds.verifyButton, 40);
    }

    // views
    @NonNull
    private final View mboundView0;

    /**
     * Starts with every bit set, so hasPendingBindings reports true from the start; the
     * constructor's invalidateAll then narrows it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public GoalDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root; slots 1 to 40 follow sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }

    /**
     * Each cast must match the widget type of that view in the layout, or construction throws
     * ClassCastException. The argument order must equal GoalDetailBase's parameter order; two
     * views of the same type swapped would still compile and land in the wrong fields.
     */
    private GoalDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of local observable fields, so onFieldChange is never handed one.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (Button) bindings[2]
            , (NestedScrollView) bindings[3]
            , (TextView) bindings[4]
            , (LinearLayout) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[14]
            , (ImageView) bindings[15]
            , (RelativeLayout) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (TextView) bindings[21]
            , (LinearLayout) bindings[22]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[25]
            , (TextView) bindings[26]
            , (ProgressBar) bindings[27]
            , (TextView) bindings[28]
            , (TextView) bindings[29]
            , (TextView) bindings[30]
            , (TextView) bindings[31]
            , (TextView) bindings[32]
            , (TextView) bindings[33]
            , (TextView) bindings[34]
            , (LinearLayout) bindings[35]
            , (TextView) bindings[36]
            , (TextView) bindings[37]
            , (Button) bindings[38]
            , (TextView) bindings[39]
            , (Button) bindings[40]
            );
        // Slot 0 is the root view itself, which mapBindings fills without any id entry.
        this.mboundView0 = (View) bindings[0];
        // Clears the layout's binding tag on the root; setRootTag then attaches this binding to
        // the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning rather than OR-ing loses nothing here, because no flag bit other than 0x2
            // is ever set.
            mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings; the flags stay at 0x2 until it runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock that invalidateAll and executeBindings write with, so a caller
        // on another thread sees a consistent value.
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
        // Any other id returns false, telling the caller this layout has no such variable. A value
        // that is not a GoalCardViewModel throws ClassCastException.
        if (BindingIds.viewModel == variableId) {
            setViewModel((GoalCardViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * No expression reads the view model, so storing it is all there is to do.
     */
    @Override
    public void setViewModel(@Nullable GoalCardViewModel ViewModel) {
        // No dirty bit is set and no rebind is requested, so a new model changes nothing on
        // screen.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable field is ever registered, so no change can trigger a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing to bind: the flags are only cleared.
        synchronized(this) {
            // After this, hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
