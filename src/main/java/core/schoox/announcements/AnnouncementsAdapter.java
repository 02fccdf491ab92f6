/*
 * Drives a RecyclerView of announcement cards plus an optional last loading row. setAnnouncements
 * replaces the list, and setLoading, also reached through setShowFooter, adds or removes that row;
 * both redraw the whole list. onBindViewHolder fills each card and wires its taps to the
 * AnnouncementListener, which must be set for any tap to have an effect.
 */
package core.schoox.announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists announcements as cards: who sent it and about what, when, and the message. A tap on the
 * card or on "more" reads it in full, a tap on the title opens the course (type 2) or curriculum
 * (type 3) it was sent from, and the action button offers the delete options. With the loading
 * footer on, a last row shows that the next page is loading.
 */
public class AnnouncementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_ITEM marks rows inside the list and TYPE_FOOTER marks the loading row after it.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private List<Announcement> announcements = new ArrayList<>();
    private AnnouncementListener listener;
    /**
     * This flag also decides whether the footer row exists; isShowFooter and setShowFooter read
     * and write the same flag.
     */
    private boolean loading;

    public interface AnnouncementListener {
        void onOpenCourse(Announcement announcement);

        void onOpenCurriculum(Announcement announcement);

        void onReadMore(Announcement announcement);

        void onItemClick(Announcement announcement);
    }

    public void setListener(AnnouncementListener listener) {
        this.listener = listener;
    }

    /** Shows the given list; it is copied, so later changes need another call. */
    public void setAnnouncements(List<Announcement> announcements) {
        // A null list throws from the ArrayList copy constructor.
        this.announcements = new ArrayList<>(announcements);
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows or hides the loading row at the end of the list. */
    public void setLoading(boolean loading) {
        // Returning early on an unchanged value avoids redrawing every row.
        if (this.loading == loading)
            return;
        this.loading = loading;
        notifyDataSetChanged();
    }

    public boolean isShowFooter() {
        return isLoading();
    }

    public void setShowFooter(boolean showFooter) {
        setLoading(showFooter);
    }

    @Override
    public int getItemCount() {
        // For example, 10 announcements with loading on give 11 rows, and the last one is the
        // footer.
        return announcements.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the footer, which exists only while loading.
        return position < announcements.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER)
            return new FooterHolder(inflater.inflate(LayoutIds.loadingFooter, parent, false));
        return new AnnouncementHolder(inflater.inflate(LayoutIds.announcementItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row has nothing to bind.
        if (!(holder instanceof AnnouncementHolder))
            return;
        AnnouncementHolder h = (AnnouncementHolder) holder;
        final Announcement announcement = announcements.get(position);

        String title = announcement.getSenderName() == null ? "" : announcement.getSenderName();
        // The parent name is appended only for course (2) and curriculum (3) announcements, and
        // only when it is non-empty; for example, sender Admin with parent Safety gives "Admin -
        // Safety".
        if ((announcement.getType() == 2 || announcement.getType() == 3) && announcement.getParentName() != null
                && !announcement.getParentName().isEmpty())
            title += " - " + announcement.getParentName();
        h.titleText.setText(title);
        h.titleText.setTypeface(SchooxUtils.typeface);
        h.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                // New listeners are made on each bind and capture this position's announcement, so
                // a recycled view never opens an old item; any type other than 2 or 3 falls back
                // to reading the message.
                if (announcement.getType() == 2)
                    listener.onOpenCourse(announcement);
                else if (announcement.getType() == 3)
                    listener.onOpenCurriculum(announcement);
                else
                    listener.onReadMore(announcement);
            }
        });

        h.dateText.setTypeface(SchooxUtils.typeface);
        // The stored date is in seconds, so it is multiplied by 1000 to get milliseconds; a value
        // of 0 or less shows no date.
        h.dateText.setText(announcement.getDate() > 0
                ? SchooxUtils.formatTimestamp(announcement.getDate() * 1000L, "MMM d, yyyy") : "");

        String message = announcement.getMessage() == null ? "" : announcement.getMessage();
        SchooxUtils.setHtmlTextLinked(h.bodyText, message);
        // Long messages are cut in the list; "more" reads them in full.
        h.moreLabel.setText(SchooxUtils.translate("more"));
        // The 140-character test counts the raw message with its HTML markup, so it can differ
        // from the length of the text shown.
        h.moreLabel.setVisibility(message.length() > 140 ? View.VISIBLE : View.GONE);
        h.moreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReadMore(announcement);
            }
        });

        // Priority announcements stand higher, at 8 against 2.
        h.card.setCardElevation(announcement.isPriority() ? 8f : 2f);
        h.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReadMore(announcement);
            }
        });

        // The options (delete) are offered only when the announcement allows deleting it.
        h.actionButton.setVisibility(announcement.isCanDelete() ? View.VISIBLE : View.GONE);
        // The listener is set even on a hidden button, where it cannot be tapped.
        h.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(announcement);
            }
        });
        // This footer belongs to the card layout and stays hidden on every row; it is not the
        // loading row.
        h.footer.setVisibility(View.GONE);
    }

    /**
     * Holds the loading layout and binds no data.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    static class AnnouncementHolder extends RecyclerView.ViewHolder {
        TextView titleText, dateText, bodyText, moreLabel;
        CardView card;
        FrameLayout actionButton;
        RelativeLayout footer;

        AnnouncementHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.announcementTitle);
            dateText = itemView.findViewById(ViewIds.announcementDate);
            bodyText = itemView.findViewById(ViewIds.announcementBody);
            moreLabel = itemView.findViewById(ViewIds.moreLabel);
            card = itemView.findViewById(ViewIds.announcementCard);
            actionButton = itemView.findViewById(ViewIds.actionButton);
            footer = itemView.findViewById(ViewIds.footer);
        }
    }
}
