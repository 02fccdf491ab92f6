/*
 * Binds credit requests into rows through data binding, one class serving both the pending and the
 * accepted list. withActions only shows or hides the accept/decline area. Every tap is forwarded
 * to the RequestListener, which decides what happens, so checks such as whether a file exists
 * belong to the listener. setItems replaces the whole list and refreshes every row.
 */
package core.schoox.credits.accept_decline_pending_requests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.binding.PendingRequestItemBinding;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of credit requests. With actions (the pending list) a tap offers to accept or decline the
 * request; every row with a file offers its download.
 */
public class PendingCreditRequestsAdapter extends RecyclerView.Adapter<PendingCreditRequestsAdapter.RequestHolder> {

    public interface RequestListener {
        void onAnswerRequest(PendingCreditRequest request);

        void onDownloadRequest(PendingCreditRequest request);
    }

    private final boolean withActions;
    private final RequestListener listener;
    private List<PendingCreditRequest> items = new ArrayList<>();

    public PendingCreditRequestsAdapter(boolean withActions, RequestListener listener) {
        this.withActions = withActions;
        this.listener = listener;
    }

    public void setItems(List<PendingCreditRequest> items) {
        // Null becomes an empty list; a non-null list is stored as given, not copied.
        this.items = items == null ? new ArrayList<PendingCreditRequest>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RequestHolder(PendingRequestItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RequestHolder holder, int position) {
        final PendingCreditRequest request = items.get(position);
        holder.binding.setPendingRequest(request);
        // Applies the new request at once so a recycled row does not show the previous request's
        // data.
        holder.binding.executePendingBindings();
        // Both button listeners below are attached in every row; only this visibility differs
        // between the two lists.
        holder.binding.actionsLayout.setVisibility(withActions ? View.VISIBLE : View.GONE);
        holder.binding.actionButton.setText(SchooxUtils.translate("Accept") + " / " + SchooxUtils.translate("Decline"));
        holder.binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAnswerRequest(request);
            }
        });
        // The date text is the download target; the listener drops requests that have no file.
        holder.binding.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadRequest(request);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the binding so onBindViewHolder reaches the row's views without lookups.
     */
    static class RequestHolder extends RecyclerView.ViewHolder {
        final PendingRequestItemBinding binding;

        RequestHolder(PendingRequestItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
