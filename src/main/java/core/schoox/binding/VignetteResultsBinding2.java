/*
 * Connects the views of a vignette screen to LiveData values exposed by a VignetteViewModel,
 * keeping their text, visibility, enabled state and progress in step with the model. The model
 * arrives through setVignette or setVariable, and LiveData changes arrive through onFieldChange;
 * each path only sets bits in a shared dirty mask and asks for a rebind. executeBindings later
 * takes and clears that mask, re-reads and re-registers just the LiveData whose bits are set, then
 * writes just the views that depend on them. Every read and write of the mask synchronizes on the
 * binding object.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.utils.StringUtils;
import core.schoox.utils.ViewHelper;
import core.schoox.vignettes.VignetteViewModel;

/**
 * Dirty-bit layout: bits 0 to 28 each stand for one LiveData slot, with bit n equal to 1 << n; bit
 * 29 (0x20000000) marks a new vignette and bit 30 (0x40000000) a full invalidation. Bits 31 and 32
 * appear only in the local copy inside executeBindings. Nearly every mask in executeBindings is a
 * slot bit OR 0x60000000, so setting the model or invalidating refreshes every slot; for example
 * the submit button's enabled state uses 0x62000000, which is slot 25 plus bits 29 and 30.
 */
public class VignetteResultsBinding2 extends VignetteFormBinding {

    /**
     * Null because this layout binds no included layouts, which is what mapBindings is told
     * through this argument.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by their id: each entry pairs a view id with its index in the 50-slot array that
     * mapBindings fills, using indices 43 to 49.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // Filled once when the class loads; the constructor reads the same indices, such as 44 for
        // the toolbar and 49 for the progress bar, when it passes views to the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.headerLayout, 43);
        sViewsWithIds.put(ViewIds.toolbar, 44);
        sViewsWithIds.put(ViewIds.logoContainer, 45);
        sViewsWithIds.put(ViewIds.logoImage, 46);
        sViewsWithIds.put(ViewIds.divider, 47);
        sViewsWithIds.put(ViewIds.loadingLayout, 48);
        sViewsWithIds.put(ViewIds.loadingProgress, 49);
    }

    /**
     * Starts with every bit set. The constructor replaces this with the full-rebind bit through
     * invalidateAll, so it never reaches executeBindings with all bits set.
     */
    private long mDirtyFlags = -1L;
    // views
    private final TextView mboundView12;
    /**
     * The views below have no superclass field; the number in each name is the view's index in the
     * bindings array. This frame's visibility follows slot 23 (getNavHidden), together with
     * listContainer.
     */
    private final FrameLayout mboundView14;
    /**
     * Label set to "Passing Score" on full invalidation only; the value beside it is written to
     * mboundView16.
     */
    private final TextView mboundView15;
    /**
     * Text from slot 3 (getNextSectionTitle), rewritten when bit 3 or bit 29 or bit 30 is set.
     */
    private final TextView mboundView16;
    /**
     * Static "Results" label, written only when bit 30 is set.
     */
    private final TextView mboundView17;
    /**
     * Static label whose visibility follows whether slot 17 (getCourseTitle) holds a non-empty
     * string, the same flag that mboundView4 receives.
     */
    private final TextView mboundView3;
    /**
     * Visibility follows slot 4 (getContentVisible), shared with mboundView36 and itemsList.
     */
    private final FrameLayout mboundView30;
    /**
     * Static "Prev" label, written with the other labels on full invalidation.
     */
    private final TextView mboundView32;
    /**
     * Visibility is the negation of slot 20 (getHasPreviousSection), while errorFrame's enabled
     * state takes the value itself, so a null value gives true here and false there.
     */
    private final FrameLayout mboundView33;
    /**
     * Visibility follows slot 12 (getLastSection), the same flag the submit button receives.
     */
    private final FrameLayout mboundView34;
    /**
     * Visibility follows slot 4, exactly like mboundView30.
     */
    private final FrameLayout mboundView36;
    /**
     * Static "Next" label, written with the other labels on full invalidation.
     */
    private final TextView mboundView38;
    /**
     * Visibility is the negation of slot 9 (getNextEnabled), recomputed only when bit 9, bit 29 or
     * bit 30 is set.
     */
    private final FrameLayout mboundView39;
    /**
     * Shows the slot 17 string; its visibility flag is true only when that string is non-empty.
     */
    private final TextView mboundView4;
    /**
     * Visibility is the negation of slot 1 (getFirstSection); a null value unboxes to false, so
     * the flag it receives becomes true.
     */
    private final FrameLayout mboundView40;
    /**
     * Text and visibility both come from slot 8 (getVignetteStatus); the visibility flag is false
     * for null or empty text.
     */
    private final TextView mboundView41;
    /**
     * Visibility follows slot 19 (getBackVisible) and nothing else.
     */
    private final FrameLayout mboundView8;

    /**
     * Public entry point: mapBindings walks the view tree under root and fills an array of 50
     * views at indices 0 to 49, of which 43 to 49 come from sViewsWithIds.
     */
    public VignetteResultsBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 50, sIncludes, sViewsWithIds));
    }

    /**
     * The array is built in the public constructor and handed through this(...) because Java
     * requires the super call to come first, and the superclass needs views taken from that array.
     */
    private VignetteResultsBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 29 is the number of LiveData observer slots, 0 to 28, matching the cases in
        // onFieldChange. Arguments must follow the superclass constructor's parameter order and
        // types; the four nulls leave those superclass view fields null for this layout, so any
        // code reading them here gets null.
        super(bindingComponent, root, 29
                , (AppCompatButton) bindings[25]
                , (View) bindings[47]
                , null
                , (AppCompatImageView) bindings[22]
                , (CoordinatorLayout) bindings[0]
                , (TextView) bindings[23]
                , null
                , (AppCompatButton) bindings[35]
                , (LinearLayout) bindings[48]
                , (Button) bindings[21]
                , (FrameLayout) bindings[42]
                , (ProgressBar) bindings[49]
                , (FrameLayout) bindings[37]
                , (FrameLayout) bindings[31]
                , (ProgressBar) bindings[24]
                , (AppCompatButton) bindings[29]
                , (ImageView) bindings[46]
                , (RelativeLayout) bindings[10]
                , (TextView) bindings[18]
                , (LinearLayout) bindings[45]
                , (AppCompatButton) bindings[28]
                , (AppCompatButton) bindings[26]
                , (RelativeLayout) bindings[43]
                , (LinearLayout) bindings[11]
                , (ScrollView) bindings[1]
                , (RecyclerView) bindings[9]
                , (TextView) bindings[20]
                , (AppCompatButton) bindings[27]
                , (LinearLayout) bindings[2]
                , (TextView) bindings[7]
                , (View) bindings[6]
                , (TextView) bindings[5]
                , (Toolbar) bindings[44]
                , (RelativeLayout) bindings[19]
                , null
                , (TextView) bindings[13]
                , null
        );
        // Clears the tag on each bound view once mapBindings has placed it in the array.
        this.backButton.setTag(null);
        this.coverImage.setTag(null);
        this.coordinator.setTag(null);
        this.titleText.setTag(null);
        this.submitButton.setTag(null);
        this.cancelButton.setTag(null);
        this.loadingFrame.setTag(null);
        // Fields for views without a superclass field are filled from the same array indices their
        // names carry.
        this.mboundView12 = (TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (FrameLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (FrameLayout) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView32 = (TextView) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView33 = (FrameLayout) bindings[33];
        this.mboundView33.setTag(null);
        this.mboundView34 = (FrameLayout) bindings[34];
        this.mboundView34.setTag(null);
        this.mboundView36 = (FrameLayout) bindings[36];
        this.mboundView36.setTag(null);
        this.mboundView38 = (TextView) bindings[38];
        this.mboundView38.setTag(null);
        this.mboundView39 = (FrameLayout) bindings[39];
        this.mboundView39.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView40 = (FrameLayout) bindings[40];
        this.mboundView40.setTag(null);
        this.mboundView41 = (TextView) bindings[41];
        this.mboundView41.setTag(null);
        this.mboundView8 = (FrameLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.contentFrame.setTag(null);
        this.errorFrame.setTag(null);
        this.uploadBar.setTag(null);
        this.nextButton.setTag(null);
        this.headerLayout.setTag(null);
        this.subtitleText.setTag(null);
        this.deleteButton.setTag(null);
        this.editButton.setTag(null);
        this.listContainer.setTag(null);
        this.scrollView.setTag(null);
        this.itemsList.setTag(null);
        this.countText.setTag(null);
        this.shareButton.setTag(null);
        this.bottomContainer.setTag(null);
        this.dateText.setTag(null);
        this.divider.setTag(null);
        this.statusText.setTag(null);
        this.emptyLayout.setTag(null);
        this.hintText.setTag(null);
        // Marks the root so the binding can be found from its view. This must run before
        // invalidateAll, which schedules the first rebind.
        setRootTag(root);
        // Replaces the initial all-ones mask with bit 30 alone, so the first executeBindings reads
        // every slot and also writes the static labels, which no other bit triggers.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, including the bit 30 left by the constructor before the first
            // pass has run.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base class calls this with the slot number that was passed to
        // updateLiveDataRegistration in executeBindings; returning true asks it to schedule a
        // rebind, and unknown slots return false. Slot numbers, these cases, the handler bits and
        // the masks in executeBindings must stay aligned, or a change in one LiveData would
        // refresh the wrong views.
        switch (localFieldId) {
        case 0 :
            return onObservable0Changed((LiveData<java.lang.Boolean>) object, fieldId);
        case 1 :
            return onObservable1Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 2 :
            return onObservable2Changed((LiveData<java.lang.Boolean>) object, fieldId);
        case 3 :
            return onObservable3Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        case 4 :
            return onObservable4Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 5 :
            return onObservable5Changed((LiveData<java.lang.Boolean>) object, fieldId);
        case 6 :
            return onObservable6Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 7 :
            return onObservable7Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 8 :
            return onObservable8Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        case 9 :
            return onObservable9Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 10 :
            return onObservable10Changed((LiveData<java.lang.String>) object, fieldId);
        case 11 :
            return onObservable11Changed((LiveData<java.lang.String>) object, fieldId);
        case 12 :
            return onObservable12Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 13 :
            return onObservable13Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        case 14 :
            return onObservable14Changed((LiveData<java.lang.String>) object, fieldId);
        case 15 :
            return onObservable15Changed((LiveData<java.lang.String>) object, fieldId);
        case 16 :
            return onObservable16Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        case 17 :
            return onObservable17Changed((LiveData<java.lang.String>) object, fieldId);
        case 18 :
            return onObservable18Changed((LiveData<java.lang.Integer>) object, fieldId);
        case 19 :
            return onObservable19Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 20 :
            return onObservable20Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 21 :
            return onObservable21Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 22 :
            return onObservable22Changed((LiveData<java.lang.Boolean>) object, fieldId);
        case 23 :
            return onObservable23Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 24 :
            return onObservable24Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        case 25 :
            return onObservable25Changed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        case 26 :
            return onObservable26Changed((LiveData<java.lang.Boolean>) object, fieldId);
        case 27 :
            return onObservable27Changed((LiveData<java.lang.Boolean>) object, fieldId);
        case 28 :
            return onObservable28Changed((LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler ORs in the bit for its slot, 1 << slot, so slot 0 gives 0x1. Only a change
     * reported with BindingIds.all counts; any other field id returns false and schedules nothing.
     */
    private boolean onObservable0Changed(LiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 feeds both the proceed flags and the next-button enabled state, so bit 0x2 sits
     * inside mask 0x60000002 and the navigation mask 0x60000202.
     */
    private boolean onObservable1Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable2Changed(LiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable3Changed(androidx.lifecycle.MutableLiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable4Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable5Changed(LiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable6Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable7Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable8Changed(androidx.lifecycle.MutableLiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9, bit 0x200, is the other input to the navigation mask 0x60000202.
     */
    private boolean onObservable9Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10 sets 0x400, which the statusText block in executeBindings tests through 0x60000400.
     */
    private boolean onObservable10Changed(LiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable11Changed(LiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable12Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable13Changed(androidx.lifecycle.MutableLiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable14Changed(LiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable15Changed(LiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable16Changed(androidx.lifecycle.MutableLiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable17Changed(LiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 18 sets 0x40000 (1 << 18), which matches only the progress mask 0x60040000, so a
     * progress change touches just uploadBar.
     */
    private boolean onObservable18Changed(LiveData<java.lang.Integer> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable19Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable20Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable21Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable22Changed(LiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable23Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable24Changed(androidx.lifecycle.MutableLiveData<java.lang.String> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable25Changed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable26Changed(LiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }
    private boolean onObservable27Changed(LiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 28 is the highest slot at 0x10000000; the next bit up, 0x20000000, belongs to
     * setVignette.
     */
    private boolean onObservable28Changed(LiveData<java.lang.Boolean> observable, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                    mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setVignette(VignetteViewModel vignette) {
        this.vignette = vignette;
        synchronized (this) {
            mDirtyFlags |= 0x20000000L;
        }
        notifyPropertyChanged(BindingIds.vignette);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: bit 30 is in every slot mask, so any pending slot bits are
            // covered and can be dropped.
            mDirtyFlags = 0x40000000L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        if (core.schoox.BindingIds.vignette == variableId) {
            setVignette((VignetteViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the mask in one locked step means a change that lands during
            // this pass sets bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Read once so the whole pass works against one model, even if setVignette stores a new
        // one meanwhile.
        VignetteViewModel vignette = this.vignette;
        // Given a starting value because the slot 28 block leaves it unassigned when its LiveData
        // is null, and it is still read when writing nextButton's visibility.
        Boolean restartVisible = null;
        // Declared outside the blocks so the slot 1 re-read after them can fall back to it.
        androidx.lifecycle.MutableLiveData<Boolean> canProceedData = null;
        Boolean canProceed;
        Boolean coverVisible;
        boolean navigationEnabled;
        boolean subtitleVisible;
        boolean descriptionVisible;
        boolean assumptionVisible;
        boolean previousDisabled;
        Boolean footerVisible;
        Boolean startVisible;
        Boolean retakeVisible;
        String footerMessage;
        String subtitle;
        String caption;
        Boolean submitVisible;
        String score;
        String summary;
        String description;
        String resultText;
        Boolean infoVisible;
        boolean previousEnabled;
        Boolean resultsVisible;
        String backButtonText;
        boolean submitEnabled;
        Boolean resumeVisible;
        boolean navigationDisabled;
        boolean proceedAllowed;
        boolean proceedBlocked;
        String assumption;
        int progress;
        Boolean backButtonVisible;
        boolean footerMessageVisible;
        Boolean scoreVisible;
        String passingScore;
        Boolean overlayVisible;
        Boolean questionsVisible;
        Boolean contentVisible;

        // 0x7fffffff covers bits 0 to 30. When none is set, the else branch gives each value its
        // default and no write below runs, since every write mask falls inside these bits or tests
        // bit 32, which only this branch can set.
        if ((dirtyFlags & 0x7fffffffL) != 0L) {
            // Each block tests its slot bit plus bits 29 and 30. Example: dirtyFlags 0x1 passes
            // here; dirtyFlags 0x2 skips, backButtonVisible stays null, and the matching write to
            // backButton is skipped by the same mask.
            if ((dirtyFlags & 0x60000001L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getStoryVisible();
                }
                // Registers the current LiveData in slot 0, replacing any earlier one; with a null
                // model null is passed, and the slot's earlier LiveData is no longer tracked.
                updateLiveDataRegistration(0, data);
                // A LiveData that holds no value yet yields null here.
                backButtonVisible = data != null ? data.getValue() : null;
            } else {
                backButtonVisible = null;
            }
            if ((dirtyFlags & 0x60000002L) != 0L) {
                canProceedData = null;
                if (vignette != null) {
                    canProceedData = vignette.getFirstSection();
                }
                updateLiveDataRegistration(1, canProceedData);
                canProceed = canProceedData != null ? canProceedData.getValue() : null;
                // safeUnbox turns null into false, so an unset LiveData counts as not allowed and
                // proceedBlocked becomes true.
                proceedAllowed = ViewDataBinding.safeUnbox(canProceed);
                proceedBlocked = !proceedAllowed;
            } else {
                canProceedData = null;
                canProceed = null;
                proceedAllowed = false;
                proceedBlocked = false;
            }
            if ((dirtyFlags & 0x60000004L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getStartVisible();
                }
                updateLiveDataRegistration(2, data);
                startVisible = data != null ? data.getValue() : null;
            } else {
                startVisible = null;
            }
            if ((dirtyFlags & 0x60000008L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getNextSectionTitle();
                }
                updateLiveDataRegistration(3, data);
                passingScore = data != null ? data.getValue() : null;
            } else {
                passingScore = null;
            }
            if ((dirtyFlags & 0x60000010L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getContentVisible();
                }
                updateLiveDataRegistration(4, data);
                questionsVisible = data != null ? data.getValue() : null;
            } else {
                questionsVisible = null;
            }
            if ((dirtyFlags & 0x60000020L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getCanContinue();
                }
                updateLiveDataRegistration(5, data);
                contentVisible = data != null ? data.getValue() : null;
            } else {
                contentVisible = null;
            }
            if ((dirtyFlags & 0x60000040L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getTimerVisible();
                }
                updateLiveDataRegistration(6, data);
                coverVisible = data != null ? data.getValue() : null;
            } else {
                coverVisible = null;
            }
            if ((dirtyFlags & 0x60000080L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getRetakeVisible();
                }
                updateLiveDataRegistration(7, data);
                retakeVisible = data != null ? data.getValue() : null;
            } else {
                retakeVisible = null;
            }
            if ((dirtyFlags & 0x60000100L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getVignetteStatus();
                }
                updateLiveDataRegistration(8, data);
                footerMessage = data != null ? data.getValue() : null;
                // Example: null or "" gives false and "abc" gives true, following
                // StringUtils.isNullOrEmpty.
                footerMessageVisible = !StringUtils.isNullOrEmpty(footerMessage);
            } else {
                footerMessage = null;
                footerMessageVisible = false;
            }
            // Slot 1 and slot 9 both feed the next-button enabled state, so a change in either
            // one, or bit 29 or 30, runs this block and re-reads getNextEnabled.
            long navigationFlags = dirtyFlags & 0x60000202L;
            if (navigationFlags != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getNextEnabled();
                }
                updateLiveDataRegistration(9, data);
                navigationEnabled = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
                if (navigationFlags != 0L) {
                    // remember which branch of the next-button condition has to be evaluated
                    if (navigationEnabled) {
                        // Bit 32 (0x100000000) exists only in this local copy; it sends the pass
                        // into the slot 1 re-read after the large block.
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x80000000L;
                    }
                }
                // Narrower than navigationFlags: mboundView39 depends only on slot 9, so a change
                // in slot 1 alone leaves navigationDisabled false and its write is skipped by the
                // same mask.
                if ((dirtyFlags & 0x60000200L) != 0L) {
                    navigationDisabled = !navigationEnabled;
                } else {
                    navigationDisabled = false;
                }
            } else {
                navigationEnabled = false;
                navigationDisabled = false;
            }
            if ((dirtyFlags & 0x60000400L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getStoryTitle();
                }
                updateLiveDataRegistration(10, data);
                subtitle = data != null ? data.getValue() : null;
                // The same non-empty test; statusText's visibility receives this flag.
                subtitleVisible = !StringUtils.isNullOrEmpty(subtitle);
            } else {
                subtitle = null;
                subtitleVisible = false;
            }
            if ((dirtyFlags & 0x60000800L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getTimerText();
                }
                updateLiveDataRegistration(11, data);
                caption = data != null ? data.getValue() : null;
            } else {
                caption = null;
            }
            if ((dirtyFlags & 0x60001000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getLastSection();
                }
                updateLiveDataRegistration(12, data);
                submitVisible = data != null ? data.getValue() : null;
            } else {
                submitVisible = null;
            }
            if ((dirtyFlags & 0x60002000L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getPreviousSectionTitle();
                }
                updateLiveDataRegistration(13, data);
                score = data != null ? data.getValue() : null;
            } else {
                score = null;
            }
            if ((dirtyFlags & 0x60004000L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getSectionText();
                }
                updateLiveDataRegistration(14, data);
                summary = data != null ? data.getValue() : null;
            } else {
                summary = null;
            }
            if ((dirtyFlags & 0x60008000L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getStoryBody();
                }
                updateLiveDataRegistration(15, data);
                description = data != null ? data.getValue() : null;
                // The non-empty flag drives both dateText and divider.
                descriptionVisible = !StringUtils.isNullOrEmpty(description);
            } else {
                description = null;
                descriptionVisible = false;
            }
            if ((dirtyFlags & 0x60010000L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getErrorMessage();
                }
                updateLiveDataRegistration(16, data);
                resultText = data != null ? data.getValue() : null;
            } else {
                resultText = null;
            }
            if ((dirtyFlags & 0x60020000L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getCourseTitle();
                }
                updateLiveDataRegistration(17, data);
                assumption = data != null ? data.getValue() : null;
                // The flag drives both mboundView3 and mboundView4, while only mboundView4 shows
                // the string.
                assumptionVisible = !StringUtils.isNullOrEmpty(assumption);
            } else {
                assumption = null;
                assumptionVisible = false;
            }
            if ((dirtyFlags & 0x60040000L) != 0L) {
                LiveData<Integer> data = null;
                if (vignette != null) {
                    data = vignette.getProgressPercent();
                }
                updateLiveDataRegistration(18, data);
                // safeUnbox maps a null percent to 0.
                progress = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
            } else {
                progress = 0;
            }
            if ((dirtyFlags & 0x60080000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getBackVisible();
                }
                updateLiveDataRegistration(19, data);
                infoVisible = data != null ? data.getValue() : null;
            } else {
                infoVisible = null;
            }
            if ((dirtyFlags & 0x60100000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getHasPreviousSection();
                }
                updateLiveDataRegistration(20, data);
                // Both flags come from one value; a null value gives previousEnabled false and
                // previousDisabled true.
                previousEnabled = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
                previousDisabled = !previousEnabled;
            } else {
                previousEnabled = false;
                previousDisabled = false;
            }
            if ((dirtyFlags & 0x60200000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getHasNextSection();
                }
                updateLiveDataRegistration(21, data);
                resultsVisible = data != null ? data.getValue() : null;
            } else {
                resultsVisible = null;
            }
            if ((dirtyFlags & 0x60400000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.isLoading();
                }
                updateLiveDataRegistration(22, data);
                overlayVisible = data != null ? data.getValue() : null;
            } else {
                overlayVisible = null;
            }
            if ((dirtyFlags & 0x60800000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getNavHidden();
                }
                updateLiveDataRegistration(23, data);
                scoreVisible = data != null ? data.getValue() : null;
            } else {
                scoreVisible = null;
            }
            if ((dirtyFlags & 0x61000000L) != 0L) {
                LiveData<String> data = null;
                if (vignette != null) {
                    data = vignette.getGoToSectionLabel();
                }
                updateLiveDataRegistration(24, data);
                backButtonText = data != null ? data.getValue() : null;
            } else {
                backButtonText = null;
            }
            if ((dirtyFlags & 0x62000000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getCanFinish();
                }
                updateLiveDataRegistration(25, data);
                // Null unboxes to false, so setEnabled receives false until slot 25 holds true.
                submitEnabled = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
            } else {
                submitEnabled = false;
            }
            if ((dirtyFlags & 0x64000000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getResumeVisible();
                }
                updateLiveDataRegistration(26, data);
                resumeVisible = data != null ? data.getValue() : null;
            } else {
                resumeVisible = null;
            }
            if ((dirtyFlags & 0x68000000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getSectionLoaded();
                }
                updateLiveDataRegistration(27, data);
                footerVisible = data != null ? data.getValue() : null;
            } else {
                footerVisible = null;
            }
            if ((dirtyFlags & 0x70000000L) != 0L) {
                LiveData<Boolean> data = null;
                if (vignette != null) {
                    data = vignette.getRestartVisible();
                }
                updateLiveDataRegistration(28, data);
                // When data is null, restartVisible keeps the null given at its declaration.
                if (data != null) {
                    restartVisible = data.getValue();
                }
            }
        } else {
            // Defaults used when no bit from 0 to 30 is set; none of them reaches a view, because
            // each write below is guarded by a mask inside those bits.
            questionsVisible = null;
            scoreVisible = null;
            backButtonVisible = null;
            backButtonText = null;
            caption = null;
            coverVisible = null;
            submitVisible = null;
            overlayVisible = null;
            passingScore = null;
            assumption = null;
            canProceed = null;
            footerMessage = null;
            infoVisible = null;
            restartVisible = null;
            resultsVisible = null;
            resultText = null;
            resumeVisible = null;
            retakeVisible = null;
            contentVisible = null;
            summary = null;
            startVisible = null;
            description = null;
            subtitle = null;
            footerVisible = null;
            score = null;
            submitEnabled = false;
            navigationEnabled = false;
            progress = 0;
            footerMessageVisible = false;
            navigationDisabled = false;
            previousEnabled = false;
            proceedAllowed = false;
            subtitleVisible = false;
            proceedBlocked = false;
            descriptionVisible = false;
            assumptionVisible = false;
            previousDisabled = false;
        }

        if ((dirtyFlags & 0x100000000L) != 0L) {
            // Runs only when navigation was found enabled. It fetches the slot 1 LiveData again
            // and re-registers it; with a null model it falls back to canProceedData, and with a
            // null LiveData to the canProceed value read earlier. Example: bit 0x200 alone with
            // next enabled true sets bit 32, so proceedAllowed comes from getFirstSection even
            // though bit 0x2 was clear.
            LiveData<Boolean> data = vignette != null ? vignette.getFirstSection() : canProceedData;
            updateLiveDataRegistration(1, data);
            proceedAllowed = ViewDataBinding.safeUnbox(data != null ? data.getValue() : canProceed);
        }
        // Recomputed here because the earlier navigationFlags was local to the large block; it
        // guards the contentFrame write.
        long navigationFlags = dirtyFlags & 0x60000202L;
        // the next button is enabled only when navigation is enabled and the vignette can proceed
        boolean nextEnabled = navigationFlags != 0L ? navigationEnabled ? proceedAllowed : false : false;

        // Apply phase: each write below uses the same mask as the read that produced its value.
        if ((dirtyFlags & 0x61000000L) != 0L) {
            ViewHelper.setTranslatedText(this.backButton, backButtonText);
        }
        if ((dirtyFlags & 0x60000001L) != 0L) {
            ViewHelper.setVisibleOrGone(this.backButton, backButtonVisible);
        }
        // One flag from slot 6 drives both coverImage and titleText, while titleText's text comes
        // from slot 11.
        if ((dirtyFlags & 0x60000040L) != 0L) {
            ViewHelper.setVisibleOrGone(this.coverImage, coverVisible);
            ViewHelper.setVisibleOrGone(this.titleText, coverVisible);
        }
        if ((dirtyFlags & 0x60000800L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, caption);
        }
        // Static labels are written only on full invalidation (bit 30), so a new model through
        // setVignette alone does not rewrite them.
        if ((dirtyFlags & 0x40000000L) != 0L) {
            ViewHelper.setTranslatedText(this.submitButton, "Finish");
            ViewHelper.setTranslatedText(this.cancelButton, "Leave");
            ViewHelper.setTranslatedText(this.mboundView12, "Your Score");
            ViewHelper.setTranslatedText(this.mboundView15, "Passing Score");
            ViewHelper.setTranslatedText(this.mboundView17, "Results");
            ViewHelper.setTranslatedText(this.mboundView3, "Vignette Assumption");
            ViewHelper.setTranslatedText(this.mboundView32, "Prev");
            ViewHelper.setTranslatedText(this.mboundView38, "Next");
            ViewHelper.setTranslatedText(this.nextButton, "Restart");
            ViewHelper.setTranslatedText(this.deleteButton, "Resume");
            ViewHelper.setTranslatedText(this.editButton, "Retake");
            ViewHelper.setTranslatedText(this.shareButton, "Start");
        }
        if ((dirtyFlags & 0x60001000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.submitButton, submitVisible);
            ViewHelper.setVisibleOrGone(this.mboundView34, submitVisible);
        }
        // Enabled state takes slot 25 alone while visibility above takes slot 12, so the two
        // change independently.
        if ((dirtyFlags & 0x62000000L) != 0L) {
            this.submitButton.setEnabled(submitEnabled);
        }
        if ((dirtyFlags & 0x60400000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.loadingFrame, overlayVisible);
        }
        if ((dirtyFlags & 0x60800000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mboundView14, scoreVisible);
            ViewHelper.setVisibleOrGone(this.listContainer, scoreVisible);
        }
        if ((dirtyFlags & 0x60000008L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView16, passingScore);
        }
        if ((dirtyFlags & 0x60020000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mboundView3, assumptionVisible);
            TextViewBindingAdapter.setText(this.mboundView4, assumption);
            ViewHelper.setVisibleOrGone(this.mboundView4, assumptionVisible);
        }
        if ((dirtyFlags & 0x60000010L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mboundView30, questionsVisible);
            ViewHelper.setVisibleOrGone(this.mboundView36, questionsVisible);
            ViewHelper.setVisibleOrGone(this.itemsList, questionsVisible);
        }
        if ((dirtyFlags & 0x60100000L) != 0L) {
            // Both writes come from slot 20: mboundView33 gets the negation while errorFrame gets
            // the value.
            ViewHelper.setVisibleOrGone(this.mboundView33, previousDisabled);
            this.errorFrame.setEnabled(previousEnabled);
        }
        if ((dirtyFlags & 0x60000200L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mboundView39, navigationDisabled);
        }
        // Written only when slot 1, bit 29 or bit 30 is set; a change in slot 9 alone leaves this
        // view as it was.
        if ((dirtyFlags & 0x60000002L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mboundView40, proceedBlocked);
        }
        if ((dirtyFlags & 0x60000100L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView41, footerMessage);
            ViewHelper.setVisibleOrGone(this.mboundView41, footerMessageVisible);
        }
        if ((dirtyFlags & 0x60080000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mboundView8, infoVisible);
        }
        // Uses navigationFlags, so a change in either slot 1 or slot 9 rewrites contentFrame's
        // enabled state with nextEnabled.
        if (navigationFlags != 0L) {
            this.contentFrame.setEnabled(nextEnabled);
        }
        if ((dirtyFlags & 0x60040000L) != 0L) {
            // Receives 0 when the percent LiveData is null or holds no value.
            this.uploadBar.setProgress(progress);
        }
        // Mask 0x70000000 is slot 28 plus bits 29 and 30; restartVisible can still be null here if
        // the LiveData was null.
        if ((dirtyFlags & 0x70000000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.nextButton, restartVisible);
        }
        if ((dirtyFlags & 0x60200000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.headerLayout, resultsVisible);
        }
        if ((dirtyFlags & 0x60010000L) != 0L) {
            // The slot 16 string goes through setTranslatedText rather than the plain setText that
            // most text bindings here use.
            ViewHelper.setTranslatedText(this.subtitleText, resultText);
        }
        if ((dirtyFlags & 0x64000000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.deleteButton, resumeVisible);
        }
        if ((dirtyFlags & 0x60000080L) != 0L) {
            ViewHelper.setVisibleOrGone(this.editButton, retakeVisible);
        }
        if ((dirtyFlags & 0x60000020L) != 0L) {
            ViewHelper.setVisibleOrGone(this.scrollView, contentVisible);
            ViewHelper.setVisibleOrGone(this.bottomContainer, contentVisible);
        }
        if ((dirtyFlags & 0x60004000L) != 0L) {
            TextViewBindingAdapter.setText(this.countText, summary);
        }
        if ((dirtyFlags & 0x60000004L) != 0L) {
            ViewHelper.setVisibleOrGone(this.shareButton, startVisible);
        }
        if ((dirtyFlags & 0x60008000L) != 0L) {
            // The text and both visibilities come from slot 15; dateText and divider share one
            // non-empty flag.
            TextViewBindingAdapter.setText(this.dateText, description);
            ViewHelper.setVisibleOrGone(this.dateText, descriptionVisible);
            ViewHelper.setVisibleOrGone(this.divider, descriptionVisible);
        }
        if ((dirtyFlags & 0x60000400L) != 0L) {
            TextViewBindingAdapter.setText(this.statusText, subtitle);
            ViewHelper.setVisibleOrGone(this.statusText, subtitleVisible);
        }
        if ((dirtyFlags & 0x68000000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.emptyLayout, footerVisible);
        }
        // Last write: hintText takes the slot 13 string as read, including null.
        if ((dirtyFlags & 0x60002000L) != 0L) {
            TextViewBindingAdapter.setText(this.hintText, score);
        }
    }
}
