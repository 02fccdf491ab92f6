/*
 * Shows a sort dialog for the member list and reports the chosen sort back. sortingList is a
 * working copy: slot 0 holds the main sort, replaced by the entry tagged on whichever sort button
 * is tapped, and slot 1 holds the option chosen from the radio frames. Tapping a sort button or
 * radio frame only updates the highlight and the copy. Nothing reaches the listener until Apply,
 * which sends the list with a flag saying whether it is the default sort and then closes the
 * dialog. The list is saved and restored across recreation, and the listener is looked up again
 * then.
 */
package core.schoox.dashboard.employees.career_path;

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

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class SortDialogFragment extends AppCompatDialogFragment {
    private LinearLayout sheetContainer;
    /**
     * Slot 0 is the main sort and slot 1 the radio choice, so the sort and radio listeners need at
     * least one and two entries; with fewer, remove throws IndexOutOfBoundsException.
     */
    private List<S_Sorting> sortingList;
    private ImageButton nameAscButton;
    private ImageButton nameDescButton;
    private ImageButton dateAscButton;
    private ImageButton dateDescButton;
    private LinearLayout nameSection;
    private TextView nameLabel;
    private RelativeLayout headerPanel;
    private LinearLayout footerContainer;
    private FrameLayout groupAFrame;
    private FrameLayout groupBFrame;
    private FrameLayout groupCFrame;
    private LinearLayout dateSection;
    private LinearLayout statusSection;
    private ImageButton statusAscButton;
    private ImageButton statusDescButton;

    private LinearLayout groupSection;
    private FrameLayout groupDFrame;
    private FrameLayout groupEFrame;

    private Button applyButton;
    private LinearLayout radioSection;
    private FrameLayout optionFrameA;
    private FrameLayout optionFrameB;
    private FrameLayout optionFrameC;
    private FrameLayout optionFrameD;

    private RadioButton optionRadioA;
    private RadioButton optionRadioB;
    private RadioButton optionRadioC;
    private RadioButton optionRadioD;
    private LinearLayout progressSection;
    private LinearLayout ratingSection;
    private ImageButton ratingAscButton;
    private ImageButton ratingDescButton;

    private ImageButton progressAscButton;
    private ImageButton progressDescButton;
    private FrameLayout dismissArea;

    /**
     * Held only in a field, not in the arguments bundle, so onCreateDialog looks it up again after
     * recreation.
     */
    private OnSortingAppliedListener listener;

    /**
     * Dismisses without telling the listener, so any choice made in the dialog is dropped.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };
    /**
     * Passes the working list itself, not a copy, with the default flag worked out from its slot
     * 0.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isDefault = hasDefaultSort(sortingList);
            listener.onSortingApplied(sortingList, isDefault);
            dismiss();
        }
    };
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retrieve the tag
            S_Sorting sorting = (S_Sorting) view.getTag();
            // The order on the tapped button's tag picks which button is highlighted, and the
            // entry itself replaces slot 0 of the list.
            selectSortOption(sorting.getOrder());
            sortingList.remove(0);
            sortingList.add(0, sorting);
        }
    };
    /**
     * A listener that does nothing still makes its frame clickable, so taps on these frames are
     * consumed there and do not fall through to an enclosing view.
     */
    private View.OnClickListener noOpClickListenerA = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    private View.OnClickListener noOpClickListenerB = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            S_Sorting sorting = (S_Sorting) view.getTag();
            // Works like the sort listener but for the radio options: the tag's order checks one
            // radio and the entry replaces slot 1.
            selectRadioOption(sorting.getOrder());
            sortingList.remove(1);
            sortingList.add(1, sorting);
        }
    };

    public static SortDialogFragment newInstance(List<S_Sorting> sortingList, OnSortingAppliedListener listener) {
        SortDialogFragment fragment = new SortDialogFragment();
        fragment.listener = listener;
        // Copying the caller's list means taps in the dialog change only this copy until Apply
        // hands it back.
        fragment.sortingList = new ArrayList<>(sortingList);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.sortDialogLayout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(view);
        // On recreation the list comes back from the saved state. If the host is the careers
        // dashboard, the listener is the fragment tagged "listing", which must implement
        // OnSortingAppliedListener or the cast fails.
        if (savedInstanceState != null) {
            sortingList = savedInstanceState.getParcelableArrayList("allFilters");
            if (context instanceof Activity_CareerPathsDashboard) {
                Activity_CareerPathsDashboard activity = (Activity_CareerPathsDashboard) context;
                listener = (SortDialogFragment.OnSortingAppliedListener) activity.getSupportFragmentManager().findFragmentByTag("listing");
            }
        }
        Dialog dialog = builder.create();
        // The window has no title and a transparent background, so only the inflated layout is
        // drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Initialize Views
        dismissArea = (FrameLayout) view.findViewById(ViewIds.dismissAreaId);
        // Taps on the outer area, the sheet, the footer and the header all close the dialog
        // without applying.
        dismissArea.setOnClickListener(dismissClickListener);
        sheetContainer = (LinearLayout) view.findViewById(ViewIds.sheetContainerId);
        sheetContainer.setOnClickListener(dismissClickListener);
        footerContainer = (LinearLayout) view.findViewById(ViewIds.footerContainerId);
        footerContainer.setOnClickListener(dismissClickListener);
        headerPanel = (RelativeLayout) view.findViewById(ViewIds.headerPanelId);
        headerPanel.setOnClickListener(dismissClickListener);

        nameAscButton = (ImageButton) view.findViewById(ViewIds.nameAscButtonId);
        nameAscButton.setOnClickListener(sortClickListener);
        nameLabel = (TextView) view.findViewById(ViewIds.nameLabelId);

        nameDescButton = (ImageButton) view.findViewById(ViewIds.nameDescButtonId);
        nameDescButton.setOnClickListener(sortClickListener);
        nameSection = (LinearLayout) view.findViewById(ViewIds.nameSectionId);

        dateAscButton = (ImageButton) view.findViewById(ViewIds.dateAscButtonId);
        dateAscButton.setOnClickListener(sortClickListener);

        dateDescButton = (ImageButton) view.findViewById(ViewIds.dateDescButtonId);
        dateDescButton.setOnClickListener(sortClickListener);

        dateSection = (LinearLayout) view.findViewById(ViewIds.dateSectionId);

        statusAscButton = (ImageButton) view.findViewById(ViewIds.statusAscButtonId);
        statusAscButton.setOnClickListener(sortClickListener);

        statusDescButton = (ImageButton) view.findViewById(ViewIds.statusDescButtonId);
        statusDescButton.setOnClickListener(sortClickListener);

        statusSection = (LinearLayout) view.findViewById(ViewIds.statusSectionId);

        ratingAscButton = (ImageButton) view.findViewById(ViewIds.ratingAscButtonId);
        ratingAscButton.setOnClickListener(sortClickListener);

        ratingDescButton = (ImageButton) view.findViewById(ViewIds.ratingDescButtonId);
        ratingDescButton.setOnClickListener(sortClickListener);

        ratingSection = (LinearLayout) view.findViewById(ViewIds.ratingSectionId);


        progressAscButton = (ImageButton) view.findViewById(ViewIds.progressAscButtonId);
        progressAscButton.setOnClickListener(sortClickListener);

        progressDescButton = (ImageButton) view.findViewById(ViewIds.progressDescButtonId);
        progressDescButton.setOnClickListener(sortClickListener);

        progressSection = (LinearLayout) view.findViewById(ViewIds.progressSectionId);

        groupAFrame = (FrameLayout) view.findViewById(ViewIds.groupAFrameId);
        groupAFrame.setOnClickListener(noOpClickListenerA);
        groupBFrame = (FrameLayout) view.findViewById(ViewIds.groupBFrameId);
        groupBFrame.setOnClickListener(noOpClickListenerA);
        groupSection = (LinearLayout) view.findViewById(ViewIds.groupSectionId);

        groupCFrame = (FrameLayout) view.findViewById(ViewIds.groupCFrameId);
        groupCFrame.setOnClickListener(noOpClickListenerB);
        groupDFrame = (FrameLayout) view.findViewById(ViewIds.groupDFrameId);
        groupDFrame.setOnClickListener(noOpClickListenerB);
        groupEFrame = (FrameLayout) view.findViewById(ViewIds.groupEFrameId);
        groupEFrame.setOnClickListener(noOpClickListenerB);

        radioSection = (LinearLayout) view.findViewById(ViewIds.radioSectionId);
        optionRadioA = (RadioButton) view.findViewById(ViewIds.optionRadioAId);
        optionFrameA = (FrameLayout) view.findViewById(ViewIds.optionFrameAId);
        optionFrameA.setOnClickListener(radioClickListener);
        optionRadioB = (RadioButton) view.findViewById(ViewIds.optionRadioBId);
        optionFrameB = (FrameLayout) view.findViewById(ViewIds.optionFrameBId);
        optionFrameB.setOnClickListener(radioClickListener);
        optionRadioC = (RadioButton) view.findViewById(ViewIds.optionRadioCId);
        optionFrameC = (FrameLayout) view.findViewById(ViewIds.optionFrameCId);
        optionFrameC.setOnClickListener(radioClickListener);
        optionRadioD = (RadioButton) view.findViewById(ViewIds.optionRadioDId);
        optionFrameD = (FrameLayout) view.findViewById(ViewIds.optionFrameDId);
        optionFrameD.setOnClickListener(radioClickListener);

        applyButton = (Button) view.findViewById(ViewIds.applyButtonId);
        applyButton.setOnClickListener(applyClickListener);

        // resetViews tags the name buttons and hides the sections; highlightFirstSort then marks
        // the button matching the order in slot 0 of the list.
        resetViews();
        highlightFirstSort(sortingList);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because newInstance stores an ArrayList and getParcelableArrayList
        // returns one.
        outState.putParcelableArrayList("allFilters", (ArrayList<S_Sorting>) sortingList);
    }

    private void resetViews() {
        resetSections();
    }

    /**
     * Leaves every section hidden: the progress, group and radio sections here, and the name,
     * date, rating and status sections in resetSortOptions.
     */
    private void resetSections() {
        resetSortOptions();
        progressSection.setVisibility(View.GONE);
        groupSection.setVisibility(View.GONE);
        radioSection.setVisibility(View.GONE);
    }

    private void resetSortOptions() {
        // Tapping either name button puts its tagged entry into slot 0 of the list.
        nameAscButton.setTag(new S_Sorting(1, "name", 0));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameDescButton.setTag(new S_Sorting(2, "name", 0));
        nameSection.setVisibility(View.GONE);
        dateSection.setVisibility(View.GONE);
        ratingSection.setVisibility(View.GONE);
        statusSection.setVisibility(View.GONE);
    }

    /**
     * Assumes a non-empty list; with no entries, get(0) throws.
     */
    private void highlightFirstSort(List<S_Sorting> filtersList) {
        S_Sorting sorting = filtersList.get(0);
        selectSortOption(sorting.getOrder());
    }

    /**
     * Only the name and date buttons are cleared and highlighted; the status, rating and progress
     * buttons keep whatever state they have.
     */
    private void clearSortSelection() {
        nameAscButton.setSelected(false);
        nameDescButton.setSelected(false);
        dateAscButton.setSelected(false);
        dateDescButton.setSelected(false);
    }

    private void clearRadioSelection() {
        optionRadioA.setChecked(false);
        optionRadioB.setChecked(false);

        optionRadioC.setChecked(false);
        optionRadioD.setChecked(false);
    }

    /**
     * Orders 0 to 3 check radios A to D; any other order leaves all four unchecked.
     */
    private void selectRadioOption(int option) {
        // Clear all selections first
        clearRadioSelection();
        switch (option) {
            case 0:
                optionRadioA.setChecked(true);
                break;
            case 1:
                optionRadioB.setChecked(true);

                break;
            case 2:
                optionRadioC.setChecked(true);
                break;
            case 3:
                optionRadioD.setChecked(true);
                break;
        }
    }

    /**
     * Order 1 highlights name ascending, 2 name descending, 3 date descending and 4 date
     * ascending; any other order leaves these four buttons unselected, as after
     * clearSortSelection.
     */
    private void selectSortOption(int sortOption) {
        clearSortSelection();
        switch (sortOption) {
            case 2:
                nameDescButton.setSelected(true);
                break;
            case 1:
                nameAscButton.setSelected(true);

                break;
            case 3:
                dateDescButton.setSelected(true);
                break;
            case 4:
                dateAscButton.setSelected(true);
                break;
        }
    }

    /**
     * Public entry to the same check that applyClickListener uses.
     */
    public boolean hasDefaultSort(List<S_Sorting> sortOptions) {
        return isDefaultSort(sortOptions);
    }

    /**
     * Only slot 0 matters: the list is the default when that entry has order 2 and key "name",
     * whatever slot 1 holds. Order 2 with any other key gives false.
     */
    private boolean isDefaultSort(List<S_Sorting> sortingList) {
        S_Sorting sorting = sortingList.get(0);
        if (sorting.getOrder() == 2 && sorting.getKey().equals("name")) {
            return true;
        }
        return false;
    }

    /**
     * isDefaultSort carries the result of hasDefaultSort for the list given alongside it.
     */
    public interface OnSortingAppliedListener {
        void onSortingApplied(List<S_Sorting> sortingList, boolean isDefaultSort);
    }
}
