/*
 * Shows one discussion comment with its replies and lets the user post a new reply. The host
 * activity must implement TopicCommentsFragment.CommentsListener. onAttach registers this fragment
 * with it, and that listener pushes data back through setReplies, appendReplies, addComment,
 * removeReply and applyVote. The list starts with the original comment, which onCreateView builds
 * from the creation arguments, so those update methods need the view to exist first. Votes,
 * replies, posts and load-more requests from the adapter and the post button are passed on to the
 * listener.
 */
package core.schoox.discussion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class ReplyFragment extends Fragment implements ReplyAdapter.ReplyActionListener, LoadMoreListView.LoadMoreListener {
    private ReplyAdapter adapter;
    /**
     * Empty input is ignored. Otherwise the text and the parent comment id go to the listener and
     * the button is disabled. addComment enables it again in both of its branches, and clears the
     * input only when a reply arrives.
     */
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (replyInput.getText().toString().length() > 0 && listener != null) {
                listener.onReplySubmitted(commentId, replyInput.getText().toString());
                ((Button) v).setEnabled(false);
            }
        }
    };
    private EditText replyInput;
    private LinearLayout inputLayout;
    private RecyclerView recyclerView;
    /**
     * Copied from the creation arguments in onCreate, then used in onCreateView to build the
     * original comment that heads the list.
     */
    private String imageUrl;
    private Button postButton;
    private int userVote;
    private String userName;
    private String text;
    private String time;
    /**
     * Id of the parent comment; it is sent with each posted reply and each load-more request.
     */
    private int commentId;
    private int votes;
    /**
     * Set in onAttach and cleared in onDetach; most callbacks return early while it is null.
     */
    private TopicCommentsFragment.CommentsListener listener;
    private long userId;
    private ProgressBar progressBar;
    /**
     * Created in onCreateView; every update method below dereferences it and the adapter without a
     * null check.
     */
    private ArrayList<DiscussionComment> comments;
    /**
     * readOnly hides the input row; hasVotes and readOnly are also handed to the adapter.
     */
    private boolean isMine, hasVotes, readOnly;

    /**
     * Stops further load-more requests; appendReplies calls it when a page comes back empty.
     */
    private void refreshAdapter() {
        adapter.pauseLoadMore();
    }

    /**
     * Creates a fragment with data
     */
    public static ReplyFragment newInstance(int id, int votes, String imageUrl, String name, String text, String time, long userId, int userVote, boolean isMine, boolean hasVotes, boolean readOnly) {
        // The keys must match those read in onCreate, and "commentId" is also read in onAttach.
        ReplyFragment fragment = new ReplyFragment();
        Bundle args = new Bundle();
        args.putInt("commentId", id);
        args.putString("commentImage", imageUrl);
        args.putString("commentName", name);
        args.putString("commentText", text);
        args.putLong("commentUserId", userId);
        args.putString("commentTime", time);
        args.putInt("commentVotes", votes);
        args.putInt("commentUserVote", userVote);
        args.putBoolean("commentIsMe", isMine);
        args.putBoolean("hasVotes", hasVotes);
        args.putBoolean("readOnly", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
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
    public void onDelete(int position) {

    }

    @Override
    public void onSelect(int position) {

    }

    @Override
    public void onApprove(int position) {

    }


    @Override
    public void onReply(int position) {
        listener.onItemChanged(position);
    }

    @Override
    public void onLoadMore() {
        if (listener == null) return;
        // The count includes the original comment, so the original plus 10 loaded replies reports
        // 11.
        listener.onReplyCountChanged(commentId, comments.size());
    }

    /**
     * A null reply only re-enables the button and keeps the typed text.
     */
    protected void addComment(DiscussionComment comment) {
        if (comment == null) {
            postButton.setEnabled(true);
            return;
        }
        // The reply is appended at the end, so with the original plus 3 replies it lands at index
        // 4, and the list scrolls there.
        comments.add(comment);
        adapter.notifyDataChanged();
        replyInput.setText("");
        postButton.setEnabled(true);
        recyclerView.smoothScrollToPosition(comments.size() - 1);
    }

    /**
     * Removes only the first entry with that id; if none matches, the adapter is still notified.
     */
    protected void removeReply(int replyId) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId() == replyId) {
                comments.remove(i);
                break;
            }
        }
        adapter.notifyDataChanged();
    }

    protected void appendReplies(ArrayList<DiscussionComment> replies) {
        // The current loading state is ended before the empty-page check, so an empty page leaves
        // load-more paused.
        adapter.finishLoading();
        if (replies.size() == 0)
            refreshAdapter();
        comments.addAll(replies);
        adapter.notifyDataChanged();
    }

    protected void setReplies(ArrayList<DiscussionComment> replies) {
        // Keep the original comment first, followed by the replies in reverse order
        DiscussionComment original = comments.get(0);
        comments.clear();
        for (DiscussionComment reply : replies) {
            comments.add(0, reply);
        }
        comments.add(0, original);
        // Swaps out the spinner shown since onCreateView.
        showList();
        adapter.notifyDataChanged();
        adapter.pauseLoadMore();
        recyclerView.smoothScrollToPosition(comments.size() - 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is called with the id from the arguments before onCreate has run, so
        // arguments must already be set, as newInstance does.
        if (context instanceof TopicCommentsFragment.CommentsListener) {
            listener = (TopicCommentsFragment.CommentsListener) context;
            listener.onReplyFragmentAttached(this, getArguments().getInt("commentId"));
        } else {
            // A host without the listener interface is rejected at attach time.
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commentId = getArguments().getInt("commentId");
            imageUrl = getArguments().getString("commentImage");
            userName = getArguments().getString("commentName");
            text = getArguments().getString("commentText");
            time = getArguments().getString("commentTime");
            votes = getArguments().getInt("commentVotes");
            userId = getArguments().getLong("commentUserId");
            userVote = getArguments().getInt("commentUserVote");
            isMine = getArguments().getBoolean("commentIsMe");
            hasVotes = getArguments().getBoolean("hasVotes");
            readOnly = getArguments().getBoolean("readOnly");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(LayoutIds.fragmentCommentReplies, null);
        recyclerView = (RecyclerView) v.findViewById(ViewIds.commentsRecycler);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short thread at the bottom, next to the input.
        mLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLayoutManager);
        comments = new ArrayList<>();

        DiscussionComment comment = new DiscussionComment();
        comment.setVotes(votes);
        comment.setUserVote(userVote);
        comment.setCommentText(text);
        comment.setPictureUrl(imageUrl);
        comment.setAuthorName(userName);
        comment.setUserId(userId);
        comment.setCommentId(commentId);
        comment.setDateAdded(time);
        comment.setCurrentUser(isMine);

        comments.add(comment);
        adapter = new ReplyAdapter(recyclerView, comments, this, true, this, hasVotes, readOnly, false);
        recyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        replyInput = (EditText) v.findViewById(ViewIds.replyInput);
        replyInput.setTypeface(SchooxUtils.typeface);
        replyInput.setHint(SchooxUtils.translate("Write your reply"));
        replyInput.requestFocus();
        inputLayout = (LinearLayout) v.findViewById(ViewIds.inputLayout);
        inputLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        postButton = (Button) v.findViewById(ViewIds.postButton);
        postButton.setTypeface(SchooxUtils.typeface);
        postButton.setText(SchooxUtils.translate("Post"));
        postButton.setOnClickListener(postClickListener);
        // The spinner stays until setReplies shows the list.
        showLoading();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach do nothing.
        listener = null;
    }


    /**
     * Every comment with a matching id is updated. "up" sets the user vote to 1 and any other
     * value sets -1, so the direction must be non-null.
     */
    public void applyVote(int commentId, int newCount, String all) {
        for (DiscussionComment comment : comments) {
            if (comment.getCommentId() == commentId) {
                comment.setVotes(newCount);

                if (all.equals("up"))
                    comment.setUserVote(1);
                else
                    comment.setUserVote(-1);
                adapter.notifyDataChanged();

            }

        }
    }
}
