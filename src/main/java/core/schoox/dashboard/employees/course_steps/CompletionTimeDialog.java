/*
 * Shows a dialog with no title in which a lecture's completion time is edited as an H:MM:SS
 * string, checked on every edit and colored valid or invalid. onCreateDialog takes the lecture
 * from the arguments or the saved state, fills the input and wires Save and Cancel. Save writes
 * the text onto the lecture, hands the lecture to the listener and dismisses. The lecture, input
 * and button fields are set in onCreateDialog and read by validateTime, so validation only works
 * once the dialog is built, and onSaveInstanceState writes the lecture back for the next creation.
 */
package core.schoox.dashboard.employees.course_steps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompletionTimeDialog extends AppCompatDialogFragment {
    /**
     * Set in onCreateDialog; validateTime uses it to look up the input colors.
     */
    private Context context;
    private EditText timeInput;
    private TextView saveButton;
    private Lecture lecture;
    private CompletionTimeListener listener;

    /**
     * Accepts one or two hour digits, then minutes and seconds from 00 to 59: "1:05:30" and
     * "12:59:59" match, while "1:5:30" and "123:00:00" do not. A match gets the valid color and
     * enables Save, and other non-empty text gets the invalid color and disables Save. Empty text
     * only stores "0:00:00" on the lecture and leaves the color and the button as they were.
     */
    private void validateTime() {
        Pattern pattern = Pattern.compile("^[0-9]{1,2}:[0-5][0-9]:[0-5][0-9]$");
        Matcher matcher = pattern.matcher(timeInput.getText().toString());
        if (matcher.matches()) {
            timeInput.setTextColor(context.getResources().getColor(ColorIds.validInput));
            saveButton.setEnabled(true);
        } else if (timeInput.getText().toString().isEmpty()) {
            lecture.setTime("0:00:00");
        } else {
            timeInput.setTextColor(context.getResources().getColor(ColorIds.invalidInput));
            saveButton.setEnabled(false);
        }
    }

    /**
     * The listener is kept only in a field, not in the arguments, so a fragment recreated by the
     * system looks it up again as the steps fragment tagged "courseSteps". The lecture goes into
     * the arguments so it survives recreation.
     */
    public static CompletionTimeDialog newInstance(Lecture lecture, CompletionTimeListener listener) {
        CompletionTimeDialog fragment = new CompletionTimeDialog();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("lecture", lecture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View layout = inflater.inflate(LayoutIds.dialogCompletionTime, null);
        Dialog popup = new AlertDialog.Builder(context, StyleIds.alertDialogTheme)
                .setView(layout)
                .create();
        // Drops the window title so only the inflated layout shows; this has to be requested
        // before the dialog's content is set.
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so the window paints no background of its own behind
        // the layout.
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A null state means first creation, so the lecture comes from the arguments set in
        // newInstance; otherwise it comes from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            lecture = (Lecture) getArguments().getSerializable("lecture");
        } else {
            lecture = (Lecture) savedInstanceState.getSerializable("lecture");
            // The steps screen shows this dialog and puts a new steps fragment in place when it is
            // recreated.
            if (context instanceof Activity_CourseSteps)
                listener = (CompletionTimeListener) ((Activity_CourseSteps) context).getSupportFragmentManager().findFragmentByTag("courseSteps");
        }
        TextView titleView = layout.findViewById(ViewIds.dialogTitle);
        titleView.setText(SchooxUtils.translate("Completion Time"));
        timeInput = layout.findViewById(ViewIds.completionTimeText);
        // The text is set before the watcher is added, so the initial time is not validated and
        // Save keeps its layout state until the first edit.
        timeInput.setText(lecture.getTime());
        timeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateTime();
            }
        });
        saveButton = layout.findViewById(ViewIds.saveButton);
        String txt = SchooxUtils.translate("Save");
        saveButton.setText(txt);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw input is saved as typed; empty input is saved as "0:00:00".
                String time = timeInput.getText().toString();
                lecture.setTime(time.isEmpty() ? "0:00:00" : time);
                // Without a listener, Save only changes this dialog's lecture and then closes.
                if (listener != null) {
                    listener.onCompletionTimeSaved(lecture);
                }
                dismiss();
            }
        });
        TextView cancelButton = layout.findViewById(ViewIds.cancelButton);
        txt = SchooxUtils.translate("Cancel");
        cancelButton.setText(txt);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return popup;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the lecture with any time set by Save or by validateTime's empty case, for
        // onCreateDialog to read back.
        outState.putSerializable("lecture", lecture);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Receives the lecture after Save, with its time already taken from the input.
     */
    public interface CompletionTimeListener {
        void onCompletionTimeSaved(Lecture lecture);
    }
}
