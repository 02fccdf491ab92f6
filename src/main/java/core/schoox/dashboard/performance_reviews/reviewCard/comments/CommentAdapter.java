/*
 * Shows a list of comments in a RecyclerView, one row per comment with avatar, author name, date,
 * HTML-rendered text and a delete button. The owner fills the list with setComments or addComment
 * and shrinks it with removeComment; each of these calls notifyDataSetChanged, so every visible
 * row is rebound. A tap on a row's delete button is passed to the CommentActionListener given to
 * setListener, and that listener must be set before any deletable row is tapped.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Extends Serializable so that an implementing object, such as a fragment, satisfies the type.
     */
    public interface CommentActionListener extends Serializable
    {
        void onDeleteComment(Comment comment);
    }

    /**
     * setComments stores the caller's list itself, and getComments hands that same list back, so
     * the adapter and its owner share one list.
     */
    private ArrayList<Comment> mComments = new ArrayList<>();
    private CommentActionListener mListener;

    CommentAdapter()
    {
    }

    public void addComment(Comment comment)
    {
        // Inserting at getItemCount(), which equals the list size, appends the comment as the last
        // row.
        mComments.add(getItemCount(), comment);
        notifyDataSetChanged();
    }

    public Comment getComment(int position)
    {
        return mComments.get(position);
    }

    public ArrayList<Comment> getComments()
    {
        return mComments;
    }

    @Override
    public int getItemCount()
    {
        return mComments.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // All rows share view type 0, which is why onCreateViewHolder ignores viewType.
        return 0;
    }

    public void removeComment(int index)
    {
        mComments.remove(index);
        notifyDataSetChanged();
    }

    public void setComments(ArrayList<Comment> comments)
    {
        mComments = comments;
        notifyDataSetChanged();
    }

    public void setListener(CommentActionListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof CommentViewHolder)
        {
            final Comment comment = mComments.get(position);
            CommentViewHolder vh = (CommentViewHolder) holder;

            // The avatar loads asynchronously from the photo string, and the placeholder drawable
            // is shown if loading fails.
            Picasso.get()
                    .load(comment.getPhoto())
                    .error(DrawableIds.userPlaceholder)
                    .into(vh.avatarView);

            vh.nameView.setText(comment.getName());
            vh.dateView.setText(comment.getDate());
            // The text is set as linked HTML rather than plain text, so markup and links in the
            // comment are rendered.
            SchooxUtils.setHtmlTextLinked(vh.textView,comment.getText());

            // Both branches set the visibility and the click listener because holders are
            // recycled; otherwise a reused row could keep the button or listener of the comment it
            // showed before.
            if (comment.getCanDelete())
            {
                vh.deleteButton.setVisibility(View.VISIBLE);
                vh.deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Passes the comment captured at bind time, not a position, so the
                        // listener gets the right comment even if the list shifts before the tap.
                        mListener.onDeleteComment(comment);
                    }
                });
            }
            else
            {
                vh.deleteButton.setVisibility(View.GONE);
                vh.deleteButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.commentItem, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Looks up the row's child views once, at creation, so binding only sets their content.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatarView;
        private TextView nameView;
        private TextView dateView;
        private TextView textView;
        private RelativeLayout deleteButton;

        public CommentViewHolder(View itemView)
        {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(ViewIds.commentUserPhoto);
            nameView = (TextView) itemView.findViewById(ViewIds.commentUserName);
            textView = (TextView) itemView.findViewById(ViewIds.commentText);
            dateView = (TextView) itemView.findViewById(ViewIds.commentDate);
            deleteButton = (RelativeLayout) itemView.findViewById(ViewIds.commentDelete);
        }
    }
}
