/*
 * Bottom sheet that offers "Remove for Myself" and "Delete for Everyone" for one message, showing
 * each row only when its flag allows it. A tap reports the option string and the message id to the
 * listener, then closes the sheet. With no listener a tap only closes it. The strings
 * "delete_for_me" and "delete_for_all" are the values AnnouncementsFragment.onDeleteOption
 * switches on.
 */
package core.schoox.announcements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class DeleteMessageDialog extends BottomSheetDialogFragment {

    private TextView removeForMeView;
    private TextView removeForAllView;
    private DeleteOptionListener listener;
    private boolean canDeleteForMe;
    private boolean canDeleteForAll;
    private long messageId;

    public interface DeleteOptionListener {
        void onDeleteOption(String option, long id);
    }

    public DeleteMessageDialog() {
    }

    /**
     * The flags and the message id travel in the arguments, so a sheet rebuilt by the framework
     * through the no-argument constructor keeps them. The listener lives only in a field; a
     * rebuilt sheet takes the host activity when that is a listener, else a tap only closes it.
     */
    DeleteMessageDialog(DeleteOptionListener listener, boolean canDeleteForMe, boolean canDeleteForAll, long messageId) {
        this.listener = listener;
        Bundle args = new Bundle();
        args.putBoolean("canDeleteForMe", canDeleteForMe);
        args.putBoolean("canDeleteForAll", canDeleteForAll);
        args.putLong("messageId", messageId);
        setArguments(args);
    }

    private void bindViews(View v) {
        removeForMeView = v.findViewById(ViewIds.removeForMyself);
        removeForAllView = v.findViewById(ViewIds.deleteForEveryone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(LayoutIds.bottomSheetDeleteMessage, container,
                false);
        bindViews(v);
        // These fields are filled only here, so they hold the argument values only once the view
        // has been created.
        canDeleteForMe = getArguments().getBoolean("canDeleteForMe");
        canDeleteForAll = getArguments().getBoolean("canDeleteForAll");
        messageId = getArguments().getLong("messageId");
        if (listener == null && getActivity() instanceof DeleteOptionListener) {
            listener = (DeleteOptionListener) getActivity();
        }

        removeForMeView.setText(SchooxUtils.translate("Remove for Myself"));
        // With both flags false, the sheet opens with neither option visible.
        removeForMeView.setVisibility(canDeleteForMe ? View.VISIBLE : View.GONE);
        removeForMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteOption("delete_for_me", messageId);
                }
                // The sheet closes whether or not a listener was found.
                dismiss();
            }
        });

        removeForAllView.setText(SchooxUtils.translate("Delete for Everyone"));
        removeForAllView.setVisibility(canDeleteForAll ? View.VISIBLE : View.GONE);
        removeForAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteOption("delete_for_all", messageId);
                }
                dismiss();
            }
        });
        return v;
    }
}
