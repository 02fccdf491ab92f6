/*
 * Shows a dialog with one text field, prefilled from the "message" argument, and an OK button that
 * hands the current text to a listener and then closes. The listener is found in a fixed order
 * across attach and create: a parent fragment first, then the host activity if it implements the
 * interface, then the target fragment. Callers should build the dialog through newInstance so that
 * the arguments bundle exists when onCreateDialog reads it.
 */
package core.schoox.content_library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class AddMessageDialog extends AppCompatDialogFragment {
    public static final String TAG = AddMessageDialog.class.getSimpleName();
    private Button okButton;
    private EditText messageInput;
    /**
     * Resolved in onAttach or, if still unset there, in onCreate; used only when OK is pressed.
     */
    private OnMessageAddedListener listener;

    public interface OnMessageAddedListener {
        void onMessageAdded(String message);
    }

    /**
     * Stores the initial text under the "message" key, which onCreateDialog copies into the input;
     * a null message leaves the field empty.
     */
    public static AddMessageDialog newInstance(String message) {
        AddMessageDialog dialog = new AddMessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment, if present, must implement the listener; otherwise the host activity
        // is used when it implements it.
        if (getParentFragment() != null) {
            // A parent fragment that does not implement the listener throws, even when the
            // activity implements it; the early return skips the activity check.
            try {
                listener = (OnMessageAddedListener) getParentFragment();
                return;
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment().toString() + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
            }
        }

        // Because of the instanceof test, an activity without the interface is skipped quietly and
        // the listener stays null for onCreate to resolve.
        if (getActivity() instanceof OnMessageAddedListener) {
            try {
                listener = (OnMessageAddedListener) getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString() + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so the target fragment is used only when neither a parent fragment
        // nor the activity supplied a listener.
        if (listener == null) {
            Fragment fragment = getTargetFragment();
            try {
                listener = (OnMessageAddedListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(fragment.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle arguments = getArguments();
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialogAddMessage, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        okButton = (Button) dialogView.findViewById(ViewIds.okButton);
        okButton.setText(SchooxUtils.translate("OK"));
        okButton.setTypeface(SchooxUtils.typeface);
        messageInput = (EditText) dialogView.findViewById(ViewIds.inputText);
        messageInput.setHint(SchooxUtils.translate("Add message"));
        messageInput.setTypeface(SchooxUtils.typeface);
        messageInput.setText(arguments.getString("message"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text exactly as typed, which may be empty, then dismisses the dialog.
                listener.onMessageAdded(messageInput.getText().toString());
                dismiss();
            }
        });
        return dialog;
    }
}
