/*
 * Grouped tab that loads group options with GroupsLoadTask, using the filter's sort field and
 * order and the academy id. It lists those options and opens Activity_TrackRequestsList for a
 * tapped group. The state object holds the filter, academy id, admin flag and loaded options, and
 * it is saved whole under "viewModel", so a recreated fragment skips its arguments. onResume loads
 * when the list is empty and otherwise redraws. applyFilter clears the list and reloads. Results
 * arrive in onGroupsLoaded, are appended to the state's list, and showRequests pushes them to the
 * adapter.
 */
package core.schoox.skillsTrackRequest;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackRequestListFragment extends TrackRequestsTab implements GroupsCallback, RequestListAdapter.OnRequestClickListener {
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private RequestListAdapter adapter;
    private TrackRequestListState state;

    /**
     * The empty text is hidden while loading, and the progress bar appears when the task calls
     * onLoadStart.
     */
    private void loadRequests() {
        emptyText.setVisibility(View.GONE);
        GroupsLoadTask groupsLoadTask = new GroupsLoadTask(this, state.getFilter().sortField, state.getFilter().sortOrder, state.getAcademyId());
        getSchooxActivity().addTask(groupsLoadTask.execute());
    }

    /**
     * The views set up here must exist before loadRequests or showRequests run, and onCreateView
     * runs before onResume.
     */
    private void setupViews(View v) {
        Context context = getContext();
        emptyText = (TextView) v.findViewById(ViewIds.empty_text);
        emptyText.setText(SchooxUtils.translate("No requests to show"));
        progressBar = (ProgressBar) v.findViewById(ViewIds.progress_bar);
        recyclerView = (RecyclerView) v.findViewById(ViewIds.recycler_view);
        adapter = new RequestListAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        // The divider drawable is tinted with the divider colour and drawn between rows.
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.list_divider);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, ColorIds.divider_color));
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * The argument keys written here are the ones onCreate reads when there is no saved state.
     */
    public static TrackRequestListFragment newInstance(long academyId, boolean isAdmin, TrackRequestsFilter filter) {
        TrackRequestListFragment fragment = new TrackRequestListFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("academyId", academyId);
        arguments.putBoolean("isAdmin", isAdmin);
        arguments.putSerializable("TrackRequestsFilter", filter);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showRequests() {
        progressBar.setVisibility(View.GONE);
        // The adapter gets the state's own list, so options appended later appear after the next
        // notify.
        adapter.setItems(state.getRequests());
        adapter.notifyDataSetChanged();
        // The empty text is shown only when no options are held.
        emptyText.setVisibility(state.getRequests().size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestSelected(GroupOption request) {
        Context context = getContext();
        Intent intent = new Intent(context, Activity_TrackRequestsList.class);
        intent.putExtra("academyId", state.getAcademyId());
        // Reads the admin flag straight from the field because the state has no getter for it.
        intent.putExtra("isAdmin", state.admin);
        // The new filter is built from the tapped option's field, "asc" and the option's value.
        // For example, field "job" with value "Cook" gives ("job", "asc", "Cook").
        intent.putExtra("TrackRequestsFilter", new TrackRequestsFilter(request.field, "asc", request.value));
        context.startActivity(intent);
    }

    @Override
    public void onGroupsLoaded(String field, List<GroupOption> requests) {
        // A null list signals a failed load. The existing items are left as they were and the
        // progress bar is hidden.
        if (requests == null) {
            SchooxUtils.showNetworkError(getSchooxActivity());
            showRequests();
        } else {
            // Results are appended to the list. applyFilter clears the list before loading, so a
            // reload after a filter change starts from an empty list.
            state.getRequests().addAll(requests);
            showRequests();
        }
    }

    @Override
    public void onLoadStart() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        // A cancelled load hides the progress bar and shows whatever is already held.
        showRequests();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the state is built from the arguments; otherwise the saved state is
        // used whole.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            state = new TrackRequestListState();
            state.setFilter((TrackRequestsFilter) args.getSerializable("TrackRequestsFilter"));
            state.setAcademyId(args.getLong("academyId"));
            state.setAdmin(args.getBoolean("isAdmin"));
            state.setRequests(new ArrayList<GroupOption>());
        } else {
            state = (TrackRequestListState) savedInstanceState.getSerializable("viewModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_track_requests, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list starts a load on every resume, whether this is the first show or the last
        // load returned no groups.
        if (state.getRequests().size() == 0) {
            loadRequests();
        } else {
            showRequests();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the state this way needs its filter and every GroupOption to be serializable.
        outState.putSerializable("viewModel", state);
    }

    @Override
    void applyFilter(TrackRequestsFilter filter) {
        state.setFilter(filter);
        state.getRequests().clear();
        loadRequests();
    }

    /**
     * Holds everything the tab needs to rebuild itself, and is saved and restored as one
     * Serializable object.
     */
    static class TrackRequestListState implements Serializable {
        private List<GroupOption> requests;
        private TrackRequestsFilter filter;
        private long academyId;
        private boolean admin;

        long getAcademyId() {
            return academyId;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        List<GroupOption> getRequests() {
            return requests;
        }

        TrackRequestsFilter getFilter() {
            return filter;
        }

        void setAcademyId(long academyId) {
            this.academyId = academyId;
        }

        void setRequests(List<GroupOption> requests) {
            this.requests = requests;
        }

        void setFilter(TrackRequestsFilter filter) {
            this.filter = filter;
        }
    }
}
