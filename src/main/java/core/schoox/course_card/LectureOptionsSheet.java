/*
 * Shows a bottom sheet of actions for one course element (delete, show or hide, and edit), with
 * each row hidden unless its flag allows it. newInstance stores the element, its position, the
 * three flags and the listener in fields. onCreateView falls back to the arguments when those
 * fields are empty. A tap on a row calls the listener with the option string, the element and its
 * position.
 */
package core.schoox.course_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class LectureOptionsSheet extends BottomSheetDialogFragment {

    private ImageView deleteIcon;
    private TextView deleteText;
    private RelativeLayout deleteRow;
    private RelativeLayout visibilityRow;
    private ImageView visibilityIcon;
    private TextView visibilityText;
    private OptionSelectedListener listener;
    private CourseElement element;
    private ImageView editIcon;
    private TextView editText;
    private RelativeLayout editRow;
    private Integer position;
    private boolean canDelete;
    private boolean canToggleVisibility;
    private boolean canEdit;

    /**
     * Must run before onCreateView touches any row, since it fills every view field.
     */
    private void bindViews(View v){
        deleteText = v.findViewById(ViewIds.deleteText);
        deleteIcon = v.findViewById(ViewIds.deleteIcon);
        deleteRow = v.findViewById(ViewIds.deleteRow);

        visibilityText = v.findViewById(ViewIds.visibilityText);
        visibilityIcon = v.findViewById(ViewIds.visibilityIcon);
        visibilityRow = v.findViewById(ViewIds.visibilityRow);

        editIcon = v.findViewById(ViewIds.editIcon);
        editText = v.findViewById(ViewIds.editText);
        editRow = v.findViewById(ViewIds.editRow);
    }

    /**
     * The option string is all that tells the listener which row was tapped: delete, visibility or
     * edit. With no listener the click is only logged.
     */
    private View.OnClickListener createOptionClickListener(String option){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchooxUtils.logDebug("click pressed");
                if(listener != null){
                    listener.onOptionSelected(option, element, position);
                }else{
                    if(listener == null) {
                        SchooxUtils.logDebug("null listener");
                    }else if(!(listener instanceof OptionSelectedListener)){
                        SchooxUtils.logDebug("listener is not OnOptionSelectedListener");
                    }
                }
            }
        };
    }

    /**
     * The element and the three flags are also kept in the arguments, so a recreated sheet still
     * shows them; the listener is kept only in a field, so clicks are then only logged.
     */
    public static LectureOptionsSheet newInstance(OptionSelectedListener listener, CourseElement element, Integer position,
                                                  boolean canDelete, boolean canToggleVisibility, boolean canEdit) {
        LectureOptionsSheet sheet = new LectureOptionsSheet();
        sheet.listener = listener;
        sheet.element = element;
        sheet.canDelete = canDelete;
        sheet.canToggleVisibility = canToggleVisibility;
        sheet.canEdit = canEdit;
        // The position is kept in the field only and is not put in the arguments.
        sheet.position = position;
        Bundle args = new Bundle();
        args.putSerializable("element", element);
        args.putBoolean("canToggleVisibility", canToggleVisibility);
        args.putBoolean("canDelete", canDelete);
        args.putBoolean("canEdit", canEdit);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet built by newInstance already has its element, so the arguments are read only
        // when the fields are empty after the system recreates the sheet.
        if (element == null && getArguments() != null) {
            element = (CourseElement) getArguments().getSerializable("element");
            canToggleVisibility = getArguments().getBoolean("canToggleVisibility");
            canDelete = getArguments().getBoolean("canDelete");
            canEdit = getArguments().getBoolean("canEdit");
        }
        View v = inflater.inflate(LayoutIds.sheetLectureOptions, container, false);

        bindViews(v);

        // Each row shows only when its flag allows the action.
        deleteRow.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        editRow.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        if(canToggleVisibility){
            visibilityRow.setVisibility(View.VISIBLE);
        }else{
            visibilityRow.setVisibility(View.GONE);
        }

        visibilityText.setTypeface(SchooxUtils.typeface);
        // The label and icon offer the opposite of the current state: a visible element offers
        // hiding, and a hidden one offers showing.
        if(element.isVisible()){
            visibilityText.setText(SchooxUtils.translate("Hide Lecture"));
            visibilityIcon.setImageResource(DrawableIds.iconHide);
        }else{
            visibilityText.setText(SchooxUtils.translate("Make Lecture Visible"));
            visibilityIcon.setImageResource(DrawableIds.iconVisible);
        }

        deleteText.setTypeface(SchooxUtils.typeface);
        deleteText.setText(SchooxUtils.translate("Delete Lecture"));

        // Listeners are attached even to rows set to GONE, but a GONE row receives no taps.
        deleteRow.setOnClickListener(createOptionClickListener("delete"));
        visibilityRow.setOnClickListener(createOptionClickListener("visibility"));

        editText.setTypeface(SchooxUtils.typeface);
        editText.setText(SchooxUtils.translate("Edit Lecture"));

        editRow.setOnClickListener(createOptionClickListener("edit"));

        return v;
    }

    /**
     * The position may be null, since it is an Integer and is not restored from the arguments.
     */
    public interface OptionSelectedListener {
        void onOptionSelected(String option, CourseElement element, Integer position);
    }
}
