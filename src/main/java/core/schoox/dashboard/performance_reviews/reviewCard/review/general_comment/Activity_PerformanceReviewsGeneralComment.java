/*
 * Shows one reviewer's general comment on an employee's performance review, lets the reviewer edit
 * it when the server allows, and saves it back. onCreate reads the review identifiers from the
 * launching Intent or from saved state. bindViews then fills the header, hides and disables the
 * save button, shows the progress bar and starts the load task. The load listener passes the
 * parsed GeneralComment, or null on failure or cancel, to showComment, which decides whether the
 * input can be edited. A save answered with status 1 sets the saved flag, which onBackPressed
 * turns into RESULT_OK for the caller.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.performance.review.tasks.AssessmentTaskListener;
import core.schoox.performance.review.tasks.GlobalReviewAreaTask;
import core.schoox.performance.review.tasks.GlobalReviewListener;
import core.schoox.performance.review.tasks.SaveGlobalReviewTask;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

public class Activity_PerformanceReviewsGeneralComment extends SchooxActivity {
    /**
     * Taken from the current academy in onCreate rather than from the Intent, and sent with every
     * load and save request.
     */
    private int companyId;
    private int reviewId;
    private int reviewProfileId;
    private long employeeId;
    private String employeeJobId;
    private String employeePhoto;
    private String employeeName;
    private String reviewerId;
    private String reviewerPhoto;
    private String reviewerName;
    private String reviewerType;

    private TextView reviewLabel;
    private EditText commentInput;
    private Button saveButton;
    private ProgressBar loadingBar;
    private LinearLayout contentLayout;
    /**
     * Becomes true after the first save answered with status 1, and is kept across recreation
     * through the instance state, so the caller still gets RESULT_OK after a rotation.
     */
    private boolean saved = false;

    /**
     * All three outcomes hide the progress bar and reveal the content. Failure and cancel pass
     * null, so showComment locks the input and shows the network error.
     */
    private AssessmentTaskListener<GeneralComment, Object> loadListener = new AssessmentTaskListener<GeneralComment, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object e) {
            loadingBar.setVisibility(View.GONE);
            showComment(null);
        }

        @Override
        public void onCancel(AsyncTask task) {
            loadingBar.setVisibility(View.GONE);
            showComment(null);
        }

        @Override
        public void onSuccess(AsyncTask task, GeneralComment result) {
            loadingBar.setVisibility(View.GONE);
            showComment(result);
        }
    };

    private void loadComment() {
        // Runs asynchronously, and its outcome reaches loadListener, which relies on bindViews
        // having already assigned loadingBar, contentLayout, saveButton and commentInput.
        GlobalReviewAreaTask task = new GlobalReviewAreaTask(loadListener, companyId, reviewProfileId, reviewId, employeeJobId, employeeId, reviewerId);
        task.execute();
    }

    private void bindViews() {
        RoundedImageView reviewerPhotoView = (RoundedImageView) findViewById(ViewIds.reviewerImage);
        // Picasso shows the placeholder drawable in place of the reviewer photo when the image
        // cannot be loaded.
        Picasso.get().load(reviewerPhoto).error(DrawableIds.photoPlaceholder).into(reviewerPhotoView);
        ((TextView) findViewById(ViewIds.reviewerName)).setText(reviewerName);
        ((TextView) findViewById(ViewIds.reviewerType)).setText(reviewerType);

        RoundedImageView employeePhotoView = (RoundedImageView) findViewById(ViewIds.employeeImage);
        Picasso.get().load(employeePhoto).error(DrawableIds.photoPlaceholder).into(employeePhotoView);
        ((TextView) findViewById(ViewIds.employeeName)).setText(employeeName);

        reviewLabel = (TextView) findViewById(ViewIds.reviewTitle);
        reviewLabel.setText(SchooxUtils.translate("Review"));

        commentInput = (EditText) findViewById(ViewIds.commentInput);
        commentInput.setHint(SchooxUtils.translate("Write here"));

        saveButton = (Button)  findViewById(ViewIds.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        // The button stays hidden until showComment sees an editable comment, and stays disabled
        // until the user types, so a save needs at least one edit that leaves non-empty text.
        saveButton.setVisibility(View.GONE);
        saveButton.setEnabled(false);

        loadingBar = (ProgressBar) findViewById(ViewIds.progressBar);
        loadingBar.setVisibility(View.VISIBLE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the task starts keeps repeated taps from sending
                // more saves. Each saveListener outcome enables it again.
                loadingBar.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                saveComment();
            }
        });

        contentLayout = (LinearLayout) findViewById(ViewIds.contentLayout);

        // Called last because the load listener touches loadingBar, contentLayout, saveButton and
        // commentInput, which are all assigned above.
        loadComment();
    }

    private void showComment(GeneralComment result) {
        contentLayout.setVisibility(View.VISIBLE);
        if (result != null) {
            // A read-only comment hides the save button and switches the input to the read-only
            // background. Otherwise the button is shown but stays disabled until an edit.
            saveButton.setVisibility(result.isReadOnly() ? View.GONE : View.VISIBLE);
            commentInput.setEnabled(!result.isReadOnly());
            commentInput.setBackgroundResource(result.isReadOnly() ? DrawableIds.readOnlyInputBackground : DrawableIds.editableInputBackground);
            // The stored text is placed only when it is non-null, non-empty and not the word null
            // in any letter case. Otherwise the input keeps its translated hint.
            if (result.getGlobalReview() != null && !"".equalsIgnoreCase(result.getGlobalReview()) && !"null".equalsIgnoreCase(result.getGlobalReview())) commentInput.setText(result.getGlobalReview());
            // The watcher is added after setText, so placing the loaded text does not enable
            // saving. After that, any edit that leaves at least one character enables the button,
            // and clearing the field disables it again.
            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    saveButton.setEnabled(s.length() > 0);
                }
            });
        } else {
            saveButton.setVisibility(View.GONE);
            commentInput.setEnabled(false);
            commentInput.setBackgroundResource(DrawableIds.readOnlyInputBackground);
            SchooxUtils.showNetworkError(this);
        }
    }

    private void saveComment() {
        // Sends the current input text with the same identifiers used for loading, and the reply
        // arrives in saveListener.
        new SaveGlobalReviewTask(saveListener, companyId, reviewProfileId, reviewId, employeeJobId, employeeId, reviewerId,
                commentInput.getText().toString()
        ).execute();
    }

    private GlobalReviewListener saveListener = new GlobalReviewListener<SaveResponse, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object e) {
            saveButton.setEnabled(true);
            loadingBar.setVisibility(View.GONE);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsGeneralComment.this);
        }

        @Override
        public void onCancel(AsyncTask task) {
            saveButton.setEnabled(true);
            loadingBar.setVisibility(View.GONE);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsGeneralComment.this);
        }

        @Override
        public void onSuccess(AsyncTask task, SaveResponse result) {
            // Every outcome re-enables the button and hides the progress bar. Only a parsed
            // response with status 1 counts as saved. A null response or any other status, such as
            // 0, shows the network error and leaves saved unchanged.
            saveButton.setEnabled(true);
            loadingBar.setVisibility(View.GONE);
            if (result != null && result.getStatus() == 1) {
                saved = true;
                SchooxUtils.showSnackbar(Activity_PerformanceReviewsGeneralComment.this, SchooxUtils.translate("Successfully saved"));
            } else {
                SchooxUtils.showNetworkError(Activity_PerformanceReviewsGeneralComment.this);
            }
        }
    };

    // region Ovverriden methods

    @Override
    public void onBackPressed() {
        // The result is set only after a successful save. Otherwise the caller gets the default
        // cancelled result.
        if (saved) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.generalCommentActivity);

        // Not stored in the instance state; it is read again from the academy each time the
        // activity is created.
        companyId = Application_Schoox.getInstance().getAcademy().getId();

        // A null bundle means a fresh launch, so the values come from the Intent extras, and
        // numeric ids default to 0 when missing. On recreation the same keys are read from the
        // bundle, together with the saved flag, which the Intent does not carry.
        if (savedInstanceState == null) {
            employeeId = getIntent().getLongExtra("employeeId", 0);
            reviewerId = getIntent().getStringExtra("reviewerId");
            reviewerName = getIntent().getStringExtra("reviewerName");
            reviewerPhoto = getIntent().getStringExtra("reviewerPhoto");
            reviewerType = getIntent().getStringExtra("reviewerType");
            reviewId = getIntent().getIntExtra("reviewId", 0);
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
            employeePhoto = getIntent().getStringExtra("employeePhoto");
            employeeName = getIntent().getStringExtra("employeeName");
            employeeJobId = getIntent().getStringExtra("employeeJobId");
        } else {
            employeeId = savedInstanceState.getLong("employeeId", 0);
            reviewerId = savedInstanceState.getString("reviewerId");
            reviewerName = savedInstanceState.getString("reviewerName");
            reviewerPhoto = savedInstanceState.getString("reviewerPhoto");
            reviewerType = savedInstanceState.getString("reviewerType");
            reviewId = savedInstanceState.getInt("reviewId", 0);
            reviewProfileId = savedInstanceState.getInt("reviewProfileId", 0);
            employeePhoto = savedInstanceState.getString("employeePhoto");
            employeeName = savedInstanceState.getString("employeeName");
            employeeJobId = savedInstanceState.getString("employeeJobId");
            saved = savedInstanceState.getBoolean("saved", false);
        }

        setScreenTitle(SchooxUtils.translate("General Comment"));

        bindViews();
    }

    /**
     * These keys must match the ones read in onCreate's restore branch. The typed comment is not
     * stored here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("employeeId", employeeId);
        outState.putString("reviewerId", reviewerId);
        outState.putString("reviewerName", reviewerName);
        outState.putString("reviewerPhoto", reviewerPhoto);
        outState.putString("reviewerType", reviewerType);
        outState.putInt("reviewId", reviewId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeePhoto", employeePhoto);
        outState.putString("employeeName", employeeName);
        outState.putString("employeeJobId", employeeJobId);
        outState.putBoolean("saved", saved);
    }
    // endregion
}
