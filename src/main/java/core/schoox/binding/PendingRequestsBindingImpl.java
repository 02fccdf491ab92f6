/*
 * Binds the pending requests layout to its view model. It maps the view tree into typed fields,
 * observes the model's loadingState LiveData in slot 0, writes five fixed translated labels and
 * passes the loading value to an empty-state frame. Setters and the LiveData callback only OR bits
 * into mDirtyFlags and request a rebind, and executeBindings copies and clears those bits under
 * the lock and applies only the affected parts. Bit 0x4 from invalidateAll is the only one that
 * writes labels; any of 0x1, 0x2 or 0x4 re-reads loadingState and updates the frame.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import core.schoox.ViewIds;

public class PendingRequestsBindingImpl extends PendingRequestsBinding {
  @Nullable
  
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Ids fill slots 7 to 16 and slots 0 to 6 come from layout tags, which gives 17 in all; the
    // constructor clears tags only on tag-located views.
    sViewsWithIds.put(ViewIds.toolbar, 7);
    sViewsWithIds.put(ViewIds.emptyLayout, 8);
    sViewsWithIds.put(ViewIds.dividerView, 9);
    sViewsWithIds.put(ViewIds.thirdFrame, 10);
    sViewsWithIds.put(ViewIds.requestsList, 11);
    sViewsWithIds.put(ViewIds.footerView, 12);
    sViewsWithIds.put(ViewIds.firstFrame, 13);
    sViewsWithIds.put(ViewIds.itemsList, 14);
    sViewsWithIds.put(ViewIds.secondFrame, 15);
    sViewsWithIds.put(ViewIds.addFab, 16);
  }
  /**
   * Slot 5 is held here because the base class has no field for it; it is the view driven by
   * loadingState.
   */
  @NonNull
  private final FrameLayout emptyFrame;

  public PendingRequestsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private PendingRequestsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local field, matching the single LiveData slot used in executeBindings.
    super(bindingComponent, root, 1
      , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[16]
      , (android.widget.Button) bindings[3]
      , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
      , (android.widget.TextView) bindings[1]
      , (android.widget.Button) bindings[2]
      , (android.widget.FrameLayout) bindings[13]
      , (android.widget.FrameLayout) bindings[15]
      , (androidx.recyclerview.widget.RecyclerView) bindings[14]
      , (android.widget.TextView) bindings[6]
      , (android.widget.LinearLayout) bindings[8]
      , (android.widget.FrameLayout) bindings[10]
      , (android.widget.TextView) bindings[4]
      , (androidx.recyclerview.widget.RecyclerView) bindings[11]
      , (android.view.View) bindings[9]
      , (android.view.View) bindings[12]
      , (androidx.appcompat.widget.Toolbar) bindings[7]
      );
    this.createButton.setTag(null);
    this.coordinatorLayout.setTag(null);
    this.titleLabel.setTag(null);
    this.actionButton.setTag(null);
    this.emptyFrame = (android.widget.FrameLayout) bindings[5];
    this.emptyFrame.setTag(null);
    this.countLabel.setTag(null);
    this.emptyLabel.setTag(null);
    // Tagging the root before invalidateAll lets the binding be looked up from the view;
    // invalidateAll then schedules the first bind with bit 0x4.
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Sets rather than ORs 0x4, because a full bind covers every other bit.
   */
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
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

  /**
   * Only the viewModel id is accepted; any other id returns false without changing state.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (core.schoox.BindingIds.viewModel == variableId) {
      setViewModel((core.schoox.credits.pending_requests.PendingRequestsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable core.schoox.credits.pending_requests.PendingRequestsViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(core.schoox.BindingIds.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the only registered field; other ids report no change.
    switch (localFieldId) {
      case 0 :
        return onChangeLoadingState((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  /**
   * Only BindingIds.all marks bit 0x1 and returns true; other field ids are ignored.
   */
  private boolean onChangeLoadingState(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLoadingState, int fieldId) {
    if (fieldId == core.schoox.BindingIds.all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Copying and then zeroing under the lock means a change during the bind sets a new bit for
    // the next pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Boolean viewModelLoadingStateGetValue = null;
    core.schoox.credits.pending_requests.PendingRequestsViewModel viewModel = mViewModel;

    // A new model, a new loading value or a full invalidate each requires reading loadingState
    // again.
    if ((dirtyFlags & 0x7L) != 0) {



    LiveData<java.lang.Boolean> viewModelLoadingState = null;
        // With a null model, slot 0 is registered against null and the value below stays null.
        if (viewModel != null) {
          // read viewModel.loadingState
          viewModelLoadingState = viewModel.getLoadingState();
        }
        updateLiveDataRegistration(0, viewModelLoadingState);


        if (viewModelLoadingState != null) {
          // read viewModel.loadingState.getValue()
          viewModelLoadingStateGetValue = viewModelLoadingState.getValue();
        }
    }
    // Labels are written only on a full invalidate, so model or loading changes never rewrite
    // them.
    if ((dirtyFlags & 0x4L) != 0) {

      core.schoox.utils.ViewHelper.setTranslatedText(this.createButton, "All Time");
      core.schoox.utils.ViewHelper.setTranslatedText(this.titleLabel, "Credit Requirement Rules");
      core.schoox.utils.ViewHelper.setTranslatedText(this.actionButton, "Current Period");
      core.schoox.utils.ViewHelper.setTranslatedText(this.countLabel, "Pending Requests");
      core.schoox.utils.ViewHelper.setTranslatedText(this.emptyLabel, "No Credits to show");
    }
    // The frame receives the raw Boolean, null included: loadingState = true passes true, and an
    // unset LiveData passes null.
    if ((dirtyFlags & 0x7L) != 0) {

      core.schoox.utils.ViewHelper.setVisibleOrGone(this.emptyFrame, viewModelLoadingStateGetValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = -1L;
  /* flag mapping
      flag 0 (0x1L): viewModel.loadingState
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
