/*
 * Builds a list of email addresses in a dialog. The text field is checked on every change, and the
 * add button works only for a well-formed address. Each add appends to a list shared with
 * EmailListAdapter, and Done hands that same list to the host. onAttach picks up the host's
 * OnEmailsAddedListener before onCreateDialog builds the views. Removals made inside the adapter
 * change the same list, so the host receives exactly what is shown.
 */
package core.schoox.groups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class EmailInviteDialog extends AppCompatDialogFragment {

    private RecyclerView emailList;
    private EmailListAdapter emailAdapter;
    private EditText emailInput;
    private ImageButton addButton;
    private Button doneButton;
    private OnEmailsAddedListener listener;
    /**
     * Created in onCreateDialog and passed by reference to the adapter. The dialog and the adapter
     * both mutate this one list.
     */
    private ArrayList<String> emails;

    interface OnEmailsAddedListener {

        void onEmailsAdded(ArrayList<String> emails);
    }

    private TextWatcher emailWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setAddEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Enabled state is expressed only through the background drawable and the presence of a click
     * listener. The view's own enabled flag is never changed.
     */
    private void setAddEnabled(boolean enable) {

        addButton.setBackgroundResource(enable ? DrawableIds.add_enabled : DrawableIds.add_disabled);
        addButton.setOnClickListener(enable ? addClickListener : null);

    }

    private View.OnClickListener addClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is added as typed, with no duplicate check, so the same address can appear
            // more than once.
            emails.add(emailInput.getText().toString());
            // Clearing the field fires onTextChanged with empty text. That turns the add button
            // off until a new valid address is typed.
            emailInput.setText("");
            // The adapter already holds this same list, so setEmails here serves to trigger a
            // redraw.
            if (emailAdapter != null) emailAdapter.setEmails(emails);
        }
    };

    private View.OnClickListener doneClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the live list rather than a copy. This handler does not dismiss the dialog.
            listener.onEmailsAdded(emails);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the hosting context is checked, not a parent fragment. When the context does not
        // implement the interface, the listener stays null.
        if (context instanceof OnEmailsAddedListener) {
            listener=(OnEmailsAddedListener)context;
        }
        else {
            SchooxUtils.logDebug(context.toString() + " must implement OnEmailsAddedListener");
            SchooxUtils.showNetworkError(getActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView=LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_email_invite, null);
        AlertDialog dialog=new AlertDialog.Builder(getContext()).setView(dialogView).create();

        emailInput=(EditText)dialogView.findViewById(ViewIds.email_input);
        emailInput.setTypeface(SchooxUtils.typeface);
        emailInput.setHint(SchooxUtils.translate("Enter email address"));
        emailInput.addTextChangedListener(emailWatcher);

        addButton=(ImageButton)dialogView.findViewById(ViewIds.add_button);
        // Must come after addButton is looked up, because setAddEnabled dereferences it. The
        // button starts off because the field starts empty.
        setAddEnabled(false);

        emailList=(RecyclerView)dialogView.findViewById(ViewIds.email_list);

        doneButton=(Button)dialogView.findViewById(ViewIds.done_button);
        doneButton.setTypeface(SchooxUtils.typeface);
        doneButton.setText(SchooxUtils.translate("Done"));
        doneButton.setOnClickListener(doneClickListener);

        // The list is created here, so the add and Done handlers only work once the dialog has
        // been built.
        emails=new ArrayList<>();
        emailAdapter=new EmailListAdapter(getContext(), emails);
        final LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        emailList.setLayoutManager(layoutManager);
        emailList.setHasFixedSize(false);
        emailList.setAdapter(emailAdapter);

        return dialog;
    }
}
