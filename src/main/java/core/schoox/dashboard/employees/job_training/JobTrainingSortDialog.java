/*
 * Builds a sort-and-filter dialog for a job training member listing. Its state is a three-slot
 * list of S_Sorting values: slot 0 holds the column sort (name, trainees' open tasks or trainers'
 * open tasks, each ascending or descending), slot 1 holds the filter-by choice from the filter
 * list, and slot 2 holds the due-date option. onCreateDialog binds the views, setupSortSections
 * tags each control with the S_Sorting it stands for, and applySortings shows the current list in
 * the UI. Each click handler reads the tapped view's tag, updates the highlighted control and
 * replaces its slot in place. Apply hands the list, a default flag and the caller's index to the
 * SortingListener, and the list, filter options and index are kept in the saved instance state
 * across recreation.
 */
package core.schoox.dashboard.employees.job_training;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FilterAdapter.FilterListener so that choices made in the embedded filter list come
 * back through onSortChanged.
 */
public class JobTrainingSortDialog extends AppCompatDialogFragment implements FilterAdapter.FilterListener {

    public interface SortingListener {
        /**
         * Receives the edited three-slot list, whether it equals the default as judged by
         * matchesDefaultSorting, and the index given to newInstance, passed back unchanged.
         */
        void onSortingApplied(List<S_Sorting> sortings, boolean isDefault, int index);
    }

    private SortingListener sortListener;
    /**
     * Set to this dialog in onCreateDialog and handed to FilterAdapter as its listener; it is null
     * before that assignment.
     */
    private JobTrainingSortDialog ownerDialog;

    private FrameLayout outsideFrame;
    private LinearLayout dialogContent;

    private RelativeLayout rootLayout;

    private LinearLayout nameSortGroup;
    private ImageButton nameDescButton;
    private TextView nameLabel;
    private ImageButton nameAscButton;

    private ImageButton traineeAscButton;
    private TextView traineeLabel;
    private ImageButton traineeDescButton;

    private ImageButton trainerAscButton;
    private TextView trainerLabel;
    private ImageButton trainerDescButton;

    private LinearLayout statusSortGroup;
    private ImageButton secondSortAscButton;
    private TextView secondSortLabel;
    private ImageButton secondSortDescButton;

    private LinearLayout thirdSortGroup;
    private ImageButton thirdSortAscButton;
    private TextView thirdSortLabel;
    private ImageButton thirdSortDescButton;

    private LinearLayout fourthSortGroup;
    private ImageButton fourthSortAscButton;
    private ImageButton fourthSortDescButton;

    private RadioButton allDueRadio;
    private FrameLayout allDueFrame;
    private TextView allDueLabel;

    private RadioButton overdueRadio;
    private FrameLayout overdueFrame;
    private TextView overdueLabel;

    private RadioButton completedOverdueRadio;
    private FrameLayout completedOverdueFrame;
    private TextView completedOverdueLabel;

    private RadioButton onTimeRadio;
    private FrameLayout onTimeFrame;
    private TextView onTimeLabel;

    private LinearLayout dueDateGroup;
    private RadioButton customDueRadio;
    private FrameLayout customDueFrame;

    private RecyclerView filterRecycler;

    private LinearLayout footerLayout;
    private Button applyButton;

    /**
     * Holds three entries in slot order; the handlers and applySortings index 0, 1 and 2 directly,
     * so a shorter list throws IndexOutOfBoundsException.
     */
    private List<S_Sorting> sortings;
    private List<S_FilterBy> filterByList;
    /**
     * The caller's index, which is only stored, saved and passed back through onSortingApplied.
     */
    private int position;

    /**
     * Tags each ascending or descending button with its S_Sorting: order -1 for descending and 1
     * for ascending, paired with the key that selectSortButton switches on. The translated label
     * is reused as the fourth constructor argument. Only the name section's group is made visible;
     * the status, third and fourth groups are set to GONE.
     */
    private void setupNameAndTaskSorts() {

        nameDescButton.setTag(new S_Sorting(-1, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameAscButton.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));

        traineeAscButton.setTag(new S_Sorting(1, "completedByTrainee", 0, SchooxUtils.translate("Trainees' Open Tasks")));
        traineeLabel.setTypeface(SchooxUtils.typeface);
        traineeLabel.setText(SchooxUtils.translate("Trainees' Open Tasks"));
        traineeDescButton.setTag(new S_Sorting(-1, "completedByTrainee", 0, SchooxUtils.translate("Trainees' Open Tasks")));

        trainerAscButton.setTag(new S_Sorting(1, "completedByTrainer", 0, SchooxUtils.translate("Trainers' Open Tasks")));
        trainerLabel.setTypeface(SchooxUtils.typeface);
        trainerLabel.setText(SchooxUtils.translate("Trainers' Open Tasks"));
        trainerDescButton.setTag(new S_Sorting(-1, "completedByTrainer", 0, SchooxUtils.translate("Trainers' Open Tasks")));

        thirdSortGroup.setVisibility(View.GONE);
        statusSortGroup.setVisibility(View.GONE);
        fourthSortGroup.setVisibility(View.GONE);
        nameSortGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when slot 0 is name with order 1, slot 1 has key "all" (its order is not
     * checked) and slot 2 is dueDate with order 1, the All option. Example: [name 1, all, dueDate
     * 2] fails the slot 2 test and gives false.
     */
    private boolean matchesDefaultSorting(List<S_Sorting> list) {
        S_Sorting s1 = list.get(0);
        S_Sorting s2 = list.get(1);
        S_Sorting s3 = list.get(2);
        boolean firstMatch = s1.getOrder() == 1 && s1.getKey().equals("name");
        boolean thirdMatch = s3.getOrder() == 1 && s3.getKey().equals("dueDate");
        boolean secondAll = s2.getKey().equals("all");
        return firstMatch && thirdMatch && secondAll;
    }

    /**
     * Copies the list so that the in-place slot replacements never reach the caller's list.
     * filterList is kept as given, and onSaveInstanceState casts it to ArrayList, so it must be
     * one. The listener and index are plain fields that are lost on recreation; onCreateDialog
     * restores them from saved state.
     */
    public static JobTrainingSortDialog newInstance(List<S_Sorting> list, List<S_FilterBy> filterList, SortingListener listener, int index) {
        JobTrainingSortDialog dialog = new JobTrainingSortDialog();
        dialog.sortListener = listener;
        dialog.sortings = new ArrayList<>(list);
        dialog.filterByList = filterList;
        dialog.position = index;
        return dialog;
    }

    /**
     * Adds the due-date options on top of the column sorts. The tag sits on each option's frame
     * rather than its radio, with orders 1 to 4 for All, Overdue, Completed Overdue and On Time,
     * matching selectDueDateOption. The custom due-date section is hidden and gets no tag here.
     */
    private void setupDueDateSorts() {
        setupNameAndTaskSorts();

        allDueFrame.setTag(new S_Sorting(1, "dueDate", 1, SchooxUtils.translate("All")));
        allDueLabel.setTypeface(SchooxUtils.typeface);
        allDueLabel.setText(SchooxUtils.translate("All"));

        overdueFrame.setTag(new S_Sorting(2, "dueDate", 1, SchooxUtils.translate("Overdue")));
        overdueLabel.setTypeface(SchooxUtils.typeface);
        overdueLabel.setText(SchooxUtils.translate("Overdue"));

        completedOverdueFrame.setTag(new S_Sorting(3, "dueDate", 1, SchooxUtils.translate("Completed Overdue")));
        completedOverdueLabel.setTypeface(SchooxUtils.typeface);
        completedOverdueLabel.setText(SchooxUtils.translate("Completed Overdue"));

        onTimeFrame.setTag(new S_Sorting(4, "dueDate", 1, SchooxUtils.translate("On Time")));
        onTimeLabel.setTypeface(SchooxUtils.typeface);
        onTimeLabel.setText(SchooxUtils.translate("On Time"));

        dueDateGroup.setVisibility(View.GONE);
    }

    /**
     * Builds the filter list only when there are at least two options; with zero or one, the
     * recycler gets no layout manager or adapter.
     */
    private void setupFilterList(S_Sorting s) {
        if (filterByList.size() > 1) {
            LinearLayoutManager lm = new LinearLayoutManager(getContext());
            filterRecycler.setLayoutManager(lm);
            // Preselect the filter matching the current key, or the first one if none matches
            int pos = 0;
            for (int i = 0; i < filterByList.size(); i++) {
                if (filterByList.get(i).getKey().equals(s.getKey())) {
                    pos = i;
                    break;
                }
            }
            // Because ownerDialog is this dialog, choices reported through FilterListener land in
            // onSortChanged. filterByList.get(pos) is safe because the size check above guarantees
            // a non-empty list.
            filterRecycler.setAdapter(new FilterAdapter(getContext(), filterByList, filterByList.get(pos), ownerDialog));
            filterRecycler.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Reflects each slot in the UI: slot 0 selects a sort button, slot 1 preselects the filter
     * entry whose key matches, and slot 2 checks a due-date radio. The list itself is not changed.
     */
    private void applySortings(List<S_Sorting> list) {
        selectSortButton(list.get(0).getOrder(), list.get(0).getKey());
        setupFilterList(list.get(1));
        selectDueDateOption(list.get(2).getOrder());
    }

    /**
     * Deselects all twelve sort buttons, including those in hidden groups, so that at most the one
     * chosen next stays selected.
     */
    private void clearSortSelections() {
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);
        traineeAscButton.setSelected(false);
        traineeDescButton.setSelected(false);
        trainerDescButton.setSelected(false);
        trainerAscButton.setSelected(false);
        fourthSortAscButton.setSelected(false);
        fourthSortDescButton.setSelected(false);
        secondSortDescButton.setSelected(false);
        thirdSortAscButton.setSelected(false);
        thirdSortDescButton.setSelected(false);
        secondSortAscButton.setSelected(false);
    }

    /**
     * Unchecks all five radios, which sit in separate frames, so that only the one checked next
     * stays on.
     */
    private void clearDueDateChecks() {
        allDueRadio.setChecked(false);
        overdueRadio.setChecked(false);
        completedOverdueRadio.setChecked(false);
        onTimeRadio.setChecked(false);
        customDueRadio.setChecked(false);
    }

    /**
     * Order -1 selects the key's descending button, and any other order selects its ascending one.
     * Example: (-1, "completedByTrainee") leaves only traineeDescButton selected. A key outside
     * the three cases leaves every button cleared.
     */
    private void selectSortButton(int order, String key) {
        clearSortSelections();
        if (order == -1) {
            switch (key) {
                case "name":
                    nameDescButton.setSelected(true);
                    break;
                case "completedByTrainee":
                    traineeDescButton.setSelected(true);
                    break;
                case "completedByTrainer":
                    trainerDescButton.setSelected(true);
                    break;
            }
        } else {
            switch (key) {
                case "name":
                    nameAscButton.setSelected(true);
                    break;
                case "completedByTrainee":
                    traineeAscButton.setSelected(true);
                    break;
                case "completedByTrainer":
                    trainerAscButton.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Maps the slot 2 order to a radio: 1 All, 2 Overdue, 3 Completed Overdue, 4 On Time and 5
     * custom. Any other value leaves all five unchecked.
     */
    private void selectDueDateOption(int order) {
        clearDueDateChecks();
        if (order == 1) allDueRadio.setChecked(true);
        else if (order == 2) overdueRadio.setChecked(true);
        else if (order == 3) completedOverdueRadio.setChecked(true);
        else if (order == 4) onTimeRadio.setChecked(true);
        else if (order == 5) customDueRadio.setChecked(true);
    }

    private void setupSortSections() {
        setupDueDateSorts();
    }

    public boolean hasDefaultSorting(List<S_Sorting> list) {
        return matchesDefaultSorting(list);
    }

    /**
     * Swaps slot 1 by removing and then inserting at index 1, which keeps slots 0 and 2 at their
     * positions.
     */
    @Override
    public void onSortChanged(S_Sorting s) {
        sortings.remove(1);
        sortings.add(1, s);
    }

    /**
     * Closes without calling the listener, so edits made in the dialog are dropped; since sortings
     * is a copy, the caller's list stays as it was.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * Reports the dialog's own list, not a fresh copy, together with its default flag and the
     * original index, then closes.
     */
    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isDefault = hasDefaultSorting(sortings);
            sortListener.onSortingApplied(sortings, isDefault, position);
            dismiss();
        }
    };

    /**
     * Shared by every sort button. The tag set in setupNameAndTaskSorts drives both the highlight
     * and the new slot 0 value. Example: tapping nameDescButton puts (-1, "name") in slot 0, which
     * makes the result non-default.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            S_Sorting s = (S_Sorting) view.getTag();
            selectSortButton(s.getOrder(), s.getKey());
            sortings.remove(0);
            sortings.add(0, s);
        }
    };

    /**
     * Shared by the due-date frames; it checks the radio matching the tapped frame's order and
     * puts that frame's tag in slot 2.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            S_Sorting s = (S_Sorting) view.getTag();
            selectDueDateOption(s.getOrder());
            sortings.remove(2);
            sortings.add(2, s);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getContext();
        View view = LayoutInflater.from(ctx).inflate(LayoutIds.dialogJobTrainingMembersSort, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, StyleIds.dialogTheme).setView(view);

        // After recreation the fields set by newInstance are gone. The list, filter options and
        // index therefore come from the saved bundle, and the listener is looked up as the
        // fragment tagged "listing" when the host is Activity_JobTrainingDashboardMembersListing.
        // With any other host, sortListener stays unset.
        if (savedInstanceState != null) {
            sortings = savedInstanceState.getParcelableArrayList("allFilters");
            filterByList = savedInstanceState.getParcelableArrayList("filterBy");
            position = savedInstanceState.getInt("position");
            if (ctx instanceof Activity_JobTrainingDashboardMembersListing) {
                sortListener = (SortingListener) ((Activity_JobTrainingDashboardMembersListing) ctx)
                        .getSupportFragmentManager().findFragmentByTag("listing");
            }
        }

        Dialog dialog = builder.create();
        // No title and a transparent window background leave only the inflated layout visible; the
        // feature request is made before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Must be assigned before applySortings below, which passes it to FilterAdapter through
        // setupFilterList.
        ownerDialog = this;

        // Taps that land on the background, container, footer or root layout themselves dismiss
        // the dialog without applying.
        outsideFrame = view.findViewById(ViewIds.dialogBackground);
        outsideFrame.setOnClickListener(dismissListener);
        dialogContent = view.findViewById(ViewIds.dialogContainer);
        dialogContent.setOnClickListener(dismissListener);
        footerLayout = view.findViewById(ViewIds.footerContainer);
        footerLayout.setOnClickListener(dismissListener);
        rootLayout = view.findViewById(ViewIds.dialogRootLayout);
        rootLayout.setOnClickListener(dismissListener);

        nameSortGroup = view.findViewById(ViewIds.nameSortSection);
        nameDescButton = view.findViewById(ViewIds.nameSortDescending);
        nameDescButton.setOnClickListener(sortClickListener);
        nameLabel = view.findViewById(ViewIds.nameSortLabel);
        nameAscButton = view.findViewById(ViewIds.nameSortAscending);
        nameAscButton.setOnClickListener(sortClickListener);

        traineeAscButton = view.findViewById(ViewIds.traineeTasksSortAscending);
        traineeAscButton.setOnClickListener(sortClickListener);
        traineeLabel = view.findViewById(ViewIds.traineeTasksSortLabel);
        traineeDescButton = view.findViewById(ViewIds.traineeTasksSortDescending);
        traineeDescButton.setOnClickListener(sortClickListener);

        trainerAscButton = view.findViewById(ViewIds.trainerTasksSortAscending);
        trainerAscButton.setOnClickListener(sortClickListener);
        trainerLabel = view.findViewById(ViewIds.trainerTasksSortLabel);
        trainerDescButton = view.findViewById(ViewIds.trainerTasksSortDescending);
        trainerDescButton.setOnClickListener(sortClickListener);

        statusSortGroup = view.findViewById(ViewIds.statusSortSection);
        secondSortAscButton = view.findViewById(ViewIds.statusSortAscending);
        secondSortAscButton.setOnClickListener(sortClickListener);
        secondSortLabel = view.findViewById(ViewIds.statusSortLabel);
        secondSortDescButton = view.findViewById(ViewIds.statusSortDescending);
        secondSortDescButton.setOnClickListener(sortClickListener);

        thirdSortGroup = view.findViewById(ViewIds.thirdSortSection);
        thirdSortAscButton = view.findViewById(ViewIds.thirdSortAscending);
        thirdSortAscButton.setOnClickListener(sortClickListener);
        thirdSortLabel = view.findViewById(ViewIds.thirdSortLabel);
        thirdSortDescButton = view.findViewById(ViewIds.thirdSortDescending);
        thirdSortDescButton.setOnClickListener(sortClickListener);

        fourthSortGroup = view.findViewById(ViewIds.fourthSortSection);
        fourthSortAscButton = view.findViewById(ViewIds.fourthSortAscending);
        fourthSortAscButton.setOnClickListener(sortClickListener);
        fourthSortDescButton = view.findViewById(ViewIds.fourthSortDescending);
        fourthSortDescButton.setOnClickListener(sortClickListener);

        // The frames carry the tags and click handlers, so each whole row is the tap target, while
        // its radio only shows the state.
        allDueRadio = view.findViewById(ViewIds.allOptionRadio);
        allDueFrame = view.findViewById(ViewIds.allOptionFrame);
        allDueFrame.setOnClickListener(filterClickListener);
        allDueLabel = view.findViewById(ViewIds.allOptionLabel);

        overdueRadio = view.findViewById(ViewIds.overdueOptionRadio);
        overdueFrame = view.findViewById(ViewIds.overdueOptionFrame);
        overdueFrame.setOnClickListener(filterClickListener);
        overdueLabel = view.findViewById(ViewIds.overdueOptionLabel);

        completedOverdueRadio = view.findViewById(ViewIds.completedOptionRadio);
        completedOverdueFrame = view.findViewById(ViewIds.completedOptionFrame);
        completedOverdueFrame.setOnClickListener(filterClickListener);
        completedOverdueLabel = view.findViewById(ViewIds.completedOptionLabel);

        onTimeRadio = view.findViewById(ViewIds.onTimeOptionRadio);
        onTimeFrame = view.findViewById(ViewIds.onTimeOptionFrame);
        onTimeFrame.setOnClickListener(filterClickListener);
        onTimeLabel = view.findViewById(ViewIds.onTimeOptionLabel);

        dueDateGroup = view.findViewById(ViewIds.customOptionSection);
        customDueRadio = view.findViewById(ViewIds.customOptionRadio);
        customDueFrame = view.findViewById(ViewIds.customOptionFrame);
        customDueFrame.setOnClickListener(filterClickListener);

        // Configured later by setupFilterList, which applySortings calls.
        filterRecycler = view.findViewById(ViewIds.filterByRecycler);

        applyButton = view.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);

        // Tags are set first so that clicks carry values; applySortings then marks the controls
        // for the current list, whether restored or passed in.
        setupSortSections();
        applySortings(sortings);

        return dialog;
    }

    /**
     * Saves the three values that onCreateDialog reads back; the listener is not saved and is
     * found again by fragment tag. The casts rely on both lists being ArrayList instances.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("allFilters", (ArrayList<S_Sorting>) sortings);
        outState.putParcelableArrayList("filterBy", (ArrayList<S_FilterBy>) filterByList);
        outState.putInt("position", position);
    }
}
