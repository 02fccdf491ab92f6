/*
 * Reads the course, group, discussion and lecture ids from the intent, places the topic comments
 * fragment in a container and answers that fragment's callbacks by building discussion board
 * requests. Every request runs through BoardTask, which posts on a background thread and then, on
 * the main thread, routes the JSON answer to the topic fragment, the reply fragment, or both. The
 * comments field holds the first page the topic list received, and it is where posted replies are
 * counted. Replies open as a second fragment over the hidden topic list, on the back stack.
 */
package core.schoox.discussion;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The comments of one discussion topic of a course or a group: shows them in TopicCommentsFragment
 * and opens a comment's replies in ReplyFragment. All loading, posting and voting of both
 * fragments runs here, against the discussion board (the "_group" actions when there is no course).
 */
public class Activity_Comments extends SchooxActivity implements TopicCommentsFragment.CommentsListener {
    /**
     * Appended to SchooxUtils.mobileApiUrl for every request in doInBackground.
     */
    private static final String BOARD_URL = "mobile/discussionBoard.php";

    /**
     * A positive courseId selects the course actions; zero or less, which includes a missing
     * extra, selects the "_group" actions with groupId.
     */
    private int courseId;
    private int groupId;
    private int discussionId;
    private int lectureId;
    private boolean readOnly;
    private TopicCommentsFragment topicFragment;
    private ReplyFragment replyFragment;
    /**
     * Only an answer for page offset 0 replaces this list's content, and the same instance goes to
     * setComments; later pages go straight to the fragment, so findComment sees first-page
     * comments only.
     */
    private final ArrayList<DiscussionComment> comments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle is replaced by an empty one, so every id defaults to 0 and
        // readOnly to false.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        courseId = extras.getInt("courseId", 0);
        groupId = extras.getInt("groupId", 0);
        discussionId = extras.getInt("discussionId", 0);
        lectureId = extras.getInt("lectureId", 0);
        readOnly = extras.getBoolean("readOnly", false);

        setContentView(LayoutIds.activity_discussion_comments);
        setToolbarTitle(SchooxUtils.translate("Discussion"));

        // Back from a comment's replies: the topic list shows the comment with its new replies.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means the "replies" entry was popped, so no reply fragment is
                // showing any more.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    replyFragment = null;
                    if (topicFragment != null)
                        topicFragment.dispatchPendingUpdate();
                }
            }
        });

        // On recreation the fragment manager restores the topic fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(ViewIds.commentsContainer, TopicCommentsFragment.newInstance(
                    extras.getString("topicTitle", ""), extras.getString("topicInfo", ""),
                    true, readOnly, courseId <= 0, courseId));
        }
    }

    /** The board's parameters for an action, with the "_group" variant when there is no course. */
    private HashMap<String, String> params(String action) {
        HashMap<String, String> params = new HashMap<>();
        // For example, with courseId 5 "get_comments" is sent with courseId; with courseId 0 it
        // becomes "get_comments_group" and groupId is sent instead.
        params.put("action", courseId > 0 ? action : action + "_group");
        params.put("discussionId", String.valueOf(discussionId));
        if (courseId > 0) {
            params.put("courseId", String.valueOf(courseId));
            // The lecture id is only sent with a course, and only when positive.
            if (lectureId > 0)
                params.put("lectureId", String.valueOf(lectureId));
        } else {
            params.put("groupId", String.valueOf(groupId));
        }
        return params;
    }

    private DiscussionComment findComment(int commentId) {
        for (DiscussionComment comment : comments) {
            if (comment != null && comment.getCommentId() == commentId)
                return comment;
        }
        return null;
    }

    private void loadComments(int start, boolean showPending) {
        // The start offset is kept as the task's value; 0 makes the answer replace the list
        // instead of appending to it.
        HashMap<String, String> params = params("get_comments");
        params.put("start", String.valueOf(start));
        params.put("pending", showPending ? "1" : "0");
        new BoardTask(BoardTask.COMMENTS, params, start).execute();
    }

    private void loadReplies(int commentId, int start) {
        HashMap<String, String> params = params("get_replies");
        params.put("commentId", String.valueOf(commentId));
        params.put("start", String.valueOf(start));
        new BoardTask(BoardTask.REPLIES, params, start).execute();
    }

    private void vote(int commentId, String how) {
        HashMap<String, String> params = params("vote_comment");
        params.put("commentId", String.valueOf(commentId));
        params.put("how", how);
        new BoardTask(BoardTask.VOTE, params, commentId).execute();
    }

    private void openReplies(DiscussionComment comment) {
        if (comment == null || topicFragment == null)
            return;
        // The comment's own data is handed over so the reply screen can show the comment before
        // its replies load.
        ReplyFragment fragment = ReplyFragment.newInstance(comment.getCommentId(), comment.getVotes(), comment.getPictureUrl(),
                comment.getAuthorName(), comment.getCommentText(), comment.getDateAdded(), comment.getUserId(),
                comment.getUserVote(), comment.isCurrentUser(), true, readOnly);
        // Hiding rather than replacing keeps the topic fragment's instance; the back stack entry
        // lets Back pop the replies and run the listener set up in onCreate.
        getSupportFragmentManager().beginTransaction()
                .hide(topicFragment)
                .add(ViewIds.commentsContainer, fragment)
                .addToBackStack("replies")
                .commitAllowingStateLoss();
    }

    @Override
    public void onTopicFragmentAttached(TopicCommentsFragment fragment) {
        topicFragment = fragment;
        // Each attach of the topic list starts a fresh load from offset 0 without pending
        // comments.
        loadComments(0, false);
    }

    @Override
    public void onReplyFragmentAttached(ReplyFragment fragment, int commentId) {
        replyFragment = fragment;
        loadReplies(commentId, 0);
    }

    @Override
    public void onCommentCountChanged(int count, boolean showPending) {
        // The list's current count is the offset of the next page, e.g. 20 shown comments request
        // from start 20.
        loadComments(count, showPending);
    }

    @Override
    public void onPendingToggled(boolean showPending) {
        // Toggling reloads from offset 0, so the list is replaced, not extended.
        loadComments(0, showPending);
    }

    /**
     * For example, a count of 6 (the comment plus five replies) asks for replies from start 5.
     */
    @Override
    public void onReplyCountChanged(int commentId, int count) {
        // The reply list holds the comment itself first.
        loadReplies(commentId, count - 1);
    }

    @Override
    public void onCommentPosted(String comment) {
        HashMap<String, String> params = params("add_comment");
        // Line breaks are sent as "<br />" tags; replaceAll treats "\n" as a pattern that matches
        // the line feed character.
        params.put("comment", comment.replaceAll("\n", "<br />"));
        // The value 0 is not read for ADD_COMMENT answers.
        new BoardTask(BoardTask.ADD_COMMENT, params, 0).execute();
    }

    @Override
    public void onReplySubmitted(int commentId, String reply) {
        HashMap<String, String> params = params("add_reply");
        params.put("commentId", String.valueOf(commentId));
        params.put("comment", reply.replaceAll("\n", "<br />"));
        // The comment id becomes the task value so the answer can find the parent in the comments
        // list.
        new BoardTask(BoardTask.ADD_REPLY, params, commentId).execute();
    }

    /** A like on a comment or a reply. */
    @Override
    public void onItemClicked(int commentId) {
        vote(commentId, "up");
    }

    /** A dislike on a comment or a reply. */
    @Override
    public void onItemSelected(int commentId) {
        vote(commentId, "down");
    }

    /** The reply icon of a comment opens its replies as a touch on the comment does, which keeps it for Back. */
    @Override
    public void onItemChanged(int commentId) {
        // When replies are already open the icon does nothing.
        if (replyFragment == null)
            topicFragment.onSelect(commentId);
    }

    /** Tapping a comment opens its replies; the topic list gets it back through onCommentUpdated. */
    @Override
    public void onCommentEditRequested(DiscussionComment comment) {
        openReplies(comment);
    }

    @Override
    public void onCommentUpdated(DiscussionComment comment) {
        // The local copy is passed, so the reply count and latest reply set by an ADD_REPLY answer
        // are what the list shows.
        topicFragment.updateComment(findComment(comment.getCommentId()));
    }

    /** One request to the board; its kind decides what the answer updates. */
    private class BoardTask extends AsyncTask<Void, Void, String> {
        /**
         * Kinds of request; each selects one branch of onPostExecute.
         */
        static final int COMMENTS = 0, REPLIES = 1, ADD_COMMENT = 2, ADD_REPLY = 3, VOTE = 4;
        private final int kind;
        private final HashMap<String, String> params;
        /** The paging offset for lists, the comment id for replies and votes. */
        private final int value;

        BoardTask(int kind, HashMap<String, String> params, int value) {
            this.kind = kind;
            this.params = params;
            this.value = value;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread; the result may be null or empty, which onPostExecute
            // treats as a failure.
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), SchooxUtils.mobileApiUrl + BOARD_URL, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // Once the activity is finishing, neither fragment is touched.
            if (isFinishing())
                return;
            JSONObject json = null;
            try {
                if (result != null && !result.isEmpty())
                    json = new JSONObject(result);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            // A missing or unreadable answer, or one with an "error" key, shows a network error;
            // for posts the fragment that posted gets addComment(null) in place of a comment.
            if (json == null || json.has("error")) {
                SchooxUtils.showNetworkError(Activity_Comments.this);
                if (kind == ADD_COMMENT && topicFragment != null)
                    topicFragment.addComment(null);
                if (kind == ADD_REPLY && replyFragment != null)
                    replyFragment.addComment(null);
                return;
            }
            switch (kind) {
                case COMMENTS: {
                    // The comments are parsed from the raw result string, not from the JSONObject
                    // read above.
                    ArrayList<DiscussionComment> page = withoutNulls(DiscussionParser.parseComments(result));
                    boolean showPending = json.optBoolean("showPending", false);
                    // Without a "hasMore" key the list assumes more pages follow.
                    boolean hasMore = json.optBoolean("hasMore", true);
                    if (topicFragment == null)
                        return;
                    // Offset 0 is a first page or a reload after a pending toggle, so the kept
                    // list is replaced.
                    if (value == 0) {
                        comments.clear();
                        comments.addAll(page);
                        topicFragment.setComments(comments, showPending, hasMore);
                    } else {
                        topicFragment.appendComments(page, showPending, hasMore);
                    }
                    break;
                }
                case REPLIES: {
                    if (replyFragment == null)
                        return;
                    ArrayList<DiscussionComment> page = withoutNulls(DiscussionParser.parseComments(result));
                    if (value == 0)
                        replyFragment.setReplies(page);
                    else
                        replyFragment.appendReplies(page);
                    break;
                }
                case ADD_COMMENT:
                    if (topicFragment != null)
                        topicFragment.addComment(DiscussionParser.parseComment(json.optJSONObject("data")));
                    break;
                case ADD_REPLY: {
                    DiscussionComment reply = DiscussionParser.parseComment(json.optJSONObject("data"));
                    // For ADD_REPLY the task value is the parent comment's id.
                    DiscussionComment parent = findComment(value);
                    // The parent's count and latest reply change only when both the reply was
                    // parsed and the parent is on the first page; the reply fragment is handed the
                    // reply either way, even when it is null.
                    if (reply != null && parent != null) {
                        parent.setReplyCount(parent.getReplyCount() + 1);
                        parent.setReply(reply);
                    }
                    if (replyFragment != null)
                        replyFragment.addComment(reply);
                    break;
                }
                case VOTE: {
                    // The server's new vote total, 0 when absent; both fragments get it because
                    // the id may belong to a comment or a reply shown in either.
                    int votes = json.optInt("votes", 0);
                    // Read back from the request, so it is "up" or "down" as set by vote.
                    String how = params.get("how");
                    if (topicFragment != null)
                        topicFragment.applyVote(value, votes, how);
                    if (replyFragment != null)
                        replyFragment.applyVote(value, votes, how);
                    break;
                }
            }
        }
    }

    /** The parser keeps a null for each entry it could not read. */
    private static ArrayList<DiscussionComment> withoutNulls(ArrayList<DiscussionComment> parsed) {
        // Always a new list, empty when the parser returned null.
        ArrayList<DiscussionComment> list = new ArrayList<>();
        if (parsed != null) {
            for (DiscussionComment comment : parsed) {
                if (comment != null)
                    list.add(comment);
            }
        }
        return list;
    }
}
