/*
 * Shows a sort-and-filter dialog for member dashboard lists. An integer type from 1 to 7 picks the
 * layout, and the dialog's state is a positional list of S_Sorting entries. A factory stores the
 * listener, a copy of the starting list and some flags. onCreateDialog binds the views, tags each
 * clickable option with the S_Sorting it stands for, shows the sections for the type and marks the
 * current choices. Click listeners read an option's tag, update its radio or selected state and
 * overwrite one fixed slot of the list. Apply sends the list and two checks computed from it to
 * the FilterListener, and the state survives recreation through the saved-instance bundle.
 */
package core.schoox.dashboard.employees.member;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses;
import core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum;
import core.schoox.dashboard.employees.member.event.Activity_MemberDashboardEvents;
import core.schoox.dashboard.employees.member.exams.Activity_MemberDashboardExams;
import core.schoox.dashboard.employees.member.job_training.Activity_MemberDashboardJobTraining;
import core.schoox.dashboard.employees.member.vignette.Activity_MemberDashboardVignettes;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SortChoiceAdapter.ChoiceSelectionListener so that the adapter built in updateItemList
 * can push its chosen mode back through onSelected, which stores it for the apply callback.
 */
public class FilterSortDialog extends AppCompatDialogFragment implements SortChoiceAdapter.ChoiceSelectionListener {
    /**
     * Only showCourseFilters (type 1) reads this, where true hides courseStatusSection and false
     * shows it; it is saved and restored with the rest of the state.
     */
    private boolean hideStatusFilter;
    /**
     * When false, the layouts for types 1, 3, 4 and 6 hide complianceSection and leave the
     * compliance option without a tag; when true they tag it with status order 5.
     */
    private boolean showCompliance;
    /**
     * Set through setHasRetiredExternal, which has to run before the dialog is built; only the
     * type 1 layout reads it, to show the retired external option with status order 8.
     */
    private boolean hasRetiredExternal;
    /**
     * Receives the result on apply and may be null, in which case apply only dismisses. It is not
     * put in the saved state, so onCreateDialog looks it up again by fragment tag after
     * recreation.
     */
    private FilterListener filterListener;
    /**
     * Layout type from 1 to 7; it selects the layout method, the slot positions the listeners
     * write to and the validity check. Any other value matches no case in the switches and
     * isFilterValid returns true for it.
     */
    private int filterType;
    /**
     * Handed back unchanged as the position argument of onFiltersChanged; nothing in the dialog
     * reads it otherwise.
     */
    private int listPosition;
    /**
     * Positional list whose slots depend on filterType, as read by applySelections: type 1 is
     * [sort, required, time, status, events], type 2 is [sort, status, events], types 3, 4 and 6
     * are [sort, status], and types 5 and 7 use only slot 0. Listeners replace one slot at a time,
     * so the size never changes after creation.
     */
    private List<S_Sorting> selectedFilters;
    /**
     * Shared by the four backdrop and panel views bound in onCreateDialog, so a tap on any of them
     * closes the dialog without calling the listener.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            FilterSortDialog.this.dismiss();
        }
    };
    private LinearLayout dialogPanel;
    private LinearLayout dismissPanel;
    /**
     * Set only through newInstanceFull, while newInstance passes false; isFilterApplied can return
     * true only when this is true.
     */
    private boolean requiredFilterEnabled = false;
    private LinearLayout complianceSection;
    private LinearLayout dropoutStatusSection;
    private LinearLayout courseStatusSection;
    private RadioButton complianceStatusRadio;
    private FrameLayout dropoutStatusOption;
    private FrameLayout complianceStatusOption;
    private TextView completedLabel;
    private LinearLayout statusFilterSection;
    /**
     * Type 2 check: true when slot 0 is the name sort with order 1 and slot 1 is status with order
     * 0. The list needs at least two entries, or get throws IndexOutOfBoundsException.
     */
    private boolean isNameThenStatusList(List<S_Sorting> filters) {
        S_Sorting firstSort = filters.get(0);
        boolean isNameFirst = firstSort.getOrder() == 1 && firstSort.getKey().equals("name");
        return isNameFirst && isStatusSort(filters);
    }

    /**
     * Tests slot 1 only. It is shared by the type 2 validity check and by isFilterApplied; for
     * example status order 0 gives true and status order 6 gives false.
     */
    private boolean isStatusSort(List<S_Sorting> filters) {
        S_Sorting statusSort = filters.get(1);
        return statusSort.getOrder() == 0 && statusSort.getKey().equals("status");
    }
    private FrameLayout retiredExternalOption;
    private FrameLayout allEventsOption;
    private FrameLayout registeredEventsOption;
    private FrameLayout showInTimeOption;
    private FrameLayout showOverdueOption;
    /**
     * Same as newInstanceFull with requiredFilterOn false, so isFilterApplied returns false for
     * every dialog made this way, including after recreation, because the false value is saved and
     * restored.
     */
    public static FilterSortDialog newInstance(List<S_Sorting> filters, int type, FilterListener filterListener, int position, boolean showCompliance, boolean hideStatusFilter) {
        return newInstanceFull(filters, type, filterListener, position, showCompliance, hideStatusFilter, false);
    }
    /**
     * Sets the fields directly rather than through fragment arguments, so the values live only in
     * this instance until onSaveInstanceState copies them. The filters list must already hold
     * every slot the type reads, as laid out at selectedFilters; a null list throws in the
     * ArrayList constructor.
     */
    public static FilterSortDialog newInstanceFull(List<S_Sorting> filters, int type, FilterListener filterListener, int position, boolean showCompliance, boolean hideStatusFilter, boolean requiredFilterOn) {
        FilterSortDialog dialog = new FilterSortDialog();
        dialog.filterListener = filterListener;
        // The ArrayList copy means slot replacements don't touch the caller's list, though the
        // S_Sorting objects in it are the caller's own.
        dialog.selectedFilters = new ArrayList<S_Sorting>(filters);
        dialog.filterType = type;
        dialog.listPosition = position;
        dialog.showCompliance = showCompliance;
        dialog.hideStatusFilter = hideStatusFilter;
        dialog.requiredFilterEnabled = requiredFilterOn;
        return dialog;
    }

    /**
     * Type 1 check: the name sort with order 1 in slot 0, plus the required, time and status
     * entries tested by isRequiredTimeStatusSort.
     */
    private boolean isNameRequiredTimeStatus(List<S_Sorting> filters) {
        boolean isNameFirst = false;
        S_Sorting nameSort = filters.get(0);
        if (nameSort.getOrder() == 1 && nameSort.getKey().equals("name")) isNameFirst = true;
        return isNameFirst && isRequiredTimeStatusSort(filters);
    }

    /**
     * Tests slots 1 to 3 for required, timeSorting and status, each with order 0, so the list
     * needs at least four entries. For example, choosing Show Overdue writes timeSorting order 1
     * into slot 2, and this then returns false.
     */
    private boolean isRequiredTimeStatusSort(List<S_Sorting> filters) {
        boolean isRequiredFirst = false;
        boolean isTimeSecond = false;
        boolean isStatusThird = false;
        S_Sorting requiredSort = filters.get(1);
        if (requiredSort.getOrder() == 0 && requiredSort.getKey().equals("required")) {
            isRequiredFirst = true;
        }
        S_Sorting timeSort = filters.get(2);
        if (timeSort.getOrder() == 0 && timeSort.getKey().equals("timeSorting")) isTimeSecond = true;
        // Example: [name 1, required 0, timeSorting 0, status 6] fails only at this step, because
        // a status order of 6 is not 0.
        S_Sorting statusSort = filters.get(3);
        if (statusSort.getOrder() == 0 && statusSort.getKey().equals("status")) isStatusThird = true;
        return isRequiredFirst && isTimeSecond && isStatusThird;
    }

    /**
     * Type 7 check on slot 0, with the same test as isNameSortFirst. On type 7 the descending name
     * tag carries order 1, so picking it makes this true, while the ascending tag's order of -1
     * makes it false.
     */
    private boolean isNameSortOnly(List<S_Sorting> filters) {
        S_Sorting nameSort = filters.get(0);
        return nameSort.getOrder() == 1 && nameSort.getKey().equals("name");
    }

    /**
     * Type 5 check on slot 0: true only for the name key with order 1, which is the tag placed on
     * nameSortDesc.
     */
    private boolean isNameSortFirst(List<S_Sorting> filters) {
        S_Sorting nameSort = filters.get(0);
        return nameSort.getOrder() == 1 && nameSort.getKey().equals("name");
    }
    /**
     * Check for types 3, 4 and 6: name with order 1 in slot 0 and status with order 0 in slot 1;
     * the slot 1 test repeats isStatusSort.
     */
    private boolean isNameAndStatus(List<S_Sorting> filters) {
        S_Sorting nameSort = filters.get(0);
        S_Sorting statusSort = filters.get(1);
        boolean isNameFirst = nameSort.getOrder() == 1 && nameSort.getKey().equals("name");
        boolean isStatusSecond = statusSort.getOrder() == 0 && statusSort.getKey().equals("status");
        return isNameFirst && isStatusSecond;
    }
    private LinearLayout completedStatusSection;
    private LinearLayout notCompletedStatusSection;
    private LinearLayout retiredExternalSection;
    private FrameLayout backdropFrame;
    private RelativeLayout backdropLayout;
    private LinearLayout filterHeader;
    private ImageButton nameSortAsc;
    private TextView nameLabel;
    private ImageButton nameSortDesc;
    private LinearLayout nameSection;
    private ImageButton enrollmentSortAsc;
    private TextView enrollmentLabel;
    private ImageButton enrollmentSortDesc;
    private LinearLayout enrollmentSection;
    private ImageButton completionSortAsc;
    private TextView completionLabel;
    private ImageButton completionSortDesc;
    private LinearLayout completionSection;
    private ImageButton dueDateSortAsc;
    private TextView dueDateLabel;
    private ImageButton dueDateSortDesc;
    private LinearLayout progressSection;
    private ImageButton progressSortAsc;
    private TextView progressLabel;
    private ImageButton progressSortDesc;
    private LinearLayout timeSection;
    private ImageButton timeSortAsc;
    private TextView timeLabel;
    private ImageButton timeSortDesc;
    private LinearLayout listContainer;
    private RecyclerView itemList;
    /**
     * Options for the type 7 list, set through setItems and saved with putSerializable; null or
     * empty hides the list container.
     */
    private ArrayList<MemberOption> items;
    /**
     * Mode handed to SortChoiceAdapter and sent with apply. setItems sets its first value,
     * onSelected updates it and the saved state keeps it.
     */
    private int viewMode;
    private LinearLayout requiredFilterSection;
    private RadioButton requiredAllRadio;
    private FrameLayout requiredAllOption;
    private TextView requiredAllLabel;
    private RadioButton requiredOnlyRadio;
    private FrameLayout requiredOnlyOption;
    private TextView requiredOnlyLabel;
    private LinearLayout timeFilterSection;
    private RadioButton showAllRadio;
    private FrameLayout showAllOption;
    private TextView showAllLabel;
    private RadioButton showOverdueRadio;
    private TextView showOverdueLabel;
    private RadioButton showInTimeRadio;
    private TextView showInTimeLabel;
    private LinearLayout eventsFilterSection;
    private RadioButton registeredEventsRadio;
    private TextView registeredEventsLabel;
    private RadioButton availableEventsRadio;
    private TextView allEventsLabel;
    private RadioButton allStatusRadio;
    private FrameLayout allStatusOption;
    private TextView allStatusLabel;
    private RadioButton activeStatusRadio;
    private FrameLayout activeStatusOption;
    private TextView activeStatusLabel;
    private LinearLayout activeStatusSection;
    private RadioButton archivedStatusRadio;
    private FrameLayout archivedStatusOption;
    private TextView archivedStatusLabel;
    private RadioButton externalStatusRadio;
    private FrameLayout externalStatusOption;
    private TextView externalStatusLabel;
    private RadioButton dropoutStatusRadio;
    private TextView dropoutStatusLabel;
    private TextView complianceStatusLabel;
    private LinearLayout allJobTrainingSection;
    private RadioButton allJobTrainingRadio;

    private LinearLayout standaloneJobTrainingSection;
    private RadioButton standaloneJobTrainingRadio;
    private RadioButton completedRadio;
    private FrameLayout completedOption;
    private RadioButton notCompletedRadio;
    private FrameLayout notCompletedOption;
    private TextView notCompletedLabel;
    private RadioButton retiredExternalRadio;
    private TextView retiredExternalLabel;
    private Button applyButton;
    /**
     * Both checks run on the list as it stands after all slot edits, and the listener gets this
     * dialog's own copy. dismiss runs whether or not a listener is set.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            boolean valid = FilterSortDialog.this.isFilterValid(FilterSortDialog.this.selectedFilters, FilterSortDialog.this.filterType);
            boolean remove = FilterSortDialog.this.isFilterApplied(FilterSortDialog.this.selectedFilters, FilterSortDialog.this.filterType);
            if (FilterSortDialog.this.filterListener != null) {
                FilterSortDialog.this.filterListener.onFiltersChanged(FilterSortDialog.this.selectedFilters, valid, FilterSortDialog.this.listPosition, remove, FilterSortDialog.this.viewMode);
            }
            FilterSortDialog.this.dismiss();
        }
    };
    private FrameLayout allJobTrainingLabel;
    private TextView allJobTrainingLabel2;
    private TextView standaloneJobTrainingLabel;
    private FrameLayout standaloneJobTrainingOption;
    /**
     * Each layout method tags the buttons with both key and order, so this one listener serves all
     * twelve sort buttons. Type 7 needs selectSummarySort because keys such as hours and courses
     * are unknown to selectSortOption, and its ascending tags carry -1, which selectSortOption
     * would send to the descending branch.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            S_Sorting data = (S_Sorting) v.getTag();
            if (FilterSortDialog.this.filterType == 7) FilterSortDialog.this.selectSummarySort(data.getOrder(), data.getKey());
            else FilterSortDialog.this.selectSortOption(data.getOrder(), data.getKey());
            // Removing and then inserting at index 0 replaces the sort slot in place; an insert
            // alone would shift every filter slot up by one and break the positions the other
            // listeners and checks rely on.
            FilterSortDialog.this.selectedFilters.remove(0);
            FilterSortDialog.this.selectedFilters.add(0, data);
        }
    };
    /**
     * Writes slot 1. Only type 1 leaves this section showing, and in its list slot 1 holds the
     * required filter.
     */
    private View.OnClickListener requiredClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            S_Sorting data = (S_Sorting) v.getTag();
            FilterSortDialog.this.selectRequiredRadio(data.getOrder());
            // Replaces in place, so the list keeps its size; it must already hold at least two
            // entries.
            FilterSortDialog.this.selectedFilters.remove(1);
            FilterSortDialog.this.selectedFilters.add(1, data);
        }
    };
    /**
     * Writes slot 2, the time filter in type 1's list; every other layout hides this section.
     */
    private View.OnClickListener showClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            S_Sorting data = (S_Sorting) v.getTag();
            FilterSortDialog.this.selectTimeRadio(data.getOrder());
            FilterSortDialog.this.selectedFilters.remove(2);
            FilterSortDialog.this.selectedFilters.add(2, data);
        }
    };
    // The position of the events filter in the list depends on the dialog type
    private View.OnClickListener eventsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            S_Sorting data = (S_Sorting) v.getTag();
            FilterSortDialog.this.selectEventRadio(data.getOrder());
            // Type 1 keeps events in slot 4 and type 2 in slot 2; for other types only the radio
            // changes and the list stays as it was.
            if (FilterSortDialog.this.filterType == 1) {
                FilterSortDialog.this.selectedFilters.remove(4);
                FilterSortDialog.this.selectedFilters.add(4, data);
            } else if (FilterSortDialog.this.filterType == 2) {
                FilterSortDialog.this.selectedFilters.remove(2);
                FilterSortDialog.this.selectedFilters.add(2, data);
            }
        }
    };
    // The position of the status filter in the list depends on the dialog type
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            S_Sorting data = (S_Sorting) v.getTag();
            FilterSortDialog.this.selectStatusRadio(data.getOrder());
            // Type 1 stores status in slot 3, and types 2, 3, 4 and 6 store it in slot 1. For
            // types 5 and 7 the radio is checked but the list is left untouched.
            if (FilterSortDialog.this.filterType == 1) {
                FilterSortDialog.this.selectedFilters.remove(3);
                FilterSortDialog.this.selectedFilters.add(3, data);
            } else if (FilterSortDialog.this.filterType == 2 || FilterSortDialog.this.filterType == 3 || FilterSortDialog.this.filterType == 4 || FilterSortDialog.this.filterType == 6) {
                FilterSortDialog.this.selectedFilters.remove(1);
                FilterSortDialog.this.selectedFilters.add(1, data);
            }
        }
    };

    /**
     * Type 1 layout. Every option gets a tag carrying its order, key, a third number and a
     * translated label, and the order is what the select methods map back to a radio. Status
     * orders run from 0 to 8 here, with compliance (5) only when showCompliance is set and retired
     * external (8) only when hasRetiredExternal is set.
     */
    private void showCourseFilters() {
        showCourseSortOptions();
        eventsFilterSection.setVisibility(View.VISIBLE);
        statusFilterSection.setVisibility(View.VISIBLE);
        // The third constructor argument equals the slot type 1 stores the entry in: 1 for
        // required, 2 for time, 3 for status and 4 for events.
        requiredAllOption.setTag(new S_Sorting(0, "required", 1, SchooxUtils.translate("All")));
        requiredAllLabel.setTypeface(SchooxUtils.typeface);
        requiredAllLabel.setText(SchooxUtils.translate("All"));
        requiredOnlyOption.setTag(new S_Sorting(1, "required", 1, SchooxUtils.translate("Required Only")));
        requiredOnlyLabel.setTypeface(SchooxUtils.typeface);
        requiredOnlyLabel.setText(SchooxUtils.translate("Required Only"));
        showAllOption.setTag(new S_Sorting(0, "timeSorting", 2, SchooxUtils.translate("Show All")));
        showAllLabel.setTypeface(SchooxUtils.typeface);
        showAllLabel.setText(SchooxUtils.translate("Show All"));
        showOverdueOption.setTag(new S_Sorting(1, "timeSorting", 2, SchooxUtils.translate("Show Overdue")));
        showOverdueLabel.setTypeface(SchooxUtils.typeface);
        showOverdueLabel.setText(SchooxUtils.translate("Show Overdue"));
        showInTimeOption.setTag(new S_Sorting(2, "timeSorting", 2, SchooxUtils.translate("Show In time")));
        showInTimeLabel.setTypeface(SchooxUtils.typeface);
        showInTimeLabel.setText(SchooxUtils.translate("Show In time"));
        // The events orders are 1 and 2, with no 0, which matches the two cases in
        // selectEventRadio.
        registeredEventsOption.setTag(new S_Sorting(1, "onlyUserRegisteredEvents", 4, SchooxUtils.translate("Events that users are registered in")));
        registeredEventsLabel.setText(SchooxUtils.translate("Events that users are registered in"));
        allEventsOption.setTag(new S_Sorting(2, "onlyUserRegisteredEvents", 4, SchooxUtils.translate("All available events")));
        allEventsLabel.setText(SchooxUtils.translate("All available events"));
        // These status orders are the values selectStatusRadio maps back to radios, so any change
        // to a tag's order must be mirrored there.
        allStatusOption.setTag(new S_Sorting(0, "status", 3, SchooxUtils.translate("All Courses")));
        allStatusLabel.setTypeface(SchooxUtils.typeface);
        allStatusLabel.setText(SchooxUtils.translate("All Courses"));
        activeStatusOption.setTag(new S_Sorting(1, "status", 3, SchooxUtils.translate("Active Courses")));
        activeStatusLabel.setTypeface(SchooxUtils.typeface);
        activeStatusLabel.setText(SchooxUtils.translate("Active Courses"));
        archivedStatusOption.setTag(new S_Sorting(2, "status", 3, SchooxUtils.translate("Archived Courses")));
        archivedStatusLabel.setTypeface(SchooxUtils.typeface);
        archivedStatusLabel.setText(SchooxUtils.translate("Archived Courses"));
        externalStatusOption.setTag(new S_Sorting(3, "status", 3, SchooxUtils.translate("External Courses")));
        externalStatusLabel.setText(SchooxUtils.translate("External Courses"));
        dropoutStatusOption.setTag(new S_Sorting(4, "status", 3, SchooxUtils.translate("Dropout Courses")));
        dropoutStatusLabel.setTypeface(SchooxUtils.typeface);
        dropoutStatusLabel.setText(SchooxUtils.translate("Dropout Courses"));
        // Without compliance the section is hidden and its option keeps no tag, so the option
        // can't be reached through the layout.
        if (showCompliance) {
            complianceStatusOption.setTag(new S_Sorting(5, "status", 3, SchooxUtils.translate("Compliance Courses")));
            complianceStatusLabel.setTypeface(SchooxUtils.typeface);
            complianceStatusLabel.setText(SchooxUtils.translate("Compliance Courses"));
        } else complianceSection.setVisibility(View.GONE);
        // This is the only layout that reads hideStatusFilter, so it sets courseStatusSection
        // explicitly both ways.
        if (hideStatusFilter) {
            courseStatusSection.setVisibility(View.GONE);
        } else {
            courseStatusSection.setVisibility(View.VISIBLE);
        }
        completedStatusSection.setVisibility(View.VISIBLE);
        completedOption.setTag(new S_Sorting(6, "status", 3, SchooxUtils.translate("Completed Courses")));
        completedLabel.setText(SchooxUtils.translate("Completed Courses"));
        notCompletedStatusSection.setVisibility(View.VISIBLE);
        notCompletedOption.setTag(new S_Sorting(7, "status", 3, SchooxUtils.translate("Not Completed Courses")));
        notCompletedLabel.setText(SchooxUtils.translate("Not Completed Courses"));
        // Retired external is shown only when setHasRetiredExternal(true) ran before the dialog
        // was built; otherwise its section is hidden.
        if (hasRetiredExternal) {
            retiredExternalSection.setVisibility(View.VISIBLE);
            retiredExternalOption.setTag(new S_Sorting(8, "status", 3, SchooxUtils.translate("Retired External Courses")));
            retiredExternalLabel.setText(SchooxUtils.translate("Retired External Courses"));
        } else {
            retiredExternalSection.setVisibility(View.GONE);
        }
    }

    /**
     * Type 2 layout: the course sort rows, with the time row tagged time_progress, the events
     * choice and the status orders 0, 1, 2, 6 and 7. The status tags still carry 3 as their third
     * argument, although type 2 stores status in slot 1.
     */
    private void showCurriculumFilters() {
        showCourseSortOptions();
        // The time, required, dropout, status, compliance and retired external sections are hidden
        // for this type, so only the tagged choices remain visible.
        timeFilterSection.setVisibility(View.GONE);
        requiredFilterSection.setVisibility(View.GONE);
        dropoutStatusSection.setVisibility(View.GONE);
        statusFilterSection.setVisibility(View.GONE);
        complianceSection.setVisibility(View.GONE);
        retiredExternalSection.setVisibility(View.GONE);
        eventsFilterSection.setVisibility(View.VISIBLE);
        registeredEventsOption.setTag(new S_Sorting(1, "onlyUserRegisteredEvents", 4, SchooxUtils.translate("Events that users are registered in")));
        registeredEventsLabel.setText(SchooxUtils.translate("Events that users are registered in"));
        allEventsOption.setTag(new S_Sorting(2, "onlyUserRegisteredEvents", 4, SchooxUtils.translate("All available events")));
        allEventsLabel.setText(SchooxUtils.translate("All available events"));
        allStatusOption.setTag(new S_Sorting(0, "status", 3, SchooxUtils.translate("All Curricula")));
        allStatusLabel.setTypeface(SchooxUtils.typeface);
        allStatusLabel.setText(SchooxUtils.translate("All Curricula"));
        activeStatusOption.setTag(new S_Sorting(1, "status", 3, SchooxUtils.translate("Active Curricula")));
        activeStatusLabel.setTypeface(SchooxUtils.typeface);
        activeStatusLabel.setText(SchooxUtils.translate("Active Curricula"));
        archivedStatusOption.setTag(new S_Sorting(2, "status", 3, SchooxUtils.translate("Archived Curricula")));
        archivedStatusLabel.setTypeface(SchooxUtils.typeface);
        archivedStatusLabel.setText(SchooxUtils.translate("Archived Curricula"));
        completedStatusSection.setVisibility(View.VISIBLE);
        completedOption.setTag(new S_Sorting(6, "status", 3, SchooxUtils.translate("Completed Curricula")));
        completedLabel.setText(SchooxUtils.translate("Completed Curricula"));
        notCompletedStatusSection.setVisibility(View.VISIBLE);
        notCompletedOption.setTag(new S_Sorting(7, "status", 3, SchooxUtils.translate("Not Completed Curricula")));
        notCompletedLabel.setText(SchooxUtils.translate("Not Completed Curricula"));
    }

    /**
     * Type 5 layout. Every section is hidden, so of the sort rows only the name's shows, whose tags
     * alone are set. Those tags still use orders 0 and 1.
     */
    private void showNameFilters() {
        nameSortAsc.setTag(new S_Sorting(0, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameSortDesc.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        nameSection.setVisibility(View.GONE);
        enrollmentSection.setVisibility(View.GONE);
        completionSection.setVisibility(View.GONE);
        progressSection.setVisibility(View.GONE);
        timeSection.setVisibility(View.GONE);
        requiredFilterSection.setVisibility(View.GONE);
        timeFilterSection.setVisibility(View.GONE);
        eventsFilterSection.setVisibility(View.GONE);
        courseStatusSection.setVisibility(View.GONE);
        completedStatusSection.setVisibility(View.GONE);
        notCompletedStatusSection.setVisibility(View.GONE);
        retiredExternalSection.setVisibility(View.GONE);
        statusFilterSection.setVisibility(View.GONE);
    }

    /**
     * Types 3 and 6 layout. The sort rows but the name's are hidden and the status options 0, 1,
     * 2, 4 and, if enabled, 5 are tagged. External (3) is not tagged here.
     */
    private void showCourseStatusFilters() {
        // resetNameFilters tags the name buttons and hides the five sort sections; the remaining
        // lines only hide sections or tag status options.
        resetNameFilters();
        requiredFilterSection.setVisibility(View.GONE);
        timeFilterSection.setVisibility(View.GONE);
        eventsFilterSection.setVisibility(View.GONE);
        completedStatusSection.setVisibility(View.GONE);
        notCompletedStatusSection.setVisibility(View.GONE);
        statusFilterSection.setVisibility(View.GONE);
        retiredExternalSection.setVisibility(View.GONE);
        allStatusOption.setTag(new S_Sorting(0, "status", 3, SchooxUtils.translate("All Courses")));
        allStatusLabel.setTypeface(SchooxUtils.typeface);
        allStatusLabel.setText(SchooxUtils.translate("All Courses"));
        activeStatusOption.setTag(new S_Sorting(1, "status", 3, SchooxUtils.translate("Active Courses")));
        activeStatusLabel.setTypeface(SchooxUtils.typeface);
        activeStatusLabel.setText(SchooxUtils.translate("Active Courses"));
        archivedStatusOption.setTag(new S_Sorting(2, "status", 3, SchooxUtils.translate("Archived Courses")));
        archivedStatusLabel.setTypeface(SchooxUtils.typeface);
        archivedStatusLabel.setText(SchooxUtils.translate("Archived Courses"));
        dropoutStatusOption.setTag(new S_Sorting(4, "status", 3, SchooxUtils.translate("Dropout Courses")));
        dropoutStatusLabel.setTypeface(SchooxUtils.typeface);
        dropoutStatusLabel.setText(SchooxUtils.translate("Dropout Courses"));
        if (showCompliance) {
            complianceStatusOption.setTag(new S_Sorting(5, "status", 3, SchooxUtils.translate("Compliance Courses")));
            complianceStatusLabel.setTypeface(SchooxUtils.typeface);
            complianceStatusLabel.setText(SchooxUtils.translate("Compliance Courses"));
        } else complianceSection.setVisibility(View.GONE);
    }

    /**
     * Type 4 layout. It tags every course sort row through showCourseSortOptions and then hides
     * the five sort sections, leaving the name buttons as resetNameFilters does. Because
     * filterType is 4, the time buttons stay untagged, and their section is hidden here. Status
     * orders 9 and 10 are added next to 0, 1, 2, 4 and, with showCompliance, 5.
     */
    private void showJobTrainingFilters() {
        showCourseSortOptions();
        nameSection.setVisibility(View.GONE);
        enrollmentSection.setVisibility(View.GONE);
        completionSection.setVisibility(View.GONE);
        progressSection.setVisibility(View.GONE);
        timeSection.setVisibility(View.GONE);
        requiredFilterSection.setVisibility(View.GONE);
        timeFilterSection.setVisibility(View.GONE);
        completedStatusSection.setVisibility(View.GONE);
        notCompletedStatusSection.setVisibility(View.GONE);
        eventsFilterSection.setVisibility(View.GONE);
        retiredExternalSection.setVisibility(View.GONE);
        statusFilterSection.setVisibility(View.GONE);
        allStatusOption.setTag(new S_Sorting(0, "status", 3, SchooxUtils.translate("All Courses")));
        allStatusLabel.setText(SchooxUtils.translate("All Courses"));
        activeStatusOption.setTag(new S_Sorting(1, "status", 3, SchooxUtils.translate("Active Courses")));
        activeStatusLabel.setText(SchooxUtils.translate("Active Courses"));
        archivedStatusOption.setTag(new S_Sorting(2, "status", 3, SchooxUtils.translate("Archived Courses")));
        archivedStatusLabel.setText(SchooxUtils.translate("Archived Courses"));
        dropoutStatusOption.setTag(new S_Sorting(4, "status", 3, SchooxUtils.translate("Dropout Courses")));
        dropoutStatusLabel.setText(SchooxUtils.translate("Dropout Courses"));
        if (showCompliance) {
            complianceStatusLabel.setText(SchooxUtils.translate("Compliance Courses"));
            complianceStatusOption.setTag(new S_Sorting(5, "status", 3, SchooxUtils.translate("Compliance Courses")));
        } else complianceSection.setVisibility(View.GONE);
        allJobTrainingSection.setVisibility(View.VISIBLE);
        // allJobTrainingLabel is the clickable FrameLayout that carries the tag, while
        // allJobTrainingLabel2 is the TextView that shows the text.
        allJobTrainingLabel.setTag(new S_Sorting(9, "status", 3, SchooxUtils.translate("All On the Job Training")));
        allJobTrainingLabel2.setText(SchooxUtils.translate("All On the Job Training"));
        standaloneJobTrainingSection.setVisibility(View.VISIBLE);
        standaloneJobTrainingOption.setTag(new S_Sorting(10, "status", 3, SchooxUtils.translate("Standalone On the Job Training")));
        standaloneJobTrainingLabel.setText(SchooxUtils.translate("Standalone On the Job Training"));
    }

    /**
     * Shows the option list only when items is non-null and non-empty, and hides the container in
     * both other cases. The adapter gets viewMode as its starting mode and this dialog as its
     * listener, so later choices reach onSelected. Each call builds a new layout manager and
     * adapter; it runs only from the type 7 layout.
     */
    private void updateItemList() {
        if (items != null) {
            if (!items.isEmpty()) {
                listContainer.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                itemList.setLayoutManager(manager);
                SortChoiceAdapter adapter = new SortChoiceAdapter(items, viewMode, this);
                itemList.setAdapter(adapter);
                // Nested scrolling is turned off so the list scrolls with the rest of the dialog
                // rather than on its own.
                itemList.setNestedScrollingEnabled(false);
            } else listContainer.setVisibility(View.GONE);
        } else listContainer.setVisibility(View.GONE);
    }

    /**
     * Type 7 layout: the same rows are reused for summary keys, with the enrollment row for hours,
     * due date for courses, progress for completions and time for completion rate. Ascending tags
     * use order -1 and descending tags use 1, a pairing only selectSummarySort reads correctly.
     */
    private void showSummaryFilters() {
        nameSortAsc.setTag(new S_Sorting(-1, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameSortDesc.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        enrollmentSortAsc.setTag(new S_Sorting(-1, "hours", 0, SchooxUtils.translate("Total Hours")));
        enrollmentLabel.setTypeface(SchooxUtils.typeface);
        enrollmentLabel.setText(SchooxUtils.translate("Total Time"));
        enrollmentSortDesc.setTag(new S_Sorting(1, "hours", 0, SchooxUtils.translate("Total Hours")));
        dueDateSortAsc.setTag(new S_Sorting(-1, "courses", 0, SchooxUtils.translate("Total Courses")));
        dueDateLabel.setTypeface(SchooxUtils.typeface);
        dueDateLabel.setText(SchooxUtils.translate("Total Courses"));
        dueDateSortDesc.setTag(new S_Sorting(1, "courses", 0, SchooxUtils.translate("Total Courses")));
        progressSortAsc.setTag(new S_Sorting(-1, "completions", 0, SchooxUtils.translate("Completions")));
        progressLabel.setTypeface(SchooxUtils.typeface);
        progressLabel.setText(SchooxUtils.translate("Completions"));
        progressSortDesc.setTag(new S_Sorting(1, "completions", 0, SchooxUtils.translate("Completions")));
        timeSortAsc.setTag(new S_Sorting(-1, "completion_rate", 0, SchooxUtils.translate("Completion Rate")));
        timeLabel.setTypeface(SchooxUtils.typeface);
        timeLabel.setText(SchooxUtils.translate("Completion Rate"));
        timeSortDesc.setTag(new S_Sorting(1, "completion_rate", 0, SchooxUtils.translate("Completion Rate")));
        // items must be given through setItems before the dialog is built, or the container stays
        // hidden.
        updateItemList();
        requiredFilterSection.setVisibility(View.GONE);
        timeFilterSection.setVisibility(View.GONE);
        eventsFilterSection.setVisibility(View.GONE);
        courseStatusSection.setVisibility(View.GONE);
    }
    /**
     * Marks the stored choices, reading the slots each type defines. Type 1 reads five slots, so
     * its list needs at least five entries, and fewer throws IndexOutOfBoundsException. Types
     * outside 1 to 7 mark nothing.
     */
    private void applySelections(List<S_Sorting> filterList, int type) {
        switch (type) {
            case 1:
                selectSortOption(filterList.get(0).getOrder(), filterList.get(0).getKey());
                selectRequiredRadio(filterList.get(1).getOrder());
                selectTimeRadio(filterList.get(2).getOrder());
                // Events come from slot 4 and status from slot 3, the same slots that
                // eventsClickListener and statusClickListener write for type 1.
                selectEventRadio(filterList.get(4).getOrder());
                selectStatusRadio(filterList.get(3).getOrder());
                break;
            case 2:
                selectSortOption(filterList.get(0).getOrder(), filterList.get(0).getKey());
                selectStatusRadio(filterList.get(1).getOrder());
                selectEventRadio(filterList.get(2).getOrder());
                break;
            case 3:
            case 4:
            case 6:
                selectSortOption(filterList.get(0).getOrder(), filterList.get(0).getKey());
                selectStatusRadio(filterList.get(1).getOrder());
                break;
            case 5:
                selectSortOption(filterList.get(0).getOrder(), filterList.get(0).getKey());
                break;
            case 7:
                selectSummarySort(filterList.get(0).getOrder(), filterList.get(0).getKey());
                break;
        }
    }

    /**
     * Uses the selected state rather than a checked state, since these are ImageButtons. The
     * select methods call this first, so at most one sort button is selected afterwards.
     */
    private void clearSortSelections() {
        nameSortAsc.setSelected(false);
        nameSortDesc.setSelected(false);
        enrollmentSortAsc.setSelected(false);
        enrollmentSortDesc.setSelected(false);
        completionSortAsc.setSelected(false);
        completionSortDesc.setSelected(false);
        dueDateSortAsc.setSelected(false);
        dueDateSortDesc.setSelected(false);
        progressSortAsc.setSelected(false);
        progressSortDesc.setSelected(false);
        timeSortAsc.setSelected(false);
        timeSortDesc.setSelected(false);
    }

    /**
     * Called before each time choice so that checking one radio leaves the other two unchecked.
     */
    private void clearTimeRadios() {
        showAllRadio.setChecked(false);
        showOverdueRadio.setChecked(false);
        showInTimeRadio.setChecked(false);
    }

    /**
     * Called before each events choice so that at most one of the two radios stays checked.
     */
    private void clearEventRadios() {
        availableEventsRadio.setChecked(false);
        registeredEventsRadio.setChecked(false);
    }

    /**
     * Called before each required choice so that at most one of the two radios stays checked.
     */
    private void clearRequiredRadios() {
        requiredAllRadio.setChecked(false);
        requiredOnlyRadio.setChecked(false);
    }

    /**
     * Clears all eleven status radios, including those in sections hidden for the current type, so
     * that a new choice leaves at most one checked.
     */
    private void clearStatusRadios() {
        allStatusRadio.setChecked(false);
        activeStatusRadio.setChecked(false);
        archivedStatusRadio.setChecked(false);
        externalStatusRadio.setChecked(false);
        dropoutStatusRadio.setChecked(false);
        complianceStatusRadio.setChecked(false);
        completedRadio.setChecked(false);
        notCompletedRadio.setChecked(false);
        retiredExternalRadio.setChecked(false);
        allJobTrainingRadio.setChecked(false);
        standaloneJobTrainingRadio.setChecked(false);
    }

    /**
     * Order 0 selects the ascending button of the row whose key matches, and any other order
     * selects the descending one. Both time_progress and total_course_time_sec map to the time row
     * because showCourseSortOptions tags it with one or the other depending on the type. An
     * unknown key leaves every button cleared; for example, (1, "progress") selects only
     * progressSortDesc.
     */
    private void selectSortOption(int order, String key) {
        clearSortSelections();
        if (order == 0) {
            switch (key) {
                case "name":
                    nameSortAsc.setSelected(true);
                    break;
                case "date_enrollment_timestamp":
                    enrollmentSortAsc.setSelected(true);
                    break;
                case "completed_timestamp":
                    completionSortAsc.setSelected(true);
                    break;
                case "date_due_timestamp":
                    dueDateSortAsc.setSelected(true);
                    break;
                case "progress":
                    progressSortAsc.setSelected(true);
                    break;
                case "time_progress":
                    timeSortAsc.setSelected(true);
                    break;
                case "total_course_time_sec":
                    timeSortAsc.setSelected(true);
                    break;
            }
        } else {
            switch (key) {
                case "name":
                    nameSortDesc.setSelected(true);
                    break;
                case "date_enrollment_timestamp":
                    enrollmentSortDesc.setSelected(true);
                    break;
                case "completed_timestamp":
                    completionSortDesc.setSelected(true);
                    break;
                case "date_due_timestamp":
                    dueDateSortDesc.setSelected(true);
                    break;
                case "progress":
                    progressSortDesc.setSelected(true);
                    break;
                case "time_progress":
                    timeSortDesc.setSelected(true);
                    break;
                case "total_course_time_sec":
                    timeSortDesc.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Orders 0, 1 and 2 match the timeSorting tags for Show All, Show Overdue and Show In time;
     * any other order leaves all three unchecked.
     */
    private void selectTimeRadio(int order) {
        clearTimeRadios();
        if (order == 0) {
            showAllRadio.setChecked(true);
        } else if (order == 1) {
            showOverdueRadio.setChecked(true);
        } else if (order == 2) {
            showInTimeRadio.setChecked(true);
        }
    }

    /**
     * Order 1 checks the registered radio and order 2 the available one, matching the
     * onlyUserRegisteredEvents tags; order 0 or any other value leaves both unchecked.
     */
    private void selectEventRadio(int order) {
        clearEventRadios();
        if (order == 1) {
            registeredEventsRadio.setChecked(true);
        } else if (order == 2) {
            availableEventsRadio.setChecked(true);
        }
    }

    /**
     * Mirrors selectSortOption for the type 7 keys, but tests order 1 for descending, so the -1 on
     * the ascending tags falls into the else branch. For example, (-1, "courses") selects
     * dueDateSortAsc.
     */
    private void selectSummarySort(int order, String key) {
        clearSortSelections();
        if (order == 1) {
            switch (key) {
                case "name":
                    nameSortDesc.setSelected(true);
                    break;
                case "hours":
                    enrollmentSortDesc.setSelected(true);
                    break;
                case "completions":
                    progressSortDesc.setSelected(true);
                    break;
                case "courses":
                    dueDateSortDesc.setSelected(true);
                    break;
                case "completion_rate":
                    timeSortDesc.setSelected(true);
                    break;
            }
        } else {
            switch (key) {
                case "name":
                    nameSortAsc.setSelected(true);
                    break;
                case "hours":
                    enrollmentSortAsc.setSelected(true);
                    break;
                case "completions":
                    progressSortAsc.setSelected(true);
                    break;
                case "courses":
                    dueDateSortAsc.setSelected(true);
                    break;
                case "completion_rate":
                    timeSortAsc.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Order 0 checks the All radio and order 1 the Required Only radio, matching the required tags
     * set for type 1.
     */
    private void selectRequiredRadio(int order) {
        clearRequiredRadios();
        if (order == 0) {
            requiredAllRadio.setChecked(true);
        } else if (order == 1) {
            requiredOnlyRadio.setChecked(true);
        }
    }

    /**
     * Each order from 0 to 10 maps to one radio, matching the status tag orders set by the layout
     * methods; for example, order 9 checks allJobTrainingRadio. Orders outside that range leave
     * every radio unchecked.
     */
    private void selectStatusRadio(int order) {
        clearStatusRadios();
        if (order == 0) {
            allStatusRadio.setChecked(true);
        } else if (order == 1) {
            activeStatusRadio.setChecked(true);
        } else if (order == 2) {
            archivedStatusRadio.setChecked(true);
        } else if (order == 3) {
            externalStatusRadio.setChecked(true);
        } else if (order == 4) {
            dropoutStatusRadio.setChecked(true);
        } else if (order == 5) {
            complianceStatusRadio.setChecked(true);
        } else if (order == 6) {
            completedRadio.setChecked(true);
        } else if (order == 7) {
            notCompletedRadio.setChecked(true);
        } else if (order == 8) {
            retiredExternalRadio.setChecked(true);
        } else if (order == 9) {
            allJobTrainingRadio.setChecked(true);
        } else if (order == 10) {
            standaloneJobTrainingRadio.setChecked(true);
        }
    }

    /**
     * Types 3 and 6 share one layout. An unknown type runs no layout method and leaves the views
     * as inflated.
     */
    private void showFiltersForType(int type) {
        switch (type) {
            case 1:
                showCourseFilters();
                break;
            case 2:
                showCurriculumFilters();
                break;
            case 3:
                showCourseStatusFilters();
                break;
            case 4:
                showJobTrainingFilters();
                break;
            case 5:
                showNameFilters();
                break;
            case 6:
                showCourseStatusFilters();
                break;
            case 7:
                showSummaryFilters();
                break;
        }
    }

    /**
     * Sets the name tags and hides the other sort rows: the name's row stands outside the five
     * sections, which hold the others. This is used where only the name sort is offered.
     */
    private void resetNameFilters() {
        nameSortAsc.setTag(new S_Sorting(0, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameSortDesc.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        nameSection.setVisibility(View.GONE);
        enrollmentSection.setVisibility(View.GONE);
        completionSection.setVisibility(View.GONE);
        progressSection.setVisibility(View.GONE);
        timeSection.setVisibility(View.GONE);
    }

    /**
     * Tags both buttons of each course sort row with order 0 (ascending) or 1 (descending) and the
     * row's key. The time row's key depends on filterType, so filterType must already be set or
     * restored before this runs; types other than 1 and 2 leave the time buttons untagged. Only
     * enrollmentSection is made visible here.
     */
    private void showCourseSortOptions() {
        nameSortAsc.setTag(new S_Sorting(0, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameSortDesc.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        enrollmentSortAsc.setTag(new S_Sorting(0, "date_enrollment_timestamp", 0, SchooxUtils.translate("Enrollment Date")));
        enrollmentLabel.setTypeface(SchooxUtils.typeface);
        enrollmentLabel.setText(SchooxUtils.translate("Enrollment Date"));
        enrollmentSortDesc.setTag(new S_Sorting(1, "date_enrollment_timestamp", 0, SchooxUtils.translate("Enrollment Date")));
        enrollmentSection.setVisibility(View.VISIBLE);
        completionSortAsc.setTag(new S_Sorting(0, "completed_timestamp", 0, SchooxUtils.translate("Completion Date")));
        completionLabel.setTypeface(SchooxUtils.typeface);
        completionLabel.setText(SchooxUtils.translate("Completion Date"));
        completionSortDesc.setTag(new S_Sorting(1, "completed_timestamp", 0, SchooxUtils.translate("Completion Date")));
        dueDateSortAsc.setTag(new S_Sorting(0, "date_due_timestamp", 0, SchooxUtils.translate("Due Date")));
        dueDateLabel.setTypeface(SchooxUtils.typeface);
        dueDateLabel.setText(SchooxUtils.translate("Due Date"));
        dueDateSortDesc.setTag(new S_Sorting(1, "date_due_timestamp", 0, SchooxUtils.translate("Due Date")));
        progressSortAsc.setTag(new S_Sorting(0, "progress", 0, SchooxUtils.translate("Progress")));
        progressLabel.setTypeface(SchooxUtils.typeface);
        progressLabel.setText(SchooxUtils.translate("Progress"));
        progressSortDesc.setTag(new S_Sorting(1, "progress", 0, SchooxUtils.translate("Progress")));
        timeLabel.setTypeface(SchooxUtils.typeface);
        timeLabel.setText(SchooxUtils.translate("Time"));
        if (filterType == 1) {
            timeSortAsc.setTag(new S_Sorting(0, "total_course_time_sec", 0, SchooxUtils.translate("Time")));
            timeSortDesc.setTag(new S_Sorting(1, "total_course_time_sec", 0, SchooxUtils.translate("Time")));
        } else if (filterType == 2) {
            timeSortAsc.setTag(new S_Sorting(0, "time_progress", 0, SchooxUtils.translate("Time")));
            timeSortDesc.setTag(new S_Sorting(1, "time_progress", 0, SchooxUtils.translate("Time")));
        }
    }

    /**
     * Each type has one expected list, and the method is true only when the list matches it; for
     * type 3 that is [name order 1, status order 0]. Types 5 and 7 test only slot 0, and unknown
     * types return true. The result reaches the listener as isValid.
     */
    public boolean isFilterValid(List<S_Sorting> filterList, int type) {
        switch (type) {
            case 1:
                return isNameRequiredTimeStatus(filterList);
            case 2:
                return isNameThenStatusList(filterList);
            case 3:
                return isNameAndStatus(filterList);
            case 4:
                return isNameAndStatus(filterList);
            case 5:
                return isNameSortFirst(filterList);
            case 6:
                return isNameAndStatus(filterList);
            case 7:
                return isNameSortOnly(filterList);
        }
        return true;
    }

    /**
     * Has to be called before onCreateDialog, since updateItemList reads these only while building
     * the type 7 layout; both are kept in the saved state.
     */
    public void setItems(ArrayList<MemberOption> items, int mode) {
        this.items = items;
        this.viewMode = mode;
    }
    /**
     * Has to be called before onCreateDialog, because showCourseFilters reads the flag only while
     * building the layout.
     */
    public void setHasRetiredExternal(boolean value) {
        hasRetiredExternal = value;
    }
    /**
     * Returns false for every type except 1 and 2, and for those it is false unless
     * requiredFilterEnabled is set. Type 1 also needs required, time and status at order 0 in
     * slots 1 to 3, while type 2 needs only status order 0 in slot 1.
     */
    public boolean isFilterApplied(List<S_Sorting> filterList, int type) {
        if (type != 1) {
            if (type != 2) return false;
            boolean isSortingStatusFilter = isStatusSort(filterList);
            return isSortingStatusFilter && requiredFilterEnabled;
        } else {
            boolean isSortingRequiredTimeFilter = isRequiredTimeStatusSort(filterList);
            return isSortingRequiredTimeFilter && requiredFilterEnabled;
        }
    }
    /**
     * Called by SortChoiceAdapter; the mode is only stored here and is sent on apply.
     */
    @Override
    public void onSelected(int mode) {
        viewMode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host context is used both to inflate the layout and to find the listener after
        // recreation.
        Context context = getContext();
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.filterSortDialog, null);
        // The view is inflated with a null parent, so it is attached only through the builder's
        // setView.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(dialogView);
        // Everything but the listener goes into the saved state; the listener is looked up below.
        if (savedInstanceState != null) {
            // Restoring comes before any view work because showCourseSortOptions reads filterType
            // and updateItemList reads items and viewMode.
            filterType = savedInstanceState.getInt("type");
            // The keys match the ones written in onSaveInstanceState; if a key is renamed on one
            // side only, the read silently returns the Bundle default of 0, false or null.
            selectedFilters = savedInstanceState.getParcelableArrayList("allFilters");
            listPosition = savedInstanceState.getInt("position");
            showCompliance = savedInstanceState.getBoolean("showCompliance");
            hideStatusFilter = savedInstanceState.getBoolean("hideStatusFilter");
            hasRetiredExternal = savedInstanceState.getBoolean("hasRetiredExternal");
            requiredFilterEnabled = savedInstanceState.getBoolean("requiredFilterEnabled");
            // items was stored with putSerializable, which is why it is cast back to ArrayList
            // here.
            items = (ArrayList<MemberOption>) savedInstanceState.getSerializable("items");
            viewMode = savedInstanceState.getInt("viewMode");
            // After recreation the listener is looked up again among the hosting activity's fragments
            if (context instanceof Activity_MembersDashboard) {
                FragmentManager fragmentManager = ((Activity_MembersDashboard) context).getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("listing");
            } else if (context instanceof Activity_MemberDashboardCourses) {
                FragmentManager fragmentManager = ((Activity_MemberDashboardCourses) context).getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("courses");
            } else if (context instanceof Activity_MemberDashboardCurriculum) {
                FragmentManager fragmentManager = ((Activity_MemberDashboardCurriculum) context).getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("curricula");
            } else if (context instanceof Activity_MemberDashboardExams) {
                FragmentManager fragmentManager = ((Activity_MemberDashboardExams) context).getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("exam");
            } else if (context instanceof Activity_MemberDashboardVignettes) {
                FragmentManager fragmentManager = ((Activity_MemberDashboardVignettes) context).getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("vignettes");
            } else if (context instanceof Activity_MemberDashboardJobTraining) {
                FragmentManager fragmentManager = ((Activity_MemberDashboardJobTraining) context).getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("job_training");
            } else if (context instanceof Activity_MemberDashboardEvents) {
                FragmentManager fragmentManager = ((Activity_MemberDashboardEvents) context).getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("event");
            }
        }
        // The title feature is dropped and the window background made transparent, so only the
        // inflated layout shows.
        Dialog dialog = alertDialog.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The backdrop and the three other views bound below share the dismiss listener, so a tap
        // on any of them closes the dialog.
        backdropFrame = (FrameLayout) dialogView.findViewById(ViewIds.backdropFrame);
        backdropFrame.setOnClickListener(dismissClickListener);
        dialogPanel = (LinearLayout) dialogView.findViewById(ViewIds.dialogPanel);
        dialogPanel.setOnClickListener(dismissClickListener);
        dismissPanel = (LinearLayout) dialogView.findViewById(ViewIds.dismissPanel);
        dismissPanel.setOnClickListener(dismissClickListener);
        backdropLayout = (RelativeLayout) dialogView.findViewById(ViewIds.backdropLayout);
        backdropLayout.setOnClickListener(dismissClickListener);
        filterHeader = (LinearLayout) dialogView.findViewById(ViewIds.filterHeader);
        // Each sort button gets sortClickListener here, and the layout method for the type sets
        // its tag afterwards.
        nameSortAsc = (ImageButton) dialogView.findViewById(ViewIds.nameSortAsc);
        nameSortAsc.setOnClickListener(sortClickListener);
        nameLabel = (TextView) dialogView.findViewById(ViewIds.nameLabel);
        nameSortDesc = (ImageButton) dialogView.findViewById(ViewIds.nameSortDesc);
        nameSortDesc.setOnClickListener(sortClickListener);
        nameSection = (LinearLayout) dialogView.findViewById(ViewIds.nameSection);
        enrollmentSortAsc = (ImageButton) dialogView.findViewById(ViewIds.enrollmentSortAsc);
        enrollmentSortAsc.setOnClickListener(sortClickListener);
        enrollmentLabel = (TextView) dialogView.findViewById(ViewIds.enrollmentLabel);
        enrollmentSortDesc = (ImageButton) dialogView.findViewById(ViewIds.enrollmentSortDesc);
        enrollmentSortDesc.setOnClickListener(sortClickListener);
        enrollmentSection = (LinearLayout) dialogView.findViewById(ViewIds.enrollmentSection);
        completionSortAsc = (ImageButton) dialogView.findViewById(ViewIds.completionSortAsc);
        completionSortAsc.setOnClickListener(sortClickListener);
        completionLabel = (TextView) dialogView.findViewById(ViewIds.completionLabel);
        completionSortDesc = (ImageButton) dialogView.findViewById(ViewIds.completionSortDesc);
        completionSortDesc.setOnClickListener(sortClickListener);
        completionSection = (LinearLayout) dialogView.findViewById(ViewIds.completionSection);
        dueDateSortAsc = (ImageButton) dialogView.findViewById(ViewIds.dueDateSortAsc);
        dueDateSortAsc.setOnClickListener(sortClickListener);
        dueDateLabel = (TextView) dialogView.findViewById(ViewIds.dueDateLabel);
        dueDateSortDesc = (ImageButton) dialogView.findViewById(ViewIds.dueDateSortDesc);
        dueDateSortDesc.setOnClickListener(sortClickListener);
        progressSection = (LinearLayout) dialogView.findViewById(ViewIds.progressSection);
        progressSortAsc = (ImageButton) dialogView.findViewById(ViewIds.progressSortAsc);
        progressSortAsc.setOnClickListener(sortClickListener);
        progressLabel = (TextView) dialogView.findViewById(ViewIds.progressLabel);
        progressSortDesc = (ImageButton) dialogView.findViewById(ViewIds.progressSortDesc);
        progressSortDesc.setOnClickListener(sortClickListener);
        timeSection = (LinearLayout) dialogView.findViewById(ViewIds.timeSection);
        timeSortAsc = (ImageButton) dialogView.findViewById(ViewIds.timeSortAsc);
        timeSortAsc.setOnClickListener(sortClickListener);
        timeLabel = (TextView) dialogView.findViewById(ViewIds.timeLabel);
        timeSortDesc = (ImageButton) dialogView.findViewById(ViewIds.timeSortDesc);
        timeSortDesc.setOnClickListener(sortClickListener);
        listContainer = (LinearLayout) dialogView.findViewById(ViewIds.listContainer);
        itemList = (RecyclerView) dialogView.findViewById(ViewIds.itemList);
        // The option frames carry the click listener and the tag, while each RadioButton is only
        // checked or cleared by the select methods.
        requiredFilterSection = (LinearLayout) dialogView.findViewById(ViewIds.requiredFilterSection);
        requiredAllRadio = (RadioButton) dialogView.findViewById(ViewIds.requiredAllRadio);
        requiredAllOption = (FrameLayout) dialogView.findViewById(ViewIds.requiredAllOption);
        requiredAllOption.setOnClickListener(requiredClickListener);
        requiredAllLabel = (TextView) dialogView.findViewById(ViewIds.requiredAllLabel);
        requiredOnlyRadio = (RadioButton) dialogView.findViewById(ViewIds.requiredOnlyRadio);
        requiredOnlyOption = (FrameLayout) dialogView.findViewById(ViewIds.requiredOnlyOption);
        requiredOnlyOption.setOnClickListener(requiredClickListener);
        requiredOnlyLabel = (TextView) dialogView.findViewById(ViewIds.requiredOnlyLabel);
        timeFilterSection = (LinearLayout) dialogView.findViewById(ViewIds.timeFilterSection);
        showAllRadio = (RadioButton) dialogView.findViewById(ViewIds.showAllRadio);
        showAllOption = (FrameLayout) dialogView.findViewById(ViewIds.showAllOption);
        showAllOption.setOnClickListener(showClickListener);
        showAllLabel = (TextView) dialogView.findViewById(ViewIds.showAllLabel);
        showOverdueRadio = (RadioButton) dialogView.findViewById(ViewIds.showOverdueRadio);
        showOverdueOption = (FrameLayout) dialogView.findViewById(ViewIds.showOverdueOption);
        showOverdueOption.setOnClickListener(showClickListener);
        showOverdueLabel = (TextView) dialogView.findViewById(ViewIds.showOverdueLabel);
        showInTimeRadio = (RadioButton) dialogView.findViewById(ViewIds.showInTimeRadio);
        showInTimeOption = (FrameLayout) dialogView.findViewById(ViewIds.showInTimeOption);
        showInTimeOption.setOnClickListener(showClickListener);
        showInTimeLabel = (TextView) dialogView.findViewById(ViewIds.showInTimeLabel);
        eventsFilterSection = (LinearLayout) dialogView.findViewById(ViewIds.eventsFilterSection);
        registeredEventsRadio = (RadioButton) dialogView.findViewById(ViewIds.registeredEventsRadio);
        registeredEventsOption = (FrameLayout) dialogView.findViewById(ViewIds.registeredEventsOption);
        registeredEventsOption.setOnClickListener(eventsClickListener);
        registeredEventsLabel = (TextView) dialogView.findViewById(ViewIds.registeredEventsLabel);
        availableEventsRadio = (RadioButton) dialogView.findViewById(ViewIds.availableEventsRadio);
        allEventsOption = (FrameLayout) dialogView.findViewById(ViewIds.allEventsOption);
        allEventsOption.setOnClickListener(eventsClickListener);
        allEventsLabel = (TextView) dialogView.findViewById(ViewIds.allEventsLabel);
        courseStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.courseStatusSection);
        allStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.allStatusRadio);
        allStatusOption = (FrameLayout) dialogView.findViewById(ViewIds.allStatusOption);
        allStatusOption.setOnClickListener(statusClickListener);
        allStatusLabel = (TextView) dialogView.findViewById(ViewIds.allStatusLabel);
        activeStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.activeStatusRadio);
        activeStatusOption = (FrameLayout) dialogView.findViewById(ViewIds.activeStatusOption);
        activeStatusOption.setOnClickListener(statusClickListener);
        activeStatusLabel = (TextView) dialogView.findViewById(ViewIds.activeStatusLabel);
        activeStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.activeStatusSection);
        archivedStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.archivedStatusRadio);
        archivedStatusOption = (FrameLayout) dialogView.findViewById(ViewIds.archivedStatusOption);
        archivedStatusOption.setOnClickListener(statusClickListener);
        archivedStatusLabel = (TextView) dialogView.findViewById(ViewIds.archivedStatusLabel);
        statusFilterSection = (LinearLayout) dialogView.findViewById(ViewIds.statusFilterSection);
        externalStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.externalStatusRadio);
        externalStatusOption = (FrameLayout) dialogView.findViewById(ViewIds.externalStatusOption);
        externalStatusOption.setOnClickListener(statusClickListener);
        externalStatusLabel = (TextView) dialogView.findViewById(ViewIds.externalStatusLabel);
        dropoutStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.dropoutStatusSection);
        dropoutStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.dropoutStatusRadio);
        dropoutStatusOption = (FrameLayout) dialogView.findViewById(ViewIds.dropoutStatusOption);
        dropoutStatusOption.setOnClickListener(statusClickListener);
        dropoutStatusLabel = (TextView) dialogView.findViewById(ViewIds.dropoutStatusLabel);
        complianceSection = (LinearLayout) dialogView.findViewById(ViewIds.complianceSection);
        complianceStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.complianceStatusRadio);
        complianceStatusOption = (FrameLayout) dialogView.findViewById(ViewIds.complianceStatusOption);
        complianceStatusOption.setOnClickListener(statusClickListener);
        complianceStatusLabel = (TextView) dialogView.findViewById(ViewIds.complianceStatusLabel);
        allJobTrainingSection = (LinearLayout) dialogView.findViewById(ViewIds.allJobTrainingSection);
        allJobTrainingRadio = (RadioButton) dialogView.findViewById(ViewIds.allJobTrainingRadio);
        // The FrameLayout for this option is stored in allJobTrainingLabel and the TextView in
        // allJobTrainingLabel2.
        allJobTrainingLabel = (FrameLayout) dialogView.findViewById(ViewIds.allJobTrainingOption);
        allJobTrainingLabel.setOnClickListener(statusClickListener);
        allJobTrainingLabel2 = (TextView) dialogView.findViewById(ViewIds.allJobTrainingLabel);
        standaloneJobTrainingSection = (LinearLayout) dialogView.findViewById(ViewIds.standaloneJobTrainingSection);
        standaloneJobTrainingRadio = (RadioButton) dialogView.findViewById(ViewIds.standaloneJobTrainingRadio);
        standaloneJobTrainingOption = (FrameLayout) dialogView.findViewById(ViewIds.standaloneJobTrainingOption);
        standaloneJobTrainingOption.setOnClickListener(statusClickListener);
        standaloneJobTrainingLabel = (TextView) dialogView.findViewById(ViewIds.standaloneJobTrainingLabel);
        completedStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.completedStatusSection);
        completedRadio = (RadioButton) dialogView.findViewById(ViewIds.completedRadio);
        completedOption = (FrameLayout) dialogView.findViewById(ViewIds.completedOption);
        completedOption.setOnClickListener(statusClickListener);
        completedLabel = (TextView) dialogView.findViewById(ViewIds.completedLabel);
        notCompletedStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.notCompletedStatusSection);
        notCompletedRadio = (RadioButton) dialogView.findViewById(ViewIds.notCompletedRadio);
        notCompletedOption = (FrameLayout) dialogView.findViewById(ViewIds.notCompletedOption);
        notCompletedOption.setOnClickListener(statusClickListener);
        notCompletedLabel = (TextView) dialogView.findViewById(ViewIds.notCompletedLabel);
        retiredExternalSection = (LinearLayout) dialogView.findViewById(ViewIds.retiredExternalSection);
        retiredExternalRadio = (RadioButton) dialogView.findViewById(ViewIds.retiredExternalRadio);
        retiredExternalOption = (FrameLayout) dialogView.findViewById(ViewIds.retiredExternalOption);
        retiredExternalOption.setOnClickListener(statusClickListener);
        retiredExternalLabel = (TextView) dialogView.findViewById(ViewIds.retiredExternalLabel);
        applyButton = (Button) dialogView.findViewById(ViewIds.applyButton);
        // Apply is the only path that calls the listener; the backdrop views dismiss without
        // reporting anything.
        applyButton.setOnClickListener(applyClickListener);

        // Both calls need the views bound above, since every field they touch would still be null
        // otherwise.
        showFiltersForType(filterType);
        applySelections(selectedFilters, filterType);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putInt("type", filterType);
        // The raw cast holds because selectedFilters is only ever an ArrayList, built in
        // newInstanceFull or returned by getParcelableArrayList. putParcelableArrayList requires
        // the S_Sorting elements to be Parcelable.
        outstate.putParcelableArrayList("allFilters", (ArrayList)selectedFilters);
        outstate.putInt("position", listPosition);
        outstate.putBoolean("showCompliance", showCompliance);
        outstate.putBoolean("hideStatusFilter", hideStatusFilter);
        outstate.putBoolean("hasRetiredExternal", hasRetiredExternal);
        outstate.putBoolean("requiredFilterEnabled", requiredFilterEnabled);
        // ArrayList is Serializable, but the write succeeds only if every MemberOption in it is
        // serializable as well.
        outstate.putSerializable("items", items);
        outstate.putInt("viewMode", viewMode);
    }
    /**
     * Implemented by the host fragments found in onCreateDialog. onFiltersChanged receives the
     * dialog's list, isFilterValid's result as isValid, the position given at creation,
     * isFilterApplied's result as isApplied and the adapter's view mode.
     */
    public interface FilterListener {
        void onFiltersChanged(List<S_Sorting> filters, boolean isValid, int position, boolean isApplied, int mode);
    }
}
