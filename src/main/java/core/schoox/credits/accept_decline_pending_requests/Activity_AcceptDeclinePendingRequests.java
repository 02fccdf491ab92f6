/*
 * Shows one member's pending and accepted credit requests to an admin, who accepts or declines
 * pending ones and downloads attached files. The member comes in a PendingRequestState, read from
 * the intent on first launch and from the saved bundle after recreation, together with the
 * answered flag so RESULT_OK survives rotation. A ViewModel holds the requests and the last action
 * result as LiveData; the activity observes both, and each successful answer sets the result,
 * shows a snackbar and reloads the lists. The two adapters call back through RequestListener for
 * answers and downloads.
 */
package core.schoox.credits.accept_decline_pending_requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.picasso.Picasso;

import core.schoox.binding.AcceptDeclineBinding;
import core.schoox.utils.DownloadNotifier;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.TransferManager;

import java.io.File;
import java.io.Serializable;

/**
 * An admin's view of one member's credit requests: the pending ones, which he accepts or
 * declines, and the accepted ones. Once a request was answered the result is RESULT_OK, so the
 * member list reloads.
 */
public class Activity_AcceptDeclinePendingRequests extends SchooxActivity implements PendingCreditRequestsAdapter.RequestListener {

    /**
     * Passed in the "state" extra and saved in the instance bundle, hence Serializable.
     */
    public static class PendingRequestState implements Serializable {
        public final long adminId;
        public final long academyId;
        public final long memberId;
        public final String photo;
        public final String name;

        public PendingRequestState(long adminId, long academyId, long memberId, String photo, String name) {
            this.adminId = adminId;
            this.academyId = academyId;
            this.memberId = memberId;
            this.photo = photo;
            this.name = name;
        }
    }

    private PendingRequestState state;
    /**
     * True once any answer succeeded on this screen, including before a recreation.
     */
    private boolean answered;
    private AcceptDeclineBinding binding;
    private PendingCreditRequestsViewModel viewModel;
    private PendingCreditRequestsAdapter pendingAdapter;
    private PendingCreditRequestsAdapter acceptedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First launch reads the intent; after recreation the saved copy is used.
        state = (PendingRequestState) (savedInstanceState == null ? getIntent().getSerializableExtra("state") : savedInstanceState.getSerializable("state"));
        // False on first launch, since there is no bundle.
        answered = savedInstanceState != null && savedInstanceState.getBoolean("answered");
        binding = DataBindingUtil.setContentView(this, core.schoox.R.layout.activity_accept_decline_pending_requests);
        viewModel = ViewModelProviders.of(this).get(PendingCreditRequestsViewModel.class);
        binding.setLifecycleOwner(this);
        binding.setAcceptDecline(viewModel);
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(SchooxUtils.translate("Credits"));
        }
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        binding.nameText.setText(state.name);
        // Without a photo the avatar keeps whatever the layout shows.
        if (!TextUtils.isEmpty(state.photo)) {
            Picasso.get().load(state.photo).into(binding.avatarImage);
        }

        // true gives the pending rows their accept/decline button; the accepted list is built with
        // false.
        pendingAdapter = new PendingCreditRequestsAdapter(true, this);
        binding.itemsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.itemsList.setAdapter(pendingAdapter);
        acceptedAdapter = new PendingCreditRequestsAdapter(false, this);
        binding.requestsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.requestsList.setAdapter(acceptedAdapter);

        viewModel.getRequests().observe(this, new Observer<PendingCreditRequestsViewModel.MemberRequests>() {
            @Override
            public void onChanged(PendingCreditRequestsViewModel.MemberRequests requests) {
                // A null value marks a failed load; the lists keep what they showed before.
                if (requests == null) {
                    SchooxUtils.showNetworkError(Activity_AcceptDeclinePendingRequests.this);
                    return;
                }
                pendingAdapter.setItems(requests.pending);
                acceptedAdapter.setItems(requests.accepted);
                // The empty view shows only when both lists are empty.
                boolean empty = requests.pending.isEmpty() && requests.accepted.isEmpty();
                binding.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
        // The ViewModel outlives a rotation, and LiveData hands its latest value to a new
        // observer. Keeping that value and skipping it by identity stops a recreated screen from
        // replaying the last snackbar and reload.
        final PendingCreditRequestsViewModel.ActionResult handledResult = viewModel.getActionResult().getValue();
        viewModel.getActionResult().observe(this, new Observer<PendingCreditRequestsViewModel.ActionResult>() {
            @Override
            public void onChanged(PendingCreditRequestsViewModel.ActionResult result) {
                if (result == null || result == handledResult) {
                    return;
                }
                if (!result.success) {
                    SchooxUtils.showNetworkError(Activity_AcceptDeclinePendingRequests.this);
                    return;
                }
                // Stored so the result can be restored if the activity is recreated.
                answered = true;
                setResult(Activity.RESULT_OK);
                SchooxUtils.showSnackbar(Activity_AcceptDeclinePendingRequests.this,
                        SchooxUtils.translate(result.accepted ? "Request accepted" : "Request declined"));
                // Reloading moves the answered request out of the pending list.
                viewModel.loadRequests(state.academyId, state.memberId);
            }
        });

        // The result belongs to the activity instance, so a recreated one must set it again.
        if (answered) {
            setResult(Activity.RESULT_OK);
        }
        // Loads on first launch, or after recreation when the retained ViewModel holds no
        // requests, as after a failed load.
        if (savedInstanceState == null || viewModel.getRequests().getValue() == null) {
            viewModel.loadRequests(state.academyId, state.memberId);
        }
    }

    @Override
    public void onAnswerRequest(final PendingCreditRequest request) {
        // Cancel has no listener, so it only dismisses the dialog and sends nothing.
        new AlertDialog.Builder(this)
                .setTitle(request.getSource())
                .setMessage(request.getPoints() + " " + request.getType())
                .setPositiveButton(SchooxUtils.translate("Accept"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.answerRequest(state.academyId, state.memberId, request, true);
                    }
                })
                .setNegativeButton(SchooxUtils.translate("Decline"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.answerRequest(state.academyId, state.memberId, request, false);
                    }
                })
                .setNeutralButton(SchooxUtils.translate("Cancel"), null)
                .show();
    }

    @Override
    public void onDownloadRequest(PendingCreditRequest request) {
        // Rows without a file, or marked "false", ignore the tap.
        if (!request.isDownloadable()) {
            return;
        }
        // The file name is the key's last "/" segment, e.g. "a/b/cert.pdf" gives "cert.pdf"; a key
        // without "/" is used whole.
        String[] keyParts = request.getKey().split("/");
        String path = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), keyParts[keyParts.length - 1]).toString();
        TransferManager.getInstance().download(request.getKey(), path, 0, false);
        // The notifier gets the same key and path that the transfer was started with.
        DownloadNotifier.startDownload(this, request.getKey(), path);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these two keys back after recreation.
        outState.putSerializable("state", state);
        outState.putBoolean("answered", answered);
    }
}
