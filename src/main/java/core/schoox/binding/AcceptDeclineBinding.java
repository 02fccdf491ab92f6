/*
 * Declares the views of the accept/decline requests screen as public final fields, plus a slot for
 * a PendingCreditRequestsViewModel that a concrete binding fills. Construction only stores the
 * views it is given. AcceptDeclineListBinding supplies those views from its mapped array and
 * implements setAcceptDecline, and its binding pass then reads the view model. The fields are
 * final, so each keeps the view it got at construction for the life of the binding.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.CircleImageView;

public abstract class AcceptDeclineBinding extends ViewDataBinding {

    public final FrameLayout emptyLayout;
    public final RecyclerView requestsList;
    public final TextView acceptedTitle;
    public final CoordinatorLayout coordinatorLayout;
    public final RelativeLayout headerLayout;
    public final CircleImageView avatarImage;
    public final TextView nameText;
    public final FrameLayout loadingFrame;
    public final RecyclerView itemsList;
    public final TextView pendingTitle;
    public final Toolbar toolbar;

    /**
     * Assigned only through a subclass's setAcceptDecline and null until then;
     * AcceptDeclineListBinding's pass treats null as having no loading state.
     */
    protected core.schoox.credits.accept_decline_pending_requests.PendingCreditRequestsViewModel acceptDecline;

    /**
     * _localFieldCount is the number of observable slots the base class tracks;
     * AcceptDeclineListBinding passes 1 for its single LiveData observer.
     */
    protected AcceptDeclineBinding(Object _bindingComponent, View _root, int _localFieldCount
                                   , FrameLayout emptyLayout
                                   , RecyclerView requestsList
                                   , TextView acceptedTitle
                                   , CoordinatorLayout coordinatorLayout
                                   , RelativeLayout headerLayout
                                   , CircleImageView avatarImage
                                   , TextView nameText
                                   , FrameLayout loadingFrame
                                   , RecyclerView itemsList
                                   , TextView pendingTitle
                                   , Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyLayout = emptyLayout;
        this.requestsList = requestsList;
        this.acceptedTitle = acceptedTitle;
        this.coordinatorLayout = coordinatorLayout;
        this.headerLayout = headerLayout;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.loadingFrame = loadingFrame;
        this.itemsList = itemsList;
        this.pendingTitle = pendingTitle;
        this.toolbar = toolbar;
    }

    /**
     * Implementations store the model, mark it dirty and schedule a rebind, so the bound views
     * change only on the next binding pass and not inside this call.
     */
    public abstract void setAcceptDecline(core.schoox.credits.accept_decline_pending_requests.PendingCreditRequestsViewModel acceptDecline);

}
