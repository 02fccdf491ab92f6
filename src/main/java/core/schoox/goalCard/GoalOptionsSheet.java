/*
 * Shows a bottom sheet with at most three live actions, download, edit image and delete goal, each
 * of which sends its action string to an OptionListener and dismisses the sheet. onCreateView
 * binds the rows, reads the visibility flags back from the arguments and, if no listener came
 * through the constructor, takes the activity when it implements OptionListener. The other nine
 * rows of the layout are bound only to be hidden.
 */
package core.schoox.goalCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

/**
 * Bottom sheet used for goal actions (download, edit image, delete goal).
 */
public class GoalOptionsSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
	/**
	 * Receives "download", "edit_photo" or "delete_goal".
	 */
	public interface OptionListener {
		void onOptionSelected(String action);
	}
	private RelativeLayout optionRowA;

	private RelativeLayout optionRowB;

	private RelativeLayout optionRowC;

	private RelativeLayout optionRowD;

	private RelativeLayout downloadRow;

	private RelativeLayout optionRowE;

	private RelativeLayout optionRowF;

	private RelativeLayout optionRowG;
	private RelativeLayout optionRowH;
	private RelativeLayout optionRowI;
	private RelativeLayout editPhotoRow;
	private RelativeLayout deleteGoalRow;
	private TextView downloadLabel;
	private TextView editPhotoLabel;
	private TextView deleteGoalLabel;
	private boolean showDownload;
	private boolean canEditPhoto;
	private boolean showExtra;
	private OptionListener listener;
	/**
	 * Used when the framework recreates the sheet; the saved arguments are restored to it
	 * separately from any constructor.
	 */
	public GoalOptionsSheet() {
	}
	/**
	 * Download depends on showDownload. The edit-image and delete-goal rows both depend on
	 * canEditPhoto. showExtra is stored but never read. The flags travel in the arguments, so a
	 * sheet rebuilt by the framework through the no-argument constructor keeps them; the listener
	 * lives only in a field, so a rebuilt sheet takes the host activity, which is the listener.
	 */
	GoalOptionsSheet(OptionListener listener, boolean showDownload, boolean canEditPhoto, boolean showExtra) {
		this.listener = listener;
		Bundle args = new Bundle();
		args.putBoolean("showDownload", showDownload);
		args.putBoolean("canEditPhoto", canEditPhoto);
		args.putBoolean("showExtra", showExtra);
		setArguments(args);
	}
	/**
	 * Binds internal row and label references.
	 */
	private void bindViews(View v) {
		// Must run before any visibility or listener is set, since those calls use these fields.
		optionRowA = v.findViewById(ViewIds.rlOptA);
		optionRowB = v.findViewById(ViewIds.rlOptB);
		optionRowC = v.findViewById(ViewIds.rlOptC);
		optionRowD = v.findViewById(ViewIds.rlOptD);
		downloadRow = v.findViewById(ViewIds.rlDownload);
		optionRowE = v.findViewById(ViewIds.rlOptE);
		optionRowF = v.findViewById(ViewIds.rlOptF);
		optionRowG = v.findViewById(ViewIds.rlOptG);
		optionRowH = v.findViewById(ViewIds.rlOptH);
		optionRowI = v.findViewById(ViewIds.rlOptI);
		editPhotoRow = v.findViewById(ViewIds.rlEditPhoto);
		deleteGoalRow = v.findViewById(ViewIds.rlDeleteGoal);
		downloadLabel = v.findViewById(ViewIds.tvDownload);
		editPhotoLabel = v.findViewById(ViewIds.tvEditPhoto);
		deleteGoalLabel = v.findViewById(ViewIds.tvDeleteGoal);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.sheetGoalOptions, container, false);

		bindViews(v);
		// Read on every view creation, so a recreated view gets the same rows.
		showDownload = getArguments().getBoolean("showDownload");
		canEditPhoto = getArguments().getBoolean("canEditPhoto");
		showExtra = getArguments().getBoolean("showExtra");
		// If neither the constructor nor the activity supplies a listener, it stays null.
		if (listener == null && getActivity() instanceof OptionListener) {
			listener = (OptionListener) getActivity();
		}

		// A row hidden with GONE keeps its listener but takes no taps.
		downloadRow.setVisibility(showDownload ? View.VISIBLE : View.GONE);
		downloadLabel.setTypeface(SchooxUtils.typeface);
		downloadLabel.setText(SchooxUtils.translate("Download"));
		downloadRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action is delivered before the sheet closes.
				listener.onOptionSelected("download");
				dismiss();
			}
		});

		editPhotoRow.setVisibility(canEditPhoto ? View.VISIBLE : View.GONE);
		editPhotoLabel.setTypeface(SchooxUtils.typeface);
		editPhotoLabel.setText(SchooxUtils.translate("Edit Image"));
		editPhotoRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onOptionSelected("edit_photo");
				dismiss();
			}
		});

		// Delete goal uses the same canEditPhoto flag as edit image, so both rows appear or hide
		// together.
		deleteGoalRow.setVisibility(canEditPhoto ? View.VISIBLE : View.GONE);
		deleteGoalLabel.setTypeface(SchooxUtils.typeface);
		deleteGoalLabel.setText(SchooxUtils.translate("Delete Goal"));
		deleteGoalRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onOptionSelected("delete_goal");
				dismiss();
			}
		});

		// Hidden whatever the flags are, leaving only download, edit image and delete goal able to
		// show.
		optionRowA.setVisibility(View.GONE);
		optionRowB.setVisibility(View.GONE);
		optionRowC.setVisibility(View.GONE);
		optionRowD.setVisibility(View.GONE);
		optionRowE.setVisibility(View.GONE);
		optionRowF.setVisibility(View.GONE);
		optionRowG.setVisibility(View.GONE);
		optionRowH.setVisibility(View.GONE);
		optionRowI.setVisibility(View.GONE);


		return v;
	}
}
