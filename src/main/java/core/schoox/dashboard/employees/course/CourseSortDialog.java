/*
 * Shows a sort-and-filter dialog for a course's member list, working on its own two-entry copy of
 * the caller's S_Sorting list. onCreateDialog inflates the layout and binds every button. It tags
 * each option with the S_Sorting it stands for and highlights the entries already in the list.
 * Tapping a sort button replaces entry 0 and tapping a filter row replaces entry 1, updating the
 * highlight each time. Nothing reaches the caller until the apply button passes the list, a
 * default-sort flag and the stored position to FiltersListener, while taps on the surrounding
 * layouts dismiss without applying; the list and position survive recreation through the saved
 * bundle.
 */
package core.schoox.dashboard.employees.course;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.IdsGroupV;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseSortDialog extends AppCompatDialogFragment {
    private FrameLayout rootFrame;
    private LinearLayout contentLayout;
    private RelativeLayout dialogLayout;
    private LinearLayout backdropLayout;
    /**
     * Not written to the bundle; after recreation it is recovered in onCreateDialog only when the
     * context is Activity_CourseDashboardMembersListing, and otherwise it stays null.
     */
    private FiltersListener listener;
    private Button applyButton;

    private ImageButton dueAscButton;
    private ImageButton dueDescButton;
    private ImageButton nameAscButton;
    private ImageButton nameDescButton;
    private ImageButton enrolmentAscButton;
    private ImageButton enrolmentDescButton;
    private ImageButton completionAscButton;
    private ImageButton completionDescButton;
    private ImageButton expirationAscButton;
    private ImageButton expirationDescButton;
    private ImageButton progressAscButton;
    private ImageButton progressDescButton;
    private ImageButton timeAscButton;
    private ImageButton timeDescButton;


    private RadioButton allRadio;
    private RadioButton overdueRadio;
    private RadioButton completedOverdueRadio;
    private RadioButton onTimeRadio;
    private RadioButton requiredOnlyRadio;

    private FrameLayout allFrame;
    private FrameLayout overdueFrame;
    private FrameLayout completedOverdueFrame;
    private FrameLayout onTimeFrame;
    private FrameLayout requiredOnlyFrame;


    // Index 0 holds the sort option, index 1 the due date filter
    private List<S_Sorting> allSortings;
    /**
     * Opaque index received in newInstance, kept across recreation and handed back unchanged as
     * sortIndex when the user applies.
     */
    private int position;

    private TextView allLabel;
    private TextView overdueLabel;
    private TextView completedOverdueLabel;
    private TextView onTimeLabel;
    private TextView requiredOnlyLabel;

    private TextView nameLabel;
    private TextView enrolmentLabel;
    private TextView completionLabel;
    private TextView expirationLabel;
    private TextView dueLabel;
    private TextView progressLabel;
    private TextView timeLabel;


    /**
     * Attaches to each button pair the S_Sorting it selects and sets the shared label. Buttons
     * named Asc carry order -1 and those named Desc carry order 1, all with third argument 0. The
     * key strings here are the ones selectSortOption switches on, so a key changed here must be
     * changed there as well.
     */
    private void setupSortOptions() {
        nameAscButton.setTag(new S_Sorting(-1, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameDescButton.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        enrolmentAscButton.setTag(new S_Sorting(-1, "enrolment_date", 0, SchooxUtils.translate("Enrollment Date")));
        enrolmentLabel.setText(SchooxUtils.translate("Enrollment Date"));
        enrolmentDescButton.setTag(new S_Sorting(1, "enrolment_date", 0, SchooxUtils.translate("Enrollment Date")));

        completionAscButton.setTag(new S_Sorting(-1, "completion_date", 0, SchooxUtils.translate("Completion Date")));
        completionLabel.setText(SchooxUtils.translate("Completion Date"));
        completionDescButton.setTag(new S_Sorting(1, "completion_date", 0, SchooxUtils.translate("Completion Date")));

        dueAscButton.setTag(new S_Sorting(-1, "due_date", 0, SchooxUtils.translate("Due Date")));
        dueLabel.setText(SchooxUtils.translate("Due Date"));
        dueDescButton.setTag(new S_Sorting(1, "due_date", 0, SchooxUtils.translate("Due Date")));


        expirationAscButton.setTag(new S_Sorting(-1, "expiration_date", 0, SchooxUtils.translate("Expiration Date")));
        expirationLabel.setText(SchooxUtils.translate("Expiration Date"));
        expirationDescButton.setTag(new S_Sorting(1, "expiration_date", 0, SchooxUtils.translate("Expiration Date")));

        timeAscButton.setTag(new S_Sorting(-1, "time", 0, SchooxUtils.translate("Time")));
        timeLabel.setText(SchooxUtils.translate("Time"));
        timeDescButton.setTag(new S_Sorting(1, "time", 0, SchooxUtils.translate("Time")));

        progressAscButton.setTag(new S_Sorting(-1, "progress", 0, SchooxUtils.translate("Progress")));
        progressLabel.setText(SchooxUtils.translate("Progress"));
        progressDescButton.setTag(new S_Sorting(1, "progress", 0, SchooxUtils.translate("Progress")));
    }

    /**
     * True only when entry 0 has order 1 and key "name" (the tag on nameDescButton) and entry 1
     * has order 1 and key "dueDate" (the tag on allFrame). Example: [S_Sorting(1,"name",..),
     * S_Sorting(1,"dueDate",..)] gives true; tapping nameAscButton puts order -1 in entry 0 and
     * gives false. Expects at least two entries.
     */
    private boolean isNameAndDueSorted(List<S_Sorting> allSortings) {
        S_Sorting _s1 = allSortings.get(0);
        S_Sorting _s2 = allSortings.get(1);

        boolean _b1;
        boolean _b2;

        if (_s1.getOrder() == 1 && _s1.getKey().equals("name")) {
            _b1 = true;
        } else {
            _b1 = false;
        }
        if (_s2.getOrder() == 1 && _s2.getKey().equals("dueDate")) {
            _b2 = true;
        } else {
            _b2 = false;
        }
        return _b1 && _b2;
    }


    /**
     * The listener and list are set directly on the fields rather than passed as arguments, which
     * is why onCreateDialog and onSaveInstanceState must restore them after recreation.
     */
    public static CourseSortDialog newInstance(List<S_Sorting> allSortings, FiltersListener listener, int position) {
        CourseSortDialog instance = new CourseSortDialog();
        instance.listener = listener;
        // Copies the caller's list so the remove/add calls in the click listeners change only this
        // dialog's list; the caller's list is left as it was even when the dialog is dismissed
        // without applying. The list must hold at least two entries.
        instance.allSortings = new ArrayList<>(allSortings);
        instance.position = position;
        return instance;
    }

    /**
     * Also runs setupSortOptions, so this one call tags every sort button and filter row. Filter
     * rows carry orders 1 to 5, all keyed "dueDate" with third argument 1; selectFilterOption maps
     * the same numbers back to the radios.
     */
    private void setupDueFilters() {
        setupSortOptions();

        allFrame.setTag(new S_Sorting(1, "dueDate", 1, SchooxUtils.translate("All")));
        allLabel.setText(SchooxUtils.translate("All"));
        overdueFrame.setTag(new S_Sorting(2, "dueDate", 1, SchooxUtils.translate("Overdue")));
        overdueLabel.setText(SchooxUtils.translate("Overdue"));
        completedOverdueFrame.setTag(new S_Sorting(3, "dueDate", 1, SchooxUtils.translate("Completed Overdue")));
        completedOverdueLabel.setText(SchooxUtils.translate("Completed Overdue"));
        onTimeFrame.setTag(new S_Sorting(4, "dueDate", 1, SchooxUtils.translate("On Time")));
        onTimeLabel.setText(SchooxUtils.translate("On Time"));
        requiredOnlyFrame.setTag(new S_Sorting(5, "dueDate", 1, SchooxUtils.translate("Required Only")));
        requiredOnlyLabel.setText(SchooxUtils.translate("Required Only"));
    }

    /**
     * Highlights the current choice: entry 0 picks a sort button by order and key, entry 1 picks a
     * radio by order alone. Must run after the views are found and tagged.
     */
    private void applyInitialSelection(List<S_Sorting> allSortings) {
        selectSortOption(allSortings.get(0).getOrder(), allSortings.get(0).getKey());
        selectFilterOption(allSortings.get(1).getOrder());
    }

    private void clearSortSelection() {
        nameAscButton.setSelected(false);
        nameDescButton.setSelected(false);

        enrolmentAscButton.setSelected(false);
        enrolmentDescButton.setSelected(false);

        completionAscButton.setSelected(false);
        completionDescButton.setSelected(false);

        dueDescButton.setSelected(false);
        dueAscButton.setSelected(false);

        expirationDescButton.setSelected(false);
        expirationAscButton.setSelected(false);

        timeDescButton.setSelected(false);
        timeAscButton.setSelected(false);

        progressDescButton.setSelected(false);
        progressAscButton.setSelected(false);
    }

    private void clearFilterSelection() {
        allRadio.setChecked(false);
        overdueRadio.setChecked(false);
        completedOverdueRadio.setChecked(false);
        onTimeRadio.setChecked(false);
        requiredOnlyRadio.setChecked(false);
    }

    /**
     * Clears every sort button, then selects one: order -1 selects the Asc button of the key and
     * any other order selects the Desc button. Example: (1, "due_date") selects only
     * dueDescButton. An unknown key leaves every button unselected.
     */
    private void selectSortOption(int order, String key) {
        clearSortSelection();
        if (order == -1) {
            switch (key) {
                case "name":
                    nameAscButton.setSelected(true);
                    break;
                case "enrolment_date":
                    enrolmentAscButton.setSelected(true);
                    break;
                case "completion_date":
                    completionAscButton.setSelected(true);
                    break;
                case "due_date":
                    dueAscButton.setSelected(true);
                    break;
                case "expiration_date":
                    expirationAscButton.setSelected(true);
                    break;
                case "time":
                    timeAscButton.setSelected(true);

                    break;
                case "progress":
                    progressAscButton.setSelected(true);

                    break;
                default:
                    break;
            }
        } else {
            switch (key) {
                case "name":
                    nameDescButton.setSelected(true);
                    break;
                case "enrolment_date":
                    enrolmentDescButton.setSelected(true);
                    break;
                case "completion_date":
                    completionDescButton.setSelected(true);
                    break;
                case "due_date":
                    dueDescButton.setSelected(true);
                    break;
                case "expiration_date":
                    expirationDescButton.setSelected(true);
                    break;
                case "time":
                    timeDescButton.setSelected(true);

                    break;
                case "progress":
                    progressDescButton.setSelected(true);

                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Radios are unchecked by hand first, so only the row with this number ends up checked; orders
     * outside 1 to 5 leave none checked.
     */
    private void selectFilterOption(int order) {
        clearFilterSelection();
        if (order == 1) {
            allRadio.setChecked(true);
        } else if (order == 2) {
            overdueRadio.setChecked(true);

        } else if (order == 3) {
            completedOverdueRadio.setChecked(true);

        } else if (order == 4) {
            onTimeRadio.setChecked(true);

        } else if (order == 5) {
            requiredOnlyRadio.setChecked(true);

        }
    }

    private void setupFilterOptions() {
        setupDueFilters();
    }

    /**
     * Public entry to isNameAndDueSorted; the apply listener uses it to compute the flag sent
     * along with the applied list.
     */
    public boolean hasDefaultSort(List<S_Sorting> allSortings) {
        return isNameAndDueSorted(allSortings);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(LayoutIds.courseMembersSortDialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder
                (context, IdsGroupV.dialogTheme).setView(v);

        // On recreation the framework builds the fragment without newInstance, so the list and
        // position come back from the keys written in onSaveInstanceState, and the listener is
        // fetched as the fragment tagged "listing".
        if (savedInstanceState != null) {
            allSortings = savedInstanceState.getParcelableArrayList("allFilters");
            position = savedInstanceState.getInt("position");
            if (context instanceof Activity_CourseDashboardMembersListing) {
                this.listener = (FiltersListener) ((Activity_CourseDashboardMembersListing) context).getSupportFragmentManager().findFragmentByTag("listing");

            }
        }

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootFrame = (FrameLayout) v.findViewById(ViewIds.sortRootFrame);
        // Taps on the root, content, backdrop and container layouts close the dialog without
        // calling the listener; the buttons and rows inside handle their own clicks.
        rootFrame.setOnClickListener(dismissListener);

        contentLayout = (LinearLayout) v.findViewById(ViewIds.sortContent);
        contentLayout.setOnClickListener(dismissListener);

        backdropLayout = (LinearLayout) v.findViewById(ViewIds.sortBackdrop);
        backdropLayout.setOnClickListener(dismissListener);

        dialogLayout = (RelativeLayout) v.findViewById(ViewIds.sortDialogContainer);
        dialogLayout.setOnClickListener(dismissListener);

        nameAscButton = v.findViewById(ViewIds.sortNameAsc);
        nameAscButton.setOnClickListener(sortListener);
        nameLabel = v.findViewById(ViewIds.sortNameLabel);
        nameDescButton = v.findViewById(ViewIds.sortNameDesc);
        nameDescButton.setOnClickListener(sortListener);


        enrolmentAscButton = v.findViewById(ViewIds.sortEnrolmentAsc);
        enrolmentAscButton.setOnClickListener(sortListener);
        enrolmentLabel = v.findViewById(ViewIds.sortEnrolmentLabel);
        enrolmentDescButton = v.findViewById(ViewIds.sortEnrolmentDesc);
        enrolmentDescButton.setOnClickListener(sortListener);
        // Set visible here whatever its state in the layout, so the due-date sort row is shown in
        // this dialog.
        LinearLayout _dueContainer = v.findViewById(ViewIds.sortDueContainer);
        _dueContainer.setVisibility(View.VISIBLE);

        completionAscButton = v.findViewById(ViewIds.sortCompletionAsc);
        completionAscButton.setOnClickListener(sortListener);
        completionLabel = v.findViewById(ViewIds.sortCompletionLabel);
        completionDescButton = v.findViewById(ViewIds.sortCompletionDesc);
        completionDescButton.setOnClickListener(sortListener);

        dueAscButton = v.findViewById(ViewIds.sortDueAsc);
        dueAscButton.setOnClickListener(sortListener);
        dueLabel = v.findViewById(ViewIds.sortDueLabel);
        dueDescButton = v.findViewById(ViewIds.sortDueDesc);
        dueDescButton.setOnClickListener(sortListener);

        progressAscButton = v.findViewById(ViewIds.sortProgressAsc);
        progressAscButton.setOnClickListener(sortListener);
        progressLabel = v.findViewById(ViewIds.sortProgressLabel);
        progressDescButton = v.findViewById(ViewIds.sortProgressDesc);
        progressDescButton.setOnClickListener(sortListener);

        timeAscButton = v.findViewById(ViewIds.sortTimeAsc);
        timeAscButton.setOnClickListener(sortListener);
        timeLabel = v.findViewById(ViewIds.sortTimeLabel);


        timeDescButton = v.findViewById(ViewIds.sortTimeDesc);
        timeDescButton.setOnClickListener(sortListener);
        expirationAscButton = v.findViewById(ViewIds.sortExpirationAsc);
        expirationAscButton.setOnClickListener(sortListener);
        expirationLabel = v.findViewById(ViewIds.sortExpirationLabel);

        expirationDescButton = v.findViewById(ViewIds.sortExpirationDesc);
        expirationDescButton.setOnClickListener(sortListener);

        // Filter clicks are taken on the frames, not the radios; the frames carry the S_Sorting
        // tags, and the radios are only checked through selectFilterOption.
        allRadio = v.findViewById(ViewIds.filterAllRadio);
        allFrame = v.findViewById(ViewIds.filterAllFrame);
        allFrame.setOnClickListener(filterListener);
        allLabel = v.findViewById(ViewIds.filterAllLabel);

        overdueRadio = v.findViewById(ViewIds.filterOverdueRadio);
        overdueFrame = v.findViewById(ViewIds.filterOverdueFrame);
        overdueFrame.setOnClickListener(filterListener);
        overdueLabel = v.findViewById(ViewIds.filterOverdueLabel);

        completedOverdueRadio = v.findViewById(ViewIds.filterCompletedOverdueRadio);
        completedOverdueFrame = v.findViewById(ViewIds.filterCompletedOverdueFrame);
        completedOverdueFrame.setOnClickListener(filterListener);
        completedOverdueLabel = v.findViewById(ViewIds.filterCompletedOverdueLabel);

        onTimeRadio = v.findViewById(ViewIds.filterOnTimeRadio);
        onTimeFrame = v.findViewById(ViewIds.filterOnTimeFrame);
        onTimeFrame.setOnClickListener(filterListener);
        onTimeLabel = v.findViewById(ViewIds.filterOnTimeLabel);

        requiredOnlyRadio = v.findViewById(ViewIds.filterRequiredOnlyRadio);
        requiredOnlyFrame = v.findViewById(ViewIds.filterRequiredOnlyFrame);
        requiredOnlyFrame.setOnClickListener(filterListener);
        requiredOnlyLabel = v.findViewById(ViewIds.filterRequiredOnlyLabel);

        applyButton = (Button) v.findViewById(ViewIds.sortApplyButton);
        applyButton.setOnClickListener(applyListener);

        // Tags and labels are set only after every view above is found, and the initial selection
        // only after the tags, since both use the fields assigned above.
        setupFilterOptions();

        applyInitialSelection(allSortings);

        return dialog;

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because allSortings is an ArrayList wherever it is assigned: the copy
        // made in newInstance and the list read back from the bundle.
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) allSortings);
        outState.putInt("position", position);

    }

    /**
     * Sends the working list, whether it matches the name/"All" default, and the stored position,
     * then closes. This is the only path by which choices leave the dialog.
     */
    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isNameAndDueSorted = hasDefaultSort(allSortings);
            listener.onFiltersApplied(allSortings, isNameAndDueSorted, position);
            dismiss();
        }
    };

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Reads the tag set in setupSortOptions, updates the highlight, and swaps that item into slot
     * 0, so the list keeps exactly two entries.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting item = (S_Sorting) v.getTag();
            selectSortOption(item.getOrder(), item.getKey());
            allSortings.remove(0);
            allSortings.add(0, item);
        }
    };

    /**
     * Works like the sort listener but for slot 1, using the tag that setupDueFilters put on the
     * tapped frame.
     */
    private View.OnClickListener filterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting item = (S_Sorting) v.getTag();
            selectFilterOption(item.getOrder());
            allSortings.remove(1);
            allSortings.add(1, item);
        }
    };

    /**
     * Receives the chosen list, the default-sort flag and, as sortIndex, the position given to
     * newInstance.
     */
    public interface FiltersListener {
        void onFiltersApplied(List<S_Sorting> items, boolean isNameAndDueSorted, int sortIndex);

    }
}
