/*
 * Shows the comments of one performance review and lets the user post new ones and delete their
 * own. onCreateView restores the review and profile id from the arguments or from saved state,
 * creates the adapter with this fragment as its delete listener, wires the views, and then
 * displays the comments the review object already carries. Posting and deleting run
 * AddReviewCommentTask and DeleteCommentTask; only their success callbacks change the list, while
 * cancels and failures leave the screen unchanged. showLoading and showComments together decide
 * which of the progress bar, list, empty view and comment box are visible.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.comments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.performance_reviews.reviewCard.PerformanceReview;
import core.schoox.performance.review.tasks.AddReviewCommentTask;
import core.schoox.performance.review.tasks.DeleteCommentTask;
import core.schoox.performance.review.tasks.ReviewCommentListener;
import core.schoox.performance.review.tasks.ReviewListener;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

/**
 * Fragment to presents comments
 */
public class CommentsFragment extends CategoryFragment
        implements CommentAdapter.CommentActionListener
{
    private CommentAdapter adapter;
    /**
     * Read from the application's current academy each time the view is created; it is not saved
     * in the state bundle.
     */
    private int companyId;
    private PerformanceReview review;
    private int reviewProfileId;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout commentBox;
    private EditText commentInput;
    private LinearLayout emptyView;

    /**
     * On success the task hands back the newly created comment, which is appended locally, so the
     * list is not reloaded from the server.
     */
    private ReviewListener addCommentCallback = new ReviewListener<Comment, Object>()
    {
        @Override
        public void onCancel(AsyncTask task)
        {
        }

        @Override
        public void onFailure(AsyncTask task, Object object)
        {
        }

        @Override
        public void onSuccess(AsyncTask task, Comment comment)
        {
            adapter.addComment(comment);
            // Scrolls to the new last row, whose index is the count minus one after the append.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            // Passing the adapter's own list refreshes the empty-view state, so posting the first
            // comment swaps the empty view for the list.
            showComments(adapter.getComments());
            if(getActivity() != null)
            {
                ((SchooxActivity)getActivity()).hideKeyboard();
            }
            // The input is cleared only on success, so text typed before a failed post stays in
            // the box.
            commentInput.setText("");
        }
    };

    private ReviewCommentListener deleteCommentCallback = new ReviewCommentListener()
    {
        @Override
        public void onCancel(AsyncTask task)
        {

        }

        @Override
        public void onFailure(AsyncTask task, Object object)
        {

        }

        @Override
        public void onSuccess(AsyncTask task, Object object, int itemId)
        {
            // itemId is the id of the deleted comment as reported by the task, and rows are
            // matched against it by Comment id.
            removeCommentById(itemId);
            if(getActivity() != null)
            {
                // The snackbar is anchored to the activity's root layout and is skipped when the
                // fragment is no longer attached.
                Snackbar.make(getActivity().findViewById(ViewIds.rootLayout),
                        SchooxUtils.translate("Comment deleted"),
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    private void initViews(View view)
    {
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        emptyView = (LinearLayout) view.findViewById(ViewIds.emptyLayout);

        ((TextView) view.findViewById(ViewIds.emptyText)).setText(SchooxUtils.translate("No messages to show"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView = (RecyclerView) view.findViewById(ViewIds.commentsRecycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        commentBox = (LinearLayout) view.findViewById(ViewIds.commentBox);
        // Hides the input area entirely when the review does not allow commenting.
        commentBox.setVisibility(review.isCanComment() ? View.VISIBLE : View.GONE);

        commentInput = (EditText) view.findViewById(ViewIds.commentInput);
        commentInput.setHint(SchooxUtils.translate("Write something"));

        Button postButton = (Button) view.findViewById(ViewIds.commentButton);
        postButton.setText(SchooxUtils.translate("Comment"));
        postButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                postComment();
            }
        });
    }

    /**
     * Instantiate this fragment
     */
    public static CommentsFragment newInstance(PerformanceReview review, int reviewProfileId)
    {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        // The profile id is stored as a boxed Integer through putSerializable; getInt in
        // onCreateView still reads it because the stored object is an Integer.
        args.putSerializable("employeeReview", review);
        args.putSerializable("reviewProfileId", reviewProfileId);
        fragment.setArguments(args);

        return fragment;
    }

    private void postComment()
    {
        // Sends the input text as it stands at tap time, along with the review's id, job id and
        // employee id.
        new AddReviewCommentTask(addCommentCallback,
                companyId, 1, reviewProfileId, review.getReviewId(),
                review.getEmployeeJobId(), commentInput.getText().toString(), review.getEmployeeId()).execute();
    }

    /**
     * Scans the adapter rows for a comment with the given id and removes the one it finds, then
     * re-runs showComments so that deleting the last comment shows the empty view.
     */
    private void removeCommentById(int id)
    {
        for(int i = 0;i < adapter.getItemCount();i++)
        {
            if(adapter.getComment(i).getId() == id)
            {
                adapter.removeComment(i);
            }
        }
        showComments(adapter.getComments());
    }

    /**
     * With show true only the progress bar is visible; with false the list and the empty view are
     * both made visible, and showComments then hides whichever one does not apply.
     */
    private void showLoading(boolean show)
    {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        // Shows the comment box when loading ends only if the review allows commenting, keeping
        // the isCanComment choice made in initViews.
        commentBox.setVisibility(show || !review.isCanComment() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showComments(ArrayList<Comment> comments)
    {
        showLoading(false);
        // A null list, as well as an empty one, shows the empty view, so a review without comments
        // needs no special handling.
        if(comments == null || comments.isEmpty())
        {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.setComments(comments);
        }
    }

    @Override
    public void onDeleteComment(Comment comment)
    {
        // Nothing is removed here; the row disappears only when deleteCommentCallback reports
        // success for this comment's id.
        new DeleteCommentTask(deleteCommentCallback, companyId, 1, comment.getId(),
                reviewProfileId, review.getReviewId(), review.getEmployeeJobId(), review.getEmployeeId()).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.commentsFragment, null);
        companyId = Application_Schoox.getInstance().getAcademy().getId();

        // Saved state takes precedence over the arguments, so a recreated fragment uses the review
        // as it was saved rather than the one it was created with.
        if (savedInstanceState == null)
        {
            review = (PerformanceReview) getArguments().getSerializable("employeeReview");
            reviewProfileId = getArguments().getInt("reviewProfileId");
        }
        else
        {
            review = (PerformanceReview) savedInstanceState.getSerializable("employeeReview");
            reviewProfileId = savedInstanceState.getInt("reviewProfileId");
        }

        // A fresh adapter is built on every view creation and receives its comments from the
        // review object below.
        adapter = new CommentAdapter();
        adapter.setListener(this);

        initViews(view);

        // showComments on the next line calls showLoading(false) at once, because the comments
        // come from the review object and no fetch runs in between.
        showLoading(true);

        showComments(review.getComments());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("employeeReview", review);
        outState.putInt("reviewProfileId", reviewProfileId);
    }
}
