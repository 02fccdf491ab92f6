/*
 * Builds a dialog for the job training dashboard that picks a name sort and a course status
 * filter, stored as a two-slot S_Sorting list: slot 0 holds the name order and slot 1 the status.
 * onCreateDialog binds the views, setupStatusSections tags each control with its S_Sorting, and
 * applySavedSorts highlights the current choice. Click handlers replace their slot in place and
 * update the highlight, and Apply sends the list and a default flag to the StatusListener. The
 * list and the compliance flag are saved across recreation, and the listener is found again by
 * fragment tag.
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

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class JobTrainingStatusDialog extends AppCompatDialogFragment {

    public interface StatusListener {
        /**
         * sortOptions is the dialog's edited copy, and isDefault comes from matchesDefaultSorting.
         */
        void onStatusFilterApplied(List<S_Sorting> sortOptions, boolean isDefault);
    }

    private StatusListener statusListener;

    private FrameLayout outsideFrame;
    private LinearLayout dialogContent;

    private RelativeLayout rootLayout;

    private ImageButton nameDescButton;
    private TextView nameLabel;
    private ImageButton nameAscButton;

    private RadioButton activeRadio;
    private FrameLayout activeFrame;
    private TextView activeLabel;

    private LinearLayout complianceGroup;
    private RadioButton complianceRadio;
    private FrameLayout complianceFrame;
    private TextView complianceLabel;

    private RadioButton archivedRadio;
    private FrameLayout archivedFrame;
    private TextView archivedLabel;

    private RadioButton ojtAllRadio;
    private FrameLayout ojtAllFrame;
    private TextView ojtAllLabel;

    private RadioButton standaloneRadio;
    private FrameLayout standaloneFrame;
    private TextView standaloneLabel;

    private LinearLayout footerLayout;
    private Button applyButton;

    /**
     * Holds two entries, index 0 for the name sort and index 1 for the status; both are indexed
     * directly, so the list needs at least two.
     */
    private List<S_Sorting> sortList;
    /**
     * When false, the compliance row is hidden and its frame gets no tag.
     */
    private boolean showCompliance;

    /**
     * Name order here is 1 for ascending and 2 for descending.
     */
    private void setupNameSortOptions() {
        nameDescButton.setTag(new S_Sorting(2, "name", 0));
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameAscButton.setTag(new S_Sorting(1, "name", 0));
    }

    /**
     * True only when slot 0 is name with order 1 and slot 1 is status with order 0, the All Active
     * Courses option. Example: [name 2, status 0] gives false because the name sort is descending.
     */
    private boolean matchesDefaultSorting(List<S_Sorting> list) {
        S_Sorting s1 = list.get(0);
        S_Sorting s2 = list.get(1);
        boolean firstMatch = s1.getOrder() == 1 && s1.getKey().equals("name");
        boolean secondMatch = s2.getOrder() == 0 && s2.getKey().equals("status");
        if (firstMatch && secondMatch) return true;
        return false;
    }

    /**
     * Copies the list so that in-place edits never reach the caller's list and so that the
     * ArrayList cast in onSaveInstanceState holds.
     */
    public static JobTrainingStatusDialog newInstance(List<S_Sorting> list, StatusListener listener, boolean showCompliance) {
        JobTrainingStatusDialog dialog = new JobTrainingStatusDialog();
        dialog.statusListener = listener;
        dialog.sortList = new ArrayList<>(list);
        dialog.showCompliance = showCompliance;
        return dialog;
    }

    /**
     * Tags each status frame with its order: 0 All Active, 1 Compliance, 2 Archived, 3 All On the
     * Job Training and 4 Standalone, matching the radios in selectStatusOption.
     */
    private void setupStatusSortOptions() {
        setupNameSortOptions();

        activeFrame.setTag(new S_Sorting(0, "status", 1));
        activeLabel.setText(SchooxUtils.translate("All Active Courses"));

        // Reads showCompliance, so on recreation the saved flag must be restored before this
        // point, as onCreateDialog does.
        if (showCompliance) {
            complianceFrame.setTag(new S_Sorting(1, "status", 1));
            complianceLabel.setText(SchooxUtils.translate("Compliance Courses"));
        } else {
            complianceGroup.setVisibility(View.GONE);
        }

        archivedFrame.setTag(new S_Sorting(2, "status", 1));
        archivedLabel.setText(SchooxUtils.translate("Archived Courses"));

        ojtAllFrame.setTag(new S_Sorting(3, "status", 1));
        ojtAllLabel.setText(SchooxUtils.translate("All On the Job Training"));

        standaloneFrame.setTag(new S_Sorting(4, "status", 1));
        standaloneLabel.setText(SchooxUtils.translate("Standalone On the Job Training"));
    }

    /**
     * Updates only the UI from the two slot orders; the keys are not checked.
     */
    private void applySavedSorts(List<S_Sorting> list) {
        selectNameOption(list.get(0).getOrder());
        selectStatusOption(list.get(1).getOrder());
    }

    private void clearNameSelections() {
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);
    }

    private void clearStatusChecks() {
        activeRadio.setChecked(false);
        complianceRadio.setChecked(false);
        archivedRadio.setChecked(false);
        ojtAllRadio.setChecked(false);
        standaloneRadio.setChecked(false);
    }

    /**
     * Order 1 selects ascending and order 2 descending; any other value leaves both cleared.
     */
    private void selectNameOption(int order) {
        clearNameSelections();
        if (order == 1) nameAscButton.setSelected(true);
        else if (order == 2) nameDescButton.setSelected(true);
    }

    /**
     * Clears all five radios first, so that only the one matching order 0 to 4 stays checked; any
     * other value leaves none checked.
     */
    private void selectStatusOption(int order) {
        clearStatusChecks();
        if (order == 0) activeRadio.setChecked(true);
        else if (order == 1) complianceRadio.setChecked(true);
        else if (order == 2) archivedRadio.setChecked(true);
        else if (order == 3) ojtAllRadio.setChecked(true);
        else if (order == 4) standaloneRadio.setChecked(true);
    }

    private void setupStatusSections() {
        setupStatusSortOptions();
    }

    public boolean hasDefaultSorting(List<S_Sorting> list) {
        return matchesDefaultSorting(list);
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * Skips the callback when no listener is set, for example after recreation under a host other
     * than Activity_JobTrainingDashboard, but still dismisses.
     */
    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isDefault = hasDefaultSorting(sortList);
            if (statusListener != null) statusListener.onStatusFilterApplied(sortList, isDefault);
            dismiss();
        }
    };

    /**
     * Replaces slot 0 with the tapped button's tag; removing and then inserting at 0 keeps the
     * status in slot 1.
     */
    private View.OnClickListener nameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            S_Sorting s = (S_Sorting) view.getTag();
            selectNameOption(s.getOrder());
            sortList.remove(0);
            sortList.add(0, s);
        }
    };

    /**
     * Replaces slot 1. Example: tapping the Archived frame puts (2, "status") there, checks
     * archivedRadio and makes the result non-default.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            S_Sorting s = (S_Sorting) view.getTag();
            selectStatusOption(s.getOrder());
            sortList.remove(1);
            sortList.add(1, s);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getContext();
        View view = LayoutInflater.from(ctx).inflate(LayoutIds.dialogJobTrainingStatusFilter, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, StyleIds.dialogTheme).setView(view);

        // Restores the list and compliance flag, and recovers the listener as the fragment tagged
        // "listing" when the host is Activity_JobTrainingDashboard.
        if (savedInstanceState != null) {
            sortList = savedInstanceState.getParcelableArrayList("allFilters");
            if (ctx instanceof Activity_JobTrainingDashboard)
                statusListener = (StatusListener) ((Activity_JobTrainingDashboard) ctx).getSupportFragmentManager().findFragmentByTag("listing");
            showCompliance = savedInstanceState.getBoolean("showCompliance");
        }

        Dialog dialog = builder.create();
        // No title and a transparent background leave only the inflated layout visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Taps that land on these containers themselves dismiss the dialog without applying.
        outsideFrame = view.findViewById(ViewIds.dialogBackground);
        outsideFrame.setOnClickListener(dismissListener);
        dialogContent = view.findViewById(ViewIds.dialogContainer);
        dialogContent.setOnClickListener(dismissListener);
        footerLayout = view.findViewById(ViewIds.footerContainer);
        footerLayout.setOnClickListener(dismissListener);
        rootLayout = view.findViewById(ViewIds.dialogRootLayout);
        rootLayout.setOnClickListener(dismissListener);

        nameDescButton = view.findViewById(ViewIds.nameSortDescending);
        nameDescButton.setOnClickListener(nameClickListener);
        nameLabel = view.findViewById(ViewIds.nameSortLabel);
        nameAscButton = view.findViewById(ViewIds.nameSortAscending);
        nameAscButton.setOnClickListener(nameClickListener);

        activeRadio = view.findViewById(ViewIds.allOptionRadio);
        activeFrame = view.findViewById(ViewIds.allOptionFrame);
        activeFrame.setOnClickListener(statusClickListener);
        activeLabel = view.findViewById(ViewIds.allOptionLabel);

        complianceRadio = view.findViewById(ViewIds.complianceOptionRadio);
        complianceFrame = view.findViewById(ViewIds.complianceOptionFrame);
        complianceFrame.setOnClickListener(statusClickListener);
        complianceLabel = view.findViewById(ViewIds.complianceOptionLabel);
        // Used only to hide the compliance row when showCompliance is false.
        complianceGroup = view.findViewById(ViewIds.complianceOptionSection);

        archivedRadio = view.findViewById(ViewIds.completedOptionRadio);
        archivedFrame = view.findViewById(ViewIds.completedOptionFrame);
        archivedFrame.setOnClickListener(statusClickListener);
        archivedLabel = view.findViewById(ViewIds.completedOptionLabel);

        ojtAllRadio = view.findViewById(ViewIds.onTheJobOptionRadio);
        ojtAllFrame = view.findViewById(ViewIds.onTheJobOptionFrame);
        ojtAllFrame.setOnClickListener(statusClickListener);
        ojtAllLabel = view.findViewById(ViewIds.onTheJobOptionLabel);

        standaloneRadio = view.findViewById(ViewIds.standaloneOptionRadio);
        standaloneFrame = view.findViewById(ViewIds.standaloneOptionFrame);
        standaloneFrame.setOnClickListener(statusClickListener);
        standaloneLabel = view.findViewById(ViewIds.standaloneOptionLabel);

        applyButton = view.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);

        // Tags are set before applySavedSorts marks the current choice, and both depend on the
        // views bound above.
        setupStatusSections();
        applySavedSorts(sortList);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("allFilters", (ArrayList<S_Sorting>) sortList);
        outState.putBoolean("showCompliance", showCompliance);
    }
}
