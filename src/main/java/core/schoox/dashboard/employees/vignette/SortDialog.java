/*
 * Shows a sort dialog over a list of S_Sorting values whose entry 0 is the chosen key and
 * direction. newInstance puts a copy of the list and an index into the fragment arguments.
 * onCreateDialog reads them back, inflates and binds the layout, tags each sort button with the
 * S_Sorting a tap stores, hides the options and points rows, and highlights the button matching
 * entry 0. A tap on a sort button replaces entry 0 and moves the highlight. Apply reports the
 * list, whether it now sorts by name ascending, and the unchanged index to the listener if one is
 * set, then dismisses.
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

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class SortDialog extends AppCompatDialogFragment {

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

    private LinearLayout scoreRow;
    private ImageButton scoreDescButton;
    private TextView scoreLabel;
    private ImageButton scoreAscButton;

    private LinearLayout optionsRow;

    private RadioButton radio1;

    private TextView radio1Label;

    private RadioButton radio2;

    private TextView radio2Label;

    private RadioButton radio3;

    private TextView radio3Label;

    private LinearLayout radio4Row;
    private RadioButton radio4;

    private TextView radio4Label;

    private LinearLayout radio5Row;
    private RadioButton radio5;

    private TextView radio5Label;

    private Button applyButton;

    private FrameLayout radio1Frame, radio2Frame, radio3Frame, radio4Frame, radio5Frame;

    /**
     * Working list read from the arguments. Entry 0 is the sort choice and entry 1 is the slot
     * radio taps replace, so highlighting needs one entry and a radio tap needs two.
     */
    private List<S_Sorting> sortItems;
    private SortListener sortListener;
    /**
     * Read from the arguments and passed back to the listener unchanged; nothing else in the
     * dialog uses it.
     */
    private int sortIndex;

    private boolean isSortedByName(List<S_Sorting> sortParams) {
        // True only for an ascending name sort in entry 0. Example: (1,"name") gives true, while
        // (-1,"name") and (1,"score") give false.
        S_Sorting first = sortParams.get(0);
        return first.getOrder() == 1 && first.getKey().equals("name");
    }

    /**
     * The list is copied, so taps change only the dialog's own list until Apply hands it back. The
     * list and index travel in the arguments, so a recreated instance keeps them; the listener
     * sits in a plain field, so a recreated instance loses it and Apply then only closes.
     */
    public static SortDialog newInstance(List<S_Sorting> sortData, SortListener listener, int index) {
        SortDialog dialog = new SortDialog();
        dialog.sortListener = listener;
        Bundle args = new Bundle();
        args.putParcelableArrayList("sortItems", new ArrayList<>(sortData));
        args.putInt("sortIndex", index);
        dialog.setArguments(args);
        return dialog;
    }

    private void setupSortOptions() {
        // Tags and labels the sort buttons, then hides the options row, so only the sort buttons
        // can be reached in this setup.
        bindSortLabels();
        optionsRow.setVisibility(View.GONE);
    }

    // Order -1 marks the descending button of a key, 1 the ascending one.
    private void bindSortLabels() {
        // Each tag also carries the translated label as a fourth value. The points row is hidden
        // at the end and its buttons get no tag here.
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

        statusDescButton.setTag(new S_Sorting(-1, "status", 0, SchooxUtils.translate("Status")));
        statusLabel.setTypeface(SchooxUtils.typeface);
        statusLabel.setText(SchooxUtils.translate("Status"));
        statusAscButton.setTag(new S_Sorting(1, "status", 0, SchooxUtils.translate("Status")));
        pointsRow.setVisibility(View.GONE);
    }

    private void initViews() {
        setupSortOptions();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments rather than from fields, so a recreated instance, whose fields
        // start empty, still gets the list and the index.
        sortItems = getArguments().getParcelableArrayList("sortItems");
        sortIndex = getArguments().getInt("sortIndex");
        Context ctx = getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogView = inflater.inflate(LayoutIds.sortDialog, null);
        // Views are bound before initViews and highlightFirstSort, which both work through the
        // bound fields.
        bindViews(dialogView);
        AlertDialog dialog = new AlertDialog.Builder(ctx, StyleIds.dialogTheme).setView(dialogView).create();
        // Requested before the dialog is shown, since Android accepts window features only before
        // content is set. The transparent background lets the layout draw its own.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initViews();
        highlightFirstSort(sortItems);
        return dialog;
    }

    private void highlightFirstSort(List<S_Sorting> allSorts) {
        // Throws if the list is empty. Otherwise it highlights the button for entry 0's key and
        // direction.
        S_Sorting first = allSorts.get(0);
        highlightSortButton(first.getOrder(), first.getKey());
    }

    public boolean isNameFirst(List<S_Sorting> allSorts) {
        // Public wrapper around isSortedByName, used by the apply listener.
        return isSortedByName(allSorts);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag reflects the list after all taps, and the list handed over is the dialog's
            // own copy from the arguments.
            boolean nameFirst = isNameFirst(sortItems);
            if (sortListener != null) {
                sortListener.onSortApplied(sortItems, nameFirst, sortIndex);
            }
            dismiss();
        }
    };

    private View.OnClickListener sortTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: a tap on the descending score button stores (-1,"score") in entry 0 and
            // selects scoreDescButton. The remove-then-add keeps the later entries at their
            // positions.
            S_Sorting tapped = (S_Sorting) view.getTag();
            highlightSortButton(tapped.getOrder(), tapped.getKey());
            sortItems.remove(0);
            sortItems.add(0, tapped);
        }
    };

    private View.OnClickListener radioTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stores the tapped frame's tag in entry 1 and checks the radio matching its order.
            // setupSortOptions hides the options row, and no frame is tagged in this class.
            S_Sorting tapped = (S_Sorting) view.getTag();
            checkRadio(tapped.getOrder());
            sortItems.remove(1);
            sortItems.add(1, tapped);
        }
    };

    private void bindViews(View rootView) {
        // The header, the close row and the root dismiss on tap, while clickable children handle
        // their own taps. This must run before any method that uses a view field.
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

        scoreRow = rootView.findViewById(ViewIds.scoreRow);
        scoreDescButton = rootView.findViewById(ViewIds.scoreDescButton);
        scoreDescButton.setOnClickListener(sortTapListener);
        scoreLabel = rootView.findViewById(ViewIds.scoreLabel);
        scoreAscButton = rootView.findViewById(ViewIds.scoreAscButton);
        scoreAscButton.setOnClickListener(sortTapListener);

        optionsRow = rootView.findViewById(ViewIds.optionsRow);
        radio1 = rootView.findViewById(ViewIds.radio1);
        radio1Frame = rootView.findViewById(ViewIds.radio1Frame);
        radio1Frame.setOnClickListener(radioTapListener);
        radio1Label = rootView.findViewById(ViewIds.radio1Label);
        radio2 = rootView.findViewById(ViewIds.radio2);
        radio2Frame = rootView.findViewById(ViewIds.radio2Frame);
        radio2Frame.setOnClickListener(radioTapListener);
        radio2Label = rootView.findViewById(ViewIds.radio2Label);
        radio3 = rootView.findViewById(ViewIds.radio3);
        radio3Frame = rootView.findViewById(ViewIds.radio3Frame);
        radio3Frame.setOnClickListener(radioTapListener);
        radio3Label = rootView.findViewById(ViewIds.radio3Label);
        radio4Row = rootView.findViewById(ViewIds.radio4Row);
        radio4 = rootView.findViewById(ViewIds.radio4);
        radio4Frame = rootView.findViewById(ViewIds.radio4Frame);
        radio4Frame.setOnClickListener(radioTapListener);
        radio4Label = rootView.findViewById(ViewIds.radio4Label);
        radio5Row = rootView.findViewById(ViewIds.radio5Row);
        radio5 = rootView.findViewById(ViewIds.radio5);
        radio5Frame = rootView.findViewById(ViewIds.radio5Frame);
        radio5Frame.setOnClickListener(radioTapListener);
        radio5Label = rootView.findViewById(ViewIds.radio5Label);

        applyButton = rootView.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);
    }

    private void highlightSortButton(int order, String key) {
        // Order -1 selects a descending button, and any other order is treated as ascending. A key
        // missing from the switch leaves every button cleared. Example: order -1 with key
        // "lastAttempt" selects lastAttemptDescButton.
        clearSortSelections();
        if (order == -1) {
            switch (key) {
                case "name": nameDescButton.setSelected(true); break;
                case "attempts": attemptsDescButton.setSelected(true); break;
                case "lastAttempt": lastAttemptDescButton.setSelected(true); break;
                case "score": scoreDescButton.setSelected(true); break;
                case "status": statusDescButton.setSelected(true); break;
                case "points": pointsDescButton.setSelected(true); break;
            }
        } else {
            switch (key) {
                case "name": nameAscButton.setSelected(true); break;
                case "attempts": attemptsAscButton.setSelected(true); break;
                case "lastAttempt": lastAttemptAscButton.setSelected(true); break;
                case "score": scoreAscButton.setSelected(true); break;
                case "status": statusAscButton.setSelected(true); break;
                case "points": pointsAscButton.setSelected(true); break;
            }
        }
    }

    private void clearSortSelections() {
        // Clears all twelve direction buttons, so at most one is selected after
        // highlightSortButton.
        nameDescButton.setSelected(false);
        nameAscButton.setSelected(false);
        attemptsDescButton.setSelected(false);
        attemptsAscButton.setSelected(false);
        lastAttemptAscButton.setSelected(false);
        lastAttemptDescButton.setSelected(false);
        scoreAscButton.setSelected(false);
        scoreDescButton.setSelected(false);
        statusAscButton.setSelected(false);
        statusDescButton.setSelected(false);
        pointsAscButton.setSelected(false);
        pointsDescButton.setSelected(false);
    }

    private void clearRadioChecks() {
        // Clears all five radios, so checkRadio leaves at most one checked.
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio4.setChecked(false);
        radio5.setChecked(false);
    }

    private void checkRadio(int position) {
        clearRadioChecks();
        // Positions 1 to 5 map to radio1 to radio5. Any other value leaves all of them unchecked.
        if (position == 1) radio1.setChecked(true);
        else if (position == 2) radio2.setChecked(true);
        else if (position == 3) radio3.setChecked(true);
        else if (position == 4) radio4.setChecked(true);
        else if (position == 5) radio5.setChecked(true);
    }

    public interface SortListener {
        /**
         * Called by Apply with the working list, the isSortedByName result, and the index given to
         * newInstance.
         */
        void onSortApplied(List<S_Sorting> sortItems, boolean isNameSort, int index);
    }
}
