/*
 * Dialog that lets the user edit a private copy of the events list's three-slot filter: index 0
 * sort order, index 1 status, index 2 group. Tapping a tagged view replaces one slot with that
 * view's S_Sorting tag and updates the button or radio highlight. Apply hands the list to the
 * SortingListener with a flag saying whether it equals the defaults; the cancel, back, outside and
 * overlay views dismiss without reporting. onCreateDialog must look up every view before
 * setupFilters tags them and restoreSelections highlights the current slots. The list, the groups
 * and the listener are restored after recreation through the saved bundle and a fragment lookup.
 */
package core.schoox.dashboard.employees.event;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.curricula.GroupPickerAdapter;
import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the GroupPickerAdapter's selection listener through dialogRef, so group picks
 * land in slot 2.
 */
public class SortingDialog extends AppCompatDialogFragment implements GroupPickerAdapter.GroupSelectionListener {
    private RadioButton activeRadio;
    private RadioButton archivedRadio;
    private RadioButton allRadio;
    private RadioButton canceledRadio;
    private RadioButton upcomingRadio;
    private RadioButton inProgressRadio;
    private RadioButton completedRadio;
    private RadioButton notCompletedRadio;
    private Button applyButton;
    private LinearLayout backRow;
    private FrameLayout cancelRow;
    private LinearLayout outsideRow;
    private RelativeLayout overlayLayout;

    private ImageButton nameSortButton;
    private ImageButton nameSortAltButton;
    private ImageButton enrollSortButton;
    private ImageButton enrollSortAltButton;

    /**
     * Working copy edited in place by the click listeners; the caller's list is untouched until
     * Apply.
     */
    private List<S_Sorting> sortings;
    /**
     * Holds the caller's list itself rather than a copy, and is used only to fill the group
     * picker.
     */
    private List<S_Group> groupList;
    private SortingListener sortListener;

    private RecyclerView groupRecycler;
    /**
     * Set to this in onCreateDialog and handed to the group adapter as its listener.
     */
    private SortingDialog dialogRef;
    private RadioButton groupRadio;
    private FrameLayout groupRow;

    private FrameLayout activeRow;
    private TextView activeLabel;
    private FrameLayout completedRow;
    private TextView completedLabel;
    private FrameLayout archivedRow;
    private TextView archivedLabel;

    private LinearLayout groupContainer;

    private FrameLayout upcomingRow;
    private TextView upcomingLabel;
    private FrameLayout inProgressRow;

    // Parent layouts for different sort options.
    private LinearLayout enrollSortRow;
    private LinearLayout nameSortRow;
    private FrameLayout notCompletedRow;
    private TextView notCompletedLabel;
    private FrameLayout allRow;
    private LinearLayout dateSortRow;
    private TextView allLabel;
    private FrameLayout canceledRow;
    private TextView canceledLabel;
    private TextView inProgressLabel;
    private ImageButton altEnrollButton;
    private FrameLayout firstNoopRow;
    private FrameLayout secondNoopRow;
    private FrameLayout thirdNoopRow;
    private FrameLayout fourthNoopRow;
    private ImageButton altDateButton;
    private LinearLayout statusHeaderRow;
    private LinearLayout typeHeaderRow;
    private FrameLayout thirdRowFrame;

    /**
     * Requires the tapped view to carry an S_Sorting tag, as set in setupSortOptions. Removing and
     * then adding keeps the list at three entries with the new sort at index 0.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sort = (S_Sorting) v.getTag();

            selectSortOption(sort.getOrder());

            sortings.remove(0);
            sortings.add(0, sort);
        }
    };

    /**
     * Orders follow the tags set in setupSortOptions: 1 and 2 are the two name buttons, 3 and 4
     * the two enroll buttons. Any other order leaves every sort button cleared.
     */
    private void selectSortOption(int order) {
        clearSortSelection();
        if (order == 1) {
            nameSortAltButton.setSelected(true);
        } else if (order == 2) {
            nameSortButton.setSelected(true);
        } else if (order == 3) {
            enrollSortAltButton.setSelected(true);
        }  else if (order == 4) {
            enrollSortButton.setSelected(true);
        }
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * These listeners make the rows they are set on swallow taps without doing anything.
     */
    private View.OnClickListener noopListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) { }
    };

    private View.OnClickListener noopListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) { }
    };

    /**
     * Passes the working list itself, not a copy; EventsFragment copies it before storing it.
     */
    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean defaultSort = isDefaultSorting(sortings);
            sortListener.onSortingApplied(sortings, defaultSort);
            dismiss();
        }
    };

    /**
     * Each status row is tagged with an S_Sorting whose order is the number selectStatusOption
     * uses to pick a radio, so the tags and that mapping must change together. Also hides the
     * status and type header rows and the group container.
     */
    private void setupStatusOptions() {
        setupSortOptions();
        statusHeaderRow.setVisibility(View.GONE);
        typeHeaderRow.setVisibility(View.GONE);

        // Order 0 with key "active" is the default status; matchesDefaultSorting accepts it as
        // well as the key "status".
        activeRow.setTag(new S_Sorting(0, "active", 1));
        activeLabel.setText("Active");
        upcomingRow.setTag(new S_Sorting(4, "upcoming", 1));
        upcomingLabel.setText("Upcoming");
        inProgressRow.setTag(new S_Sorting(5, "inProgress", 1));
        inProgressLabel.setText("In Progress");
        completedRow.setTag(new S_Sorting(6, "completed", 1));
        completedLabel.setText("Completed");
        notCompletedRow.setTag(new S_Sorting(7, "notCompleted", 1));
        notCompletedLabel.setText("Not Completed");
        archivedRow.setTag(new S_Sorting(1, "archived", 1));
        archivedLabel.setText("Archived");
        canceledRow.setTag(new S_Sorting(3, "canceled", 1));
        canceledLabel.setText("Canceled");
        allRow.setTag(new S_Sorting(2, "all", 1));
        allLabel.setText("All");

        groupContainer.setVisibility(View.GONE);
    }

    /**
     * Same pattern as sortClickListener, but for slot 1; the tapped view must carry an S_Sorting
     * tag.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sort = (S_Sorting) v.getTag();
            selectStatusOption(sort.getOrder());
            sortings.remove(1);
            sortings.add(1, sort);
        }
    };

    private void clearSortSelection() {
        nameSortButton.setSelected(false);
        nameSortAltButton.setSelected(false);
        enrollSortButton.setSelected(false);
        enrollSortAltButton.setSelected(false);
    }

    /**
     * groupRadio is cleared here as well, but selectStatusOption never checks it.
     */
    private void clearStatusSelection() {
        activeRadio.setChecked(false);
        archivedRadio.setChecked(false);
        allRadio.setChecked(false);
        canceledRadio.setChecked(false);
        groupRadio.setChecked(false);
        upcomingRadio.setChecked(false);
        inProgressRadio.setChecked(false);
        completedRadio.setChecked(false);
        notCompletedRadio.setChecked(false);
    }

    /**
     * Example: the upcoming row's tag has order 4, so tapping it checks only upcomingRadio. An
     * order outside 0 to 7 leaves every radio unchecked.
     */
    private void selectStatusOption(int order) {
        clearStatusSelection();
        if (order == 0) {
            activeRadio.setChecked(true);
        } else if (order == 1) {
            archivedRadio.setChecked(true);
        } else if (order == 2) {
            allRadio.setChecked(true);
        } else if (order == 3) {
            canceledRadio.setChecked(true);
        } else if (order == 4) {
            upcomingRadio.setChecked(true);
        } else if (order == 5) {
            inProgressRadio.setChecked(true);
        } else if (order == 6) {
            completedRadio.setChecked(true);
        } else if (order == 7) {
            notCompletedRadio.setChecked(true);
        }
    }

    /**
     * Only status options are set up here; setupStatusOptions sets up the sort options first.
     */
    private void setupFilters() {
        setupStatusOptions();
    }

    public boolean isDefaultSorting(List<S_Sorting> sorts) {
        return matchesDefaultSorting(sorts);
    }

    /**
     * Tags the four sort buttons with name and enroll sorts in both orders, sets the translated
     * labels, then hides the date, enroll and name sort rows.
     */
    private void setupSortOptions() {
        nameSortButton.setTag(new S_Sorting(2, "name", 0));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));

        nameSortAltButton.setTag(new S_Sorting(1, "name", 0));

        enrollSortButton.setTag(new S_Sorting(4, "enroll", 0));
        dateLabel.setTypeface(SchooxUtils.typeface);
        dateLabel.setText(SchooxUtils.translate("Event Date"));
        enrollSortAltButton.setTag(new S_Sorting(3, "enroll", 0));

        dateSortRow.setVisibility(View.GONE);
        enrollSortRow.setVisibility(View.GONE);
        nameSortRow.setVisibility(View.GONE);
    }

    private ImageButton sortFirstButton;
    private ImageButton sortSecondButton;
    private ImageButton statusFirstButton;
    private ImageButton statusSecondButton;
    private TextView nameLabel;
    private TextView dateLabel;

    /**
     * Reads the first three entries, so the list must have at least three. The defaults are name
     * with order 1, status order 0 keyed status or active, and group order 0. Example: the Active
     * row yields order 0 with key active in slot 1 and still counts as default; Archived yields
     * order 1 and does not.
     */
    private boolean matchesDefaultSorting(List<S_Sorting> sorts) {
        S_Sorting primary = sorts.get(0);
        S_Sorting second = sorts.get(1);
        S_Sorting third = sorts.get(2);

        boolean firstOk = (primary.getOrder() == 1 && primary.getKey().equals("name"));

        boolean hasDefaultStatus = (second.getOrder() == 0
                && (second.getKey().equals("status") || second.getKey().equals("active")));

        boolean defaultCategory = (third.getOrder() == 0 && third.getKey().equals("group"));

        return firstOk && hasDefaultStatus && defaultCategory;
    }

    /**
     * Copies the sortings so edits stay local until Apply. The listener and groups are plain
     * fields, so they are lost on recreation and restored in onCreateDialog.
     */
    public static SortingDialog newInstance(List<S_Sorting> sorts, SortingListener listener, List<S_Group> groups) {
        SortingDialog dialog = new SortingDialog();

        dialog.sortListener = listener;
        dialog.sortings = new ArrayList<>(sorts);
        dialog.groupList = groups;

        return dialog;
    }

    /**
     * Slot 2's order is used as a group id: the picker opens on the group with that id, or on the
     * first group if none matches. Nothing is set up when there are zero or one groups.
     */
    private void setupGroupSelector(int groupId) {
        int currentIndex;
        if (groupList.size() > 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            groupRecycler.setLayoutManager(layoutManager);

            currentIndex = 0;

            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getId() == groupId) {
                    currentIndex = i;
                    break;
                }
            }

            GroupPickerAdapter adapter = new GroupPickerAdapter(
                    getContext(),
                    groupList,
                    groupList.get(currentIndex),
                    dialogRef
            );

            groupRecycler.setAdapter(adapter);
            groupRecycler.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void onGroupSelected(S_Sorting group) {
        sortings.remove(2);
        sortings.add(2, group);
    }

    /**
     * Only highlights the current choices; the list itself is not changed.
     */
    private void restoreSelections(List<S_Sorting> sorts) {
        selectSortOption(sorts.get(0).getOrder());
        selectStatusOption(sorts.get(1).getOrder());
        S_Sorting categorySorting = sorts.get(2);

        setupGroupSelector(categorySorting.getOrder());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(LayoutIds.sortingDialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(layout);

        // After recreation the fields set by newInstance are gone, so the list and groups come
        // back from the bundle. The listener is looked up as the fragment tagged listing in
        // Activity_EventsDashboard; with any other context it stays null.
        if (savedInstanceState != null) {
            sortings = savedInstanceState.getParcelableArrayList("allFilters");
            groupList = savedInstanceState.getParcelableArrayList("groups");

            if (context instanceof Activity_EventsDashboard) {
                Activity_EventsDashboard activity = (Activity_EventsDashboard) context;
                sortListener = (SortingListener) activity.getSupportFragmentManager().findFragmentByTag("listing");
            }
        }

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialogRef = this;
        // Each of these four views closes the dialog without reporting the edits.
        cancelRow = layout.findViewById(ViewIds.cancelRow);
        cancelRow.setOnClickListener(dismissListener);
        backRow = layout.findViewById(ViewIds.backRow);
        backRow.setOnClickListener(dismissListener);
        outsideRow = layout.findViewById(ViewIds.outsideRow);
        outsideRow.setOnClickListener(dismissListener);
        overlayLayout = layout.findViewById(ViewIds.overlayLayout);
        overlayLayout.setOnClickListener(dismissListener);

        nameSortButton = layout.findViewById(ViewIds.nameSortButton);
        nameSortButton.setOnClickListener(sortClickListener);
        nameLabel = layout.findViewById(ViewIds.nameLabel);

        nameSortAltButton = layout.findViewById(ViewIds.nameSortAltButton);
        nameSortAltButton.setOnClickListener(sortClickListener);

        enrollSortButton = layout.findViewById(ViewIds.enrollSortButton);
        enrollSortButton.setOnClickListener(sortClickListener);
        dateLabel = layout.findViewById(ViewIds.dateLabel);

        enrollSortAltButton = layout.findViewById(ViewIds.enrollSortAltButton);
        enrollSortAltButton.setOnClickListener(sortClickListener);

        dateSortRow = layout.findViewById(ViewIds.dateSortRow);

        altDateButton = layout.findViewById(ViewIds.altDateButton);
        altDateButton.setOnClickListener(sortClickListener);
        altEnrollButton = layout.findViewById(ViewIds.altEnrollButton);
        altEnrollButton.setOnClickListener(sortClickListener);

        nameSortRow = layout.findViewById(ViewIds.nameSortRow);

        sortFirstButton = layout.findViewById(ViewIds.sortFirstButton);
        sortFirstButton.setOnClickListener(sortClickListener);

        sortSecondButton = layout.findViewById(ViewIds.sortSecondButton);
        sortSecondButton.setOnClickListener(sortClickListener);

        enrollSortRow = layout.findViewById(ViewIds.enrollSortRow);

        statusFirstButton = layout.findViewById(ViewIds.statusFirstButton);
        statusFirstButton.setOnClickListener(sortClickListener);

        statusSecondButton = layout.findViewById(ViewIds.statusSecondButton);
        statusSecondButton.setOnClickListener(sortClickListener);

        statusHeaderRow = layout.findViewById(ViewIds.statusHeaderRow);

        firstNoopRow = layout.findViewById(ViewIds.firstNoopRow);
        firstNoopRow.setOnClickListener(noopListener1);
        secondNoopRow = layout.findViewById(ViewIds.secondNoopRow);
        secondNoopRow.setOnClickListener(noopListener1);

        typeHeaderRow = layout.findViewById(ViewIds.typeHeaderRow);

        thirdNoopRow = layout.findViewById(ViewIds.thirdNoopRow);
        thirdNoopRow.setOnClickListener(noopListener2);

        fourthNoopRow = layout.findViewById(ViewIds.fourthNoopRow);
        fourthNoopRow.setOnClickListener(noopListener2);
        thirdRowFrame = layout.findViewById(ViewIds.thirdRowFrame);
        thirdRowFrame.setOnClickListener(noopListener2);

        activeRadio = layout.findViewById(ViewIds.activeRadio);
        activeRow = layout.findViewById(ViewIds.activeRow);
        activeRow.setOnClickListener(statusClickListener);
        activeLabel = layout.findViewById(ViewIds.activeLabel);

        upcomingRadio = layout.findViewById(ViewIds.upcomingRadio);
        upcomingRow = layout.findViewById(ViewIds.upcomingRow);
        upcomingRow.setOnClickListener(statusClickListener);
        upcomingLabel = layout.findViewById(ViewIds.upcomingLabel);

        inProgressRadio = layout.findViewById(ViewIds.inProgressRadio);
        inProgressRow = layout.findViewById(ViewIds.inProgressRow);
        inProgressRow.setOnClickListener(statusClickListener);
        inProgressLabel = layout.findViewById(ViewIds.inProgressLabel);

        completedRadio = layout.findViewById(ViewIds.completedRadio);
        completedRow = layout.findViewById(ViewIds.completedRow);
        completedRow.setOnClickListener(statusClickListener);
        completedLabel = layout.findViewById(ViewIds.completedLabel);

        notCompletedRadio = layout.findViewById(ViewIds.notCompletedRadio);
        notCompletedRow = layout.findViewById(ViewIds.notCompletedRow);
        notCompletedRow.setOnClickListener(statusClickListener);
        notCompletedLabel = layout.findViewById(ViewIds.notCompletedLabel);

        archivedRadio = layout.findViewById(ViewIds.archivedRadio);
        archivedRow = layout.findViewById(ViewIds.archivedRow);
        archivedRow.setOnClickListener(statusClickListener);
        archivedLabel = layout.findViewById(ViewIds.archivedLabel);

        allRadio = layout.findViewById(ViewIds.allRadio);
        allRow = layout.findViewById(ViewIds.allRow);
        allRow.setOnClickListener(statusClickListener);
        allLabel = layout.findViewById(ViewIds.allLabel);

        canceledRadio = layout.findViewById(ViewIds.canceledRadio);
        canceledRow = layout.findViewById(ViewIds.canceledRow);
        canceledRow.setOnClickListener(statusClickListener);
        canceledLabel = layout.findViewById(ViewIds.canceledLabel);

        groupContainer = layout.findViewById(ViewIds.groupContainer);

        groupRadio = layout.findViewById(ViewIds.groupRadio);
        groupRow = layout.findViewById(ViewIds.groupRow);
        groupRow.setOnClickListener(statusClickListener);
        groupRecycler = layout.findViewById(ViewIds.groupRecycler);

        applyButton = layout.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);

        // Must run after all views are found, since both calls use them; tags are set before the
        // current choices are highlighted.
        setupFilters();
        restoreSelections(sortings);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreateDialog; S_Sorting and S_Group must be Parcelable
        // for this.
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) sortings);
        outState.putParcelableArrayList("groups", (ArrayList<? extends Parcelable>) groupList);
    }

    /**
     * Implemented by EventsFragment; defaultSort is true when the list matches the defaults
     * checked in matchesDefaultSorting.
     */
    public interface SortingListener {
        void onSortingApplied(List<S_Sorting> sorts, boolean defaultSort);
    }
}
