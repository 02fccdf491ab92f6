/*
 * Renders events as list rows and reports row taps through OnEventClickListener. The list passed
 * to setEvents is kept by reference and redrawn in full, so a caller that appends to that same
 * list and then calls setEvents or notifyDataSetChanged sees the new rows. Each row shows a date
 * or date range, the title, an optional location, organizer, attendee and seat counts, and an
 * image and type label chosen from the event type and bundle id.
 */
package core.schoox.events2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so getItemCount and getEvents work before setEvents is called.
     */
    private List<Event> events = new ArrayList<>();
    private OnEventClickListener listener;
    private long seatsFilterId;

    public List<Event> getEvents() {
        return events;
    }

    public void setCategoryId(long id) {
        this.seatsFilterId = id;
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every row.
     */
    public void setEvents(List<Event> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Event event = events.get(position);
        ((EventViewHolder) holder).bind(event);
        ((EventViewHolder) holder).itemView.setOnClickListener(view -> listener.onEventClick(event));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflating against the parent keeps the root layout params from the item layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.event_list_item, parent, false);
        return new EventViewHolder(view);
    }

    class EventViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView imageView;
        TextView byText;
        TextView countText;
        TextView seatsText;
        TextView tagText;
        TextView dateText;
        TextView typeText;

        public EventViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.event_title);
            imageView = itemView.findViewById(ViewIds.event_image);
            byText = itemView.findViewById(ViewIds.event_organizer);
            countText = itemView.findViewById(ViewIds.event_attendees);
            seatsText = itemView.findViewById(ViewIds.event_seats);
            tagText = itemView.findViewById(ViewIds.event_location);
            dateText = itemView.findViewById(ViewIds.event_date);
            typeText = itemView.findViewById(ViewIds.event_type);
        }

        /**
         * Each optional view is set to either VISIBLE or GONE on every bind, because holders are
         * recycled and would otherwise keep the previous event's visibility.
         */
        void bind(Event event) {
            Context context = itemView.getContext();
            // Times are treated as seconds; the 1000L factor keeps the product a long, so
            // 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow. Same-date events
            // show one date, others a start - end range.
            if (event.isSameDate()) {
                dateText.setText(SchooxUtils.formatTimestamp(event.getStartTime() * 1000L, "MMM d, yyyy"));
            } else {
                dateText.setText(SchooxUtils.formatTimestamp(event.getStartTime() * 1000L, "MMM d, yyyy") + " - " + SchooxUtils.formatTimestamp(event.getEndTime() * 1000L, "MMM d, yyyy"));
            }
            titleText.setText(event.getTitle());
            titleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            if (TextUtils.isEmpty(event.getLocation())) {
                tagText.setVisibility(View.GONE);
            } else {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(event.getLocation());
            }
            if (TextUtils.isEmpty(event.getOrganizer())) {
                byText.setVisibility(View.GONE);
            } else {
                byText.setVisibility(View.VISIBLE);
                byText.setText(SchooxUtils.translate("By ") + event.getOrganizer());
            }
            // Zero or negative attendee counts hide the count.
            if (event.getAttendees() <= 0) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
                countText.setText(String.valueOf(event.getAttendees()));
            }
            // Seats show only when the event asks for it, even if the count is zero.
            if (event.isShowSeats()) {
                seatsText.setVisibility(View.VISIBLE);
                seatsText.setText(String.valueOf(event.getSeatsAvailable()));
            } else {
                seatsText.setVisibility(View.GONE);
            }
            // Type 0 gets the in-class training placeholder, icon and label, and every other type
            // is shown as a live session. A positive bundle id adds the Multiple Offer suffix.
            if (event.getType() == 0) {
                Picasso.get().load(event.getImage()).placeholder(DrawableIds.in_class_training_placeholder).into(imageView);
                typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.in_class_training_icon, 0, 0, 0);
                if (event.getBundleId() > 0) {
                    typeText.setText(SchooxUtils.translate("In-Class Training - Multiple Offer"));
                } else {
                    typeText.setText(SchooxUtils.translate("In-Class Training"));
                }
            } else {
                Picasso.get().load(event.getImage()).placeholder(DrawableIds.live_session_placeholder).into(imageView);
                typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.live_session_icon, 0, 0, 0);
                if (event.getBundleId() > 0) {
                    typeText.setText(SchooxUtils.translate("Live Session - Multiple Offer"));
                } else {
                    typeText.setText(SchooxUtils.translate("Live Session"));
                }
            }
        }
    }


    /**
     * Implemented by EventsFragment through openEvent.
     */
    interface OnEventClickListener {
        void onEventClick(Event live);
    }
}
