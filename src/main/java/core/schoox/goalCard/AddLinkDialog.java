/*
 * Shows an alert dialog in which the user types or pastes a link and submits it with a fetch
 * button. The listener that receives the link is resolved in onAttach from the parent fragment, or
 * from the activity when there is none, and onCreate falls back to the target fragment only if
 * that left it null. onCreateDialog inflates the layout and wires both buttons to onClick; fetch
 * starts disabled and a text watcher enables it once the text is long enough.
 */
package core.schoox.goalCard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

/**
 * Dialog used to enter a link and submit it.
 */
public class AddLinkDialog extends androidx.appcompat.app.AppCompatDialogFragment implements View.OnClickListener, DialogInterface {
	/**
	 * Receives the raw text from the input field when fetch is tapped.
	 */
	public interface AddLinkListener {
		void onLinkSubmitted(String link);
	}
		
	public static final String TAG = AddLinkDialog.class.getSimpleName();
	
	/**
	 * Attaches an empty arguments bundle, so onCreate finds non-null arguments and groupId reads
	 * as 0 unless a caller adds a groupId entry.
	 */
	public static AddLinkDialog newInstance() {
		AddLinkDialog aldf = new AddLinkDialog();
		
		Bundle args = new Bundle();
		aldf.setArguments(args);
		
		return aldf;
	}
	    
	private int groupId;
		
	private Application_Schoox app;
	
	private Button fetchButton;
	private Button pasteButton;
	
	private EditText linkInput;
	
	private TextView hintText;
	
	private AddLinkListener listener;
	
	/**
	 * Enables or disables the fetch action.
	 */
	public void setFetchEnabled(boolean flag) {
		// Needs onCreateDialog to have run first, because fetchButton is only assigned there.
		fetchButton.setEnabled(flag);
	}
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// A dialog shown from a child fragment manager has a parent fragment, which then takes
		// priority over the activity.
		Fragment tf = getParentFragment();
		
		if (tf != null) {
			try {
				listener = (AddLinkListener) tf;
			} catch (ClassCastException e) {
		        throw new ClassCastException(tf.toString()
		                + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
		    }
		} else {
			FragmentActivity fa = getActivity();
			try {
				listener = (AddLinkListener) fa;
			} catch (ClassCastException e) {
		        // Here tf is null, so the hosting activity is named in the message.
		        throw new ClassCastException(fa.toString()
		                + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
		    }
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the fetch and paste buttons register this listener, so any other id is handled as
		// paste.
		if (v.getId() == ViewIds.btnFetch) {
			// Detaching and disabling before the callback stops repeated taps from submitting the
			// same link twice.
			fetchButton.setOnClickListener(null);
			fetchButton.setEnabled(false);
			
			String link = linkInput.getText().toString();

			listener.onLinkSubmitted(link);
		} else {
			// The clipboard text replaces the whole field, and the text watcher then recomputes
			// whether fetch is enabled.
			linkInput.setText(SchooxUtils.pasteFromClipboard(getContext(), pasteButton));
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) groupId = getArguments().getInt("groupId");
		
		// onAttach normally sets the listener, so the target fragment is consulted only when it
		// left the field null.
		if (listener == null) {
			Fragment tf = getTargetFragment();
			
			try {
				listener = (AddLinkListener) tf;
			} catch (ClassCastException e){
		        throw new ClassCastException(tf.toString()
		                + " must implement SchooxAlertDialogFragment.OnClickListener");
		    }
		}
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();

        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        final View v = LayoutInflater.from(context).inflate(LayoutIds.dialogAddLink, null);
		
		androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
							   .setView(v)
				   			   .create();

		app = (Application_Schoox) context.getApplicationContext();

		fetchButton = v.findViewById(ViewIds.btnFetch);
		fetchButton.setText(SchooxUtils.translate("Fetch"));
		fetchButton.setTypeface(SchooxUtils.typeface);

		pasteButton = v.findViewById(ViewIds.btnPaste);
		pasteButton.setText(SchooxUtils.translate("Paste"));
		pasteButton.setTypeface(SchooxUtils.typeface);

		linkInput = v.findViewById(ViewIds.etLink);
		linkInput.setTypeface(SchooxUtils.typeface);
		linkInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fetch is enabled only for text longer than 3 characters, so an empty field
				// disables it.
				fetchButton.setEnabled(!TextUtils.isEmpty(s) && s.toString().length() > 3);
			}

			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		linkInput.setHint("http://");
		
		// Starts disabled since the field starts empty; for example typing "abcd" (4 characters)
		// enables it, while "abc" does not.
		fetchButton.setEnabled(false);
		fetchButton.setOnClickListener(this);
		pasteButton.setOnClickListener(this);
		
		hintText = v.findViewById(ViewIds.tvHint);
		hintText.setText(SchooxUtils.translate("Discovered an interesting resource? Be the first to submit it!"));
		hintText.setTypeface(SchooxUtils.typeface);
		
		// Lets back press and outside taps dismiss the dialog.
		setCancelable(true);
		onCancel(this);
		
		return alertDialog;
	}


	/**
	 * Required by DialogInterface and does nothing; dismiss is satisfied by the DialogFragment
	 * method.
	 */
	@Override
	public void cancel() { }
}
