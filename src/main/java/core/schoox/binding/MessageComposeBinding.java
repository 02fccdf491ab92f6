/*
 * Binds a message compose screen to an EventsViewModel. Four LiveData values (sendEnabled,
 * message, receivers, loading) drive the message text, the send button's enabled state and what is
 * passed to ViewHelper.setVisibleOrGone for the loading bar, content layout and footer. Typed text
 * goes back to the model only through the TextChangeListener on searchInput, which calls
 * onItemTextChanged and then viewModel.onTextChanged. Dirty bits set by setEvents, invalidateAll
 * and the LiveData observers are consumed by executeBindings. It also derives two extra bits from
 * the loading value to compute the footer flag.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.binding.listeners.TextChangeListener;
import core.schoox.events.EventOption;
import core.schoox.events.EventReceivers;
import core.schoox.events.EventsViewModel;
import core.schoox.utils.ViewHelper;

public class MessageComposeBinding extends EventsBinding implements TextChangeListener.TextChangedCallback  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 8 to 11 are found by resource id; the other slots come from the views' binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.instructorsCard, 8);
        sViewsWithIds.put(ViewIds.instructorsHeader, 9);
        sViewsWithIds.put(ViewIds.instructorsList, 10);
        sViewsWithIds.put(ViewIds.bottomLayout, 11);
    }
    // listeners
    @NonNull
    private final TextViewBindingAdapter.OnTextChanged mCallback12;

    public MessageComposeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    /**
     * Local field count 4 covers ids 0 to 3 in onFieldChange. mCallback12 is created before
     * invalidateAll requests the first rebind, so the watcher that executeBindings installs on
     * searchInput is never null. onItemTextChanged does not use the id 1 that the listener is
     * built with.
     */
    private MessageComposeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 4
            , (EditText) bindings[2]
            , (LinearLayout) bindings[11]
            , (Button) bindings[4]
            , (CardView) bindings[8]
            , (RelativeLayout) bindings[9]
            , (TextView) bindings[3]
            , (ProgressBar) bindings[7]
            , (Button) bindings[6]
            , (RelativeLayout) bindings[5]
            , (RecyclerView) bindings[10]
            , (CoordinatorLayout) bindings[0]
            , (RelativeLayout) bindings[1]
            );
        this.searchInput.setTag(null);
        this.submitButton.setTag(null);
        this.emptyText.setTag(null);
        this.loadingBar.setTag(null);
        this.requestButton.setTag(null);
        this.contentLayout.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.footerLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback12 = new TextChangeListener(this, 1);
        invalidateAll();
    }
    /**
     * Starts fully set so hasPendingBindings reports work before the constructor's invalidateAll
     * replaces it with 0x40.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean hasPendingBindings() {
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
            // 0x40 appears in every mask checked in executeBindings (0x6f, 0x61, 0x62, 0x64, 0x6c,
            // 0x68 and 0x40), so this single bit refreshes the whole screen.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSendEnabled((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelMessage((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelReceivers((LiveData<EventReceivers>) object, fieldId);
            case 3 :
                return onChangeViewModelLoading((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSendEnabled(MutableLiveData<Boolean> ViewModelSendEnabled, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMessage(MutableLiveData<String> ViewModelMessage, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelReceivers(LiveData<EventReceivers> ViewModelReceivers, int fieldId) {
        // Bit 0x4 is also part of mask 0x6c, so a receivers change recomputes the footer flag as
        // well as contentLayout.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoading(MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setEvents(@Nullable EventsViewModel Events) {
        // Bit 0x20 is in every data mask, so a new or null view model re-reads all four LiveData
        // and moves their observer registrations.
        this.events = Events;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }

    @Override
    public final void onItemTextChanged(int id, CharSequence charSequence, int start, int before, int count) {
        // localize variables for thread safety
        // viewModel
        EventsViewModel viewModel = events;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            viewModel.onTextChanged(charSequence);
        }
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only BindingIds.viewModel is accepted and cast to EventsViewModel; any other id returns
        // false.
        if (core.schoox.BindingIds.viewModel == variableId) {
            setEvents((EventsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // The bits are snapshotted and cleared under the lock, so bits set during the pass survive
        // for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EventsViewModel viewModel = events;
        boolean viewModelSendEnabledValue = false;
        String viewModelMessageValue = null;
        LiveData<EventReceivers> viewModelReceivers = null;
        EventReceivers viewModelReceiversValue = null;
        List<EventOption> viewModelReceiversValueOptions = null;
        boolean viewModelReceiversValueOptionsEmpty = false;
        Boolean viewModelLoadingValue = null;
        boolean viewModelNotLoading = false;

        if ((dirtyFlags & 0x6fL) != 0) {

                if ((dirtyFlags & 0x61L) != 0) {
                    MutableLiveData<Boolean> viewModelSendEnabled = null;
                    if (viewModel != null) {
                        // read viewModel.sendEnabled
                        viewModelSendEnabled = viewModel.getSendEnabled();
                    }
                    updateLiveDataRegistration(0, viewModelSendEnabled);
                    // safeUnbox turns a missing LiveData or a null value into false, so
                    // submitButton is disabled until sendEnabled holds true.
                    viewModelSendEnabledValue = ViewDataBinding.safeUnbox(viewModelSendEnabled != null ? viewModelSendEnabled.getValue() : null);
                }

                if ((dirtyFlags & 0x62L) != 0) {
                    MutableLiveData<String> viewModelMessage = null;
                    if (viewModel != null) {
                        // read viewModel.message
                        viewModelMessage = viewModel.getMessage();
                    }
                    updateLiveDataRegistration(1, viewModelMessage);
                    if (viewModelMessage != null) {
                        // read viewModel.message.value
                        viewModelMessageValue = viewModelMessage.getValue();
                    }
                }

                if ((dirtyFlags & 0x64L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.receivers
                        viewModelReceivers = viewModel.getReceivers();
                    }
                    updateLiveDataRegistration(2, viewModelReceivers);
                    if (viewModelReceivers != null) {
                        // read viewModel.receivers.value
                        viewModelReceiversValue = viewModelReceivers.getValue();
                    }
                    // Each step checks for null before going deeper. If receivers, its value or
                    // its list is null, the empty flag stays false, the same result as a non-empty
                    // list.
                    if (viewModelReceiversValue != null) {
                        // read viewModel.receivers.value.receivers
                        viewModelReceiversValueOptions = viewModelReceiversValue.getReceivers();
                    }
                    if (viewModelReceiversValueOptions != null) {
                        // read viewModel.receivers.value.options.empty
                        viewModelReceiversValueOptionsEmpty = viewModelReceiversValueOptions.isEmpty();
                    }
                }

                // Mask 0x6c includes the receivers bit 0x4 as well as loading 0x8, because the
                // footer flag depends on both; a receivers change therefore re-reads loading too.
                long loadingFlags = dirtyFlags & 0x6cL;
                if (loadingFlags != 0) {
                    MutableLiveData<Boolean> viewModelLoading = null;
                    if (viewModel != null) {
                        // read viewModel.loading
                        viewModelLoading = viewModel.getLoading();
                    }
                    updateLiveDataRegistration(3, viewModelLoading);
                    if (viewModelLoading != null) {
                        // read viewModel.loading.value
                        viewModelLoadingValue = viewModelLoading.getValue();
                    }
                    // A null loading value counts as not loading. The result picks bit 0x100 (not
                    // loading) or 0x80 (loading). Both exist only in the local dirtyFlags, never
                    // in mDirtyFlags.
                    viewModelNotLoading = !ViewDataBinding.safeUnbox(viewModelLoadingValue);
                    if (loadingFlags != 0) {
                        if (viewModelNotLoading) {
                            dirtyFlags |= 0x100L;
                        }
                        else {
                            dirtyFlags |= 0x80L;
                        }
                    }
                }
        }

        // the send layout is shown only while not loading and when there are receivers
        boolean sendLayoutVisible;
        // Receivers are read again only when not loading. This returns and registers the same
        // LiveData at id 2 as above, so the empty flag comes out the same. Example: loading false
        // with two receivers gives sendLayoutVisible true, while loading true skips this block and
        // leaves it false.
        if ((dirtyFlags & 0x100L) != 0) {
                if (viewModel != null) {
                    // read viewModel.receivers
                    viewModelReceivers = viewModel.getReceivers();
                }
                updateLiveDataRegistration(2, viewModelReceivers);
                if (viewModelReceivers != null) {
                    viewModelReceiversValue = viewModelReceivers.getValue();
                }
                if (viewModelReceiversValue != null) {
                    viewModelReceiversValueOptions = viewModelReceiversValue.getReceivers();
                }
                if (viewModelReceiversValueOptions != null) {
                    viewModelReceiversValueOptionsEmpty = viewModelReceiversValueOptions.isEmpty();
                }
                sendLayoutVisible = !viewModelReceiversValueOptionsEmpty;
        }
        else {
                sendLayoutVisible = false;
        }
        long visibilityFlags = dirtyFlags & 0x6cL;
        // When visibilityFlags is zero, viewModelNotLoading was never computed; the flag is forced
        // to false, and the footer is not touched below.
        if (visibilityFlags == 0 || !viewModelNotLoading) {
            sendLayoutVisible = false;
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.searchInput, viewModelMessageValue);
        }
        // Fixed texts, the hint and the on-text-changed watcher are applied only on the
        // invalidate-all bit 0x40.
        if ((dirtyFlags & 0x40L) != 0) {
            ViewHelper.setHintText(this.searchInput, "Type your message here..");
            TextViewBindingAdapter.setTextWatcher(this.searchInput, null, mCallback12, null, null);
            ViewHelper.setButtonText(this.submitButton, "Send");
            ViewHelper.setValueText(this.emptyText, "Choose Instructors", ":", null, null);
            ViewHelper.setButtonText(this.requestButton, "No instructors to contact");
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.submitButton.setEnabled(viewModelSendEnabledValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // loadingBar receives the raw Boolean, which may be null, and is updated on loading,
            // view model or full invalidation (0x68).
            ViewHelper.setVisibleOrGone(this.loadingBar, viewModelLoadingValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // contentLayout receives the empty flag itself: true for an empty receivers list,
            // false for a non-empty or missing one.
            ViewHelper.setVisibleOrGone(this.contentLayout, viewModelReceiversValueOptionsEmpty);
        }
        if (visibilityFlags != 0) {
            ViewHelper.setVisibleOrGone(this.footerLayout, sendLayoutVisible);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.sendEnabled
        flag 1 (0x2L): viewModel.message
        flag 2 (0x4L): viewModel.receivers
        flag 3 (0x8L): viewModel.loading
        flag 5 (0x20L): events
        flag 6 (0x40L): invalidate all
        flag 7 (0x80L): viewModel.loading.value is true
        flag 8 (0x100L): viewModel.loading.value is false
    flag mapping end*/
}
