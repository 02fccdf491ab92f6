/*
 * Drives an expandable list of on-the-job training tasks, one group per task with a single detail
 * child, and sends sign-off, score, pass/fail, performance and comment changes to the mobile API.
 * The child layout and its handlers depend on isSelf: the signed-in trainee gets sign checkboxes
 * and view/edit/delete buttons, while a trainer gets sign, score, performance and comment
 * controls. Click listeners build action URLs and either run an AsyncTask at once or first fill
 * the pending* fields and show a confirmation dialog, whose answer arrives in onDialogAction. The
 * background tasks write results back into the same TrainingTask objects the rows are bound from,
 * then redraw or ask Activity_Tasks to reload everything.
 */
package core.schoox.job_training;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.OptionArrayAdapter;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the list adapter and the dialog listener, so the confirmation answers for its own
 * sign-off flows come back here. It reads and mutates the shared tasks list directly, and every
 * change shows at the next redraw.
 */
class TaskListAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter, AlertDialogFragment.OnDialogListener
{
    private Context context;
    private ApiParser loader;
    private ExpandableListView listView;
    private ArrayList<TrainingTask> tasks;
    private SharedPreferences prefs;
    /**
     * Lets the AsyncTask inner classes redraw the list through a plain field.
     */
    private TaskListAdapter selfRef;
    /**
     * True when no trainee is given or the trainee id equals the stored userid. It is fixed at
     * construction and selects both the child layout and whether sign dates go to the trainee side
     * or the trainer side of a task.
     */
    private boolean isSelf;
    private TrainingEvaluation trainee;
    /**
     * Tells whether the score field of the most recently bound or edited mode-2 row is non-empty.
     * scoreWatcher and getChildView both set it, and getChildView reads it during the same bind to
     * decide whether to lock the row.
     */
    private boolean hasScore;

    /**
     * The pending* fields carry one sign action from a click handler to onDialogAction. They are
     * filled before a confirmation dialog is shown and read when the user answers, so a second
     * dialog raised before the first is answered overwrites them.
     */
    private TextView pendingView;
    private int pendingPosition;
    private boolean pendingChecked;
    private String pendingUrl;
    private ImageView pendingIcon;
    /**
     * True only when the signed-in user is the trainee and no task has trainee date 0. It shows
     * the trainee icon as locked and hides the button held in editButton.
     */
    private boolean allSigned;
    /**
     * Shared by every performance spinner and filled with the first task's performance names. The
     * listener maps spinner position p to task.getPerformances().get(p), which matches the shown
     * names only when each task lists its performances in the first task's order.
     */
    private OptionArrayAdapter performanceAdapter;
    /**
     * Maps task id to upload progress. A task whose id has an entry shows the progress bar in its
     * trainee row.
     */
    private SparseIntArray progressMap;
    /**
     * Only the first constructor sets this field; the other leaves it false, which hides the
     * performance value for mode-1 tasks in the trainee layout.
     */
    private boolean showPerformance;
    private boolean showComments;

    /**
     * The host activity, cast in the constructor. It receives the view, edit and delete requests
     * from the trainee row buttons.
     */
    private ActionListener actionListener;
    /**
     * The same object as context. It is used to reload all tasks after a completed sign-off or a
     * saved score.
     */
    private Activity_Tasks activity;

    /**
     * Callbacks the host activity must implement. Each one receives the TrainingTask stored in the
     * tag of the clicked button.
     */
    public interface ActionListener
    {
        void viewTask(TrainingTask task);
        void editTask(TrainingTask task);
        void deleteTask(TrainingTask task);
    }

    /**
     * Requires a non-empty task list, because it reads the first task's performances, and a stored
     * userid that parses as a long whenever a trainee is given. Otherwise get(0) or parseLong
     * throws.
     */
    TaskListAdapter(SchooxActivity context, ArrayList<TrainingTask> tasks, TrainingEvaluation trainee,
                    boolean showPerformance, ExpandableListView listView, boolean showComments)
    {
        this.context = context;
        this.listView = listView;
        // The context must be an Activity_Tasks; otherwise this cast fails even before the
        // ActionListener check below.
        this.activity = (Activity_Tasks) context;

        this.tasks = tasks;
        this.prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        this.trainee = trainee;
        // This is set before isAllSigned runs, because isAllSigned reads it. Example: with a
        // stored userid "42" and a trainee whose id is 42, isSelf is true.
        isSelf = trainee == null || (trainee.getId() == Long.parseLong(this.prefs.getString("userid", "")));

        allSigned = isAllSigned();

        ArrayList<String> performances = new ArrayList<>();
        if (tasks.get(0).getPerformances() != null)
        {
            for (TaskPerformance p : tasks.get(0).getPerformances())
            {
                performances.add(p.getName());
            }
        }

        performanceAdapter = new OptionArrayAdapter(context, performances, 1, false);
        performanceAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);

        prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        loader = new ApiParser(context);
        selfRef = this;
        this.showPerformance = showPerformance;

        try
        {
            // Rethrown with a message that names the required interface, so a wrong host fails at
            // construction rather than on its first button tap.
            actionListener = (ActionListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement Adapter_Tasks.ActionListener");
        }

        progressMap = new SparseIntArray();
        this.showComments = showComments;
    }

    // False when signing the task at this position would leave every task signed by the trainer
    private boolean canSignTask(ArrayList<TrainingTask> tasks, int position)
    {
        // Counts the other tasks whose trainer date is positive (signed) or -1 (a sign request in
        // flight). Tasks at 0 or -2 are not counted.
        int mouseOvers = 0;

        for (TrainingTask t : tasks)
        {
            if (t.getId() != tasks.get(position).getId())
            {
                if (t.getTrainerDate() > 0 || t.getTrainerDate() == -1)
                {
                    mouseOvers++;
                }
            }
        }

        // Example: with 4 tasks and all 3 others counted, mouseOvers equals size - 1, so the
        // result is false and callers ask for confirmation. A list of one task always gives false.
        return tasks.size() != 1 && mouseOvers != tasks.size() - 1;
    }

    /**
     * Stores the row position, request URL and icon in the pending fields, then shows the dialog
     * tagged errorDialog. On OK, onDialogAction sends pendingUrl through ScoreUpdateTask; on
     * Cancel it clears pendingIcon. pendingView is not set on this path, and any failure to show
     * the dialog is only logged.
     */
    private void confirmSignOff(final ScoreInfo scoreInfo)
    {
        try
        {
            pendingPosition = scoreInfo.position;
            pendingUrl = scoreInfo.requestUrl;
            pendingIcon = scoreInfo.statusIcon;

            DialogFragment errorFragment = new AlertDialogFragment.Builder().setId("errorDialog").setMessage(SchooxUtils.translate("You are about to sign and complete the On the Job Training assessment of this member. Are you sure?")).setOkText(SchooxUtils.translate("OK")).setCancelText(SchooxUtils.translate("Cancel")).build();
            errorFragment.show(((SchooxActivity)context).getSupportFragmentManager(), "errorDialog");
        }
        catch (Exception e)
        {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Pass/fail dialog for mode-3 tasks. It is opened from trainerCheckListener with the task's
     * current score.
     */
    private void showPerformanceDialog(final ScoreInfo scoreInfo)
    {
        // Maps the score to a list row: -1 selects nothing, 0 selects Fail (row 1), and anything
        // else selects Pass (row 0). Example: a score of 100 preselects Pass.
        final int initialChecked = scoreInfo.score == -1 ? -1 : scoreInfo.score == 0 ? 1 : 0;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, StyleIds.alertDialogTheme);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(SchooxUtils.translate("Performance"));
        dialogBuilder.setSingleChoiceItems(new String[]{SchooxUtils.translate("Pass"), SchooxUtils.translate("Fail")}, initialChecked, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, int which)
            {
                // Do nothing.
            }
        }).setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialogInterface, int i)
            {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                final ListView lv = dialog.getListView();
                final int checkedPos = lv.getCheckedItemPosition();
                // Fail gives a score of 0. Any other checked position, including none (-1), gives
                // 100.
                final int newScore = checkedPos == 1 ? 0 : 100;

                String scoreUrl = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=set_score&score=" + newScore + "&page=course_card&task_id=" + scoreInfo.taskId + "&user_id=" + trainee.getId();

                // If this would complete the last unsigned task, the URL is stored and the
                // confirmation dialog decides. Otherwise a request is sent only when the choice
                // differs from the starting one, so pressing OK without a change sends nothing.
                if (!canSignTask(tasks, scoreInfo.position))
                {
                    scoreInfo.requestUrl = scoreUrl;
                    confirmSignOff(scoreInfo);
                }
                else if (initialChecked != checkedPos)
                {
                    scoreInfo.score = newScore;
                    // Uses the ScoreInfo-only ScoreUpdateTask. That form has no field or button to
                    // update and only reloads the tasks on success.
                    new TaskListAdapter.ScoreUpdateTask(scoreInfo).execute(scoreUrl);
                    dialogInterface.dismiss();
                }
            }
        }).setNegativeButton(SchooxUtils.translate("Cancel"), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Runs the sign request stored by signClickListener once the user confirms submitDialog.
     * pendingChecked makes it a sign, not an unsign.
     */
    private void submitSignOff()
    {
        new TaskCheckTask(pendingView, pendingPosition, pendingChecked).execute(pendingUrl);
    }

    /**
     * Reverts the icon that was ticked before the dialog was shown, so a cancelled sign-off leaves
     * the row looking unsigned. The task's date is not changed.
     */
    private void resetSignCheck()
    {
        pendingIcon.setImageResource(DrawableIds.checkboxEmpty);
        pendingIcon.setTag("unchecked");
    }

    /**
     * Decides after a trainer sign or unsign whether the whole list is reloaded; for the trainee
     * it always returns true. After signing, it is true only when every task has a positive
     * trainer date. After unsigning, it is false while any task is still at -1 or -2. Example:
     * with 3 tasks, two already dated and this one just stamped by TaskCheckTask, the result is
     * true.
     */
    private boolean canSubmit(boolean traineeChecked)
    {
        if (traineeChecked)
        {
            if (!isSelf)
            {
                for (TrainingTask t : tasks)
                {
                    if (t.getTrainerDate() <= 0)
                    {
                        return false;
                    }
                }
            }
        }
        else
        {
            int trainerComments = 0;
            if (!isSelf)
            {
                for (TrainingTask t : tasks)
                {
                    if (t.getTrainerDate() == -1 || t.getTrainerDate() == -2)
                    {
                        return false;
                    }
                    else if (t.getTrainerDate() == 0)
                    {
                        trainerComments++;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Selection handler shared by every mode-1 spinner in the trainer layout.
     */
    private OnItemSelectedListener performanceSelectedListener = new OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "course card", "job training", "performance set");

            // The spinner's tag was set to groupPosition in getChildView before this listener was
            // attached.
            int taskIndex = (Integer) parent.getTag();
            TrainingTask task = tasks.get(taskIndex);

            // Selecting the performance the task already has does not send a request. A task with no
            // performance yet shows the first one, so the selection made on bind sends nothing.
            if ((task.getPerformance() == null ? task.getPerformances().get(0) : task.getPerformance()).getId() != task.getPerformances().get(position).getId())
            {
                // On success, PerformanceUpdateTask writes the chosen performance into the task
                // and redraws the list.
                String url = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=set_performance&page=course_card&performance_id=" + task.getPerformances().get(position).getId() + "&task_id=" + task.getId() + "&user_id=" + trainee.getId();

                new PerformanceUpdateTask(taskIndex, task.getPerformances().get(position)).execute(url);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    };

    /**
     * The save button's tag is the comment EditText, and that field's own tag is the group
     * position. Both tags are set at bind.
     */
    private OnClickListener commentClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "course card", "job training", "comment set");

            Button saveButton = (Button) v;
            EditText commentField = (EditText) v.getTag();

            String comment = commentField.getText().toString();

            try
            {
                // The comment is encoded because it goes into a query string. If UTF-8 encoding
                // throws, the error is logged and the raw text is sent.
                comment = URLEncoder.encode(comment, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                SchooxUtils.logError(e);
            }

            TrainingTask task = tasks.get((Integer) commentField.getTag());

            String url = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=set_comment&comment=" + comment + "&page=course_card&task_id=" + task.getId() + "&user_id=" + trainee.getId();
            // CommentSaveTask reads the unencoded text from the field, so the task stores what the
            // user typed.
            new CommentSaveTask(commentField, saveButton).execute(url);
        }
    };

    /**
     * Ties the list's descendant focusability to the comment field's focus. While the field has
     * focus, the list is offered focus before its children; after the field loses focus, the
     * children are offered focus first.
     */
    private OnFocusChangeListener commentFocusListener = new OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
            else
            {
                listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        }
    };

    /**
     * Save handler for mode-2 score rows. The clicked button's tag is the ScoreInfo built at bind.
     */
    private OnClickListener scoreClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ScoreInfo scoreInfo = (ScoreInfo) view.getTag();

            prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);

            // An empty field is sent as score -1. scoreWatcher keeps any other text in the range 0
            // to 100.
            String score = (scoreInfo.scoreField.getText().toString().equals("") ? "-1" : scoreInfo.scoreField.getText().toString());
            scoreInfo.requestUrl = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=set_score&score=" + score + "&page=course_card&task_id=" + scoreInfo.taskId + "&user_id=" + trainee.getId();

            // When this score would complete the last task, confirmSignOff stores the URL and the
            // errorDialog answer decides. Otherwise the request goes out at once and the button
            // shows as loading.
            if (!canSignTask(tasks, scoreInfo.position))
            {
                confirmSignOff(scoreInfo);
            }
            else
            {
                // This constructor reads the ScoreInfo back from the field's tag.
                new TaskListAdapter.ScoreUpdateTask(scoreInfo.scoreField, (Button) view).execute(scoreInfo.requestUrl);
            }
        }
    };

    /**
     * The view, edit and delete listeners each forward the TrainingTask in the clicked button's
     * tag to the ActionListener. The tag is set again on every bind, so a reused row always sends
     * its current task.
     */
    private OnClickListener viewClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            actionListener.viewTask((TrainingTask) view.getTag());
        }
    };

    private OnClickListener editClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            actionListener.editTask((TrainingTask) view.getTag());
        }
    };

    private OnClickListener deleteClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            actionListener.deleteTask((TrainingTask) view.getTag());
        }
    };

    /**
     * Keeps a mode-2 score field to a whole number from 0 to 100, and updates hasScore on every
     * edit.
     */
    private TextWatcher scoreWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The pattern accepts one to three digits, where a third digit needs a leading 1: "7",
            // "42", "100" and "150" all match, and the parse then rejects "150". Text such as
            // "007", "-5" or "200" fails the pattern, and the field is cleared.
            if (!s.toString().matches("1?[0-9][0-9]?") || Integer.parseInt(s.toString()) > 100)
            {
                s.clear();
            }

            // Shared with getChildView, which also sets this field for each mode-2 row it binds.
            hasScore = !s.toString().equals("");
        }
    };

    /**
     * Toggles the trainee's sign for a task. The icon tag set at bind gives the state: checked or
     * unchecked toggles, while wait or locked makes the tap do nothing.
     */
    private OnClickListener signClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "course card", "job training", "trainee check");

            RelativeLayout rowLayout = (RelativeLayout) v;
            final int taskIndex = (Integer) v.getTag();
            ImageView statusIcon = (ImageView) rowLayout.findViewById(ViewIds.traineeCheckIcon);
            TextView signatureDate = (TextView) rowLayout.findViewById(ViewIds.traineeSignedDate);
            // The row tag is the group position, the same value as taskIndex.
            TrainingTask task = tasks.get((Integer) rowLayout.getTag());

            final String taskId = Integer.toString(task.getId());
            final String userId = prefs.getString("userid", "");

            Boolean checked = true;

            if (statusIcon.getTag().equals("checked"))
            {
                statusIcon.setImageResource(DrawableIds.checkboxEmpty);
                statusIcon.setTag("unchecked");
                checked = false;
            }
            else if (statusIcon.getTag().equals("unchecked"))
            {
                statusIcon.setImageResource(DrawableIds.checkboxChecked);
                statusIcon.setTag("checked");
            }
            else
            {
                return;
            }

            // If hasWarning is true, the request is sent without a confirmation dialog.
            boolean hasWarning = false;

            // When unsigning, if no task has trainee date 0 the training counts as already signed.
            // An alert is shown and nothing is sent.
            if (!checked)
            {
                for (TrainingTask t : tasks)
                {
                    if (t.getTraineeDate() == 0)
                    {
                        hasWarning = true;
                        break;
                    }
                }

                if (!hasWarning)
                {
                    DialogFragment errorFragment = new AlertDialogFragment.Builder().setId("SchooxAlertDialogFragment").setMessage(SchooxUtils.translate("You can't make any changes, you've already signed the training.")).setOkText(SchooxUtils.translate("OK")).build();
                    errorFragment.show(((SchooxActivity)context).getSupportFragmentManager(), "SchooxAlertDialogFragment");
                    errorFragment.setCancelable(true);

                    return;
                }
            }
            else
            {
                // When signing, this counts the other tasks whose trainee date is positive or -1.
                // hasWarning becomes false only for a single-task list or when every other task is
                // counted, e.g. 3 of 3 others in a list of 4.
                int mouseOvers = 0;

                for (TrainingTask t : tasks)
                {
                    if (t.getId() != tasks.get((Integer) rowLayout.getTag()).getId())
                    {
                        if (t.getTraineeDate() > 0 || t.getTraineeDate() == -1)
                        {
                            mouseOvers++;
                        }
                    }
                }

                hasWarning = tasks.size() != 1 && mouseOvers != tasks.size() - 1;
            }

            // This trainee path sends type=1, and trainerCheckListener sends type=2.
            String requestUrl = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=check_task&page=course_card&check=" + (checked ? "1" : "0") + "&user_id=" + userId + "&task_id=" + taskId + "&type=1";

            // The last sign-off stores its request in the pending fields and waits for the
            // submitDialog answer in onDialogAction.
            if (!hasWarning)
            {
                pendingView = signatureDate;
                pendingPosition = taskIndex;
                pendingChecked = true;
                pendingUrl = requestUrl;
                pendingIcon = statusIcon;

                DialogFragment submitDialog = new AlertDialogFragment.Builder().setId("submitDialog").setMessage(SchooxUtils.translate("By signing all of your tasks, you won't be able to make any changes. Are you sure?")).setOkText(SchooxUtils.translate("OK")).setCancelText(SchooxUtils.translate("Cancel")).build();
                submitDialog.show(((SchooxActivity)context).getSupportFragmentManager(), "submitDialog");
            }
            else
            {
                // The four-argument TaskCheckTask rewrites check=1 to check=true before sending.
                new TaskCheckTask(signatureDate, taskIndex, checked, true).execute(requestUrl);
            }
        }
    };

    /**
     * Handles a trainer tap on a task's sign row. The task's getPosition value picks the flow.
     */
    private OnClickListener trainerCheckListener = new
            OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    RelativeLayout rowLayout = (RelativeLayout) v;

                    int mode = tasks.get((Integer) rowLayout.getTag()).getPosition();
                    int score = tasks.get((Integer) rowLayout.getTag()).getRetries();

                    // A mode-2 task that already has a score (retries is not -1) ignores the tap.
                    if (mode == 2 && score != -1)
                    {
                        return;
                    }
                    else
                    {
                        if (mode == 3)
                        {
                            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "course card", "job training", "trainer pass fail");
                        }
                        else
                        {
                            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "course card", "job training", "trainer check");
                        }
                    }

                    final int taskIndex = (Integer) v.getTag();
                    ImageView statusIcon = (ImageView) rowLayout.findViewById(ViewIds.trainerCheckIcon);
                    TextView signatureDate = (TextView) rowLayout.findViewById(ViewIds.trainerSignedDate);
                    TrainingTask task = tasks.get((Integer) rowLayout.getTag());

                    final String taskId = Integer.toString(task.getId());

                    // Mode 3 asks for pass or fail instead of toggling, and the current score
                    // seeds the dialog's selection.
                    if (mode == 3)
                    {
                        ScoreInfo scoreInfo = new ScoreInfo();
                        scoreInfo.taskId = tasks.get((Integer) rowLayout.getTag()).getId();
                        scoreInfo.score = score;
                        scoreInfo.rowLayout = rowLayout;
                        scoreInfo.statusIcon = statusIcon;
                        scoreInfo.position = (Integer) rowLayout.getTag();

                        showPerformanceDialog(scoreInfo);
                    }
                    else
                    {
                        // The check value is appended once the icon's new state is known.
                        String requestUrl = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=check_task&page=course_card&user_id=" + trainee.getId() + "&task_id=" + taskId + "&type=2";

                        // Unchecking is sent at once, with no confirmation. If the request fails,
                        // TaskCheckTask restores the old date and redraws, which rebinds the icon
                        // from that date.
                        if (statusIcon.getTag().equals("checked"))
                        {
                            statusIcon.setImageResource(DrawableIds.checkboxEmpty);
                            statusIcon.setTag("unchecked");
                            requestUrl += "&check=0";

                            new TaskCheckTask(signatureDate, taskIndex, false, true).execute(requestUrl);
                        }
                        else if (statusIcon.getTag().equals("unchecked"))
                        {
                            statusIcon.setImageResource(DrawableIds.checkboxChecked);
                            statusIcon.setTag("checked");
                            requestUrl += "&check=1";

                            // Signing the last unsigned task goes through confirmSignOff. Its OK
                            // sends the URL with ScoreUpdateTask rather than TaskCheckTask.
                            if (!canSignTask(tasks, (Integer) rowLayout.getTag()))
                            {
                                ScoreInfo scoreInfo = new ScoreInfo();
                                scoreInfo.position = taskIndex;
                                scoreInfo.requestUrl = requestUrl;
                                scoreInfo.statusIcon = statusIcon;

                                confirmSignOff(scoreInfo);
                            }
                            else
                            {
                                new TaskCheckTask(signatureDate, taskIndex, true, true).execute(requestUrl);
                            }
                        }
                    }
                }
            };

    /**
     * Does the same setup as the first constructor but takes no showPerformance argument, so that
     * field keeps its default false. The same non-empty list, userid and host-type requirements
     * apply.
     */
    TaskListAdapter(SchooxActivity context, ArrayList<TrainingTask> tasks, TrainingEvaluation trainee, ExpandableListView listView, boolean showComments)
    {
        this.context = context;
        this.listView = listView;
        this.activity = (Activity_Tasks) context;

        this.tasks = tasks;
        this.trainee = trainee;
        this.prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        this.isSelf = trainee == null || (trainee.getId() == Long.parseLong(this.prefs.getString("userid", "")));

        allSigned = isAllSigned();

        ArrayList<String> performances = new ArrayList<>();
        if (tasks.get(0).getPerformances() != null)
        {
            for (TaskPerformance p : tasks.get(0).getPerformances())
            {
                performances.add(p.getName());
            }
        }

        performanceAdapter = new OptionArrayAdapter(context, performances, 1, false);
        performanceAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);

        prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        loader = new ApiParser(context);
        selfRef = this;

        try
        {
            actionListener = (ActionListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement Adapter_Tasks.ActionListener");
        }

        progressMap = new SparseIntArray();
        this.showComments = showComments;
    }

    /**
     * Only the trainee side can be all signed; for a trainer this returns false. For the trainee
     * it returns false as soon as one task has trainee date 0, so the pending values -1 and -2
     * count as signed.
     */
    boolean isAllSigned()
    {
        if (isSelf)
        {
            allSigned = true;
            for (TrainingTask task : tasks)
            {
                if (task.getTraineeDate() == 0)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Takes a task id and a progress value. -1 removes the task's entry and hides its bar; any
     * other value stores it. Example: setTaskProgress(7, 40) shows 40 on task 7's bar at the next
     * bind, and setTaskProgress(7, -1) hides it.
     */
    void setTaskProgress(int taskId, int progress)
    {
        if (progress == -1)
        {
            if (progressMap.indexOfKey(taskId) > -1)
            {
                progressMap.delete(taskId);
            }
        }
        else
        {
            progressMap.put(taskId, progress);
        }

        // Redraws so that getChildView picks up the change.
        notifyDataSetChanged();
    }

    /**
     * Receives the answers of the two confirmation dialogs by their tags. Both cases read the
     * pending fields filled before the dialog was shown, and any other tag is ignored.
     */
    @Override
    public void onDialogAction(String tag, boolean confirmed, Serializable data)
    {
        switch (tag)
        {
            case "submitDialog":
                if (confirmed)
                {
                    submitSignOff();
                }
                else
                {
                    resetSignCheck();
                }
                break;
            case "errorDialog":
                if (confirmed)
                {
                    // The ScoreInfo comes from the dialog's data argument, while the URL comes
                    // from pendingUrl, which confirmSignOff stored.
                    new TaskListAdapter.ScoreUpdateTask((ScoreInfo) data).execute(pendingUrl);
                }
                else
                {
                    // Cancel unticks the icon that was ticked before the dialog appeared.
                    pendingChecked = false;
                    pendingIcon.setImageResource(DrawableIds.checkboxEmpty);
                    pendingIcon.setTag("unchecked");
                }
                break;
        }
    }

    /**
     * Holds the views of the trainee child layout; they are looked up once per inflated row and
     * kept in its tag. Some fields hold views found under other ids: traineeDate holds
     * trainerNameText, trainerDate holds passFailText, signButton the view button, removeButton
     * the edit button and editButton the delete button.
     */
    private class TraineeRowHolder
    {
        TextView traineeLabel;
        TextView trainerLabel;
        ImageView traineeIcon;
        ImageView trainerIcon;
        TextView traineeDate;
        TextView trainerDate;
        TextView traineeSignedDate;
        TextView trainerSignedDate;
        TextView performanceLabel;
        TextView performanceValue;
        TextView commentLabel;
        TextView commentText;
        RelativeLayout traineeRow;
        RelativeLayout performanceRow;
        TextView scoreLabel;
        TextView scoreValue;
        View divider;
        Button signButton;
        Button removeButton;
        ImageButton editButton;
        ProgressBar progressBar;
        FrameLayout progressLayout;
    }

    /**
     * Holds the views of the trainer child layout. statusIcon and signedDateText show the
     * trainee's side, signIcon and dateText the trainer's side, and commentLayout holds the view
     * under traineeRow.
     */
    private class TaskRowHolder
    {
        TextView nameLabel;
        TextView roleLabel;
        TextView pendingText;
        TextView statusText;
        TextView dateText;
        TextView signedDateText;
        ImageView statusIcon;
        ImageView signIcon;
        TextView performanceLabel;
        TextView performanceValue;
        TextView commentLabel;
        Spinner performanceSpinner;
        EditText commentInput;
        Button commentSaveButton;
        RelativeLayout ratingLayout;
        EditText scoreInput;
        TextView scoreLabel;
        RelativeLayout scoreLayout;
        RelativeLayout performanceLayout;
        RelativeLayout commentLayout;
        Button scoreSaveButton;
        Button viewButton;
    }

    /**
     * expanded records which layout the row was inflated from, so getGroupView can tell whether a
     * recycled row fits.
     */
    private class GroupRowHolder
    {
        TextView numberText;
        TextView titleText;
        ImageView expandIcon;
        boolean expanded;
    }

    /**
     * Each group has one child, the task itself, so childPosition is not used.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return tasks.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are the negated group position: group 3 gives -3, and group 0 gives 0, the
        // same value as its group id.
        return groupPosition * -1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public int getChildTypeCount()
    {
        return 1;
    }

    /**
     * Binds the single detail row of a task. isSelf is fixed for the adapter's life, so a recycled
     * convertView always comes from the same layout and carries the same holder type. Button
     * listeners are attached once at inflate, but row tags and row click listeners are set on
     * every bind because a reused row can show a different group.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View rowView;
        String buttonText;

        LayoutInflater inflater = LayoutInflater.from(context);
        TaskRowHolder rowHolder = null;
        TraineeRowHolder traineeRowHolder = null;

        TrainingTask task = tasks.get(groupPosition);
        // A task counts as menuable when its title is non-null, non-empty and not the literal text
        // "null". This decides which buttons show.
        boolean menuable = task.getTitle() != null && !task.getTitle().equals("") && !task.getTitle().equals("null");

        if (isSelf)
        {
            if (convertView == null)
            {
                traineeRowHolder = new TraineeRowHolder();

                rowView = inflater.inflate(LayoutIds.taskChildTrainee, null);

                traineeRowHolder.traineeLabel = (TextView) rowView.findViewById(ViewIds.traineeLabel);
                traineeRowHolder.traineeLabel.setText(SchooxUtils.translate("Trainee"));

                traineeRowHolder.trainerLabel = (TextView) rowView.findViewById(ViewIds.trainerLabel);
                traineeRowHolder.trainerLabel.setText(SchooxUtils.translate("Trainer"));

                traineeRowHolder.traineeIcon = (ImageView) rowView.findViewById(ViewIds.traineeCheckIcon);
                traineeRowHolder.trainerIcon = (ImageView) rowView.findViewById(ViewIds.trainerCheckIcon);

                traineeRowHolder.traineeDate = (TextView) rowView.findViewById(ViewIds.trainerNameText);
                traineeRowHolder.trainerDate = (TextView) rowView.findViewById(ViewIds.passFailText);

                traineeRowHolder.traineeSignedDate = (TextView) rowView.findViewById(ViewIds.traineeSignedDate);
                traineeRowHolder.trainerSignedDate = (TextView) rowView.findViewById(ViewIds.trainerSignedDate);

                traineeRowHolder.performanceLabel = (TextView) rowView.findViewById(ViewIds.performanceLabel);
                traineeRowHolder.performanceLabel.setText(SchooxUtils.translate("Performance:"));

                traineeRowHolder.performanceValue = (TextView) rowView.findViewById(ViewIds.performanceText);

                traineeRowHolder.commentLabel = (TextView) rowView.findViewById(ViewIds.commentsLabel);
                traineeRowHolder.commentLabel.setText(SchooxUtils.translate("Comments:"));

                traineeRowHolder.commentText = (TextView) rowView.findViewById(ViewIds.commentText);
                traineeRowHolder.commentText.setText(showComments ? SchooxUtils.translate("Write a comment") : SchooxUtils.translate("No comments"));

                traineeRowHolder.divider = rowView.findViewById(ViewIds.performanceDivider);
                traineeRowHolder.traineeRow = (RelativeLayout) rowView.findViewById(ViewIds.traineeRow);

                traineeRowHolder.performanceRow = (RelativeLayout) rowView.findViewById(ViewIds.scoreRow);
                traineeRowHolder.scoreValue = (TextView) rowView.findViewById(ViewIds.scoreValue);
                traineeRowHolder.scoreValue.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
                traineeRowHolder.scoreLabel = (TextView) rowView.findViewById(ViewIds.scoreLabel);
                traineeRowHolder.scoreLabel.setText(SchooxUtils.translate("Score:"));
                traineeRowHolder.scoreValue.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

                traineeRowHolder.signButton = (Button) rowView.findViewById(ViewIds.viewTaskButton);
                traineeRowHolder.signButton.setOnClickListener(viewClickListener);

                traineeRowHolder.removeButton = (Button) rowView.findViewById(ViewIds.editTaskButton);
                traineeRowHolder.removeButton.setOnClickListener(editClickListener);

                traineeRowHolder.editButton = (ImageButton) rowView.findViewById(ViewIds.deleteTaskButton);
                traineeRowHolder.editButton.setOnClickListener(deleteClickListener);

                traineeRowHolder.progressBar = (ProgressBar) rowView.findViewById(ViewIds.progressBar);
                traineeRowHolder.progressLayout = (FrameLayout) rowView.findViewById(ViewIds.progressLayout);

                rowView.setTag(traineeRowHolder);
            }
            else
            {
                rowView = convertView;

                traineeRowHolder = (TraineeRowHolder) rowView.getTag();
            }

            // The row tag carries groupPosition for signClickListener.
            traineeRowHolder.traineeRow.setTag(groupPosition);
            traineeRowHolder.traineeRow.setOnClickListener(signClickListener);

            traineeRowHolder.signButton.setTag(task);
            traineeRowHolder.signButton.setVisibility(menuable ? View.VISIBLE : View.GONE);

            traineeRowHolder.removeButton.setTag(task);
            // Shown only for an overdue task without a title, and hidden again below while that
            // task has progress.
            traineeRowHolder.removeButton.setVisibility(task.isOverdue() && !menuable ? View.VISIBLE : View.GONE);

            traineeRowHolder.editButton.setTag(task);
            traineeRowHolder.editButton.setVisibility(menuable && !allSigned ? View.VISIBLE : View.GONE);

            // An overdue task hides the trainee check icon but keeps its space in the layout.
            traineeRowHolder.traineeIcon.setVisibility(task.isOverdue() ? View.INVISIBLE : View.VISIBLE);

            // Progress bar.
            if (progressMap.indexOfKey(task.getId()) < 0)
            {
                traineeRowHolder.progressLayout.setVisibility(View.GONE);
            }
            else
            {
                traineeRowHolder.removeButton.setVisibility(View.GONE);
                traineeRowHolder.progressLayout.setVisibility(View.VISIBLE);
                traineeRowHolder.progressBar.setProgress(progressMap.get(task.getId()));
            }

            // Trainee date values: 0 means unsigned, -1 a sign request in flight, -2 an unsign
            // request in flight (both set by TaskCheckTask), and a positive value is the sign time
            // in seconds. The icon tag written here is what signClickListener checks.
            if (task.getTraineeDate() == 0)
            {
                traineeRowHolder.traineeSignedDate.setText(SchooxUtils.translate("Not signed yet"));
                traineeRowHolder.traineeIcon.setImageResource(DrawableIds.checkboxEmpty);
                traineeRowHolder.traineeIcon.setTag("unchecked");
            }
            else if (task.getTraineeDate() == -1)
            {
                traineeRowHolder.traineeSignedDate.setText(SchooxUtils.translate("Please wait"));
                traineeRowHolder.traineeIcon.setImageResource(DrawableIds.checkboxChecked);
                traineeRowHolder.traineeIcon.setTag("wait");
            }
            else if (task.getTraineeDate() == -2)
            {
                traineeRowHolder.traineeSignedDate.setText(SchooxUtils.translate("Please wait"));
                traineeRowHolder.traineeIcon.setImageResource(DrawableIds.checkboxEmpty);
                traineeRowHolder.traineeIcon.setTag("wait");
            }
            else
            {
                traineeRowHolder.traineeSignedDate.setVisibility(View.VISIBLE);

                // Once every task is signed, the icon shows as locked, so signClickListener
                // ignores further taps.
                if (allSigned)
                {
                    traineeRowHolder.traineeIcon.setImageResource(DrawableIds.signedLocked);
                    traineeRowHolder.traineeIcon.setTag("locked");
                }
                else
                {
                    traineeRowHolder.traineeIcon.setImageResource(DrawableIds.checkboxChecked);
                    traineeRowHolder.traineeIcon.setTag("checked");
                }

                Calendar traineeCal = Calendar.getInstance();
                // The seconds are converted to milliseconds and shown as short month, day and year
                // in the default locale.
                traineeCal.setTimeInMillis((long) task.getTraineeDate() * 1000);

                buttonText = traineeCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + traineeCal.get(Calendar.DATE);
                buttonText += ", " + traineeCal.get(Calendar.YEAR);
                traineeRowHolder.traineeSignedDate.setText(buttonText);
            }
            // Trainer side of the trainee layout: 0 shows unsigned, with a Pending label only for
            // mode-3 tasks. Any other value, including -1 or -2, shows as signed.
            if (task.getTrainerDate() == 0)
            {
                if (task.getPosition() == 3)
                {
                    traineeRowHolder.traineeDate.setVisibility(View.VISIBLE);
                    traineeRowHolder.traineeDate.setText("Pending");
                }
                else
                {
                    traineeRowHolder.traineeDate.setVisibility(View.GONE);
                    traineeRowHolder.traineeDate.setText("");
                }
                traineeRowHolder.trainerSignedDate.setText(SchooxUtils.translate("Not signed yet"));
                traineeRowHolder.trainerIcon.setImageResource(DrawableIds.signPending);
                traineeRowHolder.trainerIcon.setTag("unchecked");
            }
            else
            {
                if (task.getPosition() == 3)
                {
                    // In mode 3, the retries value is the pass/fail score: 100 shows Pass, -1
                    // shows Pending, and anything else shows Failed. The trainer's date is hidden.
                    if (task.getRetries() == 100)
                    {
                        traineeRowHolder.traineeDate.setText(SchooxUtils.translate("Pass"));
                        traineeRowHolder.trainerIcon.setImageResource(DrawableIds.signedLocked);
                    }
                    else if (task.getRetries() == -1)
                    {
                        traineeRowHolder.traineeDate.setText(SchooxUtils.translate("Pending"));
                        traineeRowHolder.trainerIcon.setImageResource(DrawableIds.signPending);
                    }
                    else
                    {
                        traineeRowHolder.traineeDate.setText(SchooxUtils.translate("Failed"));
                        traineeRowHolder.trainerIcon.setImageResource(DrawableIds.signFailed);
                    }

                    traineeRowHolder.trainerSignedDate.setVisibility(View.GONE);
                }
                else
                {
                    traineeRowHolder.traineeDate.setText(task.getTrainerName());
                    traineeRowHolder.trainerSignedDate.setVisibility(View.VISIBLE);
                    traineeRowHolder.trainerIcon.setImageResource(DrawableIds.signedLocked);
                }

                // A trainer-signed task hides the button held in editButton, whatever allSigned
                // is.
                traineeRowHolder.editButton.setVisibility(View.GONE);
                traineeRowHolder.traineeDate.setVisibility(View.VISIBLE);

                traineeRowHolder.trainerIcon.setTag("checked");

                Calendar trainerCal = Calendar.getInstance();
                trainerCal.setTimeInMillis((long) task.getTrainerDate() * 1000);

                buttonText = trainerCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + trainerCal.get(Calendar.DATE);
                buttonText += ", " + trainerCal.get(Calendar.YEAR);
                traineeRowHolder.trainerSignedDate.setText(buttonText);
            }

            // Mode 1 shows the performance name only when showPerformance is on, and modes 2 and 3
            // show the score row. Mode 0, handled after this chain, hides all of these.
            if (showPerformance && task.getPosition() == 1)
            {
                traineeRowHolder.performanceValue.setVisibility(View.VISIBLE);
                traineeRowHolder.performanceLabel.setVisibility(View.VISIBLE);
                traineeRowHolder.divider.setVisibility(View.VISIBLE);

                traineeRowHolder.performanceRow.setVisibility(View.GONE);
                if (task.getPerformance() == null || task.getPerformance().getId() == 0)
                {
                    traineeRowHolder.performanceValue.setText(SchooxUtils.translate("Not evaluated yet"));
                }
                else
                {
                    traineeRowHolder.performanceValue.setText(task.getPerformance().getName());
                }
            }
            else if (task.getPosition() == 1 && !showPerformance)
            {
                traineeRowHolder.performanceValue.setVisibility(View.GONE);
                traineeRowHolder.performanceLabel.setVisibility(View.GONE);
                traineeRowHolder.divider.setVisibility(View.GONE);
                traineeRowHolder.performanceRow.setVisibility(View.GONE);
            }
            else if (task.getPosition() == 2 || task.getPosition() == 3)
            {
                traineeRowHolder.performanceValue.setVisibility(View.GONE);
                traineeRowHolder.performanceLabel.setVisibility(View.GONE);
                traineeRowHolder.divider.setVisibility(View.GONE);
                traineeRowHolder.performanceRow.setVisibility(View.VISIBLE);

                // retries -1 means no score yet: mode 3 shows Pending and mode 2 shows Not
                // Available.
                if (task.getRetries() == -1)
                {
                    if (task.getPosition() == 3)
                    {
                        traineeRowHolder.scoreValue.setText(SchooxUtils.translate("Pending"));
                    }
                    else
                    {
                        traineeRowHolder.scoreValue.setText(SchooxUtils.translate("Not Available"));
                    }
                }
                else
                {
                    traineeRowHolder.scoreValue.setText(Integer.toString(task.getRetries()));
                }
            }

            if (task.getPosition() == 0)
            {
                traineeRowHolder.performanceValue.setVisibility(View.GONE);
                traineeRowHolder.performanceLabel.setVisibility(View.GONE);
                traineeRowHolder.divider.setVisibility(View.GONE);
                traineeRowHolder.performanceRow.setVisibility(View.GONE);
            }

            // A null or empty comment falls back to the same placeholder that was set at inflate.
            if (task.getComment() != null && task.getComment().length() > 0)
            {
                traineeRowHolder.commentText.setText(task.getComment());
            }
            else
            {
                traineeRowHolder.commentText.setText(showComments ? SchooxUtils.translate("Write a comment") : SchooxUtils.translate("No comments"));
            }
        }
        else
        {
            // Trainer layout: the inflated views are cached in a TaskRowHolder, and only the view
            // button and the comment focus listener are wired at inflate.
            if (convertView == null)
            {
                rowHolder = new TaskRowHolder();

                rowView = inflater.inflate(LayoutIds.taskChildTrainer, null);

                rowHolder.nameLabel = (TextView) rowView.findViewById(ViewIds.traineeLabel);
                rowHolder.roleLabel = (TextView) rowView.findViewById(ViewIds.trainerLabel);
                rowHolder.pendingText = (TextView) rowView.findViewById(ViewIds.trainerNameText);
                rowHolder.statusText = (TextView) rowView.findViewById(ViewIds.passFailText);
                rowHolder.signedDateText = (TextView) rowView.findViewById(ViewIds.traineeSignedDate);
                rowHolder.dateText = (TextView) rowView.findViewById(ViewIds.trainerSignedDate);
                rowHolder.signIcon = (ImageView) rowView.findViewById(ViewIds.trainerCheckIcon);
                rowHolder.statusIcon = (ImageView) rowView.findViewById(ViewIds.traineeCheckIcon);

                rowHolder.performanceLabel = (TextView) rowView.findViewById(ViewIds.performanceLabel);
                rowHolder.performanceValue = (TextView) rowView.findViewById(ViewIds.performanceValue);
                rowHolder.commentLabel = (TextView) rowView.findViewById(ViewIds.commentsLabel);
                rowHolder.performanceSpinner = (Spinner) rowView.findViewById(ViewIds.performanceSpinner);
                rowHolder.commentInput = (EditText) rowView.findViewById(ViewIds.commentInput);
                rowHolder.commentInput.setOnFocusChangeListener(commentFocusListener);
                rowHolder.commentSaveButton = (Button) rowView.findViewById(ViewIds.commentSaveButton);
                rowHolder.ratingLayout = (RelativeLayout) rowView.findViewById(ViewIds.trainerRow);
                rowHolder.scoreInput = (EditText) rowView.findViewById(ViewIds.scoreValue);
                rowHolder.scoreLabel = (TextView) rowView.findViewById(ViewIds.scoreLabel);
                rowHolder.scoreLayout = (RelativeLayout) rowView.findViewById(ViewIds.scoreRow);
                rowHolder.scoreSaveButton = (Button) rowView.findViewById(ViewIds.scoreSaveButton);
                rowHolder.performanceLayout = (RelativeLayout) rowView.findViewById(ViewIds.performanceRow);
                rowHolder.commentLayout = (RelativeLayout) rowView.findViewById(ViewIds.traineeRow);
                rowHolder.viewButton = (Button) rowView.findViewById(ViewIds.viewTaskButton);
                rowHolder.viewButton.setOnClickListener(viewClickListener);

                rowView.setTag(rowHolder);
            }
            else
            {
                rowView = convertView;

                rowHolder = (TaskRowHolder) rowView.getTag();
            }

            // ratingLayout's tag is the group position that trainerCheckListener reads.
            rowHolder.ratingLayout.setTag(groupPosition);
            rowHolder.ratingLayout.setOnClickListener(trainerCheckListener);

            // The trainee status icon is visible only for tasks without a title, the reverse of
            // the view button.
            rowHolder.statusIcon.setVisibility(menuable ? View.INVISIBLE : View.VISIBLE);

            rowHolder.viewButton.setTag(task);
            rowHolder.viewButton.setVisibility(menuable ? View.VISIBLE : View.GONE);

            rowHolder.statusText.setVisibility(task.getPosition() == 3 ? View.VISIBLE : View.GONE);

            // Trainee side of the trainer layout: 0 shows unsigned. Any other value, pending ones
            // included, shows as signed, with the value read as seconds.
            if (task.getTraineeDate() == 0)
            {
                rowHolder.signedDateText.setVisibility(View.VISIBLE);
                rowHolder.signedDateText.setText(SchooxUtils.translate("Not signed yet"));
                rowHolder.statusIcon.setImageResource(DrawableIds.signPending);
            }
            else
            {
                rowHolder.signedDateText.setVisibility(View.VISIBLE);
                rowHolder.statusIcon.setImageResource(DrawableIds.signedLocked);

                Calendar traineeCal = Calendar.getInstance();
                traineeCal.setTimeInMillis((long) task.getTraineeDate() * 1000);

                buttonText = traineeCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + traineeCal.get(Calendar.DATE);
                buttonText += ", " + traineeCal.get(Calendar.YEAR);
                rowHolder.signedDateText.setText(buttonText);
            }

            // Trainer side: 0 means unsigned, -1 and -2 a request in flight (tagged wait), and a
            // positive value means signed. For every task not in mode 3, the lock block below
            // replaces the icon tag set here.
            if (task.getTrainerDate() == 0)
            {
                if (task.getPosition() == 3)
                {
                    rowHolder.pendingText.setVisibility(View.VISIBLE);
                    rowHolder.pendingText.setText(SchooxUtils.translate("Pending"));
                    rowHolder.dateText.setVisibility(View.GONE);
                    rowHolder.signIcon.setImageResource(DrawableIds.checkboxEmpty);
                }
                else
                {
                    rowHolder.pendingText.setVisibility(View.GONE);
                    rowHolder.pendingText.setText(task.getTrainerName());
                    rowHolder.dateText.setVisibility(View.VISIBLE);
                    rowHolder.dateText.setText(SchooxUtils.translate("Not signed yet"));
                    rowHolder.signIcon.setImageResource(DrawableIds.checkboxEmpty);
                }

                rowHolder.signIcon.setTag("unchecked");
            }
            else if (task.getTrainerDate() == -1)
            {
                rowHolder.pendingText.setVisibility(View.GONE);
                rowHolder.dateText.setText(SchooxUtils.translate("Please wait"));
                rowHolder.signIcon.setImageResource(DrawableIds.checkboxChecked);
                rowHolder.signIcon.setTag("wait");
            }
            else if (task.getTrainerDate() == -2)
            {
                rowHolder.pendingText.setVisibility(View.GONE);
                rowHolder.dateText.setText(SchooxUtils.translate("Please wait"));
                rowHolder.signIcon.setImageResource(DrawableIds.checkboxEmpty);
                rowHolder.signIcon.setTag("wait");
            }
            else
            {
                rowHolder.pendingText.setVisibility(View.VISIBLE);
                rowHolder.pendingText.setText(task.getPosition() != 3 ? task.getTrainerName() : "");
                rowHolder.dateText.setVisibility(View.VISIBLE);
                rowHolder.signIcon.setImageResource(DrawableIds.trainerSigned);
                rowHolder.signIcon.setTag("checked");

                Calendar trainerCal = Calendar.getInstance();
                trainerCal.setTimeInMillis((long) task.getTrainerDate() * 1000);

                buttonText = trainerCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + trainerCal.get(Calendar.DATE);
                buttonText += ", " + trainerCal.get(Calendar.YEAR);
                rowHolder.dateText.setText(buttonText);
            }

            // The comment field's tag is the group position that commentClickListener and
            // CommentSaveTask use.
            rowHolder.commentInput.setHint(showComments ? SchooxUtils.translate("Write a comment") : SchooxUtils.translate("No comments"));
            rowHolder.commentInput.setTag(groupPosition);
            SchooxUtils.setHtmlTextLinked(rowHolder.commentInput, task.getComment());

            rowHolder.commentSaveButton.setTag(rowHolder.commentInput);
            rowHolder.commentSaveButton.setOnClickListener(commentClickListener);

            // Picks the controls by task mode: 1 gets a performance spinner, 0 gets none, 3 gets a
            // read-only pass/fail score, and any other value gets an editable score with its save
            // button.
            if (task.getPosition() == 1)
            {
                rowHolder.signIcon.setVisibility(View.VISIBLE);
                rowHolder.performanceLayout.setVisibility(View.VISIBLE);
                rowHolder.scoreLayout.setVisibility(View.GONE);
                rowHolder.performanceSpinner.setVisibility(View.VISIBLE);
                rowHolder.performanceLabel.setText(SchooxUtils.translate("Performance:"));
                rowHolder.performanceValue.setVisibility(View.GONE);
                rowHolder.performanceSpinner.setTag(groupPosition);
                rowHolder.performanceSpinner.setAdapter(performanceAdapter);
                rowHolder.performanceSpinner.setSelection(task.getPerformances().indexOf(task.getPerformance()));
                rowHolder.performanceSpinner.setOnItemSelectedListener(performanceSelectedListener);
            }
            else if (task.getPosition() == 0)
            {
                rowHolder.signIcon.setVisibility(View.VISIBLE);
                rowHolder.scoreLayout.setVisibility(View.GONE);
                rowHolder.performanceSpinner.setVisibility(View.GONE);
                rowHolder.performanceLayout.setVisibility(View.GONE);
            }
            else if (task.getPosition() == 3)
            {
                rowHolder.dateText.setVisibility(View.GONE);
                rowHolder.signIcon.setVisibility(View.VISIBLE);
                // Mode-3 icon and label: 100 shows checked and Passed, -1 shows empty and Pending,
                // and any other score shows failed.
                rowHolder.signIcon.setImageResource(task.getRetries() == 100 ? DrawableIds.checkboxChecked : task.getRetries() == -1 ? DrawableIds.checkboxEmpty : DrawableIds.checkboxFailed);
                rowHolder.pendingText.setVisibility(View.VISIBLE);
                rowHolder.pendingText.setText(SchooxUtils.translate(task.getRetries() == 100 ? "Passed" : task.getRetries() == -1 ? "Pending" : "Failed"));
                rowHolder.performanceLayout.setVisibility(View.VISIBLE);
                rowHolder.scoreLayout.setVisibility(View.GONE);
                rowHolder.performanceSpinner.setVisibility(View.GONE);
                rowHolder.performanceLabel.setText(SchooxUtils.translate("Score:"));
                rowHolder.performanceValue.setVisibility(View.VISIBLE);
                rowHolder.performanceValue.setText(task.getRetries() == 100 ? "100%" : task.getRetries() == 0 ? "0%" : "");
            }
            else
            {
                rowHolder.signIcon.setVisibility(View.VISIBLE);
                rowHolder.performanceLayout.setVisibility(View.GONE);
                rowHolder.scoreLayout.setVisibility(View.VISIBLE);

                // -1 shows an empty field. hasScore is then set from the field so the lock block
                // below can read it.
                rowHolder.scoreInput.setText(task.getRetries() == -1 ? "" : Integer.toString(task.getRetries()));
                hasScore = !rowHolder.scoreInput.getText().toString().equals("");
                // A row with a score is dimmed and not clickable, so trainerCheckListener cannot
                // toggle it.
                rowHolder.ratingLayout.setClickable(task.getRetries() == -1);
                rowHolder.ratingLayout.setAlpha(task.getRetries() == -1 ? 1 : 0.4f);

                // The ScoreInfo ties this row's position, task id, views and score together for
                // scoreClickListener and ScoreUpdateTask.
                ScoreInfo scoreInfo = new ScoreInfo();
                scoreInfo.position = groupPosition;
                scoreInfo.scoreField = rowHolder.scoreInput;
                scoreInfo.taskId = task.getId();
                scoreInfo.rowLayout = rowHolder.ratingLayout;
                scoreInfo.statusIcon = rowHolder.signIcon;
                scoreInfo.score = task.getRetries();

                // The listener is removed and added again on every bind of a reused row.
                rowHolder.scoreInput.removeTextChangedListener(scoreWatcher);
                rowHolder.scoreInput.addTextChangedListener(scoreWatcher);

                // Both the field and the save button carry the ScoreInfo. The field's copy is the
                // one the two-argument ScoreUpdateTask reads.
                rowHolder.scoreInput.setTag(scoreInfo);
                rowHolder.scoreSaveButton.setTag(scoreInfo);
                rowHolder.scoreSaveButton.setOnClickListener(scoreClickListener);
            }

            // Locks trainer rows outside mode 3. If isSubmitted is true and isPassed is false, or
            // a mode-2 task has a score, the row is dimmed and unclickable. Otherwise the icon tag
            // follows whether the trainer date is positive, so a -1 or -2 date gets unchecked
            // here.
            if (task.getPosition() != 3)
            {
                if (task.isSubmitted())
                {
                    if (!task.isPassed())
                    {
                        setRowState(rowHolder.ratingLayout, rowHolder.signIcon, "locked");
                    }
                    else if (task.getPosition() == 2 && hasScore)
                    {
                        setRowState(rowHolder.ratingLayout, rowHolder.signIcon, "locked");
                    }
                    else
                    {
                        setRowState(rowHolder.ratingLayout, rowHolder.signIcon, task.getTrainerDate() <= 0 ? "unchecked" : "checked");
                    }
                }
                else
                {
                    if (task.getPosition() == 2 && hasScore)
                    {
                        setRowState(rowHolder.ratingLayout, rowHolder.signIcon, "locked");
                    }
                    else
                    {
                        setRowState(rowHolder.ratingLayout, rowHolder.signIcon, task.getTrainerDate() <= 0 ? "unchecked" : "checked");
                    }
                }
            }
        }

        return rowView;
    }

    /**
     * The locked state dims the row to 40% and disables clicks. Any other state leaves the row
     * fully visible and clickable and only sets the icon tag.
     */
    private void setRowState(RelativeLayout rowLayout, ImageView statusIcon, String state)
    {
        rowLayout.setAlpha(state.equals("locked") ? .4f : 1);
        rowLayout.setClickable(!state.equals("locked"));
        statusIcon.setTag(state);
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each task has exactly one child row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        TrainingTask task = tasks.get(groupPosition);
        return null;
    }

    @Override
    public int getGroupCount()
    {
        return tasks.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids are the positions, and hasStableIds reports them as stable.
        return groupPosition;
    }

    /**
     * An expanded row is always inflated fresh. A collapsed row reuses convertView only if its
     * holder says it was inflated collapsed; otherwise the collapsed layout is inflated. The
     * holder is then read back from the row's tag, so the GroupRowHolder created first is used
     * only when a layout is inflated.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        GroupRowHolder rowHolder = new GroupRowHolder();

        LayoutInflater inflater = LayoutInflater.from(context);

        if (isExpanded)
        {
            rowView = inflater.inflate(LayoutIds.taskGroupExpanded, null);

            rowHolder.numberText = (TextView) rowView.findViewById(ViewIds.taskNumber);
            rowHolder.titleText = (TextView) rowView.findViewById(ViewIds.taskTitle);
            rowHolder.expandIcon = (ImageView) rowView.findViewById(ViewIds.completedIcon);

            // Expanded
            rowHolder.expanded = true;

            rowView.setTag(rowHolder);
        }
        else
        {
            if (rowView == null || ((GroupRowHolder) rowView.getTag()).expanded)
            {
                rowView = inflater.inflate(LayoutIds.taskGroupCollapsed, null);

                rowHolder.numberText = (TextView) rowView.findViewById(ViewIds.taskNumber);
                rowHolder.titleText = (TextView) rowView.findViewById(ViewIds.taskTitle);
                rowHolder.expandIcon = (ImageView) rowView.findViewById(ViewIds.completedIcon);

                // Collapsed.
                rowHolder.expanded = false;

                rowView.setTag(rowHolder);
            }
        }

        rowHolder = (GroupRowHolder) rowView.getTag();

        // Numbers are 1-based: group 0 shows 1.
        rowHolder.numberText.setText(String.valueOf(groupPosition + 1));
        rowHolder.expanded = isExpanded;

        SchooxUtils.setHtmlTextLinked(rowHolder.titleText, tasks.get(groupPosition).getName());

        // The completed icon shows only when neither date is 0, so a task with a request in flight
        // (-1 or -2) counts as dated.
        if (tasks.get(groupPosition).getTraineeDate() == 0 || tasks.get(groupPosition).getTrainerDate() == 0)
        {
            rowHolder.expandIcon.setVisibility(View.GONE);
        }
        else
        {
            rowHolder.expandIcon.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        return 0;
    }

    @Override
    public int getGroupTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Child rows handle their own taps through row and button listeners, so the list never selects
     * them.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    /**
     * Replaces the list as a whole, then drops the progress entries of tasks that now have a
     * title, which hides their progress bars. allSigned is recomputed before the redraw.
     */
    void setTasks(ArrayList<TrainingTask> data)
    {
        tasks = data;

        for (TrainingTask task : tasks)
        {
            if (!TextUtils.isEmpty(task.getTitle()) && !task.getTitle().equals("null") && progressMap.indexOfKey(task.getId()) > -1)
            {
                progressMap.delete(task.getId());
            }
        }

        allSigned = isAllSigned();

        notifyDataSetChanged();
    }

    /**
     * Sends a score request or a confirmed sign-off request. Built with a field and a button, it
     * shows the button as loading and restores the field on failure. Built with only a ScoreInfo,
     * it has an effect only on success, when it reloads the tasks.
     */
    private class ScoreUpdateTask extends AsyncTask<String, Void, String>
    {
        Button saveButton;
        EditText commentInput;
        ScoreInfo scoreInfo;

        ScoreUpdateTask(EditText commentInput, Button saveButton)
        {
            this.commentInput = commentInput;
            this.saveButton = saveButton;
            // The field's tag holds the ScoreInfo set in getChildView.
            this.scoreInfo = (ScoreInfo) commentInput.getTag();
        }

        ScoreUpdateTask(ScoreInfo scoreInfo)
        {
            this.scoreInfo = scoreInfo;
        }

        @Override
        protected String doInBackground(String... urls)
        {
            return ApiClient.INSTANCE.executeGet((Activity) context, urls[0], true);
        }

        @Override
        protected void onPostExecute(String s)
        {
            // The click listener removed in onPreExecute is restored whatever the response is.
            if (commentInput != null)
            {
                saveButton.setOnClickListener(scoreClickListener);
            }

            try
            {
                JSONObject json = new JSONObject(s);
                // Success requires status 0 and data true. The tasks are then reloaded from the
                // server rather than edited in place.
                if (json.getInt("status") == 0 && json.getBoolean("data"))
                {
                    if (commentInput != null)
                    {
                        saveButton.setBackgroundResource(DrawableIds.saveButtonDone);
                    }

                    activity.loadTasks(activity.member);
                }
                else
                {
                    if (commentInput != null)
                    {
                        // On refusal, the field shows the task's stored score again. A stored -1
                        // fails scoreWatcher's pattern, so the field ends up empty.
                        commentInput.setText(String.valueOf(tasks.get(scoreInfo.position).getRetries()));
                    }
                }
            }
            catch (JSONException e)
            {
                SchooxUtils.logError(e);
                if (commentInput != null)
                {
                    commentInput.setText(String.valueOf(tasks.get(scoreInfo.position).getRetries()));
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Detaching the listener while the request runs means repeated taps do not send it
            // again.
            if (commentInput != null)
            {
                saveButton.setBackgroundResource(DrawableIds.saveButtonLoading);
                saveButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Sends a performance choice. On status 0 with data true, it stores the choice in the task at
     * taskIndex and redraws. Any other response leaves the task unchanged, and parse errors are
     * only logged.
     */
    private class PerformanceUpdateTask extends AsyncTask<String, Void, String>
    {
        TaskPerformance performance;
        int taskIndex;

        PerformanceUpdateTask(int taskIndex, TaskPerformance performance)
        {
            this.performance = performance;
            this.taskIndex = taskIndex;
        }

        @Override
        protected String doInBackground(String... urls)
        {
            return ApiClient.INSTANCE.executeGet((Activity) context, urls[0], true);
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                JSONObject json = new JSONObject(s);
                if (json.getInt("status") == 0)
                {
                    if (json.getBoolean("data"))
                    {
                        tasks.get(taskIndex).setPerformance(performance);
                        notifyDataSetChanged();
                    }
                }
            }
            catch (JSONException e)
            {
                SchooxUtils.logError(e);
            }
        }
    }

    /**
     * Saves a comment. The text is captured at construction, so typing during the request does not
     * change what is stored on success. On refusal or a malformed response, the field reverts to
     * the task's stored comment.
     */
    private class CommentSaveTask extends AsyncTask<String, Void, String>
    {
        Button button;
        EditText commentField;
        String commentText;

        CommentSaveTask(EditText commentView, Button button)
        {
            this.commentField = commentView;
            this.commentText = commentField.getText().toString();
            this.button = button;
        }

        @Override
        protected String doInBackground(String... urls)
        {
            return ApiClient.INSTANCE.executeGet((Activity) context, urls[0], true);
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                JSONObject json = new JSONObject(s);
                if (json.getInt("status") == 0 && json.getBoolean("data"))
                {
                    tasks.get((Integer) commentField.getTag()).setComment(commentText);
                }
                else
                {
                    commentField.setText(tasks.get(((Integer) commentField.getTag())).getComment());
                }
            }
            catch (JSONException e)
            {
                commentField.setText(tasks.get(((Integer) commentField.getTag())).getComment());
            }
        }
    }

    /**
     * Sends a trainee or trainer check or uncheck and updates the task ahead of the response.
     * onPreExecute saves the old date and marks it -1 (signing) or -2 (unsigning); onPostExecute
     * stamps the current time or 0 on success, or restores the old value on any failure. isSelf
     * picks whether the trainee date or the trainer date is used.
     */
    private class TaskCheckTask extends AsyncTask<String, Void, String>
    {
        String url;
        TextView resultView;
        int position;
        boolean signed;
        boolean useTrueParam;
        double previousDate;

        /**
         * Puts back the date saved in onPreExecute and redraws, which also rebinds the icon from
         * that date.
         */
        private void restoreDate()
        {
            if (isSelf)
            {
                tasks.get(position).setTraineeDate(previousDate);
            }
            else
            {
                tasks.get(position).setTrainerDate(previousDate);
            }
            selfRef.notifyDataSetChanged();
        }

        /**
         * This form sends the URL unchanged.
         */
        TaskCheckTask(TextView resultView, int position, boolean signed)
        {
            this.resultView = resultView;
            this.position = position;
            this.signed = signed;
            this.useTrueParam = false;
        }

        /**
         * This form enables the check=1 to check=true rewrite in doInBackground.
         */
        TaskCheckTask(TextView resultView, int position, boolean signed, boolean useTrueParam)
        {
            this.resultView = resultView;
            this.position = position;
            this.signed = signed;
            this.useTrueParam = true;
        }

        @Override
        protected String doInBackground(String... urls)
        {
            url = urls[0];

            if (useTrueParam)
            {
                // Example: "…&check=1&user_id=5…" becomes "…&check=true&user_id=5…", while a URL
                // with check=0 is left alone.
                url = url.replace("&check=1", "&check=true");
            }

            // Unlike the other tasks, this one uses getRequest with the application instance.
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        }

        @Override
        protected void onPostExecute(String s)
        {
            // With no response the previous date is restored and the method returns early.
            if (s == null)
            {
                restoreDate();
                return;
            }

            try
            {
                JSONObject json = new JSONObject(s);
                if (json.getInt("status") == 0)
                {
                    // Only status 0 with data true counts as success; both other outcomes restore
                    // the previous date.
                    if (json.getBoolean("data"))
                    {
                        if (signed)
                        {
                            // The date text comes from the device's current time, in the same
                            // format getChildView uses.
                            Calendar traineeCal = Calendar.getInstance();
                            String buttonText = traineeCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + traineeCal.get(Calendar.DATE);
                            buttonText += ", " + traineeCal.get(Calendar.YEAR);
                            resultView.setText(buttonText);

                            if (isSelf)
                            {
                                // Stored in seconds, like the dates getChildView reads.
                                tasks.get(position).setTraineeDate(System.currentTimeMillis() / 1000L);
                            }
                            else
                            {
                                tasks.get(position).setTrainerDate(System.currentTimeMillis() / 1000L);
                                // The trainer name comes from the stored name preference.
                                tasks.get(position).setTrainerName(prefs.getString("name", ""));
                            }
                        }
                        else
                        {
                            resultView.setText(SchooxUtils.translate("Not Available"));
                            if (isSelf)
                            {
                                tasks.get(position).setTraineeDate(0);
                            }
                            else
                            {
                                tasks.get(position).setTrainerDate(0);
                            }
                        }

                        // For a trainer, canSubmit decides whether the list is reloaded from the
                        // server. Example: signing the last task while all others are dated gives
                        // true.
                        if (!isSelf && canSubmit(signed))
                        {
                            activity.loadTasks(activity.member);
                        }

                        // allSigned is recomputed before the redraw, so the trainee icons can
                        // switch to locked.
                        allSigned = isAllSigned();
                        selfRef.notifyDataSetChanged();
                    }
                    else
                    {
                        restoreDate();
                    }
                }
                else
                {
                    restoreDate();
                }

            }
            catch (JSONException e)
            {
                // A malformed response cancels the task and restores the previous date.
                cancel(true);
                restoreDate();
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The old date is saved before the -1 or -2 marker is written, so restoreDate can undo
            // it. No redraw happens here, so the marker shows at the next bind.
            previousDate = isSelf ? tasks.get(position).getTraineeDate() : tasks.get(position).getTrainerDate();

            if (signed)
            {
                if (isSelf)
                {
                    tasks.get(position).setTraineeDate(-1);
                }
                else
                {
                    tasks.get(position).setTrainerDate(-1);
                }
            }
            else
            {
                if (isSelf)
                {
                    tasks.get(position).setTraineeDate(-2);
                }
                else
                {
                    tasks.get(position).setTrainerDate(-2);
                }
            }
        }
    }

    /**
     * Carries a row's task id, position, views, score and request URL from a click through the
     * dialog to ScoreUpdateTask. requestUrl and score are overwritten as the flow goes on.
     */
    private class ScoreInfo implements Serializable
    {
        int taskId;
        int position;
        EditText scoreField;
        RelativeLayout rowLayout;
        ImageView statusIcon;
        String requestUrl;
        int score;
    }
}
