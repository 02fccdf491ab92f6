/*
 * Concrete binding for the radio row. mapBindings places the root LinearLayout at slot 0 and the
 * button and label at slots 1 and 2 via viewIdMap, and the constructor passes the latter two up
 * and keeps the root privately. With no variables and no observable fields, the bind cycle reduces
 * to setting and clearing a dirty flag.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;

public class RadioItemDetailBinding extends RadioItemBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(ViewIds.radio_button, 1);
        sparseIntArray.put(ViewIds.radio_label, 2);
    }

    private long dirtyFlags = -1L;
    private final LinearLayout containerLayout;

    public RadioItemDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIdMap));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1L is the only flag this binding uses, and its value matters only in being nonzero
            // for hasPendingBindings.
            dirtyFlags = 1L;
        }

        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }

    }

    private RadioItemDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RadioButton) bindings[1]
                , (TextView) bindings[2]
        );
        // Slot 0 is where mapBindings puts the root, so this cast and the setTag below act on the
        // layout's top view.
        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.setRootTag(root);
        // look for any pending rebinds
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
