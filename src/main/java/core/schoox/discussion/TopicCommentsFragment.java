/*
 * Shows the comments of one discussion topic, with a header, an input for new comments and a
 * switch for posts pending approval. The host activity implements the nested CommentsListener. It
 * receives user actions and load-more requests and pushes data back through setComments,
 * appendComments, addComment, removeComment, updateComment and applyVote. setComments must come
 * first: it assigns the list, creates the adapter, makes the pending switch clickable and attaches
 * the post listener. Delete and approve actions are confirmed in a dialog. Each one then runs an
 * AsyncTask that posts to the mobile API and, on status 200, removes the comment and shows the
 * empty state if none remain.
 */
package core.schoox.discussion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicCommentsFragment extends Fragment implements ReplyAdapter.ReplyActionListener, LoadMoreListView.LoadMoreListener {
    private ReplyAdapter adapter;
    /**
     * Empty input is ignored. Otherwise the text goes to the listener and the button stays
     * disabled until addComment runs; it is attached only in setComments.
     */
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commentInput.getText().toString().length() > 0 && listener != null) {
                listener.onCommentPosted(commentInput.getText().toString());
                ((Button) v).setEnabled(false);
            }
        }
    };
    private String topicTitle;
    private String topicInfo;
    private Button postButton;
    private EditText commentInput;
    private LinearLayout inputLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout votesLayout;
    /**
     * Set by the latest setComments or appendComments and controls whether the pending row is
     * visible; it starts false, so the row is hidden.
     */
    private boolean showPending = false;
    private TextView noCommentsText, pendingLabel, topicInfoView;
    private CommentsListener listener;
    private ProgressBar progressBar;
    /**
     * Null until setComments assigns it. onLoadMore, removeComment and the task callbacks all
     * dereference it.
     */
    private ArrayList<DiscussionComment> comments;
    private int courseId;
    /**
     * Not clickable until setComments, so it cannot be toggled before the first data arrives.
     */
    private SwitchCompat pendingSwitch;
    /**
     * readOnly hides the input row; hasVotes, readOnly and the negation of groupComments go to
     * each adapter setComments builds.
     */
    private boolean hasVotes, readOnly, groupComments;


    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Stops further load-more requests for the current adapter.
     */
    private void refreshAdapter() {
        adapter.pauseLoadMore();
    }

    /**
     * Creates a fragment with data
     */
    public static TopicCommentsFragment newInstance(String topic, String description, boolean votes, boolean permissions, boolean onGroups, int cid) {
        // The title and description must be non-null, because onCreateView calls equals on both.
        // The permissions flag is stored as readOnly.
        TopicCommentsFragment fragment = new TopicCommentsFragment();
        Bundle args = new Bundle();
        args.putString("topicTitle", topic);
        args.putString("topicInfo", description);
        args.putBoolean("hasVotes", votes);
        args.putBoolean("readOnly", permissions);
        args.putBoolean("groupComments", onGroups);
        args.putInt("courseId", cid);
        fragment.setArguments(args);
        return fragment;
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLike(int position) {
        if (listener == null) return;
        listener.onItemClicked(position);
    }

    @Override
    public void onDislike(int position) {
        if (listener == null) return;
        listener.onItemSelected(position);
    }

    @Override
    public void onDelete(final int position) {
        // The dialog cannot be dismissed by touching outside it. The entry at position is read
        // only when OK is pressed, and the list changes only after the server answers, in
        // DeleteCommentTask.onPostExecute.
        new AlertDialog.Builder(getContext())
                .setMessage(SchooxUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new DeleteCommentTask(comments.get(position).getDiscussionId(), courseId, comments.get(position).getCommentId()).execute();
                    }
                })
                .setNegativeButton(SchooxUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onSelect(int position) {
        if (listener == null) return;
        // The argument is compared with comment ids, not list indices.
        for (DiscussionComment comment : comments) {
            if (comment.getCommentId() == position) {
                listener.onCommentEditRequested(comment);
                // Kept in the arguments so that dispatchPendingUpdate can forward it later.
                getArguments().putSerializable("updateComment", comment);
                break;
            }
        }
    }

    @Override
    public void onApprove(final int position) {
        // Same flow as onDelete; on success ApproveCommentTask also removes the comment from the
        // list currently shown.
        new AlertDialog.Builder(getContext())
                .setMessage(SchooxUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ApproveCommentTask(comments.get(position).getDiscussionId(), courseId, comments.get(position).getCommentId()).execute();
                    }
                })
                .setNegativeButton(SchooxUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onReply(int position) {
        listener.onItemChanged(position);
    }

    @Override
    public void onLoadMore() {
        if (listener == null) return;

        // The listener gets the loaded count and the switch state, so 20 loaded comments with the
        // switch off report (20, false).
        listener.onCommentCountChanged(comments.size(), pendingSwitch.isChecked());
    }

    /**
     * A null comment means the post failed: the input is kept and the button is enabled again
     * so the user can retry.
     */
    protected void addComment(DiscussionComment comment) {
        if (comment == null) {
            postButton.setEnabled(true);
            return;
        }
        // Only the first comment added to an empty list replaces the topic info line with "Just
        // added".
        if (comments.isEmpty())
            topicInfoView.setText(SchooxUtils.translate("Just added"));

        // New comments go to the top, and the list scrolls to index 0 to show them.
        comments.add(0, comment);
        adapter.notifyDataChanged();
        recyclerView.scrollToPosition(0);

        commentInput.setText("");
        postButton.setEnabled(true);
        // The list is hidden while loading or empty, so the first added comment makes it visible.
        if (recyclerView.getVisibility() == View.GONE)
            showList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CommentsListener) {
            listener = (CommentsListener) context;
            // Registers this fragment with the host; a host without CommentsListener is rejected.
            listener.onTopicFragmentAttached(this);
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            topicTitle = getArguments().getString("topicTitle");
            topicInfo = getArguments().getString("topicInfo");
            hasVotes = getArguments().getBoolean("hasVotes");
            readOnly = getArguments().getBoolean("readOnly");
            groupComments = getArguments().getBoolean("groupComments");

            courseId = getArguments().getInt("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(LayoutIds.fragmentTopicComments, null);
        recyclerView = (RecyclerView) v.findViewById(ViewIds.commentsRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressBar);
        commentInput = (EditText) v.findViewById(ViewIds.commentInput);
        commentInput.setTypeface(SchooxUtils.typeface);
        commentInput.setHint(SchooxUtils.translate("Write your comment"));

        postButton = (Button) v.findViewById(ViewIds.postButton);
        postButton.setTypeface(SchooxUtils.typeface);
        postButton.setText(SchooxUtils.translate("Post"));
        inputLayout = (LinearLayout) v.findViewById(ViewIds.inputLayout);
        inputLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        View topicView = v.findViewById(ViewIds.topicHeader);

        SchooxUtils.setHtmlTextLinked((TextView) topicView.findViewById(ViewIds.topicTitle), topicTitle);
        topicInfoView = (TextView) topicView.findViewById(ViewIds.topicInfo);
        SchooxUtils.setHtmlTextLinked(topicInfoView, topicInfo);
        // The header is hidden when either the title or the info is an empty string.
        topicView.setVisibility(topicTitle.equals("") || topicInfo.equals("") ? View.GONE : View.VISIBLE);


        votesLayout = (RelativeLayout) v.findViewById(ViewIds.pendingLayout);
        votesLayout.setVisibility(showPending ? View.VISIBLE : View.GONE);
        pendingLabel = (TextView) v.findViewById(ViewIds.pendingLabel);
        pendingLabel.setText(SchooxUtils.translate("Show posts pending Approval"));
        pendingSwitch = (SwitchCompat) v.findViewById(ViewIds.pendingSwitch);
        // setComments makes the switch clickable once data is present.
        pendingSwitch.setClickable(false);
        pendingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the switch shows the spinner, reports the new filter to the listener
                // and hides the input while pending posts are shown.
                showLoading();
                listener.onPendingToggled(isChecked);
                inputLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);

            }
        });
        emptyLayout = (LinearLayout) v.findViewById(ViewIds.emptyLayout);
        noCommentsText = (TextView) v.findViewById(ViewIds.emptyText);
        noCommentsText.setText(SchooxUtils.translate("No Comments to show"));
        recyclerView.setNestedScrollingEnabled(false);
        // The spinner stays until setComments picks the list or the empty state.
        showLoading();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Removes the first match only, redraws, and switches to the empty state when nothing is left.
     */
    protected void removeComment(int commendId) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId() == commendId) {
                comments.remove(i);
                break;
            }
        }
        adapter.notifyDataChanged();
        if (comments.isEmpty()) {
            showEmptyState();
        }
    }

    protected void appendComments(ArrayList<DiscussionComment> comments, boolean showPending, boolean isMine) {
        // The parameter shadows the field; this.comments is the list shown. Requires the adapter
        // created by setComments.
        adapter.finishLoading();
        // An empty page, or isMine false, pauses further load-more requests.
        if (comments.size() == 0 || !isMine)
            refreshAdapter();
        this.comments.addAll(comments);
        adapter.notifyDataChanged();
        this.showPending = showPending;
        votesLayout.setVisibility(showPending ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the whole list and rebuilds the adapter, then enables the pending switch and the
     * post button. A null list is treated as an empty one and shows the empty state.
     */
    protected void setComments(ArrayList<DiscussionComment> comments, boolean showPending, boolean isMine) {
        if (comments == null)
            comments = new ArrayList<>();
        this.comments = comments;
        if (!comments.isEmpty()) {
            showList();
        } else {
            showEmptyState();
        }
        // A fresh adapter is built on each call, and load-more is paused on it before it is
        // attached.
        adapter = new ReplyAdapter(recyclerView, comments, this, false, this, hasVotes, readOnly, !groupComments);
        if (comments.isEmpty() || !isMine)
            refreshAdapter();
        recyclerView.setAdapter(adapter);
        // The pending switch and the post button become usable only from here on.
        pendingSwitch.setClickable(true);
        postButton.setOnClickListener(postClickListener);
        this.showPending = showPending;
        votesLayout.setVisibility(showPending ? View.VISIBLE : View.GONE);

    }

    /**
     * Forwards the comment that onSelect stored. The entry is not removed, so each later call
     * forwards the same comment again. Nothing happens without an entry or a listener.
     */
    public void dispatchPendingUpdate() {
        if (getArguments().getSerializable("updateComment") != null) {
            DiscussionComment comment = (DiscussionComment) getArguments().getSerializable("updateComment");
            if (listener == null)
                return;
            listener.onCommentUpdated(comment);
        }
    }

    public void updateComment(DiscussionComment comment) {
        // A null comment only redraws the list.
        if (comment == null) {
            adapter.notifyDataChanged();
            return;
        }
        // Replaces the first comment with the same id at the same index, so order is kept: a match
        // at index 3 is removed and the new one is inserted at 3. With no match, nothing is
        // redrawn.
        for (int i = 0; i < this.comments.size(); i++) {
            if (this.comments.get(i).getCommentId() == comment.getCommentId()) {
                this.comments.remove(i);
                this.comments.add(i, comment);
                adapter.notifyDataChanged();
                return;
            }
        }
    }

    /**
     * Every comment with a matching id is updated. "up" sets the user vote to 1 and any other
     * value sets -1, so the direction must be non-null.
     */
    public void applyVote(int commentId, int newCount, String how) {
        for (DiscussionComment comment : comments) {
            if (comment.getCommentId() == commentId) {
                comment.setVotes(newCount);
                if (how.equals("up"))
                    comment.setUserVote(1);
                else
                    comment.setUserVote(-1);
                adapter.notifyDataChanged();
            }
        }
    }

    /**
     * Callbacks from both comment fragments to the host activity. The host does the loading and
     * posting, then calls back into the fragment it was handed on attach.
     */
    public interface CommentsListener {
        /**
         * Sent by the reply post button with the parent comment id and the typed text.
         */
        void onReplySubmitted(int commentId, String reply);

        void onCommentPosted(String comment);

        /**
         * Fired by onLike with the adapter position.
         */
        void onItemClicked(int position);

        /**
         * Fired by onDislike with the adapter position.
         */
        void onItemSelected(int position);

        /**
         * Fired by onReply with the adapter position.
         */
        void onItemChanged(int position);

        /**
         * Fired from onAttach to hand the host this fragment.
         */
        void onTopicFragmentAttached(TopicCommentsFragment thsi);

        /**
         * Fired from ReplyFragment.onAttach with the parent comment id read from its arguments.
         */
        void onReplyFragmentAttached(ReplyFragment thsi, int commentId);

        /**
         * Reply load-more request carrying the reply list size, which includes the original
         * comment.
         */
        void onReplyCountChanged(int commentId, int count);

        /**
         * Topic load-more request carrying the loaded count and the pending switch state.
         */
        void onCommentCountChanged(int count, boolean showPending);

        /**
         * Fired each time the pending switch changes.
         */
        void onPendingToggled(boolean showPending);

        /**
         * Fired by onSelect with the comment whose id matched.
         */
        void onCommentEditRequested(DiscussionComment comment);

        /**
         * Fired by dispatchPendingUpdate with the comment stored in the arguments.
         */
        void onCommentUpdated(DiscussionComment comment);
    }

    /**
     * The ids are captured when the task is built, so the comment deleted does not depend on later
     * changes to the list. The request sends action deleteComment with fromApproval set to 1.
     */
    protected class DeleteCommentTask extends AsyncTask<String, Void, String> {
        private int discussionId;
        private int courseId;
        private int commentId;

        DeleteCommentTask(int discussionId, int courseId, int commentId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
            this.commentId = commentId;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String url = SchooxUtils.mobileApiUrl + "course/card/actions/actions.php?";
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "deleteComment");
                params.put("discussionId", String.valueOf(discussionId));
                params.put("fromApproval", "1");
                params.put("cid", String.valueOf(courseId));
                params.put("comment_id", String.valueOf(commentId));
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
                // A null or empty response becomes null, which onPostExecute reports as a network
                // error.
                if (response == null || response.equalsIgnoreCase(""))
                    return null;
                return response;
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                SchooxUtils.showNetworkError(getActivity());
                return;
            }

            try {
                JSONObject jSON = new JSONObject(result);
                // Only status 200 changes the list. Any other status, or no entry with this id,
                // leaves the list as it is and shows nothing.
                if (jSON.has("status")) {
                    if (jSON.optInt("status", 0) == 200) {
                        for (int i = 0; i < comments.size(); i++) {
                            // Matched by the captured id rather than a position, because the list
                            // may have changed while the request ran.
                            if (comments.get(i).getCommentId() == commentId) {
                                comments.remove(i);
                                adapter.notifyDataChanged();
                                if (comments.isEmpty())
                                    showEmptyState();
                                return;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A response that is not JSON is logged and reported as a network error.
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
        }

        /**
         * A cancelled task is reported to the user like a failed request.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            SchooxUtils.showNetworkError(getActivity());
        }
    }

    /**
     * Same request and result handling as DeleteCommentTask, but it sends action approveComment
     * and no fromApproval flag. On status 200 the approved comment leaves the list currently
     * shown.
     */
    protected class ApproveCommentTask extends AsyncTask<String, Void, String> {

        private int discussionId;
        private int courseId;
        private int commentId;

        ApproveCommentTask(int discussionId, int courseId, int commentId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
            this.commentId = commentId;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String url = SchooxUtils.mobileApiUrl + "course/card/actions/actions.php?";

                HashMap<String, String> params = new HashMap<>();
                params.put("action", "approveComment");
                params.put("discussionId", String.valueOf(discussionId));
                params.put("cid", String.valueOf(courseId));
                params.put("comment_id", String.valueOf(commentId));
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);

                if (response == null || response.equalsIgnoreCase(""))
                    return null;

                return response;
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                SchooxUtils.showNetworkError(getActivity());
                return;
            }

            try {
                JSONObject jSON = new JSONObject(result);
                if (jSON.has("status")) {
                    if (jSON.optInt("status", 0) == 200) {
                        for (int i = 0; i < comments.size(); i++) {
                            if (comments.get(i).getCommentId() == commentId) {
                                comments.remove(i);
                                adapter.notifyDataChanged();
                                if (comments.isEmpty())
                                    showEmptyState();
                                return;
                            }
                        }

                    }
                }

            } catch (JSONException e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            SchooxUtils.showNetworkError(getActivity());
        }
    }


}
