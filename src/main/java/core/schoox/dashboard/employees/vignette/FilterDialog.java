/*
 * Shows a sort-and-filter dialog over a list of S_Sorting values, where entry 0 holds the sort
 * choice and entry 1 the status choice. newInstance copies the caller's list. onCreateDialog
 * inflates and binds the layout, hides the rows this dialog does not offer, tags the visible
 * buttons with S_Sorting values and marks the stored choices. A tap on a sort button or status
 * option replaces entry 0 or entry 1 with the tapped view's tag and moves the highlight. Apply
 * passes the edited list and the isFilterActive result to the listener, then dismisses. The
 * working list is carried across recreation in the saved-state bundle.
 */
package core.schoox.dashboard.employees.vignette;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends AppCompatDialogFragment {

    private FrameLayout headerFrame;
    private LinearLayout headerRow;
    private LinearLayout closeRow;
    private RelativeLayout dialogRoot;
    private LinearLayout sortPanel;

    private ImageButton nameDescButton;
    private TextView nameLabel;
    private ImageButton nameAscButton;

    private LinearLayout attemptsRow;
    private ImageButton attemptsDescButton;
    private TextView attemptsLabel;
    private ImageButton attemptsAscButton;

    private LinearLayout lastAttemptRow;
    private ImageButton lastAttemptDescButton;
    private TextView lastAttemptLabel;
    private ImageButton lastAttemptAscButton;

    private LinearLayout pointsRow;
    private ImageButton pointsDescButton;
    private TextView pointsLabel;
    private ImageButton pointsAscButton;

    private LinearLayout statusRow;
    private ImageButton statusDescButton;
    private TextView statusLabel;
    private ImageButton statusAscButton;

    private LinearLayout filterStatusRow;
    private RadioButton activeRadio;
    private FrameLayout activeFrame;
    private TextView activeLabel;

    private RadioButton compliance1Radio;
    private FrameLayout compliance1Frame;
    private TextView compliance1Label;

    private LinearLayout archivedRow;
    private RadioButton archivedRadio1;
    private FrameLayout archivedFrame1;
    private TextView archivedLabel1;

    private RadioButton archivedRadio2;
    private FrameLayout archivedFrame2;
    private TextView archivedLabel2;

    private RadioButton archivedRadio3;
    private FrameLayout archivedFrame3;
    private TextView archivedLabel3;

    private LinearLayout radioRow;
    private RadioButton allActiveRadio;
    private FrameLayout allActiveFrame;
    private TextView allActiveLabel;

    private RadioButton complianceRadio;
    private FrameLayout complianceFrame;
    private TextView complianceLabel;

    private RadioButton archivedRadio;
    private FrameLayout archivedFrame;
    private TextView archivedLabel;

    private LinearLayout filterRow;
    private RadioButton filterRadio;
    private FrameLayout filterFrame;
    private TextView filterLabel;

    private Button applyButton;
    private LinearLayout footerRow;

    /**
     * Working copy of the selections. Index 0 is the sort choice and index 1 the status option,
     * and taps and isFilterActive read and replace those positions, so the list needs at least two
     * entries. It must be an ArrayList because onSaveInstanceState casts it to one.
     */
    private List<S_Sorting> filterItems;

    // True when the first entry sorts ascending by name and the second one is the first status option.
    private boolean isFilterActive(List<S_Sorting> filterParams) {
        // Throws IndexOutOfBoundsException with fewer than two entries. Example: entries
        // (1,"name") and (1,"status") give true. After a tap on the descending name button, entry
        // 0 becomes (2,"name") and the result is false.
        S_Sorting nameFilter = filterParams.get(0);
        S_Sorting statusFilter = filterParams.get(1);
        boolean isNameFilter = nameFilter.getOrder() == 1 && nameFilter.getKey().equals("name");
        boolean isStatusFilter = statusFilter.getOrder() == 1 && statusFilter.getKey().equals("status");
        return isNameFilter && isStatusFilter;
    }

    /**
     * The copy means taps change only the dialog's list until Apply hands it over. The listener
     * lives only in a plain field, which is why onCreateDialog looks it up again after recreation.
     */
    public static FilterDialog newInstance(List<S_Sorting> allFilters, FilterListener listener) {
        FilterDialog dialog = new FilterDialog();
        dialog.filterListener = listener;
        dialog.filterItems = new ArrayList<>(allFilters);
        return dialog;
    }

    /**
     * A tap writes these tags into entry 0: order 2 for descending and order 1 for ascending, the
     * same numbers highlightSortButton maps back to the name buttons. The attempts, last-attempt,
     * status and points rows are hidden, so name is the only sort offered.
     */
    private void initFilterViews() {
        nameDescButton.setTag(new S_Sorting(2, "name", 0));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameAscButton.setTag(new S_Sorting(1, "name", 0));

        attemptsRow.setVisibility(View.GONE);
        lastAttemptRow.setVisibility(View.GONE);
        statusRow.setVisibility(View.GONE);
        pointsRow.setVisibility(View.GONE);
    }

    /**
     * Hides the separate status row, the archived row, the fourth option row and the footer. That
     * leaves the three options of the options row, tagged under key "status" with orders 1, 2 and
     * 3 so checkRadio can map a stored tag back to its radio button. It works through fields that
     * bindViews must have filled.
     */
    private void setupStatusFilters() {
        initFilterViews();
        filterStatusRow.setVisibility(View.GONE);

        archivedRow.setVisibility(View.GONE);
        allActiveFrame.setTag(new S_Sorting(1, "status", 1));
        allActiveLabel.setTypeface(SchooxUtils.typeface);
        allActiveLabel.setText(SchooxUtils.translate("All Active Courses"));

        complianceFrame.setTag(new S_Sorting(2, "status", 1));
        complianceLabel.setTypeface(SchooxUtils.typeface);
        complianceLabel.setText(SchooxUtils.translate("Compliance Courses"));

        archivedFrame.setTag(new S_Sorting(3, "status", 1));
        archivedLabel.setTypeface(SchooxUtils.typeface);
        archivedLabel.setText(SchooxUtils.translate("Archived Courses"));

        filterRow.setVisibility(View.GONE);
        footerRow.setVisibility(View.GONE);
    }

    private void setupFilters() {
        setupStatusFilters();
    }

    /**
     * Entry 0's order picks the highlighted sort button and entry 1's order picks the checked
     * radio. Both helpers clear first, so an order they do not handle leaves nothing marked.
     */
    private void applySelections(List<S_Sorting> filterSelections) {
        highlightSortButton(filterSelections.get(0).getOrder());
        checkRadio(filterSelections.get(1).getOrder());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same key onCreateDialog reads, so choices that were tapped but not yet
        // applied survive recreation.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("allFilters", (ArrayList<S_Sorting>) filterItems);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogView = inflater.inflate(LayoutIds.filterDialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx, StyleIds.dialogTheme).setView(dialogView);
        // A recreated fragment starts with empty fields, so the saved list replaces what
        // newInstance would have set.
        if (savedInstanceState != null) {
            filterItems = savedInstanceState.getParcelableArrayList("allFilters");
            // After recreation the listener is looked up again from the hosting activity.
            if (ctx instanceof Activity_VignettesDashboard) {
                Activity_VignettesDashboard activity = (Activity_VignettesDashboard) ctx;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                filterListener = (FilterListener) fragmentManager.findFragmentByTag("listing");
            }
        }
        AlertDialog dialog = dialogBuilder.create();
        // The title feature is requested before the dialog is shown, since Android accepts it only
        // before content is set. The transparent window background lets the inflated layout supply
        // the visible background.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Order matters. bindViews fills the view fields, setupFilters tags and hides views
        // through them, and applySelections reads filterItems, which is set by now either by
        // newInstance or from the saved state.
        bindViews(dialogView);
        setupFilters();
        applySelections(filterItems);
        return dialog;
    }

    /**
     * Public wrapper around isFilterActive, used by the apply listener on the working list.
     */
    public boolean isFilterActiveFor(List<S_Sorting> allFilters) {
        return isFilterActive(allFilters);
    }

    /**
     * Set by newInstance, or looked up again in onCreateDialog after recreation.
     */
    private FilterListener filterListener;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag is computed from the list after all taps. The same list object then goes to
            // the listener, so it receives the dialog's copy rather than the caller's list.
            boolean active = isFilterActiveFor(filterItems);
            filterListener.onFiltersApplied(filterItems, active);
            dismiss();
        }
    };

    private View.OnClickListener sortTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each sort button carries its S_Sorting in its tag. The tapped value replaces entry
            // 0, and the remove-then-add keeps the other entries at their positions. Example: a
            // tap on the ascending name button stores (1,"name") and selects that button.
            S_Sorting tapped = (S_Sorting) view.getTag();
            highlightSortButton(tapped.getOrder());
            filterItems.remove(0);
            filterItems.add(0, tapped);
        }
    };

    private View.OnClickListener noopListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {}
    };

    private View.OnClickListener noopListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {}
    };

    private View.OnClickListener radioTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Works like the sort listener but on entry 1. Tapping the frame tagged with order 2
            // checks the compliance radio and stores that tag as the status choice.
            S_Sorting tapped = (S_Sorting) view.getTag();
            checkRadio(tapped.getOrder());
            filterItems.remove(1);
            filterItems.add(1, tapped);
        }
    };

    private void bindViews(View rootView) {
        // The header, the close row and the dialog root dismiss on tap, while clickable children
        // inside them handle their own taps. This must run before any method that touches a view
        // field.
        headerFrame = rootView.findViewById(ViewIds.headerFrame);
        headerFrame.setOnClickListener(closeListener);

        headerRow = rootView.findViewById(ViewIds.headerRow);
        headerRow.setOnClickListener(closeListener);

        closeRow = rootView.findViewById(ViewIds.closeRow);
        closeRow.setOnClickListener(closeListener);

        dialogRoot = rootView.findViewById(ViewIds.dialogRoot);
        dialogRoot.setOnClickListener(closeListener);

        sortPanel = rootView.findViewById(ViewIds.sortPanel);

        nameDescButton = rootView.findViewById(ViewIds.nameDescButton);
        nameDescButton.setOnClickListener(sortTapListener);
        nameLabel = rootView.findViewById(ViewIds.nameLabel);
        nameAscButton = rootView.findViewById(ViewIds.nameAscButton);
        nameAscButton.setOnClickListener(sortTapListener);

        attemptsRow = rootView.findViewById(ViewIds.attemptsRow);
        attemptsDescButton = rootView.findViewById(ViewIds.attemptsDescButton);
        attemptsDescButton.setOnClickListener(sortTapListener);
        attemptsLabel = rootView.findViewById(ViewIds.attemptsLabel);
        attemptsAscButton = rootView.findViewById(ViewIds.attemptsAscButton);
        attemptsAscButton.setOnClickListener(sortTapListener);

        lastAttemptRow = rootView.findViewById(ViewIds.lastAttemptRow);
        lastAttemptDescButton = rootView.findViewById(ViewIds.lastAttemptDescButton);
        lastAttemptDescButton.setOnClickListener(sortTapListener);
        lastAttemptLabel = rootView.findViewById(ViewIds.lastAttemptLabel);
        lastAttemptAscButton = rootView.findViewById(ViewIds.lastAttemptAscButton);
        lastAttemptAscButton.setOnClickListener(sortTapListener);

        pointsRow = rootView.findViewById(ViewIds.pointsRow);
        pointsDescButton = rootView.findViewById(ViewIds.pointsDescButton);
        pointsDescButton.setOnClickListener(sortTapListener);
        pointsLabel = rootView.findViewById(ViewIds.pointsLabel);
        pointsAscButton = rootView.findViewById(ViewIds.pointsAscButton);
        pointsAscButton.setOnClickListener(sortTapListener);

        statusRow = rootView.findViewById(ViewIds.statusRow);
        statusDescButton = rootView.findViewById(ViewIds.statusDescButton);
        statusDescButton.setOnClickListener(sortTapListener);
        statusLabel = rootView.findViewById(ViewIds.statusLabel);
        statusAscButton = rootView.findViewById(ViewIds.statusAscButton);
        statusAscButton.setOnClickListener(sortTapListener);

        filterStatusRow = rootView.findViewById(ViewIds.filterStatusRow);
        activeRadio = rootView.findViewById(ViewIds.activeRadio);
        activeFrame = rootView.findViewById(ViewIds.activeFrame);
        activeFrame.setOnClickListener(noopListener1);
        activeLabel = rootView.findViewById(ViewIds.activeLabel);
        compliance1Radio = rootView.findViewById(ViewIds.compliance1Radio);
        compliance1Frame = rootView.findViewById(ViewIds.compliance1Frame);
        compliance1Frame.setOnClickListener(noopListener1);
        compliance1Label = rootView.findViewById(ViewIds.compliance1Label);

        archivedRow = rootView.findViewById(ViewIds.archivedRow);
        archivedRadio1 = rootView.findViewById(ViewIds.archivedRadio1);
        archivedFrame1 = rootView.findViewById(ViewIds.archivedFrame1);
        archivedFrame1.setOnClickListener(noopListener2);
        archivedLabel1 = rootView.findViewById(ViewIds.archivedLabel1);

        archivedRadio2 = rootView.findViewById(ViewIds.archivedRadio2);
        archivedFrame2 = rootView.findViewById(ViewIds.archivedFrame2);
        archivedFrame2.setOnClickListener(noopListener2);
        archivedLabel2 = rootView.findViewById(ViewIds.archivedLabel2);

        archivedRadio3 = rootView.findViewById(ViewIds.archivedRadio3);
        archivedFrame3 = rootView.findViewById(ViewIds.archivedFrame3);
        archivedFrame3.setOnClickListener(noopListener2);
        archivedLabel3 = rootView.findViewById(ViewIds.archivedLabel3);

        radioRow = rootView.findViewById(ViewIds.optionsRow);
        allActiveRadio = rootView.findViewById(ViewIds.radio1);
        allActiveFrame = rootView.findViewById(ViewIds.radio1Frame);
        allActiveFrame.setOnClickListener(radioTapListener);
        allActiveLabel = rootView.findViewById(ViewIds.radio1Label);

        complianceRadio = rootView.findViewById(ViewIds.radio2);
        complianceFrame = rootView.findViewById(ViewIds.radio2Frame);
        complianceFrame.setOnClickListener(radioTapListener);
        complianceLabel = rootView.findViewById(ViewIds.radio2Label);

        archivedRadio = rootView.findViewById(ViewIds.radio3);
        archivedFrame = rootView.findViewById(ViewIds.radio3Frame);
        archivedFrame.setOnClickListener(radioTapListener);
        archivedLabel = rootView.findViewById(ViewIds.radio3Label);

        filterRow = rootView.findViewById(ViewIds.radio4Row);
        filterRadio = rootView.findViewById(ViewIds.radio4);
        filterFrame = rootView.findViewById(ViewIds.radio4Frame);
        filterFrame.setOnClickListener(radioTapListener);
        filterLabel = rootView.findViewById(ViewIds.radio4Label);
        footerRow = rootView.findViewById(ViewIds.footerRow);

        applyButton = rootView.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);
    }

    private void highlightSortButton(int sortOrder) {
        clearSortSelections();
        // Orders 1 and 2 select the name ascending and descending buttons, and 3 and 4 the
        // attempts ones. Any other value leaves no button selected, because all four are cleared
        // first.
        if (sortOrder == 1) nameAscButton.setSelected(true);
        else if (sortOrder == 2) nameDescButton.setSelected(true);
        else if (sortOrder == 3) attemptsAscButton.setSelected(true);
        else if (sortOrder == 4) attemptsDescButton.setSelected(true);
    }

    private void clearSortSelections() {
        // Clears exactly the four buttons highlightSortButton can select, so at most one stays
        // highlighted.
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);
        attemptsDescButton.setSelected(false);
        attemptsAscButton.setSelected(false);
    }

    private void clearRadioChecks() {
        // All four option radios are cleared, and checkRadio then checks at most one of the first
        // three, so one or none ends up checked.
        allActiveRadio.setChecked(false);
        complianceRadio.setChecked(false);
        archivedRadio.setChecked(false);
        filterRadio.setChecked(false);
    }

    private void checkRadio(int position) {
        clearRadioChecks();
        // Positions 1 to 3 map to the all-active, compliance and archived radios. Any other
        // position leaves all of them unchecked.
        if (position == 1) allActiveRadio.setChecked(true);
        else if (position == 2) complianceRadio.setChecked(true);
        else if (position == 3) archivedRadio.setChecked(true);
    }

    public interface FilterListener {
        /**
         * Called by Apply with the working list and the isFilterActive result.
         */
        void onFiltersApplied(List<S_Sorting> filterItems, boolean isFilterActive);
    }
}
