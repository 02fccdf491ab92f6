/*
 * Binds a list of exam attempt summaries into rows showing date, score, points, status, an
 * optional comment, and per-row restore, edit and delete actions. The host must call setExamInfo,
 * setSettings, setListener and setAttempts before the list is drawn. Binding reads the activity's
 * resources, the ExamSettings permissions and the listener, and the item count reads the attempt
 * list. Restore, delete and view-details clicks go to the AttemptActionListener, while edit is
 * handled here by starting Activity_CreateEditAttempt for a result. Each button carries its row's
 * attempt as a view tag, so one shared click listener per action serves every row.
 */
package core.schoox.exams;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class AttemptsAdapter extends RecyclerView.Adapter<AttemptsAdapter.AttemptViewHolder> {

    /**
     * Starts null because the constructor sets nothing, so getItemCount and onBindViewHolder need
     * setAttempts to have run first.
     */
    private ArrayList<ExamAttemptSummary> attempts;
    /**
     * Set by setExamInfo. It supplies resources, the fragment manager for the unavailable-details
     * dialog, and the context for starting the edit screen.
     */
    private SchooxActivity activity;

    /**
     * Permissions and labels come from setSettings. Every bind reads them, so they must be set
     * before rows are bound.
     */
    private ExamSettings settings;

    private int examId;
    private long userId;
    private boolean myDashboard;

    private AttemptActionListener listener;

    AttemptsAdapter() {}

    /**
     * Shared by every row. The clicked button's tag holds the attempt that onBindViewHolder stored
     * on it, so no per-row listener is needed.
     */
    private View.OnClickListener restoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {
            listener.onRestoreAttempt((ExamAttemptSummary) v.getTag());
        }
    };

    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ExamAttemptSummary attempt = (ExamAttemptSummary) v.getTag();

            // Copies the attempt's current values into the intent, together with the exam id, user
            // id, dashboard flag and settings, so the edit screen receives them all as extras.
            Intent goToEdit = new Intent(activity, Activity_CreateEditAttempt.class);
            goToEdit.putExtra("action", "edit");
            goToEdit.putExtra("attemptId", attempt.getAttemptId());
            goToEdit.putExtra("examId", examId);
            goToEdit.putExtra("myDashboard", myDashboard);
            goToEdit.putExtra("userId", userId);
            goToEdit.putExtra("date", attempt.getDate());
            goToEdit.putExtra("pointsGet", attempt.getPointsGet());
            goToEdit.putExtra("pointsAll", attempt.getPointsAll());
            goToEdit.putExtra("statusValue", attempt.getStatus());
            goToEdit.putExtra("statusText", attempt.getStatusText());
            goToEdit.putExtra("comment", attempt.getComment());
            goToEdit.putExtra("settings", settings);

            // Request code 102 lets the hosting activity recognise this result in its
            // onActivityResult.
            activity.startActivityForResult(goToEdit, 102);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {
            listener.onDeleteAttempt((ExamAttemptSummary) v.getTag());
        }
    };

    /**
     * Shown when a row's details area is tapped but its details cannot be opened. The same string
     * serves as both the dialog id and the fragment tag.
     */
    private void showDetailsUnavailable() {
        AlertDialogFragment fragment = new AlertDialogFragment.Builder()
                .setId("SchooxAlertDialogFragment")
                .setMessage(SchooxUtils.translate("Details are not available"))
                .setOkText(SchooxUtils.translate("OK"))
                .build();

        fragment.show(activity.getSupportFragmentManager(), "SchooxAlertDialogFragment");
    }

    public ExamAttemptSummary getAttempt (int position) {
        return attempts.get(position);
    }

    public ArrayList<ExamAttemptSummary> getAttempts() {
        return attempts;
    }

    @Override
    public void onBindViewHolder (AttemptViewHolder holder, int position) {

        final ExamAttemptSummary attempt = attempts.get(position);

        // Status "1" or "-1" counts as a finished attempt. Only finished attempts can show
        // feedback, be edited or open details.
        boolean complete = attempt.getStatus().equalsIgnoreCase("1")
                || attempt.getStatus().equalsIgnoreCase("-1");

        boolean showFeedback = complete && settings.isCanEditScore() && attempt.getComment() != null;
        // Restore needs three things: an admin marker equal to "1", a real attempt, and
        // score-editing permission. byAdmin is null-checked first, so equalsIgnoreCase is never
        // called on null.
        boolean allowRestore = attempt.getByAdmin() != null && attempt.getByAdmin().equalsIgnoreCase("1") && attempt.isRealAttempt() && settings.isCanEditScore();
        boolean allowEdit = complete && settings.isCanEditScore();
        boolean allowDelete = settings.isCanDelete();

        boolean showDetails = complete && attempt.isShowDetails();

        // A new click listener is set in both branches, so a recycled row never keeps the previous
        // attempt's tap behaviour.
        if (showDetails) {
            holder.infoIcon.setVisibility(View.VISIBLE);
            holder.detailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewDetails(attempt);
                }
            });
        }
        else {
            holder.infoIcon.setVisibility(View.GONE);
            holder.detailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailsUnavailable();
                }
            });
        }


        holder.dateText.setText(attempt.getDate());

        // This block runs after the details branch and sets infoIcon again, so it decides the
        // icon's final visibility. The icon is hidden for admin-created attempts and for SCORM
        // exams, and visible otherwise.
        if (attempt.getByAdmin() != null) {
			holder.createdByText.setVisibility(View.VISIBLE);
			if (attempt.isRealAttempt()) {
				holder.createdByText.setText(SchooxUtils.translate("Edited by Admin"));
				holder.infoIcon.setVisibility(settings.isScormExam() ? View.GONE : View.VISIBLE);
			}
			else {
				holder.createdByText.setText(SchooxUtils.translate("Created by Admin"));
				holder.infoIcon.setVisibility(View.GONE);
			}
        }
        else {
	        holder.createdByText.setVisibility(View.GONE);
	        holder.infoIcon.setVisibility(settings.isScormExam() ? View.GONE : View.VISIBLE);
        }

        String scoreLabel = settings.getScoreTypeLabel() + ": ";
        // A score of -1 is shown as a dash. For example, a label "Grade" with score 80 gives
        // "Grade: 80%", while a score of -1 gives "Grade: -".
        String scoreValue = attempt.getScore() == -1 ? "-" : attempt.getScore() + "%";
        String scoreText = scoreLabel + scoreValue;

        Spannable spannableScore = new SpannableString(scoreText);

        // Only the label and its ": " suffix take the secondary colour. With "Grade: " the span
        // covers characters 0 to 7, leaving the value in the row's own text colour.
        spannableScore.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(ColorIds.secondary_text)),
                0,
                scoreLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        holder.scoreText.setText(spannableScore, TextView.BufferType.SPANNABLE);

        holder.pointsLabel.setText(SchooxUtils.translate("Points: "));

        // The dash appears only when both point values are null.
        if (attempt.getPointsGet() == null
                && attempt.getPointsAll() == null) {
            holder.pointsText.setText("-");
        }
        else {
            holder.pointsText.setText(attempt.getPointsGet() + "/" + attempt.getPointsAll());
        }

        holder.statusLabel.setText(SchooxUtils.translate("Status: "));

        // Without a status text, the row goes back to the colours captured when the holder was
        // created. This matters because a recycled holder may still carry pass or fail colours.
        if (attempt.getStatusText() == null) {
            holder.statusText.setText("-");
            holder.scoreText.setTextColor(holder.defaultScoreColors);
            holder.pointsText.setTextColor(holder.defaultPointsColors);
            holder.statusText.setTextColor(holder.defaultStatusColors);
        }

        else {
            holder.statusText.setText(attempt.getStatusText());

            Resources resources = activity.getResources();
            int pass = resources.getColor(ColorIds.passed);
            int fail = resources.getColor(ColorIds.failed);

            // Only status "1" gets the pass colour. Any other status that has a text, including
            // "-1", is coloured as failed.
            if (attempt.getStatus().equalsIgnoreCase("1")) {
                holder.scoreText.setTextColor(pass);
                holder.pointsText.setTextColor(pass);
                holder.statusText.setTextColor(pass);
            }
            else {
                holder.scoreText.setTextColor(fail);
                holder.pointsText.setTextColor(fail);
                holder.statusText.setTextColor(fail);
            }
        }

        // Feedback needs a finished attempt, score-editing permission and a non-null comment. Its
        // label span works the same way as the score label's.
        if (showFeedback) {
            holder.commentContainer.setVisibility(View.VISIBLE);

            String feedbackLabel = SchooxUtils.translate("Comment: ");
            String feedbackText = feedbackLabel + attempt.getComment();

            Spannable spannableFeedback = new SpannableString(feedbackText);

            spannableFeedback.setSpan(
                    new ForegroundColorSpan(activity.getResources().getColor(ColorIds.secondary_text)),
                    0,
                    feedbackLabel.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            holder.commentText.setText(spannableFeedback, TextView.BufferType.SPANNABLE);
        }
        else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        // When no action applies, the action bar is removed entirely, so no empty strip remains.
        boolean actionsVisible = allowDelete || allowEdit || allowRestore;
        holder.actionsContainer.setVisibility(actionsVisible ? View.VISIBLE : View.GONE);


        // Restore attempt.
        holder.restoreText.setText(SchooxUtils.translate("Restore"));
        holder.restoreButton.setVisibility(allowRestore ? View.VISIBLE : View.GONE);
        // The tag gives the shared restoreClickListener the attempt for this row.
        holder.restoreButton.setTag(attempt);
        holder.restoreButton.setOnClickListener(restoreClickListener);

        // Edit attempt.
        holder.editText.setText(SchooxUtils.translate("Edit"));
        holder.editButton.setVisibility(allowEdit ? View.VISIBLE : View.GONE);
        holder.editButton.setTag(attempt);
        holder.editButton.setOnClickListener(editClickListener);

        // Delete attempt
        holder.deleteText.setText(SchooxUtils.translate("Delete"));
        holder.deleteButton.setVisibility(allowDelete? View.VISIBLE : View.GONE);
        holder.deleteButton.setTag(attempt);
        holder.deleteButton.setOnClickListener(deleteClickListener);


        // If both of restore and edit buttons are shown, set the divider visible (space between the buttons)
        if (holder.restoreButton.getVisibility() == View.VISIBLE &&
                holder.editButton.getVisibility() == View.VISIBLE) {
            holder.dividerTop.setVisibility(View.VISIBLE);
        }
        else {
            holder.dividerTop.setVisibility(View.GONE);
        }
        // The bottom divider separates edit from delete and shows only when both are visible.
        if (holder.editButton.getVisibility() == View.VISIBLE &&
                holder.deleteButton.getVisibility() == View.VISIBLE) {
            holder.dividerBottom.setVisibility(View.VISIBLE);
        }
        else {
            holder.dividerBottom.setVisibility(View.GONE);
        }
        // This check runs after the first one, so it can only add the top divider. With restore
        // and delete visible and edit hidden, the top divider still separates them even though the
        // first check hid it.
        if (holder.restoreButton.getVisibility() == View.VISIBLE &&
                holder.deleteButton.getVisibility() == View.VISIBLE) {
            holder.dividerTop.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public AttemptsAdapter.AttemptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttemptViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_exam_attempt, null, false));
    }

    /**
     * Replaces the whole list and rebinds every row. The adapter keeps a reference to the caller's
     * list, so later changes to that list show up on the next bind.
     */
    public void setAttempts (ArrayList<ExamAttemptSummary> attempts) {
        this.attempts = attempts;
        notifyDataSetChanged();
    }

    /**
     * positionInList indexes the current list, and an index out of range throws from
     * ArrayList.remove. Every row is then rebound, not just the removed one.
     */
    public void removeAttempt (int positionInList) {
        attempts.remove(positionInList);
        notifyDataSetChanged();
    }

    public void setExamInfo (SchooxActivity activity, int examId, long userId, boolean myDashboard) {
        this.activity = activity;
        this.examId = examId;
        this.userId = userId;
        this.myDashboard = myDashboard;
    }

    public void setListener (AttemptActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds all rows because each row's buttons, comment and icon depend on these settings.
     */
    public void setSettings (ExamSettings settings) {
        this.settings = settings;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attempts.size();
    }

    /**
     * Restore, view-details and delete are reported through this interface. Edit is not, since the
     * adapter starts the edit screen itself.
     */
    public interface AttemptActionListener extends Serializable {
        void onRestoreAttempt (ExamAttemptSummary attempt);
        void onViewDetails (ExamAttemptSummary attempt);
        void onDeleteAttempt (ExamAttemptSummary attempt);
    }

    public class AttemptViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout detailsContainer;
        private TextView dateText;
        private TextView createdByText;
        private ImageView infoIcon;

        private TextView scoreText;

        private TextView pointsText;
        private TextView pointsLabel;

        private TextView statusText;
        private TextView statusLabel;

        private LinearLayout commentContainer;
        private TextView commentText;

        private LinearLayout actionsContainer;

        private LinearLayout restoreButton;
        private TextView restoreText;

        private LinearLayout editButton;
        private TextView editText;

        private LinearLayout deleteButton;
        private TextView deleteText;

        private View dividerTop;
        private View dividerBottom;

        private ColorStateList defaultScoreColors;
        private ColorStateList defaultPointsColors;
        private ColorStateList defaultStatusColors;

        public AttemptViewHolder(View view) {

            super(view);

            detailsContainer = (LinearLayout) view.findViewById(ViewIds.details_container);

            dateText = (TextView) view.findViewById(ViewIds.date_text);
	        createdByText = (TextView) view.findViewById(ViewIds.created_by_text);
            infoIcon = (ImageView) view.findViewById(ViewIds.info_icon);

            scoreText = (TextView) view.findViewById(ViewIds.score_text);

            pointsLabel = (TextView) view.findViewById(ViewIds.points_label);
            pointsText = (TextView) view.findViewById(ViewIds.points_text);

            statusLabel = (TextView) view.findViewById(ViewIds.status_label);
            statusText = (TextView) view.findViewById(ViewIds.status_text);

            commentContainer = (LinearLayout) view.findViewById(ViewIds.comment_container);
            commentText = (TextView) view.findViewById(ViewIds.comment_text);

            actionsContainer = (LinearLayout) view.findViewById(ViewIds.actions_container);

            restoreButton = (LinearLayout) view.findViewById(ViewIds.restore_button);
            restoreText = (TextView) view.findViewById(ViewIds.restore_text);

            editButton = (LinearLayout) view.findViewById(ViewIds.edit_button);
            editText = (TextView) view.findViewById(ViewIds.edit_text);

            deleteButton = (LinearLayout) view.findViewById(ViewIds.delete_button);
            deleteText = (TextView) view.findViewById(ViewIds.delete_text);

            dividerTop = view.findViewById(ViewIds.divider_top);
            dividerBottom = view.findViewById(ViewIds.divider_bottom);

            // These are captured before any bind changes them, so they are the layout's own
            // colours. onBindViewHolder restores them when the status text is null.
            defaultScoreColors = scoreText.getTextColors();
            defaultPointsColors = pointsText.getTextColors();
            defaultStatusColors = statusText.getTextColors();
        }
    }
}
