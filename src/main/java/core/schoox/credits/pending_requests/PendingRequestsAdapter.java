/*
 * Feeds pending credit requests into a RecyclerView, using one ProfileInfoBinding row per request,
 * and forwards row taps to a RequestActionListener. Tapping the row container asks for deletion
 * and tapping emailView asks for a download. The adapter keeps the caller's list by reference and
 * does not notify on setRequests, so callers must call notifyDataSetChanged themselves.
 */
package core.schoox.credits.pending_requests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.binding.ProfileInfoBinding;
import core.schoox.profile.RulesSummary;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class PendingRequestsAdapter extends RecyclerView.Adapter<PendingRequestsAdapter.RequestViewHolder> {

    private List<RulesSummary.PointsEvent> requests = new ArrayList<>();
    private RequestActionListener listener;

    @Override
    public PendingRequestsAdapter.RequestViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        ProfileInfoBinding binding = ProfileInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        return new RequestViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        // Before the item is bound, every row's phoneView gets the translated "No File" text
        // wrapped in parentheses.
        holder.binding.phoneView.setText("("+SchooxUtils.translate("No File")+")");
        holder.bind(requests.get(position));

    }

    /**
     * Stores the reference without copying, so later changes to the caller's list appear after the
     * next notify.
     */
    public void setRequests(List<RulesSummary.PointsEvent> requests) {
        this.requests = requests;
    }

    public void setListener(RequestActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    interface RequestActionListener {
        void onDeleteRequest(RulesSummary.PointsEvent request);
        void onDownloadRequest(RulesSummary.PointsEvent request);
    }


    class RequestViewHolder extends RecyclerView.ViewHolder {
        final ProfileInfoBinding binding;
        RulesSummary.PointsEvent request;

        public RequestViewHolder(ProfileInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // The listeners are attached once per holder and read the request field at click time.
            // bind replaces that field each time the holder is reused, so a recycled row reports
            // its current item. setListener must be called before any row is clicked.
            binding.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteRequest(request);
                }
            });

            binding.emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownloadRequest(request);

                }
            });
        }

        public void bind(RulesSummary.PointsEvent data) {
            this.request = data;
            binding.setProfile(data);

        }
    }

}
