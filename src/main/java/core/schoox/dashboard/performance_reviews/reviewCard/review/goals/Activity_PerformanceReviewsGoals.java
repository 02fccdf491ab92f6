/*
 * Lists the goals of a performance review so a reviewer can rate and comment each one, and saves
 * one goal at a time. onCreate reads the review identifiers and starts ReviewGoalsTask. Its
 * success handler keeps the rating settings and goal list, builds the rating options for the
 * bottom sheet and hands everything to GoalsAdapter. Adapter callbacks record which goal and save
 * button are current, update that goal's rating and review in goalItems, and enable or disable its
 * button. Saves go through SaveGoalReviewTask, and a successful one sets RESULT_OK for the caller.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.goals;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewRating;
import core.schoox.performance.review.tasks.ActionResponse;
import core.schoox.performance.review.tasks.GenericTaskListener;
import core.schoox.performance.review.tasks.GoalReviewListener;
import core.schoox.performance.review.tasks.ReviewGoalsTask;
import core.schoox.performance.review.tasks.SaveGoalReviewTask;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_PerformanceReviewsGoals extends SchooxActivity implements GoalsAdapter.GoalActionListener, ActionsBottomSheet.ActionListener {
    private long employeeId;
    private String reviewerId;
    private int reviewId;
    private int reviewInstanceId;
    private int reviewProfileId;
    private String employeeJobId;
    private int companyId;
    /**
     * Together with the selected fields below, this describes the goal last touched through an
     * adapter callback. The bottom sheet answer and updateSaveState act on that goal.
     */
    private int selectedGoalId;

    private String selectedGoalComment;
    private AppCompatTextView selectedSaveButton;
    private LinearLayout progressContainer;
    private GoalsAdapter goalsAdapter;
    private ArrayList<Goal> goalItems;
    private ReviewRating goalsData;
    private TextView selectedValueView;
    /**
     * One entry per rating level, with the level's name as the title and its id as text in the
     * subtitle. onActionSelected matches the sheet's answer against that subtitle.
     */
    private ArrayList<IconTextItem> ratingOptions = new ArrayList<>();

    private GenericTaskListener<GoalsResponse, Object> loadListener = new GenericTaskListener<GoalsResponse, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object e) {
            // A failed load hides the overlay and shows the network error, and no list is built.
            setLoading(false);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsGoals.this);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }

        @Override
        public void onSuccess(AsyncTask task, GoalsResponse result) {
            setLoading(false);
            goalsData = result.getSettings();
            goalItems = result.getGoals();
            // For example, levels named Low with id 1 and High with id 2 give the options (Low,
            // "1") and (High, "2"), built before the adapter is created.
            for (int i = 0; i < goalsData.getRating().getList().size(); i++) {
                ratingOptions.add(new IconTextItem(
                        goalsData.getRating().getList().get(i).getName(), String.valueOf(goalsData.getRating().getList().get(i).getId())
                ));
            }
            showGoals(result);
        }
    };

    private void loadGoals() {
        ReviewGoalsTask task = new ReviewGoalsTask(loadListener, companyId, reviewInstanceId, reviewId, employeeJobId, employeeId, reviewerId);
        task.execute();
    }

    /**
     * The progress overlay is shown here and hidden when the save answers or fails.
     */
    private void saveGoal(int goalInstId, String value, String comment) {
        setLoading(true);
        SaveGoalReviewTask task = new SaveGoalReviewTask(saveListener, companyId, goalInstId, reviewInstanceId, reviewProfileId, value, comment, reviewId, employeeJobId, employeeId, reviewerId);
        task.execute();
    }

    private GoalReviewListener<ActionResponse, Object> saveListener = new GoalReviewListener<ActionResponse, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object e) {
            setLoading(false);
            Snackbar.make(findViewById(ViewIds.rootLayout), SchooxUtils.translate("Something went wrong"), Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(AsyncTask task) {
        }

        @Override
        public void onSuccess(AsyncTask task, ActionResponse result) {
            setLoading(false);
            // RESULT_OK stays set after the first successful save, and nothing later clears it, so
            // the result reports that at least one save succeeded.
            if (result.getStatus() == 1) {
                setResult(RESULT_OK);

                Snackbar.make(findViewById(ViewIds.rootLayout), SchooxUtils.translate("Successfully saved"), Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(findViewById(ViewIds.rootLayout), SchooxUtils.translate("Something went wrong"), Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    private void showGoals(GoalsResponse result) {
        // A new adapter is created for each load result, holding both the settings and the goals,
        // with this activity as its listener.
        goalsAdapter = new GoalsAdapter();
        goalsAdapter.setSettings(result.getSettings());
        goalsAdapter.setGoals(result.getGoals());
        goalsAdapter.setListener(this);
        LinearLayoutManager rLinearLayoutManager = new LinearLayoutManager(this);
        RecyclerView rRecyclerView = (RecyclerView) findViewById(ViewIds.goalsList);
        rRecyclerView.setAdapter(goalsAdapter);
        rRecyclerView.setNestedScrollingEnabled(false);
        rRecyclerView.setLayoutManager(rLinearLayoutManager);
    }

    private void setLoading(boolean loading) {
        progressContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the goal matching selectedGoalId is checked, not every goal. The save button is enabled
     * when that goal has a rating and a non-empty review.
     */
    private void updateSaveState() {
        boolean allComplete = true;
        for (Goal goal : goalItems) {
            if (goal.getId() == selectedGoalId) {
                // A rating of -1 means no value was picked. A rating of 0 also counts as
                // incomplete when the settings do not report isZeroAllowed.
                if (goal.getRating() == -1 || goal.getReview().isEmpty() || (!goalsData.getRating().isZeroAllowed() && goal.getRating() == 0)) {
                    allComplete = false;
                    break;
                }
            }
        }
        // Example: a goal with rating 0 and review Done is incomplete when zero is not allowed, so
        // the button is disabled. With rating 2 the same goal enables it.
        selectedSaveButton.setEnabled(allComplete);
    }

    @Override
    public void onGoalValueChanged(int goalId, String value, String comment, AppCompatTextView saveButton) {
        // The callback's goal, comment and button become current, so a later rating choice from
        // the bottom sheet can reuse them.
        selectedGoalComment = comment;
        selectedSaveButton = saveButton;
        selectedGoalId = goalId;
        for (Goal goal : goalItems) {
            if (goal.getId() == goalId) {
                // An empty value means no rating and is stored as -1. Any other value must be an
                // integer string, for example "3" becomes 3, or Integer.parseInt throws.
                goal.setRating(value.equalsIgnoreCase("") ? -1 : Integer.parseInt(value));
                goal.setReview(comment);
                break;
            }
        }
        updateSaveState();
    }

    @Override
    public void onRatingPickerOpened(int goalId, TextView valueView, String comment, AppCompatTextView saveButton) {
        // The value view is kept so that the chosen rating's name can be written into that row
        // when onActionSelected runs.
        selectedValueView = valueView;
        selectedGoalComment = comment;
        selectedSaveButton = saveButton;
        selectedGoalId = goalId;
        showBottomSheet(ActionsBottomSheet.newInstance(ratingOptions));
    }

    @Override
    public void onActionSelected(String action, Serializable data) {
        // The loop does not stop at a match, so every option with that subtitle is applied. For
        // example, action "2" writes High into the row and passes rating 2 on through
        // onGoalValueChanged, which also refreshes the save button.
        for(int i = 0; i < ratingOptions.size(); i++) {
            if(ratingOptions.get(i).subtitle.equalsIgnoreCase(action)) {
                selectedValueView.setText(ratingOptions.get(i).title);
                onGoalValueChanged(selectedGoalId,ratingOptions.get(i).subtitle,selectedGoalComment,selectedSaveButton);

            }
        }
    }

    @Override
    public void onGoalSaved(int goalId, String value, String comment) {
        saveGoal(goalId, value, comment);
    }

    @Override
    public void onRatingSaved(int goalId, int rating, String comment) {
        // Both save callbacks meet in saveGoal. A numeric rating is sent in its text form, so 4
        // becomes "4".
        saveGoal(goalId, String.valueOf(rating), comment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.goalsActivity);

        companyId = Application_Schoox.getInstance().getAcademy().getId();

        // A null bundle means a fresh launch, so the ids come from the Intent extras and numeric
        // ones default to 0. On recreation the same keys are read from the bundle.
        if (savedInstanceState == null) {
            employeeId = getIntent().getLongExtra("employeeId", 0);
            reviewerId = getIntent().getStringExtra("reviewerId");
            reviewId = getIntent().getIntExtra("reviewId", 0);
            reviewInstanceId = getIntent().getIntExtra("reviewInstanceId", 0);
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
            employeeJobId = getIntent().getStringExtra("employeeJobId");
        } else {
            employeeId = savedInstanceState.getLong("employeeId", 0);
            reviewerId = savedInstanceState.getString("reviewerId");
            reviewId = savedInstanceState.getInt("reviewId", 0);
            reviewInstanceId = savedInstanceState.getInt("reviewInstanceId", 0);
            reviewProfileId = savedInstanceState.getInt("reviewProfileId", 0);
            employeeJobId = savedInstanceState.getString("employeeJobId");
        }

        // Bound before loadGoals because both listeners call setLoading, which uses this
        // container.
        progressContainer = (LinearLayout) findViewById(ViewIds.progressLayout);

        setScreenTitle(SchooxUtils.translate("Goals Performance"));

        loadGoals();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the identifiers are kept. Goals, ratings and the current selection come back
        // through loadGoals in onCreate, so ratings and comments not yet saved are not restored.
        super.onSaveInstanceState(outState);
        outState.putLong("employeeId", employeeId);
        outState.putString("reviewerId", reviewerId);
        outState.putInt("reviewId", reviewId);
        outState.putInt("reviewInstanceId", reviewInstanceId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeeJobId", employeeJobId);
    }
}
