/*
 * Keeps a vignette results screen in step with a VignetteViewModel by watching thirty LiveData
 * values it exposes and copying their latest values into views. Each watched value owns one bit of
 * a dirty mask: bits 0 to 29 match local field ids 0 to 29, bit 30 marks a new view model from
 * setVignette, and bit 31 marks a full refresh from invalidateAll. Change callbacks only set bits
 * and schedule a rebind. executeBindings later takes and clears the mask, reads only the values
 * whose bits are set, and writes only the views that depend on them. The constructor must end with
 * invalidateAll so the first pass writes every view, including the fixed labels.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.utils.StringUtils;
import core.schoox.utils.ViewHelper;
import core.schoox.vignettes.VignetteViewModel;

/**
 * Extends VignetteFormBinding for the inherited view fields it writes, such as backButton and
 * submitButton. It adds as private final fields the views that only this class touches.
 */
public class VignetteResultsBinding extends VignetteFormBinding {
    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 44 to 52 of the array mapBindings fills, so views found by id rather
     * than by a binding tag still land at known indices for the constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starting at -1 sets every bit, so a pending rebind is reported even before invalidateAll runs
     * in the constructor.
     */
    private long mDirtyFlags = -1L;
    /**
     * Each of these views is taken from a fixed slot of the mapped array in the private
     * constructor, which also clears its tag.
     */
    private final TextView mNextLabel;
    private final TextView mPassingScoreLabel;
    private final TextView mPassingScoreValue;
    private final FrameLayout mPrevContainer;
    private final TextView mPrevLabel;
    private final FrameLayout mPrevFrame;
    private final FrameLayout mAssumptionFrame;
    private final TextView mAssumptionText;
    private final LinearLayout mResultsContainer;
    private final LinearLayout mResultsOverlay;
    private final TextView mResultsTitle;
    private final LinearLayout mRetakeContainer;
    private final RelativeLayout mScoreContainer;
    private final TextView mScoreValue;
    private final TextView mStatusText;
    private final TextView mYourScoreLabel;

    static {
        // Filled once when the class loads. After that it is only read, by each constructor call.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(ViewIds.headerLayout, 44);
        sViewsWithIds.put(ViewIds.toolbar, 45);
        sViewsWithIds.put(ViewIds.infoLayout, 46);
        sViewsWithIds.put(ViewIds.infoIcon, 47);
        sViewsWithIds.put(ViewIds.bottomDivider, 48);
        sViewsWithIds.put(ViewIds.inputLayout, 49);
        sViewsWithIds.put(ViewIds.inputField, 50);
        sViewsWithIds.put(ViewIds.actionsLayout, 51);
        sViewsWithIds.put(ViewIds.loadingProgress, 52);
    }

    public VignetteResultsBinding(DataBindingComponent component, View view) {
        // 53 is the slot count, one more than the highest index used (52). The array goes to the
        // private constructor, which picks views out by index.
        this(component, view, ViewDataBinding.mapBindings(component, view, 53, sIncludes, sViewsWithIds));
    }

    /**
     * Every watched value has a handler of this shape. Handler N is reached from onFieldChange for
     * local field id N and ORs in bit N, here 2 to the 3, or 8. Returning true tells the base
     * class the change counts, so it schedules a rebind. Any other observeId is ignored and
     * returns false.
     */
    private boolean onObservedChange3(LiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 9 (512) gates both the text and the visibility of mStatusText in executeBindings.
     */
    private boolean onObservedChange9(MutableLiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 512;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 18 (262144) gates mPassingScoreValue's text and the visibility of mPassingScoreValue and
     * mAssumptionText.
     */
    private boolean onObservedChange18(LiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 262144;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 25 (33554432) gates only the text of backButton.
     */
    private boolean onObservedChange25(MutableLiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 33554432;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange12(LiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 4096;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0 (1) gates only the visibility of backButton.
     */
    private boolean onObservedChange0(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 13 (8192) drives submitButton's visibility. Its enabled state has a separate bit, 26.
     */
    private boolean onObservedChange13(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 8192;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 26 (67108864) drives submitButton's enabled state, apart from its visibility.
     */
    private boolean onObservedChange26(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 67108864;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 10 (1024) is used in two places: mPrevFrame's visibility, and, together with bit 1, the
     * enabled state of contentFrame.
     */
    private boolean onObservedChange10(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 1024;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 1 (2) feeds mAssumptionFrame's visibility. Through the 0xc0000402 mask it also feeds
     * contentFrame's enabled state.
     */
    private boolean onObservedChange1(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange24(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 16777216;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange20(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 1048576;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 29 (536870912) is the highest per-value bit and sits just below bit 30, which
     * setVignette uses. So the restart mask 0xe0000000 covers bits 29 to 31.
     */
    private boolean onObservedChange29(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 536870912;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange27(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 134217728;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange8(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 256;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 2 (4) controls shareButton's visibility.
     */
    private boolean onObservedChange2(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange6(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 22 (4194304) controls loadingFrame's visibility.
     */
    private boolean onObservedChange22(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 4194304;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange7(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 128;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange4(MutableLiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    /**
     * This is the only Integer value. Its bit 19 (524288) drives uploadBar's progress.
     */
    private boolean onObservedChange19(LiveData<Integer> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 524288;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange17(MutableLiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 131072;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange21(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 2097152;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange23(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 8388608;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange15(LiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 32768;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange5(MutableLiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange16(LiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 65536;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange11(LiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 2048;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 28 (268435456) controls emptyLayout's visibility, through mask 0xd0000000.
     */
    private boolean onObservedChange28(LiveData<Boolean> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 268435456;
            }
            return true;
        }
        return false;
    }

    private boolean onObservedChange14(MutableLiveData<String> data1, int observeId) {
        if (observeId == BindingIds.all) {
            synchronized (this) {
                this.mDirtyFlags |= 16384;
            }
            return true;
        }
        return false;
    }

    /**
     * Reports true while any bit is set. That includes bit 30 or 31 with no value bit, so a newly
     * set view model alone counts as pending.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * The base class calls this when a registered LiveData changes. localFieldId is the id passed
     * to updateLiveDataRegistration in executeBindings, so each case must match the id used there
     * for the same getter. The casts are unchecked, which holds because the handlers only touch
     * the dirty mask and never read the value.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onObservedChange0((LiveData) object, fieldId);
            case 1:
                return onObservedChange1((MutableLiveData) object, fieldId);
            case 2:
                return onObservedChange2((LiveData) object, fieldId);
            case 3:
                return onObservedChange3((LiveData) object, fieldId);
            case 4:
                return onObservedChange4((MutableLiveData) object, fieldId);
            case 5:
                return onObservedChange5((MutableLiveData) object, fieldId);
            case 6:
                return onObservedChange6((MutableLiveData) object, fieldId);
            case 7:
                return onObservedChange7((LiveData) object, fieldId);
            case 8:
                return onObservedChange8((MutableLiveData) object, fieldId);
            case 9:
                return onObservedChange9((MutableLiveData) object, fieldId);
            case 10:
                return onObservedChange10((MutableLiveData) object, fieldId);
            case 11:
                return onObservedChange11((LiveData) object, fieldId);
            case 12:
                return onObservedChange12((LiveData) object, fieldId);
            case 13:
                return onObservedChange13((MutableLiveData) object, fieldId);
            case 14:
                return onObservedChange14((MutableLiveData) object, fieldId);
            case 15:
                return onObservedChange15((LiveData) object, fieldId);
            case 16:
                return onObservedChange16((LiveData) object, fieldId);
            case 17:
                return onObservedChange17((MutableLiveData) object, fieldId);
            case 18:
                return onObservedChange18((LiveData) object, fieldId);
            case 19:
                return onObservedChange19((LiveData) object, fieldId);
            case 20:
                return onObservedChange20((MutableLiveData) object, fieldId);
            case 21:
                return onObservedChange21((MutableLiveData) object, fieldId);
            case 22:
                return onObservedChange22((LiveData) object, fieldId);
            case 23:
                return onObservedChange23((MutableLiveData) object, fieldId);
            case 24:
                return onObservedChange24((LiveData) object, fieldId);
            case 25:
                return onObservedChange25((MutableLiveData) object, fieldId);
            case 26:
                return onObservedChange26((MutableLiveData) object, fieldId);
            case 27:
                return onObservedChange27((LiveData) object, fieldId);
            case 28:
                return onObservedChange28((LiveData) object, fieldId);
            case 29:
                return onObservedChange29((LiveData) object, fieldId);
            // An id outside 0 to 29 is never registered by this class, so it causes no rebind.
            default:
                return false;
        }
    }

    /**
     * Bit 30 is in every read mask in executeBindings. A new view model, or null, therefore makes
     * the next pass re-read all thirty values and move each registration to the new model's
     * LiveData. The field is stored before the rebind is requested, so that pass sees the new
     * model.
     */
    @Override
    public void setVignette(VignetteViewModel vignette) {
        this.vignette = vignette;
        synchronized (this) {
            this.mDirtyFlags |= 1073741824;
        }
        // Tells anything watching this binding's own properties that the vignette changed. The
        // view update itself comes from requestRebind.
        notifyPropertyChanged(BindingIds.vignette);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so pending per-value bits are dropped. Nothing is lost,
            // because bit 31 is in every mask: the next pass re-reads and rewrites everything, and
            // also writes the fixed labels.
            this.mDirtyFlags = 0x80000000L;
        }
        requestRebind();
    }

    /**
     * Returns true only for BindingIds.vignette. For any other id nothing is stored, and false
     * tells the caller this layout has no such variable. A value of the wrong type fails the cast
     * with ClassCastException.
     */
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

    /**
     * Runs in two halves: the first reads the view model into locals, the second writes views.
     * Every view write uses the same mask as the read that filled its local, so a local left at
     * its default never reaches a view.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the mask in one locked step means a change arriving during this pass
        // sets a fresh bit and triggers another pass, instead of being wiped out.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once, so the whole pass works against one view model even if setVignette runs
        // meanwhile.
        VignetteViewModel viewModel = this.vignette;
        // Boxed locals stay null when the view model, its LiveData or the value is null, and that
        // null is passed on to ViewHelper as is. Primitive locals go through safeUnbox instead,
        // which turns null into false or 0.
        Boolean storyButtonVisible = null;
        MutableLiveData<Boolean> assumptionHiddenData = null;
        Boolean assumptionHiddenValue = null;
        boolean assumptionHidden = false;
        boolean assumptionFrameVisible = false;
        Boolean startButtonVisible = null;
        String passwordPromptText = null;
        String scoreValueText = null;
        Boolean resultsVisible = null;
        Boolean dividerVisible = null;
        Boolean continueVisible = null;
        Boolean retakeVisible = null;
        String statusText = null;
        boolean hasStatusText = false;
        boolean prevFrameHidden = false;
        boolean prevFrameVisible = false;
        String storyMessage = null;
        boolean hasStoryMessage = false;
        String timerText = null;
        Boolean finishVisible = null;
        String previousTitleText = null;
        String sectionTextValue = null;
        String storyBody = null;
        boolean hasStoryBody = false;
        String messageTextValue = null;
        String passingScoreText = null;
        boolean hasPassingScore = false;
        int progress = 0;
        boolean prevButtonEnabled = false;
        boolean prevContainerVisible = false;
        Boolean nextButtonRowVisible = null;
        Boolean loadingVisible = null;
        Boolean navVisible = null;
        Boolean scoreContainerVisible = null;
        String storyButtonText = null;
        boolean finishEnabled = false;
        Boolean resumeVisible = null;
        Boolean sectionLoadedVisible = null;
        Boolean restartVisible = null;
        // Skipped only when no bit 0 to 31 is set. Bits 32 and 33 never appear in mDirtyFlags;
        // they are only added to this local copy below.
        if ((dirtyFlags & 0xffffffffL) != 0L) {
            // Each block tests bit 31, bit 30 and its own bit, so 0xc0000001 is bits 31, 30 and 0.
            // If only getStoryVisible's value changed, dirtyFlags is 0x1 and this is the only read
            // block that runs.
            if ((dirtyFlags & 0xc0000001L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getStoryVisible() : null;
                // Binds id 0 to this LiveData in place of any earlier one, so later changes come
                // back through onFieldChange case 0. With no view model, id 0 is left without a
                // source.
                updateLiveDataRegistration(0, data);
                storyButtonVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0000002L) != 0L) {
                // Kept in outer locals, along with the boxed value, so the second read of
                // getFirstSection further down can fall back to them.
                assumptionHiddenData = viewModel != null ? viewModel.getFirstSection() : null;
                updateLiveDataRegistration(1, assumptionHiddenData);
                assumptionHiddenValue = assumptionHiddenData != null ? assumptionHiddenData.getValue() : null;
                // A null value counts as false, so with no data mAssumptionFrame is shown.
                assumptionHidden = ViewDataBinding.safeUnbox(assumptionHiddenValue);
                assumptionFrameVisible = !assumptionHidden;
            }
            if ((dirtyFlags & 0xc0000004L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getStartVisible() : null;
                updateLiveDataRegistration(2, data);
                startButtonVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0000008L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getPasswordPrompt() : null;
                updateLiveDataRegistration(3, data);
                passwordPromptText = data != null ? data.getValue() : null;
            }
            // Bit 4's value, from getNextSectionTitle, ends up as mScoreValue's text.
            if ((dirtyFlags & 0xc0000010L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getNextSectionTitle() : null;
                updateLiveDataRegistration(4, data);
                scoreValueText = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0000020L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getContentVisible() : null;
                updateLiveDataRegistration(5, data);
                resultsVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0000040L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getTimerVisible() : null;
                updateLiveDataRegistration(6, data);
                dividerVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0000080L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getCanContinue() : null;
                updateLiveDataRegistration(7, data);
                continueVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0000100L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getRetakeVisible() : null;
                updateLiveDataRegistration(8, data);
                retakeVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0000200L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getVignetteStatus() : null;
                updateLiveDataRegistration(9, data);
                statusText = data != null ? data.getValue() : null;
                // Null and empty both give false, so mStatusText is hidden whenever it would show
                // nothing.
                hasStatusText = !StringUtils.isNullOrEmpty(statusText);
            }
            // One read of getNextEnabled serves two outputs. mPrevFrame needs it when bit 10, 30
            // or 31 is set, and contentFrame's enabled state also needs it when bit 1 changed,
            // which is why bit 1 is in this mask.
            long prevFrameFlags = dirtyFlags & 0xc0000402L;
            if (prevFrameFlags != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getNextEnabled() : null;
                updateLiveDataRegistration(10, data);
                // A null value counts as false here.
                prevFrameHidden = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
                // The extra bits tell whether the next button still needs the assumption value
                if (prevFrameFlags != 0L) {
                    // When the getNextEnabled value is true, bit 33 makes the step after the read
                    // blocks fetch the first-section value, so the two can be combined.
                    if (prevFrameHidden) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
                // Only the mPrevFrame case needs the negation. If bit 1 alone brought the pass
                // here, prevFrameVisible stays false and mPrevFrame is not written.
                if ((dirtyFlags & 0xc0000400L) != 0L) {
                    prevFrameVisible = !prevFrameHidden;
                }
            }
            if ((dirtyFlags & 0xc0000800L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getStoryTitle() : null;
                updateLiveDataRegistration(11, data);
                storyMessage = data != null ? data.getValue() : null;
                // Null and empty both hide the inherited statusText view further down.
                hasStoryMessage = !StringUtils.isNullOrEmpty(storyMessage);
            }
            if ((dirtyFlags & 0xc0001000L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getTimerText() : null;
                updateLiveDataRegistration(12, data);
                timerText = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0002000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getLastSection() : null;
                updateLiveDataRegistration(13, data);
                finishVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0004000L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getPreviousSectionTitle() : null;
                updateLiveDataRegistration(14, data);
                previousTitleText = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0008000L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getSectionText() : null;
                updateLiveDataRegistration(15, data);
                sectionTextValue = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0010000L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getStoryBody() : null;
                updateLiveDataRegistration(16, data);
                storyBody = data != null ? data.getValue() : null;
                hasStoryBody = !StringUtils.isNullOrEmpty(storyBody);
            }
            if ((dirtyFlags & 0xc0020000L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getErrorMessage() : null;
                updateLiveDataRegistration(17, data);
                messageTextValue = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0040000L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getCourseTitle() : null;
                updateLiveDataRegistration(18, data);
                passingScoreText = data != null ? data.getValue() : null;
                hasPassingScore = !StringUtils.isNullOrEmpty(passingScoreText);
            }
            if ((dirtyFlags & 0xc0080000L) != 0L) {
                LiveData<Integer> data = viewModel != null ? viewModel.getProgressPercent() : null;
                updateLiveDataRegistration(19, data);
                // A null percent becomes 0 through safeUnbox, so the bar is reset to 0 rather than
                // left where it was.
                progress = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
            }
            if ((dirtyFlags & 0xc0100000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getHasPreviousSection() : null;
                updateLiveDataRegistration(20, data);
                prevButtonEnabled = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
                // One value drives two views in opposite ways: true enables errorFrame and hides
                // mPrevContainer, while false or null disables errorFrame and shows the container.
                prevContainerVisible = !prevButtonEnabled;
            }
            if ((dirtyFlags & 0xc0200000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getHasNextSection() : null;
                updateLiveDataRegistration(21, data);
                nextButtonRowVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0400000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.isLoading() : null;
                updateLiveDataRegistration(22, data);
                loadingVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc0800000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getNavHidden() : null;
                updateLiveDataRegistration(23, data);
                navVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc1000000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getPasswordRequired() : null;
                updateLiveDataRegistration(24, data);
                scoreContainerVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc2000000L) != 0L) {
                LiveData<String> data = viewModel != null ? viewModel.getGoToSectionLabel() : null;
                updateLiveDataRegistration(25, data);
                storyButtonText = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xc4000000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getCanFinish() : null;
                updateLiveDataRegistration(26, data);
                finishEnabled = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
            }
            if ((dirtyFlags & 0xc8000000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getResumeVisible() : null;
                updateLiveDataRegistration(27, data);
                resumeVisible = data != null ? data.getValue() : null;
            }
            if ((dirtyFlags & 0xd0000000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getSectionLoaded() : null;
                updateLiveDataRegistration(28, data);
                sectionLoadedVisible = data != null ? data.getValue() : null;
            }
            // Mask 0xe0000000 is bits 29, 30 and 31. The value is read through an explicit null
            // test, which leaves restartVisible null when there is no LiveData, as the other
            // blocks do.
            if ((dirtyFlags & 0xe0000000L) != 0L) {
                LiveData<Boolean> data = viewModel != null ? viewModel.getRestartVisible() : null;
                updateLiveDataRegistration(29, data);
                if (data != null) {
                    restartVisible = data.getValue();
                }
            }
        }
        // Runs only when getNextEnabled read true in this pass. It re-registers id 1 and reads
        // getFirstSection again, because the bit 1 block may have been skipped and left
        // assumptionHidden at false.
        if ((dirtyFlags & 0x200000000L) != 0L) {
            LiveData<Boolean> data = viewModel != null ? viewModel.getFirstSection() : assumptionHiddenData;
            updateLiveDataRegistration(1, data);
            // A null value again counts as false, which keeps contentFrame disabled.
            assumptionHidden = ViewDataBinding.safeUnbox(data != null ? data.getValue() : assumptionHiddenValue);
        }
        long nextFlags = dirtyFlags & 0xc0000402L;
        // contentFrame is enabled only when both getNextEnabled and getFirstSection read true. For
        // example, next true and first section true gives true. Next true and first section null
        // gives false through safeUnbox. Next false gives false without the first section being
        // read.
        boolean nextEnabled = nextFlags != 0L ? prevFrameHidden ? assumptionHidden : false : false;
        // From here each write uses exactly the mask of the read that filled its local.
        if ((dirtyFlags & 0xc2000000L) != 0L) {
            ViewHelper.setTranslatedText(this.backButton, storyButtonText);
        }
        if ((dirtyFlags & 0xc0000001L) != 0L) {
            ViewHelper.setVisibleOrGone(this.backButton, storyButtonVisible);
        }
        // One value, from getTimerVisible, sets the visibility of both coverImage and titleText.
        if ((dirtyFlags & 0xc0000040L) != 0L) {
            ViewHelper.setVisibleOrGone(this.coverImage, dividerVisible);
            ViewHelper.setVisibleOrGone(this.titleText, dividerVisible);
        }
        if ((dirtyFlags & 0xc0001000L) != 0L) {
            // Bit 12 fills titleText's text, while its visibility comes from bit 6 above, so the
            // two can change separately.
            TextViewBindingAdapter.setText(this.titleText, timerText);
        }
        // submitButton's enabled state and its visibility come from two values, getCanFinish here
        // and getLastSection below, so either can change alone.
        if ((dirtyFlags & 0xc4000000L) != 0L) {
            this.submitButton.setEnabled(finishEnabled);
        }
        // Fixed labels depend on no observable. They are written only when bit 31 is set, on the
        // first pass or after invalidateAll, and never when the view model changes.
        if ((dirtyFlags & 0x80000000L) != 0L) {
            ViewHelper.setTranslatedText(this.submitButton, "Finish");
            ViewHelper.setTranslatedText(this.cancelButton, "Leave");
            ViewHelper.setTranslatedText(this.mYourScoreLabel, "Your Score");
            ViewHelper.setTranslatedText(this.mPassingScoreLabel, "Passing Score");
            ViewHelper.setTranslatedText(this.mResultsTitle, "Results");
            ViewHelper.setTranslatedText(this.mPrevLabel, "Prev");
            ViewHelper.setTranslatedText(this.mNextLabel, "Next");
            ViewHelper.setTranslatedText(this.mAssumptionText, "Vignette Assumption");
            ViewHelper.setTranslatedText(this.nextButton, "Restart");
            ViewHelper.setTranslatedText(this.deleteButton, "Resume");
            ViewHelper.setTranslatedText(this.editButton, "Retake");
            ViewHelper.setTranslatedText(this.shareButton, "Start");
            ViewHelper.setTranslatedText(this.retryButton, "View Story");
        }
        if ((dirtyFlags & 0xc0002000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.submitButton, finishVisible);
        }
        if ((dirtyFlags & 0xc0400000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.loadingFrame, loadingVisible);
        }
        if ((dirtyFlags & 0xc0040000L) != 0L) {
            TextViewBindingAdapter.setText(this.mPassingScoreValue, passingScoreText);
            // Text and visibility are tied together: a null or empty getCourseTitle value hides
            // mPassingScoreValue and mAssumptionText at the same time.
            ViewHelper.setVisibleOrGone(this.mPassingScoreValue, hasPassingScore);
            ViewHelper.setVisibleOrGone(this.mAssumptionText, hasPassingScore);
        }
        if ((dirtyFlags & 0xc0000010L) != 0L) {
            TextViewBindingAdapter.setText(this.mScoreValue, scoreValueText);
        }
        if ((dirtyFlags & 0xc1000000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mScoreContainer, scoreContainerVisible);
        }
        // A single value, from getContentVisible, toggles four views together.
        if ((dirtyFlags & 0xc0000020L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mResultsContainer, resultsVisible);
            ViewHelper.setVisibleOrGone(this.mResultsOverlay, resultsVisible);
            ViewHelper.setVisibleOrGone(this.mRetakeContainer, resultsVisible);
            ViewHelper.setVisibleOrGone(this.itemsList, resultsVisible);
        }
        if ((dirtyFlags & 0xc0100000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mPrevContainer, prevContainerVisible);
            // errorFrame's enabled state is the raw getHasPreviousSection value, the inverse of
            // mPrevContainer's visibility on the line above.
            this.errorFrame.setEnabled(prevButtonEnabled);
        }
        if ((dirtyFlags & 0xc0000400L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mPrevFrame, prevFrameVisible);
        }
        if ((dirtyFlags & 0xc0000002L) != 0L) {
            ViewHelper.setVisibleOrGone(this.mAssumptionFrame, assumptionFrameVisible);
        }
        if ((dirtyFlags & 0xc0000200L) != 0L) {
            TextViewBindingAdapter.setText(this.mStatusText, statusText);
            ViewHelper.setVisibleOrGone(this.mStatusText, hasStatusText);
        }
        // Written when bit 1, 10, 30 or 31 was set, using the combined result computed above.
        if (nextFlags != 0L) {
            this.contentFrame.setEnabled(nextEnabled);
        }
        if ((dirtyFlags & 0xc0080000L) != 0L) {
            // Progress is the unboxed int, so it is 0 when the value is null.
            this.uploadBar.setProgress(progress);
        }
        if ((dirtyFlags & 0xe0000000L) != 0L) {
            // nextButton's visibility follows getRestartVisible. Its label is one of the fixed
            // texts set above.
            ViewHelper.setVisibleOrGone(this.nextButton, restartVisible);
        }
        if ((dirtyFlags & 0xc0200000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.headerLayout, nextButtonRowVisible);
        }
        if ((dirtyFlags & 0xc0020000L) != 0L) {
            ViewHelper.setTranslatedText(this.subtitleText, messageTextValue);
        }
        if ((dirtyFlags & 0xc8000000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.deleteButton, resumeVisible);
        }
        if ((dirtyFlags & 0xc0000100L) != 0L) {
            ViewHelper.setVisibleOrGone(this.editButton, retakeVisible);
        }
        if ((dirtyFlags & 0xc0800000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.listContainer, navVisible);
        }
        if ((dirtyFlags & 0xc0000080L) != 0L) {
            ViewHelper.setVisibleOrGone(this.scrollView, continueVisible);
            ViewHelper.setVisibleOrGone(this.bottomContainer, continueVisible);
        }
        if ((dirtyFlags & 0xc0008000L) != 0L) {
            TextViewBindingAdapter.setText(this.countText, sectionTextValue);
        }
        if ((dirtyFlags & 0xc0000004L) != 0L) {
            ViewHelper.setVisibleOrGone(this.shareButton, startButtonVisible);
        }
        // An empty or null story body hides both dateText and divider.
        if ((dirtyFlags & 0xc0010000L) != 0L) {
            TextViewBindingAdapter.setText(this.dateText, storyBody);
            ViewHelper.setVisibleOrGone(this.dateText, hasStoryBody);
            ViewHelper.setVisibleOrGone(this.divider, hasStoryBody);
        }
        if ((dirtyFlags & 0xc0000800L) != 0L) {
            // This writes the inherited statusText view with getStoryTitle's value. The class's
            // own mStatusText is filled from getVignetteStatus further up.
            TextViewBindingAdapter.setText(this.statusText, storyMessage);
            ViewHelper.setVisibleOrGone(this.statusText, hasStoryMessage);
        }
        if ((dirtyFlags & 0xd0000000L) != 0L) {
            ViewHelper.setVisibleOrGone(this.emptyLayout, sectionLoadedVisible);
        }
        if ((dirtyFlags & 0xc0000008L) != 0L) {
            // messageText takes getPasswordPrompt's value through ViewHelper rather than
            // TextViewBindingAdapter.
            ViewHelper.setTranslatedText(this.messageText, passwordPromptText);
        }
        if ((dirtyFlags & 0xc0004000L) != 0L) {
            TextViewBindingAdapter.setText(this.hintText, previousTitleText);
        }
    }

    /**
     * Takes the array that mapBindings filled. The slot numbers tie each field to one view in that
     * array. The 30 passed to super is the number of local field ids, matching cases 0 to 29 of
     * onFieldChange.
     */
    private VignetteResultsBinding(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 30, (AppCompatButton) objects[25], (View) objects[48], (LinearLayout) objects[51], (AppCompatImageView) objects[4], (CoordinatorLayout) objects[0], (TextView) objects[5], (EditText) objects[50], (AppCompatButton) objects[36], (LinearLayout) objects[49], (Button) objects[3], (FrameLayout) objects[43], (ProgressBar) objects[52], (FrameLayout) objects[38], (FrameLayout) objects[31], (ProgressBar) objects[6], (AppCompatButton) objects[29], (ImageView) objects[47], (RelativeLayout) objects[15], (TextView) objects[22], (LinearLayout) objects[46], (AppCompatButton) objects[28], (AppCompatButton) objects[26], (RelativeLayout) objects[44], (LinearLayout) objects[16], (ScrollView) objects[7], (RecyclerView) objects[14], (TextView) objects[2], (AppCompatButton) objects[27], (LinearLayout) objects[8], (TextView) objects[13], (View) objects[12], (TextView) objects[11], (Toolbar) objects[45], (RelativeLayout) objects[1], (TextView) objects[24], (TextView) objects[18], (AppCompatButton) objects[35]);
        // Clears each bound view's tag, which held the marker mapBindings used to find it, so the
        // tag is free afterwards.
        this.backButton.setTag(null);
        this.coverImage.setTag(null);
        this.coordinator.setTag(null);
        this.titleText.setTag(null);
        this.submitButton.setTag(null);
        this.cancelButton.setTag(null);
        this.loadingFrame.setTag(null);
        // Fields of this class are assigned only after super returns, so the superclass
        // constructor cannot reach them.
        this.mPassingScoreValue = (TextView) objects[10];
        this.mPassingScoreValue.setTag(null);
        this.mYourScoreLabel = (TextView) objects[17];
        this.mYourScoreLabel.setTag(null);
        this.mPassingScoreLabel = (TextView) objects[19];
        this.mPassingScoreLabel.setTag(null);
        this.mScoreValue = (TextView) objects[20];
        this.mScoreValue.setTag(null);
        this.mResultsTitle = (TextView) objects[21];
        this.mResultsTitle.setTag(null);
        this.mScoreContainer = (RelativeLayout) objects[23];
        this.mScoreContainer.setTag(null);
        this.mResultsContainer = (LinearLayout) objects[30];
        this.mResultsContainer.setTag(null);
        this.mPrevLabel = (TextView) objects[32];
        this.mPrevLabel.setTag(null);
        this.mPrevContainer = (FrameLayout) objects[33];
        this.mPrevContainer.setTag(null);
        this.mResultsOverlay = (LinearLayout) objects[34];
        this.mResultsOverlay.setTag(null);
        this.mRetakeContainer = (LinearLayout) objects[37];
        this.mRetakeContainer.setTag(null);
        this.mNextLabel = (TextView) objects[39];
        this.mNextLabel.setTag(null);
        this.mPrevFrame = (FrameLayout) objects[40];
        this.mPrevFrame.setTag(null);
        this.mAssumptionFrame = (FrameLayout) objects[41];
        this.mAssumptionFrame.setTag(null);
        this.mStatusText = (TextView) objects[42];
        this.mStatusText.setTag(null);
        this.mAssumptionText = (TextView) objects[9];
        this.mAssumptionText.setTag(null);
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
        this.messageText.setTag(null);
        this.hintText.setTag(null);
        this.retryButton.setTag(null);
        // Links the root view to this binding so the binding can be found again from the view.
        setRootTag(view);
        // Starts the first full bind. Bit 31 makes every block run once, fixed labels included,
        // and registers all thirty LiveData values of whatever view model is set by then.
        invalidateAll();
    }
}
