/*
 * Loads a paged list of polls from the server, either one group's polls or the standalone ones,
 * and shows it through PollAdapter. onCreate reads the ids from the arguments, onCreateView binds
 * the views, and onActivityCreated starts the first load and registers a local broadcast receiver
 * for poll updates. Each PollsLoadTask appends its page to the shared polls list and stores
 * hasMore and the next offset from the response. setupList then either builds the adapter on the
 * first pass or only refreshes it. Load-more requests reuse the stored offset, broadcasts swap a
 * changed poll in place, and taps either open the poll screen or show a snackbar.
 */
package core.schoox.standalone_polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.QuizSummary;
import core.schoox.polls.Activity_Poll;
import core.schoox.polls.PollInfo;
import core.schoox.utils.ApiClient;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class StandalonePollsFragment extends Fragment
        implements LoadMoreListView.LoadMoreListener, PollAdapter.OnPollClickListener {
    
    /**
     * A groupId of -1 selects the standalone action, and any other value requests that group's
     * polls. acadId starts at 0.
     */
    private int acadId, groupId = -1;
    private String baseUrl = SchooxUtils.mobileApiUrl + "mobile/polls.php";
    /**
     * This list is shared by reference with the adapter. Loads append to it and broadcasts replace
     * its elements; it is never cleared here.
     */
    private ArrayList<QuizSummary> polls = new ArrayList<>();
    private PollAdapter adapter;
    /**
     * Appended to the request URL exactly as stored, with no encoding.
     */
    private String searchText = "";
    /**
     * The start of the next page, taken from the last response.
     */
    private int offset = 0;
    /**
     * Starts false and is overwritten after every successful response.
     */
    private boolean hasMore;
    private EditText editSearch;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button emptyView;
    
    /**
     * Creating the adapter once and only notifying afterwards keeps the adapter's load-more state
     * across pages. An empty list shows the empty-state button in place of the list.
     */
    private void setupList()
    {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PollAdapter(recyclerView, polls, getActivity(), this, this);
            recyclerView.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();
        
        if (polls == null || polls.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Once the server reports no further pages, the adapter stops asking for more when the end
        // of the list is reached.
        if (!hasMore)
            adapter.pauseLoadMore();
    }
    
    /**
     * Replaces the first poll whose id matches the broadcast one and leaves the rest alone. If
     * nothing matches, the list is unchanged but still refreshed.
     */
    private BroadcastReceiver pollUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // The "pollStatus" extra must hold a QuizSummary, because its id is read without a
            // null check.
            QuizSummary poll = (QuizSummary) intent.getSerializableExtra("pollStatus");
            for (int i = 0 ; i < polls.size() ; i++) {
                if (poll.getId() == polls.get(i).getId()) {
                    polls.set(i, poll);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Fetches one page on a background thread, then parses the result and updates the shared state
     * on the main thread in onPostExecute.
     */
    private class PollsLoadTask extends AsyncTask<String, Void, String> {
        
        PollsLoadTask() {
            // Empty constructor.
        }
        
        @Override
        protected String doInBackground(String... params) {
            String response = ApiClient.INSTANCE.executeGet(getActivity(), params[0], true);
            SchooxUtils.logDebug(response);
            return response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // The progress bar is hidden on every outcome, including a null result and parse
            // errors.
            progressBar.setVisibility(View.GONE);
            
            try {
                // A null response shows an error and returns before any state changes or
                // finishLoading is called.
                if (result == null) {
                    SchooxUtils.showNetworkError(getActivity());
                    return;
                }
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    // Each element of the "data" array is parsed and appended in server order
                    // after the polls already loaded.
                    for (int i = 0; i < json.optJSONArray("data").length(); i++) {
                        polls.add(QuizSummary.fromJson(json.optJSONArray("data").optJSONObject(i)));
                    }
                }
                // hasMore is true only when the key is present and holds true.
                hasMore = json.has("hasMore") && json.optBoolean("hasMore", false);
                // A missing offset or -1 from the server restarts paging from 0
                offset = json.has("sqlOffset") && json.optInt("sqlOffset") != -1 ? json.optInt("sqlOffset") : 0;
                // The adapter is still null after the first load, so finishLoading only runs for
                // later pages.
                if (adapter != null)
                    adapter.finishLoading();
                setupList();
                
            } catch (Exception e) {
                // A parse failure is logged and shown as a network error. Any fields that were not
                // yet assigned keep their previous values.
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    
    /**
     * For groupId 12, acadId 5 and offset 0 this requests baseUrl +
     * "?action=getGroupPolls&groupId=12&acadId=5&search=&offset=0".
     */
    private void loadPolls() {
        PollsLoadTask loader = new PollsLoadTask();
        String url = baseUrl + (groupId != -1
                ? "?action=getGroupPolls&groupId=" + groupId
                : "?action=getStandAlonePolls2")
                + "&acadId=" + acadId + "&search=" + searchText + "&offset=" + offset;
        loader.execute(url);
    }
    
    @Override
    public void onPollClick(QuizSummary pollSummary) {
        // The snackbar appears only when the poll can neither be taken nor have its stats viewed;
        // otherwise the poll opens.
        if (!pollSummary.isCanTakePoll() && !pollSummary.canViewStats())
            SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("This poll is not available"));
        else openPoll(pollSummary);
    }
    
    @Override
    public void onLoadMore() {
        // This builds the same URL as loadPolls, using the offset the last response stored.
        if (hasMore)
            new PollsLoadTask().execute(baseUrl + (groupId != -1
            ? "?action=getGroupPolls&groupId=" + groupId
            : "?action=getStandAlonePolls2")
            + "&acadId=" + acadId + "&search=" + searchText + "&offset=" + offset);
        else
            adapter.pauseLoadMore();
    }
    
    /**
     * Copies the summary into a PollInfo for Activity_Poll. Each setter takes the summary value
     * shown on its line, for example setType receives the question count.
     */
    private void openPoll(QuizSummary pollSummary) {
        PollInfo poll = new PollInfo();
        poll.setTitle(pollSummary.getTitle());
        poll.setId(pollSummary.getId());
        poll.setDescription(pollSummary.getDescription());
        poll.setType(pollSummary.getQuestionCount());
        poll.setStarted(pollSummary.isAttended());
        poll.setAnonymous(pollSummary.canViewStats());
        poll.setComplianceVisible(pollSummary.isCanTakePoll());
        
        Intent intent = new Intent(getActivity(), Activity_Poll.class);
        intent.putExtra("poll", poll);
        // The standalone flag is sent as true whether or not a group id is set.
        intent.putExtra("isStandalone", true);
        getActivity().startActivity(intent);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts before the receiver is registered.
        loadPolls();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update-standalone-poll");
        intentFilter.addAction("update-group-poll");
        // A single receiver is registered for both the standalone and the group update actions, on
        // the activity's LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pollUpdateReceiver, intentFilter);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments acadId stays 0 and groupId stays -1; a missing single key becomes -1.
        if (getArguments() != null) {
            acadId = getArguments().getInt("acadId", -1);
            groupId = getArguments().getInt("groupId", -1);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentStandalonePolls, container, false);
        
        editSearch = (EditText) view.findViewById(ViewIds.searchField);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.pollsList);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        emptyView = (Button) view.findViewById(ViewIds.noPollsButton);
        emptyView.setText(SchooxUtils.translate("No Polls available"));
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollUpdateReceiver);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads the ids only from the arguments, not from this bundle.
        outState.putInt("acadId", acadId);
        outState.putInt("groupId", groupId);
    }
}
