/*
 * Binds discussion comments into RecyclerView rows on top of LoadMoreAdapter, sharing the same
 * list instance the caller passes in. Each bind writes the row position into the tags of its
 * clickable views. Shared click listeners read that tag back, look the comment up and forward its
 * comment id to the ReplyActionListener, while approve and delete forward the position itself. Row
 * layout follows layered checks in bind order: previous-reply preview, readOnly and locked, the
 * user's vote, moderator, then adminMode. Later checks hide what earlier ones showed.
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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends LoadMoreAdapter<DiscussionComment> {
    private Context context;
    /**
     * Holds the comment of the row currently being bound; it is overwritten on every
     * bindItemViewHolder call and read only within it.
     */
    private DiscussionComment current;
    /**
     * Same object as the list given to the superclass, cast to ArrayList, so passing another List
     * implementation throws ClassCastException in the constructor.
     */
    private ArrayList<DiscussionComment> replies;
    private ReplyActionListener listener;
    /**
     * Flags fixed at construction: readOnly drops the vote bar and row clicks, locked hides the
     * vote bar and reply icon, moderator gates every vote control, and adminMode switches between
     * approved and pending styling.
     */
    private boolean readOnly;
    private boolean moderator;
    private boolean locked;
    private boolean adminMode;

    /**
     * In admin mode a tap selects only a comment that is already approved, so pending ones wait
     * for approve or delete; outside admin mode any tap selects. The comment id, not the position,
     * goes to onSelect.
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            DiscussionComment reply = replies.get(position);

            if (listener == null) return;

            if (!adminMode) {
                listener.onSelect(reply.getCommentId());
            } else if (reply.isApproved()) {
                listener.onSelect(reply.getCommentId());
            }
        }
    };

    /**
     * Forwards the tapped row's comment id to onReply; it is attached only to the reply icon.
     */
    private View.OnClickListener openListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            DiscussionComment reply = replies.get(position);

            if (listener == null) return;
            listener.onReply(reply.getCommentId());
        }
    };

    /**
     * likeListener and dislikeListener forward the comment id. They are attached only while the
     * user has not voted, because binding a cast vote clears the selected button's listener.
     */
    private View.OnClickListener likeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            DiscussionComment reply = replies.get(position);

            if (listener == null) return;
            listener.onLike(reply.getCommentId());
        }
    };

    private View.OnClickListener dislikeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            DiscussionComment reply = replies.get(position);

            if (listener == null) return;
            listener.onDislike(reply.getCommentId());
        }
    };

    public ReplyAdapter(RecyclerView recyclerView, List<DiscussionComment> dataSet, LoadMoreListView.LoadMoreListener loadMoreListener, boolean readOnly, ReplyActionListener listener, boolean moderator, boolean locked, boolean adminMode) {
        super(recyclerView, dataSet, loadMoreListener);

        context = recyclerView.getContext();
        this.replies = (ArrayList<DiscussionComment>) dataSet;
        this.readOnly = readOnly;
        this.listener = listener;
        this.moderator = moderator;
        this.locked = locked;
        this.adminMode = adminMode;
    }

    /** Redraws every row after the shared comment list has changed. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReplyViewHolder) {
            ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
            current = replies.get(position);

            replyHolder.replyLabel.setText(SchooxUtils.translate("Reply"));

            // When the comment has nested replies, the row previews the one returned by
            // getReply(): its author, its avatar, and its text shown in repliesDate. A count of 3
            // reads "3 previous replies", with the suffix translated.
            if (current.getReplyCount() > 0) {
                replyHolder.repliesRow.setVisibility(View.VISIBLE);
                replyHolder.repliesCount.setVisibility(View.VISIBLE);
                replyHolder.repliesCount.setText(current.getReplyCount() + " " + SchooxUtils.translate("previous replies"));
                replyHolder.repliesAuthor.setText(current.getReply().getAuthorName());
                Picasso.get().load(current.getReply().getPictureUrl()).placeholder(DrawableIds.avatarPlaceholder).into(replyHolder.repliesAvatar);
                SchooxUtils.setHtmlTextLinked(replyHolder.repliesDate, current.getReply().getCommentText());
            } else {
                replyHolder.repliesRow.setVisibility(View.GONE);
                replyHolder.repliesCount.setVisibility(View.GONE);
            }

            SchooxUtils.setHtmlTextLinked(replyHolder.title, current.getAuthorName());
            SchooxUtils.setHtmlTextLinked(replyHolder.subtitle, current.getCommentText());
            Picasso.get().load(current.getPictureUrl()).placeholder(DrawableIds.avatarPlaceholder).into(replyHolder.avatar);


            // When the list is editable, row taps and vote-bar taps go to selectListener; a locked
            // thread keeps row taps but hides the vote bar.
            if (!readOnly) {
                replyHolder.voteBar.setVisibility(locked ? View.GONE : View.VISIBLE);
                replyHolder.voteBar.setTag(position);
                replyHolder.voteBar.setOnClickListener(selectListener);
                replyHolder.rootView.setTag(position);
                replyHolder.rootView.setOnClickListener(selectListener);
            } else {
                replyHolder.voteBar.setVisibility(View.GONE);
                replyHolder.rootView.setOnClickListener(null);
            }

            // The reply icon is shown only when isDeleted() returns true and the thread is not
            // locked; its taps go through openListener.
            if (current.isDeleted() && !locked) {
                replyHolder.replyIcon.setVisibility(View.VISIBLE);
                replyHolder.replyIcon.setTag(position);
                replyHolder.replyIcon.setOnClickListener(openListener);
            } else {
                replyHolder.replyIcon.setVisibility(View.GONE);
            }

            // Overrides the check above: in read-only mode the first row never shows the reply
            // icon.
            if (position == 0 && readOnly) {
                replyHolder.replyIcon.setVisibility(View.GONE);
            }

            // The vote value picks the controls. A value of 0 shows both buttons unless the
            // comment is the user's own, 1 shows only a selected like, -1 only a selected dislike,
            // and any other value hides both. The selected button loses its click listener, so the
            // same vote cannot be sent again.
            if (current.getUserVote() == 0) {
                if (current.isCurrentUser()) {
                    replyHolder.dislikeButton.setVisibility(View.GONE);
                    replyHolder.likeButton.setVisibility(View.GONE);
                } else {
                    replyHolder.likeButton.setImageResource(DrawableIds.likeIcon);
                    replyHolder.dislikeButton.setImageResource(DrawableIds.dislikeIcon);

                    replyHolder.dislikeButton.setVisibility(View.VISIBLE);
                    replyHolder.dislikeButton.setTag(position);
                    replyHolder.dislikeButton.setOnClickListener(dislikeListener);
                    replyHolder.likeButton.setVisibility(View.VISIBLE);
                    replyHolder.likeButton.setTag(position);
                    replyHolder.likeButton.setOnClickListener(likeListener);
                }
            } else if (current.getUserVote() == 1) {
                replyHolder.dislikeButton.setVisibility(View.GONE);
                replyHolder.likeButton.setVisibility(View.VISIBLE);
                replyHolder.likeButton.setImageResource(DrawableIds.likeIconSelected);
                replyHolder.likeButton.setOnClickListener(null);
            } else if (current.getUserVote() == -1) {
                replyHolder.likeButton.setVisibility(View.GONE);
                replyHolder.dislikeButton.setVisibility(View.VISIBLE);
                replyHolder.dislikeButton.setImageResource(DrawableIds.dislikeIconSelected);
                replyHolder.dislikeButton.setOnClickListener(null);
            } else {
                replyHolder.likeButton.setVisibility(View.GONE);
                replyHolder.dislikeButton.setVisibility(View.GONE);
            }

            // The vote total is shown in parentheses, so 5 votes reads "(5)"; the date goes into
            // the view held as body.
            replyHolder.voteCount.setText("(" + current.getVotes() + ")");
            replyHolder.body.setText(current.getDateAdded());

            // Runs after the vote logic, so for non-moderators it hides every vote control
            // whatever the user's vote.
            if (!moderator) {
                replyHolder.dislikeButton.setVisibility(View.GONE);
                replyHolder.likeButton.setVisibility(View.GONE);
                replyHolder.voteCount.setVisibility(View.GONE);
                replyHolder.votesLabel.setVisibility(View.GONE);
            }

            replyHolder.approveLabel.setText(SchooxUtils.translate("Approve"));
            replyHolder.approveButton.setTag(position);
            // Unlike the other actions, approve and delete report the adapter position, not the
            // comment id, so the listener must map it back to the list. A new listener object is
            // created on each bind.
            replyHolder.approveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    listener.onApprove(position);
                }
            });

            replyHolder.deleteLabel.setText(SchooxUtils.translate(" Delete"));
            replyHolder.deleteButton.setTag(position);
            replyHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    listener.onDelete(position);
                }
            });


            // Applied last so the pending style wins. An unapproved comment in admin mode loses
            // its reply icon, vote bar, extra row and previous-reply preview, and shows the
            // approve/delete action row. An approved one shows the extra row and hides the action
            // row. Outside admin mode none of these views are touched here.
            if (adminMode) {
                if (current.isApproved()) {
                    //Admin mode approved
                    replyHolder.background.setBackgroundColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.itemBackground));
                    replyHolder.divider.setVisibility(View.GONE);
                    replyHolder.actionRow.setVisibility(View.GONE);
                    replyHolder.extraRow.setVisibility(View.VISIBLE);
                    replyHolder.subtitle.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.approvedText));
                } else {
                    //Admin mode not approved
                    replyHolder.replyIcon.setVisibility(View.GONE);
                    replyHolder.background.setBackgroundColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.pendingReply));
                    replyHolder.divider.setVisibility(View.VISIBLE);
                    replyHolder.actionRow.setVisibility(View.VISIBLE);
                    replyHolder.voteBar.setVisibility(View.GONE);
                    replyHolder.extraRow.setVisibility(View.GONE);
                    replyHolder.subtitle.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.pendingReply));
                    replyHolder.repliesCount.setVisibility(View.GONE);
                    replyHolder.repliesRow.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.replyItem, parent, false);
        return new ReplyViewHolder(v);
    }

    /**
     * Looks up each row view once and applies the shared typeface, so binds only set content and
     * visibility.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        protected ImageView avatar;
        protected TextView title;
        protected TextView subtitle;
        protected ImageView replyIcon;
        protected TextView replyLabel;

        protected LinearLayout voteBar;

        protected TextView body;
        protected ImageView dislikeButton;
        protected ImageView likeButton;
        protected TextView votesLabel;
        protected TextView voteCount;

        protected TextView repliesCount;

        protected RelativeLayout repliesRow;
        protected ImageView repliesAvatar;
        protected TextView repliesAuthor;

        protected TextView repliesDate;

        private View background;
        private TextView approveLabel;
        private TextView deleteLabel;
        private RelativeLayout approveButton;
        private RelativeLayout deleteButton;
        private LinearLayout actionRow;
        private LinearLayout extraRow;
        private View divider;

        public ReplyViewHolder(View v) {
            super(v);
            rootView = v;
            avatar = (ImageView) v.findViewById(ViewIds.userAvatar);
            title = (TextView) v.findViewById(ViewIds.userName);
            title.setTypeface(SchooxUtils.typeface);
            subtitle = (TextView) v.findViewById(ViewIds.commentText);
            subtitle.setTypeface(SchooxUtils.typeface);
            replyIcon = (ImageView) v.findViewById(ViewIds.actionIcon);
            replyLabel = (TextView) v.findViewById(ViewIds.replyLabel);
            replyLabel.setTypeface(SchooxUtils.typeface);
            voteBar = (LinearLayout) v.findViewById(ViewIds.replyBar);
            body = (TextView) v.findViewById(ViewIds.dateText);
            body.setTypeface(SchooxUtils.typeface);
            dislikeButton = (ImageView) v.findViewById(ViewIds.dislikeButton);
            likeButton = (ImageView) v.findViewById(ViewIds.likeButton);
            votesLabel = (TextView) v.findViewById(ViewIds.replyVotesLabel);
            votesLabel.setTypeface(SchooxUtils.typeface);
            voteCount = (TextView) v.findViewById(ViewIds.replyVotesCount);
            voteCount.setTypeface(SchooxUtils.typeface);
            repliesCount = (TextView) v.findViewById(ViewIds.previousRepliesCount);
            repliesCount.setTypeface(SchooxUtils.typeface);
            repliesRow = (RelativeLayout) v.findViewById(ViewIds.previousReplyRow);
            repliesAvatar = (ImageView) v.findViewById(ViewIds.previousReplyAvatar);
            repliesAuthor = (TextView) v.findViewById(ViewIds.previousReplyAuthor);
            repliesAuthor.setTypeface(SchooxUtils.typeface);
            // Receives the previewed nested reply's comment text during bind.
            repliesDate = (TextView) v.findViewById(ViewIds.previousReplyText);
            repliesDate.setTypeface(SchooxUtils.typeface);
            background = v.findViewById(ViewIds.background);
            approveLabel = (TextView) v.findViewById(ViewIds.approveLabel);
            deleteLabel = (TextView) v.findViewById(ViewIds.deleteLabel);
            approveButton = (RelativeLayout) v.findViewById(ViewIds.approveButton);
            deleteButton = (RelativeLayout) v.findViewById(ViewIds.deleteButton);
            actionRow = (LinearLayout) v.findViewById(ViewIds.actionRow);
            extraRow = (LinearLayout) v.findViewById(ViewIds.extraRow);
            divider = v.findViewById(ViewIds.divider);
        }
    }

    /**
     * Callbacks for row actions. From this adapter, onLike, onDislike, onReply and onSelect
     * receive comment ids, while onApprove and onDelete receive adapter positions.
     */
    protected interface ReplyActionListener {
        void onLike(int position);

        void onDislike(int position);

        void onReply(int position);

        void onSelect(int position);

        void onApprove(int position);

        void onDelete(int position);
    }
}
