/*
 * Reads the review's ids from the saved state or the intent extras, builds a scrolling column in
 * code and starts a load task; its listener keeps the parsed reply in data and builds one block of
 * views per area. Each area's rating dialog writes the picked option id straight into that Area
 * object, and its save button copies the trimmed text into the same object before sending it, so a
 * save sends what the user set on screen since the load. One progress bar covers the load and
 * every save, and both listeners hide it on success, failure and cancel alike.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import core.schoox.performance.review.tasks.PerformanceAreaListener;
import core.schoox.performance.review.tasks.PerformanceAreasTask;
import core.schoox.performance.review.tasks.SavePerformanceAreaTask;
import core.schoox.performance.review.tasks.SimpleTaskListener;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * The performance areas of a review: each area with its description, a rating picked from the
 * review's rating options and a written review, saved one area at a time. A read-only review only
 * shows them. A successful save marks the caller's data as changed (RESULT_OK).
 * Extras as the review card sends them: "reviewId", "reviewInstanceId", "reviewProfileId",
 * "reviewerId", "employeeId", "employeeJobId", "employeeName".
 */
public class Activity_PerformanceReviewsPerformanceAreas extends SchooxActivity {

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
     * Taken from the current academy rather than from the extras, and sent with the load and with
     * each save.
     */
    private int companyId;

    private ProgressBar progressBar;
    private LinearLayout content;
    /**
     * The loaded reply; null until a load succeeds, and read by optionName and the click handlers,
     * which only exist once showAreas has built the rows from it.
     */
    private PerformanceAreasResponse data;

    /**
     * Ends the load task; a success replaces data and rebuilds every area row.
     */
    private final SimpleTaskListener<PerformanceAreasResponse, Object> loadListener = new SimpleTaskListener<PerformanceAreasResponse, Object>() {
        @Override
        public void onSuccess(AsyncTask task, PerformanceAreasResponse result) {
            setLoading(false);
            data = result;
            showAreas();
        }

        @Override
        public void onFailure(AsyncTask task, Object error) {
            setLoading(false);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsPerformanceAreas.this);
        }

        @Override
        public void onCancel(AsyncTask task) {
            setLoading(false);
        }
    };

    /**
     * Shared by the save buttons of all areas, so every area's save ends in the same snackbar or
     * error.
     */
    private final PerformanceAreaListener<ActionResponse, Object> saveListener = new PerformanceAreaListener<ActionResponse, Object>() {
        @Override
        public void onSuccess(AsyncTask sender, ActionResponse result) {
            setLoading(false);
            // Only status 1 counts as saved; any other status shows the same network error as a
            // failed request. RESULT_OK stays set once any save has succeeded.
            if (result.getStatus() == 1) {
                setResult(RESULT_OK);
                SchooxUtils.showSnackbar(Activity_PerformanceReviewsPerformanceAreas.this, SchooxUtils.translate("Successfully saved"));
            } else {
                SchooxUtils.showNetworkError(Activity_PerformanceReviewsPerformanceAreas.this);
            }
        }

        @Override
        public void onFailure(AsyncTask sender, Object error) {
            setLoading(false);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsPerformanceAreas.this);
        }

        @Override
        public void onCancel(AsyncTask sender) {
            setLoading(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the saved state takes the place of the intent extras, since both use
        // the same keys; with neither, the ids stay 0 and the strings null.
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
        // The progress bar sits between the employee name and the content column, so the column
        // can be cleared and rebuilt without removing it.
        progressBar = new ProgressBar(this);
        root.addView(progressBar);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        scrollView.addView(root);
        setContentView(scrollView);
        setScreenTitle(SchooxUtils.translate("Performance Areas"));

        // The bar is shown before the task starts and hidden by whichever listener method ends it.
        setLoading(true);
        new PerformanceAreasTask(loadListener, companyId, reviewInstanceId, reviewId, employeeJobId, employeeId, reviewerId).execute();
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
     * Looks the id up among the loaded rating options; an id with no match, such as -1 for an area
     * not yet rated, shows the translated prompt. Example: with options of ids 3 and 5, a rating
     * of 5 shows option 5's name.
     */
    private String optionName(int id) {
        ArrayList<RatingOption> options = data.getSettings().getRating().getList();
        for (RatingOption option : options) {
            if (option.getId() == id)
                return option.getName();
        }
        return SchooxUtils.translate("Select rating");
    }

    private void showAreas() {
        // Cleared first so a repeated build does not add the areas twice.
        content.removeAllViews();
        // Read once per build; in a read-only review the rating button and text box are disabled
        // and no save button is added.
        final boolean readOnly = data.getSettings().isReadOnly();
        for (final PerformanceAreasResponse.Area area : data.getAreas()) {
            TextView name = new TextView(this);
            name.setText(area.getName());
            name.setTextSize(16);
            content.addView(name);
            if (!TextUtils.isEmpty(area.getDescription())) {
                TextView description = new TextView(this);
                SchooxUtils.setHtmlTextLinked(description, area.getDescription());
                content.addView(description);
            }
            final Button rating = new Button(this);
            rating.setText(optionName(area.getRating()));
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
                    new AlertDialog.Builder(Activity_PerformanceReviewsPerformanceAreas.this)
                            .setTitle(area.getName())
                            .setItems(names, (dialog, which) -> {
                                // Only the in-memory area and the button text change here; nothing
                                // is sent until this area's save is pressed.
                                area.setRating(options.get(which).getId());
                                rating.setText(options.get(which).getName());
                            })
                            .show();
                }
            });
            content.addView(rating);
            final EditText review = new EditText(this);
            review.setHint(SchooxUtils.translate("Review"));
            review.setText(area.getReview());
            review.setEnabled(!readOnly);
            content.addView(review);
            if (!readOnly) {
                Button save = new Button(this);
                save.setText(SchooxUtils.translate("Save"));
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed text is stored on the area before the check, so it is kept
                        // even when the check stops the save.
                        area.setReview(review.getText().toString().trim());
                        // Both a picked rating and some text are needed; text of only spaces is
                        // empty after the trim above.
                        if (area.getRating() == -1 || area.getReview().isEmpty()) {
                            SchooxUtils.showSnackbar(Activity_PerformanceReviewsPerformanceAreas.this,
                                    SchooxUtils.translate("Please add a rating and a review"));
                            return;
                        }
                        setLoading(true);
                        // The rating goes as the text of the option id, and only this one area is
                        // sent.
                        new SavePerformanceAreaTask(saveListener, companyId, area.getId(), reviewInstanceId, reviewProfileId,
                                String.valueOf(area.getRating()), area.getReview(), reviewId, employeeJobId, employeeId, reviewerId).execute();
                    }
                });
                content.addView(save);
            }
        }
    }
}
