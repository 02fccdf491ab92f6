/*
 * Shows a list of course reviews in a RecyclerView, one course_review_item row per review, and
 * passes taps on a row's edit button, reply button and the two reply buttons to a
 * ReviewActionListener. Each bind sets the review's author, time, avatar, text and rating, then
 * shows or hides parts of the row from the review's flags. Visibility is set on each bind rather
 * than once, because rows are recycled and a reused row would otherwise keep the previous review's
 * state.
 */
package core.schoox.course_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.R;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView12;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewBaseViewHolder> {
    /**
     * The list is kept by reference, so changes the caller makes show after a notify call.
     */
    private Context context;
    private ArrayList<CourseReview> reviews;
    private ReviewAdapter self;


    /**
     * Callbacks for the row buttons; each receives the review of the tapped row.
     */
    public interface ReviewActionListener {
        void onEditReview(CourseReview item);

        void onVoteUp(CourseReview item);

        void onVoteDown(CourseReview item);

        void onReply(CourseReview item);
    }

    private ReviewActionListener listener;

    public ReviewAdapter(Context context, ArrayList<CourseReview> reviews, ReviewActionListener listener) {
        super();
        this.context = context;
        this.reviews = reviews;
        this.self = this;
        this.listener = listener;
    }



    @Override
    public void onBindViewHolder(ReviewAdapter.ReviewBaseViewHolder viewHolder, final int position) {
        // onCreateViewHolder only creates ReviewViewHolder, so this cast holds for every row.
        ReviewViewHolder holder = (ReviewViewHolder) viewHolder;

        final CourseReview review = reviews.get(position);
        holder.titleText.setText(reviews.get(position).getUserName());
        holder.titleText.setTypeface(SchooxUtils.typeface);
        holder.authorText.setText(review.getWhen());
        holder.authorText.setTypeface(SchooxUtils.typeface);
        // Picasso shows the default avatar until the image has loaded.
        Picasso.get().load(review.getImage()).placeholder(R.drawable.default_avatar).into(holder.avatar);
        holder.ownReviewLabel.setText(SchooxUtils.translate("Your review"));

        // A review whose user id matches the app's current member id is labelled as its own and
        // has its rating hidden with GONE; other reviews show the rating unless it is 0.
        if (review.getUserId() == Application_Schoox.getInstance().getMemberId()) {
            holder.ownReviewLabel.setVisibility(View.VISIBLE);
            holder.ratingLayout.setVisibility(View.GONE);
        } else {
            // INVISIBLE hides an empty rating while keeping its space in the row.
            if (review.getRating() * 20 == 0) {
                holder.ratingLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.ratingLayout.setVisibility(View.VISIBLE);
            }
            holder.ownReviewLabel.setVisibility(View.GONE);
        }
        // The rating is scaled by 20 for the progress bar: a rating of 4 gives progress 80, and 5
        // gives 100.
        holder.ratingBar.setProgress(review.getRating() * 20);
        holder.bodyText.setText(review.getText());

        // The edit button shows only when the review can be deleted; the listener is set on every
        // bind so it refers to this row's review.
        holder.editButton.setVisibility(review.isCanDelete() ? View.VISIBLE : View.GONE);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEditReview(review);
            }
        });

        holder.replyLabel.setText(SchooxUtils.translate("Reply"));
        // The reply button follows isCanReply, whether or not a reply already exists.
        holder.replyButtonLayout.setVisibility(review.isCanReply() ? View.VISIBLE : View.GONE);
        holder.replyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReply(review);
            }
        });

        // The reply block, with its avatar, name, time and two buttons, shows only when the review
        // has a reply.
        if (review.isHasReply()) {
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyTimeText.setVisibility(View.VISIBLE);

            Picasso.get().load(review.getReply().getAvatar()).placeholder(R.drawable.default_avatar).into(holder.replyAvatar);
            holder.replyName.setText(review.getReply().getUserName());
            holder.replyTimeText.setText(review.getReply().getWhen());

            // The button calling onVoteUp follows isCanEditReply, and the one calling onVoteDown
            // follows isCanDeleteReply.
            holder.voteUpButton.setVisibility(review.isCanEditReply() ? View.VISIBLE : View.GONE);
            holder.voteDownButton.setVisibility(review.isCanDeleteReply() ? View.VISIBLE : View.GONE);

            holder.voteUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVoteUp(review);
                }
            });

            holder.voteDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVoteDown(review);
                }
            });

        } else {
            holder.replyContainer.setVisibility(View.GONE);
            holder.replyLayout.setVisibility(View.GONE);
            holder.replyTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public ReviewAdapter.ReviewBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, as RecyclerView adds the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.course_review_item, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so rows removed from the shared list
        // disappear after the next notify.
        return reviews.size();
    }

    public class ReviewBaseViewHolder extends RecyclerView.ViewHolder {
        public ReviewBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each view of course_review_item once when the row is created, so binding does no
     * lookups.
     */
    class ReviewViewHolder extends ReviewBaseViewHolder {

        public ReviewViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (RoundedImageView12) itemView.findViewById(R.id.review_avatar);
            titleText = (TextView) itemView.findViewById(R.id.review_title);
            authorText = (TextView) itemView.findViewById(R.id.review_author);
            bodyText = (TextView) itemView.findViewById(R.id.review_body);
            ratingBar = (ProgressBar) itemView.findViewById(R.id.review_rating_bar);
            editButton = (ImageView) itemView.findViewById(R.id.review_edit_button);

            replyContainer = itemView.findViewById(R.id.reply_container);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.reply_layout);
            replyAvatar = (RoundedImageView12) itemView.findViewById(R.id.reply_avatar);
            replyName = (TextView) itemView.findViewById(R.id.reply_name);
            voteUpButton = (ImageView) itemView.findViewById(R.id.reply_vote_up);
            voteDownButton = (ImageView) itemView.findViewById(R.id.reply_vote_down);
            replyTimeText = (TextView) itemView.findViewById(R.id.reply_time);
            replyButtonLayout = (LinearLayout) itemView.findViewById(R.id.reply_button_layout);
            replyLabel = (TextView) itemView.findViewById(R.id.reply_label);

            ratingLayout = (RelativeLayout) itemView.findViewById(R.id.rating_layout);
            ownReviewLabel = (TextView) itemView.findViewById(R.id.own_review_label);
        }

        private View itemView;
        private RoundedImageView12 avatar;
        private TextView titleText;
        private TextView authorText;
        private TextView bodyText;
        private ProgressBar ratingBar;
        private ImageView editButton;
        private View replyContainer;
        private LinearLayout replyLayout;
        private RoundedImageView12 replyAvatar;
        private TextView replyName;
        private ImageView voteUpButton;
        private ImageView voteDownButton;
        private TextView replyTimeText;
        private LinearLayout replyButtonLayout;
        private TextView replyLabel;
        private RelativeLayout ratingLayout;
        private TextView ownReviewLabel;
    }
}
