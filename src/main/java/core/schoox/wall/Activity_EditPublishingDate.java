/*
 * Shows a date field, a clear icon and a Save button, with the field prefilled from the extras or
 * from the saved state. Tapping the field opens a date picker whose choice comes back through
 * onDateChosen as yyyy-MM-dd text. The clear icon empties the field. Save runs SaveDateTask, which
 * posts the field's text with the post and group ids to the wall endpoint. A response without an
 * "error" key finishes the screen with RESULT_OK; otherwise a network error shows and the screen
 * stays open.
 */
package core.schoox.wall;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Changes the publishing date of a scheduled post on a group's wall (an empty date publishes it
 * now); the wall reloads on RESULT_OK.
 */
public class Activity_EditPublishingDate extends SchooxActivity implements DatePickerFragment.DateSetListener {

    private int postId;
    private int groupId;
    private TextView dateView;
    private Button saveButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes first, then the extras, then an empty bundle, so missing ids read as
        // 0.
        Bundle args = savedInstanceState != null ? savedInstanceState
                : (getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        postId = args.getInt("postId");
        groupId = args.getInt("groupId");

        setContentView(LayoutIds.activity_edit_publishing_date);
        setActionBarTitle(SchooxUtils.translate("Edit Publishing Date"));

        ((TextView) findViewById(ViewIds.publishing_date_label)).setText(SchooxUtils.translate("Publishing Date"));
        ((TextView) findViewById(ViewIds.publishing_date_hint)).setText(SchooxUtils.translate("Leave date empty to post now"));
        dateView = (TextView) findViewById(ViewIds.publishing_date);
        dateView.setHint(SchooxUtils.translate("eg.2020-07-06"));
        // The empty default keeps a missing date as the "post now" case rather than null text.
        dateView.setText(args.getString("publishingDate", ""));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field's current text goes to the picker helper, along with this screen and
                // the fragment manager used to show the picker.
                DateUtils.showDatePickerToday(dateView.getText().toString(), Activity_EditPublishingDate.this, getSupportFragmentManager());
            }
        });
        ((ImageView) findViewById(ViewIds.clear_publishing_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateView.setText("");
            }
        });
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.GONE);
        saveButton = (Button) findViewById(ViewIds.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task. onPreExecute runs during execute() and disables the
                // button, so a second tap cannot start another one. The task is not passed to
                // addTask, so onPostExecute guards itself with isFinishing.
                new SaveDateTask().execute();
            }
        });
    }

    /**
     * Only the start is used. For example, dateStart 1594000000 becomes 1594000000000 milliseconds
     * before formatting.
     */
    @Override
    public void onDateChosen(long dateStart, long dateEnd) {
        // The picker gives seconds.
        dateView.setText(DateUtils.formatTimestamp(dateStart * 1000, "yyyy-MM-dd"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("postId", postId);
        outState.putInt("groupId", groupId);
        outState.putString("publishingDate", dateView.getText().toString());
    }

    private class SaveDateTask extends AsyncTask<Void, Void, String> {
        private final HashMap<String, String> params = new HashMap<>();

        @Override
        protected void onPreExecute() {
            saveButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // The field is read here on the main thread, because doInBackground runs on a worker
            // thread and must not touch views.
            params.put("type", "savePublishingDate");
            params.put("postId", String.valueOf(postId));
            params.put("wall", "group");
            params.put("theId", String.valueOf(groupId));
            // The user id comes from the stored auth prefs, and is an empty string when none is
            // stored.
            params.put("user", SchooxUtils.getAuthPrefs(Activity_EditPublishingDate.this).getString("userid", ""));
            params.put("publishingDate", dateView.getText().toString());
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs the POST off the main thread; its string result goes to onPostExecute.
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), SchooxUtils.mobileApiUrl + "stream/wall.php?", 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen that is already closing skips all view updates.
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            try {
                // Success means a non-null body that parses as a JSON object without an "error"
                // key. A body that fails to parse is logged and falls through to the network
                // error.
                if (result != null && !new JSONObject(result).has("error")) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            SchooxUtils.showNetworkError(Activity_EditPublishingDate.this);
        }
    }
}
