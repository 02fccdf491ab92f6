/*
 * Binds Message2 entries to list rows. Each row shows an avatar loaded by Picasso with a
 * placeholder, two HTML-linked text fields, a creation time or date, and an attachments section
 * that passes the message's attachments to an AttachmentListener when tapped. Rows are recycled
 * through a ViewHolder kept in the view's tag, so every call rebinds all fields.
 */
package core.schoox.inbox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.announcements.AnnouncementAttachment;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MessageAdapter2 extends ArrayAdapter<Message2> {
    private final Context context;
    /**
     * The same list passed to ArrayAdapter, so getView reads the entries the adapter counts.
     */
    private final List<Message2> messages;
    private final AttachmentListener listener;

    public MessageAdapter2(Context context, int resource, List<Message2> messages, AttachmentListener listener) {
        super(context, resource, messages);
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    class ViewHolder {
        RoundedImageView avatar;
        TextView title;
        TextView sender;
        TextView date;
        LinearLayout attachmentsLayout;
        TextView attachmentsLabel;
    }

    @Override
    public View getView(int row, View view, ViewGroup parent) {
        View rowView = view;
        // Views are looked up once per inflated row and cached in the tag, and recycled rows reuse
        // that holder.
        if (rowView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(LayoutIds.message_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = rowView.findViewById(ViewIds.message_avatar);
            holder.title = rowView.findViewById(ViewIds.message_title);
            holder.sender = rowView.findViewById(ViewIds.message_sender);
            holder.date = rowView.findViewById(ViewIds.message_date);
            holder.attachmentsLayout = rowView.findViewById(ViewIds.attachments_layout);
            holder.attachmentsLabel = rowView.findViewById(ViewIds.attachments_label);
            rowView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        final Message2 message = messages.get(row);

        Picasso.get()
                .load(message.getThumbnailUrl())
                .placeholder(DrawableIds.avatar_placeholder)
                .into(holder.avatar);
        SchooxUtils.setHtmlTextLinked(holder.title, message.getImageUrl());
        SchooxUtils.setHtmlTextLinked(holder.sender, message.getContent());

        Calendar defaultCalendar = Calendar.getInstance();
        Calendar messageCalendar = Calendar.getInstance();
        // The created time is in seconds, hence the conversion to milliseconds.
        messageCalendar.setTimeInMillis(message.getCreatedTime() * 1000L);
        // Cloned so that adding a day leaves messageCalendar at the creation time for formatting.
        // Adding to DAY_OF_YEAR rolls the month and year over when needed.
        Calendar nextMessageDay = (Calendar) messageCalendar.clone();
        nextMessageDay.add(Calendar.DAY_OF_YEAR, 1);

        // Messages younger than a day show only the time, older ones the date
        String date;
        // The cutoff is exactly one day after creation, not the calendar day. A message created at
        // 23:00 still shows "23:00" at 22:00 the next day, and from 23:00 on it shows the short
        // month name, day of month and year.
        if (defaultCalendar.compareTo(nextMessageDay) < 0) {
            // Hours and minutes on a 24-hour clock.
            date = (new SimpleDateFormat("HH:mm")).format(messageCalendar.getTime());
        } else {
            date = messageCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + messageCalendar.get(Calendar.DAY_OF_MONTH) + " " + messageCalendar.get(Calendar.YEAR);
        }
        holder.date.setText(date);
        holder.attachmentsLabel.setText(SchooxUtils.translate("Attachments"));

        // A null or empty attachment list hides the section.
        holder.attachmentsLayout.setVisibility(message.getAttachments() != null && !message.getAttachments().isEmpty() ? View.VISIBLE : View.GONE);
        // The click listener is set on every bind, so a recycled row forwards the attachments of
        // the message it now shows.
        holder.attachmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentsClick(message.getAttachments());
            }
        });

        return rowView;
    }

    /**
     * Receives the attachment list of the tapped row.
     */
    interface AttachmentListener {
        void onAttachmentsClick(ArrayList<AnnouncementAttachment> attachments);
    }
}
