/*
 * Shows a paged list of requests in a LoadMoreAdapter. Each row shows the start date, completion
 * status and active status, and a tap passes that request to RequestClickListener. setRequests
 * refills the base adapter's items from a new list and redraws all rows.
 */
package core.schoox.skillsManualAssessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RequestListAdapter extends LoadMoreAdapter<Request> {
    private List<Request> requests;
    private RequestClickListener clickListener;

    /**
     * The same list goes to the base adapter and into requests; binding reads rows from requests
     * by position.
     */
    public RequestListAdapter(RecyclerView recyclerView, List<Request> items, LoadMoreListView.LoadMoreListener loadMoreListener, RequestClickListener clickListener) {
        super(recyclerView, items, loadMoreListener);
        this.requests = items;
        this.clickListener = clickListener;
    }

    @SuppressLint({"NonConstantResourceId", "SimpleDateFormat", "SetTextI18n"})
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RequestViewHolder rowHolder = (RequestViewHolder) holder;
        final Request request = requests.get(position);

        Context context = holder.itemView.getContext();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        // The start date is in seconds and is multiplied by 1000 for the formatter; the L suffix
        // keeps the product a long. The text is fixed English, for example "Request Jan 5, 2024";
        // a missing date (negative) shows just "Request".
        rowHolder.dateView.setText(request.getStartDate() < 0 ? "Request" : "Request " + dateFormat.format(request.getStartDate() * 1000L));
        
        // Complete and Incomplete differ in translated text, color and leading icon.
        if (request.isCompleted()) {
            rowHolder.statusView.setText(SchooxUtils.translate("Complete"));
            rowHolder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.status_positive));
            rowHolder.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_complete, 0, 0, 0);
        } else {
            rowHolder.statusView.setText(SchooxUtils.translate("Incomplete"));
            rowHolder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.status_negative));
            rowHolder.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_incomplete, 0, 0, 0);
        }

        // Active state gets its own label, color and icon, independent of completion.
        if (request.isActive()) {
            rowHolder.activeView.setText(SchooxUtils.translate("Active"));
            rowHolder.activeView.setTextColor(ContextCompat.getColor(context, ColorIds.status_positive));
            rowHolder.activeView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_active, 0, 0, 0);
        } else {
            rowHolder.activeView.setText(SchooxUtils.translate("Inactive"));
            rowHolder.activeView.setTextColor(ContextCompat.getColor(context, ColorIds.status_negative));
            rowHolder.activeView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_inactive, 0, 0, 0);
        }

        // The listener is set again on each bind, so a recycled view reports the request now at
        // its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onRequestClick(request);
            }
        });

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public RequestViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with the parent but without attaching applies the row's XML layout params.
        View view = layoutInflater.inflate(LayoutIds.request_list_item, viewGroup, false);
        return new RequestViewHolder(view);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder {
        TextView dateView, statusView, activeView;

        @SuppressLint("NonConstantResourceId")
        public RequestViewHolder(View view) {
            super(view);
            dateView = view.findViewById(ViewIds.request_date);
            activeView = view.findViewById(ViewIds.request_active);
            statusView = view.findViewById(ViewIds.request_status);
        }
    }

    /**
     * requests is replaced and the base list is cleared and refilled from it, so the base list
     * keeps its own identity. notifyDataSetChanged then rebinds every row.
     */
    public void setRequests(List<Request> requests) {
        this.requests = requests;
        getItems().clear();
        getItems().addAll(this.requests);
        notifyDataSetChanged();
    }

    public interface RequestClickListener {
        void onRequestClick(Request request);
    }
}
