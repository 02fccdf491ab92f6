/*
 * Bottom sheet offering actions on one group member, where the member's flags decide which options
 * appear. Each option stores an integer code in its tag. A shared click listener passes that code
 * and the member to an OptionSelectedListener, then dismisses the sheet. The listener is the
 * parent fragment when there is one, and otherwise the host activity. The member travels in the
 * arguments from newInstance and is read in onCreateView, so the dialog must be built through that
 * factory.
 */
package core.schoox.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.R;
import core.schoox.utils.SchooxUtils;

public class MemberOptionsDialog extends BottomSheetDialogFragment {
    public static final String TAG = MemberOptionsDialog.class.getSimpleName();
    interface OptionSelectedListener {
        void onOptionSelected(int option, Member member);
    }
    /**
     * Reads member and listener, so it only works after onAttach and onCreateView have set them.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onOptionSelected((int) view.getTag(), member);
            dismiss();
        }
    };
    private Member member;
    private OptionSelectedListener listener;

    // The option code is stored in the view's tag and handed to the listener on click
    private void setupOption(View rootView, int viewId, String string, int option, boolean visible) {
        TextView optionText = (TextView) rootView.findViewById(viewId);
        optionText.setText(string);
        optionText.setTag(option);
        // Hidden options use GONE, so they leave no gap in the sheet.
        optionText.setVisibility(visible ? View.VISIBLE : View.GONE);
        optionText.setOnClickListener(optionClickListener);
    }

    public static MemberOptionsDialog newInstance(Member member) {
        MemberOptionsDialog dialog = new MemberOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupMember", member);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener that is already set is kept, so attaching again does not replace it.
        if (listener != null)
            return;

        // The parent fragment takes priority over the activity; whichever is chosen must implement
        // the interface, or attaching fails.
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            try {
                listener = (OptionSelectedListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(fragment.toString() + " must implement Dialog_GroupOptions.OnOptionSelectedListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (OptionSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_GroupOptions.OnOptionSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_group_member_options, container, false);
        member = (Member) getArguments().getSerializable("groupMember");
        // Codes used here are 0 profile, 1 remove from group, 2 add admin, 3 remove admin and 4
        // badge; View Profile is always hidden because visible is false.
        setupOption(rootView, R.id.dialog_memberOptions_profile, SchooxUtils.translate("View Profile"), 0, false);
        setupOption(rootView, R.id.dialog_memberOptions_badge, SchooxUtils.translate("Award a Badge"), 4, member.isCanAwardBadge());
        // Add Admin and Remove Admin exclude each other: when admin changes are allowed, isAdmin
        // picks one, so an admin member shows only Remove Admin.
        setupOption(rootView, R.id.dialog_memberOptions_admin_add, SchooxUtils.translate("Add as Admin"), 2, member.isCanBeAddedAsAdmin() && !member.isAdmin());
        setupOption(rootView, R.id.dialog_memberOptions_admin_remove, SchooxUtils.translate("Remove Admin"), 3, member.isCanBeAddedAsAdmin() && member.isAdmin());
        // Removal is hidden for the current user, even when they have delete rights.
        setupOption(rootView, R.id.dialog_memberOptions_remove, SchooxUtils.translate("Remove from Group"), 1, member.isCanDeletePerson() && !member.isMe());

        return rootView;
    }
}
