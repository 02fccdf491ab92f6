/*
 * Shows a dialog in which the user picks a sort key and direction, a due date filter, a group and
 * a language for a curricula member listing, then hands the choice back through
 * FilterApplyListener. newInstance copies the caller's four-slot S_Sorting list into the dialog.
 * onCreateDialog binds the views, tags each sort button and due date row with an S_Sorting value,
 * and marks the current picks through restoreSelections. Each click listener and each picker
 * callback replaces one slot in the shared sortings list. The apply button passes that list, a
 * default flag and the position to the listener, and onSaveInstanceState keeps the state across
 * recreation.
 */
package core.schoox.dashboard.employees.curricula;

import android.app.Dialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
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
 * The dialog is its own listener for both picker adapters, which reach it through the owner field
 * and report picks to onGroupSelected and onLanguageSelected.
 */
public class SortFilterDialog extends AppCompatDialogFragment implements GroupPickerAdapter.GroupSelectionListener,LanguagePickerAdapter.LanguageSelectionListener {
    private FrameLayout allLayout;
    private TextView allLabel;
    private RadioButton overdueRadio;
    private FrameLayout overdueLayout;
    private TextView overdueLabel;
    private RadioButton completedOverdueRadio;
    private FrameLayout completedOverdueLayout;
    private TextView completedOverdueLabel;
    private RadioButton onTimeRadio;
    private FrameLayout onTimeLayout;
    private TextView onTimeLabel;
    private LinearLayout dueDateSection;
    private RadioButton upcomingRadio;
    private FrameLayout upcomingLayout;
    private Button applyButton;
    private LinearLayout closeLayout;
    /**
     * Set by newInstance; after recreation it is looked up again only when the context is
     * Activity_CurriculumDashboardMembersListing, from the fragment tagged "listing".
     */
    private FilterApplyListener listener;
    // Slots: 0 = sort order, 1 = language, 2 = group, 3 = due date filter
    private List<S_Sorting> sortings;
    /**
     * Never read by the dialog itself; it is passed unchanged to applyFilters and carried through
     * the saved bundle.
     */
    private int position;
    private List<S_Language> languages;
    private List<S_Group> groups;
    /**
     * Assigned to this in onCreateDialog before restoreSelections runs, because setupGroupList and
     * setupLanguageList hand it to the adapters as their selection listener.
     */
    private SortFilterDialog owner;
    private RecyclerView languageList;
    private RecyclerView groupList;
    private FrameLayout backdropLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout outsideLayout;
    private ImageButton nameDescButton;
    private TextView nameLabel;
    private ImageButton nameAscButton;
    private ImageButton enrolmentDescButton;
    private TextView enrolmentLabel;
    private ImageButton enrolmentAscButton;
    private ImageButton completionDescButton;
    private TextView completionLabel;
    private ImageButton completionAscButton;
    private ImageButton dueDescButton;
    private TextView dueLabel;
    private ImageButton dueAscButton;
    private ImageButton progressDescButton;
    private TextView progressLabel;
    private ImageButton progressAscButton;
    private ImageButton timeDescButton;
    private TextView timeLabel;
    private ImageButton timeAscButton;
    private LinearLayout sortSection;
    private ImageButton expirationDescButton;
    private ImageButton expirationAscButton;
    private RadioButton allRadio;
    /**
     * The backdrop, bottom, close and outside containers all share this listener, so a tap on any
     * of them closes the dialog without calling applyFilters; slot edits made up to then stay only
     * in this dialog's copy of the list.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag reflects the slots at the moment of the tap, for example ascending name,
            // due date option 1, group 0 and a "Choose Language" entry give true, while any arrow
            // other than name ascending gives false.
            boolean isDefault = isDefaultSort(sortings);
            listener.applyFilters(sortings, isDefault, position);
            // The listener is notified before dismiss so it receives the list while the dialog is
            // still alive.
            dismiss();
        }
    };
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is set in setupSortButtons, with order -1 for a descending arrow and 1 for
            // an ascending one, plus the sort key.
            S_Sorting sorting = (S_Sorting) view.getTag();
            // Redraws the arrows first; for a tag of (1, "time") every arrow is cleared and only
            // timeAscButton ends up selected.
            selectSortOption(sorting.getOrder(), sorting.getKey());
            // Removing and re-inserting at index 0 replaces the sort slot in place, so the list
            // keeps its size and the other slots keep their indexes; the list needs at least one
            // entry here and four for the rest of the dialog.
            sortings.remove(0);
            sortings.add(0, sorting);
        }
    };
    private View.OnClickListener dueDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            S_Sorting sorting = (S_Sorting) view.getTag();
            selectDueDateOption(sorting.getOrder());
            // Same slot-replacement rule as the sort listener, for slot 3; the tag's getOrder() is the
            // due date option id 1 to 5 that selectDueDateOption maps to a radio button.
            sortings.remove(3);
            sortings.add(3, sorting);
        }
    };

    /**
     * Each tag is built as (order, key, 0, translated label); the key strings must equal the case
     * labels in selectSortOption, and the two arrows of a row differ only in order -1 or 1.
     */
    private void setupSortButtons() {
        // Name
        nameDescButton.setTag(new S_Sorting(-1, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameAscButton.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));

        // Enrollment Date
        enrolmentDescButton.setTag(new S_Sorting(-1, "enrolment_date", 0, SchooxUtils.translate("Enrollment Date")));
        enrolmentLabel.setText(SchooxUtils.translate("Enrollment Date"));
        enrolmentAscButton.setTag(new S_Sorting(1, "enrolment_date", 0, SchooxUtils.translate("Enrollment Date")));

        // Completion Date
        completionDescButton.setTag(new S_Sorting(-1, "completion_date", 0, SchooxUtils.translate("Completion Date")));
        completionLabel.setText(SchooxUtils.translate("Completion Date"));
        completionAscButton.setTag(new S_Sorting(1, "completion_date", 0, SchooxUtils.translate("Completion Date")));

        // Due Date
        dueDescButton.setTag(new S_Sorting(-1, "due_date", 0, SchooxUtils.translate("Due Date")));
        dueLabel.setText(SchooxUtils.translate("Due Date"));
        dueAscButton.setTag(new S_Sorting(1, "due_date", 0, SchooxUtils.translate("Due Date")));
        // The whole sort section is hidden once its buttons are tagged; the tags and click
        // listeners remain set on the hidden views.
        sortSection.setVisibility(View.GONE);
        // Time
        timeDescButton.setTag(new S_Sorting(-1, "time", 0, SchooxUtils.translate("Time")));
        timeLabel.setText(SchooxUtils.translate("Time"));
        timeAscButton.setTag(new S_Sorting(1, "time", 0, SchooxUtils.translate("Time")));

        // Progress
        progressDescButton.setTag(new S_Sorting(-1, "progress", 0, SchooxUtils.translate("Progress")));
        progressLabel.setText(SchooxUtils.translate("Progress"));
        progressAscButton.setTag(new S_Sorting(1, "progress", 0, SchooxUtils.translate("Progress")));
    }

    /**
     * The default is: ascending by name, due date option 1 ("All") under the key "dueDate", group
     * value 0 under the key "group", and a language entry whose getKey() is "Choose Language". All four
     * must match; changing any one makes the result non-default.
     */
    private boolean matchesDefaultSort(List<S_Sorting> list){
        // Slots are read by fixed index, so a list with fewer than four entries throws
        // IndexOutOfBoundsException here.
        S_Sorting first = list.get(0);
        S_Sorting language = list.get(1);
        S_Sorting due = list.get(3);
        S_Sorting group = list.get(2);
        boolean isFirst = first.getOrder()==1 && first.getKey().equals("name");
        boolean isDueDate = due.getOrder()==1 && due.getKey().equals("dueDate");
        boolean isGroup = group.getOrder()==0 && group.getKey().equals("group");
        // Only the language key is compared; the language slot's order value plays no part in the
        // default test.
        boolean isLang = language.getKey().equals("Choose Language");
        return isFirst && isDueDate && isGroup && isLang;

    }

    /**
     * The fields are set directly instead of through fragment arguments, so after the system
     * recreates the dialog they come back only from the bundle written in onSaveInstanceState.
     */
    public static SortFilterDialog newInstance(List<S_Sorting> sortings, FilterApplyListener listener, int position, List<S_Language> languages, List<S_Group> groups) {
        SortFilterDialog dialog = new SortFilterDialog();
        dialog.listener = listener;
        // The copy lets slot replacements happen without changing the structure of the caller's
        // list, although the S_Sorting objects are shared; it also gives sortings the ArrayList
        // type that onSaveInstanceState casts to.
        dialog.sortings = new ArrayList<>(sortings);
        dialog.position = position;
        // The languages and groups lists are kept as passed, not copied, and onSaveInstanceState
        // later casts them to ArrayList.
        dialog.languages = languages;
        dialog.groups = groups;
        return dialog;
    }

    /**
     * Also tags the sort buttons first, so the single call from setupOptions prepares every tagged
     * view before restoreSelections reads the state.
     */
    private void setupDueDateOptions() {
        setupSortButtons();
        // Due date rows use key "dueDate" with orders 1 to 4, the same ids selectDueDateOption
        // maps to radios; order 1 with this key is what matchesDefaultSort treats as the default.
        allLayout.setTag(new S_Sorting(1, "dueDate", 1, SchooxUtils.translate("All")));
        allLabel.setText(SchooxUtils.translate("All"));
        overdueLayout.setTag(new S_Sorting(2, "dueDate", 1, SchooxUtils.translate("Overdue")));
        overdueLabel.setText(SchooxUtils.translate("Overdue"));
        completedOverdueLayout.setTag(new S_Sorting(3, "dueDate", 1, SchooxUtils.translate("Completed Overdue")));
        completedOverdueLabel.setText(SchooxUtils.translate("Completed Overdue"));
        onTimeLayout.setTag(new S_Sorting(4, "dueDate", 1, SchooxUtils.translate("On Time")));
        onTimeLabel.setText(SchooxUtils.translate("On Time"));
        // The due date section is hidden after its rows are tagged, like the sort section above.
        dueDateSection.setVisibility(View.GONE);
    }

    /**
     * The group list is only built when there is more than one group; with zero or one it keeps no
     * adapter. If no group's getId() equals the id, the first group is preselected.
     */
    private void setupGroupList(int selectedGroupId) {
        if(groups.size()>1){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            groupList.setLayoutManager(layoutManager);
            int selectedGroupIndex = 0;
            for (int i = 0; i < groups.size(); i++) {
                // The stored group slot keeps the group id in getOrder(), while each group exposes
                // it through getId(), so the two sides are compared with different getters.
                if (groups.get(i).getId() == selectedGroupId) {
                    selectedGroupIndex = i;
                    break;
                }
            }
            // With group ids [5, 8] and a stored id of 8 the loop stops at index 1, so the second
            // group is handed to the adapter as the current pick; the adapter's callback then
            // reaches onGroupSelected through owner.
            groupList.setAdapter(new GroupPickerAdapter(getContext(), groups, groups.get(selectedGroupIndex),owner));
            groupList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Same rule as the group list: built only with more than one language, falling back to index 0
     * when no language's id matches the stored slot's order value.
     */
    private void setupLanguageList(S_Sorting selectedLanguageIndex) {
        if(languages.size()>1){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            languageList.setLayoutManager(layoutManager);
            int index = 0;
            for (int i = 0; i < languages.size(); i++) {
                // With language ids [3, 7] and a stored order of 9 nothing matches, so index stays
                // 0 and the first language is shown as selected.
                if (languages.get(i).getId() == selectedLanguageIndex.getOrder()) {
                    index = i;
                    break;
                }
            }
            languageList.setAdapter(new LanguagePickerAdapter(getContext(), languages, languages.get(index),owner));
            languageList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Must run after setupOptions and after owner is set, because it selects tagged views and
     * builds the adapters; slot 0 drives the arrow, slot 3 the radio, slot 2's order is taken as a
     * group id and slot 1 is passed whole.
     */
    private void restoreSelections(List<S_Sorting> sortings) {
        selectSortOption(sortings.get(0).getOrder(), sortings.get(0).getKey());
        selectDueDateOption(sortings.get(3).getOrder());
        setupGroupList(sortings.get(2).getOrder());
        setupLanguageList(sortings.get(1));
    }

    /**
     * Clears all fourteen arrows, the expiration pair included, so after selectSortOption at most
     * one arrow shows as selected.
     */
    private void clearSortSelections() {
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);
        enrolmentDescButton.setSelected(false);
        enrolmentAscButton.setSelected(false);
        completionDescButton.setSelected(false);
        completionAscButton.setSelected(false);
        dueAscButton.setSelected(false);
        dueDescButton.setSelected(false);
        expirationAscButton.setSelected(false);
        expirationDescButton.setSelected(false);
        timeAscButton.setSelected(false);
        timeDescButton.setSelected(false);
        progressAscButton.setSelected(false);
        progressDescButton.setSelected(false);
    }

    /**
     * Resets all five radios, including Upcoming, so selectDueDateOption leaves at most one
     * checked.
     */
    private void clearDueDateSelections() {
        overdueRadio.setChecked(false);
        allRadio.setChecked(false);
        completedOverdueRadio.setChecked(false);
        onTimeRadio.setChecked(false);
        upcomingRadio.setChecked(false);
    }

    /**
     * Order -1 picks the descending arrow and any other value the ascending one, so order 0
     * selects ascending; a key that matches no case leaves every arrow cleared.
     */
    private void selectSortOption(int order, String option) {
        clearSortSelections();
        if (order == -1) {
            switch (option) {
                case "name":
                    nameDescButton.setSelected(true);
                    break;
                case "due_date":
                    dueDescButton.setSelected(true);
                    break;
                case "progress":
                    progressDescButton.setSelected(true);
                    break;
                case "time":
                    timeDescButton.setSelected(true);
                    break;
                case "expiration_date":
                    expirationDescButton.setSelected(true);
                    break;
                case "completion_date":
                    completionDescButton.setSelected(true);
                    break;
                case "enrolment_date":
                    enrolmentDescButton.setSelected(true);
                    break;
            }
        } else {
            switch (option) {
                case "name":
                    nameAscButton.setSelected(true);
                    break;
                case "due_date":
                    dueAscButton.setSelected(true);
                    break;
                case "progress":
                    progressAscButton.setSelected(true);
                    break;
                case "time":
                    timeAscButton.setSelected(true);
                    break;
                case "expiration_date":
                    expirationAscButton.setSelected(true);
                    break;
                case "completion_date":
                    completionAscButton.setSelected(true);
                    break;
                case "enrolment_date":
                    enrolmentAscButton.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Ids 1 to 5 map to All, Overdue, Completed Overdue, On Time and Upcoming; any other id leaves
     * every radio unchecked.
     */
    private void selectDueDateOption(int id) {
        clearDueDateSelections();
        if (id == 1)
            allRadio.setChecked(true);
        else if (id == 2)
            overdueRadio.setChecked(true);
        else if (id == 3)
            completedOverdueRadio.setChecked(true);
        else if (id == 4)
            onTimeRadio.setChecked(true);
        else if (id == 5)
            upcomingRadio.setChecked(true);
    }

    private void setupOptions() {
        setupDueDateOptions();
    }

    /**
     * The filters list is the dialog's own copy with the four slots in their fixed order, and
     * isDefault is the result of isDefaultSort on it.
     */
    public interface FilterApplyListener {
        void applyFilters(List<S_Sorting> filters, boolean isDefault, int position);
    }

    /**
     * Public entry point to the same four-slot default test, reading slots by index in the same
     * way.
     */
    public boolean isDefaultSort(List<S_Sorting> sortingList) {
        return matchesDefaultSort(sortingList);
    }

    @Override
    public void onGroupSelected(S_Sorting group) {
        // Replaces the group slot in place with the value the group adapter passes, keeping the
        // other slots at their indexes.
        sortings.remove(2);
        sortings.add(2, group);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        int theme = StyleIds.dialogTheme;
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(LayoutIds.sortFilterDialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme).setView(dialogView);

        // A recreated fragment loses the fields set by newInstance; the bundle restores the lists
        // and position, and the listener is found again by tag.
        if (savedInstanceState != null) {
            sortings = savedInstanceState.getParcelableArrayList("allFilters");
            languages = savedInstanceState.getParcelableArrayList("languages");
            groups = savedInstanceState.getParcelableArrayList("groups");
            position = savedInstanceState.getInt("position");
            if (context instanceof Activity_CurriculumDashboardMembersListing) {
                listener = (FilterApplyListener) ((Activity_CurriculumDashboardMembersListing) context).getSupportFragmentManager().findFragmentByTag("listing");
            }
        }

        Dialog dialog = builder.create();
        // No title plus a transparent window background lets the inflated layout, including its
        // backdrop and outside containers, fill the visible dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Must be set before restoreSelections, which passes owner to both picker adapters.
        owner = this;
        backdropLayout = (FrameLayout) dialogView.findViewById(ViewIds.backdrop);
        backdropLayout.setOnClickListener(dismissListener);
        bottomLayout = (LinearLayout) dialogView.findViewById(ViewIds.bottomContainer);
        bottomLayout.setOnClickListener(dismissListener);
        closeLayout = (LinearLayout) dialogView.findViewById(ViewIds.closeContainer);
        closeLayout.setOnClickListener(dismissListener);
        outsideLayout = (RelativeLayout) dialogView.findViewById(ViewIds.outsideContainer);
        outsideLayout.setOnClickListener(dismissListener);
        nameDescButton = (ImageButton) dialogView.findViewById(ViewIds.nameDesc);
        nameDescButton.setOnClickListener(sortListener);
        nameLabel = (TextView) dialogView.findViewById(ViewIds.nameLabel);
        nameAscButton = (ImageButton) dialogView.findViewById(ViewIds.nameAsc);
        nameAscButton.setOnClickListener(sortListener);
        enrolmentDescButton = (ImageButton) dialogView.findViewById(ViewIds.enrolmentDesc);
        enrolmentDescButton.setOnClickListener(sortListener);
        enrolmentLabel = (TextView) dialogView.findViewById(ViewIds.enrolmentLabel);
        enrolmentAscButton = (ImageButton) dialogView.findViewById(ViewIds.enrolmentAsc);
        enrolmentAscButton.setOnClickListener(sortListener);
        LinearLayout enrolmentLayout = (LinearLayout) dialogView.findViewById(ViewIds.enrolmentContainer);
        // The enrolment row is forced visible whatever its visibility in the inflated layout.
        enrolmentLayout.setVisibility(View.VISIBLE);
        completionDescButton = (ImageButton) dialogView.findViewById(ViewIds.completionDesc);
        completionDescButton.setOnClickListener(sortListener);
        completionLabel = (TextView) dialogView.findViewById(ViewIds.completionLabel);
        completionAscButton = (ImageButton) dialogView.findViewById(ViewIds.completionAsc);
        completionAscButton.setOnClickListener(sortListener);
        dueDescButton = (ImageButton) dialogView.findViewById(ViewIds.dueDesc);
        dueDescButton.setOnClickListener(sortListener);
        dueLabel = (TextView) dialogView.findViewById(ViewIds.dueLabel);
        dueAscButton = (ImageButton) dialogView.findViewById(ViewIds.dueAsc);
        dueAscButton.setOnClickListener(sortListener);
        progressDescButton = (ImageButton) dialogView.findViewById(ViewIds.progressDesc);
        progressDescButton.setOnClickListener(sortListener);
        progressLabel = (TextView) dialogView.findViewById(ViewIds.progressLabel);
        progressAscButton = (ImageButton) dialogView.findViewById(ViewIds.progressAsc);
        progressAscButton.setOnClickListener(sortListener);
        timeDescButton = (ImageButton) dialogView.findViewById(ViewIds.timeDesc);
        timeDescButton.setOnClickListener(sortListener);
        timeLabel = (TextView) dialogView.findViewById(ViewIds.timeLabel);
        timeAscButton = (ImageButton) dialogView.findViewById(ViewIds.timeAsc);
        timeAscButton.setOnClickListener(sortListener);
        sortSection = (LinearLayout) dialogView.findViewById(ViewIds.sortSection);
        expirationDescButton = (ImageButton) dialogView.findViewById(ViewIds.expirationDesc);
        expirationDescButton.setOnClickListener(sortListener);
        expirationAscButton = (ImageButton) dialogView.findViewById(ViewIds.expirationAsc);
        expirationAscButton.setOnClickListener(sortListener);
        allRadio = (RadioButton) dialogView.findViewById(ViewIds.allRadio);
        allLayout = (FrameLayout) dialogView.findViewById(ViewIds.allContainer);
        allLayout.setOnClickListener(dueDateListener);
        allLabel = (TextView) dialogView.findViewById(ViewIds.allLabel);
        overdueRadio = (RadioButton) dialogView.findViewById(ViewIds.overdueRadio);
        overdueLayout = (FrameLayout) dialogView.findViewById(ViewIds.overdueContainer);
        overdueLayout.setOnClickListener(dueDateListener);
        overdueLabel = (TextView) dialogView.findViewById(ViewIds.overdueLabel);
        completedOverdueRadio = (RadioButton) dialogView.findViewById(ViewIds.completedOverdueRadio);
        completedOverdueLayout = (FrameLayout) dialogView.findViewById(ViewIds.completedOverdueContainer);
        completedOverdueLayout.setOnClickListener(dueDateListener);
        completedOverdueLabel = (TextView) dialogView.findViewById(ViewIds.completedOverdueLabel);
        onTimeRadio = (RadioButton) dialogView.findViewById(ViewIds.onTimeRadio);
        onTimeLayout = (FrameLayout) dialogView.findViewById(ViewIds.onTimeContainer);
        onTimeLayout.setOnClickListener(dueDateListener);
        onTimeLabel = (TextView) dialogView.findViewById(ViewIds.onTimeLabel);
        dueDateSection = (LinearLayout) dialogView.findViewById(ViewIds.dueDateSection);
        upcomingRadio = (RadioButton) dialogView.findViewById(ViewIds.upcomingRadio);
        upcomingLayout = (FrameLayout) dialogView.findViewById(ViewIds.upcomingContainer);
        upcomingLayout.setOnClickListener(dueDateListener);
        languageList = (RecyclerView) dialogView.findViewById(ViewIds.languageList);
        groupList = (RecyclerView) dialogView.findViewById(ViewIds.groupList);
        applyButton = (Button) dialogView.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);
        // Tags and labels are assigned first and the stored picks are then marked on the tagged
        // views; the reverse order would select views whose tags are not set yet.
        setupOptions();
        restoreSelections(sortings);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each cast succeeds only when the list is an ArrayList at runtime, which newInstance
        // guarantees for sortings; languages and groups must already be ArrayLists of Parcelable
        // items.
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) sortings);
        outState.putInt("position", position);
        outState.putParcelableArrayList("languages", (ArrayList<? extends Parcelable>) languages);
        outState.putParcelableArrayList("groups", (ArrayList<? extends Parcelable>) groups);
    }

    @Override
    public void onLanguageSelected(S_Sorting language) {
        // Replaces the language slot in place with the value the language adapter passes; the new
        // entry's key decides whether matchesDefaultSort still sees the default.
        sortings.remove(1);
        sortings.add(1, language);
    }
}
