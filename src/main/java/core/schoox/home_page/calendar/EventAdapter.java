/*
 * Binds calendar events to list rows, one row per event, each showing a color bar, the start time
 * with an AM or PM mark or an all-day label, a title, a description and a date or date range. All
 * times are formatted in the app time zone from second-based timestamps. Row taps go to an
 * optional listener and are ignored for social events.
 */
package core.schoox.home_page.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventHolder> {
    private Context context;
    private List<CalendarEvent> events;
    private EventClickListener listener;
    /**
     * Hours use the 12-hour pattern, and the AM or PM mark is shown in a separate view instead.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");

    private SimpleDateFormat selectedDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aa");

    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm aa");

    public EventAdapter(Context context, List<CalendarEvent> events, EventClickListener listener) {
        this.context = context;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.calendarEventItem, parent, false);
        return new EventHolder(view);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        final CalendarEvent event = events.get(position);

        Calendar calendar = Calendar.getInstance(SchooxUtils.getTimeZone());
        calendar.setTimeInMillis(event.getStartDate() * 1000L);

        Calendar endCalendar = Calendar.getInstance(SchooxUtils.getTimeZone());
        endCalendar.setTimeInMillis(event.getEndDate() * 1000L);

        // The shared formatters are reset to the app time zone on each bind, so the text always
        // agrees with the Calendar fields read from the same zone.
        dateFormat.setTimeZone(SchooxUtils.getTimeZone());
        selectedDateFormat.setTimeZone(SchooxUtils.getTimeZone());
        dateFormat2.setTimeZone(SchooxUtils.getTimeZone());

        // Set color bar and texts
        holder.colorBar.setBackgroundColor(Color.parseColor(event.getColor()));
        holder.timeText.setTextColor(Color.parseColor(event.getTextColor()));
        holder.timeText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // Set time
        holder.timeText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // Example: a start at 21:30 gives "09:30" here and "PM" in the AM/PM view below.
        String start = dateFormat.format(calendar.getTime());

        holder.timeText.setText(start);

        // An all-day row replaces the time with a two-line translated "All day" label and hides
        // the AM/PM view.
        if (event.isAllDay()) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.allDayTimeText.setVisibility(View.GONE);
            holder.amPmText.setVisibility(View.GONE);
            String all_day = SchooxUtils.translate("All") + "\n" + SchooxUtils.translate("day");
            holder.timeText.setText(all_day);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.amPmText.setVisibility(View.VISIBLE);
            holder.allDayTimeText.setVisibility(View.GONE);
            holder.amPmText.setText(calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        }
        holder.amPmText.setTypeface(SchooxUtils.typeface);
        holder.amPmText.setTextColor(Color.parseColor(event.getTextColor()));

        // Set title and description
        holder.titleText.setText(event.getTitle());
        holder.titleText.setTextColor(Color.parseColor(event.getTextColor()));
        holder.titleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.descriptionText.setTypeface(SchooxUtils.typeface);
        holder.descriptionText.setText(event.getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A null listener makes rows inert, and events with subtype "socialEvent" are
                    // never passed on.
                    if (!event.getSubType().equals("socialEvent"))
                        listener.onEventClick(event);
                }
            }
        });
        // Set date, or date range unless the event is a single all-day event
        holder.dateText.setTypeface(SchooxUtils.typeface);
        // Same day means equal day, month and year in the app time zone, regardless of the hours.
        boolean sameDay = (endCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
                && (endCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                && (endCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR));

        holder.dateText.setVisibility(View.VISIBLE);
        String dateText;
        // Only an all-day event that starts and ends on one date shows a single date; every other
        // event shows start and end joined by " - ".
        if (event.isAllDay() && sameDay) {
            dateText = SchooxUtils.translate("Date: ") + selectedDateFormat.format(calendar.getTime());
        } else {
            dateText =
                    SchooxUtils.translate("Date: ") + selectedDateFormat.format(calendar.getTime()) + " - "
                            + selectedDateFormat.format(endCalendar.getTime());
        }
        holder.dateText.setText(dateText);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public interface EventClickListener {
        void onEventClick(CalendarEvent event);
    }

    public class EventHolder extends RecyclerView.ViewHolder {

        View colorBar, divider;
        TextView timeText, dateText, titleText, descriptionText, allDayTimeText, amPmText;

        public EventHolder(View view) {
            super(view);
            colorBar = view.findViewById(ViewIds.eventColorBar);
            timeText = view.findViewById(ViewIds.eventTimeText);
            amPmText = view.findViewById(ViewIds.eventAmPmText);
            divider = view.findViewById(ViewIds.eventDivider);
            dateText = view.findViewById(ViewIds.eventDateText);
            titleText = view.findViewById(ViewIds.eventTitleText);
            descriptionText = view.findViewById(ViewIds.eventDescriptionText);
            allDayTimeText = view.findViewById(ViewIds.eventAllDayTimeText);
        }
    }
}
