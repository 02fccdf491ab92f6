/*
 * Reads the review's ids from the saved state or the intent extras, builds a scrolling column in
 * code and starts a load task; its listener keeps the parsed SkillAssessment in data and lists
 * each job with its skills. Each skill's rating dialog writes the picked option id straight into
 * that Skill object, and the single save button sends the trimmed text of the one review box
 * together with every skill of every job, so one save covers all ratings. One progress bar covers
 * load and save, and both listeners hide it on success, failure and cancel.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.skills;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import core.schoox.dashboard.performance_reviews.reviewCard.ratings.RatingOption;
import core.schoox.performance.review.tasks.ActionResponse;
import core.schoox.performance.review.tasks.SaveSkillsReviewTask;
import core.schoox.performance.review.tasks.SkillAssessmentJobsTask;
import core.schoox.performance.review.tasks.SkillAssessmentListener;
import core.schoox.performance.review.tasks.TaskCallback;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * The skills part of a review: the employee's jobs with their skills, a rating picked for each
 * skill from the review's rating options, and one written review; all are saved together. A
 * read-only review only shows them. A successful save marks the caller's data as changed.
 * Extras as the review card sends them: "reviewId", "reviewInstanceId", "reviewProfileId",
 * "reviewerId", "employeeId", "employeeJobId", "employeeName".
 */
public class Activity_PerformanceReviewsSkills extends SchooxActivity {

    /**
     * The review's ids, filled in onCreate and written back in onSaveInstanceState under the same
     * keys, so a recreated activity asks for the same review again.
     */
    private long employeeId;
    private String reviewerId;
    private int reviewId;
    private int reviewInstanceId;
    private int reviewProfileId;
    private String employeeJobId;
    private String employeeName;
    /**
     * Taken from the current academy rather than from the extras, and sent with both the load and
     * the save.
     */
    private int companyId;

    private ProgressBar progressBar;
    private LinearLayout content;
    /**
     * Set only by a successful load; optionName, the rating handlers and the save handler read it.
     */
    private SkillAssessment data;
    /**
     * Kept as a field so the save handler reads the text at click time; replaced each time
     * showSkills runs.
     */
    private EditText reviewInput;

    /**
     * Ends the load task; a success replaces data and rebuilds the whole list.
     */
    private final SkillAssessmentListener<SkillAssessment, Object> loadListener = new SkillAssessmentListener<SkillAssessment, Object>() {
        @Override
        public void onSuccess(AsyncTask sender, SkillAssessment result) {
            setLoading(false);
            data = result;
            showSkills();
        }

        @Override
        public void onFailure(AsyncTask sender, Object error) {
            setLoading(false);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsSkills.this);
        }

        @Override
        public void onCancel(AsyncTask sender) {
            setLoading(false);
        }
    };

    /**
     * This callback type names its methods onError and onCancelled; each one hides the bar first.
     */
    private final TaskCallback<ActionResponse, Object> saveListener = new TaskCallback<ActionResponse, Object>() {
        @Override
        public void onSuccess(AsyncTask task, ActionResponse result) {
            setLoading(false);
            // Only status 1 counts as saved; any other status shows the same network error as a
            // failed request, and RESULT_OK stays set once a save has succeeded.
            if (result.getStatus() == 1) {
                setResult(RESULT_OK);
                SchooxUtils.showSnackbar(Activity_PerformanceReviewsSkills.this, SchooxUtils.translate("Successfully saved"));
            } else {
                SchooxUtils.showNetworkError(Activity_PerformanceReviewsSkills.this);
            }
        }

        @Override
        public void onError(AsyncTask task, Object error) {
            setLoading(false);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsSkills.this);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            setLoading(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the saved state takes the place of the intent extras; with neither,
        // the ids stay 0 and the strings null.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            employeeId = extras.getLong("employeeId", 0);
            reviewerId = extras.getString("reviewerId");
            reviewId = extras.getInt("reviewId", 0);
            reviewInstanceId = extras.getInt("reviewInstanceId", 0);
            reviewProfileId = extras.getInt("reviewProfileId", 0);
            employeeJobId = extras.getString("employeeJobId");
            employeeName = extras.getString("employeeName", "");
        }
        companyId = Application_Schoox.getInstance().getAcademy().getId();

        ScrollView scrollView = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = SchooxUtils.dpToPxForContext(this, 16);
        root.setPadding(padding, padding, padding, padding);
        TextView employee = new TextView(this);
        employee.setText(employeeName);
        employee.setTextSize(18);
        root.addView(employee);
        progressBar = new ProgressBar(this);
        root.addView(progressBar);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        scrollView.addView(root);
        setContentView(scrollView);
        setScreenTitle(SchooxUtils.translate("Skills"));

        // The bar is shown before the task starts and hidden by whichever listener method ends it.
        setLoading(true);
        new SkillAssessmentJobsTask(loadListener, companyId, reviewInstanceId, reviewId, employeeJobId, employeeId, reviewerId).execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("employeeId", employeeId);
        outState.putString("reviewerId", reviewerId);
        outState.putInt("reviewId", reviewId);
        outState.putInt("reviewInstanceId", reviewInstanceId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeeJobId", employeeJobId);
        outState.putString("employeeName", employeeName);
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks the value up among the loaded rating options; a skill read with no value holds 0, so
     * unless an option has id 0 it shows the translated prompt.
     */
    private String optionName(int id) {
        for (RatingOption option : data.getSettings().getRating().getList()) {
            if (option.getId() == id)
                return option.getName();
        }
        return SchooxUtils.translate("Select rating");
    }

    private void showSkills() {
        // Cleared first so a repeated build does not add the jobs twice.
        content.removeAllViews();
        final boolean readOnly = data.getSettings().isReadOnly();
        for (SkillAssessment.Job job : data.getJobs()) {
            TextView jobName = new TextView(this);
            jobName.setText(job.getName());
            jobName.setTextSize(17);
            content.addView(jobName);
            // Each skill of a job follows the job's name as one text line and one rating button,
            // disabled in a read-only review.
            for (final Skill skill : job.getSkills()) {
                TextView skillName = new TextView(this);
                skillName.setText(skill.getName());
                content.addView(skillName);
                final Button rating = new Button(this);
                rating.setText(optionName(skill.getValue()));
                rating.setEnabled(!readOnly);
                rating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Names are listed in the options' own order, so the dialog's index which
                        // picks the option at the same position.
                        final ArrayList<RatingOption> options = data.getSettings().getRating().getList();
                        String[] names = new String[options.size()];
                        for (int i = 0; i < options.size(); i++)
                            names[i] = options.get(i).getName();
                        new AlertDialog.Builder(Activity_PerformanceReviewsSkills.this)
                                .setTitle(skill.getName())
                                .setItems(names, (dialog, which) -> {
                                    // Only the in-memory skill and the button text change here;
                                    // the value is sent with the next save.
                                    skill.setValue(options.get(which).getId());
                                    rating.setText(options.get(which).getName());
                                })
                                .show();
                    }
                });
                content.addView(rating);
            }
        }
        // One review box for the whole assessment, placed after all jobs and filled with the
        // loaded review.
        reviewInput = new EditText(this);
        reviewInput.setHint(SchooxUtils.translate("Review"));
        reviewInput.setText(data.getReview());
        reviewInput.setEnabled(!readOnly);
        content.addView(reviewInput);
        if (!readOnly) {
            Button save = new Button(this);
            save.setText(SchooxUtils.translate("Save"));
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the trimmed text and data.getSkills(), a new list of every job's Skill
                    // objects in job order, so the values picked in the dialogs go with it.
                    setLoading(true);
                    new SaveSkillsReviewTask(saveListener, companyId, reviewInstanceId, reviewProfileId,
                            reviewInput.getText().toString().trim(), reviewId, employeeJobId, employeeId, reviewerId,
                            data.getSkills()).execute();
                }
            });
            content.addView(save);
        }
    }
}
