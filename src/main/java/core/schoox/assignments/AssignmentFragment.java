/*
 * Builds the options form shown when assigning, unassigning or sharing items with selected people:
 * a due date as a number of days or as a specific date, a future schedule date, a message, file
 * attachments and several switches. Which sections appear depends on an AssignmentSettings object
 * when one is passed, and otherwise on the type and action strings from the arguments. Each edit
 * is pushed straight to the host through AssignmentCallbacks, which also receives the enabled
 * state of the save and schedule buttons. Attachments go through UploadManager, whose callbacks
 * update a local list until the upload completes; the activity-scoped AssignmentViewModel then
 * registers the file, and its result observer marks the row finished. onCreateView must read the
 * type and action strings before initViews runs, because most listeners and visibility rules
 * depend on them.
 */
package core.schoox.assignments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentElementData;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.DateUtils;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.wall.WallUploadAdapter;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements four listener interfaces so it receives picker dates, attachment row actions from the
 * adapter, dialog results and upload progress directly, with no separate listener objects.
 */
public class AssignmentFragment extends CategoryFragment implements DatePickerFragment.DateSetListener, WallUploadAdapter.UploadActionListener, AlertDialogFragment.OnDialogListener, UploadManager.UploadCallback {

    /**
     * Contract the host implements to collect the form values. The fragment never hands back a
     * finished object, so the host must record each call as it arrives.
     */
    public interface AssignmentCallbacks {
        /**
         * Receives the text for the main button, either the schedule label or the assign label
         * with the selection count.
         */
        void updateAssignButton(String message);

        /**
         * Receives the future assignment date as yyyy-MM-dd, or an empty string when the date is
         * cleared.
         */
        void updateFutureDate(String date);

        /**
         * Judging by the calls in this class, type 1 carries a number of days as text and type 2 a
         * yyyy-MM-dd date; an empty value means none is set.
         */
        void updateDueDate(int dateType, String value);

        void updateMessage(String message);

        /**
         * For this method and the switch methods below, the calls here use the first flag for
         * whether the section is offered and the second for the switch value.
         */
        void updateUnassign(boolean enable, boolean flag);

        void updateExcludeCompleted(boolean enable, boolean flag);

        void updatePrerequisites(boolean enable, boolean flag);

        /**
         * The days text is empty when none is set. The high priority days watcher reports an empty
         * field as 1.
         */
        void updateHighPriority(boolean enable, boolean flag, String days);

        void updateSendCopy(boolean enable, boolean flag);

        /**
         * Is passed the fragment's own attachments field each time, not a list built for the call.
         */
        void updateAttachments(ArrayList<ContentElementData> attachments);

        void setScheduleEnabled(boolean enable);

        /**
         * Called with false while an upload is unfinished or the date error text is showing.
         */
        void setSaveEnabled(boolean enable);

    }

    /**
     * Set by newInstance or, failing that, by onAttach from the host context. Every listener
     * dereferences it, so it must be set before the view is built.
     */
    private AssignmentCallbacks callbacks;
    /**
     * Obtained from the activity scope in onAttach, so it outlives this fragment's view and can
     * still hold a result from an earlier instance.
     */
    private AssignmentViewModel viewModel;
    private WallUploadAdapter attachmentAdapter;
    /**
     * Number of selected people; it is read only for the assign label rebuilt when the future date
     * is cleared.
     */
    private int selectionsCount;
    /**
     * Attachments in display order. A new empty list is created in each onCreateView, so rows from
     * a destroyed view are not kept.
     */
    private ArrayList<ContentElementData> attachments;
    /**
     * Last upload that UploadManager reported complete. The result observer removes it if the
     * ViewModel then delivers null.
     */
    private ContentElementData pendingAttachment;
    /**
     * Action string from the action key, such as unassign, share_with_group or share_advanced,
     * always compared ignoring case.
     */
    private String assignmentAction;
    /**
     * Category name from the type key, such as course, curriculum or announcements.
     */
    private String assignmentType;
    /**
     * Id sent with every attachment registration in onCompleted.
     */
    private long assignmentId;
    /**
     * Optional per-category settings. A null value makes updateSectionVisibility fall back to
     * fixed rules by type.
     */
    private AssignmentSettings extraData;
    private LinearLayout dueDateLayout;
    private TextView dueDateLabel;
    private TextView dueDateOptionalLabel;
    private RelativeLayout dueDateInputLayout;
    private TextView dueDateDescription;
    private EditText daysInput;
    private Button daysUpButton;
    private Button daysDownButton;
    private TextView daysLabel;
    private LinearLayout specificDateLayout;
    private TextView specificDateLabel;
    private Switch specificDateSwitch;
    private LinearLayout specificDateInputLayout;
    private TextView specificDateDescription;
    private TextView specificDateInput;
    private TextView invalidDateError;
    private LinearLayout messageLayout;
    private TextView messageLabel;
    private TextView messageOptionalLabel;
    private EditText messageInput;
    private LinearLayout attachmentsLayout;
    private TextView attachmentsLabel;
    private TextView attachmentsOptionalLabel;
    private RecyclerView attachmentsRecycler;
    private LinearLayout addAttachmentsLayout;
    private TextView addAttachmentsLabel;
    private LinearLayout futureAssignmentLayout;
    private TextView futureAssignmentLabel;
    private TextView futureAssignmentOptionalLabel;
    private TextView futureAssignmentHint;
    private TextView dateText;
    private ImageView clearDateButton;
    private LinearLayout prerequisitesLayout;
    private TextView prerequisitesLabel;
    private TextView prerequisitesSubLabel;
    private Switch prerequisitesSwitch;
    private LinearLayout completedCourseLayout;
    private TextView completedCourseLabel;
    private TextView completedCourseSubLabel;
    private Switch excludeCompletedSwitch;
    private LinearLayout unassignLayout;
    private RelativeLayout unassignRelativeLayout;
    private TextView unassignLabel;
    private Switch unassignSwitch;
    private LinearLayout highPriorityLayout;
    private TextView highPriorityLabel;
    private TextView highPriorityOptionalLabel;
    private RelativeLayout highPriorityDaysLayout;
    private TextView highPriorityDescription;
    private EditText highPriorityDaysInput;
    private Button highPriorityDaysUpButton;
    private Button highPriorityDaysDownButton;
    private TextView highPriorityDaysLabel;
    private TextView highPriorityTitleLabel;
    private Switch highPrioritySwitch;
    private LinearLayout sendCopyLayout;
    private TextView sendCopyLabel;
    private TextView sendCopyDescription;
    private Switch sendCopyToInboxSwitch;
    /**
     * Future assignment date as the picker's timestamp. onDateChosen multiplies that value by 1000
     * before formatting, so it holds seconds despite the name; it stays zero until a date is
     * picked.
     */
    private long scheduleMillis;
    /**
     * Specific due date in the same seconds unit as scheduleMillis, so the two values compare
     * consistently in validateDueDate.
     */
    private long specificDueMillis;

    /**
     * Replaces the attachment with the same id at its position, or appends it, then refreshes the
     * save state, the adapter and the host. Progress reports for one upload reuse its id, so
     * repeated onProgress calls replace one row instead of adding rows.
     */
    private void upsertAttachment(ContentElementData attachment) {
        boolean isUpdate = false;
        if (!attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i).getId() == attachment.getId()) {
                    isUpdate = true;
                    attachments.remove(i);
                    attachments.add(i, attachment);
                    break;
                }
            }
            if (!isUpdate) {
                attachments.add(attachment);
            }
        }
        else {
            attachments.add(attachment);
        }
        updateSaveState(attachments);
        // The transition starts only when a row was appended, so progress updates to an existing
        // row do not animate the list each time; the getView check skips it once the view is gone.
        if (getView() != null && !isUpdate) {
            TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.r8));
        }
        attachmentAdapter.setItems(attachments);
        callbacks.updateAttachments(attachments);
    }

    /**
     * Save stays off while any item has a status below 100, which is how unfinished uploads appear
     * here, or while the date error text is visible. That visibility is the only record of the
     * date error, and setDateError sets it.
     */
    private void updateSaveState(ArrayList<ContentElementData> attachments) {
        for (ContentElementData item : attachments) {
            if (item.getStatus() < 100) {
                callbacks.setSaveEnabled(false);
                return;
            }
        }
        if (invalidDateError.getVisibility() == View.VISIBLE) {
            callbacks.setSaveEnabled(false);
        }
        else {
            callbacks.setSaveEnabled(true);
        }
    }

    /**
     * Flags an error only when a future date and a specific date are both filled in, dueDate is
     * not -1, and the due date is earlier than the schedule date. Both arguments use the same
     * unit, so wrapping seconds in Date still orders them correctly. For example, schedule 1000
     * with due 900 shows the error and disables save. With due 1000 and schedule 1000, before() is
     * false and no error shows. Every other path clears the error and enables save unless an
     * upload is unfinished.
     */
    private void validateDueDate(long scheduleDate, long dueDate) {
        if (!dateText.getText().toString().isEmpty()) {
            if (specificDateInput.getText().toString().isEmpty()) {
                setDateError(false);
                callbacks.setSaveEnabled(!hasIncompleteAttachments());
            }
            else if (dueDate == -1) {
                setDateError(false);
                callbacks.setSaveEnabled(!hasIncompleteAttachments());
            }
            else {
                // Both Date objects get values in the same seconds unit, so before() still gives
                // the right order.
                Date schedule = new Date(scheduleDate);
                Date due = new Date(dueDate);
                if (due.before(schedule)) {
                    setDateError(true);
                    callbacks.setSaveEnabled(false);
                }
                else {
                    setDateError(false);
                    callbacks.setSaveEnabled(!hasIncompleteAttachments());
                }
            }
        }
        else {
            setDateError(false);
            callbacks.setSaveEnabled(!hasIncompleteAttachments());
        }
    }

    /**
     * Formats in the time zone from SchooxUtils, the same zone used to parse this text back in
     * showDatePicker, so a round trip keeps the same day. The milliseconds come from onDateChosen
     * as ts times 1000.
     */
    private void setSpecificDate(long milliseconds) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormatLocal.setTimeZone(SchooxUtils.getTimeZone());
        specificDateInput.setText(dateFormatLocal.format(milliseconds));
        callbacks.updateDueDate(2, specificDateInput.getText().toString());
        // A due date value now exists, so the unassign option may be offered.
        updateSwitchesState(true);
    }

    /**
     * Current time plus one calendar day in the device's default time zone, used as the earliest
     * selectable specific due date.
     */
    private long getTomorrowMillis() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        cal.add(Calendar.DATE, 1);
        return cal.getTime().getTime();
    }

    /**
     * Applies the same status-below-100 test as updateSaveState, but returns the result instead of
     * changing the button.
     */
    private boolean hasIncompleteAttachments() {
        for (ContentElementData item : attachments) {
            if (item.getStatus() < 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds each view, sets the translated labels, and wires listeners that push every change to
     * the host. It reads assignmentType and assignmentAction, so onCreateView must set them first
     * or the equalsIgnoreCase calls throw.
     */
    private void initViews(View v) {
        final Context context = getContext();
        dueDateLayout = v.findViewById(ViewIds.wz);
        dueDateLabel = v.findViewById(ViewIds.sJ);
        dueDateLabel.setText(SchooxUtils.translate("Due Date"));
        dueDateOptionalLabel = v.findViewById(ViewIds.yM);
        dueDateOptionalLabel.setText(SchooxUtils.translate("(Optional)"));
        dueDateInputLayout = v.findViewById(ViewIds.Nb);
        dueDateDescription = v.findViewById(ViewIds.KH);
        daysInput = v.findViewById(ViewIds.aJ);
        daysInput.setHint(SchooxUtils.translate("eg. 10"));
        daysUpButton = v.findViewById(ViewIds.Q0);
        daysUpButton.setText("\u25B2");
        daysDownButton = v.findViewById(ViewIds.N0);
        daysDownButton.setText("\u25BC");
        daysLabel = v.findViewById(ViewIds.cJ);
        daysLabel.setText(SchooxUtils.translate("days"));
        specificDateLayout = v.findViewById(ViewIds.Ng);
        specificDateLabel = v.findViewById(ViewIds.iO);
        specificDateLabel.setText(SchooxUtils.translate("Specific Date"));
        specificDateSwitch = v.findViewById(ViewIds.GC);
        specificDateInputLayout = v.findViewById(ViewIds.N9);
        specificDateDescription = v.findViewById(ViewIds.XI);
        specificDateInput = v.findViewById(ViewIds.WI);
        specificDateInput.setHint(SchooxUtils.translate("eg.2020-07-06"));
        invalidDateError = v.findViewById(ViewIds.sk);
        invalidDateError.setText(SchooxUtils.translate("Invalid due date"));
        messageLayout = v.findViewById(ViewIds.Dn);
        messageLabel = v.findViewById(ViewIds.NL);
        messageLabel.setText(SchooxUtils.translate("Message"));
        messageOptionalLabel = v.findViewById(ViewIds.BM);
        messageOptionalLabel.setText(SchooxUtils.translate("(Optional)"));
        // Announcements hide the optional marker next to the message.
        messageOptionalLabel.setVisibility(assignmentType.equalsIgnoreCase("announcements") ? View.GONE : View.VISIBLE);
        messageInput = v.findViewById(ViewIds.Id);
        if (assignmentAction.equalsIgnoreCase("share_with_group")) {
            messageInput.setHint(SchooxUtils.translate("This message will be included in the email notification"));
        }
        else {
            messageInput.setHint(SchooxUtils.translate("Write here..."));
        }
        attachmentsLayout = v.findViewById(ViewIds.l1);
        attachmentsLabel = v.findViewById(ViewIds.RG);
        attachmentsLabel.setText(SchooxUtils.translate("Attachments"));
        attachmentsOptionalLabel = v.findViewById(ViewIds.xM);
        attachmentsOptionalLabel.setText(SchooxUtils.translate("(Optional)"));
        attachmentsRecycler = v.findViewById(ViewIds.m1);
        // A single vertical column with 10dp spacing. The adapter reports row actions back to this
        // fragment through UploadActionListener.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        attachmentsRecycler.setLayoutManager(layoutManager);
        GridSpacingDecoration decoration = new GridSpacingDecoration(1, SchooxUtils.dpToPxForContext(getContext(), 10), true);
        attachmentsRecycler.addItemDecoration(decoration);
        attachmentAdapter = new WallUploadAdapter(this);
        attachmentsRecycler.setAdapter(attachmentAdapter);
        addAttachmentsLayout = v.findViewById(ViewIds.g0);
        addAttachmentsLabel = v.findViewById(ViewIds.eG);
        addAttachmentsLabel.setText(SchooxUtils.translate("Add Attachments"));
        futureAssignmentLayout = v.findViewById(ViewIds.Yf);
        futureAssignmentLabel = v.findViewById(ViewIds.bK);
        futureAssignmentLabel.setText(SchooxUtils.translate("Future Assignment"));
        futureAssignmentOptionalLabel = v.findViewById(ViewIds.cK);
        futureAssignmentOptionalLabel.setText("(" + SchooxUtils.translate("Optional") + ")");
        futureAssignmentHint = v.findViewById(ViewIds.aK);
        // Types other than course and curriculum keep the hint the layout provides.
        if (assignmentType.equalsIgnoreCase("course")) {
            futureAssignmentHint.setText(SchooxUtils.translate("The course will be assigned on"));
        }
        else if (assignmentType.equalsIgnoreCase("curriculum")) {
            futureAssignmentHint.setText(SchooxUtils.translate("The curriculum will be assigned on"));
        }
        dateText = v.findViewById(ViewIds.yD);
        clearDateButton = v.findViewById(ViewIds.n4);
        // Clearing the future date also resets the button label. With selectionsCount 1 it reads
        // Assign 1 Employee and with 3 it reads Assign 3 Employees, both words translated. Save
        // comes back only when no upload is unfinished; with no schedule date, the due date cannot
        // fall before it.
        clearDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateText.setText("");
                dateText.setHint("Date");
                setDateError(false);
                callbacks.setScheduleEnabled(false);
                callbacks.updateFutureDate("");
                String suffix = selectionsCount == 1 ? "Employee" : "Employees";
                suffix = SchooxUtils.translate(suffix);
                callbacks.updateAssignButton(String.format(SchooxUtils.translate("Assign %1$d %2$s"), selectionsCount, suffix));
                if (!hasIncompleteAttachments()) {
                    callbacks.setSaveEnabled(true);
                }
            }
        });

        prerequisitesLayout = v.findViewById(ViewIds.LC);
        prerequisitesLabel = v.findViewById(ViewIds.iN);
        prerequisitesLabel.setText(SchooxUtils.translate("Prerequisites"));
        prerequisitesSubLabel = v.findViewById(ViewIds.hN);
        prerequisitesSubLabel.setText(SchooxUtils.translate("Assign also all prerequisites"));
        prerequisitesSwitch = v.findViewById(ViewIds.DC);

        completedCourseLayout = v.findViewById(ViewIds.IC);
        completedCourseLabel = v.findViewById(ViewIds.IH);
        completedCourseLabel.setText(SchooxUtils.translate("Completed Course"));
        completedCourseSubLabel = v.findViewById(ViewIds.HH);
        completedCourseSubLabel.setText(SchooxUtils.translate("Exclude users that have completed the course"));
        excludeCompletedSwitch = v.findViewById(ViewIds.uC);

        unassignLayout = v.findViewById(ViewIds.Pg);
        unassignRelativeLayout = v.findViewById(ViewIds.OC);
        unassignLabel = v.findViewById(ViewIds.QO);
        unassignLabel.setText(SchooxUtils.translate("Unassign users once due date is missed"));
        unassignSwitch = v.findViewById(ViewIds.HC);

        highPriorityLayout = v.findViewById(ViewIds.sh);
        highPriorityLabel = v.findViewById(ViewIds.nK);
        highPriorityLabel.setText(SchooxUtils.translate("High Priority"));
        highPriorityOptionalLabel = v.findViewById(ViewIds.AM);
        highPriorityOptionalLabel.setText(SchooxUtils.translate("(Optional)"));
        highPriorityDaysLayout = v.findViewById(ViewIds.th);
        highPriorityDescription = v.findViewById(ViewIds.AG);
        highPriorityDescription.setText(SchooxUtils.translate("The announcement will be in high priority for"));
        highPriorityDaysInput = v.findViewById(ViewIds.bJ);
        highPriorityDaysInput.setHint(SchooxUtils.translate("eg. 10"));
        highPriorityDaysUpButton = v.findViewById(ViewIds.R0);
        highPriorityDaysUpButton.setText("\u25B2");
        highPriorityDaysDownButton = v.findViewById(ViewIds.O0);
        highPriorityDaysDownButton.setText("\u25BC");
        highPriorityDaysLabel = v.findViewById(ViewIds.dJ);
        highPriorityDaysLabel.setText(SchooxUtils.translate("days"));
        highPriorityTitleLabel = v.findViewById(ViewIds.mK);
        highPriorityTitleLabel.setText(SchooxUtils.translate("High Priority"));

        highPrioritySwitch = v.findViewById(ViewIds.wC);
        sendCopyLayout = v.findViewById(ViewIds.NC);
        sendCopyLabel = v.findViewById(ViewIds.dO);
        sendCopyLabel.setText(SchooxUtils.translate("Send copy to Inbox?"));
        sendCopyDescription = v.findViewById(ViewIds.cO);
        sendCopyDescription.setText(SchooxUtils.translate("The announcement will be also sent to selected recipients as a personal mesage and mobile push notification"));
        sendCopyToInboxSwitch = v.findViewById(ViewIds.FC);

        if (assignmentType.equalsIgnoreCase("course")) {
            dueDateDescription.setText(SchooxUtils.translate("The course has to be completed in"));
            specificDateDescription.setText(SchooxUtils.translate("The course has to be completed by"));
        }
        else if (assignmentType.equalsIgnoreCase("curriculum")) {
            dueDateDescription.setText(SchooxUtils.translate("The curriculum has to be completed in"));
            specificDateDescription.setText(SchooxUtils.translate("The curriculum has to be completed by"));
        }

        // These four plain switches pass their state straight to the host, with the section marked
        // as offered.
        unassignSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.updateUnassign(true, isChecked);
            }
        });

        excludeCompletedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.updateExcludeCompleted(true, isChecked);
            }
        });

        prerequisitesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.updatePrerequisites(true, isChecked);
            }
        });

        sendCopyToInboxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.updateSendCopy(true, isChecked);
            }
        });

        // Moves between the days input and the date input. When checked, it hides the days input
        // and the specific date row and reports type 2 with the current date text; when unchecked,
        // it reports type 1 with the days text. The unassign option follows whichever value is now
        // active, and days mode validates with -1, so only a specific date can raise the date
        // error.
        specificDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.r8));
                if (isChecked) {
                    dueDateInputLayout.setVisibility(View.GONE);
                    specificDateLayout.setVisibility(View.GONE);
                    specificDateInputLayout.setVisibility(View.VISIBLE);
                    callbacks.updateDueDate(2, specificDateInput.getText().toString());
                    updateSwitchesState(!specificDateInput.getText().toString().isEmpty());
                    validateDueDate(scheduleMillis, specificDueMillis);
                }
                else {
                    dueDateInputLayout.setVisibility(View.VISIBLE);
                    specificDateLayout.setVisibility(View.VISIBLE);
                    specificDateInputLayout.setVisibility(View.GONE);
                    callbacks.updateDueDate(1, daysInput.getText().toString());
                    updateSwitchesState(!daysInput.getText().toString().isEmpty());
                    validateDueDate(scheduleMillis, -1);
                }
            }
        });

        // Opens a picker at the entered date. The result returns through onDateChosen with an id
        // other than 2.
        specificDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(specificDateInput.getText().toString());
            }
        });

        // Checks the storage permission first. If it is missing, the request uses code 4, and
        // onRequestPermissionsResult opens the picker once it is granted.
        addAttachmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchooxUtils.logDebug("upload file called");
                int permissionCheckWrite = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
                    SchooxUtils.logDebug("permission granted");
                    pickFile();
                }
                else {
                    SchooxUtils.logDebug("permission NOT granted");
                    PermissionHelper.requestPermission((SchooxActivity) getActivity(), 4);
                }
            }
        });

        // An empty field counts as 0, so the first press gives 1; otherwise the number goes up by
        // one, so 9 becomes 10. The new text passes through the daysInput watcher, which reports
        // it to the host.
        daysUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String days = daysInput.getText().toString();
                if (days.isEmpty()) {
                    daysInput.setText("1");
                }
                else {
                    long tempvalue = Long.parseLong(days);
                    tempvalue = tempvalue + 1;
                    daysInput.setText(String.valueOf(tempvalue));
                }
            }
        });

        // Lowers the count by one and clears the field at zero, so 2 becomes 1 and 1 becomes
        // empty. The watcher clears any text starting with 0, so a field with a number holds at
        // least 1.
        daysDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String days = daysInput.getText().toString();
                if (days.isEmpty()) {
                    daysInput.setText("");
                }
                else {
                    long tempvalue = Long.parseLong(days);
                    tempvalue = Math.abs(tempvalue - 1);
                    if (tempvalue == 0) {
                        daysInput.setText("");
                    }
                    else {
                        daysInput.setText(String.valueOf(tempvalue));
                    }
                }
            }
        });

        // Every change reaches the host. For announcements, non-empty text switches the input to
        // drawable C2; resetInputBackground is the public way to put drawable b7 back.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (assignmentType.equalsIgnoreCase("announcements")) {
                    if (!s.toString().isEmpty()) {
                        messageInput.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.C2));
                    }
                }
                callbacks.updateMessage(s.toString());
            }
        });

        // An empty field reports an empty due date and hides the unassign option. Text starting
        // with 0, such as 0 or 05, is cleared, and that setText runs this watcher again with empty
        // text, which reports the empty value. Any other text is reported as type 1 and allows the
        // unassign option.
        daysInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equalsIgnoreCase("")) {
                    callbacks.updateDueDate(1, "");
                    updateSwitchesState(false);
                }
                else if (s.toString().startsWith("0")) {
                    daysInput.setText("");
                    updateSwitchesState(false);
                }
                else {
                    callbacks.updateDueDate(1, s.toString());
                    updateSwitchesState(true);
                }
            }
        });

        // Uses the same stepping rules as the due date buttons, applied to the high priority days.
        highPriorityDaysUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String days = highPriorityDaysInput.getText().toString();
                if (days.isEmpty()) {
                    highPriorityDaysInput.setText("1");
                }
                else {
                    long tempvalue = Long.parseLong(days);
                    tempvalue = tempvalue + 1;
                    highPriorityDaysInput.setText(String.valueOf(tempvalue));
                }
            }
        });

        highPriorityDaysDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String days = highPriorityDaysInput.getText().toString();
                if (days.isEmpty()) {
                    highPriorityDaysInput.setText("");
                }
                else {
                    long tempvalue = Long.parseLong(days);
                    tempvalue = Math.abs(tempvalue - 1);
                    if (tempvalue == 0) {
                        highPriorityDaysInput.setText("");
                    }
                    else {
                        highPriorityDaysInput.setText(String.valueOf(tempvalue));
                    }
                }
            }
        });

        // Empty text is reported as 1 day, and text starting with 0 is cleared. Every call in this
        // watcher reports the section as offered and switched on.
        highPriorityDaysInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equalsIgnoreCase("")) {
                    callbacks.updateHighPriority(true, true, "1");
                }
                else if (s.toString().startsWith("0")) {
                    highPriorityDaysInput.setText("");
                    callbacks.updateHighPriority(true, true, "");
                }
                else {
                    callbacks.updateHighPriority(true, true, s.toString());
                }
            }
        });

        // Only announcements react to this switch; see toggleHighPriority.
        highPrioritySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleHighPriority(isChecked);
            }
        });

        // Opens the schedule picker with tomorrow as the earliest date and id 2, which
        // onDateChosen uses to tell it apart from the due date picker. A date already in the field
        // is parsed in the SchooxUtils time zone and passed in seconds, or -1 is passed when the
        // field is empty. A parse failure is logged and no picker opens.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);
                Date minDate = c.getTime();
                SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                dateFormatLocal.setTimeZone(SchooxUtils.getTimeZone());
                String date = dateText.getText().toString();
                DatePickerFragment newFragment = null;
                try {
                    newFragment = DatePickerFragment.newInstanceWithRange(AssignmentFragment.this, TextUtils.isEmpty(date) ? -1 : dateFormatLocal.parse(date).getTime() / 1000, minDate.getTime(), -1, 2);
                    newFragment.show(getFragmentManager(), "futureAssignmentDatePicker");
                }
                catch (ParseException e) {
                    SchooxUtils.logError(e);
                }
            }
        });
    }

    /**
     * The action string is stored under "action" and the category name under "type". Every check
     * in this class reads assignmentType as that name. Callbacks are held only in the field, not
     * in the arguments bundle, so a fragment recreated by the system takes its activity in onAttach.
     */
    public static AssignmentFragment newInstance(int selectionsCount, String type, long categoryId, String categoryName, AssignmentSettings sharedData, AssignmentCallbacks callbacks) {
        // The category id travels under the key id and later becomes assignmentId.
        AssignmentFragment dialog = new AssignmentFragment();
        dialog.callbacks = callbacks;
        Bundle args = new Bundle();
        args.putString("action", type);
        args.putString("type", categoryName);
        args.putInt("selectionsCount", selectionsCount);
        args.putSerializable("extra_data", sharedData);
        args.putLong("id", categoryId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Opens the specific due date picker with id 1, tomorrow as the minimum, and the current text
     * in seconds as the starting value, or -1 if the text is empty. Unparseable text prints the
     * stack trace and no picker appears.
     */
    private void showDatePicker(String date) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormatLocal.setTimeZone(SchooxUtils.getTimeZone());
        try {
            DatePickerFragment newFragment = DatePickerFragment.newInstanceWithMin(AssignmentFragment.this, TextUtils.isEmpty(date) ? -1 : dateFormatLocal.parse(date).getTime() / 1000, getTomorrowMillis(), 1);
            newFragment.show(getFragmentManager(), "datePicker");
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline, shows a dialog whose result goes to onDialogAction. When online, asks for any
     * MIME type through ACTION_GET_CONTENT, which replaces the ACTION_PICK action set in the
     * constructor, using request code 2, which onActivityResult checks.
     */
    private void pickFile() {
        if (!SchooxUtils.isOnline()) {
            AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                    .setId("noNetDialog")
                    .setMessage(SchooxUtils.translate("You need internet connection"))
                    .setOkText(SchooxUtils.translate("OK"))
                    .setData(null)
                    .build();
            dialog.show(getChildFragmentManager(), "noNetDialog");
        }
        else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Removes the first item with a matching id, if one exists. An unknown id leaves the list
     * unchanged, but the save state, the adapter and the host are still refreshed.
     */
    private void removeAttachment(ContentElementData attachment) {
        for (int i = 0; i < attachments.size(); ++i) {
            ContentElementData a = attachments.get(i);
            if (a.getId() == attachment.getId()) {
                attachments.remove(i);
                break;
            }
        }

        updateSaveState(attachments);

        if (getView() != null) {
            TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.r8));
        }

        attachmentAdapter.setItems(attachments);
        callbacks.updateAttachments(attachments);

    }

    /**
     * Decides which sections show and tells the host which options are offered, so the host's
     * flags match the visible switches. Unassigning a course hides everything except the
     * completed-course section, which shows only when the settings allow it. With settings
     * present, each other section follows its own settings flag, while the completed-course
     * section stays hidden.
     */
    private void updateSectionVisibility(AssignmentSettings extraData) {
        if (extraData != null) {
            boolean isUnassigning = assignmentType.equalsIgnoreCase("course") && "unassign".equalsIgnoreCase(assignmentAction);
            if (isUnassigning) {
                completedCourseLayout.setVisibility(extraData.getExcludeCompleted() ? View.VISIBLE : View.GONE);
                callbacks.updateExcludeCompleted(extraData.getExcludeCompleted(), false);
                prerequisitesLayout.setVisibility(View.GONE);
                callbacks.updatePrerequisites(false, false);
                dueDateLayout.setVisibility(View.GONE);
                futureAssignmentLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);
                highPriorityLayout.setVisibility(View.GONE);
                callbacks.updateHighPriority(false, false, "");
                sendCopyLayout.setVisibility(View.GONE);
                callbacks.updateSendCopy(false, false);
            }
            else {
                dueDateLayout.setVisibility(extraData.getDueDateShow() ? View.VISIBLE : View.GONE);
                futureAssignmentLayout.setVisibility(extraData.getFutureDateActive() ? View.VISIBLE : View.GONE);
                messageLayout.setVisibility(extraData.getMessageShow() ? View.VISIBLE : View.GONE);
                attachmentsLayout.setVisibility(extraData.getShowAttachment() ? View.VISIBLE : View.GONE);
                prerequisitesLayout.setVisibility(extraData.getIncludePrerequisites() ? View.VISIBLE : View.GONE);
                callbacks.updatePrerequisites(extraData.getIncludePrerequisites(), false);
                completedCourseLayout.setVisibility(View.GONE);
                callbacks.updateExcludeCompleted(false, false);
                highPriorityLayout.setVisibility(extraData.getHighPriority() ? View.VISIBLE : View.GONE);
                callbacks.updateHighPriority(extraData.getHighPriority(), false, "");
                sendCopyLayout.setVisibility(extraData.getAsMessage() ? View.VISIBLE : View.GONE);
                // When the settings offer send copy, its switch value starts on.
                callbacks.updateSendCopy(extraData.getAsMessage(), extraData.getAsMessage());
            }
        }
        else {
            // Without settings, course and curriculum get due date, schedule, message and
            // attachments; the listed event, virtual, group, share and invite kinds get only
            // message and attachments; announcements add high priority and send copy, with send
            // copy starting on.
            boolean isUnassigning = assignmentType.equalsIgnoreCase("course") && "unassign".equalsIgnoreCase(assignmentAction);
            if (isUnassigning) {
                dueDateLayout.setVisibility(View.GONE);
                futureAssignmentLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.GONE);
                highPriorityLayout.setVisibility(View.GONE);
                callbacks.updateHighPriority(false, false, "");
                sendCopyLayout.setVisibility(View.GONE);
                callbacks.updateSendCopy(false, false);
            }
            else if (assignmentType.equalsIgnoreCase("course") || assignmentType.equalsIgnoreCase("curriculum")) {
                dueDateLayout.setVisibility(View.VISIBLE);
                futureAssignmentLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.VISIBLE);
                attachmentsLayout.setVisibility(View.VISIBLE);
                highPriorityLayout.setVisibility(View.GONE);
                callbacks.updateHighPriority(false, false, "");
                sendCopyLayout.setVisibility(View.GONE);
                callbacks.updateSendCopy(false, false);
            }
            else if (assignmentType.equalsIgnoreCase("event_assign") || assignmentType.equalsIgnoreCase("event_unassign")
                    || assignmentType.equalsIgnoreCase("event_notify") || assignmentType.equalsIgnoreCase("virtual_assign")
                    || assignmentType.equalsIgnoreCase("virtual_unassign") || assignmentType.equalsIgnoreCase("virtual_notify")
                    || assignmentType.equalsIgnoreCase("event") || assignmentType.equalsIgnoreCase("virtual")
                    || assignmentType.equalsIgnoreCase("courseAnnouncement") || assignmentType.equalsIgnoreCase("group")
                    || assignmentType.equalsIgnoreCase("tpAnnouncement") || assignmentAction.equalsIgnoreCase("share_advanced")
                    || assignmentAction.equalsIgnoreCase("share_with_group") || assignmentType.equalsIgnoreCase("inviteEnroll")) {
                dueDateLayout.setVisibility(View.GONE);
                futureAssignmentLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                attachmentsLayout.setVisibility(View.VISIBLE);
                highPriorityLayout.setVisibility(View.GONE);
                callbacks.updateHighPriority(false, false, "");
                sendCopyLayout.setVisibility(View.GONE);
                callbacks.updateSendCopy(false, false);
            }
            else if (assignmentType.equalsIgnoreCase("announcements")) {
                dueDateLayout.setVisibility(View.GONE);
                futureAssignmentLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                attachmentsLayout.setVisibility(View.VISIBLE);
                highPriorityLayout.setVisibility(View.VISIBLE);
                callbacks.updateHighPriority(true, false, "");
                sendCopyLayout.setVisibility(View.VISIBLE);
                callbacks.updateSendCopy(true, true);
            }
            // Every path without settings ends here, so prerequisites and the completed-course
            // option are not offered in that case.
            prerequisitesLayout.setVisibility(View.GONE);
            callbacks.updatePrerequisites(false, false);
            completedCourseLayout.setVisibility(View.GONE);
            callbacks.updateExcludeCompleted(false, false);
        }
        // Hides the unassign option until a due date value is entered.
        updateSwitchesState(false);
    }

    /**
     * Only announcements show the days field. The days go to the host empty here and are filled in
     * later by the days watcher.
     */
    private void toggleHighPriority(boolean show) {
        if (assignmentType.equalsIgnoreCase("announcements")) {
            TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.r8));
            highPriorityDaysLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            callbacks.updateHighPriority(true, show, "");
        }
    }

    /**
     * updateSaveState reads the visibility of invalidDateError set here as the date error state.
     */
    private void setDateError(boolean hasError) {
        if (hasError) {
            invalidDateError.setVisibility(View.VISIBLE);
            specificDateInput.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.b7));
        }
        else {
            invalidDateError.setVisibility(View.GONE);
            specificDateInput.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.C2));
        }
    }

    /**
     * Acts only for courses whose action equals the string compared here; other cases leave the
     * unassign section and the host unchanged. The option shows only when a due date value exists
     * and extraData allows unassigning. In that case the host gets the switch's current value;
     * otherwise both flags are sent as false.
     */
    private void updateSwitchesState(boolean isEnabled) {
        boolean isAssigning = assignmentType.equalsIgnoreCase("course") && "assing".equalsIgnoreCase(assignmentAction);
        if (isAssigning) {
            TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.r8));
            unassignRelativeLayout.setVisibility(isEnabled && extraData.getUnassign() ? View.VISIBLE : View.GONE);
            unassignLayout.setVisibility(isEnabled && extraData.getUnassign() ? View.VISIBLE : View.GONE);
            if (isEnabled && extraData.getUnassign()) {
                callbacks.updateUnassign(true, unassignSwitch.isChecked());
            }
            else {
                callbacks.updateUnassign(false, false);
            }
        }
    }

    /**
     * Handles the file chosen in pickFile, which used request code 2. A cancelled result or one
     * without a Uri is ignored. FileLoadTask copies the content to a File, and the rest runs on
     * the main looper because it shows a snackbar and starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            if (data == null)
                return;

            if (data.getData() == null) {
                return;
            }

            new MediaFileUtils.FileLoadTask(getActivity(), data.getData(), new MediaFileUtils.OnFileLoadedListener() {
                @Override
                public void onFileLoaded(final File downloaded) {
                    new Handler(getActivity().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            String generatedFilename = StringUtils.generateFileName(downloaded.getName());
                            String mimeType = MediaFileUtils.getMimeType(Application_Schoox.getInstance().getApplicationContext(), data.getData());
                            SchooxUtils.logDebug("mime:" + mimeType);

                            // The check combines the MIME type resolved from the Uri with the
                            // extension of the generated file name. A rejected file is never
                            // uploaded.
                            boolean acceptedType = MediaFileUtils.isAllowedMimeType(mimeType, org.apache.commons.io.FilenameUtils.getExtension(generatedFilename));
                            if (!acceptedType) {
                                SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("File type not supported"));
                                return;
                            }

                            // Progress, state changes and completion come back to this fragment
                            // through UploadCallback.
                            UploadManager.getInstance().uploadFileWithTag(downloaded, generatedFilename, 0, false, false, AssignmentFragment.this, null, "");
                        }
                    });
                }
            }).execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps callbacks given to newInstance and uses the context only when none were set.
        if (callbacks == null && context instanceof AssignmentCallbacks) {
            callbacks = (AssignmentCallbacks) context;
        }
        // Scoped to the activity, so other fragments of the same activity get the same ViewModel
        // instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(AssignmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.Q3, null);
        if (savedInstanceState != null) { // Restore value of members from saved state
            assignmentAction = savedInstanceState.getString("action");
            assignmentType = savedInstanceState.getString("type");
            assignmentId = savedInstanceState.getLong("id", 0);
            extraData = (AssignmentSettings) savedInstanceState.getSerializable("extra_data");
            selectionsCount = savedInstanceState.getInt("selectionsCount");
        }
        else { // Default initialization - Get data passed in the arguments
            assignmentAction = getArguments().getString("action");
            assignmentType = getArguments().getString("type");
            assignmentId = getArguments().getLong("id", assignmentId);
            extraData = (AssignmentSettings) getArguments().getSerializable("extra_data");
            selectionsCount = getArguments().getInt("selectionsCount");
        }
        attachments = new ArrayList<>();
        pendingAttachment = new ContentElementData<>();

        initViews(v);

        updateSectionVisibility(extraData);

        // The ViewModel is shared with the activity, so its result is cleared before observing; an
        // observer registered on LiveData receives the latest stored value at once.
        viewModel.clearResult();
        viewModel.getAssignmentResult().observe(this, new Observer<Attachment>() {
            @Override
            public void onChanged(Attachment attachment) {
                // A non-null result becomes a finished row with status 100 and is merged by source
                // id, replacing the upload's progress row when both share that id. A null result
                // means registration failed, so the pending upload row is removed and a network
                // error is shown.
                if (attachment != null) {
                    ContentElementData contentElementData = new ContentElementData<>();
                    contentElementData.setId((int) attachment.getSourceId());
                    contentElementData.setType(8);
                    contentElementData.setImageUrl(attachment.getOriginal());
                    contentElementData.setRating(Double.parseDouble(attachment.getSize()));
                    contentElementData.setTitle(attachment.getFilename());
                    contentElementData.setSubtitle(attachment.getFilepath());
                    contentElementData.setStatus(100);
                    upsertAttachment(contentElementData);
                }
                else {
                    removeAttachment(pendingAttachment);
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 4 matches the request made from the add-attachments listener, and only the first
        // grant result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 4) {
            pickFile();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Writes the same keys newInstance uses, so onCreateView reads either bundle the same way.
        // Attachments and chosen dates are not saved.
        bundle.putString("action", assignmentAction);
        bundle.putString("type", assignmentType);
        bundle.putSerializable("extra_data", extraData);
        bundle.putLong("id", assignmentId);
        bundle.putInt("selectionsCount", selectionsCount);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDateChosen(long ts, long currentEditedElementId) {
        // 2 identifies the future assignment picker, anything else the specific due date picker
        if (currentEditedElementId == 2) {
            scheduleMillis = ts;
            dateText.setText(DateUtils.formatTimestamp(ts * 1000, "yyyy-MM-dd"));
            callbacks.updateAssignButton(SchooxUtils.translate("Schedule Assignment"));
            callbacks.updateFutureDate(dateText.getText().toString());
            callbacks.setScheduleEnabled(true);
        }
        else {
            specificDueMillis = ts;
            setSpecificDate(ts * 1000);
        }
        validateDueDate(scheduleMillis, specificDateSwitch.isChecked() ? specificDueMillis : -1);
    }

    @Override
    public void onCanceled(ContentElementData attachment) {
        removeAttachment(attachment);
    }

    @Override
    public void onDeleteUpload(ContentElementData attachment) {
        removeAttachment(attachment);
        UploadManager.getInstance().cancelTransfer(attachment.getId());
    }

    @Override
    public void onCancelUpload(ContentElementData attachment) {
        removeAttachment(attachment);
        UploadManager.getInstance().cancelTransfer(attachment.getId());
    }

    @Override
    public void onDialogAction(String id, boolean ok, Serializable data) {

    }

    @Override
    public void onCompleted(ContentElementData attachReady) {
        pendingAttachment = attachReady;
        // UploadManager's item holds the file's name in imageUrl, the storage key in title, the size in rating and the MIME type in date.
        viewModel.uploadAttachment(assignmentId, attachReady.getImageUrl(), attachReady.getTitle(), attachReady.getRating().longValue(), attachReady.getDate(), attachReady.getId());
    }

    @Override
    public void onProgress(ContentElementData elementData) {
        upsertAttachment(elementData);
    }

    @Override
    public void onStateChanged(ContentElementData elementData, TransferState state) {
        if ("IN_PROGRESS".equalsIgnoreCase(state.name()) || "FAILED".equalsIgnoreCase(state.name())) {
            upsertAttachment(elementData);
        }
    }

    /**
     * Applies drawable b7 to the message field, the same drawable setDateError puts on the date
     * input for an error. The message watcher switches to C2 once announcement text is typed.
     */
    public void resetInputBackground() {
        messageInput.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.b7));
    }
}
