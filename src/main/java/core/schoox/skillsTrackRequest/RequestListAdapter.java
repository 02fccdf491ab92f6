/*
 * Shows group options as one-line rows and reports a tapped row to the listener given at
 * construction. The list starts empty. setItems swaps in a new list without notifying, so the
 * caller has to call notifyDataSetChanged afterwards.
 */
package core.schoox.skillsTrackRequest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.RequestViewHolder> {
    private List<GroupOption> items = new ArrayList<>();
    private OnRequestClickListener listener;

    public RequestListAdapter(OnRequestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RequestViewHolder holder, int position) {
        final GroupOption item = items.get(position);
        holder.titleView.setText(item.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option is captured per bind, so a recycled row reports the option it was
                // last bound to.
                listener.onRequestSelected(item);
            }
        });
    }

    @NonNull
    @Override
    public RequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_track_request_group, parent, false);
        return new RequestViewHolder(v);
    }

    public void setItems(List<GroupOption> items) {
        // Keeps the given list object itself, so changes made to it later show up after the next
        // notify.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by TrackRequestListFragment to open the list of requests for a tapped group.
     */
    protected interface OnRequestClickListener {
        void onRequestSelected(GroupOption request);
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public RequestViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.group_title);
        }
    }
}
