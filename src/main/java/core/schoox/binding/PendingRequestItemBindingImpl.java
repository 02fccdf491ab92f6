/*
 * Fills a pending credit request row from a PendingCreditRequest. setPendingRequest or setVariable
 * stores the request, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings takes and clears the bits under the lock and reads the request once. It writes
 * the date, the source and a points-plus-type line into text views, and splits visibility between
 * two views by isDownloadable. Bit 0x2 alone also applies a fixed label to dateText. Eighteen
 * views are mapped, twelve by id and six by position.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.ViewIds;
import core.schoox.credits.accept_decline_pending_requests.PendingCreditRequest;

public class PendingRequestItemBindingImpl extends PendingRequestItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // View ids fill slots 6 to 17. Slots 0 to 5 are the views this binding writes to, and
        // exactly those six get their tags reset in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.pendingRequestProgress, 6);
        sViewsWithIds.put(ViewIds.pendingRequestTopDivider, 7);
        sViewsWithIds.put(ViewIds.pendingRequestFooter, 8);
        sViewsWithIds.put(ViewIds.pendingRequestBottomDivider, 9);
        sViewsWithIds.put(ViewIds.pendingRequestActionButton, 10);
        sViewsWithIds.put(ViewIds.pendingRequestActionsLayout, 11);
        sViewsWithIds.put(ViewIds.pendingRequestLayout, 12);
        sViewsWithIds.put(ViewIds.pendingRequestLabel, 13);
        sViewsWithIds.put(ViewIds.pendingRequestStatus, 14);
        sViewsWithIds.put(ViewIds.pendingRequestTitle, 15);
        sViewsWithIds.put(ViewIds.pendingRequestInfo, 16);
        sViewsWithIds.put(ViewIds.pendingRequestValue, 17);
    }

    // views
    @NonNull
    private final android.widget.FrameLayout frameLayout;
    @NonNull
    private final android.widget.TextView downloadText;
    /**
     * Bit 0x1 means the request changed and bit 0x2 means a full invalidation. The initial -1 is
     * replaced by 0x2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public PendingRequestItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(
            bindingComponent,
            root,
            mapBindings(
                bindingComponent,
                root,
                18,
                sIncludes,
                sViewsWithIds
            )
        );
    }

    private PendingRequestItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Slots go to the superclass parameters by position, so this index list has to track the
        // PendingRequestItemBinding constructor order. For instance, slot 3 becomes nameText and
        // slot 1 becomes creditsText.
        super(
            bindingComponent,
            root,
            0,
            (android.widget.RelativeLayout) bindings[12],
            (android.widget.LinearLayout) bindings[11],
            (android.widget.RelativeLayout) bindings[16],
            (android.widget.TextView) bindings[3],
            (android.widget.RelativeLayout) bindings[14],
            (android.widget.FrameLayout) bindings[6],
            (android.widget.TextView) bindings[4],
            (android.widget.TextView) bindings[5],
            (android.widget.TextView) bindings[1],
            (android.widget.Button) bindings[10],
            (android.view.View) bindings[7],
            (android.view.View) bindings[9],
            (android.widget.TextView) bindings[13],
            (android.widget.TextView) bindings[17],
            (android.widget.TextView) bindings[8],
            (android.widget.TextView) bindings[15]
        );
        this.nameText.setTag(null);
        this.dateText.setTag(null);
        // The root FrameLayout in slot 0 and the text view in slot 2 are kept only in this class,
        // not in the superclass; slot 2 receives the request's source.
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.downloadText = (android.widget.TextView) bindings[2];
        this.downloadText.setTag(null);
        this.reasonText.setTag(null);
        this.creditsText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setPendingRequest(@Nullable PendingCreditRequest PendingRequest) {
        this.pendingRequest = PendingRequest;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll, so setting a request before the first
            // pass still lets the fixed label be written.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(core.schoox.BindingIds.pendingRequest);
        super.requestRebind();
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

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assignment drops a pending 0x1, but 0x2 still passes the 0x3 test in
            // executeBindings, so the request fields are reread anyway.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        if (core.schoox.BindingIds.pendingRequest == variableId) {
            setPendingRequest((PendingCreditRequest) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when the request is null: points 0, texts null, downloadable false.
        java.lang.String creditsTextJavaLangStringPointsJavaLangStringMTypeString = null;
        int pendingRequestGetPoints = 0;
        java.lang.String pendingRequestGetDate = null;
        boolean pendingRequestIsDownloadable = false;
        boolean pendingRequestIsNotDownloadable = false;
        java.lang.String pendingRequestGetType = null;
        java.lang.String pendingRequestGetSource = null;
        core.schoox.credits.accept_decline_pending_requests.PendingCreditRequest pendingRequest = this.pendingRequest;

        // Mask 0x3 covers both a new request and a full invalidation.
        if ((dirtyFlags & 0x3L) != 0) {
                if (pendingRequest != null) {
                    // read PendingRequest.getPoints()
                    pendingRequestGetPoints = pendingRequest.getPoints();
                    // read PendingRequest.getDate()
                    pendingRequestGetDate = pendingRequest.getDate();
                    // read PendingRequest.getType()
                    pendingRequestGetType = pendingRequest.getType();
                    // read PendingRequest.isDownloadable()
                    pendingRequestIsDownloadable = pendingRequest.isDownloadable();
                    // read PendingRequest.getSource()
                    pendingRequestGetSource = pendingRequest.getSource();
                }


                // read ((PendingRequest.getPoints()) + (" ")) + (PendingRequest.getType())
                creditsTextJavaLangStringPointsJavaLangStringMTypeString = (pendingRequestGetPoints) + (" ")
                + (pendingRequestGetType);
            // read !PendingRequest.isDownloadable()
            pendingRequestIsNotDownloadable = !pendingRequestIsDownloadable;
        }
        // Worked example: points 5 and type "hours" give "5 hours", while a null request gives "0
        // null" because Java string concatenation writes null as the word null. nameText receives
        // the date and the slot-2 view receives the source. dateText receives isDownloadable and
        // reasonText its negation, so exactly one of the two gets true.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, pendingRequestGetDate);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.dateText, pendingRequestIsDownloadable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.downloadText, pendingRequestGetSource);
            core.schoox.utils.ViewHelper.setVisibleOrGone(this.reasonText, pendingRequestIsNotDownloadable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.creditsText, creditsTextJavaLangStringPointsJavaLangStringMTypeString);
        }
        // Only a full invalidation writes this label, since it never changes with the request.
        if ((dirtyFlags & 0x2L) != 0) {
            core.schoox.utils.ViewHelper.setTranslatedText(this.dateText, "Download");
        }
    }
}
