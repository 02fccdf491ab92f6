/*
 * Shows a comment thread in one of two modes chosen at launch: element mode, for a content element
 * whose comment list arrives in the intent and is paged, posted to and deleted through the library
 * comment endpoints, or stream mode, for a wall post fetched with getPost whose likes appear as
 * profile pictures and can be toggled. onCreate reads the mode from the intent or the saved state,
 * builds the wall and theId query fragments and starts either loadComments or loadStream. Each
 * network call runs in an AsyncTask, and its onPostExecute updates the shared fields comments,
 * stream and adapter on the UI thread, switching between the list, the progress bar and the
 * empty-comments button. In element mode, leaving the screen returns the edited list, its size and
 * a deletion flag as the activity result.
 */
package core.schoox.wall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentTagItem;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommentAdapter.CommentClickListener; the element-mode adapter is built with this
 * activity as its last argument, and its callbacks arrive in onCommentLiked.
 */
public class Activity_Comments extends SchooxActivity implements CommentAdapter.CommentClickListener {

    Button postButton;
    /**
     * Created lazily by PostCommentTask and recreated by each LoadTask result; the tasks call
     * notifyDataSetChanged on it after they change the list it wraps.
     */
    CommentAdapter adapter;
    private View loadingView;
    private TextView likesLabel;
    private LinearLayout likesList;
    private EditText commentInput;
    private TextView commentsLabel;
    /**
     * Only set in element mode, where it is sent as the id parameter of the get, add and delete
     * comment requests.
     */
    public int elementId;
    /**
     * Offset sent as the count parameter of get_comments: it starts at 0, grows by 5 with each
     * loadMoreComments call and returns to 0 on pull-to-refresh.
     */
    private int commentCount;
    private RelativeLayout likesContainer;
    private View likesDivider;
    /**
     * Same object as this, kept so the anonymous listeners and inner tasks can pass the activity
     * as a Context.
     */
    private Activity_Comments context;
    private ApiParser streamParser;
    private boolean myWall;
    private ListView commentList;
    private WallStream stream;
    private ProgressBar progressBar;
    private LinearLayout noLikesLayout;
    private Button emptyCommentsButton;
    private ImageLoader imageLoader;
    private SharedPreferences prefs;
    private int groupId;
    private boolean fromElement;
    /**
     * The element-mode list that the adapter displays. onCreate may replace it with the list from
     * the intent or the saved state, and that list can be null.
     */
    public ArrayList<ContentTagItem> comments = new ArrayList<>();
    /**
     * Updated after every element-mode load from the parser's hasMorePages and used to choose the
     * scroll position after a load.
     */
    public boolean hasMoreComments = true;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Filled on the background thread during the merge with fetched comments whose id is higher
     * than the newest known comment, then appended in one step.
     */
    private ArrayList<ContentTagItem> pendingComments = new ArrayList<>();
    /**
     * wallParam and theIdParam are query fragments appended to every stream/wall.php request;
     * onCreate sets them.
     */
    private String wallParam;
    private String theIdParam;
    /**
     * Set once a delete succeeds and handed back to the caller in onBackPressed.
     */
    private boolean hasDeletedComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(LayoutIds.activityComments);

        setActionBarTitle(SchooxUtils.translate("Comments"));

        commentCount = 0;

        streamParser = new ApiParser(this);

        imageLoader = new ImageLoader(this, false);

        // The userid stored here is sent as the user parameter of every wall request.
        prefs = getSharedPreferences("schooxAuth", MODE_PRIVATE);

        commentList = (ListView) findViewById(ViewIds.commentList);
        likesList = (LinearLayout) findViewById(ViewIds.likesList);
        noLikesLayout = (LinearLayout) findViewById(ViewIds.noLikesLayout);
        swipeRefresh = (SwipeRefreshLayout) findViewById(ViewIds.swipeRefresh);
        swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(this, ColorIds.refreshIndicator));
        likesLabel = (TextView) findViewById(ViewIds.likesLabel);
        likesLabel.setTypeface(SchooxUtils.typeface);
        likesLabel.setText(SchooxUtils.translate("Likes"));

        commentsLabel = (TextView) findViewById(ViewIds.commentsLabel);
        commentsLabel.setTypeface(SchooxUtils.typeface);
        commentsLabel.setText(SchooxUtils.translate("Comments"));

        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        emptyCommentsButton = (Button) findViewById(ViewIds.emptyCommentsButton);
        emptyCommentsButton.setTypeface(SchooxUtils.typeface);
        emptyCommentsButton.setText(SchooxUtils.translate("No comments to show"));

        likesContainer = (RelativeLayout) findViewById(ViewIds.likesContainer);
        likesDivider = findViewById(ViewIds.likesDivider);

        postButton = (Button) findViewById(ViewIds.postButton);
        postButton.setText(SchooxUtils.translate("Post"));
        postButton.setTypeface(SchooxUtils.typeface);

        commentInput = (EditText) findViewById(ViewIds.commentInput);
        commentInput.setHint(SchooxUtils.translate("Write something"));
        commentInput.setTypeface(SchooxUtils.typeface);

        loadingView = findViewById(ViewIds.loadingView);

        postButton.setOnClickListener(postListener);

        // Pull-to-refresh clears the list and reloads from offset 0. The true flag makes
        // onPostExecute stop the refresh spinner and scroll to the last comment.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                comments.clear();
                commentCount = 0;
                new LoadTask(true).execute(SchooxUtils.mobileApiUrl + "library/ajax/v2/get_comments.php?count=" + commentCount + "&id=" + elementId);
            }
        });

        // Check if activity is created normally or from restored state
        if (savedInstanceState == null) {
            // An intent without the fromElement extra is handled as stream mode and must carry a
            // serialized stream.
            if (getIntent().hasExtra("fromElement")) {
                fromElement = getIntent().getExtras().getBoolean("fromElement");
                elementId = getIntent().getExtras().getInt("elementId");
                // This list can be null. The post and load tasks check for null before they use
                // it.
                comments = (ArrayList<ContentTagItem>) getIntent().getExtras().getSerializable("comments");
            } else {
                fromElement = false;
                stream = (WallStream) getIntent().getExtras().getSerializable("stream");
                myWall = getIntent().getExtras().getBoolean("myWall");
                groupId = getIntent().getExtras().getInt("groupId", 0);
            }
        } else {
            // The assignment inside the condition stores the restored flag in the field and
            // chooses the branch in the same step.
            if (fromElement = savedInstanceState.getBoolean("fromElement")) {
                elementId = savedInstanceState.getInt("elementId");
                comments = (ArrayList<ContentTagItem>) savedInstanceState.getSerializable("comments");
            } else {
                stream = (WallStream) savedInstanceState.getSerializable("stream");
                myWall = savedInstanceState.getBoolean("myWall");
                groupId = savedInstanceState.getInt("groupId");
            }
        }

        int academyId = ((Application_Schoox) getApplication()).getAcademy().getId();

        // Create URL parameters for AsyncTasks
        if (groupId > 0) {
            wallParam = "&wall=group";
            theIdParam = "&theId=" + groupId;
        } else if (academyId == 0) {
            wallParam = "&wall=myWall";
            theIdParam = "&theId=" + SchooxUtils.getAuthPrefs(context).getString("userid", "0");
        } else {
            wallParam = "&wall=academy";
            theIdParam = "&theId=" + academyId;
        }

        // Element mode loads only comments. Stream mode also draws likes and fetches the post.
        if (fromElement) {
            loadComments();
        } else {
            loadStream();
        }

    }

    /**
     * Saves the state needed to restore this screen when it is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("stream", stream);
        outState.putBoolean("fromElement", fromElement);
        outState.putInt("elementId", elementId);
        outState.putSerializable("comments", comments);
        outState.putBoolean("myWall", myWall);
        outState.putInt("groupId", groupId);
    }

    /**
     * Displays this stream's likes on the like list, applying layout logic to show the like button
     * and an overflow indicator if the likes can't be shown.
     */
    private void renderLikes() {

        // The likes row and its divider are shown only when stream.isHidden() is true.
        likesContainer.setVisibility(stream.isHidden() ? View.VISIBLE : View.INVISIBLE);
        likesDivider.setVisibility(stream.isHidden() ? View.VISIBLE : View.INVISIBLE);

        int maxLikes = maxVisibleLikes();

        // Size to display
        int displayedLikes = Math.min(maxLikes, stream.getTags().size());
        // Can be zero or negative when every like fits: with 3 likes and room for 4 it is -1, and
        // the final else branch hides the indicator.
        int extraLikes = stream.getTags().size() - maxLikes;
        View item;
        ImageView likeButton;
        RoundedImageView profilePic;

        // The like button and the extra-likes text are looked up before removeAllViews so they can
        // be re-added after it. Without this they would be lost from the row.
        likeButton = (ImageView) likesList.findViewById(ViewIds.likeButton);
        likeButton.setSelected(stream.isLikeStatus());
        likeButton.setOnClickListener(likeListener);
        likeButton.setVisibility(stream.isHidden() ? View.VISIBLE : View.GONE);

        TextView extraLikesText = (TextView) likesList.findViewById(ViewIds.extraLikesText);
        extraLikesText.setTypeface(SchooxUtils.typeface);

        // Clear image views and put extra likes indicator at the end of the stack.
        likesList.removeAllViews();
        likesList.addView(extraLikesText);
        likesList.addView(likeButton);

        // With no likes, a hidden stream still shows the row with a "0" counter. Otherwise the row
        // is replaced by the translated "No likes to show" text.
        if (displayedLikes == 0) {
            if (stream.isHidden()) {
                extraLikesText.setVisibility(View.VISIBLE);
                extraLikesText.setText("0");
                likesList.setVisibility(View.VISIBLE);
                noLikesLayout.setVisibility(View.GONE);
            }else {
                likesList.setVisibility(View.GONE);
                noLikesLayout.setVisibility(View.VISIBLE);
                TextView noLikes = (TextView) noLikesLayout.findViewById(ViewIds.noLikesText);
                noLikes.setTypeface(SchooxUtils.typeface);
                noLikes.setText(SchooxUtils.translate("No likes to show"));
            }
        } else {

            // Fill available space with profile pictures.
            for (int i = displayedLikes - 1; i >= 0; i--) {
                // Add layout from template
                item = context.getLayoutInflater().inflate(LayoutIds.likeItem, null);
                profilePic = (RoundedImageView) item.findViewById(
                        ViewIds.profilePic);
                imageLoader.displayImage(stream.getTags().get(i), profilePic);
                likesList.addView(item, 0);
            }

            // Add overflow indicator if all likes cannot be displayed
            if (extraLikes == 1) {
                // Replace extra likes indicator with one remaining like pic.
                extraLikesText.setVisibility(View.GONE);
                item = context.getLayoutInflater().inflate(LayoutIds.likeItem, null);
                profilePic = (RoundedImageView) item.findViewById(
                        ViewIds.profilePic);
                imageLoader
                        .displayImage(stream.getTags().get(displayedLikes),
                                profilePic);
                likesList.addView(item, 0);
            } else if (extraLikes > 0) {
                extraLikesText.setText("+" + extraLikes);
                extraLikesText.setVisibility(View.VISIBLE);
            } else {
                extraLikesText.setVisibility(View.GONE);
            }
        }

        // Fit contents in each child view
        likesList.requestLayout();

    }


    /**
     * Stream mode disables pull-to-refresh, shows the likes section and the loading view, and
     * draws the likes from the stream passed in before LoadTask fetches a fresh copy of the post.
     * Because renderLikes runs first, stream must already be non-null here.
     */
    private void loadStream() {

        swipeRefresh.setEnabled(false);
        likesLabel.setVisibility(View.VISIBLE);
        likesList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // Call getPost API so we set the like button, comments and likes.
        renderLikes();
        new LoadTask(false).execute(SchooxUtils.mobileApiUrl + "stream/wall.php?streamId=" + stream.getId()
                + wallParam + theIdParam + "&type=getPost"
                + "&user=" + prefs.getString("userid", ""));
    }


    /**
     * Calculates the max number of likes that can be displayed based on screen width.
     */
    private int maxVisibleLikes() {
        // Subtracts 32 dp of margin and divides by a 56 dp slot, then keeps one slot free. For
        // example, if the screen is 1080 px, 32 dp is 96 px and 56 dp is 168 px, the result is 984
        // / 168 = 5 (integer division), minus 1, which is 4.
        int screenWidth = SchooxUtils.getScreenWidth(context)
                - SchooxUtils.dpToPxForContext(context, 32);
        return screenWidth / SchooxUtils.dpToPxForContext(context, 56) - 1;
    }


    /**
     * Element mode hides the likes section and the loading view and enables pull-to-refresh, then
     * fetches comments from the current offset without refresh behaviour.
     */
    private void loadComments() {

        swipeRefresh.setEnabled(true);
        likesLabel.setVisibility(View.GONE);
        likesList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        commentsLabel.setVisibility(View.GONE);
        commentList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        new LoadTask(true).execute(SchooxUtils.mobileApiUrl + "library/ajax/v2/get_comments.php?count=" + commentCount + "&id=" + elementId);

    }

    /**
     * Linear scan by id, used by the merge to skip fetched comments that are already in the list.
     */
    boolean containsComment(ArrayList<ContentTagItem> list, int id) {
        for (ContentTagItem item : list) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the offset by one page of 5 before fetching. The merged result keeps the comments
     * already loaded.
     */
    public void loadMoreComments() {
        commentCount += 5;
        new LoadTask(false).execute(SchooxUtils.mobileApiUrl + "library/ajax/v2/get_comments.php?count=" + commentCount + "&id=" + elementId);
    }

    /**
     * Sends a delete_comment request for the given comment id on this element. DeleteCommentTask
     * removes the row from the list only after the server reports status 200.
     */
    @Override
    public void onCommentLiked(int id) {
        String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/delete_comment.php?comment_id=" + id + "&id=" + elementId;
        new DeleteCommentTask(id).execute(url);
    }

    @Override
    public void onBackPressed() {
        // In element mode the launching intent is reused as the result, carrying the current list,
        // its size and whether anything was deleted.
        Intent intent = getIntent();
        if (fromElement && comments != null) {
            intent.putExtra("elementId", elementId);
            intent.putExtra("comments", comments);
            intent.putExtra("hasDeletedComment", hasDeletedComment);
            intent.putExtra("commentsNum", comments.size());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's home button follows the same path as back, so the result is set in both
        // cases.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener postListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Empty input sends nothing.
            if (commentInput.getText().length() <= 0) {
                return;
            }

            String url = null;

            try {

                // The text is URL-encoded because it goes into the query string: "a b&c" becomes
                // "a+b%26c".
                String commentText = URLEncoder.encode(commentInput.getText().toString(), "UTF-8");

                if (fromElement) {
                    url = SchooxUtils.mobileApiUrl + "library/ajax/v2/add_comment.php?id=" + elementId + "&comment=" + commentText;
                } else {
                    url = SchooxUtils.mobileApiUrl + "stream/wall.php?postId=" + stream.getId() + "&text="
                            + commentText + "&type=insertComment"
                            + wallParam + theIdParam
                            + "&user=" + prefs.getString("userid", "");
                }

                hideKeyboard();

                // The input is cleared only when the task gets a parsed comment back, so a failed
                // post keeps the typed text.
                new PostCommentTask().execute(url);

                // Only wall comments are tracked as a social event.
                if (!fromElement) {
                    SchooxUtils.trackEvent((Application_Schoox) context.getApplication(), "social", "wall", "comment");
                }

            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }

        }
    };

    private View.OnClickListener likeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ImageView likeButton = (ImageView) v;

            // The current status before toggling is what gets sent: 1 when the post is already
            // liked, 0 when it is not. The local state is flipped afterwards.
            int likeStatus = stream.isLikeStatus() ? 1 : 0;
            String postLikeUrl = SchooxUtils.mobileApiUrl + "stream/wall.php?likeStatus="
                    + likeStatus + "&postId=" + stream.getId()
                    + wallParam + theIdParam + "&type=likePost"
                    + "&user=" + prefs.getString("userid", "");
            String getPostUrl = SchooxUtils.mobileApiUrl + "stream/wall.php?streamId=" + stream.getId()
                    + wallParam + theIdParam + "&type=getPost"
                    + "&user=" + prefs.getString("userid", "");

            if (likeStatus == 0) { // Likes post
                SchooxUtils.trackEvent((Application_Schoox) context.getApplication(), "social", "wall", "like");
                // The button is flipped at once, before the server answers; LikeTask redraws the
                // row from the server's copy of the post.
                likeButton.setSelected(true);
                ((ImageView) v).setTag(stream);
                new LikeTask().execute(postLikeUrl, getPostUrl);
            } else { // Dislikes post
                SchooxUtils.trackEvent((Application_Schoox) context.getApplication(), "social", "wall", "unlike");
                likeButton.setSelected(false);
                ((ImageView) v).setTag(stream);
                new LikeTask().execute(postLikeUrl, getPostUrl);
            }

            // Change status
            stream.setLikeStatus(!stream.isLikeStatus());
        }
    };

    /**
     * Sends the new comment and turns the server's reply into a comment object on the background
     * thread. The UI thread then appends it to whichever list is on screen.
     */
    private class PostCommentTask extends AsyncTask<String, Void, WallComment> {

        @Override
        protected WallComment doInBackground(String... params) {

            WallComment comment = null;

            try {

                String response;

                if (isCancelled()) {
                    return null;
                } else {
                    response = ApiClient.INSTANCE.executeGet(context, params[0], true);
                }

                if (response != null) {
                    // The two endpoints reply in different shapes: add_comment returns one JSON
                    // object, and wall.php returns an array whose first element is the new
                    // comment.
                    if (fromElement) {
                        JSONObject object = new JSONObject(response);
                        comment = streamParser.parseContentComment(object);
                    } else {
                        JSONArray jsonArr = new JSONArray(response);
                        JSONObject jsonObj = jsonArr.getJSONObject(0);
                        comment = ApiParser.parseWallComment(jsonObj);
                    }
                }

            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return comment;

        }

        @Override
        protected void onPostExecute(WallComment comment) {

            try {

                if (comment != null) {

                    commentInput.setText("");

                    // Creates the list and the adapter if none exist yet, for example when the
                    // thread was empty, and otherwise only notifies the adapter of the new row.
                    if (fromElement) {
                        if (comments == null) {
                            comments = new ArrayList<ContentTagItem>();
                        }
                        comments.add((ContentTagItem) comment);
                        if (adapter == null) {
                            adapter = new CommentAdapter(context,
                                                         LayoutIds.commentItem, comments, commentList, fromElement, context);
                            commentList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // In stream mode the comment goes into the stream's own comment list,
                        // which is the list the stream adapter wraps.
                        stream.addComment(comment);
                        if (adapter == null) {
                            adapter = new CommentAdapter(context,
                                                         LayoutIds.commentItem, stream.getCommentList(), commentList);
                            commentList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                    emptyCommentsButton.setVisibility(View.GONE);
                    commentList.setVisibility(View.VISIBLE);

                } else {
                    SchooxUtils.showNetworkError(context);
                }

            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(context);
            }

        }

    }

    /**
     * Fetches either a page of element comments or the wall post. In element mode it merges the
     * page into a copy of the list on the background thread and publishes the copy on the UI
     * thread.
     */
    private class LoadTask extends AsyncTask<String, Void, ArrayList<WallStream>> {

        /**
         * True only for the pull-to-refresh and initial element loads. It stops the refresh
         * spinner and scrolls to the newest comment.
         */
        private boolean refresh = false;
        /**
         * Snapshot taken in onPreExecute, so the background merge does not change the list the
         * adapter is showing.
         */
        private ArrayList<ContentTagItem> workingComments;
        /**
         * Set only when an element-mode merge finishes; onPostExecute copies it into comments.
         */
        private ArrayList<ContentTagItem> mergedComments;

        private LoadTask(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected ArrayList<WallStream> doInBackground(String... params) {

            try {

                String response;

                if (isCancelled()) {
                    return null;
                } else {

                    response = ApiClient.INSTANCE.executeGet(context, params[0], true);
                }

                if (response != null) {
                    if (fromElement) {
                        // Walks the page from last to first. A fetched id above the newest known
                        // id is queued in pendingComments, and any other new id is inserted at the
                        // front. With known ids [10,11,12] and fetched [8,9,13]: 13 is queued, 9
                        // and then 8 go to the front, and 13 is appended, giving [8..13]. With an
                        // empty list, every fetched comment goes to the front, which keeps the
                        // page order.
                        ArrayList<ContentTagItem> comments = workingComments;
                        pendingComments.clear();
                        for (int i = streamParser.parseComments(response).size() - 1; i >= 0; i--) {
                            if (!containsComment(comments, streamParser.parseComments(response).get(i).getId())) {
                                if (comments.size() > 0) {
                                    if (streamParser.parseComments(response).get(i).getId()
                                            > comments.get(comments.size() - 1).getId()) {
                                        if (streamParser.parseComments(response).get(i).getId() -
                                                comments.get(comments.size() - 1).getId() > 0) {
                                            pendingComments.add(0, streamParser.parseComments(response).get(i));
                                        } else {
                                            comments.add(streamParser.parseComments(response).get(i));
                                        }
                                        continue;
                                    }
                                }
                                comments.add(0, streamParser.parseComments(response).get(i));
                            }
                        }

                        if (pendingComments.size() > 0) {
                            comments.addAll(pendingComments);
                        }

                        hasMoreComments = streamParser
                                .hasMorePages(response);
                        mergedComments = comments;
                        // Element mode returns null; its result travels in mergedComments instead.
                        return null;
                    } else {
                        ArrayList<WallStream> theList = streamParser
                                .parseWallPosts(response);
                        // A null list or a null first post is returned as null, and onPostExecute
                        // then takes the comments branch.
                        return theList == null || theList.get(0) == null ? null
                                : theList;
                    }
                } else {
                    SchooxUtils.showNetworkError(context);
                    return null;
                }
            } catch (Exception e) {
                SchooxUtils.showNetworkError(context);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {

            // Pull-to-refresh stays disabled while a load runs. It is turned back on only in
            // element mode when the load finishes.
            swipeRefresh.setEnabled(false);

            if (fromElement && comments != null) {
                workingComments = new ArrayList<>(comments);
            }

            // The progress bar replaces the list only when nothing is displayed yet and the user
            // is not pulling to refresh, so paging keeps the current rows visible.
            if ((commentList.getAdapter() == null
                    || commentList.getAdapter().getCount() <= 0) && !swipeRefresh.isRefreshing()) {
                commentList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                emptyCommentsButton.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPostExecute(ArrayList<WallStream> theList) {

            if (fromElement) {
               swipeRefresh.setEnabled(true);
            }
            if (refresh) {
                swipeRefresh.setRefreshing(false);
            }
            // Copies the merged result into the same list instance the adapter and the intent
            // result use, rather than swapping the reference.
            if (mergedComments != null) {
                comments.clear();
                comments.addAll(mergedComments);
            }

            try {

                if (theList != null && theList.size() > 0) {
                    stream = theList.get(0);
                }

                // A fetched post with an empty comment list shows the empty-comments button.
                // Otherwise a new stream adapter replaces the old one.
                if (theList != null && theList.size() > 0
                        && theList.get(0).getCommentList() != null) {

                    // We need to eventually show a place holder when
                    // our post has no comments.
                    if (theList.get(0).getCommentList().size() == 0) {

                        commentList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        emptyCommentsButton.setVisibility(View.VISIBLE);

                    } else {

                        stream = theList.get(0);
                        adapter = new CommentAdapter(context,
                                                     LayoutIds.commentItem, stream.getCommentList(), commentList);
                        commentList.setAdapter(adapter);
                        commentList.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);
                        emptyCommentsButton.setVisibility(View.GONE);

                    }

                } else {
                    // Reached in element mode and when the stream fetch gave no post. The field is
                    // read because the local name shadows it.
                    ArrayList<ContentTagItem> comments = Activity_Comments.this.comments;
                    if (comments != null) {
                        if (comments.size() == 0) {
                            commentList.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            emptyCommentsButton.setVisibility(View.VISIBLE);
                        } else {
                            adapter = new CommentAdapter(context,
                                    LayoutIds.commentItem, comments, commentList, fromElement, context);
                            commentList.setAdapter(adapter);
                            // After a refresh, the list scrolls to the last comment. When no pages
                            // are left, it scrolls to the top. Otherwise row 4 is selected.
                            if (refresh) {
                                commentList.setSelection(adapter.getCount() - 1);
                            } else if (!hasMoreComments) {
                                commentList.setSelection(0);
                            } else {
                                commentList.setSelection(4);
                            }
                            progressBar.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A null list counts as a failure, and cancelling runs onCancelled to
                        // restore the list or the empty view.
                        SchooxUtils.showNetworkError(context);
                        cancel(true);
                    }
                }
                // Likes are redrawn after every stream load so they match the fetched post.
                if (!fromElement) {
                    renderLikes();
                }
            } catch (Exception e1) {
                SchooxUtils.showNetworkError(context);
                cancel(true);
            }
        }

        /**
         * If the list was hidden for loading, it shows the list again, or the empty button when
         * there are no rows to show.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (commentList.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.GONE);
                    commentList.setVisibility(View.VISIBLE);
                    if (commentList.getAdapter() == null
                            || commentList.getAdapter().getCount() == 0) {
                        commentList.setVisibility(View.GONE);
                        emptyCommentsButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {}
        }

    }

    /**
     * Runs two requests in sequence with the two given URLs: the like toggle, then getPost. It
     * redraws the likes from the second reply.
     */
    private class LikeTask extends AsyncTask<String, Void, String> {

        String url;

        @Override
        protected String doInBackground(String... urls) {
            url = urls[0];
            // First we try to tape the like button
            ApiClient.INSTANCE.executeGet(context, urls[0], true);
            // And now we check on the current status of the post, to recompute
            // likes count
            String response = ApiClient.INSTANCE.executeGet(Activity_Comments.this,
                                                            urls[1], true);

            if (response != null) {
                return response;
            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String response) {

            if (response != null) {

                try {

                    ArrayList<WallStream> list = streamParser
                            .parseWallPosts(response);

                    // Only a reply with exactly one post replaces stream. Anything else keeps the
                    // locally flipped state.
                    if (list != null && list.size() == 1) {
                        stream = list.get(0);
                        renderLikes();
                    } else {
                        cancel(true);
                    }

                } catch (Exception e) {
                    cancel(true);
                }
            }

        }

    }

    /**
     * Deletes one element comment. The list changes only after the server confirms.
     */
    private class DeleteCommentTask extends AsyncTask<String, Void, String> {
        String lastUrl;
        private int commentId;

        DeleteCommentTask(int id) {
            this.commentId = id;
        }

        @Override
        protected String doInBackground(String... params) {
            lastUrl = params[0];
            String response = ApiClient.INSTANCE.executeGet(context,
                                                            params[0], true);

            return response;

        }

        @Override
        protected void onPostExecute(String response) {

            if (response != null) {

                try {

                    JSONObject theObj = new JSONObject(response);
                    // Success is read from the status field in the JSON body, not from the HTTP
                    // layer. A body without status, or with any other value, shows a network
                    // error.
                    if (theObj.has("status") && theObj.getInt("status") == 200) {
                        // Delete the comment from the list
                        hasDeletedComment = true;
                        // Removes every entry with the matching id and notifies the adapter after
                        // each removal.
                        for (int i = 0; i < comments.size(); i++) {
                            if (comments.get(i).getId() == commentId) {
                                comments.remove(i);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // When the last comment is gone, the list is swapped for the
                        // empty-comments button.
                        if (comments.size() == 0) {
                            emptyCommentsButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            commentList.setVisibility(View.GONE);
                        } else {
                            emptyCommentsButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SchooxUtils.showNetworkError(Activity_Comments.this);
                    }

                } catch (JSONException jsonException) {
                    SchooxUtils.logError(jsonException);
                    SchooxUtils.showNetworkError(Activity_Comments.this);
                }
            } else {
                SchooxUtils.showNetworkError(Activity_Comments.this);
            }

        }

    }

}
