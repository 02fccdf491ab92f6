/*
 * Renders a list of notifications as rows showing title, a relative time label and a type icon,
 * with bold text and an unread background for unread items. Rows are recycled through a ViewHolder
 * kept in each view's tag, so every style is set on both branches for each bind. The list it reads
 * is held in its own field and can be swapped with setNotifications, which triggers a redraw.
 */
package core.schoox.push_notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class NotificationsAdapter extends ArrayAdapter<Notification2> {
	/**
	 * getCount and getView read this list, not ArrayAdapter's internal storage. Once
	 * setNotifications replaces it, the two can differ.
	 */
	private ArrayList<Notification2> notifications;
	private final Context context;

	/**
	 * objects must be an ArrayList or the cast throws ClassCastException. The same list backs both
	 * this field and the superclass at construction.
	 */
	NotificationsAdapter(Context context, int textViewResourceId, List<Notification2> objects) {
		super(context, textViewResourceId, objects);
		notifications=((ArrayList<Notification2>) objects);
		this.context = context;
	}

	/**
	 * Replaces the whole list reference and redraws; later changes made to the caller's list show
	 * up on the next redraw since no copy is made here.
	 */
	void setNotifications(ArrayList<Notification2> notifications){
		this.notifications=notifications;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are inflated once and the holder is kept in the tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			LayoutInflater mInflater = ((Activity) context)
					.getLayoutInflater();
			convertView = mInflater.inflate(LayoutIds.item_notification, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) convertView
					.findViewById(ViewIds.notification_icon);

			holder.title = (TextView) convertView
					.findViewById(ViewIds.notification_title);

			holder.time = (TextView) convertView
					.findViewById(ViewIds.notification_time);

			holder.container = (FrameLayout) convertView.findViewById(ViewIds.notification_container);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Notification2 notification = notifications.get(position);
		holder.title.setText(notification.getTitle());
		Calendar inputCal = Calendar.getInstance();
		// The timestamp is in seconds and is scaled to milliseconds; for example 1,000 becomes
		// 1,000,000 ms.
		inputCal.setTimeInMillis(notification.getTimestamp() * 1000L);
		Calendar oneDayAfter = (Calendar) inputCal.clone();
		oneDayAfter.add(Calendar.DAY_OF_YEAR, 1);
		Calendar today = Calendar.getInstance();
		String time;
		// Less than a day old: show only the time of day
		boolean isFresh = today.compareTo(oneDayAfter) == -1;
		if (isFresh) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			time = format.format(inputCal.getTime());
		} else {
			// Older items show the short month name in the default locale, then day of month and
			// year, separated by spaces.
			time = inputCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + inputCal.get(Calendar.DAY_OF_MONTH);
			time += " " + inputCal.get(Calendar.YEAR);
		}
		holder.time.setText(time);
		// Both branches set typeface, colour and background because a recycled row keeps whatever
		// the previous item applied.
		if (notification.isRead() == false) {
			holder.title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
			holder.title.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.notification_title_text));
			holder.time.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
			holder.container.setBackgroundResource(DrawableIds.bg_notification_unread);
		} else {
			holder.title.setTypeface(SchooxUtils.typeface, Typeface.NORMAL);
			holder.title.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.notification_title_text));
			holder.time.setTypeface(SchooxUtils.typeface, Typeface.NORMAL);
			holder.container.setBackgroundResource(DrawableIds.bg_notification_read);
		}
		// Types listed below get an icon. Any other type keeps 0, so no icon image is set.
		int resId= 0;
		int noti=notification.getType();
		// Padding is reset on every bind because the AI branch adds 16dp padding that a recycled
		// row would otherwise carry over.
		holder.icon.setPadding(0,0,0,0);
		// Branches are checked in order and the first match wins. Several separate groups all map
		// to the default icon.
		if (noti == 6 || noti == 29 || noti == 44) {
			resId= DrawableIds.ic_notification_default;
		} else if (noti == 2 || noti == 27) {
			resId= DrawableIds.ic_notification_pencil;
		} else if (noti == 25) {
			resId= DrawableIds.ic_notification_star;
		} else if (noti == 3 || noti == 12 || noti == 13|| noti == 17 || noti == 18 || noti == 19|| noti == 114|| noti == 113|| noti == 115) {
			resId= DrawableIds.ic_notification_certificate;
		} else if (noti == 7) {
			resId= DrawableIds.ic_notification_time;
		} else if (noti == 8 || noti == 9 || noti == 15) {
			resId= DrawableIds.ic_notification_calendar;
		} else if (noti == 31 || noti == 32 || noti == 33||noti == 35||noti == 36||noti == 37||noti == 38||noti == 40||noti == 45||noti == 46||noti == 48||noti == 56||noti == 57||noti == 58||noti == 59||noti == 41||noti == 47||noti == 117||noti == 122||noti == 49||noti == 60||noti == 71) {
			resId= DrawableIds.ic_notification_default;
		} else if (noti == 4 || noti == 21) {
			resId= DrawableIds.ic_notification_dislike;
		} else if (noti == 20) {
			resId= DrawableIds.ic_notification_like;
		} else if (noti == 66 || noti == 28) {
			resId= DrawableIds.ic_notification_default;
		} else if (noti ==  96) {
			resId= DrawableIds.ic_notification_image;
		} else if (noti == 102 || noti == 103 || noti == 104 || noti == 105 || noti == 106 || noti == 107 || noti == 108 || noti == 109 || noti == 110 || noti == 112) {
			resId= DrawableIds.ic_notification_ai;
			holder.icon.setPadding(SchooxUtils.dpToPx(16), SchooxUtils.dpToPx(16), SchooxUtils.dpToPx(16), SchooxUtils.dpToPx(16));
		}

		holder.title.setText(holder.title.getText());
		holder.icon.setImageResource(resId);

		return convertView;
	}

	/**
	 * Caches a row's views so getView can rebind them without repeated lookups.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView time;
		FrameLayout container;
	}

}
