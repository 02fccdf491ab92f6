/*
 * Shows one curriculum for one member and runs the admin actions on that member's enrollment:
 * unassign, mark completed, oblige to retake, change the due date and edit completion info.
 * onCreate reads the curriculum and member from saved state or the launching intent, fills the
 * header, then requests the member's curriculum status. Only when that status arrives does the
 * loader callback wire the link, the date rows and the action sections, so every path that reads
 * memberCurriculum or the action fields starts after that point. Each action button carries an
 * integer tag. That tag becomes the confirmation dialog id and returns through onDialogAction,
 * which unassigns or applies the edits and saves. The date pickers reuse the tags 4 and 9 to
 * report back through onDateChosen.
 */
package core.schoox.dashboard.employees;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.dashboard.employees.member.ApiStatus;
import core.schoox.dashboard.employees.member.MemberDataLoader;
import core.schoox.dashboard.employees.member.course.CourseActionResult;
import core.schoox.dashboard.employees.member.curriculum.Activity_CurriculumPastCompletions;
import core.schoox.dashboard.employees.member.curriculum.CurriculumItem;
import core.schoox.dashboard.employees.member.curriculum.ProgressResponse;
import core.schoox.dashboard.employees.member.curriculum.TrainingPlanStatus;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Activity_DashboardCurriculumTools extends SchooxActivity implements AlertDialogFragment.OnDialogListener, DatePickerFragment.DateSetListener {

    /**
     * Set in onCreate and kept across recreation; its string id is parsed to int for every request
     * and link, so a non-numeric id throws NumberFormatException.
     */
    private CurriculumItem curriculum;
    /**
     * Stays null until loadCurriculumCallback succeeds; it is also the object the edits are
     * written into and sent back to the server.
     */
    private TrainingPlanStatus memberCurriculum;
    /**
     * Self-reference used as the Context inside the anonymous listeners and callbacks.
     */
    private Activity_DashboardCurriculumTools activity;
    private View loadingView;
    private long memberId;
    private String memberName;
    private String memberSurname;
    /**
     * These four fields are assigned in setupActionButtons, so they are null until the member
     * status has loaded.
     */
    private CheckBox excludeFromRules;
    private TextView obligeRetakeDueDate;
    private TextView completionDate;
    private EditText comment;

    /**
     * Starts the curriculum activity.
     */
    private OnClickListener showCurriculum = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putInt("id", Integer.parseInt(curriculum.getId()));
            args.putInt("academyId", getAcademy().getId());
            args.putBoolean("available", true);
            Intent intent = new Intent(activity, Activity_CurriculumCard.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    };


    /**
     * Starts the past completions activity.
     */
    private OnClickListener showCurriculumPastCompletions = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putInt("curriculumId", Integer.parseInt(curriculum.getId()));
            args.putLong("memberId", memberId);
            args.putInt("memberType", 3);
            Intent intent = new Intent(activity, Activity_CurriculumPastCompletions.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    };


    /**
     * Completion date callback.
     */
    private MemberDataLoader.CompletionDateCallback completionDateCallback = new MemberDataLoader.CompletionDateCallback<ApiStatus, Object>() {
        @Override
        public void onSuccess(AsyncTask task, ApiStatus result) {
            if (result.getStatus() == 1) {
                showConfirmDialog(memberCurriculum, result.getMessage(), 5);
            }
        }

        @Override
        public void onFailure(AsyncTask task, Object error) {
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };


    /**
     * Checked changed listener for excludeFromRules checkboxes.
     */
    private OnCheckedChangeListener excludeSelected = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            buttonView.setButtonDrawable(isChecked ? DrawableIds.checkboxSelected : DrawableIds.checkboxUnselected);
        }
    };


    /**
     * Shows the Date Picker dialog.
     */
    private OnClickListener onDateSelected = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer set in setupActionButtons (9 or 4); any other tag type
            // fails the cast.
            int type = (int) view.getTag();

            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdfInput.setTimeZone(SchooxUtils.getTimeZone());
            Calendar calendar = Calendar.getInstance();

            final FragmentManager manager = activity.getSupportFragmentManager();

            switch (type) {
                case 9:
                    String currentDate = obligeRetakeDueDate.getText().toString();
                    // Today plus one day, so the earliest date that can be picked for a retake due
                    // date is tomorrow.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    long minDate = calendar.getTime().getTime();
                    DateUtils.showDatePicker(currentDate, minDate, -1, 9, activity, manager);
                    break;
                case 4:
                    // The current moment is the latest allowed completion date, so no completion
                    // can be set in the future.
                    long maxDate = calendar.getTime().getTime();
                    DateUtils.showDatePicker(memberCurriculum.getCompletedDate(), -1, maxDate, 4, activity, manager);
                    break;
            }

        }
    };


    /**
     * Loads curriculum callback.
     */
    private MemberDataLoader.CurriculumSettingsCallback loadCurriculumCallback = new MemberDataLoader.CurriculumSettingsCallback<TrainingPlanStatus, Object>() {
        @Override
        public void onSuccess(AsyncTask task, TrainingPlanStatus result) {
            memberCurriculum = result;
            setupCurriculumLink();
            populateDateFields();
            setupActionButtons();
            setLoadingVisible(false);
        }

        @Override
        public void onFailure(AsyncTask task, Object exception) {
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {
        }
    };


    /**
     * Unassign curriculum callback.
     */
    private MemberDataLoader.ForceUnassignCurriculumCallback unassignCurriculumCallback = new MemberDataLoader.ForceUnassignCurriculumCallback<CourseActionResult, Object>() {
        @Override
        public void onSuccess(AsyncTask task, CourseActionResult result) {
            setResult(result.getStatus());
            showResultDialog(result);
        }

        @Override
        public void onFailure(AsyncTask task, Object exception) {
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {
        }
    };


    /**
     * Save curriculum callback.
     */
    private MemberDataLoader.CurriculumSaveCallback saveCurriculumCallback = new MemberDataLoader.CurriculumSaveCallback<ProgressResponse, Object>() {
        @Override
        public void onSuccess(AsyncTask task, ProgressResponse result) {
            setResult(200);
            finish();
        }

        @Override
        public void onFailure(AsyncTask task, Object exception) {
            setLoadingVisible(false);
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {
        }
    };


    /**
     * Saves the curriculum settings for the given action.
     */
    private void saveCurriculum(TrainingPlanStatus status, int action) {
        setLoadingVisible(true);
        new MemberDataLoader.SaveCurriculumSettingsTask(saveCurriculumCallback, getAcademy().getId(), 3, memberId, Integer.parseInt(curriculum.getId()), status, action).execute(new String[0]);
    }


    /**
     * Displays the appropriate confirmation dialog.
     */
    private void showConfirmDialog(TrainingPlanStatus data, String message, int action) {
        if (action == 6) {
            action = excludeFromRules.isChecked() ? 7 : 6;
        }

        switch (action) {
            case 6:
                message = String.format(SchooxUtils.translate("You are about to unassign \"%1$s %2$s\" from this curriculum. Are you sure?"), memberName, memberSurname);
                break;
            case 7:
                message = String.format(SchooxUtils.translate("You are about to unassign \"%1$s %2$s\" from this curriculum, even if he matches the criteria of automated assignment rules. Are you sure?"), memberName, memberSurname);
                break;
            default:
                message = message == null ? SchooxUtils.translate("This cannot be undone. Are you sure?") : message;
        }

        // The action is stored as the dialog id so onDialogAction can parse it back. The member
        // status rides along as data and returns as the Serializable argument.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setId(String.valueOf(action))
                .setMessage(message)
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(data)
                .build();
        dialog.show(getSupportFragmentManager(), String.valueOf(action));
    }


    /**
     * Toggles the visibility of the row based on whether the textview is empty.
     */
    private void toggleRowIfFilled(int rowToToggle, int textViewInRow) {
        TextView tv = findViewById(textViewInRow);
        LinearLayout row = findViewById(rowToToggle);

        row.setVisibility(tv.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
    }


    /**
     * Toggles loading view visibility.
     */
    private void setLoadingVisible(boolean isVisible) {
        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * Displays a dialog with the result of the unassign action.
     */
    private void showResultDialog(final CourseActionResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(result.getMessage());
        b.setCancelable(false);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (result.getStatus() == 200) {
                    finish();
                }
            }
        });
        AlertDialog d = b.create();
        d.show();
    }


    /**
     * Unassigns the member from the curriculum.
     */
    private void unassignMember(int action) {
        new MemberDataLoader.ForceUnassignCurriculumTask(unassignCurriculumCallback, getAcademy().getId(), memberId, Integer.parseInt(curriculum.getId()), action).execute(new String[0]);
    }


    /**
     * Sets up the layout for the available actions.
     */
    private void setupActionButtons() {
        boolean unassignVisible = !curriculum.isArchived() && !memberCurriculum.isArchived() && memberCurriculum.canForceUnassign();
        boolean excludeVisible = memberCurriculum.canExcludeFromRules();
        boolean completeCurriculumVisible = !memberCurriculum.isCompleted() && memberCurriculum.canCompleteTp();
        boolean retakeVisible = (!curriculum.isArchived() && memberCurriculum.canRetake());
        boolean changeDueVisible = memberCurriculum.canChangeDue();
        boolean obligeRetakeVisible = !memberCurriculum.isCompleted() && memberCurriculum.canCompleteTp() && !curriculum.isCompleteByAdmin() && !memberCurriculum.isSelf();
        boolean completeVisible = memberCurriculum.isCompleted() && curriculum.isCompleteByAdmin() && memberCurriculum.canCompleteTp();
        boolean tpActionVisible = unassignVisible || retakeVisible || completeCurriculumVisible || obligeRetakeVisible || completeVisible || changeDueVisible;

        findViewById(ViewIds.unassignSection).setVisibility(unassignVisible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.excludeFromRulesRow).setVisibility(excludeVisible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.completeCurriculumSection).setVisibility(completeCurriculumVisible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.retakeSection).setVisibility(retakeVisible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.changeDueDateSection).setVisibility(changeDueVisible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.obligeRetakeSection).setVisibility(obligeRetakeVisible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.completeSection).setVisibility(completeVisible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.actionsContainer).setVisibility(tpActionVisible ? View.VISIBLE : View.GONE);

        final List<AppCompatTextView> actions = new ArrayList<>();
        TextView tv;
        // UNASSIGN LAYOUT
        tv = findViewById(ViewIds.unassignTitle);
        tv.setText(SchooxUtils.translate("Remove member from this Curriculum"));
        tv = findViewById(ViewIds.excludeFromRulesLabel);
        tv.setText(SchooxUtils.translate("Exclude from assignment rules"));
        excludeFromRules = findViewById(ViewIds.excludeFromRulesCheckbox);
        excludeFromRules.setOnCheckedChangeListener(excludeSelected);
        final AppCompatTextView unassign = findViewById(ViewIds.unassignButton);
        unassign.setText(SchooxUtils.translate("Unassign"));
        // Tags are the action codes read by the shared click listener below: 6 unassign, 1 or 2
        // mark completed, 3 oblige retake, 8 save due date, 5 save completion info.
        unassign.setTag(6);
        actions.add(unassign);

        // COMPLETE CURRICULUM LAYOUT
        tv = findViewById(ViewIds.completeCurriculumTitle);
        tv.setText(SchooxUtils.translate("Complete Curriculum"));
        tv = findViewById(ViewIds.onlyCurriculumLabel);
        tv.setText(SchooxUtils.translate("Only Curriculum"));
        tv = findViewById(ViewIds.curriculumAndCoursesLabel);
        tv.setText(SchooxUtils.translate("Curriculum and Courses"));
        final RadioButton option1 = findViewById(ViewIds.onlyCurriculumOption);
        // Tag 1 matches this default radio choice; the group listener switches the button's tag
        // between 1 and 2 when the choice changes.
        option1.setChecked(true);
        final AppCompatTextView completeCurriculum = findViewById(ViewIds.markCompletedButton);
        completeCurriculum.setText(SchooxUtils.translate("Mark as Completed"));
        completeCurriculum.setTag(1);
        actions.add(completeCurriculum);
        RadioGroup rg = findViewById(ViewIds.completeOptionsGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ViewIds.onlyCurriculumOption) {
                    completeCurriculum.setTag(1);
                } else if (checkedId == ViewIds.curriculumAndCoursesOption) {
                    completeCurriculum.setTag(2);
                }
            }
        });

        // RETAKE CURRICULUM LAYOUT
        tv = findViewById(ViewIds.retakeTitle);
        tv.setText(SchooxUtils.translate("Retake Curriculum"));
        final AppCompatTextView obligeRetake = findViewById(ViewIds.obligeRetakeButton);
        obligeRetake.setText(SchooxUtils.translate("Oblige to Retake"));
        obligeRetake.setTag(3);
        actions.add(obligeRetake);

        // CHANGE DUE DATE LAYOUT
        tv = findViewById(ViewIds.changeDueDateTitle);
        tv.setText(SchooxUtils.translate("Change Due Date"));
        tv = findViewById(ViewIds.newDueDateLabel);
        tv.setText(SchooxUtils.translate("New Due Date"));
        obligeRetakeDueDate = findViewById(ViewIds.dueDateField);
        // Timestamps are in seconds and are multiplied by 1000L in long arithmetic to get
        // milliseconds. A value of 0 means unset and shows as an empty field.
        obligeRetakeDueDate.setText(memberCurriculum.getObligeRetakeTimestamp() == 0 ? "" : DateUtils.formatTimestamp(memberCurriculum.getObligeRetakeTimestamp() * 1000L, "yyyy-MM-dd"));
        // Tag 9 is the type that onDateSelected and onDateChosen use for this field.
        obligeRetakeDueDate.setTag(9);
        obligeRetakeDueDate.setOnClickListener(onDateSelected);

        ImageView clearObligeRetake = findViewById(ViewIds.clearDueDateButton);
        clearObligeRetake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing leaves the text empty, so a later Save (action 8) sends an empty due
                // date through applyEdits.
                obligeRetakeDueDate.setText("");
                obligeRetakeDueDate.setHint("Due date");
            }
        });
        final AppCompatTextView saveOblige = findViewById(ViewIds.saveDueDateButton);
        saveOblige.setText(SchooxUtils.translate("Save"));
        saveOblige.setTag(8);
        actions.add(saveOblige);

        // CHANGE COMPLETION INFO LAYOUT
        tv = findViewById(ViewIds.completionInfoTitle);
        tv.setText(SchooxUtils.translate("Change completion info"));
        tv = findViewById(ViewIds.completionDateLabel);
        tv.setText(SchooxUtils.translate("Completion Date"));
        completionDate = findViewById(ViewIds.completionDateField);
        completionDate.setText(memberCurriculum.getCompletedTimestamp() == 0 ? "" : DateUtils.formatTimestamp(memberCurriculum.getCompletedTimestamp() * 1000L, "yyyy-MM-dd"));
        completionDate.setTag(4);
        completionDate.setOnClickListener(onDateSelected);
        tv = findViewById(ViewIds.internalMessageLabel);
        tv.setText(SchooxUtils.translate("Leave an internal message"));
        comment = findViewById(ViewIds.internalMessageInput);
        // A comment that arrives as the literal text "null", in any letter case, is shown as an
        // empty field.
        comment.setText(memberCurriculum.getCommentText().equalsIgnoreCase("null") ? "" : memberCurriculum.getCommentText());
        // The enabled state and the background drawable both follow canEditComment, so a read-only
        // comment also looks disabled.
        comment.setEnabled(memberCurriculum.canEditComment());
        comment.setBackground(memberCurriculum.canEditComment() ? ContextCompat.getDrawable(this, DrawableIds.editTextBackground) : ContextCompat.getDrawable(this, DrawableIds.editTextBackgroundDisabled));
        final AppCompatTextView complete = findViewById(ViewIds.saveCompletionButton);
        complete.setText(SchooxUtils.translate("Save"));
        complete.setTag(5);
        actions.add(complete);


        // Add on click listeners
        for (AppCompatTextView action : actions) {
            action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so a radio change made after setup (tag 1 to
                    // 2) is honoured.
                    final int actionTag = (int) v.getTag();

                    if (actionTag == 5) {
                        saveCompletion();
                    } else if (actionTag == 3) {
                        String message = "This will reset user’s progress. You can add due date later.";
                        showConfirmDialog(memberCurriculum, message, actionTag);
                    } else {
                        showConfirmDialog(memberCurriculum, null, actionTag);
                    }

                }
            });
        }

    }


    /**
     * Populates the curriculum picture and name.
     */
    private void populateHeader() {
        final ImageView curriculumPhoto = findViewById(ViewIds.curriculumPhoto);
        Picasso.get()
                .load(curriculum.getPhoto())
                .placeholder(DrawableIds.curriculumPlaceholder)
                .error(DrawableIds.curriculumPlaceholder)
                .into(curriculumPhoto);

        TextView tv = findViewById(ViewIds.curriculumName);
        tv.setText(curriculum.getName());
        ProgressBar progressBar = findViewById(ViewIds.curriculumProgress);
        progressBar.setProgress(Integer.parseInt(curriculum.getProgress()));
    }


    /**
     * Populates the date fields.
     */
    private void populateDateFields() {
        TextView tv;
        tv = findViewById(ViewIds.infoCompletionDateLabel);
        tv.setText(SchooxUtils.translate("Completion Date:"));
        tv = findViewById(ViewIds.infoCompletionDateValue);
        tv.setText(curriculum.getCompletedTimestamp() == 0 ? "" : DateUtils.formatTimestamp(curriculum.getCompletedTimestamp() * 1000L, "MMM dd, yyyy"));
        toggleRowIfFilled(ViewIds.infoCompletionDateRow, ViewIds.infoCompletionDateValue);

        tv = findViewById(ViewIds.completedByAdminLabel);
        tv.setText(SchooxUtils.translate("by Admin"));
        tv.setVisibility(curriculum.isCompleteByAdmin() ? View.VISIBLE : View.GONE);

        tv = findViewById(ViewIds.infoEnrollmentDateLabel);
        tv.setText(SchooxUtils.translate("Enrollment Date:"));
        tv = findViewById(ViewIds.infoEnrollmentDateValue);
        tv.setText(curriculum.getEnrollmentTimestamp() == 0 ? "" : DateUtils.formatTimestamp(curriculum.getEnrollmentTimestamp() * 1000L, "MMM dd, yyyy"));
        toggleRowIfFilled(ViewIds.infoEnrollmentDateRow, ViewIds.infoEnrollmentDateValue);

        tv = findViewById(ViewIds.infoDueDateLabel);
        tv.setText(SchooxUtils.translate("Due Date:"));
        tv = findViewById(ViewIds.infoDueDateValue);
        tv.setText(curriculum.getDueTimestamp() == 0 ? "" : DateUtils.formatTimestamp(curriculum.getDueTimestamp() * 1000L, "MMM dd, yyyy"));
        ImageView duDateIcon = findViewById(ViewIds.infoDueDateIcon);
        duDateIcon.setImageResource(memberCurriculum.isDue() ? DrawableIds.dueDateIconDue : DrawableIds.dueDateIconDefault);
        toggleRowIfFilled(ViewIds.infoDueDateRow, ViewIds.infoDueDateValue);

        tv = findViewById(ViewIds.infoTimeSpentLabel);
        tv.setText(SchooxUtils.translate("Time Spent:"));
        tv = findViewById(ViewIds.infoTimeSpentValue);
        tv.setText(curriculum.getTimeProgress());
        toggleRowIfFilled(ViewIds.infoTimeSpentRow, ViewIds.infoTimeSpentValue);

        tv = findViewById(ViewIds.infoExpirationDateLabel);
        tv.setText(SchooxUtils.translate("Expiration Date:"));
        tv = findViewById(ViewIds.infoExpirationDateValue);
        tv.setText(curriculum.getExpirationTimestamp() == 0 ? "" : DateUtils.formatTimestamp(curriculum.getExpirationTimestamp() * 1000L, "MMM dd, yyyy"));
        toggleRowIfFilled(ViewIds.infoExpirationDateRow, ViewIds.infoExpirationDateValue);

        tv = findViewById(ViewIds.infoTotalCompletionsLabel);
        tv.setText(SchooxUtils.translate("Total completions:"));
        tv = findViewById(ViewIds.infoTotalCompletionsValue);
        tv.setText(String.valueOf(curriculum.getCompletionsCount()));
        LinearLayout completions = findViewById(ViewIds.viewMoreCompletions);

        // The "View more" link is wired only when there is at least one completion. With zero
        // completions the whole row is hidden below as well.
        if (curriculum.getCompletionsCount() > 0) {
            tv = findViewById(ViewIds.viewMoreLabel);
            tv.setText(SchooxUtils.translate("View more"));
            completions.setVisibility(View.VISIBLE);
            completions.setOnClickListener(showCurriculumPastCompletions);
        } else {
            completions.setVisibility(View.GONE);
        }


        findViewById(ViewIds.infoTotalCompletionsRow).setVisibility(curriculum.getCompletionsCount() == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Copies the edited values of the active action into the status.
     */
    private TrainingPlanStatus applyEdits(TrainingPlanStatus status, int action) {
        switch (action) {

            case 3:
                status.setObligeRetakeDueDate("");
                break;

            case 8:
                status.setObligeRetakeDueDate(obligeRetakeDueDate.getText().toString());
                break;

            case 5:
                status.setCompletedDate(completionDate.getText().toString());
                status.setCommentText(comment.getText().toString());
                break;
        }

        return status;
    }


    /**
     * Sets up the link to the curriculum.
     */
    private void setupCurriculumLink() {
        TextView link = findViewById(ViewIds.goToCurriculumLink);

        if (!memberCurriculum.isArchived() && curriculum.getUrl() != null) {
            link.setVisibility(View.VISIBLE);
            link.setText(SchooxUtils.translate("Go to Curriculum"));
            link.setOnClickListener(showCurriculum);
        } else {
            link.setVisibility(View.GONE);
        }
    }


    /**
     * Save a new completion date.
     */
    private void saveCompletion() {
        applyEdits(memberCurriculum, 5);
        new MemberDataLoader.CurriculumCompletionDateTask(completionDateCallback, getAcademy().getId(), curriculum.getId(), memberCurriculum, (int) memberId).execute(new String[0]);

    }


    /**
     * Fetches curriculum settings.
     */
    private void loadMemberCurriculum() {
        new MemberDataLoader.CurriculumSettingsTask(loadCurriculumCallback, getAcademy().getId(), memberId, Integer.parseInt(curriculum.getId())).execute(new String[0]);
    }


    /**
     * Adds the tools layouts.
     */
    private void inflateSections() {
        LinearLayout loutCol1 = findViewById(ViewIds.toolsColumn1);
        LinearLayout loutCol2 = findViewById(ViewIds.toolsColumn2);
        LinearLayout loutCol3 = findViewById(ViewIds.toolsColumn3);

        LayoutInflater inflater = LayoutInflater.from(this);
        loutCol1.addView(inflater.inflate(LayoutIds.toolsSectionColumn1, null));

        loutCol2.addView(inflater.inflate(LayoutIds.toolsSectionColumn2, null));
        loutCol3.addView(inflater.inflate(LayoutIds.toolsSectionColumn3, null));
    }


    /**
     * Cancelling does nothing. Actions 6 and 7 re-read the checkbox at confirm time. Every other
     * confirmed action casts the dialog data back to the status passed in showConfirmDialog,
     * applies the edits and saves.
     */
    @Override
    public void onDialogAction(String id, boolean confirmed, Serializable data) {
        int action = Integer.parseInt(id);
        // Work runs only when the listener reports confirmed as true, so this is the branch for
        // confirming the dialog.
        if (confirmed) {
            switch (action) {

                case 7:
                case 6:
                    unassignMember(excludeFromRules.isChecked() ? 7 : 6);
                    break;
                default:
                    TrainingPlanStatus updatedCurriculum = applyEdits((TrainingPlanStatus) data, action);
                    saveCurriculum(updatedCurriculum, action);
            }
        }
    }


    /**
     * The date arrives in seconds and is written back as "yyyy-MM-dd", the same format the fields
     * start with, so applyEdits always sends one format.
     */
    @Override
    public void onDateChosen(long date, long type) {
        switch ((int) type) {
            case 4:
                completionDate.setText(DateUtils.formatTimestamp(date * 1000L, "yyyy-MM-dd"));
                break;

            case 9:
                obligeRetakeDueDate.setText(DateUtils.formatTimestamp(date * 1000L, "yyyy-MM-dd"));
                break;
        }
    }


    /**
     * Saved state wins over the intent extras. If both are missing, curriculum stays null and the
     * later id parse fails. The sections are inflated before the header and the load, because the
     * load callback looks up views inside them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityDashboardCurriculumTools);

        // Assigned before any listener or callback can use it as a Context.
        activity = this;

        Bundle extras = getIntent().getExtras();

        if (savedInstanceState != null) {
            curriculum = (CurriculumItem) savedInstanceState.getSerializable("curriculum");
            memberId = savedInstanceState.getLong("memberId");
            memberName = savedInstanceState.getString("memberName");
            memberSurname = savedInstanceState.getString("memberSurname");
        } else if (extras != null) {
            curriculum = (CurriculumItem) extras.getSerializable("curriculum");
            memberId = extras.getLong("memberId");
            memberName = extras.getString("memberName");
            memberSurname = extras.getString("memberSurname");
        }

        loadingView = findViewById(ViewIds.loadingView);
        setToolbarTitle(memberName + " " + memberSurname);
        initToolbar();

        inflateSections();
        populateHeader();

        loadMemberCurriculum();

    }


    /**
     * memberCurriculum is not saved, so a recreated activity fetches it again in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("curriculum", curriculum);
        outState.putLong("memberId", memberId);
        outState.putString("memberName", memberName);
        outState.putString("memberSurname", memberSurname);
    }

}
