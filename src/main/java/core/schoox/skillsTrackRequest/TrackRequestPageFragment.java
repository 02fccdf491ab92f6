/*
 * Pages through requests by asking for the next page at an offset equal to the number already
 * held. "individual" mode uses RequestsLoadTask and "group" mode uses RequestsForGroupTask.
 * onRequestsLoaded appends the page, stores its hasMore flag, and pauses or resumes the adapter's
 * load-more. The state holds the items, filter, academy id, paging flag, admin flag and mode, and
 * is saved whole under "viewModel". For admins, the action button opens an assessment, and a
 * successful result clears the list for a reload. For non-admins, a tap opens member selection,
 * and the list is dropped on pause and fetched again on resume.
 */
package core.schoox.skillsTrackRequest;

import android.app.Activity;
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
import core.schoox.skillsManualAssessment.Request;
import core.schoox.skillsManualAssessment.RequestListAdapter;
import core.schoox.skillsRequestAssessment.Activity_RequestAssessment;
import core.schoox.skillsTrackRequest.selectMember.Activity_SelectMember;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Paged list of requests. Admins get TrackRequestAdapter; everyone else gets RequestListAdapter built
 * from converted items. The "group" mode loads only the requests for one group value.
 */
public class TrackRequestPageFragment extends TrackRequestsTab implements RequestsCallback, LoadMoreListView.LoadMoreListener, TrackRequestAdapter.OnTrackRequestClickListener, RequestListAdapter.RequestClickListener {
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private TrackRequestPageState state;

    /**
     * The offset is the number of items already held; for example, holding 20 items asks for items
     * from 20 onward.
     */
    private void loadPage() {
        // When no more pages can be fetched, no further request is sent.
        if (!state.hasMore()) {
            return;
        }
        emptyText.setVisibility(View.GONE);
        TrackRequestsFilter filter = state.getFilter();
        // The mode is never null after onCreate, because a missing argument defaults to
        // "individual".
        if(state.getMode().equals("group")){
            // The sort field is passed twice, once as the sort field and once as the field whose
            // groupValue selects the group.
            RequestsForGroupTask pageLoadTask = new RequestsForGroupTask(this, filter.sortField, filter.sortOrder, filter.sortField, filter.groupValue, state.getAcademyId(), state.getItems().size());
            getSchooxActivity().addTask(pageLoadTask.execute());
        } else {
            RequestsLoadTask pageLoadTask = new RequestsLoadTask(this, filter.sortField, filter.sortOrder, filter.groupValue, state.getAcademyId(), state.getItems().size());
            getSchooxActivity().addTask(pageLoadTask.execute());
        }
    }

    private void setupViews(View v) {
        Context context = getContext();
        emptyText = (TextView) v.findViewById(ViewIds.empty_text);
        emptyText.setText(SchooxUtils.translate("No requests to show"));
        progressBar = (ProgressBar) v.findViewById(ViewIds.progress_bar);
        recyclerView = (RecyclerView) v.findViewById(ViewIds.recycler_view);
        // The adapter type is fixed here by the admin flag. showRequests casts back to the
        // matching type, and onRequestsLoaded casts either one to LoadMoreAdapter.
        if (state.isAdmin()) {
            // Passes the state's own list, so items appended to the state are what this adapter
            // reads.
            TrackRequestAdapter adapter = new TrackRequestAdapter(recyclerView, state.getItems(), this, this);
            recyclerView.setAdapter(adapter);
        } else {
            // Gets a converted list; later items reach this adapter through setRequests in
            // showRequests.
            RequestListAdapter adapter = new RequestListAdapter(recyclerView, Request.fromTrackRequests(state.getItems()), this, this);
            recyclerView.setAdapter(adapter);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.list_divider);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, ColorIds.divider_color));
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Callers pass "individual" for the pager's first tab and "group" for a single group's list.
     */
    public static TrackRequestPageFragment newInstance(long academyId, boolean isAdmin, TrackRequestsFilter filter, String mode) {
        TrackRequestPageFragment fragment = new TrackRequestPageFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("academyId", academyId);
        arguments.putBoolean("isAdmin", isAdmin);
        arguments.putSerializable("TrackRequestsFilter", filter);
        arguments.putString("mode", mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showRequests() {
        progressBar.setVisibility(View.GONE);
        if (state.isAdmin()) {
            TrackRequestAdapter adapter = (TrackRequestAdapter) recyclerView.getAdapter();
            adapter.setItems(state.getItems());
            adapter.notifyDataSetChanged();
        } else {
            RequestListAdapter adapter = (RequestListAdapter) recyclerView.getAdapter();
            // Without notifyDataSetChanged here, the non-admin adapter relies on its own
            // setRequests to refresh the view.
            adapter.setRequests(Request.fromTrackRequests(state.getItems()));
        }
        // The empty text is shown only when no items are held.
        emptyText.setVisibility(state.getItems().size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestClick(Request request) {
        // Admin rows are handled through the action button in onTrackRequestClicked, so row clicks
        // are ignored for admins.
        if (state.isAdmin()) {
            return;
        }
        Intent intent = new Intent(getSchooxActivity(), Activity_SelectMember.class);
        // The academy id goes under the key "acadId" here, while openAssessment uses "academyId".
        intent.putExtra("acadId", state.academyId);
        intent.putExtra("date", request.getStartDate());
        intent.putExtra("id", request.getDatesId());
        startActivity(intent);
    }

    @Override
    public void onTrackRequestClicked(SkillRequest request) {
        openAssessment(request);
    }

    @Override
    public void onLoadMore() {
        // The adapter calls this while scrolling, and loadPage stops there once hasMore is false.
        loadPage();
    }

    @Override
    public void onLoadStart() {
        // The progress bar is shown only for the first page; later pages show none here.
        if (state.getItems().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openAssessment. On success the list is cleared and paging reset,
        // so onResume reloads from offset 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // onActivityResult runs before onResume, so the cleared list makes onResume load again
            // from offset 0.
            state.getItems().clear();
            state.setHasMore(true);
        }

    }

    @Override
    public void onCancel() {
        // A cancelled load hides the progress bar and shows whatever is already held.
        showRequests();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the state is built from the arguments, with paging enabled and an
        // empty list.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            state = new TrackRequestPageState();
            state.setFilter((TrackRequestsFilter) args.getSerializable("TrackRequestsFilter"));
            state.setAcademyId(args.getLong("academyId"));
            state.setItems(new ArrayList<SkillRequest>());
            state.setHasMore(true);
            state.setAdmin(args.getBoolean("isAdmin"));
            state.setMode(args.getString("mode", "individual"));
        } else {
            state = (TrackRequestPageState) savedInstanceState.getSerializable("viewModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_track_requests, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // For non-admins, each return to this screen fetches everything again from offset 0.
        if(!state.isAdmin()){
            state.getItems().clear();
            state.setHasMore(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the list, emptied in onPause, to the non-admin adapter so old rows disappear
        // before the reload.
        if (!state.isAdmin()) {
            showRequests();
        }
        // An empty list starts a load; otherwise the held items are shown.
        if (state.getItems().size() == 0) {
            loadPage();
        } else {
            showRequests();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the state this way needs its filter and every SkillRequest to be serializable.
        outState.putSerializable("viewModel", state);
    }

    @Override
    void applyFilter(TrackRequestsFilter filter) {
        state.setFilter(filter);
        // hasMore is reset first; otherwise loadPage would return early when the old filter had
        // run out of pages.
        state.setHasMore(true);
        state.getItems().clear();
        loadPage();
    }

    public void openAssessment(SkillRequest request) {
        Intent intent = new Intent(getSchooxActivity(), Activity_RequestAssessment.class);
        intent.putExtra("academyId", state.academyId);
        intent.putExtra("requestId", request.getId());
        // The request date is parsed with the "dd MMMM yyyy" pattern in the device locale at UTC,
        // giving epoch milliseconds at midnight UTC of that day. If parsing fails, the "date"
        // extra is left out.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            intent.putExtra("date", inputDateFormat.parse(request.getDate()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        intent.putExtra("frequency", request.getFrequency());
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestsLoaded(RequestPage page) {
        // A null page means a failed load. The held items stay as they were, and the progress bar
        // is hidden.
        if (page == null) {
            SchooxUtils.showNetworkError(getSchooxActivity());
            showRequests();
        } else {
            state.getItems().addAll(page.requests);
            // A page with hasMore false stops further loads through the state's hasMore flag and
            // pauses the adapter's load-more.
            state.setHasMore(page.hasMore);
            LoadMoreAdapter adapter = (LoadMoreAdapter) recyclerView.getAdapter();

            if (page.hasMore) {
                adapter.resumeLoadMore();
            } else {
                adapter.pauseLoadMore();
            }
            showRequests();
        }
    }

    /**
     * Holds everything the tab needs to rebuild itself, and is saved and restored as one
     * Serializable object.
     */
    static class TrackRequestPageState implements Serializable {

        private List<SkillRequest> items;
        private TrackRequestsFilter filter;
        private long academyId;
        // true while more pages can still be fetched
        private boolean hasMore;
        private boolean admin;
        private String mode;

        long getAcademyId() {
            return academyId;
        }

        public String getMode() {
            return mode;
        }

        List<SkillRequest> getItems() {
            return items;
        }

        TrackRequestsFilter getFilter() {
            return filter;
        }

        boolean hasMore() {
            return hasMore;
        }

        public boolean isAdmin() {
            return admin;
        }

        void setAcademyId(long academyId) {
            this.academyId = academyId;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        void setItems(List<SkillRequest> items) {
            this.items = items;
        }

        void setFilter(TrackRequestsFilter filter) {
            this.filter = filter;
        }
    }

}
