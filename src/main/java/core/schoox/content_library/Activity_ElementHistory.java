/*
 * Loads one element's history with a GET to the library endpoint and shows each entry as a date
 * and text pair in a RecyclerView. The element id comes from the launch extras the first time and
 * from saved state after that, and onSaveInstanceState writes it back. The request runs as an
 * ApiClient.RequestTask. Its callback moves between the progress bar, the list and the empty text,
 * and onDestroy cancels the task.
 */
package core.schoox.content_library;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the history of one library element: each change with its date, newest first as the server
 * lists them.
 */
public class Activity_ElementHistory extends SchooxActivity {

    private int elementId;
    private RecyclerView historyList;
    private ProgressBar progressBar;
    private TextView emptyText;
    private AsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_element_history);

        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        historyList = (RecyclerView) findViewById(ViewIds.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        emptyText = (TextView) findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("No history yet"));

        setToolbarTitle(SchooxUtils.translate("History"));
        setupToolbar();

        // Bundle.getInt returns 0 for a missing key, so a launch without element_id requests the
        // history of element 0.
        elementId = savedInstanceState == null ? getIntent().getExtras().getInt("element_id") : savedInstanceState.getInt("element_id");

        // The task is kept in loadTask so onDestroy can cancel it. execute takes no URL because
        // HistoryLoadTask builds its own.
        loadTask = new HistoryLoadTask(new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                progressBar.setVisibility(View.VISIBLE);
                // List and empty text are both hidden while loading; onSuccess decides which one
                // appears.
                historyList.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Only the progress bar is handled here; which view is shown next is decided in
                // onSuccess.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A null response or one with no "data" array counts as a failure. An empty array
                // is a success and shows the empty text.
                JSONArray data = response == null ? null : response.optJSONArray("data");
                if (data == null) {
                    SchooxUtils.showNetworkError(Activity_ElementHistory.this);
                    return;
                }
                ArrayList<StringPair> items = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = data.optJSONObject(i);
                    // Entries that are not objects are skipped. A missing date or text becomes an
                    // empty string through optString.
                    if (entry == null) continue;
                    // First holds the date and second the HTML text of the change.
                    StringPair item = new StringPair();
                    item.setFirst(entry.optString("date"));
                    item.setSecond(entry.optString("text"));
                    items.add(item);
                }
                historyList.setAdapter(new Adapter_History(Activity_ElementHistory.this, items));
                // For example, three entries show the list, while zero entries hide it and show
                // "No history yet".
                historyList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                SchooxUtils.showNetworkError(Activity_ElementHistory.this);
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // A cancelled AsyncTask skips onPostExecute, and passing true also interrupts the
            // thread that runs the request.
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("element_id", elementId);
    }

    private class HistoryLoadTask extends ApiClient.RequestTask {
        HistoryLoadTask(ApiClient.RequestCallback callback) {
            super(callback);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Both ids are integers placed straight into the query string, so they need no
            // encoding.
            String url = SchooxUtils.mobileApiUrl + "mobile/library.php?action=getElementHistory"
                    + "&academyId=" + Application_Schoox.getInstance().getAcademy().getAcademyId()
                    + "&libraryElementId=" + elementId;
            return ApiClient.INSTANCE.executeGet(Activity_ElementHistory.this, url, true);
        }
    }
}
