/*
 * Bottom-sheet style dialog for picking a sort order and a status filter for a curriculum listing.
 * It works on a private copy of a two-slot S_Sorting list: slot 0 holds the sort order and slot 1
 * the status. Each tap on a tagged option swaps that option's S_Sorting into its slot and moves
 * the selection highlight. Apply passes the list, plus a flag saying whether it is ascending name
 * with the active-status filter, to SortChangeListener and closes. On recreation the list is read
 * back from saved state, and the listener is looked up again from the dashboard activity's
 * "listing" fragment.
 */
package core.schoox.dashboard.employees.curricula;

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

public class CurriculumFilterDialog
	extends AppCompatDialogFragment {
	private FrameLayout backdropLayout;
	private LinearLayout contentLayout;
	private LinearLayout cancelSection;
	private RelativeLayout rootLayout;
	private LinearLayout sortOptionsLayout;
	private ImageButton nameSortButton;
	private TextView nameSortLabel;
	private ImageButton nameSortAltButton;
	private LinearLayout nameSortSection;
	private ImageButton enrollSortButton;
	private TextView publishDateLabel;
	private ImageButton enrollSortAltButton;
	private LinearLayout enrollSortSection;
	private ImageButton thirdSortButton;
	private TextView thirdSortLabel;
	private ImageButton fourthSortButton;
	private LinearLayout fourthSortSection;
	private ImageButton fifthSortButton;
	private TextView fifthSortLabel;
	private ImageButton sixthSortButton;
	private LinearLayout sixthSortSection;
	private ImageButton seventhSortButton;
	private TextView seventhSortLabel;
	private ImageButton eighthSortButton;
	private LinearLayout statusSection;
	private RadioButton allStatusRadio;
	private FrameLayout allStatusRow;
	private TextView allStatusLabel;
	private RadioButton activeStatusRadio;
	private FrameLayout activeStatusRow;
	private TextView activeStatusLabel;
	private LinearLayout activeStatusSection;
	private RadioButton archivedStatusRadio;
	private FrameLayout archivedStatusRow;
	private TextView archivedStatusLabel;
	private RadioButton thirdStatusRadio;
	private FrameLayout thirdStatusRow;
	private TextView thirdStatusLabel;
	private RadioButton fourthStatusRadio;
	private FrameLayout fourthStatusRow;
	private TextView fourthStatusLabel;
	private LinearLayout sortByStatusSection;
	private RadioButton sortStatusAllRadio;
	private FrameLayout sortStatusAllRow;
	private TextView sortStatusAllLabel;
	private RadioButton sortStatusActiveRadio;
	private FrameLayout sortStatusActiveRow;
	private TextView sortStatusActiveLabel;
	private LinearLayout sortStatusSection;
	private RadioButton sortStatusArchivedRadio;
	private FrameLayout sortStatusArchivedRow;
	private TextView sortStatusArchivedLabel;
	private LinearLayout sortStatusExtraSection;
	private RadioButton sortStatusExtraRadio;
	private FrameLayout sortStatusExtraRow;
	private TextView sortStatusExtraLabel;
	private LinearLayout hiddenSection;
	private Button applyButton;
	/**
	 * Set only by newInstance, or found again in onCreateDialog after recreation. Apply calls it
	 * without a null check.
	 */
	private CurriculumFilterDialog.SortChangeListener sortChangeListener;
	// index 0 holds the sort order, index 1 the status filter
	private List<S_Sorting> filterList;
	/**
	 * Attached to the backdrop, the root, the content area and the cancel section, so a tap that
	 * reaches any of them closes the dialog without applying.
	 */
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismiss();
		}
	};
	private View.OnClickListener applyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The flag is computed from the list as it stands at apply time, after any taps in
			// this dialog.
			boolean isNameStatus = isNameStatusSort(filterList);
			sortChangeListener.onFiltersApplied(filterList, isNameStatus);
			dismiss();
		}
	};
	/**
	 * Shared by every sort button. The tapped view's tag supplies the S_Sorting, and remove then
	 * add at index 0 keeps the list at two entries. A button whose tag is never set gives a null
	 * item here.
	 */
	private View.OnClickListener sortClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			S_Sorting item = (S_Sorting) view.getTag();
			selectSortOption(item.getOrder());
			filterList.remove(0);
			filterList.add(0, item);
		}
	};
	/**
	 * Setting a click listener makes the status row clickable, so a tap on it is consumed there
	 * instead of reaching a parent's dismiss listener.
	 */
	private View.OnClickListener noOpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};
	private View.OnClickListener noOpClickListenerTwo = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};
	/**
	 * Same as the sort listener, but for slot 1. It needs filterList to hold at least two entries.
	 */
	private View.OnClickListener statusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			S_Sorting item = (S_Sorting) view.getTag();
			selectStatusOption(item.getOrder());
			filterList.remove(1);
			filterList.add(1, item);
		}
	};

	/**
	 * Tag orders match selectSortOption. 1 and 2 are the two name buttons, and 3 and 4 are the two
	 * enroll buttons, whose section is hidden here.
	 */
	private void initSortViews() {
		nameSortButton.setTag(new S_Sorting(2, "name", 0));
		nameSortLabel.setText(SchooxUtils.translate("Name"));
		nameSortAltButton.setTag(new S_Sorting(1, "name", 0));
		enrollSortButton.setTag(new S_Sorting(4, "enroll", 0));
		publishDateLabel.setText(SchooxUtils.translate("Publishing Date"));
		enrollSortAltButton.setTag(new S_Sorting(3, "enroll", 0));
		enrollSortSection.setVisibility(View.GONE);
		sixthSortSection.setVisibility(View.GONE);
		fourthSortSection.setVisibility(View.GONE);
	}

	/**
	 * True only for slot 0 = order 1 with key "name" and slot 1 = order 1 with key "status".
	 * Example: [(1,"name"),(1,"status")] gives true; after a tap on nameSortButton slot 0 becomes
	 * (2,"name") and the result is false.
	 */
	private boolean isNameThenStatusSort(List<S_Sorting> list) {
		S_Sorting first = list.get(0);
		S_Sorting second = list.get(1);
		boolean isNameSort = first.getOrder() == 1 && first.getKey().equals("name");
		boolean isStatusList = second.getOrder() == 1 && second.getKey().equals("status");
		return isNameSort && isStatusList;
	}

	public static CurriculumFilterDialog newInstance(List<S_Sorting> list, CurriculumFilterDialog.SortChangeListener listener) {
		CurriculumFilterDialog dialog = new CurriculumFilterDialog();
		dialog.sortChangeListener = listener;
		// A copy, so taps inside the dialog do not change the caller's list. Only the list sent on
		// apply reflects them.
		dialog.filterList = new ArrayList(list);
		return dialog;
	}

	/**
	 * Hides the unused status sections and tags the three visible status rows with orders 0, 1 and
	 * 2, which match selectStatusOption.
	 */
	private void initStatusViews() {
		initSortViews();
		statusSection.setVisibility(View.GONE);
		activeStatusSection.setVisibility(View.GONE);
		sortStatusAllRow.setTag(new S_Sorting(0, "status", 1));
		sortStatusAllLabel.setText(SchooxUtils.translate("All Curricula"));
		sortStatusActiveRow.setTag(new S_Sorting(1, "status", 1));
		sortStatusActiveLabel.setText(SchooxUtils.translate("All Active Curricula"));
		sortStatusArchivedRow.setTag(new S_Sorting(2, "status", 1));
		sortStatusArchivedLabel.setText(SchooxUtils.translate("Archived Curricula"));
		sortStatusExtraSection.setVisibility(View.GONE);
	}

	/**
	 * Moves only the visual selection. Both entries must already exist in the list.
	 */
	private void restoreSelections(List<S_Sorting> list) {
		selectSortOption(list.get(0).getOrder());
		selectStatusOption(list.get(1).getOrder());
	}

	private void clearSortSelection() {
		nameSortButton.setSelected(false);
		nameSortAltButton.setSelected(false);
		enrollSortButton.setSelected(false);
		enrollSortAltButton.setSelected(false);
	}

	private void clearStatusSelection() {
		sortStatusAllRadio.setChecked(false);
		sortStatusActiveRadio.setChecked(false);
		sortStatusArchivedRadio.setChecked(false);
		sortStatusExtraRadio.setChecked(false);
	}

	/**
	 * Clears first so that at most one sort button is highlighted. An order outside 1 to 4 leaves
	 * none highlighted.
	 */
	private void selectSortOption(int order) {
		clearSortSelection();
		if (order == 1) {
			nameSortAltButton.setSelected(true);
		} else if (order == 2) {
			nameSortButton.setSelected(true);
		} else if (order == 3) {
			enrollSortAltButton.setSelected(true);
		} else if (order == 4) {
			enrollSortButton.setSelected(true);
		}
	}

	/**
	 * Order 4 checks the extra radio, whose section initStatusViews hides. Order 3 or any other
	 * unlisted value leaves every radio unchecked.
	 */
	private void selectStatusOption(int order) {
		clearStatusSelection();
		if (order == 0) {
			sortStatusAllRadio.setChecked(true);
		} else if (order == 1) {
			sortStatusActiveRadio.setChecked(true);
		} else if (order == 2) {
			sortStatusArchivedRadio.setChecked(true);
		} else if (order == 4) {
			sortStatusExtraRadio.setChecked(true);
		}
	}

	private void setupViews() {
		initStatusViews();
	}

	/**
	 * Public wrapper around the private check.
	 */
	public boolean isNameStatusSort(List<S_Sorting> list) {
		return isNameThenStatusSort(list);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();
		View dialogView = LayoutInflater.from(context).inflate(LayoutIds.curriculumFilterDialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(dialogView);

		// The fields newInstance set are lost on recreation. The list therefore comes back from
		// saved state, and the listener is looked up again as the fragment tagged "listing", but
		// only when the dialog runs inside Activity_CurriculumsDashboard.
		if (savedInstanceState != null) {
			filterList = savedInstanceState.getParcelableArrayList("allFilters");
			if (context instanceof Activity_CurriculumsDashboard) {
				sortChangeListener = (CurriculumFilterDialog.SortChangeListener) ((Activity_CurriculumsDashboard) context)
					.getSupportFragmentManager()
					.findFragmentByTag("listing");
			}
		}

		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background, so only the inflated layout's own backdrop and content
		// are drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		backdropLayout = (FrameLayout) dialogView.findViewById(ViewIds.backdropLayout);
		backdropLayout.setOnClickListener(dismissClickListener);
		contentLayout = (LinearLayout) dialogView.findViewById(ViewIds.contentLayout);
		contentLayout.setOnClickListener(dismissClickListener);
		cancelSection = (LinearLayout) dialogView.findViewById(ViewIds.cancelSection);
		cancelSection.setOnClickListener(dismissClickListener);
		rootLayout = (RelativeLayout) dialogView.findViewById(ViewIds.rootLayout);
		rootLayout.setOnClickListener(dismissClickListener);
		sortOptionsLayout = (LinearLayout) dialogView.findViewById(ViewIds.sortOptionsLayout);

		nameSortButton = (ImageButton) dialogView.findViewById(ViewIds.nameSortButton);
		nameSortButton.setOnClickListener(sortClickListener);
		nameSortLabel = (TextView) dialogView.findViewById(ViewIds.nameSortLabel);
		nameSortAltButton = (ImageButton) dialogView.findViewById(ViewIds.nameSortAltButton);
		nameSortAltButton.setOnClickListener(sortClickListener);
		nameSortSection = (LinearLayout) dialogView.findViewById(ViewIds.nameSortSection);
		enrollSortButton = (ImageButton) dialogView.findViewById(ViewIds.enrollSortButton);
		enrollSortButton.setOnClickListener(sortClickListener);
		publishDateLabel = (TextView) dialogView.findViewById(ViewIds.publishDateLabel);
		enrollSortAltButton = (ImageButton) dialogView.findViewById(ViewIds.enrollSortAltButton);
		enrollSortAltButton.setOnClickListener(sortClickListener);
		enrollSortSection = (LinearLayout) dialogView.findViewById(ViewIds.enrollSortSection);
		thirdSortButton = (ImageButton) dialogView.findViewById(ViewIds.thirdSortButton);
		thirdSortButton.setOnClickListener(sortClickListener);
		thirdSortLabel = (TextView) dialogView.findViewById(ViewIds.thirdSortLabel);
		fourthSortButton = (ImageButton) dialogView.findViewById(ViewIds.fourthSortButton);
		fourthSortButton.setOnClickListener(sortClickListener);
		fourthSortSection = (LinearLayout) dialogView.findViewById(ViewIds.fourthSortSection);
		fifthSortButton = (ImageButton) dialogView.findViewById(ViewIds.fifthSortButton);
		fifthSortButton.setOnClickListener(sortClickListener);
		fifthSortLabel = (TextView) dialogView.findViewById(ViewIds.fifthSortLabel);
		sixthSortButton = (ImageButton) dialogView.findViewById(ViewIds.sixthSortButton);
		sixthSortButton.setOnClickListener(sortClickListener);
		sixthSortSection = (LinearLayout) dialogView.findViewById(ViewIds.sixthSortSection);
		seventhSortButton = (ImageButton) dialogView.findViewById(ViewIds.seventhSortButton);
		seventhSortButton.setOnClickListener(sortClickListener);
		seventhSortLabel = (TextView) dialogView.findViewById(ViewIds.seventhSortLabel);
		eighthSortButton = (ImageButton) dialogView.findViewById(ViewIds.eighthSortButton);
		eighthSortButton.setOnClickListener(sortClickListener);
		statusSection = (LinearLayout) dialogView.findViewById(ViewIds.statusSection);

		// Status rows in this group get do-nothing listeners, which only consume the tap. The
		// working status options are the sortStatus rows below.
		allStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.allStatusRadio);
		allStatusRow = (FrameLayout) dialogView.findViewById(ViewIds.allStatusRow);
		allStatusRow.setOnClickListener(noOpClickListener);
		allStatusLabel = (TextView) dialogView.findViewById(ViewIds.allStatusLabel);
		activeStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.activeStatusRadio);
		activeStatusRow = (FrameLayout) dialogView.findViewById(ViewIds.activeStatusRow);
		activeStatusRow.setOnClickListener(noOpClickListener);
		activeStatusLabel = (TextView) dialogView.findViewById(ViewIds.activeStatusLabel);
		activeStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.activeStatusSection);
		archivedStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.archivedStatusRadio);
		archivedStatusRow = (FrameLayout) dialogView.findViewById(ViewIds.archivedStatusRow);
		archivedStatusRow.setOnClickListener(noOpClickListenerTwo);
		archivedStatusLabel = (TextView) dialogView.findViewById(ViewIds.archivedStatusLabel);
		thirdStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.thirdStatusRadio);
		thirdStatusRow = (FrameLayout) dialogView.findViewById(ViewIds.thirdStatusRow);
		thirdStatusRow.setOnClickListener(noOpClickListenerTwo);
		thirdStatusLabel = (TextView) dialogView.findViewById(ViewIds.thirdStatusLabel);
		fourthStatusRadio = (RadioButton) dialogView.findViewById(ViewIds.fourthStatusRadio);
		fourthStatusRow = (FrameLayout) dialogView.findViewById(ViewIds.fourthStatusRow);
		fourthStatusRow.setOnClickListener(noOpClickListenerTwo);
		fourthStatusLabel = (TextView) dialogView.findViewById(ViewIds.fourthStatusLabel);
		sortByStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.sortByStatusSection);

		sortStatusAllRadio = (RadioButton) dialogView.findViewById(ViewIds.sortStatusAllRadio);
		sortStatusAllRow = (FrameLayout) dialogView.findViewById(ViewIds.sortStatusAllRow);
		sortStatusAllRow.setOnClickListener(statusClickListener);
		sortStatusAllLabel = (TextView) dialogView.findViewById(ViewIds.sortStatusAllLabel);
		sortStatusActiveRadio = (RadioButton) dialogView.findViewById(ViewIds.sortStatusActiveRadio);
		sortStatusActiveRow = (FrameLayout) dialogView.findViewById(ViewIds.sortStatusActiveRow);
		sortStatusActiveRow.setOnClickListener(statusClickListener);
		sortStatusActiveLabel = (TextView) dialogView.findViewById(ViewIds.sortStatusActiveLabel);
		sortStatusSection = (LinearLayout) dialogView.findViewById(ViewIds.sortStatusSection);
		sortStatusArchivedRadio = (RadioButton) dialogView.findViewById(ViewIds.sortStatusArchivedRadio);
		sortStatusArchivedRow = (FrameLayout) dialogView.findViewById(ViewIds.sortStatusArchivedRow);
		sortStatusArchivedRow.setOnClickListener(statusClickListener);
		sortStatusArchivedLabel = (TextView) dialogView.findViewById(ViewIds.sortStatusArchivedLabel);
		sortStatusExtraSection = (LinearLayout) dialogView.findViewById(ViewIds.sortStatusExtraSection);
		sortStatusExtraRadio = (RadioButton) dialogView.findViewById(ViewIds.sortStatusExtraRadio);
		sortStatusExtraRow = (FrameLayout) dialogView.findViewById(ViewIds.sortStatusExtraRow);
		sortStatusExtraRow.setOnClickListener(statusClickListener);
		sortStatusExtraLabel = (TextView) dialogView.findViewById(ViewIds.sortStatusExtraLabel);
		hiddenSection = (LinearLayout) dialogView.findViewById(ViewIds.hiddenSection);
		hiddenSection.setVisibility(View.GONE);
		applyButton = (Button) dialogView.findViewById(ViewIds.applyButton);
		applyButton.setOnClickListener(applyClickListener);

		// The tags and the hidden sections must be set before the saved choices are highlighted
		// and before any tap can reach the listeners.
		setupViews();
		restoreSelections(filterList);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast holds because filterList is built as an ArrayList in newInstance, or read back
		// as one from saved state.
		outState.putParcelableArrayList("allFilters", (ArrayList<? extends Parcelable>) filterList);
	}

	/**
	 * The dialog's only output. It receives the edited two-slot list and the name-with-status flag
	 * when Apply is pressed.
	 */
	public interface SortChangeListener {
		void onFiltersApplied(List<S_Sorting> filters, boolean isNameStatus);
	}
}
