/*
 * Bottom sheet offering delete, archive and read-state options for one list position. Each of the
 * three states arrives as an int: -1 hides the option, 0 shows the forward action (Delete,
 * Archive, Mark Read) and 1 shows the reverse (Recover, Unarchive, Mark Unread). A tap sends the
 * matching action string with the position to the OptionsListener and then dismisses the sheet.
 * The states are read from the arguments into fields in onCreate, while newInstance sets the
 * listener directly on the instance.
 */
package core.schoox.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class MessageOptionsSheet extends BottomSheetDialogFragment {
    /**
     * Each option state uses -1 for hidden, 0 for the forward action and 1 for the reverse.
     */
    private int archived;
    private int deleted;
    private int read;
    /**
     * The list position is passed back unchanged so the listener can find the message.
     */
    private int position;
    private OptionsListener listener;

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any nonzero state sends the reverse action. For deleted = 2, no case matches in
            // onCreateView, so the label keeps the layout's text, yet a tap still sends
            // "recover_message".
            if (deleted == 0) {
                listener.onMessageAction(position, "delete_message");
            } else {
                listener.onMessageAction(position, "recover_message");
            }
            // Dismisses after reporting, whichever action was sent.
            dismiss();
        }
    };

    private View.OnClickListener archiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (archived == 0) {
                listener.onMessageAction(position, "archive_message");
            } else {
                listener.onMessageAction(position, "unarchive_message");
            }
            dismiss();
        }
    };

    private View.OnClickListener markReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (read == 0) {
                listener.onMessageAction(position, "mark_read");
            } else {
                listener.onMessageAction(position, "mark_unread");
            }
            dismiss();
        }
    };

    /**
     * Takes the position first, then the archive, delete and markRead states. All four ints go
     * into the arguments bundle, and the listener goes into a field.
     */
    public static MessageOptionsSheet newInstance(int position, int archive, int delete, int markRead, OptionsListener listener) {
        Bundle bundle = new Bundle();
        MessageOptionsSheet messageSheet = new MessageOptionsSheet();
        bundle.putInt("archive", archive);
        bundle.putInt("delete", delete);
        bundle.putInt("markRead", markRead);
        bundle.putInt("position", position);
        messageSheet.setArguments(bundle);
        messageSheet.setListener(listener);
        return messageSheet;
    }

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click listeners only see these states once onCreate has run.
        this.archived = getArguments().getInt("archive");
        this.deleted = getArguments().getInt("delete");
        this.read = getArguments().getInt("markRead");
        this.position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is returned for the dialog fragment to place.
        View layoutv = inflater.inflate(LayoutIds.message_options_sheet, null);
        TextView del = layoutv.findViewById(ViewIds.delete_option);
        del.setTypeface(SchooxUtils.typeface);
        // A state other than -1, 0 or 1 matches no case, leaving visibility and text as the layout
        // defines them.
        switch (deleted) {
            case -1:
                del.setVisibility(View.GONE);
                break;
            case 0:
                del.setVisibility(View.VISIBLE);
                del.setText(SchooxUtils.translate("Delete"));
                break;
            case 1:
                del.setVisibility(View.VISIBLE);
                del.setText(SchooxUtils.translate("Recover"));
                break;
        }
        // The click listener is attached even when the option is hidden, but a hidden view can't
        // be tapped.
        del.setOnClickListener(deleteClickListener);

        TextView arch = layoutv.findViewById(ViewIds.archive_option);
        arch.setTypeface(SchooxUtils.typeface);
        switch (archived) {
            case -1:
                arch.setVisibility(View.GONE);
                break;
            case 0:
                arch.setVisibility(View.VISIBLE);
                arch.setText(SchooxUtils.translate("Archive"));
                break;
            case 1:
                arch.setVisibility(View.VISIBLE);
                arch.setText(SchooxUtils.translate("Unarchive"));
                break;
        }
        arch.setOnClickListener(archiveClickListener);

        TextView mark_read = layoutv.findViewById(ViewIds.mark_read_option);
        mark_read.setTypeface(SchooxUtils.typeface);
        switch (read) {
            case -1:
                mark_read.setVisibility(View.GONE);
                break;
            case 0:
                mark_read.setVisibility(View.VISIBLE);
                mark_read.setText(SchooxUtils.translate("Mark Read"));
                break;
            case 1:
                mark_read.setVisibility(View.VISIBLE);
                mark_read.setText(SchooxUtils.translate("Mark Unread"));
                break;
        }
        mark_read.setOnClickListener(markReadClickListener);

        return layoutv;
    }

    /**
     * Receives the position and one of six action strings: delete, recover, archive, unarchive,
     * mark read or mark unread.
     */
    interface OptionsListener {
        void onMessageAction(int position, String action);
    }
}
