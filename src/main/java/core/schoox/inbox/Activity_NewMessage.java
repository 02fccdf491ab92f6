/*
 * Composes and sends an inbox message. When launched with a nonzero userId, that single recipient
 * is preset and the picker is hidden. Otherwise it loads people from the autocomplete endpoint and
 * shows them through FriendAdapter, whose select and deselect callbacks maintain selectedIds.
 * Typing in the search field re-queries after a 500 ms pause. Sending validates the subject and
 * message, disables the button and posts the form with every selected id, and the activity
 * finishes when the response reports success. ComposeTask runs both the lookup and the submit, and
 * its type decides which one.
 */
package core.schoox.inbox;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class Activity_NewMessage extends SchooxActivity implements FriendAdapter.SelectionListener {

    /**
     * The autocomplete URL is requested with GET, adding acadId and an optional URL-encoded q; the
     * submit URL receives the form as a POST.
     */
    private static String autocompleteUrl = SchooxUtils.mobileApiUrl + "mailbox/include/autocomplete_new.php";
    private static String submitUrl = SchooxUtils.mobileApiUrl + "mailbox/include/submit_compose.php";
    /**
     * ComposeTask compares its type only with searchType, so any other value, including
     * submitType, runs the submit branch.
     */
    private static int searchType = 0;
    /**
     * A value of 0 means no preset recipient; any other value is added to selectedIds as the only
     * recipient.
     */
    private long userId;
    private static int submitType = 1;
    private EditText subjectField;
    private EditText messageField;
    private EditText searchField;
    private RelativeLayout shareLayout;
    private RelativeLayout composeLayout;
    private RelativeLayout searchBar;
    private ImageView clearButton;
    private ProgressBar progressBar;
    private ApiParser apiClient;
    private TextView shareLabel;
    private TextView selectedCount;
    private TextView friendsLabel;
    private ImageButton sendButton;
    private RecyclerView recipientList;
    private NestedScrollView scrollView;
    private Button emptyView;
    /**
     * Ids are kept as strings because they are sent as the receivers[i] form values and matched
     * against list entries by string comparison.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private FriendAdapter adapter;

    /**
     * The selection bar with the count and the send button are shown or hidden together; the count
     * is refreshed only when the bar is visible.
     */
    private void updateSelectionUi(boolean hasSelection) {
        searchBar.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
        if (hasSelection) {
            selectedCount.setText(String.valueOf(selectedIds.size()));
        }
    }

    /**
     * Only exactly empty text counts as missing, so whitespace passes. If both fields are empty,
     * one combined prompt is shown; if only one is empty, that field is named. For example,
     * subject "Hi" with an empty message shows "Please add message".
     */
    private boolean isInputValid() {
        if (subjectField.getText().toString().equals("") && messageField.getText().toString().equals("")) {
            SchooxUtils.showSnackbar(this, "Please add subject and message");
            return false;
        }
        if (subjectField.getText().toString().equals("") || messageField.getText().toString().equals("")) {
            SchooxUtils.showSnackbar(this, subjectField.getText().toString().equals("") ? "Please add subject" : "Please add message");
            return false;
        }
        return true;
    }

    /**
     * In search mode the recipients layout is pinned to the parent top and fills the screen while
     * the share layout is hidden. In normal mode it sits below the share layout again. Callers
     * toggle shareLayout visibility together with this call. Scrolling back to the top keeps the
     * moved list's first rows in view.
     */
    private void setSearchMode(boolean enabled) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(enabled ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (!enabled) {
            params.addRule(RelativeLayout.BELOW, ViewIds.share_layout);
        }
        composeLayout.setLayoutParams(params);
        scrollView.scrollTo(0, 0);
    }

    private void showRecipients(ArrayList<TrainingEvaluation> items) {
        // Each fetch builds new model objects, so ticks are restored by marking every person whose
        // id is already in selectedIds. The completed flag doubles as the checked state that
        // FriendAdapter draws.
        if (selectedIds != null && !selectedIds.isEmpty() && items != null && !items.isEmpty()) {
            for (TrainingEvaluation person : items) {
                for (String selectedId : selectedIds) {
                    if (selectedId.equalsIgnoreCase(String.valueOf(person.getId()))) {
                        person.setCompleted(true);
                        // One match is enough to tick a person, so the inner loop stops there.
                        break;
                    }
                }
            }
        }
        recipientList.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recipientList.setLayoutManager(layoutManager);
        // A new adapter is built for every result set; earlier choices survive only through
        // selectedIds and the marking above.
        adapter = new FriendAdapter(items, this);
        recipientList.setAdapter(adapter);
        // Nested scrolling is turned off so the list scrolls as part of the outer NestedScrollView
        // instead of on its own.
        recipientList.setNestedScrollingEnabled(false);
    }

    private void loadFriends() {
        // A null query omits the q parameter, so the endpoint is asked for the unfiltered list.
        new ComposeTask(searchType, null).execute();
    }

    private void sendMessage() {
        new ComposeTask(submitType, null).execute();
    }

    @Override
    public void onRecipientSelected(TrainingEvaluation model) {
        selectedIds.add(String.valueOf(model.getId()));
        updateSelectionUi(selectedIds.size() > 0);
    }

    @Override
    public void onRecipientDeselected(TrainingEvaluation model) {
        // ArrayList.remove(Object) drops the first string equal to this id.
        selectedIds.remove(String.valueOf(model.getId()));
        updateSelectionUi(selectedIds.size() > 0);
    }

    @Override
    public void onBackPressed() {
        // While the search field is in search mode (share layout hidden), back returns to the
        // compose view instead of leaving the activity.
        if (shareLayout.getVisibility() == View.GONE) {
            shareLayout.setVisibility(View.VISIBLE);
            setSearchMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    private void loadUserId(Bundle savedInstanceState) {
        try {
            // A null bundle throws here and is caught, leaving 0. Missing extras therefore fall
            // back to picker mode.
            userId = savedInstanceState.getLong("userId", 0L);
        } catch (Throwable e) {
            userId = 0L;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_new_message);
        // On a fresh launch the recipient comes from the intent extras; on recreation it comes
        // from the saved state.
        loadUserId(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        setToolbarTitle(SchooxUtils.translate("New message"));
        initToolbar();
        apiClient = new ApiParser(this);
        subjectField = (EditText) findViewById(ViewIds.subject_input);
        subjectField.setTypeface(SchooxUtils.typeface);
        subjectField.setHint(SchooxUtils.translate("Subject"));
        messageField = (EditText) findViewById(ViewIds.message_input);
        messageField.setTypeface(SchooxUtils.typeface);
        messageField.setHint(SchooxUtils.translate("Write a message…"));
        searchField = (EditText) findViewById(ViewIds.search_input);
        searchField.setTypeface(SchooxUtils.typeface);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the first focus while the share layout is visible switches to search mode;
                // later focus changes do nothing.
                if (hasFocus && shareLayout.getVisibility() == View.VISIBLE) {
                    shareLayout.setVisibility(View.GONE);
                    setSearchMode(true);
                }
            }
        });
        searchField.addTextChangedListener(searchWatcher);
        shareLayout = (RelativeLayout) findViewById(ViewIds.share_layout);
        composeLayout = (RelativeLayout) findViewById(ViewIds.recipients_layout);
        searchBar = (RelativeLayout) findViewById(ViewIds.selection_bar);
        clearButton = (ImageView) findViewById(ViewIds.clear_search);
        clearButton.setOnClickListener(clearClickListener);
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        shareLabel = (TextView) findViewById(ViewIds.share_label);
        shareLabel.setTypeface(SchooxUtils.typeface);
        shareLabel.setText(SchooxUtils.translate("Share it to"));
        selectedCount = (TextView) findViewById(ViewIds.selected_count);
        selectedCount.setTypeface(SchooxUtils.typeface);
        friendsLabel = (TextView) findViewById(ViewIds.friends_label);
        friendsLabel.setTypeface(SchooxUtils.typeface);
        friendsLabel.setText(SchooxUtils.translate("friends"));
        sendButton = (ImageButton) findViewById(ViewIds.send_button);
        sendButton.setOnClickListener(sendClickListener);
        scrollView = (NestedScrollView) findViewById(ViewIds.scroll_view);
        recipientList = (RecyclerView) findViewById(ViewIds.recipient_list);
        emptyView = (Button) findViewById(ViewIds.empty_button);
        emptyView.setTypeface(SchooxUtils.typeface);
        emptyView.setText(SchooxUtils.translate("No friends found"));
        // With no preset recipient the list is fetched. With one, the id is preselected and the
        // picker hidden, and the following update shows the send button at once.
        if (userId == 0L) {
            loadFriends();
        } else {
            selectedIds.add(String.valueOf(userId));
            composeLayout.setVisibility(View.GONE);
        }
        updateSelectionUi(selectedIds.size() > 0);
    }

    /**
     * Each edit schedules a check 500 ms later that fires only if the field still holds the same
     * text, so a burst of typing yields at most one request. Empty text reloads the full list, one
     * or two characters send nothing, and three or more search. For example, typing "ann" quickly
     * leaves only the "ann" check matching, which then runs a search for "ann".
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String query = s.toString();
            if (s.length() == 0) {
                // A Handler created without a looper argument binds to the current thread's
                // looper, so the delayed check runs on the thread that delivered the text change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (query.equals(searchField.getText().toString())) {
                            new ComposeTask(searchType, null).execute();
                        }
                    }
                }, 500L);
            }
            if (s.length() > 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (query.equals(searchField.getText().toString())) {
                            new ComposeTask(searchType, query).execute();
                        }
                    }
                }, 500L);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * onPreExecute runs on the UI thread and either shows the spinner or snapshots the form into
     * params. doInBackground then performs the request off the UI thread. onPostExecute updates
     * the views with the result. params is filled before the background step because the field
     * values are read there.
     */
    private class ComposeTask extends AsyncTask<Void, Void, Object> {
        private int type;
        private final String searchQuery;
        private HashMap<String, String> params;

        ComposeTask(int type, String query) {
            this.type = type;
            this.searchQuery = query;
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            // This URL is built for both types but used only by the lookup; the submit goes to
            // submitUrl.
            String url = autocompleteUrl + "?acadId=" + Application_Schoox.getInstance().getAcademy().getId();
            if (searchQuery != null) {
                try {
                    // Java guarantees UTF-8 support, so the raw-query fallback below is not
                    // reached in practice.
                    url += "&q=" + URLEncoder.encode(searchQuery, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    url += "&q=" + searchQuery;
                }
            }
            Object result;
            if (type == searchType) {
                result = ApiClient.INSTANCE.executeGet(Activity_NewMessage.this, url, true);
            } else {
                result = ApiClient.INSTANCE.executePost(Activity_NewMessage.this, submitUrl, 1, params, null, true);
            }
            // A null result is passed through unchanged so onPostExecute can treat it as a network
            // failure.
            if (result != null) {
                if (type == searchType) {
                    // Only lookup responses are parsed into a recipient list; a submit response
                    // stays a raw string for the success check.
                    result = apiClient.parseRecipients((String) result);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // On failure only the part of the UI this request changed is reset: the spinner
                // for a lookup, or the send button for a submit.
                if (result == null) {
                    if (type == searchType) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        sendButton.setEnabled(true);
                    }
                    SchooxUtils.showNetworkError(Activity_NewMessage.this);
                    return;
                }
                if (type == searchType) {
                    progressBar.setVisibility(View.GONE);
                    // An empty result hides the list and shows the "No friends found" button in
                    // its place.
                    if (((ArrayList) result).size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        showRecipients((ArrayList) result);
                    } else {
                        recipientList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    sendButton.setEnabled(true);
                    String response = (String) result;
                    // Success is decided by substring only: the body must contain both "result"
                    // and "success".
                    if (response.contains("result") && response.contains("success")) {
                        finish();
                    } else {
                        SchooxUtils.showNetworkError(Activity_NewMessage.this);
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the result, such as an unexpected result type, is
                // logged and shown as a network error.
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_NewMessage.this);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (type == searchType) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                params = new HashMap<>();
                params.put("subject", subjectField.getText().toString());
                params.put("message", messageField.getText().toString());
                // Recipients become indexed keys; for example, selected ids "12" and "40" give
                // receivers[0]=12 and receivers[1]=40.
                for (int i = 0; i < selectedIds.size(); i++) {
                    params.put("receivers[" + i + "]", selectedIds.get(i));
                }
                params.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
            }
        }
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Emptying the field also triggers the watcher, which reloads the full list after its
            // 500 ms delay.
            searchField.setText("");
            if (shareLayout.getVisibility() == View.GONE) {
                shareLayout.setVisibility(View.VISIBLE);
                setSearchMode(false);
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isInputValid()) {
                // The button stays disabled until onPostExecute re-enables it, which blocks a
                // second submit while one is in flight.
                v.setEnabled(false);
                sendMessage();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Unlike the back key, the up arrow always leaves, even in search mode.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the preset recipient is saved; loadUserId reads it back in onCreate.
        outState.putLong("userId", userId);
        super.onSaveInstanceState(outState);
    }
}
