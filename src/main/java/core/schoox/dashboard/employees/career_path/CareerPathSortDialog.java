/*
 * Shows a sort and filter sheet for a career path member list and hands the chosen settings back
 * through OnSortChangedListener. newInstance copies the caller's sortings into a working list with
 * fixed slots: 0 holds the field sort, 1 the language, 2 the group and 3 a radio option.
 * onCreateDialog binds the views and tags the visible sort buttons, then shows slots 0 to 2 in the
 * buttons and the two picker lists. Taps on buttons and picker rows overwrite their slot in place.
 * Only the apply button reports the list, with whether it matches the default and the position it
 * was given, and then dismisses. The lists and position survive recreation through the saved state
 * bundle.
 */
package core.schoox.dashboard.employees.career_path;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.curricula.GroupPickerAdapter;
import core.schoox.dashboard.employees.curricula.LanguagePickerAdapter;
import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.curricula.S_Language;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Both picker adapters get this dialog as their selection listener, so picks from either list
 * replace a slot in this dialog's working sortings.
 */
public class CareerPathSortDialog extends AppCompatDialogFragment implements GroupPickerAdapter.GroupSelectionListener, LanguagePickerAdapter.LanguageSelectionListener {


    /**
     * Passed by reference from newInstance and restored from the saved state after recreation.
     */
    private List<S_Group> groups;
    /**
     * Language choices for the language picker; the picker list is filled only when it holds more
     * than one entry.
     */
    private List<S_Language> languages;

    /**
     * Working copy of the caller's list, so the caller's own list stays unchanged until apply
     * hands this one over. Its slots must already exist: checkDefaultOrder reads indexes 0 to 2,
     * and the listeners remove and reinsert by index.
     */
    private List<S_Sorting> sortings;
    /**
     * The dialog never reads this itself; it is only carried to onSortApplied and kept across
     * recreation.
     */
    private int position;
    /**
     * Set in onCreateDialog before applyInitialSorting runs, because loadGroupList and
     * loadLanguageList pass it to the adapters as their listener.
     */
    private CareerPathSortDialog self;
    /**
     * Given by newInstance. After recreation it is found again in onCreateDialog only when the
     * host is Activity_CareerPathsDashboardMembersListing.
     */
    private OnSortChangedListener sortListener;

    /**
     * Only checkRadioForPosition changes these; no listener is set on the radios, and clicks go to
     * the option layouts below.
     */
    private RadioButton radioOption1;
    private RadioButton radioOption2;
    private RadioButton radioOption3;
    private RadioButton radioOption4;
    private RadioButton radioOption5;

    private TextView option1Label;
    private TextView option2Label;
    private TextView option3Label;
    private TextView option4Label;
    private TextView option5Label;

    /**
     * Each of these layouts carries radioListener, which reads its view tag.
     */
    private FrameLayout option1Layout;
    private FrameLayout option2Layout;
    private FrameLayout option3Layout;
    private FrameLayout option4Layout;
    private FrameLayout option5Layout;

    private LinearLayout option4Container;
    private LinearLayout option5Container;

    /**
     * Set on the backdrop, header, footer and root container, so a tap there closes the sheet
     * without calling the listener, and the edits made in the working list are dropped.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    private ImageButton nameDescButton;
    private TextView nameLabel;
    private ImageButton nameAscButton;
    private LinearLayout nameSection;

    private ImageButton dateDescButton;
    private TextView dateLabel;
    private ImageButton dateAscButton;
    private LinearLayout dateSection;

    private ImageButton dueDateDescButton;
    private TextView dueDateLabel;
    private ImageButton dueDateAscButton;
    private LinearLayout progressSection;


    private ImageButton progressDescButton;
    private TextView progressLabel;
    private ImageButton progressAscButton;
    private LinearLayout timeSection;

    private ImageButton timeDescButton;
    private TextView timeLabel;
    private ImageButton timeAscButton;
    private LinearLayout expirationSection;

    private ImageButton expirationDescButton;
    private TextView expirationLabel;
    private ImageButton expirationAscButton;

    private LinearLayout clearFilterLayout;
    private LinearLayout sortSectionLayout;
    private RecyclerView languageRecycler;
    private RecyclerView groupRecycler;

    private FrameLayout backdropLayout;
    private LinearLayout footerLayout;
    private LinearLayout headerLayout;
    private RelativeLayout rootLayout;
    private Button applyButton;

    /**
     * Example: slot 0 (1, "name"), slot 1 keyed "Choose Language" and slot 2 (0, "group") report
     * isDefault true. Tapping progress descending makes slot 0 (-1, "progress"), so the same list
     * reports false.
     */
    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean isDefault = isDefaultOrder(sortings);
            sortListener.onSortApplied(sortings, isDefault, position);
            dismiss();
        }
    };

    /**
     * Each sort button carries its S_Sorting as a view tag: -1 means descending and 1 means
     * ascending. sortButtonListener reads the tag back, so a button without a tag here would cause
     * a null cast on click. Only the name, date and progress buttons get tags; the sections hidden
     * here hold the untagged due-date, time and expiration rows.
     */
    private void initSortingLabels() {


//name
        nameDescButton.setTag(new S_Sorting(-1, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        // Ascending carries order 1, which is also the order checkDefaultOrder expects for the
        // default name sort.
        nameAscButton.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));

//date
        dateDescButton.setTag(new S_Sorting(-1, "enrolment_date", 0, SchooxUtils.translate("Follow Date")));
        dateLabel.setTypeface(SchooxUtils.typeface);
        dateLabel.setText(SchooxUtils.translate("Follow Date"));
        dateAscButton.setTag(new S_Sorting(1, "enrolment_date", 0, SchooxUtils.translate("Follow Date")));
        dateSection.setVisibility(View.GONE);

        expirationSection.setVisibility(View.GONE);

//time
       timeSection.setVisibility(View.GONE);

//progress
        progressDescButton.setTag(new S_Sorting(-1, "progress", 0, SchooxUtils.translate("Metric Strength")));
        progressLabel.setTypeface(SchooxUtils.typeface);
        progressLabel.setText(SchooxUtils.translate("Metric Strength"));
        // Progress keeps its section visible, so name and progress are the rows with tagged
        // buttons that stay on screen.
        progressAscButton.setTag(new S_Sorting(1, "progress", 0, SchooxUtils.translate("Metric Strength")));

    }


    /**
     * A list counts as default when slot 0 is name with order 1, slot 1 still has the key "Choose
     * Language", and slot 2 has the key "group" with order 0. Slot 3 is not checked. Example: slot
     * 2 holding (12, "group") gives false, because 12 is not 0. The list needs at least three
     * entries, or get throws IndexOutOfBoundsException.
     */
    private boolean checkDefaultOrder(List<S_Sorting> list) {

        S_Sorting s1 = list.get(0);
        S_Sorting s2 = list.get(1);
        S_Sorting s3 = list.get(2);

        boolean defFirst = s1.getOrder() == 1 && s1.getKey().equals("name");
        boolean defThird = s3.getOrder() == 0 && s3.getKey().equals("group");
        boolean defSecond = s2.getKey().equals("Choose Language");

        return defFirst && defThird && defSecond;
    }

    /**
     * The sortings are copied, so taps inside the dialog leave the caller's list unchanged until
     * apply. The listener is only a field, not an argument, which is why onCreateDialog looks it
     * up again after recreation.
     */
    public static CareerPathSortDialog newInstance(List<S_Sorting> filterList, OnSortChangedListener listener, int position, List<S_Language> languages, List<S_Group> groups) {
        CareerPathSortDialog frag = new CareerPathSortDialog();
        frag.sortListener = listener;
        frag.sortings = new ArrayList<>(filterList);
        frag.position = position;
        frag.languages = languages;
        frag.groups = groups;
        return frag;
    }


    /**
     * Re-tags the sort buttons and hides the clear-filter row; it leaves the sortings and the
     * selections as they are.
     */
    private void resetFilters() {
        initSortingLabels();
        clearFilterLayout.setVisibility(View.GONE);


    }

    /**
     * id is the group id taken from slot 2's order. With zero or one group the recycler gets no
     * adapter and stays empty. Example: group ids [5, 7, 9] with id 7 preselect index 1; id 4
     * matches nothing and preselects index 0.
     */
    private void loadGroupList(int id) {

        if (groups.size() > 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()); // Vertical by default
            groupRecycler.setLayoutManager(layoutManager);

            // Index of the preselected group; it stays 0 when no id matches, so the first group is
            // shown as chosen.
            int dummy = 0;

            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId() == id) {
                    dummy = i;
                    break;
                }
            }

            GroupPickerAdapter adapter = new GroupPickerAdapter(getContext(), groups, groups.get(dummy), self);
            groupRecycler.setAdapter(adapter);
            // Turned off so the list does not take part in nested scrolling with the layout around
            // it.
            groupRecycler.setNestedScrollingEnabled(false);


        }


    }

    /**
     * The language slot keeps the language id in its order field, so the match compares id with
     * order. Example: ids [1, 3] with order 3 preselect index 1; an order that matches no id
     * preselects index 0. With one or no language nothing is loaded.
     */
    private void loadLanguageList(S_Sorting sorting) {
        if (languages.size() > 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()); // Vertical by default
            languageRecycler.setLayoutManager(layoutManager);

            int dummy = 0;

            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getId() == sorting.getOrder()) {
                    dummy = i;
                    break;
                }
            }

            LanguagePickerAdapter adapter = new LanguagePickerAdapter(getContext(), languages, languages.get(dummy), self);
            languageRecycler.setAdapter(adapter);
            languageRecycler.setNestedScrollingEnabled(false);


        }

    }

    /**
     * Slot 0 drives the highlighted button, slot 2's order is passed as the group id and slot 1
     * goes whole to the language list. Slot 3 is not shown. It must run after the view lookups and
     * self are set in onCreateDialog.
     */
    private void applyInitialSorting(List<S_Sorting> list) {

        selectSortButton(list.get(0).getOrder(), list.get(0).getKey());

        loadGroupList(list.get(2).getOrder());
        loadLanguageList(list.get(1));
    }

    /**
     * Clears every pair, including the hidden and untagged rows, so a slot 0 from the caller that
     * names one of them cannot stay highlighted beside a new pick.
     */
    private void clearSortButtons() {
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);

        dateDescButton.setSelected(false);
        dateAscButton.setSelected(false);

        dueDateAscButton.setSelected(false);
        dueDateDescButton.setSelected(false);

        expirationAscButton.setSelected(false);
        expirationDescButton.setSelected(false);

        timeAscButton.setSelected(false);
        timeDescButton.setSelected(false);

        progressAscButton.setSelected(false);
        progressDescButton.setSelected(false);
    }

    private void clearRadioButtons() {
        radioOption1.setChecked(false);
        radioOption2.setChecked(false);
        radioOption3.setChecked(false);
        radioOption4.setChecked(false);
        radioOption5.setChecked(false);
    }

    /**
     * Highlight only the specific selected sort button
     */
    private void selectSortButton(int direction, String key) {
        // First clear all
        clearSortButtons();

        // Then select only the specific button
        if (direction == -1) {
            // Descending buttons
            switch (key) {
                // due_date, expiration_date and time have no tagged buttons here, so those cases
                // match only a slot 0 that came from the caller.
                case "name":
                    nameDescButton.setSelected(true);
                    break;
                case "enrolment_date":
                    dateDescButton.setSelected(true);
                    break;
                case "due_date":
                    dueDateDescButton.setSelected(true);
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
            }
        } else {
            // Ascending buttons
            switch (key) {
                // Any direction other than -1, including 0, lands here. A key with no case, such
                // as "group", leaves every button cleared.
                case "name":
                    nameAscButton.setSelected(true);
                    break;
                case "enrolment_date":
                    dateAscButton.setSelected(true);
                    break;
                case "due_date":
                    dueDateAscButton.setSelected(true);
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
            }
        }
    }

    /**
     * Values outside 1 to 5 leave every radio unchecked.
     */
    private void checkRadioForPosition(int position) {
        clearRadioButtons();
        if (position == 1) radioOption1.setChecked(true);
        else if (position == 2) radioOption2.setChecked(true);
        else if (position == 3) radioOption3.setChecked(true);
        else if (position == 4) radioOption4.setChecked(true);
        else if (position == 5) radioOption5.setChecked(true);
    }


    /**
     * Removing and then reinserting at index 0 replaces slot 0 while slots 1 to 3 keep their
     * indexes. The highlight changes at once, but the caller sees the change only on apply.
     */
    private View.OnClickListener sortButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sorting = (S_Sorting) v.getTag();
            selectSortButton(sorting.getOrder(), sorting.getKey());
            sortings.remove(0);
            sortings.add(0, sorting);
        }
    };

    /**
     * Replaces slot 3 with the option's tagged sorting, and its order picks which radio is
     * checked. No option layout is given a tag here, so a tap finds a null tag and is ignored.
     */
    private View.OnClickListener radioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sorting = (S_Sorting) v.getTag();
            if (sorting == null) return;
            // The option's order chooses the radio, so an option tagged with order 2 checks
            // radioOption2.
            checkRadioForPosition(sorting.getOrder());
            sortings.remove(3);
            sortings.add(3, sorting);
        }
    };

    /**
     * Runs before applyInitialSorting in onCreateDialog, so the sort buttons are tagged before the
     * sheet is shown.
     */
    private void setupInitialState() {
        resetFilters();
    }

    /**
     * Public entry to the same default test the apply button uses.
     */
    public boolean isDefaultOrder(List<S_Sorting> list) {

        return checkDefaultOrder(list);
    }

    /**
     * Called by GroupPickerAdapter through the self listener passed in loadGroupList. The item
     * replaces slot 2, which checkDefaultOrder checks for key "group" and order 0.
     */
    @Override
    public void onGroupSelected(S_Sorting item) {
        sortings.remove(2);
        sortings.add(2, item);
    }

    /**
     * Builds the dialog in a fixed order: restore any saved state, create the dialog, look up and
     * wire every view, tag the buttons, then select the initial state. applyInitialSorting needs
     * the lookups, the recyclers and self, so it comes last.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        // Inflated with no parent; AlertDialog.Builder.setView then places the view in the dialog.
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_career_path_sorting, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.SchooxSweetDialog).setView(dialogView);

//Restore the sortings and the listener after the dialog was recreated.
        if (savedInstanceState != null) {

            // Replaces the fields that newInstance set, since a recreated fragment starts without
            // them. The keys match onSaveInstanceState.
            sortings = savedInstanceState.getParcelableArrayList("allFilters");
            groups = savedInstanceState.getParcelableArrayList("groups");
            languages = savedInstanceState.getParcelableArrayList("languages");
            position = savedInstanceState.getInt("position");


            if (context instanceof Activity_CareerPathsDashboardMembersListing) {
                // The listener is the fragment tagged "listing"; the cast expects that fragment to
                // implement OnSortChangedListener.
                sortListener = (OnSortChangedListener) ((Activity_CareerPathsDashboardMembersListing) context).getSupportFragmentManager().findFragmentByTag("listing");
            }


        }

        final Dialog currentDialog = builder.create();
        // Requested on the created dialog before it is shown, because window features must be set
        // before the content is added.
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own background show.
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        self = this;


        backdropLayout = dialogView.findViewById(ViewIds.overlay_background);
        // The backdrop, header, footer and root all close the sheet; child views with their own
        // listeners handle their own taps.
        backdropLayout.setOnClickListener(dismissListener);

        headerLayout = dialogView.findViewById(ViewIds.bottom_sheet_header);
        headerLayout.setOnClickListener(dismissListener);

        footerLayout = dialogView.findViewById(ViewIds.bottom_sheet_footer);
        footerLayout.setOnClickListener(dismissListener);

        rootLayout = dialogView.findViewById(ViewIds.bottom_sheet_container);
        rootLayout.setOnClickListener(dismissListener);

        sortSectionLayout = dialogView.findViewById(ViewIds.sort_by_title_container);

        nameDescButton = dialogView.findViewById(ViewIds.button_timeframe_desc_name);
        nameDescButton.setOnClickListener(sortButtonListener);
        nameLabel = dialogView.findViewById(ViewIds.timeframe_title_name);
        nameAscButton = dialogView.findViewById(ViewIds.button_timeframe_asc_name);
        nameAscButton.setOnClickListener(sortButtonListener);
        nameSection = dialogView.findViewById(ViewIds.timeframe_section_name);

        dateDescButton = dialogView.findViewById(ViewIds.button_timeframe_desc_date);
        dateDescButton.setOnClickListener(sortButtonListener);
        dateLabel = dialogView.findViewById(ViewIds.timeframe_title_date);
        dateAscButton = dialogView.findViewById(ViewIds.button_timeframe_asc_date);
        dateAscButton.setOnClickListener(sortButtonListener);
        dateSection = dialogView.findViewById(ViewIds.timeframe_section_date);
        dueDateDescButton = dialogView.findViewById(ViewIds.button_assest_type_desc_due);
        dueDateDescButton.setOnClickListener(sortButtonListener);
        dueDateLabel = dialogView.findViewById(ViewIds.assest_type_title_due);
        dueDateAscButton = dialogView.findViewById(ViewIds.button_assest_type_asc_due);
        dueDateAscButton.setOnClickListener(sortButtonListener);
        // Each section holds the row whose lookup follows it: nameSection the date row, dateSection
        // the due-date row, progressSection the progress row, timeSection the time row and
        // expirationSection the expiration row, so initSortingLabels hides the untagged rows.
        progressSection = dialogView.findViewById(ViewIds.assest_type_section_due);


        progressDescButton = dialogView.findViewById(ViewIds.button_assest_type_desc_progress);
        progressDescButton.setOnClickListener(sortButtonListener);
        progressLabel = dialogView.findViewById(ViewIds.assest_type_title_progress);
        progressAscButton = dialogView.findViewById(ViewIds.button_assest_type_asc_progress);
        progressAscButton.setOnClickListener(sortButtonListener);
        timeSection = dialogView.findViewById(ViewIds.assest_type_section_progress);

        timeDescButton = dialogView.findViewById(ViewIds.button_sort_desc_time);
        timeDescButton.setOnClickListener(sortButtonListener);
        timeLabel = dialogView.findViewById(ViewIds.e_learning_title_time);
        timeAscButton = dialogView.findViewById(ViewIds.button_sort_asc_time);
        timeAscButton.setOnClickListener(sortButtonListener);
        expirationSection = dialogView.findViewById(ViewIds.e_learning_section_time);

        expirationDescButton = dialogView.findViewById(ViewIds.button_sort_desc_expiration);
        expirationDescButton.setOnClickListener(sortButtonListener);
        expirationLabel = dialogView.findViewById(ViewIds.e_learning_title_expiration);
        expirationAscButton = dialogView.findViewById(ViewIds.button_sort_asc_expiration);
        expirationAscButton.setOnClickListener(sortButtonListener);

        //clear filter


        clearFilterLayout = dialogView.findViewById(ViewIds.clear_filter);


        // The option layouts take the clicks for their rows and route them to radioListener.
        radioOption1 = dialogView.findViewById(ViewIds.option_radio_button_1);
        option1Layout = dialogView.findViewById(ViewIds.option_container_1);
        option1Layout.setOnClickListener(radioListener);
        option1Label = dialogView.findViewById(ViewIds.option_title_1);

        radioOption2 = dialogView.findViewById(ViewIds.option_radio_button_2);
        option2Layout = dialogView.findViewById(ViewIds.option_container_2);
        option2Layout.setOnClickListener(radioListener);
        option2Label = dialogView.findViewById(ViewIds.option_title_2);

        radioOption3 = dialogView.findViewById(ViewIds.option_radio_button_3);
        option3Layout = dialogView.findViewById(ViewIds.option_container_3);
        option3Layout.setOnClickListener(radioListener);
        option3Label = dialogView.findViewById(ViewIds.option_title_3);

        option4Container = dialogView.findViewById(ViewIds.option_section_4);
        radioOption4 = dialogView.findViewById(ViewIds.option_radio_button_4);
        option4Layout = dialogView.findViewById(ViewIds.option_container_4);
        option4Layout.setOnClickListener(radioListener);
        option4Label = dialogView.findViewById(ViewIds.option_title_4);

        option5Container = dialogView.findViewById(ViewIds.option_section_5);
        radioOption5 = dialogView.findViewById(ViewIds.option_radio_button_5);
        option5Layout = dialogView.findViewById(ViewIds.option_container_5);
        option5Layout.setOnClickListener(radioListener);
        option5Label = dialogView.findViewById(ViewIds.option_title_5);


        // Filled later by loadLanguageList and loadGroupList, which give each one a layout manager
        // and an adapter.
        languageRecycler = dialogView.findViewById(ViewIds.language_picker_recycler);
        groupRecycler = dialogView.findViewById(ViewIds.group_picker_recycler);


        applyButton = dialogView.findViewById(ViewIds.button_apply_filter);
        // Apply is the only path that calls sortListener.
        applyButton.setOnClickListener(applyListener);

        // Set up initial state
        setupInitialState();
        applyInitialSorting(sortings);
        return currentDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the restore block in onCreateDialog.
        super.onSaveInstanceState(outState);

        // The casts need ArrayLists. newInstance, the caller's parsed lists and the restore path
        // all supply them.
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) sortings);
        outState.putParcelableArrayList("groups", (ArrayList<? extends Parcelable>) groups);
        outState.putParcelableArrayList("languages", (ArrayList<? extends Parcelable>) languages);
        outState.putInt("position", position);
    }

    /**
     * Called by LanguagePickerAdapter. The item replaces slot 1, and once slot 1 no longer has the
     * key "Choose Language" the list stops counting as default.
     */
    @Override
    public void onLanguageSelected(S_Sorting item) {
        sortings.remove(1);
        sortings.add(1, item);
    }

    /**
     * s is the dialog's working list, isDefault the result of checkDefaultOrder, and position the
     * value given to newInstance.
     */
    public interface OnSortChangedListener {
        void onSortApplied(List<S_Sorting> s, boolean isDefault, int position);
    }
}
