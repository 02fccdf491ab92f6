/*
 * Shows the review cycles of the current account as a paged list with text search and a sort and
 * filter dialog. onCreateView builds the default SearchFilter and the adapter, then requests
 * offset 0 through InstancesTask. Every response comes back through taskCallback to showCycles,
 * which replaces the list for offset 0 and appends for any other offset. Scrolling near the end
 * calls loadNextPage, search edits call searchCycles after a one-second pause, and submitted
 * filters reload from offset 0; all of these share searchText, searchParams and hasMorePages.
 * Tapping a cycle opens the per-employee review screen for it.
 */
package core.schoox.dashboard.performance_reviews.reviewByCycles;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.performance.review.tasks.InstancesTask;
import core.schoox.performance.review.tasks.TaskIndexListener;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewCyclesFragment extends CategoryFragment implements ReviewCyclesAdapter.OnCycleClickListener, SortingFilterDialog.OnFiltersSubmitListener {

    /**
     * Filled in onCreateView only when an activity is attached; otherwise requests go out with 0.
     */
    private int accountId;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private ImageView filterButton;
    private RecyclerView recyclerView;
    private ReviewCyclesAdapter adapter;
    /**
     * Holds the server's "more" flag from the latest page; loadNextPage requests nothing while it
     * is false.
     */
    private boolean hasMorePages;
    /**
     * After a first load this is the same list object the adapter holds, so appended pages reach
     * the adapter through setItems.
     */
    private ArrayList<ReviewCycle> reviewCycles = new ArrayList<>();
    /**
     * Profile options for the filter dialog, taken from the first page that lists any.
     */
    private ArrayList<FilterOption> profileFilters = new ArrayList<>();

    private String searchText = "";
    private SearchFilter searchParams;
    /**
     * Deadline for the pending search: the time of the latest qualifying edit plus one second.
     */
    private long lastSearchTime;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentReviewCycles, null);

        searchParams = new SearchFilter();
        // The fields and the attributes map carry the same defaults: all cycles, sorted ascending
        // by review_start, with no profile.
        searchParams.setKeyword("all");
        searchParams.setSortOrder("");
        searchParams.setSort("ASC");
        searchParams.setSortBy("review_start");

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("sort", "ASC");
        attributes.put("sortBy", "review_start");
        attributes.put("profile", "");
        attributes.put("current", "all");
        searchParams.setAttributes(attributes);
        if (getActivity() != null) {
            accountId = ((Application_Schoox) getActivity().getApplication()).getAcademy().getId();
        }
        adapter = new ReviewCyclesAdapter();
        adapter.setMode("reviewByCycles");
        adapter.setListener(this);
        handler = new Handler();
        setupViews(v);
        // The loader is shown before the first request, so the list stays hidden until a response
        // arrives.
        setLoadingVisible(true);
        loadReviewCycles(0, searchText, searchParams);

        return v;
    }

    /**
     * Builds the dialog's three groups, whose ids match attribute keys read in onFiltersSubmitted.
     * The sort group holds ascending and descending by review_start, the profile group holds the
     * server's options, and the current group holds All or Current.
     */
    private ArrayList<FilterGroup> buildFilterGroups(ArrayList<FilterOption> profileFilters) {
        ArrayList<FilterGroup> filterGroups = new ArrayList<>();

        FilterGroup group1 = new FilterGroup();
        group1.setId("sort");
        ArrayList<FilterOption> options1 = new ArrayList<>();
        FilterOption o1 = new FilterOption();
        o1.setId("review_start");
        o1.setName(SchooxUtils.translate("Period"));
        o1.setOrder("ASC");
        options1.add(o1);
        FilterOption o2 = new FilterOption();
        o2.setId("review_start");
        o2.setName(SchooxUtils.translate("Period"));
        o2.setOrder("DESC");
        options1.add(o2);

        group1.setOptions(options1);
        filterGroups.add(group1);

        FilterGroup group2 = new FilterGroup();
        group2.setId("profile");
        group2.setOptions(profileFilters);
        filterGroups.add(group2);

        FilterGroup group3 = new FilterGroup();
        group3.setId("current");
        ArrayList<FilterOption> options3 = new ArrayList<>();
        FilterOption o5 = new FilterOption();
        o5.setId("all");
        o5.setName(SchooxUtils.translate("All"));
        options3.add(o5);
        FilterOption o6 = new FilterOption();
        o6.setId("current");
        o6.setName(SchooxUtils.translate("Current"));
        options3.add(o6);

        group3.setOptions(options3);
        filterGroups.add(group3);

        return filterGroups;
    }

    private void loadReviewCycles(int countOfLoadedItems, String searchText, SearchFilter searchFilter) {
        // An offset of 0 asks for the first page; the offset passed back to onSuccess decides in
        // showCycles whether the list is replaced or appended to.
        new InstancesTask(taskCallback, accountId, searchFilter, searchText, countOfLoadedItems).execute();
    }

    private void setupViews(View v) {
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressBar);
        filterButton = (ImageView) v.findViewById(ViewIds.filterButton);
        emptyView = (LinearLayout) v.findViewById(ViewIds.emptyLayout);
        TextView emptyText = (TextView) v.findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("No review cycles available"));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) v.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page once the list is scrolled close to its end
                int childCount = layoutManager.getItemCount();
                // The count includes any loading row. For example, 20 loaded items with last
                // visible position 15 gives 20 <= 20, so loading starts at offset 20; while the
                // loading row is present, nothing is requested.
                if (childCount <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!adapter.isHasMore()) {
                        loadNextPage(childCount);
                    }
                }
            }
        });
        v.findViewById(ViewIds.searchLayout).setVisibility(View.VISIBLE);
        EditText searchTextFilter = (EditText) v.findViewById(ViewIds.searchEditText);
        searchTextFilter.setHint(SchooxUtils.translate("Search"));
        searchTextFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                if (adapter != null) {
                    // Lengths 1 to 3 start no search, while clearing the field searches again with
                    // empty text.
                    if (charSequence.length() > 3 || charSequence.length() == 0) {
                        // Search only when no further edit happened within a second
                        lastSearchTime = System.currentTimeMillis() + 1000;
                        // Each edit posts its own runnable, and only a runnable that runs after
                        // the latest deadline searches. For example, edits at 0 and 400 ms set the
                        // deadline to 1400, so the runnable posted at 0 finds it not yet passed at
                        // 1000 and does nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() > lastSearchTime) {
                                    // searchText changes only when a search actually fires, so
                                    // paging and filter reloads reuse the last searched text.
                                    searchText = charSequence.toString();
                                    searchCycles(searchText);
                                }
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void loadNextPage(int offset) {
        // Showing the loading row first makes later scroll events skip this call until showCycles
        // or onFailure removes it, so only one page is requested at a time.
        if (!adapter.isHasMore() && hasMorePages) {
            adapter.setHasMore(true);
            adapter.notifyDataSetChanged();
            loadReviewCycles(offset, searchText, searchParams);
        }
    }

    private void searchCycles(String searchText) {
        setLoadingVisible(true);
        loadReviewCycles(0, searchText, searchParams);
    }

    /**
     * The empty view is always hidden here; showCycles shows it again when a first page has
     * nothing.
     */
    private void setLoadingVisible(boolean yes) {
        progressBar.setVisibility(yes ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(yes ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private TaskIndexListener taskCallback = new TaskIndexListener<ReviewCyclesPage, Object>() {
        @Override
        public void onSuccess(AsyncTask task, ReviewCyclesPage result, int offset) {
            showCycles(result, offset);
        }

        @Override
        public void onFailure(AsyncTask task, Object result) {
            // A failure stops paging and drops the loading row but keeps the items already shown.
            setLoadingVisible(false);
            hasMorePages = false;
            adapter.setHasMore(false);
            adapter.notifyDataSetChanged();
            SchooxUtils.showNetworkError(getActivity());
        }

        @Override
        public void onCancel(AsyncTask task) {
        }
    };

    /**
     * offset is the request's offset. Zero means a fresh load that replaces the list;
     * anything else means a page to append.
     */
    private void showCycles(ReviewCyclesPage result, int offset) {
        // Hiding the loader makes the list visible; the branches below switch to the empty view
        // where needed.
        setLoadingVisible(false);
        // A null result is treated like a network failure: a first page shows the empty view, and
        // a later page keeps the items already loaded.
        if (result == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMorePages = false;
            adapter.setHasMore(false);
            adapter.notifyDataSetChanged();
            if (offset == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        hasMorePages = result.hasMore();
        // A page without profiles leaves this list empty, so later pages are checked again.
        if (profileFilters.isEmpty()) {
            profileFilters = result.getProfiles();
        }
        // The listener is set only once a response has arrived, so the filter button does nothing
        // before the first page loads.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(SortingFilterDialog.newInstance(searchParams.copy(), new ArrayList<>(buildFilterGroups(profileFilters)), "", "", ""));
            }
        });

        // An empty page ends paging; for offset 0 it means there are no results at all.
        if (result.getCycles() == null || result.getCycles().isEmpty()) {
            hasMorePages = false;
            if (offset == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setHasMore(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Clears the loading row before the new items are set, so setItems shows only the
            // cycles.
            adapter.setHasMore(false);
            // Offset 0 replaces the list with the page's own list, while later pages append to the
            // same list the adapter holds.
            if (offset == 0) {
                reviewCycles = result.getCycles();
            } else {
                reviewCycles.addAll(result.getCycles());
            }
            adapter.setItems(reviewCycles);
        }
    }


    @Override
    public void onCycleClick(ReviewCycle item) {
        // Passes the cycle's name, id and review-period text as extras to the per-employee screen.
        Intent i = new Intent(getActivity(), Activity_PerformanceReviewsByEmployees.class);
        i.putExtra("title", item.getName());
        i.putExtra("reviewProfileId", item.getId());
        i.putExtra("reviewProfileCycleDate", item.getReviewPeriod());
        startActivity(i);
    }

    @Override
    public void onFiltersSubmitted(SearchFilter searchFilter, ArrayList<FilterGroup> filterGroups) {
        // Copies the chosen attribute values into the filter fields: current to keyword, profile
        // to sortOrder, sort to sort and sortBy to sortBy. Without attributes, the filter is used
        // as given.
        if (searchFilter.getAttributes() != null && !searchFilter.getAttributes().isEmpty()) {
            searchFilter.setKeyword(searchFilter.getAttributes().get("current"));
            searchFilter.setSortOrder(searchFilter.getAttributes().get("profile"));
            searchFilter.setSort(searchFilter.getAttributes().get("sort"));
            searchFilter.setSortBy(searchFilter.getAttributes().get("sortBy"));

        }
        // The new filter replaces searchParams, so later paging and searches use it, and the list
        // reloads from offset 0 with the current search text.
        this.searchParams = searchFilter;
        filterButton.setSelected(true);
        setLoadingVisible(true);
        loadReviewCycles(0, searchText, searchFilter);
    }
}
