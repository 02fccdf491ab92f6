/*
 * Loads goals of type "my-goals" and shows them in a one- or two-column grid with paging, delayed
 * search, sorting and organization filters. Startup runs InitViewTask, and its onInitLoaded
 * callback builds the shared SearchFilter in filterState and the filter groups, then requests the
 * first page with GoalsListTask. Each later reload or extra page also goes through GoalsListTask
 * and is handled by onListLoaded, which replaces goalsList when totalCount is zero and appends to
 * it otherwise. Scrolling near the end, typing a search, the sorting dialog, the category callback
 * and the organize-filters result all change filterState before a new request. Four local
 * broadcast receivers patch or reload the list while the view exists.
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
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;
import core.schoox.content_library.Category;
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

public class GoalsListingFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener, GoalListingCallback, SortingFilterDialog.OnFiltersSubmitListener, GoalListAdapter.OnGoalClickListener {
        private RecyclerView goalsRecycler;
        private ProgressBar goalsLoading;
        private TextView emptyText;
        private ImageView sortIcon;
        private LinearLayout sortContainer, emptyLayout;
        private RecyclerView filteringRecycler;
        private ImageView filterIcon;
        private RelativeLayout searchLayout;
        private EditText searchInput;
        private GoalListAdapter goalListAdapter;
        /**
         * Set from each page response in onListLoaded and cleared on a failed or empty page;
         * loadMoreGoals asks for nothing more while it is false.
         */
        private boolean hasMorePages;
        /**
         * Holds the goals given to the adapter. A first page replaces this reference with the
         * response's list, later pages append to it, and the broadcast receivers edit its items in
         * place.
         */
        private ArrayList<GoalDetail> goalsList = new ArrayList<>();
        private static String closedTag = "closed";
        private ArrayList<FilterGroup> filtersList = new ArrayList<>();
        /**
         * Rebuilt by updateFilterList from the active filter's selected values and shown as chips
         * in filteringRecycler.
         */
        private ArrayList<FilterOption> selectedFiltersList;
        private LabelAdapter filteringAdapter;
        private Handler handler;
        /**
         * Deadline for the delayed search, one second after the latest keystroke that counts; only
         * a delayed check that runs at or after it starts a search.
         */
        private long lastTextEditTime;
        /**
         * True when the inflated layout contains the two_columns view, so the layout resource
         * variant chosen for the device sets the column count.
         */
        private boolean hasTwoColumns;
        /**
         * Sets the progress of the first goal whose id matches the "goal_id" extra, using the
         * "progress_value" extra, then redraws the whole list. With no match nothing changes, but
         * the redraw still runs.
         */
        private BroadcastReceiver updateStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        long goalId = intent.getExtras().getLong("goal_id");
                        long goalStatus = intent.getExtras().getLong("progress_value");
                        if (goalsList != null) {
                                for (int i = 0; i < goalsList.size(); i++) {
                                        if (goalsList.get(i).getId() == goalId) {
                                                goalsList.get(i).setProgress(goalStatus);
                                                break;
                                        }
                                }
                                goalListAdapter.notifyDataSetChanged();
                        }
                }
        };
        /**
         * Uses the same lookup as the status receiver but replaces the matching goal's photo with
         * the "goalPhoto" extra.
         */
        private BroadcastReceiver updateImageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        long goalId = intent.getExtras().getLong("goal_id");
                        String goalPhoto = intent.getExtras().getString("goalPhoto");
                        if (goalsList != null) {
                                for (int i = 0; i < goalsList.size(); i++) {
                                        if (goalsList.get(i).getId() == goalId) {
                                                goalsList.get(i).setPhoto(goalPhoto);
                                                break;
                                        }
                                }
                                goalListAdapter.notifyDataSetChanged();
                        }
                }
        };
        /**
         * Handles a goal deletion by reloading the first page, which hides the list behind the
         * spinner until onListLoaded replaces goalsList.
         */
        private BroadcastReceiver updateListReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        intent.getExtras().getLong("goal_id");
                        getGoalsForList(0);
                }
        };
        /**
         * Reads its extras under the keys "goalId" and "numberTasks", not the "goal_id" key the
         * other receivers use. A missing id or count defaults to 0.
         */
        private BroadcastReceiver updateTaskCountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        int numberTasks = intent.getIntExtra("numberTasks", 0);
                        long goalId = intent.getLongExtra("goalId", 0);
                        if (goalsList != null) {
                                for (int i = 0; i < goalsList.size(); i++) {
                                        if (goalsList.get(i).getId() == goalId) {
                                                goalsList.get(i).setNumberOfTasks(numberTasks);
                                                break;
                                        }
                                }
                                goalListAdapter.notifyDataSetChanged();
                        }
                }
        };
        /**
         * Search state sent with every GoalsListTask. It stays null until onInitLoaded sets it,
         * unless saved state restores it, and searchGoals ignores input while it is null.
         */
        private SearchFilter filterState;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        }

        /**
         * Attaches an empty argument bundle; this class reads no arguments back.
         */
        public static GoalsListingFragment newInstance() {
                GoalsListingFragment fragment = new GoalsListingFragment();
                Bundle args = new Bundle();

                fragment.setArguments(args);
                return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflates with no parent. initViews must run before the lines below touch
                // goalsLoading or goalsRecycler.
                View rootView = inflater.inflate(LayoutIds.goal_listing_fragment, null);
                initViews(rootView);
                // All four receivers are registered here and unregistered in onDestroyView, so they
                // deliver updates while the view exists.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateStatusReceiver,
                        new IntentFilter("updateGoalsListAfterUpdateStatus"));
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateImageReceiver,
                        new IntentFilter("updateGoalsListAfterUpdateImage"));
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateListReceiver,
                        new IntentFilter("updateGoalsListAfterDeleteGoal"));
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateTaskCountReceiver,
                        new IntentFilter("updateNumberOfTasks"));
                handler = new Handler();
                // Restores the filter groups and search state under the keys onSaveInstanceState
                // writes; onInitLoaded overwrites both later when its response parses.
                if (savedInstanceState != null) {
                        filtersList = (ArrayList<FilterGroup>) savedInstanceState.getSerializable("filteringSortingList");
                        filterState = (SearchFilter) savedInstanceState.getSerializable("preSetValuesGoals");
                }

                goalsLoading.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);

                // The initial load starts on every view creation. The spinner shown above stays
                // until onInitLoaded or onListLoaded hides it.
                new InitViewTask("my-goals", this).execute("");
                return rootView;
        }

        @Override
        public void onDestroyView() {
                // Removing pending callbacks cancels any delayed search, so it cannot run after
                // the view is destroyed.
                handler.removeCallbacksAndMessages(null);
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateStatusReceiver);
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateImageReceiver);
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateListReceiver);
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateTaskCountReceiver);
                super.onDestroyView();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {

                // These keys must match the ones onCreateView reads on restore.
                outState.putSerializable("filteringSortingList", filtersList);

                outState.putSerializable("preSetValuesGoals", filterState);

                super.onSaveInstanceState(outState);
        }

        private void initViews(View rootView) {
                sortIcon = rootView.findViewById(ViewIds.sort_icon);
                SchooxUtils.setImageTint(sortIcon, Application_Schoox.getInstance().getSettings().getThemeColor());
                goalsLoading = rootView.findViewById(ViewIds.goals_loading);
                filterIcon = rootView.findViewById(ViewIds.filter_icon);
                filterIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_background));
                emptyLayout = rootView.findViewById(ViewIds.empty_layout);
                emptyText = rootView.findViewById(ViewIds.empty_text);
                emptyText.setText(SchooxUtils.translate("No Goals to show"));
                emptyText.setTypeface(SchooxUtils.typeface);
                sortContainer = rootView.findViewById(ViewIds.sort_container);
                filteringRecycler = rootView.findViewById(ViewIds.filtering_recycler);
                searchLayout = rootView.findViewById(ViewIds.search_layout);
                searchInput = rootView.findViewById(ViewIds.search_input);
                searchInput.setHint(SchooxUtils.translate("Search"));
                searchInput.setTypeface(SchooxUtils.typeface);
                searchInput.setTag(closedTag);
                searchInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {

                                // search only once typing has paused for a second
                                if (goalListAdapter != null && (text.length() > 3 || text.length() == 0)) {
                                        // Each keystroke that counts moves the deadline forward
                                        // and posts its own check, so earlier checks find the
                                        // deadline not yet reached. Typing at t=0 and t=400 ms
                                        // sets the deadline to 1400: the check from t=0 runs near
                                        // 1000 and is skipped, and the check from t=400 runs near
                                        // 1400 and searches. Lengths 1 to 3 neither move the
                                        // deadline nor search. Clearing the field to length 0
                                        // searches with an empty key.
                                        lastTextEditTime = System.currentTimeMillis() + 1000;
                                        handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                        if (System.currentTimeMillis() >= lastTextEditTime) {
                                                                searchGoals(text.toString());
                                                        }
                                                }
                                        }, 1000);
                                }

                        }

                        @Override
                        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {


                        }

                        @Override
                        public void afterTextChanged(final Editable s) {
                        }
                });
                goalsRecycler = rootView.findViewById(ViewIds.goals_recycler);
                hasTwoColumns = rootView.findViewById(ViewIds.two_columns) != null;
                goalListAdapter = new GoalListAdapter();
                goalListAdapter.setOnGoalClickListener(this);
                goalsRecycler.setAdapter(goalListAdapter);
                boolean isTablet = hasTwoColumns;

                // Column count follows hasTwoColumns; the same count drives the span lookup and
                // the spacing decoration.
                int columnsSpan = 1;
                if (isTablet) {
                        columnsSpan = 2;
                }


                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnsSpan);
                final int finalSpanCount = columnsSpan;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                                // When the last position is the loading row, it spans every
                                // column. For example, in two columns with 10 items where position
                                // 9 is the loading row, position 9 gets span 2 and the others get
                                // 1.
                                if (goalListAdapter.isLoadingMore() == true && position == (goalListAdapter.getItemCount() - 1)) {
                                        //this is loading layout, must take up full width
                                        return finalSpanCount;
                                } else {
                                        return 1;
                                }
                        }
                });
                goalsRecycler.setLayoutManager(gridLayoutManager);
                int spacing = 6;

                // 6 dp is converted to pixels for the current context before it is used as grid
                // spacing.
                GridSpacingDecoration itemDecoration = new GridSpacingDecoration(columnsSpan, SchooxUtils.dpToPxForContext(getContext(), spacing), true);
                goalsRecycler.addItemDecoration(itemDecoration);
                allListeners(gridLayoutManager);
        }

        private void allListeners(final GridLayoutManager gridLayoutManager) {
                goalsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);

                                int totalItemCount = gridLayoutManager.getItemCount();
                                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                                // Starts the next page once the last visible position is within
                                // five of the end. With 20 items and position 15 visible, 20 <=
                                // 20, so loadMoreGoals(20) runs. The isLoadingMore check keeps
                                // repeated scroll events from starting overlapping requests.
                                if (totalItemCount <= lastVisibleItem + 5 && !goalListAdapter.isLoadingMore()) {
                                        loadMoreGoals(totalItemCount);
                                }

                        }
                });

                if (sortIcon != null) {
                        sortIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // The dialog receives the current sorting and a new
                                        // ArrayList holding the same filter groups. filterState
                                        // must already be set by this point.
                                        SortingFilterDialog dialog = SortingFilterDialog.newInstance(filterState.getSorting(), new ArrayList<FilterGroup>(filtersList), "", "", "");

                                        showDialog(dialog);
                                }
                        });
                }


                filterIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Sends the current organization filter ids to
                                // Activity_OrganizeFilters. Request code 4520 is the one
                                // onActivityResult checks before it applies the returned ids.
                                Intent i = new Intent(getActivity(), Activity_OrganizeFilters.class);
                                Bundle bun = new Bundle();
                                bun.putString("page_type", "goals_listing");
                                bun.putString("org_filter_type_id", filterState.getOrgFilterTypeId());
                                bun.putString("org_filter_above_unit_id", filterState.getOrgFilterAboveUnitId());
                                bun.putString("org_filter_unit_id", filterState.getOrgFilterUnitId());
                                bun.putString("org_filter_job_id", filterState.getOrgFilterJobId());
                                i.putExtras(bun);
                                startActivityForResult(i, 4520);
                        }
                });
        }

        private void loadMoreGoals(int totalCount) {

                // Both checks are needed: loadingMore blocks a second request while one is in
                // flight, and hasMorePages stops requests after the last page. Setting the flag
                // and redrawing before the request shows the full-width loading row.
                if (goalListAdapter.isLoadingMore() == false && hasMorePages == true) {
                        goalListAdapter.setLoadingMore(true);
                        goalListAdapter.notifyDataSetChanged();
                        new GoalsListTask("my-goals", totalCount, filterState, this).execute("");
                }
        }

        /**
         * Reloads with the given count, where zero means a fresh first page, and keeps the list
         * behind the spinner until onListLoaded.
         */
        private void getGoalsForList(int totalCount) {
                goalsLoading.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
                new GoalsListTask("my-goals", totalCount, filterState, this).execute("");

        }

        /**
         * Stores the filter, refreshes the sort icon and chips, then reloads from the first page.
         */
        private void setFilterStateAndReload(SearchFilter activeFilter) {
                filterState = activeFilter;
                goalsLoading.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
                updateFilterList(filterState, filtersList);
                new GoalsListTask("my-goals", 0, filterState, this).execute("");
        }

        private void searchGoals(String keywords) {
                if (filterState == null)
                        return;
                goalsLoading.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
                // The keywords are written into the shared filterState, so later pages and reloads
                // keep the same search.
                filterState.setKey(keywords);


                new GoalsListTask("my-goals", 0, filterState, this).execute("");
        }


        private void updateFilterList(SearchFilter activeFilter, ArrayList<FilterGroup> filterOptions) {
                // The sort icon shows only when there are filter groups to choose from.
                if (filterOptions != null && !filterOptions.isEmpty())
                        sortIcon.setVisibility(View.VISIBLE);
                else
                        sortIcon.setVisibility(View.GONE);
                selectedFiltersList = FilterGroup.buildSelectedOptions(activeFilter.getSelectedValues(), filterOptions);
                // The filter icon is updated only while visible, and onInitLoaded sets its
                // visibility from whether the response has organization filters.
                if (filterIcon.getVisibility() == View.VISIBLE)
                        activeFilter.updateFilterIcon(selectedFiltersList, filterIcon);
                if (!selectedFiltersList.isEmpty()) {
                        filteringRecycler.setVisibility(View.VISIBLE);
                        // Each call attaches a new adapter and a horizontal layout manager, which
                        // replace the previous chips.
                        filteringAdapter = new LabelAdapter();
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                                getContext(), LinearLayoutManager.HORIZONTAL, false);
                        filteringRecycler.setNestedScrollingEnabled(false);
                        filteringRecycler.setLayoutManager(mLayoutManager);
                        filteringRecycler.setAdapter(filteringAdapter);
                        filteringAdapter.setItems(selectedFiltersList);
                } else
                        filteringRecycler.setVisibility(View.GONE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Only a successful result for request 4520 that has extras is applied; any extra
                // that is missing is read as an empty string.
                if (resultCode == Activity.RESULT_OK && requestCode == 4520 && data != null && data.getExtras() != null) {
                        filterState.setOrgFilterTypeId(data.getExtras().getString("org_filter_type_id", ""));
                        filterState.setOrgFilterAboveUnitId(data.getExtras().getString("org_filter_above_unit_id", ""));
                        filterState.setOrgFilterUnitId(data.getExtras().getString("org_filter_unit_id", ""));
                        filterState.setOrgFilterJobId(data.getExtras().getString("org_filter_job_id", ""));
                        filterState.setOrgFilterTypeTitle(data.getExtras().getString("org_filter_type_title", ""));
                        filterState.setOrgFilterAboveUnitTitle(data.getExtras().getString("org_filter_above_unit_title", ""));
                        filterState.setOrgFilterUnitTitle(data.getExtras().getString("org_filter_unit_title", ""));
                        filterState.setOrgFilterJobTitle(data.getExtras().getString("org_filter_job_title", ""));
                        // All four ids equal to "0" means no organization filter, so the icon gets
                        // the unselected tint. An id read as "" is not "0", so it leaves the icon
                        // selected and tinted with the theme color.
                        if (filterState.getOrgFilterTypeId().equalsIgnoreCase("0")
                                && filterState.getOrgFilterUnitId().equalsIgnoreCase("0")
                                && filterState.getOrgFilterAboveUnitId().equalsIgnoreCase("0")
                                && filterState.getOrgFilterJobId().equalsIgnoreCase("0")) {
                                filterIcon.setSelected(false);
                                filterIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_unselected)));
                        } else {
                                filterIcon.setSelected(true);
                                SchooxUtils.setImageTint(filterIcon, Application_Schoox.getInstance().getSettings().getThemeColor());
                        }

                        // The chips are rebuilt and the list reloads from the first page with the
                        // new organization ids.
                        updateFilterList(filterState, filtersList);
                        getGoalsForList(0);
                }
        }

        @Override
        public void onListLoaded(String responseStr, int totalCount) {

                GoalListingPage response = null;
                // A null result from GoalListingPage.fromJson is treated as a failed request.
                response = GoalListingPage.fromJson(responseStr);
                goalsLoading.setVisibility(View.INVISIBLE);
                goalsRecycler.setVisibility(View.VISIBLE);
                // On failure paging stops. A failed first page shows the empty layout, while a
                // failed later page only removes the loading row and keeps the goals already
                // shown.
                if (response == null) {
                        SchooxUtils.showNetworkError(getActivity());
                        hasMorePages = false;
                        if(totalCount==0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                goalsRecycler.setVisibility(View.INVISIBLE);
                        }
                        else {
                                goalListAdapter.setLoadingMore(false);
                                goalListAdapter.notifyDataSetChanged();
                        }
                } else {
                        hasMorePages = response.hasMore();
                        if (response.getGoals() != null && !response.getGoals().isEmpty()) {
                                    emptyLayout.setVisibility(View.INVISIBLE);
                                    goalsRecycler.setVisibility(View.VISIBLE);
                                    goalListAdapter.setLoadingMore(false);
                                // A zero totalCount marks the first page, so the list is replaced;
                                // any other value appends. For example, a page requested at count
                                // 20 adds its goals after the first 20.
                                if (totalCount == 0)

                                        goalsList = response.getGoals();
                                else
                                        goalsList.addAll(response.getGoals());

                                goalListAdapter.setGoals(goalsList);
                        } else {
                                // An empty page ends paging even if hasMore said otherwise, and is
                                // handled like a failure but without the network error.
                                hasMorePages = false;
                                if(totalCount==0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        goalsRecycler.setVisibility(View.INVISIBLE);
                                }
                                else {
                                        goalListAdapter.setLoadingMore(false);
                                        goalListAdapter.notifyDataSetChanged();
                                }

                        }
                }
        }


        @Override
        public void onBlocksUpdated(List<ContentItem> items) {
        }

        /**
         * Sets the chosen category on the shared filter and reloads from the first page, keeping
         * the other search and filter values.
         */
        @Override
        public void onBlockCategoryChanged(ContentItem item, Category category, int position) {
                super.onBlockCategoryChanged(item, category, position);
                filterState.setCategoryId(category.getId());
                setFilterStateAndReload(filterState);
        }

        @Override
        public void onFiltersSubmitted(SearchFilter activeFilter, ArrayList<FilterGroup> selectedFilters) {
                // Replaces filterState with the dialog's filter and marks the sort icon selected.
                // The chips are rebuilt from the stored filtersList, not from the selectedFilters
                // argument.
                filterState = activeFilter;
                sortIcon.setSelected(true);
                goalsLoading.setVisibility(View.VISIBLE);
                goalsRecycler.setVisibility(View.INVISIBLE);
                updateFilterList(filterState, filtersList);
                new GoalsListTask("my-goals", 0, filterState, this).execute("");
        }

        @Override
        public void onInitLoaded(String response) {
                //this is initial feeding of goals list.
                FiltersResponse filtersResponse = FiltersResponse.parseFullResponse(response);
                if (filtersResponse != null) {
                        // Falls back to a new SearchFilter when the response carries none, so the
                        // code below always has a filter to read.
                        filterState = filtersResponse.getSearchFilter() != null ? filtersResponse.getSearchFilter() : new SearchFilter();
                        if (filtersResponse.hasOrganizeFilters() == true) {
                                // initOrganizeFilters runs before the "0" checks below, which read
                                // the ids it sets up.
                                filterState.initOrganizeFilters();
                                if (filterState.getOrgFilterTypeId().equalsIgnoreCase("0")
                                        && filterState.getOrgFilterAboveUnitId().equalsIgnoreCase("0")
                                        && filterState.getOrgFilterUnitId().equalsIgnoreCase("0")
                                        && filterState.getOrgFilterJobId().equalsIgnoreCase("0")) {
                                        filterIcon.setSelected(false);
                                        filterIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_unselected)));
                                } else {
                                        filterIcon.setSelected(true);
                                        SchooxUtils.setImageTint(filterIcon, Application_Schoox.getInstance().getSettings().getThemeColor());
                                }
                        }
                        filterIcon.setVisibility(filtersResponse.hasOrganizeFilters() == true ? View.VISIBLE : View.GONE);
                        // The sort area shows only when the response has filter groups. They are
                        // kept in filtersList for the sort dialog, saved state and later chip
                        // rebuilds.
                        if (filtersResponse.getFilterGroups() != null) {
                                filtersList = filtersResponse.getFilterGroups();
                                sortContainer.setVisibility(View.VISIBLE);
                                updateFilterList(filterState, filtersResponse.getFilterGroups());
                        } else {
                                sortContainer.setVisibility(View.GONE);
                        }

                        // The first page is requested with filterState, the response's own search
                        // filter or its fallback.
                        new GoalsListTask("my-goals", 0, filterState, this).execute("");
                } else {
                        // On a parse failure a blank SearchFilter is installed, so search, the
                        // sort dialog and the filter button have state to work on. The filter and
                        // sort controls are hidden, the empty layout is shown, and no goal page is
                        // requested.
                        goalsLoading.setVisibility(View.INVISIBLE);
                        goalsRecycler.setVisibility(View.VISIBLE);
                        SchooxUtils.showNetworkError(getActivity());
                        filterState = new SearchFilter();
                        filterIcon.setVisibility(View.GONE);
                        sortContainer.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        goalsRecycler.setVisibility(View.INVISIBLE);
                }
        }

        @Override
        public String getDialogTitle() {
                // Returns "my-goals" only when the settings enable my goals, and an empty string
                // otherwise.
                return Application_Schoox.getInstance().getSettings().isMyGoalsEnabled() ? "my-goals" : "";
        }

        @Override
        public void onGoalClick(GoalDetail goal) {
                // Opens the goal card with the goal's id, title and owner name. The id goes under
                // "goal_id", the same key name the status and image receivers read.
                Intent intent = new Intent(getActivity(), Activity_GoalCard.class);
                Bundle bun = new Bundle();
                bun.putLong("goal_id", goal.getId());
                bun.putString("view_type", "my-goals");
                bun.putString("goal_title", goal.getTitle());
                bun.putString("user_name", goal.getUser().getName());

                intent.putExtras(bun);
                startActivity(intent);
        }
}
