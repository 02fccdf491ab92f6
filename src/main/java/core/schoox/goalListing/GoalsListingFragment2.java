/*
 * Shows a paged, searchable grid of organizational goals with sort, attribute and organizational
 * filters. onCreateView builds the views, registers local broadcast receivers and starts
 * InitViewTask; onInitLoaded parses the filter setup into filterValues and filterUnits, then
 * requests the first page, and onListLoaded replaces or extends the goals list. Scrolling near the
 * end, typing a search, submitting filters or returning from the organize-filters screen all start
 * a new GoalsListTask built from the shared filterValues. Every list request is for offset 0
 * except those from loadMoreGoals, which uses the current item count. The receivers patch single
 * goals in place, or reload the list after a delete, when goal card screens broadcast changes.
 */
package core.schoox.goalListing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.goalCard.Activity_GoalCard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class GoalsListingFragment2 extends CategoryFragment implements ContentCategoryFragment.CategoryListener, GoalListingCallback, SortingFilterDialog.OnFiltersSubmitListener, GoalListAdapter.OnGoalClickListener {

    private static String CLOSED_TAG = "closed";

    private GoalListAdapter goalsAdapter;
    /**
     * Backing list handed to the adapter; a page at offset 0 replaces it, later pages are appended
     * to it, and the receivers edit its items in place.
     */
    private ArrayList<GoalDetail> goals = new ArrayList<>();
    private ArrayList<FilterGroup> filterUnits = new ArrayList<>();
    private LabelAdapter unitsAdapter;
    private ArrayList<FilterOption> visibleUnits;
    private boolean hasTwoColumns;
    /**
     * Current query state sent with every list request; null until state is restored or
     * onInitLoaded runs, yet the search, sort, filter and result handlers dereference it.
     */
    private SearchFilter filterValues;
    private ProgressBar progressBar;
    private ImageView shareButton;
    private ImageView filterButton;
    private RecyclerView goalsRecycler;
    private RecyclerView unitsRecycler;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Taken from the last page's isMore flag and set to false after an empty or failed page;
     * loadMoreGoals asks for nothing while it is false.
     */
    private boolean hasMorePages;
    private LinearLayout filtersLayout;
    private RelativeLayout searchLayout;
    private EditText searchInput;

    private Handler searchHandler;
    /**
     * Deadline of the most recent accepted text change; each pending search runnable compares the
     * clock against it.
     */
    private long lastSearchTime;


    /**
     * Updates the progress of the goal whose id matches the broadcast and redraws the whole
     * adapter; an unknown id changes nothing but still triggers the redraw.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id");
            long progressValue = intent.getExtras().getLong("progress_value");
            if (goals != null) {
                for (GoalDetail g : goals) {
                    if (g.getId() == goalId) {
                        g.setProgress(progressValue);
                        break;
                    }
                }
                goalsAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Same lookup as statusReceiver, but stores the new photo value on the matching goal.
     */
    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id");
            String photo = intent.getExtras().getString("goalPhoto");
            if (goals != null) {
                for (GoalDetail g : goals) {
                    if (g.getId() == goalId) {
                        g.setPhoto(photo);
                        break;
                    }
                }
                goalsAdapter.notifyDataSetChanged();
            }
        }

    };
    /**
     * A deleted goal is not removed locally; the first page is fetched again with the current
     * filters, which rebuilds the list.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getLong("goal_id", 0);
            loadGoals();
        }
    };
    /**
     * Reads its extras under keys different from the other receivers ("goalId", "numberTasks") and
     * sets the task count on the matching goal.
     */
    private BroadcastReceiver tasksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int numberOfTasks = intent.getIntExtra("numberTasks", 0);
            long goalId = intent.getLongExtra("goalId", 0);
            if (goals != null) {
                for (GoalDetail g : goals) {
                    if (g.getId() == goalId) {
                        g.setTasks(numberOfTasks);
                        break;
                    }
                }
                goalsAdapter.notifyDataSetChanged();
            }
        }

    };
    /**
     * Offset 0 makes onListLoaded replace the list instead of appending to it.
     */
    private void loadGoals() {
        showLoading(true);
        new GoalsListTask("organizational-goals", 0, filterValues, GoalsListingFragment2.this).execute("");
    }

    private void loadMoreGoals(int newOffset) {
        // The adapter's loading flag keeps a second page request from starting while one is in
        // flight; it is cleared in onListLoaded. Setting it before notifying lets the span lookup
        // give the last position the full row width.
        if (!goalsAdapter.isLoadingMore() && hasMorePages) {
            goalsAdapter.setLoadingMore(true);
            goalsAdapter.notifyDataSetChanged();
            new GoalsListTask("organizational-goals", newOffset, filterValues, GoalsListingFragment2.this).execute("");
        }
    }

    /**
     * Must run before any task callback, because those callbacks use the adapter and view
     * references assigned here.
     */
    private void setupViews(View view) {
        Context context = getContext();

        shareButton = (ImageView) view.findViewById(ViewIds.sortingIcon);
        // The view stored as shareButton is the sorting icon; it opens the sorting dialog and is
        // tinted with the academy's primary color.
        SchooxUtils.setTint(shareButton, Application_Schoox.getInstance().getAcademy().getPrimaryColor());
        filterButton = (ImageView) view.findViewById(ViewIds.filterIcon);
        filterButton.setBackground(ContextCompat.getDrawable(context, DrawableIds.filterIconBackground));

        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);

        emptyLayout = (LinearLayout) view.findViewById(ViewIds.emptyLayout);
        emptyText = (TextView) view.findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("No Goals to show"));

        emptyText.setTypeface(SchooxUtils.typeface);


        filtersLayout = (LinearLayout) view.findViewById(ViewIds.filtersLayout);
        unitsRecycler = (RecyclerView) view.findViewById(ViewIds.filtersRecycler);
        searchLayout = (RelativeLayout) view.findViewById(ViewIds.searchLayout);
        searchInput = (EditText) view.findViewById(ViewIds.searchInput);
        searchInput.setHint(SchooxUtils.translate("Search"));

        searchInput.setTypeface(SchooxUtils.typeface);
        searchInput.setTag(CLOSED_TAG);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence query, int i, int i1, int i2) {
                // Searches only for queries longer than three characters or a cleared field: "abc"
                // does nothing, "abcd" searches, and deleting everything searches with an empty
                // key.
                if (goalsAdapter != null && (query.length() > 3 || query.length() == 0)) {
                    // Debounce: only the last change within the delay triggers a search
                    lastSearchTime = System.currentTimeMillis() + 1000L;
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A runnable running exactly at the deadline also searches.
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                searchGoals(query.toString());
                            }
                        }
                    }, 1000L);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        goalsRecycler = (RecyclerView) view.findViewById(ViewIds.goalsRecycler);
        // Two-column mode is chosen by whether the inflated layout contains the marker view, not
        // by any flag or argument.
        hasTwoColumns = view.findViewById(ViewIds.twoColumnsMarker) != null;

        goalsAdapter = new GoalListAdapter();
        goalsAdapter.setOnGoalClickListener(this);
        goalsRecycler.setAdapter(goalsAdapter);

        final int spanCount = hasTwoColumns ? 2 : 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // While a further page loads, the last position spans the full row; with two
                // columns it takes both, and every other item takes one.
                if (goalsAdapter.isLoadingMore() && position == goalsAdapter.getItemCount() - 1) {
                    return spanCount;
                }
                return 1;
            }
        });

        goalsRecycler.setLayoutManager(layoutManager);

        // 6 dp of spacing converted to pixels for this context, applied to the same span count as
        // the grid.
        GridSpacingDecoration goalsDecoration = new GridSpacingDecoration(spanCount, SchooxUtils.dpToPxForContext(getContext(), 6), true);
        goalsRecycler.addItemDecoration(goalsDecoration);

        goalsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page when the end of the list is close
                int totalItemCount = layoutManager.getItemCount();
                // Loads when the last visible item is within five of the end: with 20 items and
                // position 15 visible, 20 <= 20, so the next page is asked for at offset 20. On an
                // empty list, 0 <= 4 also passes, but loadMoreGoals ignores it while hasMorePages
                // is false.
                if (totalItemCount <= layoutManager.findLastVisibleItemPosition() + 5 && !goalsAdapter.isLoadingMore()) {
                    loadMoreGoals(totalItemCount);
                }
            }
        });


        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets filterValues.copy() and a new list of filterUnits; the
                    // fragment takes over the dialog's values only through onFiltersSubmitted.
                    showDialog(SortingFilterDialog.newInstance(filterValues.copy(), new ArrayList<>(filterUnits), "", "", ""));
                }
            });
        }

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the four current organizational ids to the organize-filters screen;
                // request code 4520 is what onActivityResult checks before applying its result.
                Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "goals_listing");
                bundle.putString("org_filter_type_id", filterValues.getSType());
                bundle.putString("org_filter_above_unit_id", filterValues.getSAboveUnit());
                bundle.putString("org_filter_unit_id", filterValues.getSUnit());
                bundle.putString("org_filter_job_id", filterValues.getSJob());

                intent.putExtras(bundle);
                startActivityForResult(intent, 4520);
            }
        });
    }

    /**
     * Arguments are set to an empty bundle; the fragment reads no arguments in this class.
     */
    public static GoalsListingFragment2 newInstance() {
        GoalsListingFragment2 fragment = new GoalsListingFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Replaces the filters, redraws the filter labels from the stored groups and fetches the first
     * page again.
     */
    private void applyPresetValues(SearchFilter values) {
        this.filterValues = values;
        showLoading(true);
        updateUnitsList(filterValues, filterUnits);
        new GoalsListTask("organizational-goals", 0, filterValues, GoalsListingFragment2.this).execute("");
    }

    private void searchGoals(String query) {
        showLoading(true);
        // The query is stored as the key in filterValues, so later filter changes and paging
        // requests keep the search term.
        this.filterValues.setKey(query);
        new GoalsListTask("organizational-goals", 0, filterValues, GoalsListingFragment2.this).execute("");
    }

    /**
     * The parameters shadow the fields of the same names; callers pass either the stored groups or
     * the ones just received.
     */
    private void updateUnitsList(SearchFilter filterValues, ArrayList<FilterGroup> filterUnits) {

        // The sorting button appears only when there are filter groups to choose from.
        if (filterUnits == null || filterUnits.isEmpty()) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }

        // Builds the labels for the options selected in the filter's attributes, matched against
        // the available groups.
        visibleUnits = FilterGroup.buildSelectedOptions(filterValues.getAttributes(), filterUnits);

        // Labels are bound to the filter button only while that button is shown, which
        // onInitLoaded allows only for organizational responses.
        if (filterButton.getVisibility() == View.VISIBLE) {
            filterValues.bindLabels(visibleUnits, filterButton);
        }

        // A new horizontal LabelAdapter is created each time the labels change; with no selected
        // options the strip is hidden.
        if (!visibleUnits.isEmpty()) {
            unitsRecycler.setVisibility(View.VISIBLE);
            unitsAdapter = new LabelAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            unitsRecycler.setNestedScrollingEnabled(false);
            unitsRecycler.setLayoutManager(layoutManager);
            unitsRecycler.setAdapter(unitsAdapter);
            unitsAdapter.setItems(visibleUnits);
        } else {
            unitsRecycler.setVisibility(View.GONE);
        }
    }

    private void showLoading(boolean isLoading) {
        // INVISIBLE rather than GONE, so the progress bar and the list keep their place in the
        // layout while they swap.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        goalsRecycler.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Handles three cases: a non-empty page, an empty page, and a response that failed to parse.
     * For the last two, offset 0 shows the empty state, while a later offset only removes the
     * loading row.
     */
    @Override
    public void onListLoaded(String jsonResponse, int offset) {
        final GoalListingPage goalPage = GoalListingPage.fromJson(jsonResponse);
        showLoading(false);
        if (goalPage != null) {
            hasMorePages = goalPage.isMore();
            if (goalPage.getGoals() != null && !goalPage.getGoals().isEmpty()) {
                emptyLayout.setVisibility(View.INVISIBLE);
                goalsRecycler.setVisibility(View.VISIBLE);
                goalsAdapter.setLoadingMore(false);
                if (offset == 0) {
                    // The page's own list becomes the backing list, so later pages are appended to
                    // it.
                    this.goals = goalPage.getGoals();
                } else {
                    this.goals.addAll(goalPage.getGoals());
                }
                goalsAdapter.setGoals(goals);
            } else {
                // An empty page ends paging, even if the server's flag said there were more pages.
                hasMorePages = false;
                if (offset == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    goalsRecycler.setVisibility(View.INVISIBLE);
                } else {
                    goalsAdapter.setLoadingMore(false);
                    goalsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // A parse failure shows the network error and also ends paging until the next load
            // from offset 0.
            SchooxUtils.showNetworkError(getActivity());
            hasMorePages = false;
            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingMore(false);
                goalsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getDialogTitle() {
        // The organizational-goals key is returned only when that feature is enabled for the
        // academy, otherwise an empty title.
        return Application_Schoox.getInstance().getAcademy().isOrganizationalGoalsEnabled() ? "organizational-goals" : "";
    }

    @Override
    public void onFiltersSubmitted(SearchFilter filters, ArrayList<FilterGroup> selectedUnits) {
        this.filterValues = filters;
        shareButton.setSelected(true);
        showLoading(true);
        updateUnitsList(filterValues, filterUnits);

        new GoalsListTask("organizational-goals", 0, filterValues, GoalsListingFragment2.this).execute("");
    }

    @Override
    public void onInitLoaded(String jsonResponse) {
        // Values restored in onCreateView are replaced here whenever the response parses and
        // carries values.
        FiltersResponse response = FiltersResponse.parseFullResponse(jsonResponse);
        if (response != null) {
            filterValues = response.getValues() != null ? response.getValues() : new SearchFilter();
            // For organizational listings, defaults come from the user's profile. The filter
            // button looks inactive only when all four ids are "0"; any other id tints it with the
            // primary color.
            if (response.isOrganizational()) {
                filterValues.fillDefaultsFromProfile();
                if (filterValues.getSType().equalsIgnoreCase("0")
                        && filterValues.getSAboveUnit().equalsIgnoreCase("0")
                        && filterValues.getSUnit().equalsIgnoreCase("0")
                        && filterValues.getSJob().equalsIgnoreCase("0")) {

                    filterButton.setSelected(false);
                    filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filterInactive)));
                } else {
                    filterButton.setSelected(true);
                    SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getPrimaryColor());
                }
            }

            // The organizational filter button is hidden for non-organizational responses, which
            // also stops updateUnitsList from binding labels to it.
            filterButton.setVisibility(response.isOrganizational() ? View.VISIBLE : View.GONE);

            // The filter strip is shown only when the response carries filter groups; those groups
            // become the ones the sorting dialog uses later.
            if (response.getFilters() != null) {
                filterUnits = response.getFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                updateUnitsList(filterValues, response.getFilters());
            } else {
                filtersLayout.setVisibility(View.GONE);
            }
            // The first list request waits until filterValues exists, so every request carries the
            // parsed filters.
            new GoalsListTask("organizational-goals", 0, filterValues, GoalsListingFragment2.this).execute("");
        } else {
            // Without a parsed setup no list is requested; an empty SearchFilter is installed so
            // later handlers have a value to work with.
            showLoading(false);
            SchooxUtils.showNetworkError(getActivity());
            filterValues = new SearchFilter();
            filterButton.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            goalsRecycler.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGoalClick(GoalDetail goal) {
        Intent intent = new Intent(getActivity(), Activity_GoalCard.class);
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goal.getId());
        bundle.putString("view_type", "organizational-goals");
        bundle.putString("goal_title", goal.getTitle());
        bundle.putString("user_name", goal.getUser().getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applied only for request 4520 with an OK result and extras; a missing id or title is
        // stored as an empty string.
        if (resultCode == Activity.RESULT_OK && requestCode == 4520 && data != null && data.getExtras() != null) {
            filterValues.setSType(data.getExtras().getString("org_filter_type_id", ""));
            filterValues.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
            filterValues.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
            filterValues.setSJob(data.getExtras().getString("org_filter_job_id", ""));
            filterValues.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
            filterValues.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
            filterValues.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
            filterValues.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

            // The same all-"0" test as in onInitLoaded decides the filter button's look, so both
            // paths style it the same way.
            if (filterValues.getSType().equalsIgnoreCase("0")
                    && filterValues.getSUnit().equalsIgnoreCase("0")
                    && filterValues.getSAboveUnit().equalsIgnoreCase("0")
                    && filterValues.getSJob().equalsIgnoreCase("0")) {

                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filterInactive)));
            } else {
                filterButton.setSelected(true);
                SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getPrimaryColor());
            }
            // Labels are redrawn before the reload, so they already show the new ids while the
            // first page loads.
            updateUnitsList(filterValues, filterUnits);
            loadGoals();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentGoalsListing, null);
        setupViews(v);
        // Receivers are registered when the view is created and unregistered when it is destroyed.
        // The broadcast names must match the ones sent by the goal card screens.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("updateGoalsListAfterUpdateStatus"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(imageReceiver, new IntentFilter("updateGoalsListAfterUpdateImage"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter("updateGoalsListAfterDeleteGoal"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tasksReceiver, new IntentFilter("updateNumberOfTasks"));
        // Created on the thread running onCreateView, so the search runnables run on the main
        // thread.
        searchHandler = new Handler();
        // Values restored here are used only until onInitLoaded replaces them with a parsed
        // response.
        if (savedInstanceState != null) {
            filterUnits = (ArrayList<FilterGroup>) savedInstanceState.getSerializable("filteringSortingList");
            filterValues = (SearchFilter) savedInstanceState.getSerializable("preSetValuesGoals");
        }
        showLoading(true);
        // The list request is not started here; onInitLoaded starts it after the filter setup
        // arrives.
        new InitViewTask("organizational-goals", this).execute("");
        return v;
    }

    @Override
    public void onDestroyView() {
        if (searchHandler != null) {
            // Drops pending search runnables, so none can start a search after the view is gone.
            searchHandler.removeCallbacksAndMessages(null);
        }
        // Matches the four registrations in onCreateView, so a recreated view does not leave a
        // receiver registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(imageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tasksReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Filter groups and values are saved so a recreated fragment has them until the setup
        // request returns.
        outState.putSerializable("filteringSortingList", filterUnits);
        outState.putSerializable("preSetValuesGoals", filterValues);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBlocksUpdated(List<ContentItem> loadedBlocks) {

    }

    @Override
    public void onBlockCategoryChanged(final ContentItem block, Category category, final int position) {
        super.onBlockCategoryChanged(block, category, position);
        // The chosen category's web id becomes part of the filters, and the list is reloaded from
        // the first page with it.
        this.filterValues.setCategory(category.getWebId());
        applyPresetValues(filterValues);
    }
}
