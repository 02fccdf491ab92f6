/*
 * Shows the comments of one WallStream in a ListView, or a single "No comments to show" row when
 * there are none. getCount decides which case applies and records it in the empty flag;
 * getItemViewType reads that flag, and getView builds or reuses the matching kind of row. Each
 * comment row has a like button. A tap flips the like state and count in the comment at once,
 * redraws the list and starts CommentLikeTask, whose server reply overwrites the count and likes
 * header and redraws again. The adapter and the stream share one comment list object.
 */
package core.schoox.wall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class StreamCommentAdapter extends ArrayAdapter<WallComment> {
    private Activity activity;
    private ArrayList<WallComment> comments;
    private StreamCommentAdapter self;
    private ApiParser helper;
    private LayoutInflater inflater;
    /**
     * Written by getCount as a side effect and read by getItemViewType, so the view type reflects
     * the size seen at the last getCount call.
     */
    private boolean empty = false;

    private class EmptyViewHolder {
        private TextView emptyText;
        private LinearLayout container;
    }

    private class StreamCommentViewHolder {
        private TextView authorView;
        private TextView bodyView;
        protected TextView timeView;
        protected Button likeButton;
        protected RoundedImageView avatarView;
        protected ImageView imageView;
    }

    StreamCommentAdapter(Activity context, int textViewResourceId, WallStream stream) {
        super(context, textViewResourceId, stream.getCommentList());
        activity = context;
        comments = stream.getCommentList();
        self = this;
        helper = new ApiParser(activity);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder can show. Example: 0 comments
        // gives a count of 1, with position 0 of type 0; 3 comments give a count of 3, all of type
        // 1.
        if (comments.size() == 0) {
            empty = true;
            return 1;
        } else {
            empty = false;
            return comments.size();
        }
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the ListView hands back for reuse only a view of the same kind, so the
        // holder cast in getView matches the tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && empty) {
            return 0;
        }

        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StreamCommentViewHolder holder;
        EmptyViewHolder emptyHolder;
        WallComment comment;
        View vi = view;
        if (vi == null) {
            if (getItemViewType(position) == 0) {
                vi = inflater.inflate(LayoutIds.no_comments_item, null);
                emptyHolder = new EmptyViewHolder();

                emptyHolder.container = (LinearLayout) vi.findViewById(ViewIds.empty_container);
                emptyHolder.emptyText = (TextView) vi.findViewById(ViewIds.empty_text);
                vi.setTag(emptyHolder);
            } else {
                vi = inflater.inflate(LayoutIds.comment_item, null);
                // The 8dp side padding is applied once, when the view is first inflated; recycled
                // rows keep it.
                vi.setPadding(SchooxUtils.dpToPxForContext(activity, 8), 0, SchooxUtils.dpToPxForContext(activity, 8), 0);
                holder = new StreamCommentViewHolder();
                holder.authorView = ((TextView) vi.findViewById(ViewIds.comment_user_name));
                holder.bodyView = ((TextView) vi.findViewById(ViewIds.comment_text));
                holder.imageView = ((ImageView) vi.findViewById(ViewIds.action_icon));
                holder.timeView = ((TextView) vi.findViewById(ViewIds.comment_date));
                holder.likeButton = ((Button) vi.findViewById(ViewIds.like_button));
                holder.avatarView = ((RoundedImageView) vi.findViewById(ViewIds.user_photo));
                holder.imageView = (ImageView) vi.findViewById(ViewIds.action_icon);
                vi.setTag(holder);
            }
        }

        if (getItemViewType(position) == 0) {
            emptyHolder = (EmptyViewHolder) vi.getTag();
            emptyHolder.emptyText.setText(SchooxUtils.translate("No comments to show"));
        } else {
            comment = comments.get(position);
            holder = (StreamCommentViewHolder) vi.getTag();

            holder.authorView.setTypeface(SchooxUtils.typeface);
            holder.authorView.setText(comment.getName());

            holder.bodyView.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(holder.bodyView, comment.getCommentText());

            holder.timeView.setTypeface(SchooxUtils.typeface);
            holder.timeView.setText(comment.getDateAdd());

            holder.likeButton.setTypeface(SchooxUtils.typeface);
            holder.likeButton.setText(comment.getLikesHeader() + "! (" + comment.getLikes() + ")");
            // The tag holds the comment object rather than a position, so a tap on a recycled
            // button acts on whichever comment that button shows now.
            CommentTag tag = new CommentTag();
            tag.comment = comment;
            holder.likeButton.setTag(tag);
            holder.likeButton.setSelected(comment.isLiked());

            holder.likeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommentTag tag = (CommentTag) v.getTag();
                    SharedPreferences sp = activity.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
                    int likeStatus = 0;
                    String url;
                    // The URL carries the state before the tap: 1 when already liked. Example: an
                    // unliked comment with 2 likes sends likeStatus=0 and shows 3 likes at once.
                    if (tag.comment.isLiked()) {
                        likeStatus = 1;
                    }
                    url = SchooxUtils.mobileApiUrl + "stream/wall.php?commentId=" + tag.comment.getId() + "&likeStatus=" + likeStatus + "&type=likeComment" + "&user=" + sp.getString("userid", "") + "&wall=all";
                    if (likeStatus != 0) {
                        tag.comment.setLikes(tag.comment.getLikes() - 1);
                        new CommentLikeTask((Button) v, tag.comment).execute(url);
                    } else {
                        tag.comment.setLikes(tag.comment.getLikes() + 1);
                        new CommentLikeTask((Button) v, tag.comment).execute(url);
                    }
                    // The liked flag is flipped only after the URL is built, so the request
                    // reports the old state.
                    tag.comment.setLiked(!tag.comment.isLiked());
                    v.setTag(tag);
                    // Redraws right away, so the new count and selected state show before the
                    // server replies.
                    self.notifyDataSetChanged();
                }
            });

            holder.imageView.setVisibility(View.GONE);
            Picasso.get().load(comment.getPhoto()).into(holder.avatarView);
        }

        return vi;
    }

    /**
     * Runs the like request in the background, then applies the server's like count and header to
     * the comment on the main thread.
     */
    private class CommentLikeTask extends AsyncTask<String, Void, String> {
        Button button;
        WallComment comment;
        String url;

        CommentLikeTask(Button reference, WallComment comment) {
            button = reference;
            this.comment = comment;
        }

        @Override
        protected String doInBackground(String... params) {
            url = params[0];

            String response = ApiClient.INSTANCE.executeGet(activity, url, true);
            if (response != null) {
                return response;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // With no response, the change made at the tap stays as it is.
            if (result != null) {
                try {
                    JSONObject job = new JSONObject(result);
                    int status = job.getInt("likeStatus");
                    String updateText;
                    if (status == 1) {
                        updateText = SchooxUtils.translate("Unlike!") + " (" + job.getString("likes") + ")";
                    } else {
                        updateText = SchooxUtils.translate("Like!") + " (" + job.getString("likes") + ")";
                    }
                    // This text is set directly, but the notifyDataSetChanged below rebinds the
                    // row from likesHeader and likes, so the stored values decide what stays on
                    // screen.
                    button.setText(updateText);
                    comment.setLikes(Integer.parseInt(job.getString("likes")));
                    comment.setLikesHeader(job.getString("likesHeader"));
                    self.notifyDataSetChanged();
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                    cancel(true);
                }
            }
        }
    }

    /**
     * Per-bind tag that ties a like button to its comment.
     */
    private class CommentTag {
        WallComment comment;
    }

}
