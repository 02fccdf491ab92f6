/*
 * RecyclerView adapter that draws each Announcement as a card: the message as linked HTML, a
 * "more" label for long messages, an attachments row, the date, and colours chosen by importance.
 * Two click listeners are shared by all rows. onBindViewHolder stores the row's Announcement as
 * the clicked view's tag, and the listeners read that tag and forward it to the Listener. The
 * Listener is the hosting AnnouncementsFragment, which opens the announcements screen or the
 * attachment dialog.
 */
package core.schoox.home_page.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.announcements.AnnouncementAttachment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.ViewHolder> {

    private Context context;
    private List<Announcement> items;
    private Listener listener;
    /**
     * Shared by every row; the announcement comes from the reply button's tag, which each bind
     * sets.
     */
    View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Announcement announcement = (Announcement)v.getTag();
            if (announcement!=null){
                listener.openAnnouncement(announcement);
            }
        }
    };

    /**
     * Shared by every row; it reads the tag that onBindViewHolder puts on the attachments
     * container, and it is only set up for announcements that have attachments.
     */
    private View.OnClickListener attachmentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Announcement announcement = (Announcement)v.getTag();
            if (announcement!=null){
                listener.showAttachments(announcement.getAttachments());
            }
        }
    };
    /**
     * The list is held by reference, not copied, and getItemCount reads its current size.
     */
    public AnnouncementAdapter(Context context, List<Announcement> announcements,Listener announcementFragment) {
        this.context = context;
        items = announcements;
        listener = announcementFragment;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getMessage can be null when the JSON had no message or the string "null", and the length
        // check below then treats it as short.
        Announcement announcement = items.get(position);
        SchooxUtils.setHtmlTextLinked(holder.bodyText, announcement.getMessage());
        // Counts the raw message string, HTML markup included. A 141-character message shows the
        // label; a 140-character message does not.
        if (announcement.getMessage() != null && announcement.getMessage().length() > 140) {
            holder.moreLabel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout, unlike GONE.
            holder.moreLabel.setVisibility(View.INVISIBLE);
        }
        // Each branch sets visibility explicitly, so a recycled holder does not keep the previous
        // row's attachment row.
        if (announcement.getAttachments() == null || announcement.getAttachments().isEmpty()) {
            holder.attachmentsContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.attachmentsLabel.setText(SchooxUtils.translate("Attachments"));
            holder.attachmentsContainer.setVisibility(View.VISIBLE);
            holder.attachmentsContainer.setTag(announcement);
            holder.attachmentsContainer.setOnClickListener(attachmentsListener);
        }
        holder.replyLabel.setText(SchooxUtils.translate("Reply"));
        holder.replyLabel.setTypeface(SchooxUtils.typeface);
        holder.dateText.setTypeface(SchooxUtils.typeface);
        if (announcement.getDate() != null) {
            holder.dateText.setText(announcement.getDate());
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // Both branches set the card, date and body colours, so a holder recycled from an
        // important item does not keep its highlight.
        if (announcement.isImportant()) {
            holder.card.setBackgroundColor(ContextCompat.getColor((context),ColorIds.importantColor));
            holder.dateText.setTextColor(ContextCompat.getColor(context,ColorIds.lightColor));
            holder.bodyText.setTextColor(ContextCompat.getColor(context,ColorIds.lightColor));
        } else {
            holder.card.setBackgroundColor(ContextCompat.getColor((context),ColorIds.lightColor));
            holder.dateText.setTextColor(ContextCompat.getColor(context,ColorIds.dateColor));
            holder.bodyText.setTextColor(ContextCompat.getColor(context,ColorIds.bodyColor));
        }
        holder.replyButton.setOnClickListener(openListener);
        // The tag is set on every bind, so openListener always gets the announcement now shown in
        // this row.
        holder.replyButton.setTag(announcement);
        // The footer is hidden on every bind, whatever the announcement holds.
        holder.footer.setVisibility(View.INVISIBLE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, as RecyclerView
        // requires, so the parent's layout params apply.
        View item = LayoutInflater.from(context).inflate(LayoutIds.announcementItem, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binds reuse them instead of
     * searching again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, dateText, bodyText, attachmentsLabel, replyLabel, moreLabel;
        CardView card;
        LinearLayout attachmentsContainer;
        RelativeLayout footer;
        FrameLayout replyButton;
        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.announcementTitle);
            bodyText = (TextView) itemView.findViewById(ViewIds.announcementBody);
            attachmentsLabel = (TextView) itemView.findViewById(ViewIds.attachmentsLabel);
            attachmentsContainer = (LinearLayout) itemView.findViewById(ViewIds.attachmentsContainer);
            replyLabel = (TextView) itemView.findViewById(ViewIds.replyLabel);
            footer = (RelativeLayout) itemView.findViewById(ViewIds.footer);
            dateText = (TextView) itemView.findViewById(ViewIds.announcementDate);
            replyButton = (FrameLayout) itemView.findViewById(ViewIds.actionButton);
            card = (CardView) itemView.findViewById(ViewIds.announcementCard);
            moreLabel = (TextView) itemView.findViewById(ViewIds.moreLabel);

        }
    }
    /**
     * Callbacks for the host: showAttachments gets the announcement's attachment list, and
     * openAnnouncement gets the tapped announcement.
     */
    interface Listener{
        void showAttachments(ArrayList<AnnouncementAttachment> arrayList);
        void openAnnouncement(Announcement a);
    }
}
