/*
 * Shows the academy's badges in a paged single-column list, with three filter chips and a
 * debounced search box above it, and opens the assignment screen when a badge is tapped. Every
 * load (first page, next page, new search or new filter) goes through loadBadges to
 * BadgeViewModel. Its task posts the raw response string into one LiveData, and the single
 * observer here parses it and either replaces or extends the list. hasResults, searchText and
 * selectedFilter are shared by the scroll, search and filter paths, so a next page reuses the
 * current query and filter.
 */
package core.schoox.award_badges;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.GridUtils.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class Activity_AwardBadges extends SchooxActivity implements FilterAdapter.OnFilterSelectedListener, BadgeAdapter.OnBadgeClickListener {
    private BadgeViewModel viewModel;

    /**
     * Starts as type 1 and its type is sent with every load. It is a separate object from the chip
     * built in buildFilters, which works because FilterAdapter matches filters by type.
     */
    private BadgeFilter selectedFilter;

    private BadgeAdapter badgeAdapter;
    private FilterAdapter filterAdapter;

    private List<Badge> badges;
    private RecyclerView badgeRecycler;
    private RecyclerView filterRecycler;
    private EditText searchBox;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ProgressBar progressBar;

    /**
     * Last text actually searched. Paging and filter changes reuse it, so they keep the current
     * query.
     */
    private String searchText = "";
    /**
     * True once a page with badges has been shown; gates paging and whether a page is appended.
     */
    private boolean hasResults = false;

    /**
     * Read from saved state when recreating and from the launching intent otherwise. It is sent
     * with every request.
     */
    private long academyId;
    private Handler handler;
    /**
     * Deadline that each keystroke pushes one second ahead. Delayed runnables compare against it
     * to decide whether typing has stopped.
     */
    private long lastSearchTime;

    private static String closedTag = "closed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAwardBadges);
        viewModel = ViewModelProviders.of(this).get(BadgeViewModel.class);
        if (savedInstanceState != null) {
            academyId = savedInstanceState.getLong("academyId");
        } else {
            Bundle extras = getIntent().getExtras();
            academyId = extras.getLong("academyId");
        }
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores academyId so that onCreate can restore it without the intent extras.
        outState.putLong("academyId", academyId);
    }

    private void setupViews() {
        setActivityTitle(SchooxUtils.translate("Award Badges"));
        handler = new Handler();
        badges = new ArrayList<>();
        selectedFilter = new BadgeFilter(SchooxUtils.translate("Schoox badges"), 1);
        filterRecycler = findViewById(ViewIds.badgeFilters);
        badgeRecycler = findViewById(ViewIds.badgesList);
        badgeAdapter = new BadgeAdapter(Activity_AwardBadges.this);
        badgeRecycler.setAdapter(badgeAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (badgeAdapter.isLoadingMore() && position == badgeAdapter.getItemCount() - 1) {
                }
                // Single column grid: every item, the loading footer included, takes one span
                return 1;
            }
        });
        badgeRecycler.setLayoutManager(gridLayoutManager);
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(1,SchooxUtils.dpToPxForContext(this,6),true);
        badgeRecycler.addItemDecoration(spacingDecoration);
        badgeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is the total item count, not a visible count. It is read while no footer is
                // counted, so it equals the number of badges shown and doubles as the next start
                // offset. Example: 20 badges with last visible position 15 gives 15 + 5 >= 20, so
                // the page starting at 20 is requested.
                int visibleItemCount = gridLayoutManager.getItemCount();
                int lastItem = gridLayoutManager.findLastVisibleItemPosition();
                // Request the next page when close to the end of the list
                if (hasResults && lastItem + 5 >= visibleItemCount && !badgeAdapter.isLoadingMore())
                {
                    // The flag is set before requesting, so further scroll events cannot start a
                    // duplicate request until the observer clears it.
                    badgeAdapter.setLoadingMore(true);
                    loadBadges(searchText,visibleItemCount, selectedFilter.getType());
                }
            }
        });

        filterAdapter = new FilterAdapter();
        filterAdapter.setListener(this);
        filterRecycler.setAdapter(filterAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        filterRecycler.setLayoutManager(linearLayoutManager);
        filterAdapter.setSelected(selectedFilter);
        filterAdapter.setFilters(buildFilters());
        searchBox = findViewById(ViewIds.searchInput);
        searchBox.setHint(SchooxUtils.translate("Search"));
        searchBox.setTypeface(SchooxUtils.typeface);
        searchBox.setTag(closedTag);
        searchBox.clearFocus();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Search only once typing has paused for a second
                lastSearchTime = System.currentTimeMillis() + 1000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() > lastSearchTime) {
                            searchBadges(text.toString());
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emptyLayout = findViewById(ViewIds.emptyLayout);
        emptyText = findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("No badges to show"));
        progressBar = findViewById(ViewIds.progressBar);
        // Every load posts to the same LiveData, so this one observer handles first pages, next
        // pages, searches and filter changes alike. The spinner and the loading flag are cleared
        // first whatever the outcome.
        viewModel.getResults().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String results) {
                showProgress(false);
                if (badgeAdapter.isLoadingMore()) {
                    badgeAdapter.setLoadingMore(false);
                }
                // A null or empty string means the task failed, got an empty reply or was
                // cancelled. It is treated the same as a page with no badges.
                if (results != null && !"".equalsIgnoreCase(results)) {
                    BadgeResponse badgeResponse = BadgeResponse.parse(results);
                    // parse gives null on malformed JSON, and leaves the badge list null when the
                    // array is empty. Both fall through to the no-results branch below.
                    if (badgeResponse != null) {
                        if (badgeResponse.getBadges() != null && !badgeResponse.getBadges().isEmpty()) {
                            badgeRecycler.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // A next page is appended to the shown list; a fresh start-0 load
                            // replaces it.
                            if (hasResults) {
                                badges.addAll(badgeResponse.getBadges());
                            } else {
                                badges = new ArrayList<>(badgeResponse.getBadges());
                            }
                            hasResults = true;
                            badgeAdapter.setBadges(badges);
                            return;
                        }
                    }
                    // If a list is already showing, paging has run out: the list stays and is
                    // refreshed to drop the footer. Otherwise the empty message replaces the list.
                    // Clearing hasResults then stops further paging requests.
                    if (hasResults) {
                        badgeAdapter.notifyDataSetChanged();
                    } else {
                        badgeRecycler.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    hasResults = false;
                } else {
                    if (hasResults) {
                        badgeAdapter.notifyDataSetChanged();
                    } else {
                        badgeRecycler.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    hasResults = false;
                }
            }
        });
        // First load uses an empty search, start 0 and the default filter type.
        loadBadges("",0,selectedFilter.getType());
    }

    /**
     * Stores the text before loading, so later pages and filter switches use the same query.
     */
    private void searchBadges(String s) {
        searchText = s;
        loadBadges(searchText,0, selectedFilter.getType());
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The numbers 1, 2 and 3 are the type values sent with the request. The labels are translated
     * when the list is built.
     */
    private ArrayList<BadgeFilter> buildFilters() {
        ArrayList<BadgeFilter> badgeFilters = new ArrayList<>();
        badgeFilters.add(new BadgeFilter(SchooxUtils.translate("Schoox badges"), 1));
        badgeFilters.add(new BadgeFilter(SchooxUtils.translate("Academy badges"), 2));
        badgeFilters.add(new BadgeFilter(SchooxUtils.translate("Group badges"), 3));
        return badgeFilters;
    }

    /**
     * Start 0 marks a fresh list. It resets hasResults so the observer replaces the list rather
     * than appending to it, and it shows the full spinner. Later pages skip the spinner and rely
     * on the adapter's footer row.
     */
    private void loadBadges(String search,int start,int type) {
        if (start == 0) {
            hasResults = false;
            showProgress(true);
        }
        viewModel.loadBadges(search,start, type, academyId);
    }

    @Override
    public void onFilterSelected(BadgeFilter filter) {
        selectedFilter = filter;
        loadBadges(searchText,0, selectedFilter.getType());
    }

    @Override
    public void onBadgeClick(Badge badge) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("badgeId", badge.getId());
        bundle.putString("type", "badge");
        bundle.putString("action", "assing");
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
