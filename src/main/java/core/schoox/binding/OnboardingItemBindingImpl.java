/*
 * Binds a period slot to an onboarding item row. The constructor maps two tagged views and
 * schedules a full bind, and setOnboardingTask stores the slot and marks bit 0x1. executeBindings
 * reads done, position and total from the slot and hands them to ViewHelper.setPeriodLabel for the
 * title text. Bit 0x2 comes from invalidateAll, either bit triggers the same label update, and no
 * LiveData is observed.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class OnboardingItemBindingImpl extends OnboardingItemBindingBase {
  @Nullable
  
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * No views are located by id; both come from layout tags at slots 0 and 1.
   */
  @Nullable
  
  private static final SparseIntArray sViewsWithIds = null;

  public OnboardingItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private OnboardingItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.LinearLayout) bindings[0]
      , (android.widget.TextView) bindings[1]
      );
    this.rootLayout.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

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

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the onboardingTask id is accepted; every other id returns false.
    if (core.schoox.BindingIds.onboardingTask == variableId) {
      setOnboardingTask((core.schoox.dashboard.onboarding.model.PeriodSlot) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setOnboardingTask(@Nullable core.schoox.dashboard.onboarding.model.PeriodSlot OnboardingTask) {
    this.onboardingTask = OnboardingTask;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(core.schoox.BindingIds.onboardingTask);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean onboardingTaskDone = false;
    int onboardingTaskTotal = 0;
    int onboardingTaskPosition = 0;
    core.schoox.dashboard.onboarding.model.PeriodSlot onboardingTask = this.onboardingTask;

    if ((dirtyFlags & 0x3L) != 0) {



        // With a null task the defaults stay in place, so setPeriodLabel receives false, 0 and 0.
        if (onboardingTask != null) {
          // read onboardingTask.isDone()
          onboardingTaskDone = onboardingTask.isDone();
          // read onboardingTask.getTotal()
          onboardingTaskTotal = onboardingTask.getTotal();
          // read onboardingTask.getPosition()
          onboardingTaskPosition = onboardingTask.getPosition();
        }
    }
    // Both bits lead to the same single label update.
    if ((dirtyFlags & 0x3L) != 0) {

      core.schoox.utils.ViewHelper.setPeriodLabel(this.titleText, onboardingTaskDone, onboardingTaskPosition, onboardingTaskTotal);
    }
  }
  // dirty flag
  private  long mDirtyFlags = -1L;
  /* flag mapping
      flag 0 (0x1L): onboardingTask
      flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
