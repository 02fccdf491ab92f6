/*
 * Shows the pending join requests of one group and lets the user accept or reject each. onCreate
 * builds the list around the shared requests array and starts a RequestsTask with no member, which
 * loads the list. Each accept or reject callback from RequestListAdapter starts a RequestsTask
 * that carries that member. On a successful answer the member leaves the same array the adapter
 * reads, the empty text is updated, and a local "refreshGroupCard" broadcast goes out.
 */
package core.schoox.groups;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The requests to join a group, each with accept and reject; an answered request leaves the list
 * and the group card is refreshed.
 */
public class Activity_PendingRequests extends SchooxActivity implements RequestListAdapter.RequestActionListener {

    /**
     * Read from the "groupId" intent extra, 0 when absent, and sent with every request this screen
     * makes.
     */
    private int groupId;
    /**
     * Handed to RequestListAdapter in onCreate, so the list changes by clearing, filling or
     * removing here and then calling notifyDataSetChanged.
     */
    private final ArrayList<GroupMember> requests = new ArrayList<>();
    private RequestListAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("groupId", 0);
        setContentView(LayoutIds.activity_pending_requests);
        setToolbarTitle(SchooxUtils.translate("Pending Requests"));

        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        emptyText = (TextView) findViewById(ViewIds.emptyText);
        emptyText.setTypeface(SchooxUtils.typeface);
        emptyText.setText(SchooxUtils.translate("No pending requests"));
        RecyclerView list = (RecyclerView) findViewById(ViewIds.requestsList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RequestListAdapter(this, requests, true, true);
        list.setAdapter(adapter);

        // The first load: a null member makes the task fetch the list instead of answering a
        // request.
        new RequestsTask("getRequests", null).execute();
    }

    @Override
    public void onRequestAccepted(GroupMember member) {
        new RequestsTask("acceptRequest", member).execute();
    }

    @Override
    public void onRequestRejected(GroupMember member) {
        new RequestsTask("rejectRequest", member).execute();
    }

    /** Loads the requests (no member) or answers one request. */
    private class RequestsTask extends AsyncTask<Void, Void, String> {
        private final String action;
        private final GroupMember member;

        RequestsTask(String action, GroupMember member) {
            this.action = action;
            this.member = member;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The member decides the request: with none, user_id is left off. For example,
            // acceptRequest for user 42 in group 7 gives
            // ...action=acceptRequest&group_id=7&isMobile=1&user_id=42.
            String url = SchooxUtils.mobileApiUrl + "groups/actions/actions.php?action=" + action
                    + "&group_id=" + groupId + "&isMobile=1"
                    + (member != null ? "&user_id=" + member.getUserId() : "");
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply that arrives after the screen began finishing is dropped before any view is
            // touched.
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                // A null member means this was the load, so the list is replaced as a whole rather
                // than merged.
                if (member == null) {
                    requests.clear();
                    requests.addAll(GroupMember.parseList(json.optJSONArray("requests")));
                } else if (json.optString("result", "").equals("success")) {
                    // Only a "success" result removes the request and broadcasts; any other result
                    // keeps it listed and shows the error.
                    requests.remove(member);
                    LocalBroadcastManager.getInstance(Activity_PendingRequests.this).sendBroadcast(new android.content.Intent("refreshGroupCard"));
                } else {
                    SchooxUtils.showNetworkError(Activity_PendingRequests.this);
                }
                adapter.notifyDataSetChanged();
                // Runs after every parsed reply, so the empty text also appears when the last
                // request is answered.
                emptyText.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                // An unparsable reply lands here and leaves the list as it was.
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_PendingRequests.this);
            }
        }
    }
}
