/*
 * Connects the list item text layout to its two TextViews without any binding expressions. The
 * constructor maps the view tree once, keeps the root FrameLayout privately and schedules one
 * bind. Because there are no variables or observed fields, executeBindings only clears the dirty
 * flag, and hasPendingBindings becomes false after that first pass.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;

public class ListItemTextBindingImpl extends ListItemTextBinding {
  @Nullable
  
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The TextViews are found by id at slots 1 and 2, and slot 0 is the tagged root, which gives
    // mapBindings a size of 3.
    sViewsWithIds.put(ViewIds.primaryText, 1);
    sViewsWithIds.put(ViewIds.secondaryText, 2);
  }
  @NonNull
  private final FrameLayout container;

  public ListItemTextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ListItemTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields, since the layout has no observable expressions.
    super(bindingComponent, root, 0
      , (android.widget.TextView) bindings[1]
      , (android.widget.TextView) bindings[2]
      );
    this.container = (android.widget.FrameLayout) bindings[0];
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x1 is the only flag, and executeBindings clears it.
      mDirtyFlags = 0x1L;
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
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No local field is ever registered, so every change report returns false.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = -1L;
  /* flag mapping
      flag 0 (0x1L): invalidateAll
    flag mapping end*/
}
