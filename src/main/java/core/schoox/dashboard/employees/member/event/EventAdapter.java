/*
 * Shows a member's events as RecyclerView rows and can add one loading footer row after them.
 * setEvents swaps the list and refreshes every row. setLoading only flips the footer flag, so the
 * caller must notify the adapter itself. View type 0 inflates an event row bound to the title,
 * date range, assessment and photo. Type 1 inflates the footer, which binds nothing.
 */
package core.schoox.dashboard.employees.member.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<EventItem> events;
    private EventAdapterHost host;
    /**
     * When true, getItemCount adds one footer row. Setting it does not notify observers.
     */
    private boolean loading;

    public EventAdapter( Context context, EventAdapterHost host )
    {
        this.context = context;
        this.host = host;
    }

    /*********************************** Getters and Setters ***********************************/

    public boolean isLoading() {
        return loading;
    }

    /**
     * Stores the caller's list reference, so items the host later adds to that same list appear
     * after the next notify.
     */
    public void setEvents( List<EventItem> events )
    {
        this.events = events;
        notifyDataSetChanged();
    }

    public void setLoading( boolean loading )
    {
        this.loading = loading;
    }

    /*********************************** Extended Methods ***********************************/

    @Override
    public int getItemCount()
    {
        // events must be set before the RecyclerView asks for a count. With 10 events and loading
        // on, this returns 11.
        return events.size() + (loading ? 1 : 0);
    }

    /**
     * The footer is an extra row after the last event, so no event is hidden while loading.
     */
    @Override
    public int getItemViewType( int position ) {

        // while loading, the last row is shown as the loading footer
        if ((loading && position == getItemCount() - 1))
        {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than 0 inflates the loading layout.
        View view = LayoutInflater.from( parent.getContext() ).inflate( (viewType == 0) ? LayoutIds.item_member_event : LayoutIds.item_loading, parent, false );
        viewHolder = (viewType == 0) ? new EventViewHolder( view ) : new FooterViewHolder( view );
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position )
    {
        if( holder instanceof EventViewHolder )
        {

            ((EventViewHolder) holder).nameText.setText(events.get(position).getTitle());
            ((EventViewHolder) holder).nameText.setTypeface(SchooxUtils.typeface);

            // Start and end times arrive in seconds and are multiplied by 1000 to give the
            // milliseconds Date expects.
            Date startDate = new Date(events.get(position).getStartTime() * 1000L);
            Date endDate = new Date(events.get(position).getEndTime() * 1000L);

            // Locale.US keeps month names and the am/pm marker in English whatever the device
            // language. Both formats are created anew on every bind.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

            String startDateYearText = dateFormat.format(startDate);
            String startTimeText = timeFormat.format(startDate).toLowerCase();
            String dateItem="";
            if (events.get(position).isSameDate())
            {
                // A same-day event shows the start date, the start time and then only the end
                // time. The other branch writes the end date before the end time. Both times are
                // lowercased, so "PM" shows as "pm".
                dateItem = startDateYearText + ", " + startTimeText + " - " + timeFormat.format(endDate).toLowerCase();

            }
            else
            {
                String endDateYearText = dateFormat.format(endDate);

                dateItem = startDateYearText + ", " + startTimeText + " - " + endDateYearText  + ", " + timeFormat.format(endDate).toLowerCase();

            }


            SchooxUtils.logDebug( dateItem );
            ((EventViewHolder) holder).dateText.setText(dateItem);
            ((EventViewHolder) holder).dateText.setTypeface(SchooxUtils.typeface);

            ((EventViewHolder) holder).subtitleText.setText(events.get(position).getAssessment());
            ((EventViewHolder) holder).subtitleText.setTypeface(SchooxUtils.typeface);

            // The placeholder covers both the wait and a failed load, so a recycled row shows it
            // instead of the earlier row's photo.
            Picasso.get()
                    .load(events.get(position).getPhoto())
                    .placeholder( DrawableIds.event_placeholder )
                    .error( DrawableIds.event_placeholder )
                    .into(((EventViewHolder) holder).photo);


            // Both dividers are set in both branches because holders are recycled. Only the last
            // event shows a bottom divider, and only the first shows a top one.
            if( position == (events.size() - 1) )
            {
                ((EventViewHolder) holder).bottomDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                ((EventViewHolder) holder).bottomDivider.setVisibility(View.GONE);
            }

            if( position == 0 )
            {
                ((EventViewHolder) holder).topDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                ((EventViewHolder) holder).topDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for the footer row, which onBindViewHolder skips.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder
    {

        public FooterViewHolder(View itemView)
        {
            super( itemView );


        }
    }

    public class EventViewHolder extends RecyclerView.ViewHolder
    {

        View itemView;
        ImageView photo;
        TextView nameText, dateText, subtitleText;
        LinearLayout bottomDivider, topDivider;


        public EventViewHolder(View itemView)
        {
            super( itemView );
            this.itemView = itemView;

            this.photo = ( ImageView ) itemView.findViewById( ViewIds.photo );
            this.nameText = ( TextView ) itemView.findViewById( ViewIds.name );
            this.dateText = ( TextView ) itemView.findViewById( ViewIds.date );
            subtitleText = (TextView) itemView.findViewById(ViewIds.subtitle);
            topDivider = ( LinearLayout ) itemView.findViewById( ViewIds.top_divider );
            bottomDivider = ( LinearLayout ) itemView.findViewById( ViewIds.bottom_divider );



        }
    }

    /**
     * Empty interface. The adapter stores its host but calls nothing on it.
     */
    public interface EventAdapterHost
    {

    }
}
