/*
 * Shows a sort-picker dialog for a members list and reports the chosen sort order back to a
 * SortListener. The fragment works on its own copy of the caller's S_Sorting list: index 0 holds
 * the primary sort and index 1 a secondary option. The caller builds it through newInstance().
 * onCreateDialog() finds the views, tags each sort button with the S_Sorting it stands for, and
 * highlights the current primary sort. Clicks then swap entries in the copied list, and Apply
 * hands the list, a name-ascending flag and the caller's position to the listener before
 * dismissing. onSaveInstanceState() keeps the list and position across recreation.
 */
package core.schoox.dashboard.employees.exam;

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

public class MembersSortDialog extends AppCompatDialogFragment {

    private LinearLayout contentPanel;
    private FrameLayout outerFrame;
    private LinearLayout innerFrame;
    private RelativeLayout dialogRoot;
    private ImageButton nameDescButton;
    private TextView nameLabel;
    private ImageButton nameAscButton;
    private ImageButton attemptsDescButton;
    private TextView attemptsLabel;
    private ImageButton attemptsAscButton;
    private ImageButton lastAttemptDescButton;
    private TextView lastAttemptLabel;
    private ImageButton lastAttemptAscButton;
    private ImageButton statusDescButton;
    private TextView statusLabel;
    private ImageButton statusAscButton;
    private ImageButton pointsDescButton;
    private TextView pointsLabel;
    private ImageButton pointsAscButton;
    private ImageButton scoreDescButton;
    private TextView scoreLabel;
    private ImageButton scoreAscButton;
    private LinearLayout sortSection;
    private RadioButton optionOneRadio;
    private FrameLayout optionOneRow;
    private RadioButton optionTwoRadio;
    private FrameLayout optionTwoRow;
    private RadioButton optionThreeRadio;
    private FrameLayout optionThreeRow;
    private RadioButton optionFourRadio;
    private FrameLayout optionFourRow;
    private RadioButton optionFiveRadio;
    private FrameLayout optionFiveRow;
    private Button applyButton;
    /**
     * Not stored in the Bundle; after recreation onCreateDialog looks it up again from the hosting
     * activity's fragment manager.
     */
    private SortListener sortListener;
    /**
     * Working copy edited by the click listeners: entry 0 is replaced by primary-sort clicks and
     * entry 1 by option-row clicks, so it needs at least two entries once a secondary option is
     * tapped.
     */
    private List<S_Sorting> currentFilters;
    /**
     * Opaque to this dialog; it is only saved, restored and passed back unchanged in
     * onSortApplied.
     */
    private int sortPosition;

    /**
     * Shared by the four container views, so a tap on any of them closes the dialog without
     * notifying the listener.
     */
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // True only when entry 0 is order 1 with key "name", for example after tapping
            // nameAscButton; tapping nameDescButton (order -1) makes it false.
            boolean isFirstSortByName = checkFirstSortByName(currentFilters);
            sortListener.onSortApplied(currentFilters, isFirstSortByName, sortPosition);
            dismiss();
        }
    };

    /**
     * Each of the twelve sort buttons carries its S_Sorting as a view tag, so one listener serves
     * them all; the tag both drives the highlight and replaces entry 0 of the list.
     */
    private final View.OnClickListener primarySortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sort = (S_Sorting) v.getTag();
            highlightSortButton(sort.getOrder(), sort.getKey());
            // Remove then insert at the same index acts as a replacement; on an empty list
            // remove(0) throws IndexOutOfBoundsException.
            currentFilters.remove(0);
            currentFilters.add(0, sort);
        }
    };

    /**
     * Replaces entry 1 of the list with the tapped row's tag and checks the matching radio button;
     * remove(1) throws unless the list holds at least two entries.
     */
    private final View.OnClickListener secondarySortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sort = (S_Sorting) v.getTag();
            highlightSecondaryOption(sort.getOrder());
            currentFilters.remove(1);
            currentFilters.add(1, sort);
        }
    };

    /**
     * Copies sortItems into a new ArrayList, so clicks never modify the caller's list until it
     * receives the copy through onSortApplied.
     */
    public static MembersSortDialog newInstance(List<S_Sorting> sortItems, SortListener listener, int position) {
        MembersSortDialog fragment = new MembersSortDialog();
        fragment.sortListener = listener;
        fragment.currentFilters = new ArrayList<>(sortItems);
        fragment.sortPosition = position;
        return fragment;
    }

    /**
     * Maps order values 1 to 5 onto the five radio buttons; any other value leaves all five
     * unchecked because they are cleared first.
     */
    private void highlightSecondaryOption(int order) {
        clearSecondarySelections();
        if (order == 1) {
            optionOneRadio.setChecked(true);
        } else if (order == 2) {
            optionTwoRadio.setChecked(true);
        } else if (order == 3) {
            optionThreeRadio.setChecked(true);
        } else if (order == 4) {
            optionFourRadio.setChecked(true);
        } else if (order == 5) {
            optionFiveRadio.setChecked(true);
        }
    }

    private void clearSecondarySelections() {
        optionOneRadio.setChecked(false);
        optionTwoRadio.setChecked(false);
        optionThreeRadio.setChecked(false);
        optionFourRadio.setChecked(false);
        optionFiveRadio.setChecked(false);
    }

    /**
     * Clearing all twelve buttons before each highlight keeps at most one of them selected.
     */
    private void clearSortSelections() {
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);
        attemptsDescButton.setSelected(false);
        attemptsAscButton.setSelected(false);
        lastAttemptAscButton.setSelected(false);
        lastAttemptDescButton.setSelected(false);
        scoreAscButton.setSelected(false);
        scoreDescButton.setSelected(false);
        pointsAscButton.setSelected(false);
        pointsDescButton.setSelected(false);
        statusAscButton.setSelected(false);
        statusDescButton.setSelected(false);
    }

    /**
     * Order -1 selects the descending button of the key's row, and any other order selects the
     * ascending one, so order 1 with key "score" selects scoreAscButton.
     */
    private void highlightSortButton(int order, String key) {
        clearSortSelections();
        if (order == -1) {
            // A key outside the six cases leaves every button cleared; a null key makes the String
            // switch throw NullPointerException.
            switch (key) {
                case "name":
                    nameDescButton.setSelected(true);
                    break;
                case "attempts":
                    attemptsDescButton.setSelected(true);
                    break;
                case "lastAttempt":
                    lastAttemptDescButton.setSelected(true);
                    break;
                case "score":
                    scoreDescButton.setSelected(true);
                    break;
                case "points":
                    pointsDescButton.setSelected(true);
                    break;
                case "status":
                    statusDescButton.setSelected(true);
                    break;
            }
        } else {
            switch (key) {
                case "name":
                    nameAscButton.setSelected(true);
                    break;
                case "attempts":
                    attemptsAscButton.setSelected(true);
                    break;
                case "lastAttempt":
                    lastAttemptAscButton.setSelected(true);
                    break;
                case "score":
                    scoreAscButton.setSelected(true);
                    break;
                case "points":
                    pointsAscButton.setSelected(true);
                    break;
                case "status":
                    statusAscButton.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Each row gets a descending button tagged with order -1 and an ascending one tagged with
     * order 1, both with the same key and translated label. These tags are what
     * primarySortListener reads, so this must run before any click is handled.
     */
    private void initSortButtons() {
        nameDescButton.setTag(new S_Sorting(-1, "name", 0, SchooxUtils.translate("Name")));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameAscButton.setTag(new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));

        attemptsDescButton.setTag(new S_Sorting(-1, "attempts", 0, SchooxUtils.translate("Attempts")));
        attemptsLabel.setTypeface(SchooxUtils.typeface);
        attemptsLabel.setText(SchooxUtils.translate("Attempts"));
        attemptsAscButton.setTag(new S_Sorting(1, "attempts", 0, SchooxUtils.translate("Attempts")));

        lastAttemptDescButton.setTag(new S_Sorting(-1, "lastAttempt", 0, SchooxUtils.translate("Best Attempt")));
        lastAttemptLabel.setTypeface(SchooxUtils.typeface);
        lastAttemptLabel.setText(SchooxUtils.translate("Best Attempt"));
        lastAttemptAscButton.setTag(new S_Sorting(1, "lastAttempt", 0, SchooxUtils.translate("Best Attempt")));

        scoreDescButton.setTag(new S_Sorting(-1, "score", 0, SchooxUtils.translate("Score")));
        scoreLabel.setTypeface(SchooxUtils.typeface);
        scoreLabel.setText(SchooxUtils.translate("Score"));
        scoreAscButton.setTag(new S_Sorting(1, "score", 0, SchooxUtils.translate("Score")));

        pointsDescButton.setTag(new S_Sorting(-1, "points", 0, SchooxUtils.translate("Points")));
        pointsLabel.setTypeface(SchooxUtils.typeface);
        pointsLabel.setText(SchooxUtils.translate("Points"));
        pointsAscButton.setTag(new S_Sorting(1, "points", 0, SchooxUtils.translate("Points")));

        statusDescButton.setTag(new S_Sorting(-1, "status", 0, SchooxUtils.translate("Status")));
        statusLabel.setTypeface(SchooxUtils.typeface);
        statusLabel.setText(SchooxUtils.translate("Status"));
        statusAscButton.setTag(new S_Sorting(1, "status", 0, SchooxUtils.translate("Status")));
    }

    private void setupLayout() {
        initSortButtons();
        // The section holding the five option rows is hidden, so in this dialog only the primary
        // sort buttons are reachable.
        sortSection.setVisibility(View.GONE);
    }

    private void setupDialog() {
        setupLayout();
    }

    private void applyInitialSortSelection(List<S_Sorting> filters) {
        // Only entry 0 is reflected in the UI; the option radios start unchecked.
        highlightSortButton(filters.get(0).getOrder(), filters.get(0).getKey());
    }

    private boolean isFirstSortByNameAsc(List<S_Sorting> filters) {
        S_Sorting firstSort = filters.get(0);
        // Calls getKey().equals, so a null key in entry 0 throws NullPointerException.
        return firstSort.getOrder() == 1 && firstSort.getKey().equals("name");
    }

    /**
     * Public entry point used by applyListener; it evaluates the current entry 0 at the moment
     * Apply is tapped.
     */
    public boolean checkFirstSortByName(List<S_Sorting> filters) {
        return isFirstSortByNameAsc(filters);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the AlertDialog becomes the view's container through
        // setView.
        View view = inflater.inflate(LayoutIds.membersSortDialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(view);

        // A non-null Bundle means the fragment was recreated, so the fields set by newInstance are
        // rebuilt from what onSaveInstanceState stored.
        if (savedInstanceState != null) {
            currentFilters = savedInstanceState.getParcelableArrayList("allFilters");
            sortPosition = savedInstanceState.getInt("position");
            // The listener is recovered only when the host is that activity and it holds a
            // fragment tagged "listing"; the cast assumes that fragment implements SortListener.
            if (context instanceof Activity_ExamsDashboardMembersListing) {
                sortListener = (SortListener) ((Activity_ExamsDashboardMembersListing) context).getSupportFragmentManager().findFragmentByTag("listing");
            }
        }

        Dialog dialog = builder.create();
        // Removes the title bar so only the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own backgrounds are
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Views must be found here, before setupDialog and applyInitialSortSelection use them.
        outerFrame = view.findViewById(ViewIds.outerFrame);
        outerFrame.setOnClickListener(dismissListener);
        innerFrame = view.findViewById(ViewIds.innerFrame);
        innerFrame.setOnClickListener(dismissListener);
        contentPanel = view.findViewById(ViewIds.contentPanel);
        contentPanel.setOnClickListener(dismissListener);
        dialogRoot = view.findViewById(ViewIds.dialogRoot);
        dialogRoot.setOnClickListener(dismissListener);
        nameDescButton = view.findViewById(ViewIds.nameDescButton);
        nameDescButton.setOnClickListener(primarySortListener);
        nameLabel = view.findViewById(ViewIds.nameLabel);
        nameAscButton = view.findViewById(ViewIds.nameAscButton);
        nameAscButton.setOnClickListener(primarySortListener);
        attemptsDescButton = view.findViewById(ViewIds.attemptsDescButton);
        attemptsDescButton.setOnClickListener(primarySortListener);
        attemptsLabel = view.findViewById(ViewIds.attemptsLabel);
        attemptsAscButton = view.findViewById(ViewIds.attemptsAscButton);
        attemptsAscButton.setOnClickListener(primarySortListener);
        lastAttemptDescButton = view.findViewById(ViewIds.lastAttemptDescButton);
        lastAttemptDescButton.setOnClickListener(primarySortListener);
        lastAttemptLabel = view.findViewById(ViewIds.lastAttemptLabel);
        lastAttemptAscButton = view.findViewById(ViewIds.lastAttemptAscButton);
        lastAttemptAscButton.setOnClickListener(primarySortListener);
        statusDescButton = view.findViewById(ViewIds.statusDescButton);
        statusDescButton.setOnClickListener(primarySortListener);
        statusLabel = view.findViewById(ViewIds.statusLabel);
        statusAscButton = view.findViewById(ViewIds.statusAscButton);
        statusAscButton.setOnClickListener(primarySortListener);
        pointsDescButton = view.findViewById(ViewIds.pointsDescButton);
        pointsDescButton.setOnClickListener(primarySortListener);
        pointsLabel = view.findViewById(ViewIds.pointsLabel);
        pointsAscButton = view.findViewById(ViewIds.pointsAscButton);
        pointsAscButton.setOnClickListener(primarySortListener);
        scoreDescButton = view.findViewById(ViewIds.scoreDescButton);
        scoreDescButton.setOnClickListener(primarySortListener);
        scoreLabel = view.findViewById(ViewIds.scoreLabel);
        scoreAscButton = view.findViewById(ViewIds.scoreAscButton);
        scoreAscButton.setOnClickListener(primarySortListener);
        sortSection = view.findViewById(ViewIds.sortSection);
        // Only the rows get click listeners; the radio buttons inside them are changed in code by
        // highlightSecondaryOption.
        optionOneRadio = view.findViewById(ViewIds.optionOneRadio);
        optionOneRow = view.findViewById(ViewIds.optionOneRow);
        optionOneRow.setOnClickListener(secondarySortListener);
        optionTwoRadio = view.findViewById(ViewIds.optionTwoRadio);
        optionTwoRow = view.findViewById(ViewIds.optionTwoRow);
        optionTwoRow.setOnClickListener(secondarySortListener);
        optionThreeRadio = view.findViewById(ViewIds.optionThreeRadio);
        optionThreeRow = view.findViewById(ViewIds.optionThreeRow);
        optionThreeRow.setOnClickListener(secondarySortListener);
        optionFourRadio = view.findViewById(ViewIds.optionFourRadio);
        optionFourRow = view.findViewById(ViewIds.optionFourRow);
        optionFourRow.setOnClickListener(secondarySortListener);
        optionFiveRadio = view.findViewById(ViewIds.optionFiveRadio);
        optionFiveRow = view.findViewById(ViewIds.optionFiveRow);
        optionFiveRow.setOnClickListener(secondarySortListener);
        applyButton = view.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);
        // Must run after every view is found, because it tags and labels those views.
        setupDialog();
        // Uses currentFilters after any restore above, so a recreated dialog shows the saved
        // primary sort.
        applyInitialSortSelection(currentFilters);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because currentFilters is always an ArrayList, built either in
        // newInstance or by getParcelableArrayList.
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) currentFilters);
        outState.putInt("position", sortPosition);
    }

    /**
     * Implemented by the screen that opened the dialog; it receives the edited list, the
     * name-ascending flag from checkFirstSortByName, and the unchanged position.
     */
    public interface SortListener {
        void onSortApplied(List<S_Sorting> selectedFilters, boolean isFirstSortByNameAsc, int position);
    }
}
