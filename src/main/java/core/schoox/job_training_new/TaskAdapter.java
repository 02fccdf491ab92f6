/*
 * Shows training tasks as rows where a trainer signs each task off, either with a checkbox or with
 * Pass and Fail buttons, and reports each tap to a TaskActionListener instead of changing any data
 * itself. onBindViewHolder runs bindTaskRow first and bindStatusSection second, and the second
 * overwrites some visibilities and texts the first set, so their order matters. The tap listeners
 * are shared fields that find their row through the view tag, which holds the view holder and the
 * position stored in it. The caller feeds results back through applyUpdate or applyUpdateQuietly,
 * which edit the same tasks list in place and rebind every row. Tapping a row opens
 * Activity_JobTrainingTaskTrainer with the task and the adapter's settings.
 */
package core.schoox.job_training_new;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {

    /*-----VARIABLES------*/

    private List<TrainingTask> tasks;
    private Context context;
    private int jtId;
    private long memberId;
    private TaskActionListener listener;
    /**
     * In preview mode every row is read-only: no checkbox and no Pass/Fail buttons, only status
     * text.
     */
    private boolean previewMode;
    private String jobTrainingTitle;
    private boolean hasReportingPermissions;
    private ArrayList<IdName> performances;
    /**
     * When true, a task the trainee has not signed shows a "hasn't Signed Off yet" hint; when
     * false that line is hidden.
     */
    private boolean requiredTraineeSignOff;
    private int jtType;

    /**
     * Checkbox tap. It asks the listener to flip the trainer sign-off, with count -1 because no
     * score is involved. Time-track sign-off blocks differ while unsigned: the tap only calls
     * onIncompleteTaskTapped, so such a task can be unsigned from here but not signed, and a
     * signed one is requested as false.
     */
    private View.OnClickListener onSignOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the holder set during binding; its stored position indexes tasks, so it
            // must match the list as last bound.
            TaskViewHolder task = (TaskViewHolder) v.getTag();
            if (listener != null && task != null) {
                if (tasks.get(task.position).isTimeTrackSignOffBlock()) {
                    if (!tasks.get(task.position).getCompleted().isByTrainerValue()) {
                        listener.onIncompleteTaskTapped();
                    } else {
                        listener.onTaskUpdateRequested(tasks.get(task.position),
                                !tasks.get(task.position).getCompleted().isByTrainerValue(),
                                -1, task.position);
                    }
                } else {
                    listener.onTaskUpdateRequested(tasks.get(task.position),
                            !tasks.get(task.position).getCompleted().isByTrainerValue(),
                            -1, task.position);
                }
            }

        }
    };

    /**
     * Pass tap, sent with count 100. With no score yet (-1) or already passed (100) it flips the
     * trainer sign-off: -1 and unsigned asks for true, 100 and signed asks for false, which undoes
     * the pass. With a fail (0) it keeps the current sign-off value and only switches the score to
     * 100. Any other score sends nothing. Time-track blocks the trainer has not signed get
     * onIncompleteTaskTapped instead.
     */
    private View.OnClickListener onPassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskViewHolder task = (TaskViewHolder) v.getTag();
            if (listener != null && task != null) {
                if (tasks.get(task.position).isTimeTrackSignOffBlock()) {
                    if (!tasks.get(task.position).getCompleted().isByTrainerValue()) {
                        listener.onIncompleteTaskTapped();
                    } else {
                        if (tasks.get(task.position).getScoreValue() == 100 || tasks.get(task.position).getScoreValue() == -1)
                            listener.onTaskUpdateRequested(tasks.get(task.position),
                                    !tasks.get(task.position).getCompleted().isByTrainerValue(),
                                    100, task.position);
                        else if (tasks.get(task.position).getScoreValue() == 0)
                            listener.onTaskUpdateRequested(tasks.get(task.position),
                                    tasks.get(task.position).getCompleted().isByTrainerValue(),
                                    100, task.position);
                    }
                } else {
                    if (tasks.get(task.position).getScoreValue() == 100 || tasks.get(task.position).getScoreValue() == -1)
                        listener.onTaskUpdateRequested(tasks.get(task.position),
                                !tasks.get(task.position).getCompleted().isByTrainerValue(),
                                100, task.position);
                    else {
                        if (tasks.get(task.position).getScoreValue() == 0)
                            listener.onTaskUpdateRequested(tasks.get(task.position),
                                    tasks.get(task.position).getCompleted().isByTrainerValue(),
                                    100, task.position);
                    }
                }
            }
        }
    };

    /**
     * Fail tap, the mirror of the Pass listener with count 0: a score of 0 or -1 flips the
     * sign-off, a score of 100 keeps it and switches the score to 0, and any other score sends
     * nothing.
     */
    private View.OnClickListener onFailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskViewHolder task = (TaskViewHolder) v.getTag();
            if (listener != null && task != null) {
                if (tasks.get(task.position).isTimeTrackSignOffBlock()) {
                    if (!tasks.get(task.position).getCompleted().isByTrainerValue()) {
                        listener.onIncompleteTaskTapped();
                    } else {
                        if (tasks.get(task.position).getScoreValue() == 0 || tasks.get(task.position).getScoreValue() == -1)
                            listener.onTaskUpdateRequested(tasks.get(task.position),
                                    !tasks.get(task.position).getCompleted().isByTrainerValue(),
                                    0, task.position);
                        else if (tasks.get(task.position).getScoreValue() == 100)
                            listener.onTaskUpdateRequested(tasks.get(task.position),
                                    tasks.get(task.position).getCompleted().isByTrainerValue(),
                                    0, task.position);
                    }
                } else {
                    if (tasks.get(task.position).getScoreValue() == 0 || tasks.get(task.position).getScoreValue() == -1)
                        listener.onTaskUpdateRequested(tasks.get(task.position),
                                !tasks.get(task.position).getCompleted().isByTrainerValue(),
                                0, task.position);
                    else if (tasks.get(task.position).getScoreValue() == 100)
                        listener.onTaskUpdateRequested(tasks.get(task.position),
                                tasks.get(task.position).getCompleted().isByTrainerValue(),
                                0, task.position);
                }
            }
        }
    };

    /**
     * The list reference is kept as given, so the edits made by applyUpdate also show in the
     * caller's list. Any change the caller makes to it must be followed by a notify call before
     * the next bind.
     */
    public TaskAdapter(Context context, List<TrainingTask> tasks,
                       ArrayList<IdName> performances,
                       boolean previewMode, int jtId, long memberId,
                       String jobTrainingTitle, boolean hasReportingPermissions,
                       boolean requiredTraineeSignOff, int jtType,
                       TaskActionListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.jtId = jtId;
        this.memberId = memberId;
        this.listener = listener;
        this.performances = performances;
        this.previewMode = previewMode;
        this.jobTrainingTitle = jobTrainingTitle;
        this.hasReportingPermissions = hasReportingPermissions;
        this.requiredTraineeSignOff = requiredTraineeSignOff;
        this.jtType = jtType;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not read.
        View view = LayoutInflater.from(context).inflate(LayoutIds.job_training_task_item, parent, false);
        TaskViewHolder holder = new TaskViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        final TrainingTask task = tasks.get(position);

        // Only the first row draws the top divider; the else branch resets a recycled view that
        // was bound as the first row before.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }

        // Stored before the listeners can fire, because the shared tap listeners reach this holder
        // through the view tag and index tasks with this value.
        holder.position = position;

        // Shared part: both Score and Pass/Fail in one method
        bindTaskRow(holder, position, task);

        // Specific status section (score or pass/fail)
        bindStatusSection(holder, task);
    }

    /**
     * Fills the title, the trainee sign-off line, the trainer sign-off status with its checkbox,
     * the performance color strip and the row tap. For the trainee line, an admin sign-off (the
     * show flag) takes priority and says "by Admin", a trainee sign-off shows its date, and an
     * unsigned task shows a hint only when trainee sign-off is required.
     */
    private void bindTaskRow(TaskViewHolder holder, final int position, final TrainingTask task) {
        holder.titleText.setText(task.getName());

        // Signed Off
        if (task.getCompleted().isByStudentShow()) {
            holder.signedOffText.setVisibility(View.VISIBLE);
            // Timestamps are divided by 1000 before SchooxUtils.formatLogDate, here and in every
            // date shown by this adapter.
            String signedOffMessage = core.schoox.utils.SchooxUtils.translate("Trainee Signed Off ") +
                    core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByStudentTimestamp() / 1000L) + " - " +
                    core.schoox.utils.SchooxUtils.translate("by Admin");
            holder.signedOffText.setText(signedOffMessage);
        } else if (task.getCompleted().isByStudentValue()) {
            // A trainee sign-off with timestamp 0 hides the line entirely instead of showing a
            // date.
            if (task.getCompleted().getByStudentTimestamp() != 0) {
                holder.signedOffText.setVisibility(View.VISIBLE);
                String signedOffMessage = core.schoox.utils.SchooxUtils.translate("Trainee Signed Off ") +
                        core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByStudentTimestamp() / 1000L);
                holder.signedOffText.setText(signedOffMessage);
            } else {
                holder.signedOffText.setVisibility(View.GONE);
            }
        } else {
            if (!requiredTraineeSignOff) {
                holder.signedOffText.setVisibility(View.GONE);
            } else {
                holder.signedOffText.setVisibility(View.VISIBLE);
                holder.signedOffText.setText(core.schoox.utils.SchooxUtils.translate("Trainee hasn't Signed Off yet"));
            }
        }

        // Check / status mark
        if (task.getCompleted().isByTrainerByOther() || previewMode) {
            // Read-only when isByTrainerByOther is true or in preview mode. The checkbox goes
            // INVISIBLE, so it keeps its space in the layout, and only text is shown.
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.checkContainer.setVisibility(View.INVISIBLE);
            // Three cases: admin sign-off, trainer sign-off with or without a name, and pending in
            // the pending color. A null, blank or whitespace-only name counts as no name.
            if (task.getCompleted().isByTrainerShow()) {
                String statusMessage = core.schoox.utils.SchooxUtils.translate("Trainer Signed Off") + " " +
                        core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L) +
                        " - " + core.schoox.utils.SchooxUtils.translate("by Admin");
                holder.statusText.setText(statusMessage);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.completed));
            } else if (task.getCompleted().isByTrainerValue()) {
                String statusMessage;
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Signed by") + " " + task.getCompleted().getByTrainerName() + ",\n" +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L) +
                            " - " + core.schoox.utils.SchooxUtils.translate("Completed");
                } else {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Signed") + " " +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L) +
                            " - " + core.schoox.utils.SchooxUtils.translate("Completed");
                }
                holder.statusText.setText(statusMessage);
                // A signed task with timestamp 0 keeps the status layout's space but hides it.
                holder.statusLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.completed));
            } else {
                String statusMessage;
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    statusMessage = task.getCompleted().getByTrainerName() + core.schoox.utils.SchooxUtils.translate(" hasn't signed off yet");
                } else {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Trainer hasn't signed off yet");
                }
                holder.statusText.setText(statusMessage);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.pending));
            }
        } else {
            // Editable: the checkbox shows the trainer sign-off state, and tapping it goes through
            // onSignOffClickListener.
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkContainer.setVisibility(View.VISIBLE);

            if (task.getCompleted().isByTrainerValue()) {
                holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.checkbox_checked));
                String statusMessage;
                if (task.getCompleted().isByTrainerShow()) {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Trainer Signed Off") + " " +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L) + " - " +
                            core.schoox.utils.SchooxUtils.translate("by Admin");
                    holder.statusText.setTextColor(context.getResources().getColor(ColorIds.completed));
                } else {
                    // Without a name the message starts with this single space before the date, as
                    // in " <date> - Completed".
                    String user = " ";
                    if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                        user = core.schoox.utils.SchooxUtils.translate("Signed by") + " " + task.getCompleted().getByTrainerName() + ",\n";
                    }
                    statusMessage = user +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L) +
                            " - " + core.schoox.utils.SchooxUtils.translate("Completed");
                    holder.statusText.setTextColor(context.getResources().getColor(ColorIds.completed));
                }
                holder.statusLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.statusText.setText(statusMessage);
            } else {
                holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.checkbox_unchecked));
                holder.statusText.setText(core.schoox.utils.SchooxUtils.translate("Check this to sign off"));
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.sign_off_hint));
            }

            // Set listeners
            holder.checkContainer.setOnClickListener(onSignOffClickListener);
            // The listener and tag are set again on every editable bind, so a recycled view acts
            // on the row it now shows.
            holder.checkContainer.setTag(holder);
        }

        // Hidden for every row here; bindPassFailSection, which runs afterwards, shows it again
        // for read-only pass/fail rows.
        holder.resultIcon.setVisibility(View.GONE);

        // Performance color marker
        if (task.getPerformanceColor() != null) {
            holder.divider.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so a
            // non-null performance color must be in a form it accepts, such as "#RRGGBB".
            holder.divider.setBackgroundColor(Color.parseColor(task.getPerformanceColor()));
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }

        // Row click
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is made on each bind. It captures this bind's position and reads
                // tasks only at tap time, so it sends whatever task sits at that index then. The
                // task is cast to Serializable for the bundle, and the adapter's settings travel
                // under the keys below.
                Bundle args = new Bundle();
                args.putSerializable("task", (Serializable) tasks.get(position));
                args.putSerializable("allPerformances", performances);
                args.putBoolean("previewMode", previewMode);
                args.putInt("jtId", jtId);
                args.putLong("memberId", memberId);
                args.putString("jobTrainingTitle", jobTrainingTitle);
                args.putBoolean("hasReportingPermissions", hasReportingPermissions);
                args.putBoolean("requiredTraineeSignOff", requiredTraineeSignOff);
                args.putInt("jtType", jtType);

                Intent intent = new Intent(context, Activity_JobTrainingTaskTrainer.class);
                intent.putExtras(args);
                context.startActivity(intent);
            }
        });
    }

    private void bindStatusSection(TaskViewHolder holder, TrainingTask task) {
        // Rows that are not pass/fail keep the checkbox from bindTaskRow and hide the Pass/Fail
        // area.
        if (task.getPassFail()) {
            bindPassFailSection(holder, task);
        } else {
            holder.resultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after bindTaskRow and overrides part of it. In read-only mode it replaces the status
     * text and shows a result icon. In editable mode it hides the status line and the checkbox, so
     * the Pass/Fail buttons are the only control.
     */
    private void bindPassFailSection(TaskViewHolder holder, TrainingTask task) {
        if (task.getCompleted().isByTrainerByOther() || previewMode) {
            holder.resultIcon.setVisibility(View.VISIBLE);
            holder.resultLayout.setVisibility(View.GONE);

            String statusMessage;

            // The order of the cases matters. An admin sign-off shows as Passed whatever the
            // score. Otherwise a score of 100 or 0 names who passed or failed, and any other
            // score, such as -1, shows the pending text.
            if (task.getCompleted().isByTrainerShow()) {
                statusMessage = core.schoox.utils.SchooxUtils.translate("Passed") + " " +
                        core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L) +
                        " - " + core.schoox.utils.SchooxUtils.translate("by Admin");

                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.completed));
                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_passed));

            } else if (task.getScoreValue() == 100) {

                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Passed by") + " " + task.getCompleted().getByTrainerName() + "\n" +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);
                } else {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Passed") + " " +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L);
                }

                holder.statusText.setText(statusMessage);
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.completed));
                // With timestamp 0, both the status line and the icon stay INVISIBLE even though
                // the score reads 100.
                holder.statusLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);

                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_passed));
                holder.resultIcon.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);

            } else if (task.getScoreValue() == 0) {

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.failed));

                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Failed by") + " " + task.getCompleted().getByTrainerName() + "\n" +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);
                } else {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Failed") + " " +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L);
                }

                holder.statusText.setText(statusMessage);
                holder.statusLayout.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.failed));

                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_failed));
                holder.resultIcon.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);

            } else {
                // Trainer has NOT signed yet
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    statusMessage = task.getCompleted().getByTrainerName() + core.schoox.utils.SchooxUtils.translate(" hasn't signed off yet");
                } else {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Trainer hasn't signed off yet");
                }

                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.pending));
                holder.resultIcon.setVisibility(View.GONE);
            }

            // Set once for all branches. In the admin and pending cases, statusLayout keeps the
            // visibility bindTaskRow gave it.
            holder.statusText.setText(statusMessage);


        } else {
            // Editable pass/fail: the status line and checkbox are hidden, and resultText under
            // the buttons carries the message.
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.statusLayout.setVisibility(View.GONE);
            holder.checkContainer.setVisibility(View.INVISIBLE);

            holder.passButton.setText(core.schoox.utils.SchooxUtils.translate("Pass"));
            holder.failButton.setText(core.schoox.utils.SchooxUtils.translate("Fail"));

            // The button backgrounds follow the score. 100 selects Pass, 0 selects Fail, and
            // anything else, such as -1 after an unsign in applyUpdate, leaves both unselected
            // with the "Choose to complete" hint.
            int passIcon = 0;
            int failIcon = 0;
            String statusMessage;

            if (task.getScoreValue() == 100) {
                passIcon = DrawableIds.pass_button_selected;
                failIcon = DrawableIds.button_unselected;
                holder.resultText.setTextColor(ContextCompat.getColor(context, ColorIds.completed));
                // Only the pass case has an admin variant; a score of 0 with the show flag set
                // still shows the trainer's name or a plain "Failed".
                if (task.getCompleted().isByTrainerShow()) {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Passed") + " " +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L) +
                            " - " + core.schoox.utils.SchooxUtils.translate("by Admin");
                } else if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Passed by") + " " + task.getCompleted().getByTrainerName() + "\n" +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);
                } else {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Passed") + " " +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L);
                }
                // resultText stays INVISIBLE when the trainer timestamp is 0, even though the
                // selected button still shows the score.
                holder.resultText.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);

            } else if (task.getScoreValue() == 0) {
                passIcon = DrawableIds.button_unselected;
                failIcon = DrawableIds.fail_button_selected;
                holder.resultText.setTextColor(ContextCompat.getColor(context, ColorIds.failed));
                if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Failed by") + " " + task.getCompleted().getByTrainerName() + "\n" +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000);
                } else {
                    statusMessage = core.schoox.utils.SchooxUtils.translate("Failed") + " " +
                            core.schoox.utils.SchooxUtils.formatLogDate(task.getCompleted().getByTrainerTimestamp() / 1000L);
                }

                holder.resultText.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0 ? View.INVISIBLE : View.VISIBLE);

            } else {
                passIcon = DrawableIds.button_unselected;
                failIcon = DrawableIds.button_unselected;
                statusMessage = core.schoox.utils.SchooxUtils.translate("Choose to complete");
                holder.resultText.setTextColor(ContextCompat.getColor(context, ColorIds.choose_hint));
                holder.resultText.setVisibility(View.VISIBLE);
            }

            // The listeners and tags are set on every bind, so taps on a recycled row act on the
            // task now bound to it.
            holder.passButton.setOnClickListener(onPassClickListener);
            holder.passButton.setTag(holder);
            holder.failButton.setOnClickListener(onFailClickListener);
            holder.failButton.setTag(holder);

            holder.passButton.setBackground(ContextCompat.getDrawable(context, passIcon));
            holder.failButton.setBackground(ContextCompat.getDrawable(context, failIcon));
            holder.resultText.setText(statusMessage);
        }
    }

    /**
     * Writes a trainer result into the task at index getRequestCode, which must be the position
     * the listener sent as requestCode. The admin show flag is cleared, so the row shows the
     * trainer's own text. The score becomes getCount when the trainer is done and -1 otherwise,
     * which overrides the first assignment. For example, after a pass is undone isTrainerDone is
     * false, the score becomes -1, and both buttons render unselected.
     */
    public void applyUpdate(TaskDetail task) {
        tasks.get(task.getRequestCode()).setScoreValue(task.getCount());
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerValue(task.isTrainerDone());
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerTimestamp(task.getTrainerDoneTimestamp());
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerName(task.getTrainerName());
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerShow(false);
        if (task.isTrainerDone()) {
            tasks.get(task.getRequestCode()).setScoreValue(task.getCount());
        } else {
            tasks.get(task.getRequestCode()).setScoreValue(-1);
        }
        // Rebinds every row, not only the one that changed.
        notifyDataSetChanged();
    }

    /**
     * Copies the same trainer fields as applyUpdate but leaves the score as it was; it still
     * rebinds every row.
     */
    public void applyUpdateQuietly(TaskDetail task) {
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerValue(task.isTrainerDone());
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerTimestamp(task.getTrainerDoneTimestamp());
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerName(task.getTrainerName());
        tasks.get(task.getRequestCode()).getCompleted().setByTrainerShow(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * value is the trainer sign-off state wanted, count is the score (100 for pass, 0 for fail, -1
     * from the checkbox), and requestCode is the adapter position, which applyUpdate later uses as
     * a list index.
     */
    public interface TaskActionListener {
        void onTaskUpdateRequested(TrainingTask task, boolean value, int count, int requestCode);

        /**
         * Called in place of an update request when a time-track sign-off block is tapped before
         * the trainer has signed it.
         */
        void onIncompleteTaskTapped();
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder {

        /*-----VARIABLES------*/

        LinearLayout container;
        RelativeLayout contentLayout;
        View topDivider, bottomDivider;
        TextView titleText;
        RelativeLayout statusLayout;
        TextView statusText, signedOffText;
        ImageView checkIcon;
        FrameLayout checkContainer;
        ImageView resultIcon;
        RelativeLayout resultLayout;
        TextView passButton, failButton, resultText;
        /**
         * Strip painted with the task's performance color; it is INVISIBLE when the task has none.
         */
        View divider;
        /**
         * Set in onBindViewHolder; the shared tap listeners read it through the view tag.
         */
        int position;

        public TaskViewHolder(View itemView) {
            super(itemView);

            /*-----FIND LAYOUT BY ID------*/
            container = itemView.findViewById(ViewIds.task_container);
            contentLayout = itemView.findViewById(ViewIds.content_layout);
            topDivider = itemView.findViewById(ViewIds.top_divider);
            bottomDivider = itemView.findViewById(ViewIds.bottom_divider);
            titleText = itemView.findViewById(ViewIds.task_title);
            statusLayout = itemView.findViewById(ViewIds.status_layout);
            statusText = itemView.findViewById(ViewIds.status_text);
            signedOffText = itemView.findViewById(ViewIds.signed_off_text);
            checkIcon = itemView.findViewById(ViewIds.check_icon);
            checkContainer = itemView.findViewById(ViewIds.check_container);
            resultIcon = itemView.findViewById(ViewIds.result_icon);
            resultLayout = itemView.findViewById(ViewIds.result_layout);
            passButton = itemView.findViewById(ViewIds.pass_button);
            failButton = itemView.findViewById(ViewIds.fail_button);
            resultText = itemView.findViewById(ViewIds.result_text);

            /*-----FIND VIEW BY ID-----*/
            divider = itemView.findViewById(ViewIds.performance_color_view);
        }
    }
}
