/*
 * Shows a course filter dialog where the user picks one sort order and one course status, then
 * reports the choice through FilterApplyListener. newInstance copies the caller's filter list;
 * slot 0 holds the sort entry and slot 1 the status entry, and the click listeners overwrite those
 * two slots in place. onCreateDialog inflates the layout, binds each view and listener, shows or
 * hides rows from the three flags, then marks the entries already in the list. The apply button
 * reports the list and whether it matches the default order, and the list and flags survive
 * recreation through onSaveInstanceState.
 */
package core.schoox.dashboard.employees.course;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseFilterDialog extends AppCompatDialogFragment {
    /**
     * Set by newInstance, or looked up again after recreation; only applyListener calls it.
     */
    private CourseFilterDialog.FilterApplyListener filterListener;
    /**
     * Holds exactly two entries that the listeners replace by index: index 0 is the sort choice
     * (key "name" or "enroll") and index 1 is the status choice (key "status").
     */
    private List<S_Sorting> selectedFilters;
    private FrameLayout outsideLayout;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private LinearLayout backgroundLayout;
    private Button applyButton;
    /**
     * Closes the dialog without calling filterListener, so any changes made to selectedFilters
     * since opening are not reported.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        public void onClick(View view) {
            CourseFilterDialog.this.dismiss();
        }
    };
    private View.OnClickListener applyListener = new View.OnClickListener() {
        public void onClick(View view) {
            // For example, a list of [order 1 "name", order 0 "status"] gives hasDefault true,
            // while picking a date sort first gives false.
            boolean hasDefault = CourseFilterDialog.this.hasDefaultSorting(CourseFilterDialog.this.selectedFilters);
            CourseFilterDialog.this.filterListener.applyFilters(CourseFilterDialog.this.selectedFilters, hasDefault);
            CourseFilterDialog.this.dismiss();
        }
    };

    /**
     * These three flags decide in setupStatusOptions whether the compliance row, the type section
     * and the retired row are shown.
     */
    private boolean showCompliance;
    private boolean hideTypeSection;
    private boolean showRetired;

    private ImageButton nameSortButton;
    private TextView nameLabel;
    private ImageButton nameSortAltButton;
    private ImageButton dateSortButton;
    private TextView dateLabel;
    private ImageButton dateSortAltButton;
    private LinearLayout sortExtraRow;
    private LinearLayout sortOptionsGroup;
    private ImageButton sortOptionButtonOne;
    private ImageButton sortOptionButtonTwo;
    private ImageButton sortOptionButtonThree;
    private ImageButton sortOptionButtonFour;
    private LinearLayout sortGroupFour;
    private ImageButton sortOptionButtonFive;
    private ImageButton sortOptionButtonSix;

    private LinearLayout statusSection;
    private LinearLayout statusSectionExtra;
    private LinearLayout typeSection;

    private FrameLayout allActiveLayout;
    private RadioButton allActiveRadio;
    private TextView allActiveText;

    private LinearLayout complianceRow;
    private FrameLayout complianceLayout;
    private RadioButton complianceRadio;
    private TextView complianceText;

    private FrameLayout archivedLayout;
    private RadioButton archivedRadio;
    private TextView archivedText;

    private LinearLayout externalRow;
    private FrameLayout externalLayout;
    private RadioButton externalRadio;
    private TextView externalText;

    private LinearLayout retiredRow;
    private FrameLayout retiredLayout;
    private RadioButton retiredRadio;
    private TextView retiredText;

    private LinearLayout hiddenRow;

    private FrameLayout unusedFrameOne;
    private FrameLayout unusedFrameTwo;
    private FrameLayout unusedFrameThree;
    private FrameLayout unusedFrameFour;
    private FrameLayout unusedFrameFive;

    /**
     * Each of the four name and date buttons gets an S_Sorting tag that sortListener reads; each
     * key gets two buttons whose tags differ only in the first number, and the two labels get the
     * shared typeface and translated text.
     */
    private void initSortOptions() {
        nameSortButton.setTag(new S_Sorting(2, "name", 0));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameSortAltButton.setTag(new S_Sorting(1, "name", 0));

        dateSortButton.setTag(new S_Sorting(4, "enroll", 0));
        dateLabel.setTypeface(SchooxUtils.typeface);
        dateLabel.setText(SchooxUtils.translate("Publishing Date"));
        dateSortAltButton.setTag(new S_Sorting(3, "enroll", 0));

        // Hides the rows holding sortOptionButtonOne to sortOptionButtonSix, so only the name and
        // date buttons can be tapped.
        sortExtraRow.setVisibility(View.GONE);
        sortGroupFour.setVisibility(View.GONE);
        sortOptionsGroup.setVisibility(View.GONE);
    }

    /**
     * Requires at least two entries, or get(1) throws IndexOutOfBoundsException. The default is
     * order 1 with key "name" in slot 0 and order 0 with key "status" in slot 1; both must match,
     * so [order 1 "name", order 2 "status"] gives false.
     */
    private boolean isDefaultSortOrder(List<S_Sorting> allFilters) {
        boolean defaultSecondValue = false;
        boolean defaultFirstValue = false;

        Object firstOrder = allFilters.get(0);
        Object secondOrder = allFilters.get(1);

        if (((S_Sorting) firstOrder).getOrder() == 1 && ((S_Sorting) firstOrder).getKey().equals("name")) {
            defaultFirstValue = true;
        }
        if (((S_Sorting) secondOrder).getOrder() == 0 && ((S_Sorting) secondOrder).getKey().equals("status")) {
            defaultSecondValue = true;
        }

        return defaultFirstValue && defaultSecondValue;
    }

    public static CourseFilterDialog newInstance(List<S_Sorting> allFilters, CourseFilterDialog.FilterApplyListener filterListener, boolean showCompliance, boolean hideTypeSection, boolean showRetired) {
        CourseFilterDialog fragment = new CourseFilterDialog();
        fragment.filterListener = filterListener;
        // The copy is a new ArrayList, so slot replacement works even when the caller's list is
        // fixed-size, and the caller's list itself is not modified by later clicks.
        fragment.selectedFilters = new ArrayList<>(allFilters);
        fragment.showCompliance = showCompliance;
        fragment.hideTypeSection = hideTypeSection;
        fragment.showRetired = showRetired;
        return fragment;
    }

    /**
     * Writes to the bound views, so it must run after onCreateDialog has called findViewById for
     * all of them.
     */
    private void setupStatusOptions() {
        initSortOptions();

        statusSection.setVisibility(View.GONE);
        statusSectionExtra.setVisibility(View.GONE);

        // Status tags use key "status" with orders 0 to 4, the same numbers selectStatusOption
        // checks.
        allActiveLayout.setTag(new S_Sorting(0, "status", 1));
        allActiveText.setText(SchooxUtils.translate("All Active Courses"));

        if (showCompliance) {
            complianceLayout.setTag(new S_Sorting(1, "status", 1));
            complianceText.setText(SchooxUtils.translate("Compliance Courses"));
        } else {
            // When hidden, complianceLayout gets no tag.
            complianceRow.setVisibility(View.GONE);
        }

        archivedLayout.setTag(new S_Sorting(2, "status", 1));
        archivedText.setText(SchooxUtils.translate("Archived Courses"));

        externalLayout.setTag(new S_Sorting(3, "status", 1));
        externalText.setText(SchooxUtils.translate("External Courses"));

        // The retired row's visibility is set in both branches, and it gets a tag only when shown.
        if (showRetired) {
            retiredRow.setVisibility(View.VISIBLE);
            retiredLayout.setTag(new S_Sorting(4, "status", 1));
            retiredText.setText(SchooxUtils.translate("Retired External Courses"));
        } else {
            retiredRow.setVisibility(View.GONE);
        }

        if (hideTypeSection) {
            typeSection.setVisibility(View.GONE);
        } else {
            typeSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the order of slot 0 to highlight a sort button and the order of slot 1 to check a
     * status radio.
     */
    private void applySelectedSorting(List<S_Sorting> allFilters) {
        selectSortOption(allFilters.get(0).getOrder());
        selectStatusOption(allFilters.get(1).getOrder());
    }

    private void clearSortSelection() {
        nameSortButton.setSelected(false);
        nameSortAltButton.setSelected(false);
        dateSortButton.setSelected(false);
        dateSortAltButton.setSelected(false);
    }

    private void clearStatusSelection() {
        allActiveRadio.setChecked(false);
        complianceRadio.setChecked(false);
        archivedRadio.setChecked(false);
        externalRadio.setChecked(false);
        retiredRadio.setChecked(false);
    }

    /**
     * Clears all four buttons first, so at most one is selected; for example, option 3 selects
     * dateSortAltButton, while 0 or 5 leaves none selected.
     */
    private void selectSortOption(int option) {
        clearSortSelection();
        if (option == 1) {
            nameSortAltButton.setSelected(true);
        } else if (option == 2) {
            nameSortButton.setSelected(true);
        } else if (option == 3) {
            dateSortAltButton.setSelected(true);
        } else if (option == 4) {
            dateSortButton.setSelected(true);
        }
    }

    /**
     * Unchecks all five radios first, so at most one stays checked; options outside 0 to 4 leave
     * all of them unchecked.
     */
    private void selectStatusOption(int option) {
        clearStatusSelection();
        if (option == 0) {
            allActiveRadio.setChecked(true);
        } else if (option == 1) {
            complianceRadio.setChecked(true);
        } else if (option == 2) {
            archivedRadio.setChecked(true);
        } else if (option == 3) {
            externalRadio.setChecked(true);
        } else if (option == 4) {
            retiredRadio.setChecked(true);
        }
    }

    /**
     * Highlights the tapped button and puts its tag into slot 0; tapping a button tagged with
     * order 2 and key "name" selects nameSortButton and stores that entry.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        public void onClick(View view) {
            S_Sorting sorting = (S_Sorting) view.getTag();
            CourseFilterDialog.this.selectSortOption(sorting.getOrder());
            // Removing before inserting keeps the list at two entries; inserting alone would push
            // the status entry to index 2, where statusListener and isDefaultSortOrder would not
            // find it.
            CourseFilterDialog.this.selectedFilters.remove(0);
            CourseFilterDialog.this.selectedFilters.add(0, sorting);
        }
    };

    /**
     * Has no effect; setting any click listener makes the frame clickable, so taps on it are
     * handled there and do nothing.
     */
    private View.OnClickListener noOpListener = new View.OnClickListener() {
        public void onClick(View view) {
        }
    };

    private View.OnClickListener noOpListenerTwo = new View.OnClickListener() {
        public void onClick(View view) {
        }
    };

    /**
     * Works like sortListener but for slot 1: it checks the radio for the tapped row's order and
     * stores that row's status tag.
     */
    private View.OnClickListener statusListener = new View.OnClickListener() {
        public void onClick(View view) {
            S_Sorting sorting = (S_Sorting) view.getTag();
            CourseFilterDialog.this.selectStatusOption(sorting.getOrder());
            CourseFilterDialog.this.selectedFilters.remove(1);
            CourseFilterDialog.this.selectedFilters.add(1, sorting);
        }
    };

    /**
     * Currently only delegates to setupStatusOptions, which also runs initSortOptions.
     */
    private void setupFilterOptions() {
        setupStatusOptions();
    }

    /**
     * Reports whether the list is in the default order, using the same rule as isDefaultSortOrder
     * and with the same two-entry requirement.
     */
    public boolean hasDefaultSorting(List<S_Sorting> selectedOptions) {
        return this.isDefaultSortOrder(selectedOptions);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.getContext();
        // Inflated with no parent, because the AlertDialog takes the view through setView.
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.courseFilterDialog, null);

        AlertDialog.Builder builder = (new AlertDialog.Builder(context, StyleIds.dialogTheme))
                .setView(dialogView);

        // Restore state after recreation
        if (savedInstanceState != null) {
            // After recreation, the static newInstance fields are gone. The filters, the listener
            // and the three flags are rebuilt here from the Bundle and the host's fragment manager.
            this.selectedFilters = savedInstanceState.getParcelableArrayList("allFilters");

            // The listener is recovered only when the host is Activity_CoursesDashboard, by
            // finding its fragment tagged "listing"; that fragment must implement
            // FilterApplyListener for the cast to hold.
            if (context instanceof Activity_CoursesDashboard) {
                this.filterListener = ((CourseFilterDialog.FilterApplyListener) (
                        (Activity_CoursesDashboard) context)
                        .getSupportFragmentManager()
                        .findFragmentByTag("listing"));
            }

            // getBoolean returns false for a missing key, so each flag falls back to false if it
            // was never saved.
            this.showCompliance = savedInstanceState.getBoolean("showCompliance");
            this.hideTypeSection = savedInstanceState.getBoolean("hideTypeSection");
            this.showRetired = savedInstanceState.getBoolean("showRetired");
        }

        Dialog dialog = builder.create();

        // The no-title feature is requested on the created dialog before it is shown, which
        // Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Layout references
        this.outsideLayout = dialogView.findViewById(ViewIds.outsideLayout);
        // outsideLayout, contentLayout, backgroundLayout and rootLayout all close the dialog
        // without applying when tapped.
        this.outsideLayout.setOnClickListener(this.dismissListener);

        this.contentLayout = dialogView.findViewById(ViewIds.contentLayout);
        this.contentLayout.setOnClickListener(this.dismissListener);

        this.backgroundLayout = dialogView.findViewById(ViewIds.backgroundLayout);
        this.backgroundLayout.setOnClickListener(this.dismissListener);

        this.rootLayout = dialogView.findViewById(ViewIds.rootLayout);
        this.rootLayout.setOnClickListener(this.dismissListener);

        // All sort buttons share sortListener, which reads the S_Sorting tag set later in
        // initSortOptions.
        this.nameSortButton = dialogView.findViewById(ViewIds.nameSortButton);
        this.nameSortButton.setOnClickListener(this.sortListener);

        this.nameLabel = dialogView.findViewById(ViewIds.nameLabel);
        this.nameSortAltButton = dialogView.findViewById(ViewIds.nameSortAltButton);
        this.nameSortAltButton.setOnClickListener(this.sortListener);

        this.dateSortButton = dialogView.findViewById(ViewIds.dateSortButton);
        this.dateSortButton.setOnClickListener(this.sortListener);

        this.dateLabel = dialogView.findViewById(ViewIds.dateLabel);
        this.dateSortAltButton = dialogView.findViewById(ViewIds.dateSortAltButton);
        this.dateSortAltButton.setOnClickListener(this.sortListener);

        this.sortExtraRow = dialogView.findViewById(ViewIds.sortExtraRow);

        this.sortOptionButtonOne = dialogView.findViewById(ViewIds.sortOptionButtonOne);
        this.sortOptionButtonOne.setOnClickListener(this.sortListener);

        this.sortOptionButtonTwo = dialogView.findViewById(ViewIds.sortOptionButtonTwo);
        this.sortOptionButtonTwo.setOnClickListener(this.sortListener);

        this.sortOptionsGroup = dialogView.findViewById(ViewIds.sortOptionsGroup);

        this.sortOptionButtonThree = dialogView.findViewById(ViewIds.sortOptionButtonThree);
        this.sortOptionButtonThree.setOnClickListener(this.sortListener);

        this.sortOptionButtonFour = dialogView.findViewById(ViewIds.sortOptionButtonFour);
        this.sortOptionButtonFour.setOnClickListener(this.sortListener);

        this.sortGroupFour = dialogView.findViewById(ViewIds.sortGroupFour);

        this.sortOptionButtonFive = dialogView.findViewById(ViewIds.sortOptionButtonFive);
        this.sortOptionButtonFive.setOnClickListener(this.sortListener);

        this.sortOptionButtonSix = dialogView.findViewById(ViewIds.sortOptionButtonSix);
        this.sortOptionButtonSix.setOnClickListener(this.sortListener);

        this.statusSection = dialogView.findViewById(ViewIds.statusSection);

        this.unusedFrameOne = dialogView.findViewById(ViewIds.unusedFrameOne);
        this.unusedFrameOne.setOnClickListener(this.noOpListener);

        this.unusedFrameTwo = dialogView.findViewById(ViewIds.unusedFrameTwo);
        this.unusedFrameTwo.setOnClickListener(this.noOpListener);

        this.statusSectionExtra = dialogView.findViewById(ViewIds.statusSectionExtra);

        this.unusedFrameThree = dialogView.findViewById(ViewIds.unusedFrameThree);
        this.unusedFrameThree.setOnClickListener(this.noOpListenerTwo);

        this.unusedFrameFour = dialogView.findViewById(ViewIds.unusedFrameFour);
        this.unusedFrameFour.setOnClickListener(this.noOpListenerTwo);

        this.unusedFrameFive = dialogView.findViewById(ViewIds.unusedFrameFive);
        this.unusedFrameFive.setOnClickListener(this.noOpListenerTwo);

        this.typeSection = dialogView.findViewById(ViewIds.typeSection);

        // The clickable frame layouts carry the tags and statusListener; the radio buttons only
        // display which status is checked.
        this.allActiveRadio = dialogView.findViewById(ViewIds.allActiveRadio);
        this.allActiveLayout = dialogView.findViewById(ViewIds.allActiveLayout);
        this.allActiveLayout.setOnClickListener(this.statusListener);
        this.allActiveText = dialogView.findViewById(ViewIds.allActiveText);

        this.complianceRow = dialogView.findViewById(ViewIds.complianceRow);
        this.complianceRadio = dialogView.findViewById(ViewIds.complianceRadio);
        this.complianceLayout = dialogView.findViewById(ViewIds.complianceLayout);
        this.complianceLayout.setOnClickListener(this.statusListener);
        this.complianceText = dialogView.findViewById(ViewIds.complianceText);

        this.archivedRadio = dialogView.findViewById(ViewIds.archivedRadio);
        this.archivedLayout = dialogView.findViewById(ViewIds.archivedLayout);
        this.archivedLayout.setOnClickListener(this.statusListener);
        this.archivedText = dialogView.findViewById(ViewIds.archivedText);

        this.externalRow = dialogView.findViewById(ViewIds.externalRow);
        this.externalRadio = dialogView.findViewById(ViewIds.externalRadio);
        this.externalLayout = dialogView.findViewById(ViewIds.externalLayout);
        this.externalLayout.setOnClickListener(this.statusListener);
        this.externalText = dialogView.findViewById(ViewIds.externalText);

        this.retiredRow = dialogView.findViewById(ViewIds.retiredRow);
        this.retiredRadio = dialogView.findViewById(ViewIds.retiredRadio);
        this.retiredLayout = dialogView.findViewById(ViewIds.retiredLayout);
        this.retiredLayout.setOnClickListener(this.statusListener);
        this.retiredText = dialogView.findViewById(ViewIds.retiredText);

        this.hiddenRow = dialogView.findViewById(ViewIds.hiddenRow);
        // hiddenRow is hidden every time the dialog is built and no other code shows it.
        this.hiddenRow.setVisibility(View.GONE);

        this.applyButton = dialogView.findViewById(ViewIds.applyButton);
        this.applyButton.setOnClickListener(this.applyListener);

        // Order matters: setup assigns tags and visibility first, then applySelectedSorting marks
        // the entries already in selectedFilters, restored or copied above.
        setupFilterOptions();
        applySelectedSorting(this.selectedFilters);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones onCreateDialog reads back when
        // savedInstanceState is not null.
        super.onSaveInstanceState(outState);
        // The cast holds because newInstance and the restore path both supply an ArrayList.
        // hideTypeSection and showRetired are written to the Bundle along with showCompliance.
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) this.selectedFilters);
        outState.putBoolean("showCompliance", this.showCompliance);
        outState.putBoolean("hideTypeSection", this.hideTypeSection);
        outState.putBoolean("showRetired", this.showRetired);
    }

    /**
     * Implemented by the host screen; it receives the two-entry list from the dialog and the
     * result of hasDefaultSorting for that list.
     */
    public interface FilterApplyListener {
        void applyFilters(List<S_Sorting> filters, boolean isDefault);
    }
}
