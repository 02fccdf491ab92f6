/*
 * Binds an add-credits form to an AddCreditsViewModel in both directions. Four MutableLiveData
 * strings (credits, type, date, title) are pushed into their text views, and text watchers copy
 * the view text back into the same LiveData. Changes are recorded as bits in mDirtyFlags by
 * setAddCredits, invalidateAll and the LiveData observers routed through onFieldChange.
 * executeBindings later takes and clears those bits to pick which views to refresh. Static strings
 * and the watchers are applied only on the invalidate-all bit, which the constructor sets through
 * invalidateAll.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.credits.add.AddCreditsViewModel;
import core.schoox.utils.ViewHelper;

public class AddCreditBinding extends AddCreditsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views matched by resource id rather than by binding tag, each mapped to its slot in the
     * bindings array; slots 9 to 11 are filled this way and the other slots come from the views'
     * binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.toolbar, 9);
        sViewsWithIds.put(ViewIds.formLayout, 10);
        sViewsWithIds.put(ViewIds.extraButton, 11);
    }
    // listeners
    private InverseBindingListener creditsListener = new InverseBindingListener() {
        // Runs when creditsInput's text changes, once executeBindings has installed the watcher.
        // It copies the current text into viewModel.credits. It does nothing if the view model or
        // that LiveData is null, so text edited before a view model is set is not stored anywhere.
        @Override
        public void onChange() {
            // Inverse of viewModel.credits.value
            //         is viewModel.credits.setValue((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(AddCreditBinding.this.creditsInput);
            // localize variables for thread safety
            // viewModel.credits
            MutableLiveData<String> viewModelCredits = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.credits != null
            boolean viewModelCreditsJavaLangObjectNull = false;
            // viewModel
            AddCreditsViewModel viewModel = mAddCredits;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelCredits = viewModel.getCredits();

                viewModelCreditsJavaLangObjectNull = (viewModelCredits) != (null);
                if (viewModelCreditsJavaLangObjectNull) {

                    // Writing the LiveData can come back to this binding as a change on local
                    // field 0, which schedules setText on creditsInput with the same text;
                    // TextViewBindingAdapter.setText returns early when the text is unchanged, so
                    // the round trip does not loop.
                    viewModelCredits.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern as creditsListener, for dateLabel and viewModel.date. dateLabel is a plain
     * TextView, so its text changes come from code, including the setText call in executeBindings,
     * and each one is copied back into viewModel.date.
     */
    private InverseBindingListener dateListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.date.value
            //         is viewModel.date.setValue((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(AddCreditBinding.this.dateLabel);
            // localize variables for thread safety
            // viewModel.date
            MutableLiveData<String> viewModelDate = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.date != null
            boolean viewModelDateJavaLangObjectNull = false;
            // viewModel
            AddCreditsViewModel viewModel = mAddCredits;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelDate = viewModel.getDate();

                viewModelDateJavaLangObjectNull = (viewModelDate) != (null);
                if (viewModelDateJavaLangObjectNull) {

                    viewModelDate.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for typeLabel and viewModel.type; a null view model or type LiveData makes the
     * callback a no-op.
     */
    private InverseBindingListener typeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.type.value
            //         is viewModel.type.setValue((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(AddCreditBinding.this.typeLabel);
            // localize variables for thread safety
            // viewModel.type != null
            boolean viewModelTypeJavaLangObjectNull = false;
            // viewModel
            AddCreditsViewModel viewModel = mAddCredits;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.type
            MutableLiveData<String> viewModelType = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelType = viewModel.getType();

                viewModelTypeJavaLangObjectNull = (viewModelType) != (null);
                if (viewModelTypeJavaLangObjectNull) {

                    viewModelType.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern for titleInput and viewModel.title.
     */
    private InverseBindingListener titleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.title.value
            //         is viewModel.title.setValue((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(AddCreditBinding.this.titleInput);
            // localize variables for thread safety
            // viewModel.title
            MutableLiveData<String> viewModelTitle = null;
            // viewModel.title != null
            boolean viewModelTitleJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            AddCreditsViewModel viewModel = mAddCredits;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelTitle = viewModel.getTitle();

                viewModelTitleJavaLangObjectNull = (viewModelTitle) != (null);
                if (viewModelTitleJavaLangObjectNull) {

                    viewModelTitle.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * mapBindings walks the inflated view tree once and returns 12 slots, indices 0 to 11, which
     * the private constructor casts to their view types.
     */
    public AddCreditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    /**
     * The 4 passed to super is the number of local observable fields, ids 0 to 3, matching the
     * cases in onFieldChange and the updateLiveDataRegistration calls. The tags are cleared from
     * each bound view once it has been found. invalidateAll comes last, so the first rebind is
     * requested only after every view field is assigned.
     */
    private AddCreditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 4
            , (Button) bindings[3]
            , (EditText) bindings[1]
            , (CoordinatorLayout) bindings[0]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (Button) bindings[11]
            , (EditText) bindings[5]
            , (Button) bindings[8]
            , (Toolbar) bindings[9]
            , (Button) bindings[4]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[10]
            );
        this.cancelButton.setTag(null);
        this.titleInput.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.typeLabel.setTag(null);
        this.dateLabel.setTag(null);
        this.creditsInput.setTag(null);
        this.saveButton.setTag(null);
        this.uploadButton.setTag(null);
        this.fileNameLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts with every bit set so hasPendingBindings is true straight after construction; the
     * constructor's invalidateAll then replaces it with 0x20.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that every writer of mDirtyFlags uses; any non-zero bit means
        // executeBindings still has views to update.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns instead of OR-ing. Every mask checked in executeBindings (0x3f, 0x31, 0x32,
            // 0x34, 0x38 and 0x20) contains bit 0x20, so this one bit refreshes every view and any
            // earlier bits add nothing.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCredits((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelType((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelDate((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeViewModelTitle((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCredits(MutableLiveData<String> ViewModelCredits, int fieldId) {
        // Only the whole-object change id BindingIds.all marks bit 0x1; any other fieldId is
        // ignored and returns false. The LiveData argument is unused because executeBindings reads
        // the value again itself.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelType(MutableLiveData<String> ViewModelType, int fieldId) {
        // Same rule as for credits, marking bit 0x2 for type.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDate(MutableLiveData<String> ViewModelDate, int fieldId) {
        // Same rule, marking bit 0x4 for date.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(MutableLiveData<String> ViewModelTitle, int fieldId) {
        // Same rule, marking bit 0x8 for title.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setAddCredits(@Nullable AddCreditsViewModel AddCredits) {
        // Bit 0x10 is part of every LiveData mask, so replacing the view model re-reads all four
        // LiveData and moves the observer registrations to the new instances. Passing null
        // unregisters them all and writes null text to the four fields.
        this.mAddCredits = AddCredits;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only BindingIds.viewModel is accepted. A value that is not an AddCreditsViewModel fails
        // the cast with ClassCastException. Any other id returns false and changes nothing.
        if (core.schoox.BindingIds.viewModel == variableId) {
            setAddCredits((AddCreditsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a change that arrives during the pass
        // sets new bits for a later pass instead of being lost. Example: dirty 0x4 (date changed)
        // passes 0x3f and 0x34 but fails 0x31, 0x32 and 0x38, so only dateLabel gets new text.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<String> viewModelCredits = null;
        String viewModelTypeValue = null;
        String viewModelDateValue = null;
        String viewModelCreditsValue = null;
        MutableLiveData<String> viewModelDate = null;
        MutableLiveData<String> viewModelType = null;
        MutableLiveData<String> viewModelTitle = null;
        String viewModelTitleValue = null;
        AddCreditsViewModel viewModel = mAddCredits;

        if ((dirtyFlags & 0x3fL) != 0) {

                if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.credits
                        viewModelCredits = viewModel.getCredits();
                    }
                    // Moves the observer for local field 0 to whatever LiveData is current,
                    // dropping the one held for a replaced view model; a null argument only
                    // unregisters.
                    updateLiveDataRegistration(0, viewModelCredits);
                    if (viewModelCredits != null) {
                        // read viewModel.credits.value
                        viewModelCreditsValue = viewModelCredits.getValue();
                    }
                }

                if ((dirtyFlags & 0x32L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.type
                        viewModelType = viewModel.getType();
                    }
                    updateLiveDataRegistration(1, viewModelType);
                    if (viewModelType != null) {
                        // read viewModel.type.value
                        viewModelTypeValue = viewModelType.getValue();
                    }
                }

                if ((dirtyFlags & 0x34L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.date
                        viewModelDate = viewModel.getDate();
                    }
                    updateLiveDataRegistration(2, viewModelDate);
                    if (viewModelDate != null) {
                        // read viewModel.date.value
                        viewModelDateValue = viewModelDate.getValue();
                    }
                }

                if ((dirtyFlags & 0x38L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                    updateLiveDataRegistration(3, viewModelTitle);
                    if (viewModelTitle != null) {
                        // read viewModel.title.value
                        viewModelTitleValue = viewModelTitle.getValue();
                    }
                }
        }
        // Fixed hint and label strings go through ViewHelper, and the four inverse listeners are
        // installed, only on bit 0x20. The before, on and after slots of setTextWatcher are null
        // because only the inverse listener is needed.
        if ((dirtyFlags & 0x20L) != 0) {
            ViewHelper.setTranslatedText(this.cancelButton, "Cancel");
            ViewHelper.setHintText(this.titleInput, "Short title of your Certificate");
            TextViewBindingAdapter.setTextWatcher(this.titleInput, null, null, null, titleListener);
            ViewHelper.setTranslatedText(this.typeLabel, "Choose Type");
            TextViewBindingAdapter.setTextWatcher(this.typeLabel, null, null, null, typeListener);
            ViewHelper.setHintText(this.dateLabel, "Date earned");
            TextViewBindingAdapter.setTextWatcher(this.dateLabel, null, null, null, dateListener);
            ViewHelper.setHintText(this.creditsInput, "Number of credits");
            TextViewBindingAdapter.setTextWatcher(this.creditsInput, null, null, null, creditsListener);
            ViewHelper.setTranslatedText(this.saveButton, "Save");
            ViewHelper.setTranslatedText(this.uploadButton, "Upload");
            ViewHelper.setTranslatedText(this.fileNameLabel, "No file uploaded");
        }
        // The text is written after the watchers are installed, so on a full pass these setText
        // calls can fire the inverse listeners, which store the same value back into the LiveData.
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.titleInput, viewModelTitleValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.typeLabel, viewModelTypeValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.dateLabel, viewModelDateValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.creditsInput, viewModelCreditsValue);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.credits
        flag 1 (0x2L): viewModel.type
        flag 2 (0x4L): viewModel.date
        flag 3 (0x8L): viewModel.title
        flag 4 (0x10L): addCredits
        flag 5 (0x20L): invalidate all
    flag mapping end*/
}
