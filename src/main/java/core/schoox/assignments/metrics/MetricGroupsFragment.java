/*
 * Lists metric groups page by page from the server, with search and infinite scroll, and opens a
 * per-group picker when a group is tapped. onCreateView builds the views and fetches the first
 * page. Scrolling near the end calls loadMoreGroups, and typing calls search after a pause; both
 * end in fetchGroups. Each reply goes through handleGroupsResponse, which replaces the list for
 * offset 0 and appends otherwise. The selection list is set by the host activity and only passed
 * on to the picker, whose result reaches the activity under request code 111.
 */
package core.schoox.assignments.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MetricGroupsFragment extends CategoryFragment implements GroupMetricsAdapter.OnGroupSelectedListener {
    private RecyclerView recyclerView;
    private GroupMetricsAdapter adapter;
    private RelativeLayout loadingView;
    private RelativeLayout emptyView;
    private ArrayList<MetricsItem> selectedMetrics = new ArrayList<>();
    private ArrayList<MetricsGroup> groups;
    private String searchQuery = "";
    /**
     * Set from each reply's isMore flag and cleared on a null or empty result; loadMoreGroups does
     * nothing while it is false.
     */
    private boolean hasMoreResults;
    private Handler handler;
    /**
     * A pending delayed search runs only after this time; each qualifying keystroke moves it one
     * second ahead.
     */
    private long lastSearchTime;
    /**
     * Bumped for each offset-0 fetch; a callback whose captured value differs belongs to an older
     * search and is dropped. Example: searching "abcd" uses generation 3, then clearing the box
     * uses 4, so a late reply for 3 is ignored. Page loads keep the current value, so they are
     * dropped only if a new search starts first.
     */
    private int fetchGeneration;

    private void fetchGroups(final int offset, String search, boolean showLoading){
        setLoading(showLoading);
        if(offset == 0){
            fetchGeneration++;
        }
        final int generation = fetchGeneration;

        GroupsPageTask pageTask = new GroupsPageTask(Application_Schoox.getInstance().getAcademy().getId(), search, offset, new ApiClient.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(generation != fetchGeneration){
                    return;
                }
                GroupsResult result = GroupsResult.parse(response);
                handleGroupsResponse(result, offset);
            }

            @Override
            public void onError(String error) {
                if(generation != fetchGeneration){
                    return;
                }
                // Spinner and footer are hidden, but hasMoreResults keeps its value, so a later
                // scroll can request the same page again.
                setLoading(false);
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
                SchooxUtils.showNetworkError(getActivity());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onStarted() {

            }
        });
        pageTask.execute();
    }

    private void initViews(View root){
        loadingView = (RelativeLayout) root.findViewById(ViewIds.loadingLayout);
        emptyView = (RelativeLayout) root.findViewById(ViewIds.emptyLayout);
        ((TextView)root.findViewById(ViewIds.emptyText)).setText(SchooxUtils.translate("No metric groups to show"));
        ((TextView)root.findViewById(ViewIds.instructionsText)).setText(SchooxUtils.translate("Select group of metrics or a subset of metrics from more groups."));

        adapter = new GroupMetricsAdapter(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) root.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
                // getItemCount and findLastVisibleItemPosition are layout-manager calls; the
                // adapter's footer flag and hasMoreResults keep this from requesting more than once
                // at a time.
                int totalItems = layoutManager.getItemCount();
                int triggerCount = 5;
                // Example: with 20 rows and row 15 the last one visible, 20 <= 15 + 5, so the next
                // page is requested at offset 20.
                if(totalItems <= layoutManager.findLastVisibleItemPosition() + triggerCount && !adapter.isFooterVisible()){
                    loadMoreGroups(totalItems);
                }
            }
        });

        handler = new Handler();

        EditText searchEdit = root.findViewById(ViewIds.searchEdit);
        searchEdit.setHint(SchooxUtils.translate("Search"));
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged( Editable s ) {}
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
            public void onTextChanged( final CharSequence s, int start, int before, int count ) {
                // Queries of one to three characters start no search; an empty box reloads the
                // unfiltered first page.
                if(adapter != null && (s.length() > 3 ||  s.length() == 0)) {
                    // Search only once typing has paused for a second
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    handler.postDelayed(new Runnable(){
                        public void run(){
                            // A later keystroke moves lastSearchTime past this runnable's run
                            // time, so only the runnable from the last keystroke searches, and it
                            // reads s as it stands when it runs.
                            if(System.currentTimeMillis() > lastSearchTime){
                                searchQuery = s.toString();
                                search(searchQuery);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    private void loadMoreGroups(int offset){
        // The footer doubles as an in-flight flag: it is set before the request and cleared when
        // the page is handled or fails.
        if(!adapter.isFooterVisible() && hasMoreResults){
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            // Passing false means paging shows only the footer, not the full-screen loading view.
            fetchGroups(offset, searchQuery, false);
        }
    }

    public static MetricGroupsFragment newInstance(){
        MetricGroupsFragment fragment = new MetricGroupsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void search(String searchQuery){
        // Offset 0 starts a new generation, so replies to earlier searches or page loads are
        // discarded.
        fetchGroups(0, searchQuery, true);
    }

    private void setLoading(boolean show){
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void handleGroupsResponse(GroupsResult result, int offset){
        setLoading(false);

        // A null result and an empty one are handled alike: no further pages are fetched, a first
        // page shows the empty view, and a later page only drops the footer.
        if(result == null){
            SchooxUtils.showNetworkError(getActivity());
            hasMoreResults = false;
            if(offset == 0){
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else{
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
        }else{
            hasMoreResults = result.isMore();

            if(result.getGroups() == null || result.getGroups().isEmpty()){
                hasMoreResults = false;
                if(offset == 0){
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else{
                    adapter.setFooterVisible(false);
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Showing the list again undoes an earlier empty first page, for example when a
                // search that found nothing is cleared.
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setFooterVisible(false);
                if(offset == 0){
                    groups = result.getGroups();
                }else{
                    // loadMoreGroups only runs once hasMoreResults is true, which takes an earlier
                    // non-empty reply, so groups has already been set by then.
                    groups.addAll(result.getGroups());
                }
                // setGroups may receive the same list object again; it redraws all rows now that
                // the footer is off.
                adapter.setGroups(groups);
            }
        }
    }

    @Override
    public void onGroupSelected(MetricsGroup metricsGroup) {
        Intent intent = new Intent(getActivity(), Activity_GroupedSingleMetrics.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupId", metricsGroup.getGroupId());
        bundle.putSerializable("groupName", metricsGroup.getName());
        bundle.putSerializable( "selectedMetrics", selectedMetrics);
        intent.putExtras(bundle);
        // Started through the activity rather than the fragment, so the picker's result goes to
        // the host activity's onActivityResult under code 111.
        getActivity().startActivityForResult(intent, 111);
    }

    public void refreshAdapter(){
        // Does nothing before onCreateView has built the list.
        if(recyclerView != null && recyclerView.getAdapter() != null){
            ((GroupMetricsAdapter)recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void setSelectedMetrics( ArrayList<MetricsItem> selectedSkills ) {
        // Stores the host's list itself; it is only read when a group is opened.
        this.selectedMetrics = selectedSkills;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(LayoutIds.metricGroupsFragment, null);
        initViews(root);
        // Each new view fetches its first page again, using whatever searchQuery the fragment
        // still holds.
        fetchGroups(0, searchQuery, true);

        return root;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
    }
}
