/*
 * Feeds inbox rows to a ListView. Each row shows a preview, sender name, subject, date and avatar,
 * and unread messages are drawn in bold. Holders are cached in the row tag, and there are two view
 * types, read and unread, so recycled rows keep a typeface that matches. Taps on a row and on its
 * delete icon find the message through the position tag and go to MessageActionListener.
 */
package core.schoox.inbox;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends ArrayAdapter<Message2> {
    private final Activity activity;
    private final ImageLoader avatarLoader;
    private final MessageActionListener listener;
    /**
     * This is the same list object handed to the superclass. The cast requires callers to pass an
     * ArrayList, and the count and all lookups use it.
     */
    ArrayList<Message2> messages;

    public MessageAdapter(Activity context, int resource, List<Message2> objects, MessageActionListener listener) {
        super(context, resource, objects);
        this.messages = (ArrayList<Message2>) objects;
        activity = context;
        avatarLoader = new ImageLoader(context, false);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(LayoutIds.item_message, null);
            viewHolder = new MessageViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(ViewIds.message_avatar);
            viewHolder.subjectView = (TextView) convertView.findViewById(ViewIds.message_subject);
            viewHolder.senderView = (TextView) convertView.findViewById(ViewIds.message_sender);
            viewHolder.previewView = (TextView) convertView.findViewById(ViewIds.message_preview);
            viewHolder.dateView = (TextView) convertView.findViewById(ViewIds.message_date);
            viewHolder.deleteView = (ImageView) convertView.findViewById(ViewIds.message_delete);
            viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(ViewIds.message_row);
            // The typeface is set only at inflation. This is enough because the ListView recycles
            // a row only into a position of the same view type.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                viewHolder.senderView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
                viewHolder.previewView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
                viewHolder.subjectView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
                viewHolder.dateView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            } else {
                viewHolder.senderView.setTypeface(SchooxUtils.typeface);
                viewHolder.previewView.setTypeface(SchooxUtils.typeface);
                viewHolder.subjectView.setTypeface(SchooxUtils.typeface);
                viewHolder.dateView.setTypeface(SchooxUtils.typeface);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        Message2 message = this.messages.get(position);
        SchooxUtils.setHtmlTextLinked(viewHolder.previewView, message.getContent());
        SchooxUtils.setHtmlTextLinked(viewHolder.senderView, message.getSenderName());
        SchooxUtils.setHtmlTextLinked(viewHolder.subjectView, message.getImageUrl());
        Calendar now = Calendar.getInstance();
        // Created time is stored in seconds, so it is scaled to milliseconds; despite its name,
        // now holds the creation time.
        now.setTimeInMillis(message.getCreatedTime() * 1000L);
        Calendar createCalendar = (Calendar) now.clone();
        // Creation time plus one day.
        createCalendar.add(Calendar.DAY_OF_YEAR, 1);
        // Messages from the last day show the time, older ones the date
        String date;
        // The window is 24 hours, not the calendar day. For example, a message created at 23:00
        // still shows its time at 08:00 the next morning, while one created 30 hours earlier shows
        // its date.
        if (Calendar.getInstance().compareTo(createCalendar) == -1) {
            // HH gives a 24-hour clock, so 2:05 pm shows as "14:05".
            date = new SimpleDateFormat("HH:mm").format(now.getTime());
        } else {
            // Short month name, then day of month and year, for example "Mar 5 2021".
            date = now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + now.get(Calendar.DAY_OF_MONTH) + " " + now.get(Calendar.YEAR);
        }
        viewHolder.dateView.setText(date);
        // Both tags are reset on every bind because recycled rows would otherwise point at their
        // previous positions.
        viewHolder.deleteView.setTag(position);
        viewHolder.deleteView.setOnClickListener(this.deleteClickListener);
        viewHolder.rowLayout.setTag(position);
        viewHolder.rowLayout.setOnClickListener(this.openClickListener);
        this.avatarLoader.displayImage(message.getThumbnailUrl(), viewHolder.avatarView);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A read time of 0 marks an unread message, which gets type 0 and the bold typeface.
        return this.messages.get(position).getReadTime() == 0L ? 0 : 1;
    }

    interface MessageActionListener {
        void onMessageDelete(Message2 message, int position);

        void onMessageOpen(Message2 message);
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the tag set in getView and is passed along with the message.
            int position = ((Integer) view.getTag()).intValue();
            MessageAdapter.this.listener.onMessageDelete(MessageAdapter.this.messages.get(position), position);
        }
    };
    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MessageAdapter.this.listener.onMessageOpen(MessageAdapter.this.messages.get(((Integer) view.getTag()).intValue()));
        }
    };

    public class MessageViewHolder {
        ImageView avatarView;
        TextView dateView;
        ImageView deleteView;
        TextView previewView;
        RelativeLayout rowLayout;
        TextView senderView;
        TextView subjectView;

        public MessageViewHolder() {
        }
    }
}
