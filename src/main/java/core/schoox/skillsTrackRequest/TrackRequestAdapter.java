/*
 * Binds each skill request to a row showing a photo, full name, joined jobs, date, completion
 * status and time status, and forwards action-button taps to the listener. The recycler view, the
 * initial list and the load-more listener go to LoadMoreAdapter for paging. Binding and counting
 * read this class's own list field.
 */
package core.schoox.skillsTrackRequest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

/**
 * Admin list of skill requests with paging through LoadMoreAdapter. Items are read from items,
 * which setItems can replace without updating the base class's list.
 */
public class TrackRequestAdapter extends LoadMoreAdapter<SkillRequest> {
    /**
     * Starts as the same list object that was passed to the base class.
     */
    private List<SkillRequest> items;
    private OnTrackRequestClickListener listener;

    public TrackRequestAdapter(RecyclerView recyclerView, List<SkillRequest> items, LoadMoreListView.LoadMoreListener loadMoreListener, OnTrackRequestClickListener listener) {
        super(recyclerView, items, loadMoreListener);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is assumed to come from createItemViewHolder.
        final TrackRequestViewHolder viewHolder = (TrackRequestViewHolder) holder;
        final SkillRequest request = items.get(position);
        Context context = holder.itemView.getContext();
        // A null or empty photo shows the placeholder directly, and a failed Picasso load also
        // falls back to the placeholder through error().
        if (!TextUtils.isEmpty(request.getPhoto())) {
            Picasso.get().load(request.getPhoto()).error(DrawableIds.user_placeholder).into(viewHolder.thumbnail);
        } else {
            viewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.user_placeholder));
        }

        // A null first or last name is rendered as the text "null" by string concatenation.
        viewHolder.titleText.setText(request.getFirstName() + " " + request.getLastName());
        // For example, jobs ["Cook", "Server"] become "Cook, Server".
        viewHolder.detailsText.setText(TextUtils.join(", ", request.getJobs()));
        viewHolder.subtitleText.setText(request.getDate());
        // INVISIBLE hides the button but keeps its space in the row.
        viewHolder.actionButton.setVisibility(request.isEditable() ? View.VISIBLE : View.INVISIBLE);

        // Only status 1 counts as complete; every other value shows Incomplete.
        if (request.getStatus() == 1) {
            viewHolder.completionText.setText(SchooxUtils.translate("Complete"));
            viewHolder.completionText.setTextColor(ContextCompat.getColor(context, ColorIds.status_positive));
            viewHolder.completionText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_complete, 0, 0, 0);
        } else {
            viewHolder.completionText.setText(SchooxUtils.translate("Incomplete"));
            viewHolder.completionText.setTextColor(ContextCompat.getColor(context, ColorIds.status_negative));
            viewHolder.completionText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_incomplete, 0, 0, 0);
        }

        // Only a due value of 0 shows On time; every other value shows Pending.
        if (request.getDue() == 0) {
            viewHolder.timeStatusText.setText(SchooxUtils.translate("On time"));
            viewHolder.timeStatusText.setTextColor(ContextCompat.getColor(context, ColorIds.status_positive));
            viewHolder.timeStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_on_time, 0, 0, 0);
        } else {
            viewHolder.timeStatusText.setText(SchooxUtils.translate("Pending"));
            viewHolder.timeStatusText.setTextColor(ContextCompat.getColor(context, ColorIds.status_negative));
            viewHolder.timeStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_pending, 0, 0, 0);
        }

        // Setting the listener again on every bind means a recycled row reports the request it
        // currently shows.
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrackRequestClicked(request);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TrackRequestViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_track_request, parent, false);
        return new TrackRequestViewHolder(v);
    }

    /**
     * Only swaps the reference, so the caller must notify afterwards, as
     * TrackRequestPageFragment.showRequests does.
     */
    public void setItems(List<SkillRequest> items) {
        this.items = items;
    }

    protected interface OnTrackRequestClickListener {
        void onTrackRequestClicked(SkillRequest request);
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    public class TrackRequestViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleText;
        TextView subtitleText;
        TextView detailsText;
        ImageButton actionButton;
        TextView completionText;
        TextView timeStatusText;

        public TrackRequestViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.user_photo);
            actionButton = (ImageButton) itemView.findViewById(ViewIds.action_button);
            titleText = (TextView) itemView.findViewById(ViewIds.user_name);
            detailsText = (TextView) itemView.findViewById(ViewIds.user_jobs);
            subtitleText = (TextView) itemView.findViewById(ViewIds.request_date);
            timeStatusText = (TextView) itemView.findViewById(ViewIds.due_status);
            completionText = (TextView) itemView.findViewById(ViewIds.completion_status);
        }
    }
}
