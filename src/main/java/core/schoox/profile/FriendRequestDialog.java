/*
 * Dialog that sends a friend request with an optional message to one user in one academy. The ids
 * travel in the arguments bundle, and tapping Send disables the button and runs SendRequestTask.
 * That task POSTs in the background and then either notifies the parent fragment and dismisses, or
 * re-enables the button and shows a network error.
 */
package core.schoox.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestDialog extends AppCompatDialogFragment {

    public static final String TAG = FriendRequestDialog.class.getSimpleName();

    /**
     * Implemented by the parent fragment; called only after the server answers "success".
     */
    interface FriendRequestListener{
        void onRequestSent();
    }

    private FriendRequestListener listener;
    private Button sendButton;

    /**
     * The ids go in the arguments so they survive the dialog being recreated.
     */
    public static FriendRequestDialog newInstance(long academyId, long userId){
        FriendRequestDialog dialog = new FriendRequestDialog();
        Bundle args = new Bundle();
        args.putLong("academyId",academyId);
        args.putLong("userId",userId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the parent fragment, not the activity. A parent that does not
        // implement FriendRequestListener fails at attach time with ClassCastException.
        final Fragment fragment = getParentFragment();

        try {
            this.listener = (FriendRequestListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement Dialog_Sorting.OnClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_friend_request,container);
        final Bundle arguments = getArguments();
        sendButton = (Button) view.findViewById(ViewIds.send_button);
        sendButton.setTypeface(SchooxUtils.typeface);
        sendButton.setText(SchooxUtils.translate("Send Request"));
        final EditText messageInput = (EditText) view.findViewById(ViewIds.message_input);
        messageInput.setTypeface(SchooxUtils.typeface);
        messageInput.setHint(SchooxUtils.translate("Send a message"));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps repeated taps from starting more requests while one
                // is pending. Only the failure path in onPostExecute enables it again.
                sendButton.setEnabled(false);
                new SendRequestTask(arguments.getLong("academyId"), arguments.getLong("userId"), messageInput.getText().toString()).execute();
            }
        });

        TextView importantText = (TextView) view.findViewById(ViewIds.important_text);
        importantText.setTypeface(SchooxUtils.typeface);
        importantText.setText(SchooxUtils.translate("Important: Send a friendship request only to people you know well and who know you."));

        return view;
    }

    protected class SendRequestTask extends AsyncTask<String, String, String> {
        /**
         * The target userId is appended to this URL when the request is sent.
         */
        private String url = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=add_friend&userId=";

        private final long academyId;
        private final long userId;
        private final String message;

        public SendRequestTask(long academyId, long userId, String message) {
            this.academyId = academyId;
            this.userId = userId;
            this.message = message;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The body carries the message and the academy id. A JSONException is only printed,
            // and the request still goes out with whatever keys were added.
            final JSONObject json = new JSONObject();
            try {
                json.put("message", message);
                json.put("acadId", academyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs off the main thread; the returned string is handed to onPostExecute.
            String result = ApiClient.INSTANCE.executePost(getActivity(), url + userId, 0, null, json.toString(), true);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // A null or non-JSON response, a missing "result", or any value other than
                // "success" ends in the catch block.
                JSONObject obj = new JSONObject(result);
                if (!obj.has("result") || !obj.getString("result").equals("success"))
                    throw new RuntimeException();

                // The listener is told before the dialog dismisses and the snackbar appears.
                listener.onRequestSent();
                dismiss();
                SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Request Sent"));
            }
            catch (Exception e){
                sendButton.setEnabled(true);
                SchooxUtils.showNetworkError(getActivity());
            }
        }

    }
}
