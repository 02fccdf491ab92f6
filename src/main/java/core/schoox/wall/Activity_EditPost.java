/*
 * Builds the edit screen in code: a padded vertical layout with a multi-line input holding the
 * post's message, a Save button and a hidden spinner. The group id, post id and message come from
 * the saved state when the screen is recreated, and from the intent extras otherwise.
 * onSaveInstanceState writes back the same three keys, so typed text survives recreation. Save
 * checks for non-blank text and a connection, then starts a SavePostStatusTask whose callbacks
 * toggle the button and spinner and finish with RESULT_OK on success.
 */
package core.schoox.wall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

/**
 * Edits the text of a post on a group's wall. The wall opens it with the post and its current
 * message; the new text is saved as the post's status and the wall reloads on RESULT_OK.
 */
public class Activity_EditPost extends SchooxActivity {

    private int groupId;
    private int postId;
    private EditText messageInput;
    private Button saveButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the extras, so after recreation the user's edited text replaces
        // the original message. With neither bundle, an empty one is used, so both ids read as 0
        // and the message as null.
        Bundle args = savedInstanceState != null ? savedInstanceState
                : (getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        groupId = args.getInt("groupId");
        postId = args.getInt("postId");
        String message = args.getString("message");

        int padding = SchooxUtils.dpToPxForContext(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        messageInput = new EditText(this);
        messageInput.setTypeface(SchooxUtils.typeface);
        messageInput.setMinLines(4);
        messageInput.setHint(SchooxUtils.translate("Write something..."));
        if (message != null)
            messageInput.setText(message);
        root.addView(messageInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        saveButton = new Button(this);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setActionBarTitle(SchooxUtils.translate("Edit Post"));
    }

    private void save() {
        String text = messageInput.getText().toString();
        // Text made only of whitespace counts as empty, yet the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(text.trim())) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Please write something"));
            return;
        }
        if (!SchooxUtils.isOnline()) {
            SchooxUtils.showNetworkError(this);
            return;
        }
        long academyId = Application_Schoox.getInstance().getAcademy().getId();
        // execute() runs before addTask, so the base screen keeps an already started task and
        // cancels it on destroy if it is still running.
        addTask(new SavePostStatusTask(academyId, text, postId, groupId, SchooxUtils.getUserId(), new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                saveButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {
                // Re-enables Save so the user can try again.
                saveButton.setEnabled(true);
                SchooxUtils.showNetworkError(Activity_EditPost.this);
            }
        }).execute());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupId", groupId);
        outState.putInt("postId", postId);
        outState.putString("message", messageInput.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow always acts as the back key here, even if back navigation was never
        // enabled on the base screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
