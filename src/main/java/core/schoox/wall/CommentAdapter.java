/*
 * Fills a ListView in Activity_Comments with comment rows, in one of two modes fixed at
 * construction. With a WallComment list, each row has a like button that flips the like state
 * locally at once and then sends it to the stream wall API through LikeTask, which writes the
 * server's count and header back to the comment. With a ContentTagItem list and fromReplies true,
 * the same button shows a reformatted date, and a tap on the action icon reports the item's id to
 * the CommentClickListener. Rows are recycled through a CommentViewHolder kept in each view's tag.
 */
package core.schoox.wall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentTagItem;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class CommentAdapter extends ArrayAdapter {
	private ImageLoader imageLoader;
	/**
	 * Set only by the first constructor, while items is set only by the second. The like-button
	 * code reads only this list, so it is used only when fromReplies is false.
	 */
	private ArrayList<WallComment> comments;
	private Activity_Comments activity;
	private ApiParser helper;
	private CommentAdapter selfAdapter;
	private ListView listView;
	private ArrayList<ContentTagItem> items;
	/**
	 * False unless the second constructor is given true. It chooses both the list getView reads
	 * and which kind of row it builds.
	 */
	private boolean fromReplies;
	/**
	 * Null with the first constructor; notifyListener checks for that before calling it.
	 */
	private CommentClickListener listener;

	CommentAdapter(Activity_Comments context, int textViewResourceId, ArrayList<WallComment> objects, ListView lv) {
		super(context, textViewResourceId, objects);
		activity = context;
		comments = objects;
		imageLoader = new ImageLoader(activity, true);
		helper = new ApiParser(activity);
		listView = lv;
		selfAdapter = this;
	}

	CommentAdapter(Activity_Comments context, int textViewResourceId, ArrayList<ContentTagItem> objects, ListView lv, boolean fromSource, CommentClickListener listener) {
		super(context, textViewResourceId, objects);
		activity = context;
		items = objects;
		imageLoader = new ImageLoader(activity, true);
		helper = new ApiParser(activity);
		listView = lv;
		fromReplies = fromSource;
		selfAdapter = this;
		this.listener = listener;
	}

	/**
	 * The argument is whatever the caller passes. The icon click passes the comment's id, not a
	 * row position.
	 */
	private void notifyListener(int position) {
		if (listener != null) {
			listener.onCommentLiked(position);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final WallComment comment;
		LayoutInflater inflater;
		CommentViewHolder holder;

		inflater = activity.getLayoutInflater();

		// Only a fresh view gets its holder built here; a recycled convertView already carries one
		// in its tag, which is read back just below.
		if (convertView == null) {
			convertView = inflater.inflate(LayoutIds.comment_item, null);
			holder = new CommentViewHolder();

			holder.authorView = ((TextView) convertView.findViewById(ViewIds.comment_user_name));
			holder.bodyView = ((TextView) convertView.findViewById(ViewIds.comment_text));
			holder.timeView = ((TextView) convertView.findViewById(ViewIds.comment_date));
			holder.likeButton = ((Button) convertView.findViewById(ViewIds.like_button));
			holder.avatarView = ((RoundedImageView) convertView.findViewById(ViewIds.user_photo));
			holder.imageView = ((ImageView) convertView.findViewById(ViewIds.action_icon));

			convertView.setTag(holder);
		}

		holder = (CommentViewHolder) convertView.getTag();

		if (fromReplies) {
			// This assignment compiles only because ContentTagItem is a WallComment, which is also
			// why the ContentTagItem casts below succeed.
			comment = items.get(position);
		} else {
			comment = comments.get(position);
		}

		holder.authorView.setTypeface(SchooxUtils.typeface);
		holder.authorView.setText(comment.getName());

		holder.bodyView.setTypeface(SchooxUtils.typeface);
		SchooxUtils.setHtmlTextLinked(holder.bodyView, comment.getCommentText());

		holder.timeView.setTypeface(SchooxUtils.typeface);
		holder.timeView.setText(comment.getDateAdd());

		holder.likeButton.setTypeface(SchooxUtils.typeface);

		if (fromReplies) {
			// The tag text is parsed as a timestamp with a numeric zone offset such as +0000 and
			// shown as a 12-hour US-English date with seconds and AM/PM. If parsing fails, date
			// stays null and the raw tag is shown unchanged.
			SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date date = null;
			try {
				date = inputDateFormat.parse(((ContentTagItem)comment).getTag());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss aa", Locale.US);
			String outputDateString = date != null ? dayFormat.format(date) : ((ContentTagItem)comment).getTag();

			holder.likeButton.setText(outputDateString);
			// In this mode the like button is only a date label, so its drawables are cleared.
			holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Showing the first row asks the activity for more comments
			if (position == 0 && activity.hasMoreComments) {
				activity.loadMoreComments();
			}
			holder.imageView.setVisibility(((ContentTagItem)comment).isChecked() ? View.VISIBLE: View.GONE);
			// The id on the tag lets the click send the id of the item bound at that moment, even
			// after the view has been recycled for another row.
			holder.imageView.setTag(comment.getId());
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyListener((Integer) v.getTag());
				}
			});
		} else {
			holder.imageView.setVisibility(View.GONE);
			holder.likeButton.setText(comment.getLikesHeader() + "! (" + comment.getLikes() + ")");
			// A new ClickTag on each bind records this row's position. The listener reads it back
			// rather than the captured position, and LikeTask later compares it to tell whether
			// the button still shows the same comment.
			ClickTag tag = new ClickTag();
			tag.position = position;
			holder.likeButton.setTag(tag);
			holder.likeButton.setSelected(comment.isLiked());

			holder.likeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button button = (Button) v;
					int position = ((ClickTag)v.getTag()).position;
					SharedPreferences sp = activity.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
					int likeStatus = 0;
					String url;
					// likeStatus carries the state before the tap: 1 if already liked, 0 if not.
					// Example: a liked comment with 5 likes sends likeStatus=1, is marked unliked
					// with 4 likes, and its button is unselected at once, while the button text
					// waits for LikeTask.
					if (comments.get(position).isLiked()) {
						likeStatus = 1;
					}
					// The user id comes from the schooxAuth preferences, read again on each tap.
					url = SchooxUtils.mobileApiUrl + "stream/wall.php?commentId=" + comments.get(position).getId() + "&likeStatus=" + likeStatus + "&type=likeComment" + "&user=" + sp.getString("userid", "") + "&wall=all";
					if (likeStatus != 0) {
						comments.get(position).setLiked(false);
						button.setSelected(false);
						int current = comments.get(position).getLikes();
						comments.get(position).setLikes(current-1);
						new LikeTask((Button) v, comments.get(position)).execute(url);
					} else {
						comments.get(position).setLiked(true);
						button.setSelected(true);
						int current = comments.get(position).getLikes();
						comments.get(position).setLikes(current+1);
						new LikeTask((Button) v, comments.get(position)).execute(url);
					}
				}
			});
		}

		imageLoader.displayImage(comment.getPhoto(), holder.avatarView);
		return convertView;
	}

	/**
	 * Sends one like toggle off the main thread, then writes the server's result to the button and
	 * the comment on the main thread.
	 */
	private class LikeTask extends AsyncTask<String, Void, String> {
		Button button;
		WallComment comment;
		String url;

		LikeTask(Button reference, WallComment comment) {
			button = reference;
			this.comment = comment;
		}

		@Override
		protected String doInBackground(String... params) {
			url = params[0];

			return ApiClient.INSTANCE.executeGet(activity, url, true);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response skips all updates, leaving in place the like state and count that
			// were set at the tap.
			if (result != null) {
				try {
					JSONObject job = new JSONObject(result);
					int status = job.getInt("likeStatus");
					String updateText;
					if (status == 1) {
						updateText = SchooxUtils.translate("Unlike") + "! (" + job.getString("likes") + ")";
					} else {
						updateText = SchooxUtils.translate("Like") + "! (" + job.getString("likes") + ")";
					}
					// The button may have been recycled to another row while the request ran, so
					// its text is replaced only if its ClickTag still points at this comment's
					// index in the list.
					if (comments.indexOf(comment) == ((ClickTag) button.getTag()).position) {
						button.setText(updateText);
					}
					// The model is updated either way, so the next getView rebuilds the text from
					// the server's count and header.
					comment.setLikes(Integer.parseInt(job.getString("likes")));
					comment.setLikesHeader(job.getString("likesHeader"));
				} catch (JSONException e) {
					SchooxUtils.logError(e);
				}
			}
		}
	}

	/**
	 * Contiene los views del layout de un comentario en la lista
	 */
	private class CommentViewHolder {
		private TextView authorView;
		private TextView bodyView;
		protected TextView timeView;
		protected Button likeButton;
		protected RoundedImageView avatarView;
		protected ImageView imageView;
	}

	private class ClickTag {
		int position;
	}

	/**
	 * Called through notifyListener with the id stored on the action icon's tag.
	 */
	interface CommentClickListener {
		void onCommentLiked(int commentId);
	}
}
