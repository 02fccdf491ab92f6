/*
 * Shows a bottom sheet of lecture actions whose rows depend on the lecture's progress and the
 * dashboard flag. Values come from the arguments on each onCreateView. A row tap passes its option
 * name, the courseId value and the lecture to the listener, which is taken from the parent
 * fragment when that fragment implements OptionSelectedListener.
 */
package core.schoox.dashboard.employees.course_steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class StepOptionsSheet extends BottomSheetDialogFragment {

    private RelativeLayout markAllRow, completionTimeRow, markRequiredRow;
    private TextView markAllLabel, completionTimeLabel, markRequiredLabel;
    private String courseId;
    private boolean isMyDashboard;
    private Lecture lecture;
    private OptionSelectedListener listener;

    /**
     * Must run before the labels and rows are configured in onCreateView.
     */
    private void bindViews(View section) {
        markAllLabel = section.findViewById(ViewIds.markAllLabel);
        completionTimeLabel = section.findViewById(ViewIds.completionTimeText);
        markRequiredLabel = section.findViewById(ViewIds.markRequiredLabel);

        markAllRow = section.findViewById(ViewIds.markAllRow);
        completionTimeRow = section.findViewById(ViewIds.completionTimeRow);
        markRequiredRow = section.findViewById(ViewIds.markRequiredRow);
    }

    /**
     * Builds one click handler per row that carries its fixed option name; with no listener the
     * click is only logged.
     */
    private View.OnClickListener createOptionListener(final String option) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchooxUtils.logDebug("click pressed");
                if (listener != null) {
                    listener.onOptionSelected(option, courseId, lecture);
                } else if (listener == null) {
                    SchooxUtils.logDebug("null listener");
                } else if (!(listener instanceof OptionSelectedListener)) {
                    SchooxUtils.logDebug("listener is not OnOptionSelectedListener");
                }
            }
        };
    }

    /**
     * The values travel in the arguments, so a sheet recreated by the system keeps them. The
     * listener is only a field, so the sheet takes its parent fragment when that is a listener.
     */
    public static StepOptionsSheet newInstance(OptionSelectedListener listener, String courseId, boolean isMyDashboard, Lecture lecture) {
        StepOptionsSheet fragment = new StepOptionsSheet();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putBoolean("isMyDashboard", isMyDashboard);
        args.putSerializable("lecture", lecture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.sheetStepLectureOptions, container, false);

        bindViews(rootView);
        courseId = getArguments().getString("courseId");
        isMyDashboard = getArguments().getBoolean("isMyDashboard");
        lecture = (Lecture) getArguments().getSerializable("lecture");
        // When the parent fragment is a listener, it replaces the one given to newInstance; for a
        // sheet shown in a fragment's child manager, that parent is the fragment itself.
        if (getParentFragment() instanceof OptionSelectedListener) {
            listener = (OptionSelectedListener) getParentFragment();
        }

        // A retained instance is kept across configuration changes, so its listener field survives
        // as well.
        setRetainInstance(true);

        markAllLabel.setText(SchooxUtils.translate("Mark as completed"));
        // Progress is a string parsed as a double and truncated: "99.6" gives 99 and shows the
        // mark row, while "100" or "100.0" gives 100 and hides it. A non-numeric progress makes
        // parseDouble throw.
        boolean showAction = (int) Double.parseDouble(lecture.getProgress()) != 100;
        markAllRow.setVisibility(showAction ? View.VISIBLE : View.GONE);
        markAllRow.setOnClickListener(createOptionListener("markAll"));

        completionTimeLabel.setText(SchooxUtils.translate("Completion Time"));
        completionTimeRow.setOnClickListener(createOptionListener("completionTime"));
        // Shown exactly when the mark row is hidden, so one of the two always appears.
        completionTimeRow.setVisibility(!showAction ? View.VISIBLE : View.GONE);

        markRequiredLabel.setText(SchooxUtils.translate("Mark only required as completed"));
        markRequiredRow.setOnClickListener(createOptionListener("markRequired"));
        // Depends only on isMyDashboard, not on progress.
        markRequiredRow.setVisibility(isMyDashboard ? View.VISIBLE : View.GONE);

        return rootView;
    }

    /**
     * The second parameter, named page, receives the courseId value from the arguments.
     */
    public interface OptionSelectedListener {
        void onOptionSelected(String option, String page, Lecture lecture);
    }
}
