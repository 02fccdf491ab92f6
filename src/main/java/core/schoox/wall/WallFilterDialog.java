/*
 * Shows a wall filter dialog with up to four options: all posts, user-generated, pending approval
 * and scheduled. The caller supplies the listener, the current filter and the counts through
 * newInstance. onCreateDialog binds the views, setupOptions tags the options and chooses which
 * rows to show, and selectFilter marks the current choice. Tapping an option writes its id and
 * name into the shared selectedFilter. Apply passes that object to the listener, and the dismiss
 * areas just close the dialog. The filter, group flag and counts are kept across recreation
 * through the saved-state Bundle.
 */
package core.schoox.wall;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import core.schoox.Ids;
import core.schoox.Layouts;
import core.schoox.Styles;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

/**
 * Wall filter dialog
 */
public class WallFilterDialog extends AppCompatDialogFragment {
    /**
     * Set only by newInstance, so it is null after the framework recreates the dialog until
     * applyListener looks one up.
     */
    private FilterSelectionListener listener;
    /**
     * The caller's own object, not a copy: selectFilter overwrites its id and name on every tap.
     */
    private IdNamePair selectedFilter;
    private FrameLayout allPostsOption, userPostsOption, pendingOption, scheduledOption;
    private RadioButton allPostsRadio, userPostsRadio, pendingRadio, scheduledRadio;
    private TextView allPostsLabel, userPostsLabel, pendingLabel, scheduledLabel;
    private Button applyButton;
    private LinearLayout userPostsRow, pendingRow, scheduledRow, dismissRow;
    /**
     * Together with the two counts, this decides which optional rows setupOptions makes visible.
     */
    private boolean isGroup;
    private int pendingCount, scheduledCount;

    /*
    Public methods
     */
    public static WallFilterDialog newInstance(WallFilterDialog.FilterSelectionListener listener, int pendingCount, int scheduledCount, IdNamePair selectedFilter, boolean isGroup ) {
        // The values go into fields, not fragment arguments, so only onSaveInstanceState carries
        // them over when the dialog is recreated.
        WallFilterDialog dialog = new WallFilterDialog();
        dialog.listener = listener;
        dialog.selectedFilter = selectedFilter;
        dialog.isGroup = isGroup;
        dialog.pendingCount = pendingCount;
        dialog.scheduledCount = scheduledCount;
        return dialog;
    }

    /*
  Private Methods
   */
    private void setupOptions() {
        // Tag ids 0 to 3 must match the branches in selectFilter; optionListener reads these tags
        // back to pick the radio to check.
        allPostsOption.setTag(new IdNamePair(0, isGroup? SchooxUtils.translate("All group posts") : SchooxUtils.translate("All academy posts")));
        allPostsLabel.setText(isGroup? SchooxUtils.translate("All group posts") : SchooxUtils.translate("All academy posts"));
        userPostsOption.setTag(new IdNamePair(1, SchooxUtils.translate("User-generated posts")));
        userPostsLabel.setText(SchooxUtils.translate("User-generated posts"));
        pendingOption.setTag(new IdNamePair(2, SchooxUtils.translate("Posts pending approval")));
        pendingLabel.setText(SchooxUtils.translate("Posts pending approval"));
        scheduledOption.setTag(new IdNamePair(3, SchooxUtils.translate("Scheduled posts")));
        scheduledLabel.setText(SchooxUtils.translate("Scheduled posts"));
        // Rows are only ever switched to VISIBLE here. For a group with pendingCount 0 and
        // scheduledCount 2, the user-posts and pending rows are left alone and the scheduled row
        // is shown.
        if(!isGroup && Application_Schoox.getInstance().getAcademy().isUserPostsEnabled()) {
            userPostsRow.setVisibility(View.VISIBLE);
        }
        if(!isGroup) {
            if(Application_Schoox.getInstance().getAcademy().isPostApprovalEnabled()) {
                pendingRow.setVisibility(View.VISIBLE);
            }
        } else {
            if(pendingCount != 0) {
                pendingRow.setVisibility(View.VISIBLE);
            }
        }
        if(isGroup && scheduledCount != 0) {
            scheduledRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears all four radios so that only the one selectFilter checks next stays on.
     */
    private void clearSelection() {
        allPostsRadio.setChecked(false);
        userPostsRadio.setChecked(false);
        pendingRadio.setChecked(false);
        scheduledRadio.setChecked(false);
    }

    /**
     * Stores the id and name even when the id is outside 0 to 3, but in that case no radio ends up
     * checked.
     */
    private void selectFilter(int id, String name) {
        clearSelection();
        selectedFilter.setId(id);
        selectedFilter.setName(name);
        if(id == 0) {
            allPostsRadio.setChecked(true);
        } else if(id ==1 ) {
            userPostsRadio.setChecked(true);
        } else if(id == 2) {
            pendingRadio.setChecked(true);
        } else if(id == 3) {
            scheduledRadio.setChecked(true);
        }
    }

    /*
    Lifecycle
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment starts with default fields, so a null selectedFilter marks the case
        // where the saved Bundle has to refill them.
        if (savedInstanceState != null && selectedFilter == null) {
            selectedFilter = (IdNamePair) savedInstanceState.getSerializable("wallFilter");
            isGroup = savedInstanceState.getBoolean("wallFilterIsGroup");
            pendingCount = savedInstanceState.getInt("wallFilterPendingCount");
            scheduledCount = savedInstanceState.getInt("wallFilterScheduledCount");
        }
        Context context = getContext();
        View view = (View) LayoutInflater.from(context).inflate(Layouts.wallFilterDialog,null);
        Dialog dialog = new AlertDialog.Builder(context, Styles.dialogTheme)
                .setView(view)
                .create();
        // Drops the title bar and makes the window background transparent so only the inflated
        // layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //click listeners
        ((FrameLayout) view.findViewById(Ids.dismissFrame)).setOnClickListener(dismissListener);
        ((LinearLayout) view.findViewById(Ids.dismissLayout)).setOnClickListener(dismissListener);
        dismissRow = (LinearLayout) view.findViewById(Ids.dismissRow);
        dismissRow.setOnClickListener(dismissListener);
        ((RelativeLayout) view.findViewById(Ids.dismissArea)).setOnClickListener(dismissListener);
        allPostsRadio = (RadioButton) view.findViewById(Ids.allPostsRadio);
        allPostsOption = (FrameLayout) view.findViewById(Ids.allPostsOption);
        allPostsOption.setOnClickListener(optionListener);
        allPostsLabel = (TextView) view.findViewById(Ids.allPostsLabel);
        userPostsRow = (LinearLayout) view.findViewById(Ids.userPostsRow);
        userPostsRadio = (RadioButton) view.findViewById(Ids.userPostsRadio);
        userPostsOption = (FrameLayout) view.findViewById(Ids.userPostsOption);
        userPostsOption.setOnClickListener(optionListener);
        userPostsLabel = (TextView) view.findViewById(Ids.userPostsLabel);
        pendingRow = (LinearLayout) view.findViewById(Ids.pendingRow);
        pendingRadio = (RadioButton) view.findViewById(Ids.pendingRadio);
        pendingOption = (FrameLayout) view.findViewById(Ids.pendingOption);
        pendingOption.setOnClickListener(optionListener);
        pendingLabel = (TextView) view.findViewById(Ids.pendingLabel);
        scheduledRow = (LinearLayout) view.findViewById(Ids.scheduledRow);
        scheduledRadio = (RadioButton) view.findViewById(Ids.scheduledRadio);
        scheduledOption = (FrameLayout) view.findViewById(Ids.scheduledOption);
        scheduledOption.setOnClickListener(optionListener);
        scheduledLabel = (TextView) view.findViewById(Ids.scheduledLabel);
        applyButton = (Button) view.findViewById(Ids.applyButton);
        applyButton.setOnClickListener(applyListener);
        //init
        setupOptions();
        // Has to run after every view field is bound and setupOptions has run, or the radio fields
        // would still be null.
        selectFilter(selectedFilter.getId(), selectedFilter.getName());
        return dialog;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "wallFilter" and read back in onCreateDialog when the dialog is
        // recreated.
        outState.putSerializable("wallFilter", selectedFilter);
        // Saving the group flag and counts lets setupOptions show the same rows after recreation.
        outState.putBoolean("wallFilterIsGroup", isGroup);
        outState.putInt("wallFilterPendingCount", pendingCount);
        outState.putInt("wallFilterScheduledCount", scheduledCount);
    }

    /*
    On Clicks
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Calls no listener, but any option tapped earlier has already changed selectedFilter
            // in place.
            dismiss();
        }
    };

    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hands over the same object that was passed to newInstance, now changed in place.
            // A dialog recreated after a rotation hands its restored copy to the wall shown now.
            if (listener == null) {
                // The loop does not stop at the first match, so if several fragments implement the
                // interface, the last one in the list becomes the listener.
                for (Fragment fragment : getParentFragmentManager().getFragments()) {
                    if (fragment instanceof FilterSelectionListener) {
                        listener = (FilterSelectionListener) fragment;
                    }
                }
            }
            if (listener != null) {
                listener.onFilterSelected(selectedFilter);
            }
            dismiss();
        }
    };

    private View.OnClickListener optionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the IdNamePair set in setupOptions, so the view's tag determines which id
            // is selected.
            IdNamePair pair = (IdNamePair) view.getTag();
            selectFilter(pair.getId(), pair.getName());
        }
    };

    /*
    Listener
     */
    public interface FilterSelectionListener {
        void onFilterSelected(IdNamePair filter);
    }
}
