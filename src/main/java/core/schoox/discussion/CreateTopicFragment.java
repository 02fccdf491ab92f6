/*
 * Dialog that collects a title and a first comment, then posts a new discussion topic to the
 * mobile API for either a group or a course. The create button stays disabled until both fields
 * hold text. A click disables it, builds the JSON body and hands it to CreateTopicTask, whose
 * onPostExecute re-enables it and then either notifies the listener and dismisses, or shows a
 * network error and keeps the dialog open. The ids live in the fragment arguments and survive
 * recreation, while the listener is a plain field that may have to be recovered from the parent
 * fragment.
 */
package core.schoox.discussion;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTopicFragment extends AppCompatDialogFragment {

    /**
     * The ids go in the arguments; the listener is a field, which a recreated fragment takes from
     * its parent fragment when that is a listener.
     */
    public static CreateTopicFragment newInstance(Context context, CreateTopicListener listener, int courseId, int groupId) {

        CreateTopicFragment f = new CreateTopicFragment();
        f.listener = listener;
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putInt("groupId", groupId);
        f.setArguments(args);
        return f;
    }

    /**
     * Not stored in the arguments, so it is null after the system recreates the fragment unless
     * onCreateView finds a parent fragment that implements the interface.
     */
    private CreateTopicListener listener;
    private int courseId;
    private int groupId;

    private EditText titleInput;
    private EditText commentInput;
    private Button createButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;
        // Read back from the arguments on each view creation so a recreated fragment still knows
        // its target; a missing key gives 0.
        courseId = getArguments().getInt("courseId");
        groupId = getArguments().getInt("groupId");
        if (listener == null && getParentFragment() instanceof CreateTopicListener) listener = (CreateTopicListener) getParentFragment();

        v = inflater.inflate(LayoutIds.createTopicDialog, container);

        titleInput = (EditText) v.findViewById(ViewIds.title);
        titleInput.setTypeface(SchooxUtils.typeface);
        titleInput.addTextChangedListener(textWatcher);
        titleInput.setHint(SchooxUtils.translate("Title"));

        commentInput = (EditText) v.findViewById(ViewIds.comment);
        commentInput.setTypeface(SchooxUtils.typeface);
        commentInput.setHint(SchooxUtils.translate("Add here the first comment"));

        commentInput.addTextChangedListener(textWatcher);

        createButton = (Button) v.findViewById(ViewIds.createButton);
        createButton.setTypeface(SchooxUtils.typeface);
        createButton.setText(SchooxUtils.translate("Create"));
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Disabled before posting so repeated taps cannot send the same topic twice;
                // onPostExecute turns it back on.
                createButton.setEnabled(false);
                String serverUrl = SchooxUtils.mobileApiUrl + "mobile/discussionBoard.php";
                JSONObject toPost = new JSONObject();
                try {
                    // A positive groupId picks the group action and sends only groupId; otherwise
                    // courseId is sent. For example, groupId 0 and courseId 12 yield action
                    // create_topic with courseId 12.
                    if (groupId > 0) {
                        toPost.put("action", "create_topic_group");
                        toPost.put("title", titleInput.getText().toString());
                        // Line breaks become HTML breaks for the server, so a comment typed as two
                        // lines "a" and "b" is sent as "a<br />b"; the title is sent unchanged.
                        toPost.put("comment", commentInput.getText().toString().replaceAll("\n", "<br />"));
                        toPost.put("groupId", groupId);
                    } else {
                        toPost.put("action", "create_topic");
                        toPost.put("title", titleInput.getText().toString());
                        toPost.put("comment", commentInput.getText().toString().replaceAll("\n", "<br />"));
                        toPost.put("courseId", courseId);
                    }
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                    return;
                }

                new CreateTopicTask().execute(serverUrl, toPost.toString());
            }
        });

        // Stays disabled until the textWatcher sees text in both fields.
        createButton.setEnabled(false);

        return v;
    }

    /**
     * Runs the POST off the main thread: doInBackground gets the URL as params[0] and the JSON
     * body as params[1], and returns the raw response body.
     */
    protected class CreateTopicTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseBody;

            responseBody = ApiClient.INSTANCE.executePost(getActivity(), params[0], 0, null, params[1], true);
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog may have been dismissed or detached while the request ran, and
            // getActivity() returns null once detached, so the result is dropped.
            if (!isAdded()) {
                return;
            }

            createButton.setEnabled(true);
            if (result == null || StringUtils.isNullOrEmpty(result)) {
                SchooxUtils.showNetworkError(getActivity());
                return;
            }

            try {
                JSONObject response;

                response = new JSONObject(result);
                // Only a "result" of "success" counts. A success that carries neither
                // needsApproval true nor a data object is still shown as a network error, and the
                // dialog stays open.
                if (response.has("result") && response.getString("result").equals("success")) {
                    // The topic awaits moderation, so there is no summary to add; the listener is
                    // only told that approval is pending.
                    if (response.has("needsApproval") && response.optBoolean("needsApproval", false)) {
                        if (listener != null) listener.onNeedsApproval();
                        dismiss();
                    } else if (response.has("data")) {
                        JSONObject main;
                        DiscussionSummary newTopic;

                        main = response.getJSONObject("data");
                        newTopic = DiscussionParser.parseSummary(main);

                        if (listener != null) listener.onTopicCreated(newTopic);
                        // Lets other screens showing the group card reload it; sent after the
                        // listener has received the new topic.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateGroupCard")); //Refresh the group card
                        dismiss();
                    } else {
                        SchooxUtils.showNetworkError(getActivity());
                    }
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }

            } catch (JSONException e) {
                SchooxUtils.showNetworkError(getActivity());
            }
        }
    }

    /**
     * Shared by both inputs, so a change in either one re-checks both. Title "Hi" with an empty
     * comment keeps the button disabled, and typing one comment character enables it.
     */
    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (titleInput.getText().length() > 0 && commentInput.getText().length() > 0) {
                createButton.setEnabled(true);
            } else {
                createButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

    };

    /**
     * Callbacks for a successful create: onTopicCreated carries the parsed summary, while
     * onNeedsApproval means the server accepted the topic but holds it for approval.
     */
    public interface CreateTopicListener {
        void onTopicCreated(DiscussionSummary newTopic);

        void onNeedsApproval();
    }
}
