/*
 * Lets the user edit the title and description of one course element in a dialog, then passes the
 * edited element back with its list index. The element and index are read from the arguments each
 * time the view is built, and the fields are prefilled from the element. Save writes the text into
 * that element, notifies the listener and dismisses.
 */
package core.schoox.course_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class EditLectureDialog extends AppCompatDialogFragment {
    private Button saveButton;
    private EditText titleField;
    private EditText descriptionField;
    private SaveListener listener;
    private CourseElement lecture;
    private int index;

    /**
     * The lecture and index travel in the arguments, so a dialog the system recreates keeps them;
     * the listener is held only in a field, so after recreation Save only closes the dialog.
     */
    public static EditLectureDialog newInstance(SaveListener listener, CourseElement lecture, int index) {
        EditLectureDialog dialog = new EditLectureDialog();
        Bundle args = new Bundle();
        args.putSerializable("lecture", lecture);
        args.putInt("index", index);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialogEditLecture, container);
        // Read from the arguments rather than kept from newInstance, so the values are present
        // even after the system recreates the dialog.
        lecture = (CourseElement) getArguments().getSerializable("lecture");
        index = getArguments().getInt("index");

        titleField = v.findViewById(ViewIds.titleInput);
        titleField.setTypeface(SchooxUtils.typeface);
        titleField.setHint(SchooxUtils.translate("Add Title"));

        descriptionField = v.findViewById(ViewIds.descriptionInput);
        descriptionField.setTypeface(SchooxUtils.typeface);
        descriptionField.setHint(SchooxUtils.translate("Add Description"));

        saveButton = v.findViewById(ViewIds.saveButton);
        saveButton.setTypeface(SchooxUtils.typeface);
        saveButton.setText(SchooxUtils.translate("Save"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is typed is stored, including empty text, and the element is changed
                // before the listener sees it.
                lecture.setTitle(titleField.getText().toString());
                lecture.setDescription(descriptionField.getText().toString());
                if (listener != null) {
                    // The index comes back unchanged so the receiver can tell which position the
                    // element came from.
                    listener.onLectureSaved(lecture, index);
                }
                dismiss();
            }
        });

        // Empty or missing values are not copied in, so the hints stay visible instead.
        if(lecture.getTitle() != null && !lecture.getTitle().equals("")) {
            titleField.setText(lecture.getTitle());
        }

        if(lecture.getDescription() != null && !lecture.getDescription().equals("")) {
            descriptionField.setText(lecture.getDescription());
        }

        return v;
    }

    public interface SaveListener {
        void onLectureSaved(CourseElement lecture, int index);
    }
}
