/*
 * Shows one member's progress in one course and lets an administrator act on it: unassign, unlock,
 * mark as completed, oblige to retake, change the due date, or edit completion info. onCreate
 * binds the course header from the CourseItem it receives, then fetches CourseSettings
 * asynchronously. When the settings arrive, the detail rows and action sections are bound. Each
 * action button carries a numeric action code as its tag. The code usually goes through a
 * confirmation dialog to onDialogAction, which starts a MemberDataLoader task. That task's
 * callback sets the activity result and usually finishes the screen. The course, memberId,
 * courseSettings and hasTimeSpent fields are shared by every step of this path.
 */
package core.schoox.dashboard.employees;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.dashboard.employees.member.ApiStatus;
import core.schoox.dashboard.employees.member.MemberDataLoader;
import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardPastCompletion;
import core.schoox.dashboard.employees.member.course.CourseActionResult;
import core.schoox.dashboard.employees.member.course.CourseItem;
import core.schoox.dashboard.employees.member.course.CourseSettings;
import core.schoox.dashboard.employees.member.course.CourseStatus;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Implements the dialog listener to receive confirm and cancel events from AlertDialogFragment,
 * and the date listener to receive dates picked in DatePickerFragment; both route by the numeric
 * ids this class assigns.
 */
public class Activity_DashboardCourseTools extends SchooxActivity implements AlertDialogFragment.OnDialogListener,
        DatePickerFragment.DateSetListener {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can pass it as a Context,
     * since inside them "this" is the listener itself.
     */
    private Activity_DashboardCourseTools activity;

    /**
     * Swaps the checkbox drawable on every toggle, so the custom checked and unchecked images
     * follow the box state instead of the default button drawable.
     */
    private CompoundButton.OnCheckedChangeListener checkedStyleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                buttonView.setButtonDrawable(DrawableIds.checkbox_checked);
            else
                buttonView.setButtonDrawable(DrawableIds.checkbox_unchecked);
        }
    };
    /**
     * Shared by the due-date view (tag 3) and the completion-date view (tag 4). The tag is passed
     * to the picker as its date id and comes back in onDateChosen to tell the two fields apart.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 is passed as the initial date whenever the field holds no usable value.
            long date = -1;
            DatePickerFragment datePicker;
            // The tag must be an Integer, or the cast throws; both date views get theirs in
            // bindCourseActions.
            switch ((int) v.getTag()) {
                case 3:
                    // The due date can be set from tomorrow on
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    Date minDate = calendar.getTime();
                    // Uses the same yyyy-MM-dd pattern that onDateChosen and bindCourseActions
                    // write into the field, read in the app's time zone, so the text can be parsed
                    // back into a timestamp.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    dateFormat.setTimeZone(SchooxUtils.getTimeZone());
                    String oldDate = dueDateView.getText().toString();
                    try {
                        if (!TextUtils.isEmpty(oldDate))
                            date = dateFormat.parse(oldDate).getTime() / 1000;
                        // The lower bound is tomorrow at the current time of day, in milliseconds;
                        // -1 goes where the upper bound is given. A ParseException skips showing
                        // the picker entirely.
                        datePicker = DatePickerFragment.newInstanceWithRange(activity, date, minDate.getTime(), -1, 3);
                        datePicker.show(getSupportFragmentManager(), "obligeDatePicker");
                    } catch (ParseException e) {
                        SchooxUtils.logError(e);
                    }
                    break;
                // For the completion date, the upper bound is the current moment in milliseconds,
                // so the picker's range ends now.
                case 4:
                    long maxDate = System.currentTimeMillis();
                    String firstCompletion = courseSettings.getCompletedText();
                    if (!TextUtils.isEmpty(firstCompletion))
                        date = Long.parseLong(firstCompletion);
                    datePicker = DatePickerFragment.newInstanceWithRange(activity, date, -1, maxDate, 4);
                    datePicker.show(getSupportFragmentManager(), "completionDatePicker");
                    break;
                default:
            }
        }
    };
    private TextView dueDateView;
    private TextView completionDateView;
    /**
     * Opens the course card with the course id, title and photo. Integer.parseInt requires the
     * CourseItem id to be a decimal integer string.
     */
    private View.OnClickListener courseCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, Activity_CourseCard.class);
            Bundle bundle = new Bundle();
            bundle.putInt("courseId", Integer.parseInt(course.getId()));
            bundle.putString("courseTitle", course.getName());
            bundle.putString("imageUrl", course.getPhoto());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    /**
     * Opens the member's past completions of this course; it is attached only when the completion
     * count is above zero (see bindCourseDetails).
     */
    private View.OnClickListener pastCompletionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent pastCompletionsIntent = new Intent(activity, Activity_MemberDashboardPastCompletion.class);
            Bundle bundle = new Bundle();
            int courseId = Integer.parseInt(course.getId());
            bundle.putInt("courseId", courseId);
            bundle.putLong("memberId", memberId);
            bundle.putInt("memberType", 3);
            pastCompletionsIntent.putExtras(bundle);
            startActivity(pastCompletionsIntent);
        }
    };
    private CheckBox excludeFromRulesBox;
    private EditText completionTimeEdit;
    private EditText externalIdEdit;
    private EditText internalMessageEdit;
    private View progressView;
    /**
     * Filled by settingsCallback and then read by the binding methods, the click handlers,
     * saveCompletionInfo and unlockCourse; it is null until the first load succeeds.
     */
    private CourseSettings courseSettings;

    /**
     * Binding waits for this result because both bind methods read courseSettings. The loading
     * view is hidden only after both have run.
     */
    private MemberDataLoader.CourseSettingsCallback<CourseSettings, Object> settingsCallback = new MemberDataLoader.CourseSettingsCallback<CourseSettings, Object>() {
        @Override
        public void onSuccess(AsyncTask task, CourseSettings result) {
            courseSettings = result;

            bindCourseDetails();
            bindCourseActions();
            setLoading(false);
        }

        @Override
        public void onFailure(AsyncTask task, Object response) {
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Receives the result of submitAction. On success it reports 200 to the caller and closes. On
     * failure it hides the loading view so the screen can be used again.
     */
    private MemberDataLoader.SaveCourseSettingsCallback<CourseStatus, Object> courseUpdateCallback = new MemberDataLoader.SaveCourseSettingsCallback<CourseStatus, Object>() {
        @Override
        public void onSuccess(AsyncTask task, CourseStatus result) {
            setResult(200);
            finish();
        }

        @Override
        public void onFailure(AsyncTask task, Object response) {
            setLoading(false);
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Handles the first step of saving completion info. A status of 1 opens a confirm dialog with
     * the server's message under action 5. Confirming that dialog goes through onDialogAction to
     * submitAction with action 5, which is the actual save. Any other status does nothing.
     */
    private MemberDataLoader.CompletionDateCallback<ApiStatus, Object> actionCallback = new MemberDataLoader.CompletionDateCallback<ApiStatus, Object>() {
        @Override
        public void onSuccess(AsyncTask task, ApiStatus apiStatus) {
            if (apiStatus.getStatus() == 1) {
                String message = apiStatus.getMessage();
                int status = 5;

                showConfirmDialog(courseSettings, message, status);
            }
        }

        @Override
        public void onFailure(AsyncTask task, Object response) {
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Result of unassignMember. The server status becomes the activity result, and a dialog shows
     * the server message.
     */
    private MemberDataLoader.ForceUnassignCourseCallback<CourseActionResult, Object> markStatusCallback = new MemberDataLoader.ForceUnassignCourseCallback<CourseActionResult, Object>() {
        @Override
        public void onSuccess(AsyncTask task, CourseActionResult result) {
            setResult(result.getStatus());
            // The dialog decides whether to close; only status 200 finishes the activity.
            showResultDialog(result);
        }

        @Override
        public void onFailure(AsyncTask task, Object response) {
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Unlock success reports 200 and closes at once; the String result is not read.
     */
    private MemberDataLoader.UnlockCourseCallback<String, Object> unlockCallback = new MemberDataLoader.UnlockCourseCallback<String, Object>() {
        @Override
        public void onSuccess(AsyncTask task, String result) {
            setResult(200);
            finish();
        }

        @Override
        public void onFailure(AsyncTask task, Object response) {
            SchooxUtils.showNetworkError(activity);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Set in bindCourseActions; true when the completed time is anything other than "0:00:00". It
     * changes both the message and the OK label of the confirm dialog.
     */
    private boolean hasTimeSpent;
    private long memberId;
    private String memberName;
    private String memberSurname;
    private CourseItem course;

    /**
     * Shows the loading view and sends the settings with the action code. The screen then waits
     * for courseUpdateCallback to finish or restore it. The course id must parse as an int.
     */
    private void submitAction(CourseSettings settings, int action) {
        setLoading(true);
        new MemberDataLoader.SaveCourseSettingsTask(courseUpdateCallback, getAcademy().getId(), 3,
                memberId, Integer.parseInt(course.getId()), settings, action).execute();
    }

    /**
     * The action is stored as the dialog id and the settings as its data; onDialogAction receives
     * both back and parses the id to pick the request.
     */
    private void showConfirmDialog(CourseSettings settings, String message, int action) {
        // For "Mark as Completed" (action 1) with recorded time, this message replaces any passed
        // one. Otherwise a null message falls back to the generic question, and a non-null one is
        // kept.
        if (action == 1 && hasTimeSpent)
            message = SchooxUtils.translate("The spent time for this course will be stored as the estimated duration. Continue?");
        else if (message == null)
            message = SchooxUtils.translate("Are you sure?");
        // OK label: "OK" for action 2 or whenever time was spent, else "Yes". For example, action
        // 1 with "0:00:00" gives "Yes", and action 3 with "0:12:40" gives "OK".
        new AlertDialogFragment.Builder()
                .setId(String.valueOf(action))
                .setMessage(message)
                .setOkText(SchooxUtils.translate(action == 2 || hasTimeSpent ? "OK" : "Yes"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(settings)
                .build().show(getSupportFragmentManager(), String.valueOf(action));
    }

    /**
     * Hides the row when the value TextView is empty and shows it otherwise. It must run after the
     * value text is set, which is why each call in bindCourseDetails follows its setText.
     */
    private void toggleRowVisibility(int row, int date) {
        TextView tvDate = (TextView) findViewById(date);
        String strDate = tvDate.getText().toString();
        LinearLayout ll = (LinearLayout) findViewById(row);
        boolean isDateEmpty = strDate.isEmpty();
        int visibility = isDateEmpty ? View.GONE : View.VISIBLE;
        ll.setVisibility(visibility);
    }

    /**
     * Toggles only the visibility of the loading view; it does not block input by itself.
     */
    private void setLoading(boolean isLoading) {
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-cancelable, so the user must press OK. A non-200 status leaves the activity open, with
     * the status already set as its result.
     */
    private void showResultDialog(final CourseActionResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(result.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result.getStatus() == 200)
                    finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The status comes from onDialogAction: 7 when "Exclude from assignment rules" is checked, 6
     * otherwise. No loading view is shown for this request.
     */
    private void unassignMember(int status) {
        MemberDataLoader.ForceUnassignCourseTask task = new MemberDataLoader.ForceUnassignCourseTask(markStatusCallback,
                getAcademy().getId(), memberId, Integer.parseInt(course.getId()),
                status);
        task.execute();
    }

    /**
     * Passes the whole loaded settings object along with ids; the outcome arrives in
     * unlockCallback.
     */
    private void unlockCourse() {
        MemberDataLoader.UnlockCourseTask task = new MemberDataLoader.UnlockCourseTask(unlockCallback, courseSettings, getAcademy().getId(), Integer.parseInt(course.getId()), memberId);
        task.execute();
    }

    /**
     * Runs once per successful settings load. It decides which action sections are visible, fills
     * their labels and inputs from courseSettings, and wires every submit button to one shared
     * click handler keyed by its tag.
     */
    private void bindCourseActions() {

        // Unassign is offered only for courses that are not archived and when the settings allow a
        // forced unassign.
        boolean showReassign = !course.isArchived() && courseSettings.isCanForceUnassign();
        boolean showCourseLock = courseSettings.isCanUnlock();
        boolean showResetEquivalent = courseSettings.isCanCompleteCourse() && course.isCompleteAsEquivalent();
        boolean showRetake = courseSettings.isCanRetake();
        boolean showDueDate = courseSettings.isCanChangeDue();
        // The mark-completed and oblige sections use the same condition: the course is completed
        // and the settings allow completing it.
        boolean showMarkAsCompleted = courseSettings.isCompleted() && courseSettings.isCanCompleteCourse();
        // The mark-incomplete section needs completion permission, progress other than 100, and a
        // course that is not yet completed; for example, progress 100 hides it even when not
        // completed.
        boolean showMarkAsIncomplete = courseSettings.isCanCompleteCourse() && course.getProgress() != 100 && !courseSettings.isCompleted();
        boolean showAsOblige = courseSettings.isCompleted() && courseSettings.isCanCompleteCourse();
        // Compared ignoring case against "0:00:00"; getCompletedTime must not return null, or this
        // throws.
        hasTimeSpent = !courseSettings.getCompletedTime().equalsIgnoreCase("0:00:00");

        findViewById(ViewIds.reassign_section).setVisibility(showReassign ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.course_lock_section).setVisibility(showCourseLock ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.reset_equivalent_section).setVisibility(showResetEquivalent ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.retake_section).setVisibility(showRetake ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.due_date_section).setVisibility(showDueDate ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.mark_completed_section).setVisibility(showMarkAsCompleted ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.mark_incomplete_section).setVisibility(showMarkAsIncomplete ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.oblige_section).setVisibility(showAsOblige ? View.VISIBLE : View.GONE);
        // The course lock section alone does not make the actions container visible
        boolean hasActions = showReassign || showResetEquivalent || showRetake || showMarkAsCompleted
                || showMarkAsIncomplete || showAsOblige || showDueDate;
        findViewById(ViewIds.course_actions_container).setVisibility(hasActions ? View.VISIBLE : View.GONE);

        // Collects the buttons that share the click handler at the end, so each one is routed only
        // by the action tag set on it.
        ArrayList<AppCompatTextView> submitButtons = new ArrayList<>();

        TextView label1 = findViewById(ViewIds.unassign_title);
        label1.setText(SchooxUtils.translate("Remove member from this Course"));
        TextView desc1 = findViewById(ViewIds.unassign_exclude_label);
        desc1.setText(SchooxUtils.translate("Exclude from assignment rules"));
        excludeFromRulesBox = findViewById(ViewIds.unassign_exclude_checkbox);
        excludeFromRulesBox.setOnCheckedChangeListener(checkedStyleListener);
        AppCompatTextView unassignBtn = findViewById(ViewIds.unassign_button);
        unassignBtn.setText(SchooxUtils.translate("Unassign"));
        // Action codes set as tags: 6 unassign, 8 unlock, 1 complete, 2 retake, 3 due-date save, 5
        // completion-info save. onDialogAction and fillSettingsFromViews switch on these same
        // numbers.
        unassignBtn.setTag(6);
        submitButtons.add(unassignBtn);

        TextView label2 = findViewById(ViewIds.course_lock_title);
        label2.setText(SchooxUtils.translate("Course Lock"));
        TextView desc2 = findViewById(ViewIds.course_lock_description);
        desc2.setText(SchooxUtils.translate("User missed due date and course has been locked"));
        AppCompatTextView unlockBtn = findViewById(ViewIds.unlock_button);
        unlockBtn.setText(SchooxUtils.translate("Unlock"));
        unlockBtn.setTag(8);
        submitButtons.add(unlockBtn);

        TextView label3 = findViewById(ViewIds.complete_title);
        label3.setText(SchooxUtils.translate("Complete Course"));
        AppCompatTextView completeBtn = findViewById(ViewIds.complete_button);
        completeBtn.setText(SchooxUtils.translate("Mark as Completed"));
        completeBtn.setTag(1);
        submitButtons.add(completeBtn);

        TextView label5 = findViewById(ViewIds.retake_title);
        label5.setText(SchooxUtils.translate("Retake Course"));
        AppCompatTextView retakeBtn = findViewById(ViewIds.retake_button);
        retakeBtn.setText(SchooxUtils.translate("Oblige to Retake"));
        retakeBtn.setTag(2);
        submitButtons.add(retakeBtn);

        TextView label6 = findViewById(ViewIds.due_date_title);
        label6.setText(SchooxUtils.translate("Change Due Date"));
        TextView desc6 = findViewById(ViewIds.due_date_label);
        desc6.setText(SchooxUtils.translate("New Due Date"));

        // Tag 3 here is the date id for dateClickListener and onDateChosen, separate from the save
        // button's action tag 3.
        dueDateView = findViewById(ViewIds.due_date_value);
        dueDateView.setTag(3);
        // The timestamp is in seconds, hence the ×1000; 0 means no date and leaves the field
        // empty, which the picker then treats as no initial date.
        dueDateView.setText(
                courseSettings.getObligeToRetakeDueDateTimestamp() == 0
                        ? ""
                        : DateUtils.formatTimestamp(courseSettings.getObligeToRetakeDueDateTimestamp() * 1000, "yyyy-MM-dd")
        );

        dueDateView.setOnClickListener(dateClickListener);
        ImageView clearBtn = findViewById(ViewIds.due_date_clear);
        // Clearing leaves empty text, so a later save of action 2 or 3 sends an empty due date
        // through fillSettingsFromViews.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dueDateView.setText("");
                dueDateView.setHint("Due date");
            }
        });

        AppCompatTextView submitDueDate = findViewById(ViewIds.due_date_save_button);
        submitDueDate.setText(SchooxUtils.translate("Save"));
        submitDueDate.setTag(3);
        submitButtons.add(submitDueDate);

        TextView label7 = findViewById(ViewIds.completion_info_title);
        label7.setText(SchooxUtils.translate("Change completion info"));
        TextView label7_1 = findViewById(ViewIds.completion_date_label);
        label7_1.setText(SchooxUtils.translate("Completion Date"));

        completionDateView = findViewById(ViewIds.completion_date_value);
        completionDateView.setText(
                courseSettings.getDateCompletedTimestamp() == 0
                        ? ""
                        : DateUtils.formatTimestamp(courseSettings.getDateCompletedTimestamp() * 1000, "yyyy-MM-dd")
        );
        // Tag 4 selects the completion-date branch in dateClickListener and onDateChosen.
        completionDateView.setTag(4);
        completionDateView.setOnClickListener(dateClickListener);
        TextView label7_2 = findViewById(ViewIds.completion_time_label);
        label7_2.setText(SchooxUtils.translate("Completion Time"));
        completionTimeEdit = findViewById(ViewIds.completion_time_input);
        completionTimeEdit.setText(courseSettings.getCompletedTime());
        // The completion time can be edited only when the course was completed by an admin. Only
        // then is the validator attached, so a disabled field is never checked.
        if (courseSettings.isCompleteByAdmin()) {
            completionTimeEdit.setEnabled(true);
            completionTimeEdit.setTextColor(getResources().getColor(ColorIds.text_primary));
            completionTimeEdit.setBackground(ContextCompat.getDrawable(activity, DrawableIds.input_background));
            completionTimeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    validateTimeInput();
                }
            });
        } else {
            completionTimeEdit.setEnabled(false);
            completionTimeEdit.setTextColor(getResources().getColor(ColorIds.text_disabled));
            completionTimeEdit.setBackground(ContextCompat.getDrawable(activity, DrawableIds.input_background_disabled));
        }

        TextView label7_3 = findViewById(ViewIds.completion_external_id_label);
        label7_3.setText(SchooxUtils.translate("Completion External ID"));
        externalIdEdit = findViewById(ViewIds.completion_external_id_input);
        // A literal "null" string from the settings is shown as an empty field; getExternalId must
        // not return null, or the comparison throws.
        externalIdEdit.setText(courseSettings.getExternalId().equalsIgnoreCase("null") ? "" : courseSettings.getExternalId());

        TextView label7_4 = findViewById(ViewIds.internal_message_label);
        label7_4.setText(SchooxUtils.translate("Leave an internal message"));
        internalMessageEdit = findViewById(ViewIds.internal_message_input);
        internalMessageEdit.setText(courseSettings.getCommentText().equalsIgnoreCase("null") ? "" : courseSettings.getCommentText());
        // The enabled state and the background both follow the same permission flag, so a
        // read-only message looks disabled.
        internalMessageEdit.setEnabled(courseSettings.isCanEditComment());
        Drawable bg = courseSettings.isCanEditComment() ? ContextCompat.getDrawable(activity, DrawableIds.input_background) : ContextCompat.getDrawable(activity, DrawableIds.message_background_disabled);
        internalMessageEdit.setBackground(bg);

        AppCompatTextView submitChanges = findViewById(ViewIds.completion_info_save_button);
        submitChanges.setText(SchooxUtils.translate("Save"));
        submitChanges.setTag(5);
        submitButtons.add(submitChanges);

        // One handler serves every collected button and reads its action from the tag.
        for (AppCompatTextView button : submitButtons)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int action = (int) v.getTag();
                    // Completion info (5) skips the confirm dialog at this point; its confirmation
                    // comes later from actionCallback after the first request succeeds.
                    if (action == 5) {
                        saveCompletionInfo();
                    } else if (action == 2) {
                        String message = SchooxUtils.translate("This will reset user\u2019s progress. You can add due date later.");
                        showConfirmDialog(courseSettings, message, action);
                    } else {
                        showConfirmDialog(courseSettings, null, action);
                    }
                }
            });
    }

    /**
     * Needs only the CourseItem, so onCreate runs it before the settings load. Picasso shows a
     * placeholder while loading and an error image if the photo fails.
     */
    private void bindCourseHeader() {
        ImageView courseImage = findViewById(ViewIds.course_image);
        Picasso.get()
                .load(course.getPhoto())
                .placeholder(DrawableIds.course_image_placeholder)
                .error(DrawableIds.course_image_error)
                .into(courseImage);

        TextView courseName = findViewById(ViewIds.course_title);
        courseName.setText(course.getName());

        ProgressBar progressBar = findViewById(ViewIds.course_progress);
        progressBar.setProgress(course.getProgress());

        TextView courseLink = findViewById(ViewIds.go_to_course);
        // The link appears only when the course has a URL, but the card it opens is built from the
        // id, name and photo, not from the URL.
        if (course.getUrl() != null) {
            courseLink.setVisibility(View.VISIBLE);
            courseLink.setText(SchooxUtils.translate("Go to Course"));
            courseLink.setOnClickListener(courseCardListener);

        } else
            courseLink.setVisibility(View.GONE);
    }

    /**
     * Fills the read-only detail rows from the CourseItem and courseSettings. Each date uses a
     * seconds timestamp, where 0 becomes empty text and so a hidden row. The past-attempt rows are
     * shown only for reassigned courses.
     */
    private void bindCourseDetails() {
        TextView reassignTitle = findViewById(ViewIds.reassignment_title);
        reassignTitle.setText(SchooxUtils.translate("Reassignment"));

        String completion = SchooxUtils.translate("Completion Date:");
        String completedBy = SchooxUtils.translate("Completed By:");
        String enrollment = SchooxUtils.translate("Enrollment Date:");
        String dueDate = SchooxUtils.translate("Due Date:");
        String timeSpent = SchooxUtils.translate("Time Spent:");
        String lastRetake = SchooxUtils.translate("Last Retake Date:");
        String pastCompletions = SchooxUtils.translate("Past Completions");
        String expirationDate = SchooxUtils.translate("Expiration Date:");
        String progress = SchooxUtils.translate("Progress:");
        String totalCompletions = SchooxUtils.translate("Total completions:");

        View reassignmentLayout = findViewById(ViewIds.reassignment_layout);
        // The reassignment block, past-completions title, past time spent row and total
        // completions row all follow isReassigned.
        reassignmentLayout.setVisibility(course.isReassigned() ? View.VISIBLE : View.GONE);

        TextView completionLabel = findViewById(ViewIds.detail_completion_date_label);
        completionLabel.setText(completion);
        TextView completionValue = findViewById(ViewIds.detail_completion_date_value);
        // For example, a completed timestamp of 0 gives "" and hides the row below; any other
        // value is multiplied by 1000 and formatted as "MMM dd, yyyy".
        completionValue.setText(course.getCompletedTimestamp() == 0 ? "" : DateUtils.formatTimestamp(course.getCompletedTimestamp() * 1000, "MMM dd, yyyy"));
        toggleRowVisibility(ViewIds.detail_completion_date_row, ViewIds.detail_completion_date_value);

        TextView completedByLabel = findViewById(ViewIds.detail_completed_by_label);
        completedByLabel.setText(completedBy);
        TextView completedByValue = findViewById(ViewIds.detail_completed_by_value);
        completedByValue.setText(courseSettings.getCompletedBy());
        toggleRowVisibility(ViewIds.detail_completed_by_row, ViewIds.detail_completed_by_value);

        LinearLayout completedByContainer = findViewById(ViewIds.detail_completion_type_row);
        TextView resetNote = findViewById(ViewIds.detail_completion_type_value);
        // The checks go in priority order: maintain-progress completion first, then completion as
        // equivalent, then plain completion by admin. If none matches, the completion-type row is
        // hidden.
        if (course.isCompleteByAdminAsMaintainProgress()) {
            resetNote.setText(SchooxUtils.translate("by Admin - Completed based on setting"));
            completedByContainer.setVisibility(View.VISIBLE);
        } else if (course.isCompleteAsEquivalent()) {
            resetNote.setText(SchooxUtils.translate("as Equivalent"));
            completedByContainer.setVisibility(View.VISIBLE);
        } else if (course.isCompleteByAdmin()) {
            resetNote.setText(SchooxUtils.translate("by Admin"));
            completedByContainer.setVisibility(View.VISIBLE);
        } else {
            completedByContainer.setVisibility(View.GONE);
        }

        TextView enrollmentLabel = findViewById(ViewIds.detail_enrollment_date_label);
        enrollmentLabel.setText(enrollment);
        TextView enrollmentValue = findViewById(ViewIds.detail_enrollment_date_value);
        enrollmentValue.setText(course.getDateEnrollmentTimestamp() == 0 ? "" : DateUtils.formatTimestamp(course.getDateEnrollmentTimestamp() * 1000, "MMM dd, yyyy"));
        toggleRowVisibility(ViewIds.detail_enrollment_date_row, ViewIds.detail_enrollment_date_value);

        TextView dueDateLabel = findViewById(ViewIds.detail_due_date_label);
        dueDateLabel.setText(dueDate);
        TextView dueDateValue = findViewById(ViewIds.detail_due_date_value);
        dueDateValue.setText(course.getDateDueTimestamp() == 0 ? "" : DateUtils.formatTimestamp(course.getDateDueTimestamp() * 1000, "MMM dd, yyyy"));
        ImageView attendanceTag = findViewById(ViewIds.detail_due_date_icon);
        attendanceTag.setImageResource(
                courseSettings.isDue()
                        ? DrawableIds.due_date_icon_on
                        : DrawableIds.due_date_icon_off);
        toggleRowVisibility(ViewIds.detail_due_date_row, ViewIds.detail_due_date_value);

        TextView timeLabel = findViewById(ViewIds.detail_time_spent_label);
        timeLabel.setText(timeSpent);
        TextView timeValue = findViewById(ViewIds.detail_time_spent_value);
        timeValue.setText(course.getTimeProgress());
        toggleRowVisibility(ViewIds.detail_time_spent_row, ViewIds.detail_time_spent_value);

        TextView retakeLabel = findViewById(ViewIds.detail_last_retake_label);
        retakeLabel.setText(lastRetake);
        TextView retakeValue = findViewById(ViewIds.detail_last_retake_value);
        retakeValue.setText(course.getLastRetakeDateTimestamp() == 0 ? "" : DateUtils.formatTimestamp(course.getLastRetakeDateTimestamp() * 1000, "MMM dd, yyyy"));
        toggleRowVisibility(ViewIds.detail_last_retake_row, ViewIds.detail_last_retake_value);

        TextView pastLabel = findViewById(ViewIds.past_completions_title);
        pastLabel.setText(pastCompletions);
        // Only the title follows isReassigned; the surrounding past completions layout is driven
        // by the completion count further down.
        pastLabel.setVisibility(course.isReassigned() ? View.VISIBLE : View.GONE);

        TextView expirationLabel = findViewById(ViewIds.detail_expiration_date_label);
        expirationLabel.setText(expirationDate);
        TextView expirationValue = findViewById(ViewIds.detail_expiration_date_value);
        expirationValue.setText(course.getExpirationDateTimestamp() == 0 ? "" : DateUtils.formatTimestamp(course.getExpirationDateTimestamp() * 1000, "MMM dd, yyyy"));
        toggleRowVisibility(ViewIds.detail_expiration_date_row, ViewIds.detail_expiration_date_value);

        TextView progressLabel = findViewById(ViewIds.past_progress_label);
        progressLabel.setText(progress);
        ProgressBar progressBar = findViewById(ViewIds.past_progress_bar);
        progressBar.setProgress(course.getOriginalProgress());

        View attemptLayout = findViewById(ViewIds.past_time_spent_row);
        attemptLayout.setVisibility(course.isReassigned() ? View.VISIBLE : View.GONE);
        TextView attemptLabel = findViewById(ViewIds.past_time_spent_label);
        attemptLabel.setText(timeSpent);
        TextView attemptValue = findViewById(ViewIds.past_time_spent_value);
        attemptValue.setText(course.getPastTime());

        View completionsLayout = findViewById(ViewIds.total_completions_row);
        completionsLayout.setVisibility(course.isReassigned() ? View.VISIBLE : View.GONE);
        TextView completionsLabel = findViewById(ViewIds.total_completions_label);
        completionsLabel.setText(totalCompletions);
        TextView completionsValue = findViewById(ViewIds.total_completions_value);
        completionsValue.setText(String.valueOf(course.getCompletionsCount()));
        LinearLayout viewMoreLayout = findViewById(ViewIds.view_more_layout);
        // "View more" and its click handler appear only for a count above zero.
        if (course.getCompletionsCount() > 0) {
            TextView viewMore = findViewById(ViewIds.view_more_label);
            viewMore.setText(SchooxUtils.translate("View more"));
            viewMoreLayout.setVisibility(View.VISIBLE);
            viewMoreLayout.setOnClickListener(pastCompletionsListener);
        } else {
            viewMoreLayout.setVisibility(View.GONE);
        }
        // The past completions layout is shown for any non-zero count; for example, a count of 0
        // hides both this layout and "View more".
        boolean isCourseAccessed = course.getCompletionsCount() != 0;
        View completionLayout = findViewById(ViewIds.past_completions_layout);
        completionLayout.setVisibility(isCourseAccessed ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the input fields for the given action into the settings object and returns that same
     * object, modified in place. Actions not listed, such as 1, leave it unchanged.
     */
    private CourseSettings fillSettingsFromViews(CourseSettings settings, int action) {
        switch (action) {
            case 2:
            // Retake (2) and due-date save (3) both send the text of the due-date field, which may
            // be empty after the clear button.
            case 3:
                settings.setObligeToRetakeDueDate(dueDateView.getText().toString());
                break;
            case 5:
                settings.setCompletedDate(completionDateView.getText().toString());
                settings.setCompletedTime(completionTimeEdit.getText().toString());
                settings.setExternalId(externalIdEdit.getText().toString());
                settings.setCommentText(internalMessageEdit.getText().toString());
                break;
            default:
        }
        return settings;
    }

    /**
     * Runs after every edit of the completion time. It colours the text and enables or disables
     * the completion-info save button.
     */
    private void validateTimeInput() {
        // Accepts a one-digit hour with two-digit minutes and seconds, each below 60: "1:05:30"
        // matches, while "10:05:30" and "1:65:00" do not.
        Pattern timePattern = Pattern.compile("^[0-9]:[0-5][0-9]:[0-5][0-9]$");
        boolean isInputValid = timePattern.matcher(completionTimeEdit.getText().toString()).matches();

        // An empty field counts as valid, so clearing the time re-enables saving.
        if (!isInputValid && !completionTimeEdit.getText().toString().isEmpty()) {
            completionTimeEdit.setTextColor(getResources().getColor(ColorIds.text_error));
            findViewById(ViewIds.completion_info_save_button).setEnabled(false);
        } else {
            completionTimeEdit.setTextColor(getResources().getColor(ColorIds.text_primary));
            findViewById(ViewIds.completion_info_save_button).setEnabled(true);
        }
    }

    /**
     * The settings are filled with action 5 before this first request, so the object later
     * returned as dialog data already carries the edited completion fields.
     */
    private void saveCompletionInfo() {
        fillSettingsFromViews(courseSettings, 5);
        // memberId is narrowed from long to int for this task, so ids outside the int range would
        // wrap.
        new MemberDataLoader.CourseCompletionDateTask(actionCallback, getAcademy().getId(), course.getId(), 3, courseSettings, (int) memberId).execute();
    }

    /**
     * The result arrives in settingsCallback, which performs all binding that depends on settings.
     */
    private void loadCourseSettings() {
        new MemberDataLoader.CourseSettingsTask(getAcademy().getId(), course.getId(), memberId, 3, settingsCallback, course.isArchived(), false).execute();
    }

    /**
     * Adds the three inflated sections to their containers. It runs before any binding in
     * onCreate, so findViewById can reach views the sections contain.
     */
    private void addSectionViews() {
        LinearLayout topSection = findViewById(ViewIds.top_section_container);
        LinearLayout bottomSection = findViewById(ViewIds.bottom_section_container);
        LinearLayout sideSection = findViewById(ViewIds.side_section_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        View resetSection = inflater.inflate(LayoutIds.section_reset, null);
        View timeSection = inflater.inflate(LayoutIds.section_time, null);
        View completionSection = inflater.inflate(LayoutIds.section_completion, null);
        topSection.addView(resetSection);
        bottomSection.addView(timeSection);
        sideSection.addView(completionSection);
    }

    /**
     * Cancel does nothing. On OK, the id string is parsed back to the action code given in
     * showConfirmDialog: 6 unassigns, 8 unlocks, and every other code saves settings through
     * submitAction.
     */
    @Override
    public void onDialogAction(String id, boolean isOk, Serializable data) {
        int action = Integer.parseInt(id);
        if (isOk) {
            if (action == 6) {
                // The checkbox state is read only at confirmation time, so toggling it while the
                // dialog is open still counts.
                int status = excludeFromRulesBox.isChecked() ? 7 : 6;
                unassignMember(status);
            } else if (action == 8) {
                unlockCourse();
            } else {
                // The settings come back from the dialog's data rather than the field; the current
                // field values are copied in just before sending.
                CourseSettings settings = (CourseSettings) data;
                settings = fillSettingsFromViews(settings, action);
                submitAction(settings, action);
            }
        }
    }

    /**
     * The picker returns seconds, which are turned into milliseconds and written as yyyy-MM-dd;
     * dateClickListener parses the due-date field back with that same pattern.
     */
    @Override
    public void onDateChosen(long date, long dateId) {
        switch ((int) dateId) {
            case 3:
                dueDateView.setText(DateUtils.formatTimestamp(date * 1000, "yyyy-MM-dd"));
                break;
            case 4:
                completionDateView.setText(DateUtils.formatTimestamp(date * 1000, "yyyy-MM-dd"));
                break;
            default:
        }
    }

    /**
     * Needs a course from saved state or the extras, because bindCourseHeader and
     * loadCourseSettings dereference it. Binding is done in two phases: the header now, and
     * everything else when the settings arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_dashboard_course_tools);
        activity = this;
        Bundle extras = getIntent().getExtras();
        // Saved state wins over the intent extras, so a recreated activity keeps the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            course = (CourseItem) savedInstanceState.getSerializable("course");
            memberId = savedInstanceState.getLong("memberId");
            memberName = savedInstanceState.getString("memberName");
            memberSurname = savedInstanceState.getString("memberSurname");
        } else if (extras != null) {
            course = (CourseItem) extras.getSerializable("course");
            memberId = extras.getLong("memberId");
            memberName = extras.getString("memberName");
            memberSurname = extras.getString("memberSurname");
        }
        progressView = findViewById(ViewIds.loading_view);
        String title = memberName + " " + memberSurname;
        setActionBarTitle(title);
        enableBackNavigation();
        addSectionViews();
        bindCourseHeader();
        // Started last, after every view lookup that needs no settings has been bound.
        loadCourseSettings();
    }

    /**
     * Keeps the course and member data across recreation under the keys onCreate reads, and the
     * settings are fetched again by onCreate each time it runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("course", course);
        outState.putSerializable("courseSettings", courseSettings);
        outState.putLong("memberId", memberId);
        outState.putString("memberName", memberName);
        outState.putString("memberSurname", memberSurname);
    }
}
