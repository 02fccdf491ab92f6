/*
 * Binds calendar sessions to rows showing the title, an attendance status, the session's date and
 * time range, and detail text. The status text decides the colour, whether the icon shows and
 * whether the status area shows at all. The times are formatted from seconds since the epoch in US
 * English. The list is held by the reference the adapter was given.
 */
package core.schoox.dashboard.employees.course_steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionAttendanceAdapter extends RecyclerView.Adapter<SessionAttendanceAdapter.SessionViewHolder> {

	private View.OnClickListener placeholderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private Context context;
	private List<CalendarEvent> items;

	public SessionAttendanceAdapter(Context context, List<CalendarEvent> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public void onBindViewHolder(SessionViewHolder viewHolder, int position) {
		CalendarEvent calendarEvent = items.get(position);
		if (position == items.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		}else{
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		viewHolder.position = position;
		viewHolder.titleView.setTypeface(SchooxUtils.typeface);
		viewHolder.titleView.setText(calendarEvent.getTitle());

		viewHolder.statusView.setTypeface(SchooxUtils.typeface);
		// The branches are tested in order, so any text containing "Registered" takes the first
		// branch and shows the translated word with its icon, whatever else the text holds.
		if (calendarEvent.getStatus().contains("Registered")) {
			viewHolder.statusLayout.setVisibility(View.VISIBLE);
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
			viewHolder.statusView.setText(SchooxUtils.translate("Registered"));
			viewHolder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.positive_status));
		} else if (calendarEvent.getStatus().contains("Absent")) {
			viewHolder.statusView.setText(calendarEvent.getStatus());
			viewHolder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.negative_status));
			viewHolder.statusIcon.setVisibility(View.GONE);
			viewHolder.statusLayout.setVisibility(View.VISIBLE);
		} else if (!calendarEvent.getStatus().isEmpty() || calendarEvent.getStatus().contains("Attended") || calendarEvent.getStatus().contains("As Equivalent")) {
			viewHolder.statusView.setText(calendarEvent.getStatus());
			viewHolder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.positive_status));
			viewHolder.statusIcon.setVisibility(View.GONE);
			viewHolder.statusLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.statusLayout.setVisibility(View.GONE);
		}

		viewHolder.dateLabel.setTypeface(SchooxUtils.typeface);
		String dateLabel = SchooxUtils.translate("Date:");
		viewHolder.dateLabel.setText(dateLabel);

		// Start and end times are seconds since the epoch; multiplying by 1000L gives the
		// milliseconds that Date expects, using long arithmetic.
		Date iStartDate = new Date(calendarEvent.getStartTime() * 1000L);
		Date iEndDate = new Date(calendarEvent.getEndTime() * 1000L);
		// The formats use US English month names and AM/PM markers in the device's default time
		// zone, and new formatters are created on each bind.
		DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
		DateFormat dateFormatTime = new SimpleDateFormat("hh:mm a", Locale.US);

		String date = dateFormat.format(iStartDate);
		// Times are lowercased, so a start of 09:30 AM shows as 09:30 am.
		String startTime = dateFormatTime.format(iStartDate).toLowerCase();
		String _endTime = dateFormatTime.format(iEndDate).toLowerCase();
		String endDate = dateFormat.format(iEndDate);
		String time = date + ", " + startTime + " - ";

		// When start and end fall on the same date, only the end time follows the dash; otherwise
		// the end date is repeated, giving "start date, start - end date, end".
		if (calendarEvent.isSameDate()) {
			time += _endTime;
		} else {
			time += (endDate + ", " + _endTime);
		}
		viewHolder.timeView.setText(time);
		viewHolder.detailView.setText(calendarEvent.getText());
	}

	@Override
	public SessionViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(context).inflate(core.schoox.R.layout.session_attendance_item, viewGroup, false);
		return new SessionViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The row's views are found once per inflated row and updated on each bind.
	 */
	public class SessionViewHolder extends RecyclerView.ViewHolder {

		int position;

		TextView titleView, dateLabel, timeView, statusView, detailView;
		LinearLayout divider, topRow, statusLayout, actionsLayout;
		ImageView statusIcon;
		RelativeLayout footer;

		public SessionViewHolder(View view) {
			super(view);

			titleView = (TextView) view.findViewById(ViewIds.title);
			topRow = (LinearLayout) view.findViewById(ViewIds.top_row);
			dateLabel = (TextView) view.findViewById(ViewIds.date_label);
			timeView = (TextView) view.findViewById(ViewIds.date_value);
			statusLayout = (LinearLayout) view.findViewById(ViewIds.status_layout);
			statusIcon = (ImageView) view.findViewById(ViewIds.status_icon);
			statusView = (TextView) view.findViewById(ViewIds.status_text);
			footer = (RelativeLayout) view.findViewById(ViewIds.footer);
			detailView = (TextView) view.findViewById(ViewIds.detail_text);
			actionsLayout = (LinearLayout) view.findViewById(ViewIds.content_layout);
			divider = (LinearLayout) view.findViewById(ViewIds.divider);

		}
	}

}
