/*
 * Shows discussion topic summaries in a RecyclerView, optionally followed by one loading-footer
 * row. getItemViewType marks that last row as type 1 and onCreateViewHolder inflates a footer
 * holder for it; every other row is a topic bound by onBindViewHolder. Each topic row stores its
 * position in view tags, and listeners forward that position, never a topic id, to
 * TopicActionListener. Section labels split topics into lecture and general groups around
 * featuredIndex, and isAdmin together with each topic's approval state picks between normal and
 * pending styling.
 */
package core.schoox.discussion;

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
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced in the constructor by the caller's list itself, cast to ArrayList, so the caller's
     * later edits show up after a notify.
     */
    private ArrayList<DiscussionSummary> topics = new ArrayList<>();
    private TopicActionListener listener;
    private boolean showFooter;
    private boolean canApprove;
    private Context context;
    /**
     * Position of the first general discussion, where the second section label goes; it is 0 when
     * none is found.
     */
    private int featuredIndex;
    private boolean showHeaders;
    private boolean isAdmin;

    public TopicAdapter(Context context, List<DiscussionSummary> topics, TopicActionListener listener, boolean canApprove, boolean showHeaders, boolean isAdmin) {
        this.topics = (ArrayList<DiscussionSummary>) topics;
        this.context = context;
        this.listener = listener;
        this.canApprove = canApprove;
        this.featuredIndex = 0;
        this.showHeaders = showHeaders;
        this.isAdmin = isAdmin;

        // Finds the first topic whose sourceId is 0. With sourceIds [5, 7, 0, 0], featuredIndex
        // becomes 2. If no topic has sourceId 0 it stays 0, so only the first row gets a label.
        if (showHeaders) {
            for (int i = 0; i < this.topics.size(); i++) {
                if (this.topics.get(i).getSourceId() == 0) {
                    this.featuredIndex = i;
                    break;
                }
            }
        }
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    /**
     * Only stores the flag; getItemCount and getItemViewType read it on their next call, so the
     * caller decides when to notify.
     */
    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    /**
     * Lets the caller move the general-section label after the list changes, since the constructor
     * computes it only once.
     */
    public void setFeaturedIndex(int featuredIndex) {
        this.featuredIndex = featuredIndex;
    }

    @Override
    public int getItemCount() {
        // The footer adds one row past the topics, so 3 topics plus the footer give 4 rows.
        return topics.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is a footer, and only when showFooter is true. With 3 topics and the
        // footer, position 3 is type 1 and positions 0 to 2 are type 0.
        return (showFooter && position == getItemCount() - 1) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders carry no data and are skipped.
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicHolder = (TopicViewHolder) holder;
            DiscussionSummary current = topics.get(position);

            topicHolder.rootView.setTag(position);
            topicHolder.rootView.setOnClickListener(viewAllListener);

            topicHolder.postsLabel.setText(SchooxUtils.translate("Posts"));
            topicHolder.viewsLabel.setText(SchooxUtils.translate("Views"));
            topicHolder.votesLabel.setText(SchooxUtils.translate("Votes"));

            SchooxUtils.setHtmlTextLinked(topicHolder.title, current.getDiscussionTitle());

            // The view named author receives the start date and the last-insert date, joined by a
            // space.
            topicHolder.author.setText(current.getDateStart() + " " + current.getDateLastInsert());
            topicHolder.votesCount.setText("(" + Integer.toString(current.getVotes()) + ")");
            topicHolder.postsCount.setText("(" + Integer.toString(current.getPosts()) + ")");
            topicHolder.viewsCount.setText("(" + Integer.toString(current.getViews()) + ")");

            // The pin icon shows only when isDeleted() returns true; its taps reach onPin with the
            // position.
            if (current.isDeleted()) {
                topicHolder.pinIcon.setVisibility(View.VISIBLE);
                topicHolder.pinIcon.setTag(position);
                topicHolder.pinIcon.setOnClickListener(openListener);
            } else {
                topicHolder.pinIcon.setVisibility(View.GONE);
            }
            if (!showHeaders) {
                topicHolder.sectionLabel.setVisibility(View.GONE);
            } else if (position == 0 || position == featuredIndex) {
                topicHolder.sectionLabel.setVisibility(View.VISIBLE);
                if (current.getSourceId() > 0) {
                    topicHolder.sectionLabel.setText(SchooxUtils.translate("Lecture Discussions"));
                } else {
                    topicHolder.sectionLabel.setText(SchooxUtils.translate("General Discussions"));
                }
            } else {
                topicHolder.sectionLabel.setVisibility(View.GONE);
            }
            if (!canApprove) {
                topicHolder.headerRow.setVisibility(View.GONE);
            }

            topicHolder.approveLabel.setText(SchooxUtils.translate("Approve"));
            topicHolder.approveButton.setTag(position);
            // Approve and delete report the adapter position; a new listener object is made on
            // each bind.
            topicHolder.approveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    listener.onApprove(position);
                }
            });

            topicHolder.deleteLabel.setText(SchooxUtils.translate(" Delete"));
            topicHolder.deleteButton.setTag(position);
            topicHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    listener.onDelete(position);
                }
            });

            // For admins, unapproved topics get the pending color and the approve/delete row, with
            // the footer row and pin icon hidden. Approved topics, and every topic for non-admins,
            // get the normal background and the footer row.
            if (isAdmin) {
                if (current.isApproved()) {
                    topicHolder.highlightBar.setBackgroundColor(ContextCompat.getColor(context, ColorIds.itemBackground));
                    topicHolder.actionRow.setVisibility(View.GONE);
                    topicHolder.footerRow.setVisibility(View.VISIBLE);
                } else {
                    topicHolder.pinIcon.setVisibility(View.GONE);
                    topicHolder.highlightBar.setBackgroundColor(ContextCompat.getColor(context, ColorIds.pendingTopic));
                    topicHolder.actionRow.setVisibility(View.VISIBLE);
                    topicHolder.footerRow.setVisibility(View.GONE);
                }
            } else {
                topicHolder.highlightBar.setBackgroundColor(ContextCompat.getColor(context, ColorIds.itemBackground));
                topicHolder.actionRow.setVisibility(View.GONE);
                topicHolder.footerRow.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;

        //Inflate the layout based on viewtype
        rootView = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.topicItem : LayoutIds.loadingFooter, null);
        return viewType == 0 ? new TopicViewHolder(rootView) : new FooterViewHolder(rootView);
    }

    /**
     * All four callbacks receive adapter positions, which index the list passed to the
     * constructor.
     */
    public interface TopicActionListener {
        void onMore(int position);

        void onPin(int position);

        void onApprove(int position);

        void onDelete(int position);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Finds each view once and applies the shared typeface to the title, the date line and the
     * counters.
     */
    protected class TopicViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView title, author;
        TextView viewsCount, votesCount, postsCount;
        TextView postsLabel, viewsLabel, votesLabel;
        TextView sectionLabel;
        ImageView pinIcon;
        RelativeLayout headerRow;
        View highlightBar;
        TextView approveLabel;
        TextView deleteLabel;
        RelativeLayout approveButton;
        RelativeLayout deleteButton;
        LinearLayout actionRow;
        LinearLayout footerRow;

        public TopicViewHolder(View v) {
            super(v);
            rootView = v;

            sectionLabel = (TextView) v.findViewById(ViewIds.sectionLabel);
            sectionLabel.setTypeface(SchooxUtils.typeface);

            title = (TextView) v.findViewById(ViewIds.title);
            author = (TextView) v.findViewById(ViewIds.subtitle);

            postsLabel = (TextView) v.findViewById(ViewIds.postsLabel);
            postsCount = (TextView) v.findViewById(ViewIds.postsCount);
            viewsLabel = (TextView) v.findViewById(ViewIds.viewsLabel);
            viewsCount = (TextView) v.findViewById(ViewIds.viewsCount);
            votesLabel = (TextView) v.findViewById(ViewIds.topicVotesLabel);
            votesCount = (TextView) v.findViewById(ViewIds.topicVotesCount);

            title.setTypeface(SchooxUtils.typeface);
            author.setTypeface(SchooxUtils.typeface);
            postsLabel.setTypeface(SchooxUtils.typeface);
            postsCount.setTypeface(SchooxUtils.typeface);
            viewsLabel.setTypeface(SchooxUtils.typeface);
            viewsCount.setTypeface(SchooxUtils.typeface);
            votesLabel.setTypeface(SchooxUtils.typeface);
            votesCount.setTypeface(SchooxUtils.typeface);

            pinIcon = (ImageView) v.findViewById(ViewIds.actionIcon);
            headerRow = (RelativeLayout) v.findViewById(ViewIds.headerRow);
            highlightBar = v.findViewById(ViewIds.highlightBar);
            approveLabel = (TextView) v.findViewById(ViewIds.approveLabel);
            deleteLabel = (TextView) v.findViewById(ViewIds.deleteLabel);
            approveButton = (RelativeLayout) v.findViewById(ViewIds.approveButton);
            deleteButton = (RelativeLayout) v.findViewById(ViewIds.deleteButton);
            actionRow = (LinearLayout) v.findViewById(ViewIds.actionRow);
            footerRow = (LinearLayout) v.findViewById(ViewIds.footerRow);
        }
    }

    private View.OnClickListener openListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();

            if (listener == null) return;
            listener.onPin(position);
        }
    };

    /**
     * Row taps go to onMore with the position; nothing happens while no listener is set.
     */
    private View.OnClickListener viewAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();

            if (listener == null) return;
            listener.onMore(position);
        }
    };
}
