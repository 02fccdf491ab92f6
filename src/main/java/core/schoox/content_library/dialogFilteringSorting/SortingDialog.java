/*
 * Shows a dialog fragment with one list of sort options and one of filter options, and returns the
 * chosen pair through SortingDialogCallback when Apply is tapped. newInstance copies the incoming
 * selection, which must hold the sort at index 0 and the filter at index 1. onCreateDialog
 * inflates the layout, wires dismiss and apply clicks, and builds both adapters with this fragment
 * as their listener. Each adapter callback swaps its own slot in selectedSortings, and the
 * selection plus both option lists go into the saved state for recreation.
 */
package core.schoox.content_library.dialogFilteringSorting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Activity_Home;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;

import java.util.ArrayList;
import java.util.List;

public class SortingDialog extends AppCompatDialogFragment implements SortingFieldAdapter.OnSortingChangedListener, FilteringFieldAdapter.OnFilteringSelectedListener {
    private SortingDialogCallback callback;            // Callback for applying sort/filter
    private FrameLayout overlayFrame;
    private LinearLayout headerLayout;
    private RecyclerView sortingList;                  // RecyclerView for sorting fields
    private RecyclerView filteringList;                // RecyclerView for filtering fields
    private LinearLayout footerLayout;
    private RelativeLayout contentLayout;
    private Button applyButton;                        // Apply button to finalize filters
    /**
     * Expected to hold two entries while the dialog is shown: index 0 is the sort choice, index 1
     * the filter choice, and the two adapter callbacks replace only those slots.
     */
    private List<S_Sorting> selectedSortings;               // List to store the current selected sort/filter
    private List<FilteringField> filteringFields;      // List of available filtering fields
    private List<SortingField> sortingFields;
    private SortingDialog listener;

    public interface SortingDialogCallback {
        void onSortingApplied(List<S_Sorting> filters, boolean isDefault);
    }

    // Dismisses the dialog
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    // Handle apply button click
    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isDefault = isDefaultSelection(selectedSortings);
            // Passes the live list, not a copy, together with whether it equals the default sort
            // and filter.
            callback.onSortingApplied(selectedSortings, isDefault);
            dismiss();
        }
    };

    // Check if the selection is the default
    private boolean isDefaultSelection(List<S_Sorting> list) {
        // Needs at least two entries; a shorter list throws IndexOutOfBoundsException here.
        S_Sorting sortingOrder = list.get(0);  // Sorting options are in the 0 position
        S_Sorting filterSelection = list.get(1);  // Filter options are in the 1 position

        // Check if sorting is default: "dateadded" with order 1
        boolean isDefaultSorting = (sortingOrder.getOrder() == 1 && sortingOrder.getKey().equals("dateadded"));

        // Check if filtering is default: order 0 at position 0
        boolean isDefaultFiltering = (filterSelection.getOrder() == 0 && filterSelection.getPosition() == 0);

        // Example: a sort entry with order 1 and key "dateadded" plus a filter entry with order 0
        // and position 0 returns true; changing either order to 2 makes it false.
        return isDefaultSorting && isDefaultFiltering; // Return true if both are default
    }

    // Create new instance of SortingDialog with filters
    public static SortingDialog newInstance(List<S_Sorting> filters, SortingDialogCallback callback, List<FilteringField> filteringFields, List<SortingField> sortingFields) {
        SortingDialog dialog = new SortingDialog();
        // The callback and option lists are set on the instance directly rather than through
        // fragment arguments, so after recreation onCreateDialog has to restore them from the
        // saved state.
        dialog.callback = callback;
        dialog.selectedSortings = new ArrayList<>(filters);  // Copy the filters into selectedSortings
        dialog.filteringFields = filteringFields;
        dialog.sortingFields = sortingFields;
        return dialog;
    }


    // Setup filtering list
    private void setupFilteringList(S_Sorting selectedFiltering) {
        // With one or zero filter options the list gets no layout manager or adapter and shows
        // nothing.
        if (filteringFields.size() > 1) {
            LinearLayoutManager llm_value = new LinearLayoutManager(getContext());
            filteringList.setLayoutManager(llm_value);

            // Find the index of the selected filtering based on type and highlight
            int initialSelectedIndex = -1;
            for (int i = 0; i < filteringFields.size(); i++) {
                // Matches a filter option by comparing its type with the entry's order and its
                // highlight with the entry's position. Example: options with (type, highlight) of
                // (0,0) and (1,0) and an entry with order 1, position 0 select index 1.
                if ((filteringFields.get(i).type == selectedFiltering.getOrder()) && (filteringFields.get(i).highlight == selectedFiltering.getPosition())) {
                    initialSelectedIndex = i;
                    break;
                }
            }
            if (initialSelectedIndex == -1) {
                // No match falls back to the first option, so the adapter always receives a
                // selected field taken from the list.
                initialSelectedIndex = 0;
            }

            // Passes listener, which onCreateDialog sets before calling setupLists, so taps reach
            // onFilteringSelected.
            FilteringFieldAdapter filteringAdapter = new FilteringFieldAdapter(this.getContext(), filteringFields, filteringFields.get(initialSelectedIndex), listener);
            filteringList.setAdapter(filteringAdapter);
            filteringList.setNestedScrollingEnabled(false);

            androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(getContext(), llm_value.getOrientation());
            Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.listDivider);
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), ColorIds.dividerColor));
            divider.setDrawable(drawable);
            filteringList.addItemDecoration(divider);
        }
    }

    // Setup sorting list
    private void setupSortingList(S_Sorting selectedSorting) {

        // Same rule as the filter list: fewer than two sort options leaves this list empty.
        if (sortingFields.size() > 1) {
            LinearLayoutManager llm_value = new LinearLayoutManager(getContext());
            sortingList.setLayoutManager(llm_value);

            // Find the index of the selected sorting based on its state
            int initialSelectedIndex = -1;
            for (int i = 0; i < sortingFields.size(); i++) {
                // Picks the first option whose state equals the entry's order, e.g. order 2
                // selects the first field already marked descending.
                if (sortingFields.get(i).getState() == selectedSorting.getOrder()) {
                    initialSelectedIndex = i;
                    break;
                }
            }
            if (initialSelectedIndex == -1) {
                initialSelectedIndex = 0;
            }

            SortingFieldAdapter valueAdapter = new SortingFieldAdapter(this.getContext(), sortingFields, sortingFields.get(initialSelectedIndex),listener);
            sortingList.setAdapter(valueAdapter);
            sortingList.setNestedScrollingEnabled(false);

            androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(getContext(), llm_value.getOrientation());
            Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.listDivider);
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), ColorIds.dividerColor));
            divider.setDrawable(drawable);
            sortingList.addItemDecoration(divider);
        }
    }

    // Setup both sorting and filtering lists
    private void setupLists(List<S_Sorting> filters) {
        // Index 0 feeds the sort list and index 1 the filter list, matching the slots the adapter
        // callbacks replace.
        setupSortingList(filters.get(0));
        setupFilteringList(filters.get(1));
    }

    // Filtering callback when a filtering option is selected
    @Override
    public void onFilteringSelected(S_Sorting field) {
        // Remove then insert at 1 keeps the list length, and the sort entry at index 0 stays
        // unchanged.
        selectedSortings.remove(1);
        selectedSortings.add(1,field);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        // Inflate custom dialog layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(LayoutIds.filteringSortingDialog, null);
        AlertDialog.Builder adB = new AlertDialog.Builder(context, StyleIds.dialogTheme)
                .setView(dialogView);  // Set custom dialog view

        if (savedInstanceState != null) {
            // Restores the selection and option lists written by onSaveInstanceState under the
            // same keys, replacing whatever the fragment held.
            selectedSortings = savedInstanceState.getParcelableArrayList("allFilters");
            filteringFields = savedInstanceState.getParcelableArrayList("filtering");
            sortingFields = savedInstanceState.getParcelableArrayList("sorting");

            // The callback is not saved, so on recreation it is looked up as the fragment tagged
            // "academy-content" in Activity_Home's fragment manager; that fragment has to
            // implement SortingDialogCallback or the cast throws.
            if(context instanceof Activity_Home) { callback = (SortingDialogCallback) ((Activity_Home)context).getSupportFragmentManager().findFragmentByTag("academy-content"); }
        }

        final AlertDialog ad = adB.create();
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Must be assigned before setupLists below, since both adapters capture this reference
        // when they are constructed.
        listener = this;

        // Setup UI elements
        overlayFrame = dialogView.findViewById(ViewIds.overlayFrame);
        // Taps on the overlay, header, footer and content areas all close the dialog without
        // calling the callback.
        overlayFrame.setOnClickListener(dismissListener);

        sortingList = dialogView.findViewById(ViewIds.sortingList);
        filteringList = dialogView.findViewById(ViewIds.filteringList);

        headerLayout = dialogView.findViewById(ViewIds.headerLayout);
        headerLayout.setOnClickListener(dismissListener);

        footerLayout = dialogView.findViewById(ViewIds.footerLayout);
        footerLayout.setOnClickListener(dismissListener);

        contentLayout = dialogView.findViewById(ViewIds.contentLayout);
        contentLayout.setOnClickListener(dismissListener);

        applyButton = dialogView.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);

        // Setup the filtering and sorting lists
        setupLists(selectedSortings);
        return ad;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the lists to the Bundle
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) selectedSortings);
        outState.putParcelableArrayList("filtering", (ArrayList<? extends Parcelable>) filteringFields);
        outState.putParcelableArrayList("sorting", (ArrayList<? extends Parcelable>) sortingFields);

    }

    // Sorting callback when a sorting option is selected
    @Override
    public void onSortingSelected(S_Sorting field) {
        // Replaces only index 0, so the filter entry at index 1 stays put.
        selectedSortings.remove(0);
        selectedSortings.add(0,field);
    }
}
