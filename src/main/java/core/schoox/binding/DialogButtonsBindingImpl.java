/*
 * Concrete binding for the dialog-buttons layout. The public constructor locates six views with
 * mapBindings. The private constructor hands four buttons to DialogButtonsBinding, keeps the root
 * layout and question text itself, and then calls invalidateAll to schedule a pass.
 * executeBindings later writes fixed labels through ViewHelper.setTranslatedText. The layout has
 * no variables or observed fields, so the only dirty bit is 0x1, which invalidateAll sets and
 * executeBindings clears under the object's lock.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DialogButtonsBindingImpl extends DialogButtonsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No view is looked up by id, so all six entries of the bindings array, indices 0 to 5,
        // are views this class touches.
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.TextView questionText;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x1 before the
     * object is returned.
     */
    private long mDirtyFlags = -1L;

    public DialogButtonsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(
            bindingComponent,
            root,
            mapBindings(
                bindingComponent,
                root,
                6,
            sIncludes,
            sViewsWithIds
        )
        );
    }

    private DialogButtonsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Index order differs from argument order: bindings[4] becomes secondButton and
        // bindings[3] becomes thirdButton. If the layout's view order changes, these indices have
        // to change with it.
        super(
            bindingComponent,
            root,
            0,
            (android.widget.Button) bindings[2],
            (android.widget.Button) bindings[4],
            (android.widget.Button) bindings[3],
            (android.widget.Button) bindings[5]
        );
        // Resets the tag of every mapped view to null once the bindings array has been consumed,
        // covering slots 0 to 5.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.thirdButton.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.questionText = (android.widget.TextView) bindings[1];
        this.questionText.setTag(null);
        this.fourthButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag, including the initial -1, means executeBindings still has work to
            // do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, which is enough because 0x1 is the only bit this class
            // tests.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All five labels are constants, so they change only on the first pass or after invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            core.schoox.utils.ViewHelper.setTranslatedText(this.firstButton, "No");
            core.schoox.utils.ViewHelper.setTranslatedText(this.secondButton, "Later");
            core.schoox.utils.ViewHelper.setTranslatedText(this.thirdButton, "Yes");
            core.schoox.utils.ViewHelper.setTranslatedText(this.questionText, "Enjoy using Ultipro?");
            core.schoox.utils.ViewHelper.setTranslatedText(this.fourthButton, "Submit");
        }
    }
}
