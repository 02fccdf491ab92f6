/*
 * Dialog fragment that asks for a course id and opens Activity_EmailCourseCard for it.
 * onCreateDialog inflates a text input layout into an AlertDialog with no title and a transparent
 * background, then sets translated title and button labels. Cancel dismisses the dialog. OK parses
 * the typed text as an int and starts the activity with the extras courseid and fromPush false. If
 * parsing or starting fails, a hint message replaces the input text and the dialog stays open.
 */
package core.schoox.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.utils.SchooxUtils;

public class CourseIdDialog extends AppCompatDialogFragment {

	private EditText courseIdInput;
	private TextView okButton;
	
	/**
	 * The arguments bundle is empty because the dialog needs no input values.
	 */
	public static CourseIdDialog newInstance() {
		Bundle args = new Bundle();
		CourseIdDialog dialog = new CourseIdDialog();
		dialog.setArguments(args);
		return dialog;
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(LayoutIds.dialogTextInput, null);
		Dialog dialog = new AlertDialog.Builder(context, StyleIds.dialogTheme)
                .setView(v).create();
        // With the title area removed and the background transparent, only the inflated layout's
        // own title and shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		((TextView) v.findViewById(ViewIds.dialogTitle)).setText(SchooxUtils.translate("Type course id (number)"));
		courseIdInput = (EditText) v.findViewById(ViewIds.dialogInput);
		TextView cancelButton = (TextView) v.findViewById(ViewIds.cancelButton);
		cancelButton.setText(SchooxUtils.translate("Cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		okButton = (TextView) v.findViewById(ViewIds.okButton);
		okButton.setText(SchooxUtils.translate("OK"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Integer.parseInt throws on empty text, non-digits or values beyond int
					// range, such as "12a" or "3000000000", and the catch handles all of them.
					int courseId = Integer.parseInt(courseIdInput.getText().toString());
					Intent homepageIntent = new Intent(getContext(), Activity_EmailCourseCard.class);
					Bundle b = new Bundle();
					b.putInt("courseid", courseId);
					b.putBoolean("fromPush", false);
					homepageIntent.putExtras(b);
					startActivity(homepageIntent);
				} catch (Exception e) {
					// The message overwrites what was typed. Pressing OK again without editing
					// fails the parse and writes the same message again.
					courseIdInput.setText("Please type only the course id");
				}
			}
		});

        return dialog;
	}
}
