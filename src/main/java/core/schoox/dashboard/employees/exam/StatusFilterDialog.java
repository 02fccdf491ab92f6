/*
 * Shows a filter dialog that reduces the sort choice to name ascending or descending and adds a
 * status choice among up to four options, then reports both to a FilterListener. newInstance()
 * copies the caller's S_Sorting list, where index 0 is the name sort and index 1 the status
 * filter. onCreateDialog() binds every view of the shared layout, hides the rows this dialog does
 * not use, and tags the remaining buttons and rows with their S_Sorting values. Clicks replace
 * entry 0 or 1 in the copy. Apply reports the list together with a flag that is true only for name
 * ascending plus status 0. The list and the compliance switch survive recreation through the
 * Bundle.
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

public class StatusFilterDialog extends AppCompatDialogFragment {

    private LinearLayout dialogContainer;
    private FrameLayout outerFrame;
    private LinearLayout innerFrame;
    private RelativeLayout dialogRoot;
    private ImageButton nameButton;
    private TextView nameLabel;
    private ImageButton nameAscButton;
    private LinearLayout hiddenSortRow1;
    private ImageButton attemptsButton;
    private ImageButton lastAttemptButton;
    private LinearLayout hiddenSortRow2;
    private ImageButton scoreButton;
    private ImageButton pointsButton;
    private LinearLayout hiddenSortRow3;
    private ImageButton sortButtonA;
    private ImageButton sortButtonB;
    private LinearLayout hiddenSortRow4;
    private ImageButton sortButtonC;
    private ImageButton sortButtonD;
    private LinearLayout hiddenSortRow5;
    private FrameLayout placeholderOne;
    private FrameLayout placeholderTwo;
    private LinearLayout hiddenSortRow6;
    private FrameLayout disabledOne;
    private FrameLayout disabledTwo;
    private FrameLayout disabledThree;
    private RadioButton status0Radio;
    private FrameLayout status0Row;
    private TextView status0Label;
    private RadioButton status1Radio;
    private FrameLayout status1Row;
    private TextView status1Label;
    private LinearLayout complianceRow;
    private RadioButton status2Radio;
    private FrameLayout status2Row;
    private TextView status2Label;
    private RadioButton status3Radio;
    private FrameLayout status3Row;
    private TextView status3Label;
    private LinearLayout extraSection;
    private LinearLayout hiddenSection;
    private Button applyButton;
    /**
     * Not stored in the Bundle; it is looked up again from the host activity when the dialog is
     * recreated.
     */
    private FilterListener filterListener;
    /**
     * Needs at least two entries: highlightInitialSelections reads indexes 0 and 1, and the
     * listeners replace them.
     */
    private List<S_Sorting> currentFilters;
    /**
     * Decides whether the status option with order 1 is labelled and tagged or its row hidden.
     */
    private boolean showCompliance;

    /**
     * Shared by the four container views, so tapping them closes the dialog without calling the
     * listener.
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
            // For example, entry 0 = (1, "name") and entry 1 = (0, "status") gives true; choosing
            // the status option with order 2 instead gives false.
            boolean isValidFilter = checkValidFilters(currentFilters);
            filterListener.onFilterApplied(currentFilters, isValidFilter);
            dismiss();
        }
    };

    /**
     * Replaces entry 0 with the tapped button's tag. Only nameButton and nameAscButton receive
     * tags in initSortButtons, and the rows holding the other sort buttons are hidden.
     */
    private final View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sort = (S_Sorting) v.getTag();
            highlightSortButton(sort.getOrder());
            currentFilters.remove(0);
            currentFilters.add(0, sort);
        }
    };

    /**
     * Registering a listener makes these frames clickable, so taps on them end here and do
     * nothing.
     */
    private final View.OnClickListener noopListenerOne = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Intentionally empty
        }
    };

    private final View.OnClickListener noopListenerTwo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Intentionally empty
        }
    };

    /**
     * Replaces entry 1 with the tapped row's S_Sorting and checks the radio button whose order
     * matches it.
     */
    private final View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            S_Sorting sort = (S_Sorting) v.getTag();
            highlightStatusOption(sort.getOrder());
            currentFilters.remove(1);
            currentFilters.add(1, sort);
        }
    };

    /**
     * Copies sortItems into a new ArrayList, so the caller's list is not touched until
     * onFilterApplied delivers the copy.
     */
    public static StatusFilterDialog newInstance(List<S_Sorting> sortItems, FilterListener listener, boolean displayCompliance) {
        StatusFilterDialog fragment = new StatusFilterDialog();
        fragment.filterListener = listener;
        fragment.currentFilters = new ArrayList<>(sortItems);
        fragment.showCompliance = displayCompliance;
        return fragment;
    }

    /**
     * Reads two entries, so a list shorter than two throws IndexOutOfBoundsException when the
     * dialog is created.
     */
    private void highlightInitialSelections(List<S_Sorting> filters) {
        highlightSortButton(filters.get(0).getOrder());
        highlightStatusOption(filters.get(1).getOrder());
    }

    /**
     * Orders 0 to 3 map onto the four status radios; any other value leaves all unchecked.
     */
    private void highlightStatusOption(int order) {
        clearStatusSelections();
        if (order == 0) {
            status0Radio.setChecked(true);
        } else if (order == 1) {
            status1Radio.setChecked(true);
        } else if (order == 2) {
            status2Radio.setChecked(true);
        } else if (order == 3) {
            status3Radio.setChecked(true);
        }
    }

    private void clearStatusSelections() {
        status0Radio.setChecked(false);
        status1Radio.setChecked(false);
        status2Radio.setChecked(false);
        status3Radio.setChecked(false);
    }

    /**
     * Only the four buttons that highlightSortButton can select are cleared.
     */
    private void clearSortSelections() {
        nameButton.setSelected(false);
        nameAscButton.setSelected(false);
        attemptsButton.setSelected(false);
        lastAttemptButton.setSelected(false);
    }

    /**
     * Orders 1 to 4 select nameAscButton, nameButton, lastAttemptButton and attemptsButton in that
     * order; any other value leaves none selected.
     */
    private void highlightSortButton(int order) {
        clearSortSelections();
        if (order == 1) {
            nameAscButton.setSelected(true);
        } else if (order == 2) {
            nameButton.setSelected(true);
        } else if (order == 3) {
            lastAttemptButton.setSelected(true);
        } else if (order == 4) {
            attemptsButton.setSelected(true);
        }
    }

    private void initSortButtons() {
        // nameButton is tagged with order 2 and nameAscButton with order 1, which matches the
        // order-to-button mapping in highlightSortButton.
        nameButton.setTag(new S_Sorting(2, "name", 0));
        nameLabel.setTypeface(SchooxUtils.typeface);
        nameLabel.setText(SchooxUtils.translate("Name"));
        nameAscButton.setTag(new S_Sorting(1, "name", 0));
        // These four rows hold the attempts, last-attempt, status and points buttons of the shared
        // layout, so hiding them leaves only the name row visible.
        hiddenSortRow1.setVisibility(View.GONE);
        hiddenSortRow2.setVisibility(View.GONE);
        hiddenSortRow4.setVisibility(View.GONE);
        hiddenSortRow3.setVisibility(View.GONE);
    }

    private void setupStatusOptions() {
        initSortButtons();
        hiddenSortRow5.setVisibility(View.GONE);
        hiddenSortRow6.setVisibility(View.GONE);
        // Status rows use the three-argument S_Sorting constructor, with key "status" and order 0
        // to 3 matching highlightStatusOption.
        status0Row.setTag(new S_Sorting(0, "status", 1));
        status0Label.setTypeface(SchooxUtils.typeface);
        status0Label.setText(SchooxUtils.translate("All Active Courses"));
        // When compliance is off, the row is hidden and status1Row gets no tag.
        if (showCompliance) {
            status1Row.setTag(new S_Sorting(1, "status", 1));
            status1Label.setTypeface(SchooxUtils.typeface);
            status1Label.setText(SchooxUtils.translate("Compliance Courses"));
        } else {
            complianceRow.setVisibility(View.GONE);
        }
        status2Row.setTag(new S_Sorting(2, "status", 1));
        status2Label.setTypeface(SchooxUtils.typeface);
        status2Label.setText(SchooxUtils.translate("Archived Courses"));
        status3Row.setTag(new S_Sorting(3, "status", 1));
        status3Label.setTypeface(SchooxUtils.typeface);
        status3Label.setText(SchooxUtils.translate("External"));
        // The extra section is hidden unconditionally, like the placeholder and disabled sections
        // above.
        extraSection.setVisibility(View.GONE);
    }

    private void setupViews() {
        setupStatusOptions();
    }

    /**
     * Both conditions must hold: entry 0 is name ascending and entry 1 is the status option with
     * order 0. getKey().equals throws NullPointerException on a null key.
     */
    private boolean isValidFilterPair(List<S_Sorting> filters) {
        S_Sorting firstSort = filters.get(0);
        S_Sorting secondSort = filters.get(1);
        boolean isNameSortAsc = firstSort.getOrder() == 1 && firstSort.getKey().equals("name");
        boolean isStatusSortWithFilter = secondSort.getOrder() == 0 && secondSort.getKey().equals("status");
        return isNameSortAsc && isStatusSortWithFilter;
    }

    /**
     * Public entry point used by applyListener; it evaluates the list as it stands when Apply is
     * tapped.
     */
    public boolean checkValidFilters(List<S_Sorting> filters) {
        return isValidFilterPair(filters);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.statusFilterDialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(view);
        // On recreation the list, listener and compliance flag are restored before any view is set
        // up, because setupStatusOptions reads showCompliance.
        if (savedInstanceState != null) {
            currentFilters = savedInstanceState.getParcelableArrayList("allFilters");
            // The listener is recovered only when the host is that activity and its "listing"
            // fragment exists; the cast assumes that fragment implements FilterListener.
            if (context instanceof Activity_ExamsDashboard) {
                filterListener = (FilterListener) ((Activity_ExamsDashboard) context).getSupportFragmentManager().findFragmentByTag("listing");
            }
            showCompliance = savedInstanceState.getBoolean("showCompliance");
        }
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing 0 gives a fully transparent window background, so only the layout's own
        // backgrounds are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        outerFrame = view.findViewById(ViewIds.outerFrame);
        outerFrame.setOnClickListener(dismissListener);
        innerFrame = view.findViewById(ViewIds.innerFrame);
        innerFrame.setOnClickListener(dismissListener);
        dialogContainer = view.findViewById(ViewIds.contentPanel);
        dialogContainer.setOnClickListener(dismissListener);
        dialogRoot = view.findViewById(ViewIds.dialogRoot);
        dialogRoot.setOnClickListener(dismissListener);
        // The layout is shared with the members sort dialog, so several fields here are bound to
        // ids of differently named views.
        nameButton = view.findViewById(ViewIds.nameDescButton);
        nameButton.setOnClickListener(sortClickListener);
        nameLabel = view.findViewById(ViewIds.nameLabel);
        nameAscButton = view.findViewById(ViewIds.nameAscButton);
        nameAscButton.setOnClickListener(sortClickListener);
        hiddenSortRow1 = view.findViewById(ViewIds.attemptsSortRow);
        attemptsButton = view.findViewById(ViewIds.attemptsDescButton);
        attemptsButton.setOnClickListener(sortClickListener);
        lastAttemptButton = view.findViewById(ViewIds.attemptsAscButton);
        lastAttemptButton.setOnClickListener(sortClickListener);
        hiddenSortRow2 = view.findViewById(ViewIds.lastAttemptSortRow);
        scoreButton = view.findViewById(ViewIds.lastAttemptDescButton);
        scoreButton.setOnClickListener(sortClickListener);
        pointsButton = view.findViewById(ViewIds.lastAttemptAscButton);
        pointsButton.setOnClickListener(sortClickListener);
        hiddenSortRow3 = view.findViewById(ViewIds.statusSortRow);
        sortButtonA = view.findViewById(ViewIds.statusDescButton);
        sortButtonA.setOnClickListener(sortClickListener);
        sortButtonB = view.findViewById(ViewIds.statusAscButton);
        sortButtonB.setOnClickListener(sortClickListener);
        hiddenSortRow4 = view.findViewById(ViewIds.pointsSortRow);
        sortButtonC = view.findViewById(ViewIds.pointsDescButton);
        sortButtonC.setOnClickListener(sortClickListener);
        sortButtonD = view.findViewById(ViewIds.pointsAscButton);
        sortButtonD.setOnClickListener(sortClickListener);
        hiddenSortRow5 = view.findViewById(ViewIds.placeholderSection);
        placeholderOne = view.findViewById(ViewIds.placeholderOptionOne);
        placeholderOne.setOnClickListener(noopListenerOne);
        placeholderTwo = view.findViewById(ViewIds.placeholderOptionTwo);
        placeholderTwo.setOnClickListener(noopListenerOne);
        hiddenSortRow6 = view.findViewById(ViewIds.disabledSection);
        disabledOne = view.findViewById(ViewIds.disabledOptionOne);
        disabledOne.setOnClickListener(noopListenerTwo);
        disabledTwo = view.findViewById(ViewIds.disabledOptionTwo);
        disabledTwo.setOnClickListener(noopListenerTwo);
        disabledThree = view.findViewById(ViewIds.disabledOptionThree);
        disabledThree.setOnClickListener(noopListenerTwo);
        // The four status fields bind to the option rows of the shared layout, one after another.
        status0Radio = view.findViewById(ViewIds.optionOneRadio);
        status0Row = view.findViewById(ViewIds.optionOneRow);
        status0Row.setOnClickListener(statusClickListener);
        status0Label = view.findViewById(ViewIds.optionOneLabel);
        status1Radio = view.findViewById(ViewIds.optionTwoRadio);
        status1Row = view.findViewById(ViewIds.optionTwoRow);
        status1Row.setOnClickListener(statusClickListener);
        status1Label = view.findViewById(ViewIds.optionTwoLabel);
        complianceRow = view.findViewById(ViewIds.complianceRow);
        status2Radio = view.findViewById(ViewIds.optionThreeRadio);
        status2Row = view.findViewById(ViewIds.optionThreeRow);
        status2Row.setOnClickListener(statusClickListener);
        status2Label = view.findViewById(ViewIds.optionThreeLabel);
        status3Radio = view.findViewById(ViewIds.optionFourRadio);
        status3Row = view.findViewById(ViewIds.optionFourRow);
        status3Row.setOnClickListener(statusClickListener);
        status3Label = view.findViewById(ViewIds.optionFourLabel);
        extraSection = view.findViewById(ViewIds.extraSection);
        hiddenSection = view.findViewById(ViewIds.hiddenSection);
        // This is the only section hidden during view binding; the other sections are hidden later
        // in setupViews.
        hiddenSection.setVisibility(View.GONE);
        applyButton = view.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(applyListener);
        // Must follow all findViewById calls, since it tags, labels and hides those views, and
        // must precede the initial highlight.
        setupViews();
        highlightInitialSelections(currentFilters);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because currentFilters is always an ArrayList, built either in
        // newInstance or by getParcelableArrayList.
        outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) currentFilters);
        outState.putBoolean("showCompliance", showCompliance);
    }

    /**
     * Implemented by the screen that opened the dialog; it receives the edited list and the result
     * of checkValidFilters.
     */
    public interface FilterListener {
        void onFilterApplied(List<S_Sorting> selectedFilters, boolean isValidFilter);
    }
}
