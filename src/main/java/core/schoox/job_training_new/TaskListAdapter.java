/*
 * Shows a job training's tasks as RecyclerView rows. Each row has a title, the trainee's state,
 * the trainer's result, an optional Sign or View button and an optional colour bar. bindTaskRow
 * fills the trainee part and the button, and calls bindTaskStatus for the trainer part. Taps go
 * out through three shared click listeners to a TaskActionListener. The checkbox area checks
 * whether the trainee may toggle the task and reports either a toggle or a blocked reason, while
 * the button asks to sign or view. A tap on the row itself opens Activity_JobTrainingTaskTrainee
 * with the task and the adapter's settings, and applyUpdate writes a server result back into the
 * task list and redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskViewHolder> {
    private Context context;
    private List<TrainingTask> tasks;
    /**
     * Also controls the trainer's "hasn't signed off yet" line: when this is false, that line is
     * hidden on every row.
     */
    private boolean signOffRequired;
    /**
     * Used only to pass on to the task screen, under the key signOffTrainerOnlyRequired.
     */
    private boolean signOffTrainerOnly;
    private boolean hasReportingPermissions;
    private TaskActionListener listener;
    /**
     * This value and the next three are stored only to pass to the task screen when a row is
     * tapped.
     */
    private int jtId;
    private long memberId;
    private String jobTrainingTitle;
    private int jtType;

    /**
     * Shared by every row. The holder is read back from the tag that bindTaskRow sets on the
     * checkbox area, and holder.position gives the task index, so no listener is created per row.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is null until the row has been bound once, hence the null check below.
            TaskViewHolder holder = (TaskViewHolder) v.getTag();
            if (listener != null && holder != null) {
                // When both trainee and trainer are done, the task is locked and nothing is
                // toggled.
                if (tasks.get(holder.position).getStatus().isTrainerDone() && tasks.get(holder.position).getStatus().isStudentDone()) {
                    listener.onActionBlocked("preventStudentAction");
                } else {
                    TrainingTask task= tasks.get(holder.position);
                    // The nested if/else pairs by nesting: the else before the toggle belongs to
                    // the assignment check, and the last else reports the open question. The
                    // trainee may go on when already done, when the open question is off, or when
                    // its answer is non-null and non-empty. For example, a task that is not done,
                    // with the question on and an empty answer, gives
                    // preventStudentActionOpenQuestion.
                    if(tasks.get(holder.position).getStatus().isStudentDone() || !task.getOpenQuestion().isEnabled() || (task.getOpenQuestion().getAnswer()!=null && !task.getOpenQuestion().getAnswer().equals("")))
                        if(tasks.get(holder.position).getAssignment().isEnabled() && (task.getAssignment().getUrl()==null|| task.getAssignment().getUrl().equals("")))
                            listener.onActionBlocked("preventStudentActionAssignment");
                        else {
                            // Reached only when the assignment is off or has a URL. An enabled
                            // assignment with a null or empty URL gives
                            // preventStudentActionAssignment, even for a task already done. The
                            // new state is the opposite of the current one, requestCode is -1, and
                            // index is the row position.
                            listener.onToggleTask(tasks.get(holder.position), !tasks.get(holder.position).getStatus().isStudentDone(), -1,  holder.position);
                        }
                    else {
                        listener.onActionBlocked("preventStudentActionOpenQuestion");

                    }
                }
            }
        }
    };

    /**
     * Handles the Sign button; the task comes from the button's tag.
     */
    private View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This tag is the task set in bindTaskRow, not the holder as on the checkbox area.
            TrainingTask task= (TrainingTask) v.getTag();
            if(listener!=null && task !=null){
                listener.onSignTask(task);
            }
            SchooxUtils.logDebug("sign");
        }
    };

    /**
     * Handles the View button once a signature value exists; it reads the same tag as the sign
     * listener.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrainingTask task= (TrainingTask) v.getTag();
            if(listener!=null && task !=null){
                listener.onViewTask(task);
            }
            SchooxUtils.logDebug("view");
        }
    };

    /**
     * The list is stored, not copied, so the caller and applyUpdate work on the same task objects.
     */
    public TaskListAdapter(Context context, List<TrainingTask> tasks, boolean signOffRequired, boolean signOffTrainerOnly, int jtId, long memberId, String jobTrainingTitle, boolean hasReportingPermissions, int jtType, TaskActionListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.signOffRequired = signOffRequired;
        this.signOffTrainerOnly = signOffTrainerOnly;
        this.listener = listener;
        this.jtId = jtId;
        this.memberId = memberId;
        this.jobTrainingTitle = jobTrainingTitle;
        this.hasReportingPermissions = hasReportingPermissions;
        this.jtType = jtType;
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder holder, final int position) {
        TrainingTask task = tasks.get(position);
        // Only the first row shows the top connector line. Other rows hide it explicitly because
        // holders are reused.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
        }
        // Set before binding so the shared checkbox listener, which reaches the holder through its
        // tag, maps a tap to the row's current index.
        holder.position = position;
        bindTaskRow(holder, position, task);
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's Context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(LayoutIds.taskItem, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView titleText;
        TextView statusText;
        TextView resultText;
        FrameLayout actionContainer;
        ImageView statusIcon, resultIcon;
        AppCompatTextView actionButton;
        View colorBar;
        View topLine;
        View bottomLine;
        /**
         * The adapter position from the last bind, read by actionClickListener.
         */
        int position;

        public TaskViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.taskContainer);
            topLine = itemView.findViewById(ViewIds.taskTopLine);
            bottomLine = itemView.findViewById(ViewIds.taskBottomLine);
            titleText = itemView.findViewById(ViewIds.taskTitle);
            statusText = itemView.findViewById(ViewIds.taskStatusText);
            resultText = itemView.findViewById(ViewIds.taskResultText);
            statusIcon = itemView.findViewById(ViewIds.taskStatusIcon);
            resultIcon = itemView.findViewById(ViewIds.taskResultIcon);
            actionContainer = itemView.findViewById(ViewIds.taskActionContainer);
            actionButton = itemView.findViewById(ViewIds.taskActionButton);
            colorBar = itemView.findViewById(ViewIds.taskColorBar);
        }
    }

    /**
     * Fills the title, trainer result, trainee state line and icon, action button, colour bar and
     * row tap. The trainee state is checked in this order: signed off by admin, done by the
     * trainee, then not done. Within the last two, an assignment takes precedence over an open
     * question, which takes precedence over plain sign-off.
     */
    private void bindTaskRow(TaskListAdapter.TaskViewHolder holder, int position, TrainingTask task) {
        holder.titleText.setText(task.getTitle());

        bindTaskStatus(holder, task);

        // Made visible first because some branches below hide it for a zero timestamp, and a
        // reused row would otherwise stay hidden.
        holder.statusText.setVisibility(View.VISIBLE);

        if (task.getStatus().isStudentDoneByAdmin()) {
            // Timestamps are divided by 1000 before formatLogDate; for example, 1700000000000
            // becomes 1700000000.
            String dateFormat = SchooxUtils.translate("Trainee Signed Off ") + SchooxUtils.formatLogDate(task.getStatus().getStudentDoneTimestamp() / 1000L) + " - " + SchooxUtils.translate("by Admin");
            holder.statusText.setText(dateFormat);

            // ContextCompat.getDrawable loads the drawable for the stored Context.
            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.checkboxChecked));
        } else if (task.getStatus().isStudentDone()) {
            if (task.getAssignment().isEnabled()) {
                String dateFormat = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getAssignment().getTimestamp() / 1000L);
                // The "Uploaded at" line is hidden when the assignment timestamp is 0, though its
                // text is still set.
                holder.statusText.setVisibility(task.getAssignment().getTimestamp() == 0 ? View.GONE : View.VISIBLE);
                holder.statusText.setText(dateFormat);
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.mutedText));
            } else if(task.getOpenQuestion().isEnabled()){
                holder.statusText.setText(SchooxUtils.translate("Submitted answer"));
                holder.statusText.setTextColor(context.getResources().getColor(ColorIds.mutedText));
            } else if (task.isSignOff()) {
                String dateFormat = SchooxUtils.translate("Signed off") + " " + SchooxUtils.formatLogDate(task.getStatus().getStudentDoneTimestamp() / 1000L);
                holder.statusText.setText(dateFormat);
            }

            // The checked box is shown for every task the trainee has done, whatever its type.
            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.checkboxChecked));
        } else {
            if (task.getAssignment().isEnabled()) {
                // equalsIgnoreCase is called on both url and filename, so both must be non-null
                // here. The task is pending only when both are empty.
                if (task.getAssignment().getUrl().equalsIgnoreCase("") && task.getAssignment().getFilename().equalsIgnoreCase("")) {
                    holder.statusText.setText(SchooxUtils.translate("Pending Upload"));
                    holder.statusText.setTextColor(context.getResources().getColor(ColorIds.alertText));
                } else {
                    String dateFormat = SchooxUtils.translate("Uploaded at") + " " + SchooxUtils.formatLogDate(task.getAssignment().getTimestamp() / 1000L);
                    holder.statusText.setVisibility(task.getAssignment().getTimestamp() == 0 ? View.GONE : View.VISIBLE);
                    holder.statusText.setText(dateFormat);
                    holder.statusText.setTextColor(context.getResources().getColor(ColorIds.mutedText));
                }
            } else if (task.getOpenQuestion().isEnabled()) {
                // Only a non-null empty answer counts as pending. A null answer takes the else
                // branch and reads as "Submitted answer".
                if (task.getOpenQuestion().getAnswer() != null && task.getOpenQuestion().getAnswer().equals("")) {
                    holder.statusText.setText(SchooxUtils.translate("Pending Answer"));
                    holder.statusText.setTextColor(context.getResources().getColor(ColorIds.alertText));
                } else {
                    holder.statusText.setText(SchooxUtils.translate("Submitted answer"));
                    holder.statusText.setTextColor(context.getResources().getColor(ColorIds.mutedText));
                }
            } else if (task.isSignOff()) {
                holder.statusText.setText(SchooxUtils.translate("Check this to sign off"));
            }

            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.checkboxUnchecked));
        }

        // A signature replaces the checkbox: the button is shown, and the checkbox area becomes
        // INVISIBLE, which keeps its space in the layout.
        if (task.getSignature() != null && task.getSignature().isEnabled()) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionContainer.setVisibility(View.INVISIBLE);

            // getValue must be non-null here. An empty value means the task is not signed yet, so
            // Sign is offered; otherwise the button reads View.
            if (task.getSignature().getValue().isEmpty()) {
                holder.actionButton.setText(SchooxUtils.translate("Sign"));
                holder.actionButton.setOnClickListener(signClickListener);
            } else {
                holder.actionButton.setText(SchooxUtils.translate("View"));
                holder.actionButton.setOnClickListener(viewClickListener);
            }
            // The task is the tag that signClickListener and viewClickListener read back.
            holder.actionButton.setTag(task);
        } else {
            // Without a signature, the button is removed from the layout and the checkbox area
            // takes its place.
            holder.actionButton.setVisibility(View.GONE);
            holder.actionContainer.setVisibility(View.VISIBLE);
        }
        // The listener and tag are set on every bind, including when the area is invisible, so the
        // tag always points at this holder.
        holder.actionContainer.setOnClickListener(actionClickListener);
        holder.actionContainer.setTag(holder);

        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on text it cannot read.
        if (task.getColor() != null) {
            holder.colorBar.setVisibility(View.VISIBLE);
            holder.colorBar.setBackgroundColor(Color.parseColor(task.getColor()));
        } else {
            // INVISIBLE, not GONE, so the bar still takes its space in the row.
            holder.colorBar.setVisibility(View.INVISIBLE);
        }

        // The tap uses the position captured in this bind and fetches the task from the list at
        // tap time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // The task is cast to Serializable, so TrainingTask must implement it for the cast
                // and the Bundle to work.
                extras.putSerializable("task", (Serializable) tasks.get(position));
                extras.putInt("jtId", jtId);

                extras.putLong("memberId", memberId);
                extras.putString("jobTrainingTitle", jobTrainingTitle);
                extras.putBoolean("signOffRequired", signOffRequired);
                extras.putBoolean("hasReportingPermissions", hasReportingPermissions);
                // The key name differs from the field name: the task screen reads
                // signOffTrainerOnlyRequired.
                extras.putBoolean("signOffTrainerOnlyRequired", signOffTrainerOnly);
                extras.putInt("jtType", jtType);

                // Started from the stored Context with all the extras above.
                Intent intent = new Intent(context, Activity_JobTrainingTaskTrainee.class);
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sets the trainer result line and icon. For pass/fail tasks, an admin sign-off reads as
     * Passed, a done trainer with score 0 as Failed, and a done trainer with score 100 as Passed.
     * Any other case, such as a done trainer with score 50, falls to the not-signed-off text.
     * Other tasks show an admin sign-off, Completed, or not signed off.
     */
    private void bindTaskStatus(TaskListAdapter.TaskViewHolder holder, TrainingTask task) {
        // Reset to visible first, since several branches hide it and holders are reused.
        holder.resultText.setVisibility(View.VISIBLE);
        if (task.isPassFail()) {
            // Shown by default for pass/fail tasks; the branches below hide it when there is no
            // date or no result.
            holder.resultIcon.setVisibility(View.VISIBLE);

            if (task.getStatus().isTrainerDoneByAdmin()) {
                // The admin case uses the same date format as the other branches and adds "by
                // Admin".
                String dateFormat = SchooxUtils.translate("Passed") + " " + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L) + " - " + SchooxUtils.translate("by Admin");
                holder.resultText.setText(dateFormat);

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.successText));
                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.passed));
            } else if (task.getStatus().isTrainerDone() && task.getScore() == 0) {
                String dateFormat;
                // A trainer name that is blank after trimming is treated as missing, so the plain
                // Failed text is used.
                if (task.getStatus().getTrainerName() != null && !task.getStatus().getTrainerName().trim().isEmpty())
                    dateFormat = SchooxUtils.translate("Failed by") + " " + task.getStatus().getTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L);
                else dateFormat = SchooxUtils.translate("Failed") + " " + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L);
                // A zero trainer timestamp hides both the text and the icon, so a result with no
                // date shows nothing.
                holder.resultText.setVisibility(task.getStatus().getTrainerDoneTimestamp() == 0 ? View.GONE : View.VISIBLE);
                holder.resultText.setText(dateFormat);

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.alertText));
                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.failed));
                holder.resultIcon.setVisibility(task.getStatus().getTrainerDoneTimestamp() == 0 ? View.GONE : View.VISIBLE);
            } else if (task.getStatus().isTrainerDone() && task.getScore() == 100) {
                String dateFormat;
                // Same choice as the Failed case: with a name, the name and date go on two lines;
                // without one, the text reads Passed and the date.
                if (task.getStatus().getTrainerName() != null && !task.getStatus().getTrainerName().trim().isEmpty())
                    dateFormat = SchooxUtils.translate("Passed by") + " " + task.getStatus().getTrainerName() + "\n" + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L);
                else dateFormat = SchooxUtils.translate("Passed") + " " + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L);
                holder.resultText.setVisibility(task.getStatus().getTrainerDoneTimestamp() == 0 ? View.GONE : View.VISIBLE);
                holder.resultText.setText(dateFormat);

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.successText));
                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.passed));
                holder.resultIcon.setVisibility(task.getStatus().getTrainerDoneTimestamp() == 0 ? View.GONE : View.VISIBLE);
            } else {
                String dateFormat;
                if (task.getStatus().getTrainerName() != null && !task.getStatus().getTrainerName().trim().isEmpty())
                    dateFormat = task.getStatus().getTrainerName() + SchooxUtils.translate(" hasn't signed off yet");
                else dateFormat = SchooxUtils.translate("Trainer hasn't signed off yet");
                holder.resultText.setText(dateFormat);

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.highlightText));
                // Hidden on every row when signOffRequired is false.
                holder.resultText.setVisibility(!signOffRequired ? View.GONE : View.VISIBLE);
                holder.resultIcon.setVisibility(View.GONE);
            }
        } else {
            // Tasks that are not pass/fail never show a result icon.
            holder.resultIcon.setVisibility(View.GONE);

            if (task.getStatus().isTrainerDoneByAdmin()) {
                String dateFormat = SchooxUtils.translate("Trainer Signed Off") + " " + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L) + " - " + SchooxUtils.translate("by Admin");
                holder.resultText.setText(dateFormat);

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.successText));
            } else if (task.getStatus().isTrainerDone()) {
                String dateFormat;
                // With a name, the text has the name, a comma and a line break before the date;
                // without one, it reads Completed and the date on one line.
                if (task.getStatus().getTrainerName() != null && !task.getStatus().getTrainerName().trim().isEmpty())
                    dateFormat = SchooxUtils.translate("Completed by") + " " + task.getStatus().getTrainerName() + ",\n" + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L);
                else dateFormat = SchooxUtils.translate("Completed") + " " + SchooxUtils.formatLogDate(task.getStatus().getTrainerDoneTimestamp() / 1000L);
                // As in the pass/fail branches, a zero timestamp hides the line.
                holder.resultText.setVisibility(task.getStatus().getTrainerDoneTimestamp() == 0 ? View.GONE : View.VISIBLE);
                holder.resultText.setText(dateFormat);

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.successText));
            } else {
                String dateFormat;
                if (task.getStatus().getTrainerName() != null && !task.getStatus().getTrainerName().trim().isEmpty())
                    dateFormat = task.getStatus().getTrainerName() + SchooxUtils.translate(" hasn't signed off yet");
                else dateFormat = SchooxUtils.translate("Trainer hasn't signed off yet");
                holder.resultText.setText(dateFormat);

                holder.resultText.setTextColor(context.getResources().getColor(ColorIds.highlightText));
                // Same rule as the pass/fail pending case: hidden when sign-off is not required.
                holder.resultText.setVisibility(!signOffRequired ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Copies the trainee and trainer done flags and timestamps from a server result into the task
     * at index getRequestCode(), which must be a valid list index, and clears its pending flag.
     * Other task fields are left unchanged.
     */
    public void applyUpdate(TaskDetail result) {
        tasks.get(result.getRequestCode()).getStatus().setStudentDone(result.isStudentDone());
        tasks.get(result.getRequestCode()).getStatus().setStudentDoneTimestamp(result.getStudentDoneTimestamp());
        tasks.get(result.getRequestCode()).getStatus().setTrainerDone(result.isTrainerDone());
        tasks.get(result.getRequestCode()).getStatus().setTrainerDoneTimestamp(result.getTrainerDoneTimestamp());
        tasks.get(result.getRequestCode()).getStatus().setPending(false);

        // Redraws every row, so the changed task's row picks up its new state on the next bind.
        notifyDataSetChanged();
    }

    /**
     * onToggleTask receives the task, the requested new done state, a request code (-1 from this
     * adapter) and the row index. onActionBlocked receives one of preventStudentAction,
     * preventStudentActionAssignment or preventStudentActionOpenQuestion.
     */
    public interface TaskActionListener {
        void onToggleTask(TrainingTask task, boolean isDone, int requestCode, int index);
        void onSignTask(TrainingTask task);
        void onActionBlocked(String message);
        void onViewTask(TrainingTask task);
    }
}
