/*
 * Bottom sheet that lists group actions and shows only the rows the passed permissions allow. Each
 * row carries an integer action code in its view tag. One shared click listener reads that tag,
 * hands it to the host activity's ActionSelectedListener and closes the sheet. The permissions
 * travel in the fragment arguments set by newInstance, and onCreateView reads them from there. The
 * host activity must implement the listener, which onAttach checks.
 */
package core.schoox.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.R;
import core.schoox.utils.SchooxUtils;

public class GroupActionsDialog extends BottomSheetDialogFragment {

    /**
     * Receives the code of the tapped row: 0 edit group, 1 logo, 2 cover, 3 badges, 4 delete, 5
     * leave, 6 pending requests.
     */
    interface ActionSelectedListener {
        void onActionSelected(int action);
    }

    private ActionSelectedListener listener;

    /**
     * Shared by every row; the tag is the Integer set in onCreateView and is unboxed here. It
     * dismisses right after notifying, so one tap yields one action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onActionSelected((int) view.getTag());
            dismiss();
        }
    };

    /**
     * Taken from the arguments bundle in onCreateView rather than saved separately, since
     * arguments are restored when the fragment is recreated.
     */
    private GroupPermissions permissions;

    /**
     * Putting the permissions in the arguments rather than a field lets the system restore them
     * when it recreates the dialog.
     */
    public static GroupActionsDialog newInstance(GroupPermissions permissions) {
        GroupActionsDialog dialog = new GroupActionsDialog();

        Bundle args = new Bundle();
        args.putSerializable("permissions", permissions);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Uses getActivity, not the context parameter, so only the activity can act as the
        // listener, never a parent fragment.
        FragmentActivity activity = getActivity();
        try {
            // A host without the interface fails here with a ClassCastException naming it.
            listener = (ActionSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Dialog_GroupOptions.OnOptionSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_groupactions, container, false);

        // Requires the dialog to have been created through newInstance, since the arguments must
        // carry the permissions.
        permissions = (GroupPermissions) getArguments().getSerializable("permissions");

        TextView groupText = (TextView) rootView.findViewById(R.id.dialog_groupoptions_groupText);
        groupText.setTypeface(SchooxUtils.typeface);
        groupText.setText(SchooxUtils.translate("Edit Group"));

        RelativeLayout groupLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_groupoptions_groupLayout);
        // Codes are fixed per row, not by position: edit group is 0, cover 2 and logo 1, and the
        // listener must use the same numbering.
        groupLayout.setTag(0);
        groupLayout.setOnClickListener(clickListener);

        TextView coverText = (TextView) rootView.findViewById(R.id.dialog_groupoptions_coverText);
        coverText.setTypeface(SchooxUtils.typeface);
        coverText.setText(SchooxUtils.translate("Edit Cover"));

        RelativeLayout coverLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_groupoptions_coverLayout);
        coverLayout.setTag(2);
        coverLayout.setOnClickListener(clickListener);

        TextView imageText = (TextView) rootView.findViewById(R.id.dialog_groupoptions_imageText);
        imageText.setTypeface(SchooxUtils.typeface);
        imageText.setText(SchooxUtils.translate("Edit Logo"));

        RelativeLayout imageLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_groupoptions_imageLayout);
        imageLayout.setTag(1);
        imageLayout.setOnClickListener(clickListener);

        TextView badgeText = (TextView) rootView.findViewById(R.id.dialog_groupoptions_badgeText);
        badgeText.setTypeface(SchooxUtils.typeface);
        badgeText.setText(SchooxUtils.translate("Edit Badges"));

        RelativeLayout badgeLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_groupoptions_badgeLayout);
        badgeLayout.setTag(3);
        badgeLayout.setOnClickListener(clickListener);

        TextView deleteGroupText = (TextView) rootView.findViewById(R.id.dialog_groupoptions_deleteGroupText);
        deleteGroupText.setTypeface(SchooxUtils.typeface);
        deleteGroupText.setText(SchooxUtils.translate("Delete Group"));

        RelativeLayout deleteGroupLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_groupoptions_deleteGroupLayout);
        deleteGroupLayout.setTag(4);
        deleteGroupLayout.setOnClickListener(clickListener);

        TextView leaveGroupText = (TextView) rootView.findViewById(R.id.dialog_groupoptions_leaveGroupText);
        leaveGroupText.setTypeface(SchooxUtils.typeface);
        leaveGroupText.setText(SchooxUtils.translate("Leave Group"));

        RelativeLayout leaveGroupLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_groupoptions_leaveGroupLayout);
        leaveGroupLayout.setTag(5);
        leaveGroupLayout.setOnClickListener(clickListener);

        TextView requestsText = (TextView) rootView.findViewById(R.id.dialog_groupoptions_pendingRequestsText);
        requestsText.setTypeface(SchooxUtils.typeface);
        requestsText.setText(SchooxUtils.translate("Pending Requests"));

        RelativeLayout requestsLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_groupoptions_pendingRequestsLayout);
        requestsLayout.setTag(6);
        requestsLayout.setOnClickListener(clickListener);

        // Each row is tied to one permission check; hidden rows use GONE, so they take no space
        // and cannot be tapped.
        groupLayout.setVisibility(permissions.hasEditGroup() ? View.VISIBLE : View.GONE);
        coverLayout.setVisibility(permissions.hasEditCover() ? View.VISIBLE : View.GONE);
        imageLayout.setVisibility(permissions.hasEditImage() ? View.VISIBLE : View.GONE);
        badgeLayout.setVisibility(permissions.hasEditBadges() ? View.VISIBLE : View.GONE);
        deleteGroupLayout.setVisibility(permissions.hasDelete() ? View.VISIBLE : View.GONE);
        leaveGroupLayout.setVisibility(permissions.hasLeave() ? View.VISIBLE : View.GONE);
        requestsLayout.setVisibility(permissions.hasPendingRequests() ? View.VISIBLE : View.GONE);

        return rootView;
    }
}
