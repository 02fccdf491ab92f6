/*
 * Shows the job-training tasks of one trainee and lets the user view, comment on or clear them.
 * onCreate reads the trainee, training id and role flags from the intent extras and calls
 * loadTasks, which runs TrainingRequestTask in list mode. That reply is parsed into TrainingTask
 * objects and handed to a new TaskListAdapter. The adapter's edit and delete callbacks open
 * dialogs that send an action through a non-list TrainingRequestTask, and its success reloads the
 * list for the same member.
 */
package core.schoox.job_training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tasks of one trainee in a job training, in TaskListAdapter's expandable list: trainer and
 * trainee sign-offs, scores, performances and comments. The adapter reloads the list through
 * loadTasks after a change.
 */
public class Activity_Tasks extends SchooxActivity implements TaskListAdapter.ActionListener {

    /** The trainee whose tasks are shown; read by TaskListAdapter. */
    TrainingEvaluation member;
    private int trainingId;
    private boolean traineeRole;
    private boolean canSeeEvaluation;
    private ExpandableListView listView;
    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras an empty Bundle is used, so the reads below return their defaults instead
        // of failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        member = (TrainingEvaluation) extras.getSerializable("member");
        trainingId = extras.getInt("trainingId");
        traineeRole = extras.getBoolean("traineeRole");
        canSeeEvaluation = extras.getBoolean("canseeevaluation");

        setContentView(LayoutIds.activity_tasks);
        // The title falls back from action_bar_title to trainingTitle to an empty string.
        setToolbarTitle(extras.getString("action_bar_title", extras.getString("trainingTitle", "")));
        if (member != null)
            setHeaderSubtitle(member.getName());

        listView = (ExpandableListView) findViewById(ViewIds.tasksList);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        emptyText = (TextView) findViewById(ViewIds.emptyText);
        emptyText.setTypeface(SchooxUtils.typeface);
        emptyText.setText(SchooxUtils.translate("No tasks found"));

        // Without a trainee nothing is requested and the spinner is hidden.
        if (member != null)
            loadTasks(member);
        else
            progressBar.setVisibility(View.GONE);
    }

    /** Loads the trainee's tasks and shows them anew. */
    void loadTasks(TrainingEvaluation trainee) {
        // The user id comes from the argument, while the comment and delete actions use the member
        // field.
        new TrainingRequestTask(true).execute(SchooxUtils.mobileApiUrl + "course/training/actions.php?action=list_tasks&page=course_card&training_id="
                + trainingId + "&user_id=" + trainee.getId());
    }

    private void showTasks(ArrayList<TrainingTask> tasks) {
        emptyText.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(tasks.isEmpty() ? View.GONE : View.VISIBLE);
        // The adapter needs at least one task (it reads the performance names from the first).
        if (!tasks.isEmpty())
            listView.setAdapter(new TaskListAdapter(this, tasks, member, canSeeEvaluation || !traineeRole, listView, true));
    }

    private static ArrayList<TrainingTask> parseTasks(JSONArray items) {
        ArrayList<TrainingTask> tasks = new ArrayList<>();
        // A missing "tasks" array yields an empty list, which shows the empty text.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            // Entries that are not objects are skipped, so the index i counts array slots, not
            // kept tasks.
            if (o == null)
                continue;
            TrainingTask task = new TrainingTask();
            task.setId(o.optInt("id"));
            task.setTrainingId(o.optInt("trainingId"));
            task.setName(o.optString("name"));
            // A task without a title shows its name instead.
            task.setTitle(o.optString("title", o.optString("name")));
            task.setSubtitle(o.optString("subtitle"));
            // Position and orderId default to the array index; for example, the third entry
            // without them gets 2 for both.
            task.setPosition(o.optInt("position", i));
            task.setOrderId(o.optInt("orderId", i));
            task.setRetries(o.optInt("retries"));
            // Missing dates and score become 0.
            task.setTrainerDate(o.optDouble("trainerDate", 0));
            task.setTraineeDate(o.optDouble("traineeDate", 0));
            task.setTrainerId(o.optInt("trainerId"));
            task.setTrainerName(o.optString("trainerName"));
            task.setComment(o.optString("comment"));
            task.setOverdue(o.optBoolean("overdue"));
            task.setPassed(o.optBoolean("passed"));
            task.setSubmitted(o.optBoolean("submitted"));
            task.setScore(o.optDouble("score", 0));
            ArrayList<TaskPerformance> performances = new ArrayList<>();
            JSONArray list = o.optJSONArray("performances");
            for (int j = 0; list != null && j < list.length(); j++) {
                // Performance entries that are not objects give null and are left out.
                TaskPerformance performance = parsePerformance(list.optJSONObject(j));
                if (performance != null)
                    performances.add(performance);
            }
            task.setPerformances(performances);
            // A task without a "performance" object keeps a null performance.
            task.setPerformance(parsePerformance(o.optJSONObject("performance")));
            tasks.add(task);
        }
        return tasks;
    }

    private static TaskPerformance parsePerformance(JSONObject o) {
        if (o == null)
            return null;
        TaskPerformance performance = new TaskPerformance();
        performance.setId(o.optInt("id"));
        performance.setName(o.optString("name"));
        performance.setOrderId(o.optInt("orderId"));
        return performance;
    }

    @Override
    public void viewTask(TrainingTask task) {
        new AlertDialog.Builder(this)
                .setTitle(task.getTitle())
                .setMessage(task.getSubtitle())
                .setPositiveButton(SchooxUtils.translate("OK"), null)
                .show();
    }

    /** Edits the comment of the trainee's task. */
    @Override
    public void editTask(final TrainingTask task) {
        final EditText input = new EditText(this);
        input.setTypeface(SchooxUtils.typeface);
        input.setText(task.getComment());
        new AlertDialog.Builder(this)
                .setTitle(task.getTitle())
                .setView(input)
                .setPositiveButton(SchooxUtils.translate("Save"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The comment is URL-encoded as UTF-8, so "a b&c" is sent as
                            // "a+b%26c". If encoding fails, the error is logged and nothing is
                            // sent.
                            new TrainingRequestTask(false).execute(SchooxUtils.mobileApiUrl + "course/training/actions.php?action=set_comment&comment="
                                    + URLEncoder.encode(input.getText().toString(), "UTF-8") + "&page=course_card&task_id=" + task.getId() + "&user_id=" + member.getId());
                        } catch (Exception e) {
                            SchooxUtils.logError(e);
                        }
                    }
                })
                .setNegativeButton(SchooxUtils.translate("Cancel"), null)
                .show();
    }

    /** Clears the trainee's record of the task. */
    @Override
    public void deleteTask(final TrainingTask task) {
        new AlertDialog.Builder(this)
                .setMessage(SchooxUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs only after the confirm dialog; its success reloads the
                        // list.
                        new TrainingRequestTask(false).execute(SchooxUtils.mobileApiUrl + "course/training/actions.php?action=delete_task&page=course_card&task_id="
                                + task.getId() + "&user_id=" + member.getId());
                    }
                })
                .setNegativeButton(SchooxUtils.translate("Cancel"), null)
                .show();
    }

    /** Loads the task list, or sends an action and then loads the list again. */
    private class TrainingRequestTask extends AsyncTask<String, Void, String> {
        /**
         * True for the list load, whose reply is parsed; false for an action, whose success
         * triggers a reload.
         */
        private final boolean isList;

        TrainingRequestTask(boolean isList) {
            this.isList = isList;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), urls[0], true);
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply arriving after the screen began finishing is ignored.
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                // A reply with an "error" key is handled like an unparsable one: thrown into the
                // catch, which logs it and shows the network error.
                if (json.has("error"))
                    throw new Exception(json.optString("error"));
                if (isList)
                    showTasks(parseTasks(json.optJSONArray("tasks")));
                else
                    loadTasks(member);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_Tasks.this);
            }
        }
    }
}
