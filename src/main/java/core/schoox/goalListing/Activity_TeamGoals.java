/*
 * Shows one team member's goals as a paged, searchable grid, with filter labels, a sort/filter
 * dialog, an organisational filter screen and, when categories are enabled, a category drawer.
 * onCreate reads the member (an Assignee), builds the views and starts InitViewTask. onInitLoaded
 * turns that response into orgFilter and presetItems and then starts the first GoalsListTask.
 * onListLoaded replaces the list for offset 0 and appends for any other offset. Every later reload
 * (search, dialog, organise-filters result, drawer category, delete broadcast) reads orgFilter, so
 * it assumes onInitLoaded or saved state has set it. Four local broadcast receivers patch goals in
 * place or refetch it.
 */
package core.schoox.goalListing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.HomeNavigator;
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
import core.schoox.utils.GridUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for its own list and init tasks, the sorting dialog, the goal adapter's
 * clicks and the category fragment, so all results arrive back on this activity.
 */
public class Activity_TeamGoals extends SchooxActivity implements GoalListingCallback, SortingFilterDialog.OnFiltersSubmitListener,
        GoalListAdapter.OnGoalClickListener,ContentCategoryFragment.CategoryListener  {

    /**
     * Set as the tag of the search field in initViews.
     */
    private static String STATUS_CLOSED = "closed";

    private RoundedImageView userPhoto;
    private TextView userNameText,
            emptyText;

    private ImageView exportButton,filterButton;

    private ProgressBar progressBar;

    private RelativeLayout contentLayout;
    private LinearLayout emptyLayout;


    private LinearLayout presetLayout;
    private RecyclerView presetList;

    private GoalListAdapter goalsAdapter;
    /**
     * Selected filter options rebuilt by bindPresets from orgFilter and the preset groups, shown
     * as labels in presetList.
     */
    private ArrayList<FilterOption> goalItems;
    private LabelAdapter presetAdapter;

    /**
     * Rows behind the adapter: replaced when a page from offset 0 arrives, extended for later
     * pages, and edited in place by the broadcast receivers.
     */
    private ArrayList<GoalDetail> goals = new ArrayList<>();
    /**
     * Filter groups from the init response, kept across recreation through saved state and handed
     * to the sorting dialog as a new list.
     */
    private ArrayList<FilterGroup> presetItems = new ArrayList<>();

    private RecyclerView goalsList;


    /**
     * The filter sent with every GoalsListTask; search text, dialog results, organisational ids
     * and the drawer category are all written into it.
     */
    private SearchFilter orgFilter;

    private EditText searchField;
    /**
     * Posts the delayed search runnables; lastSearchTime holds the deadline that only the newest
     * runnable matches.
     */
    private Handler searchHandler;
    private long lastSearchTime;

    /**
     * Taken from the last page response; once false, loadMoreGoals does nothing until a fresh list
     * response sets it again.
     */
    private boolean hasMorePages;
    /**
     * True when the inflated layout contains a dual_pane view, which switches the grid to two
     * columns.
     */
    private boolean hasDualPane;
    /**
     * Member whose goals are listed; its id is sent with the init request and with every list
     * request.
     */
    private Assignee userTeamGoals;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageButton menuButton;
    private ContentCategoryFragment filterFragment;

    /**
     * Updates the progress of the goal whose id matches the broadcast, then redraws the whole
     * adapter; if no goal matches, nothing changes but the redraw still happens.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalID = intent.getExtras().getLong("goal_id", 0);
            long progress = intent.getExtras().getLong("progress_value",0);
            if (goals == null) {
                return;
            }
            for (GoalDetail goal : goals) {
                if (goal.getId() == goalID) {
                    goal.setProgress(progress);
                    break;
                }
            }
            goalsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same lookup as statusReceiver, but replaces the goal's photo with the broadcast value, an
     * empty string when the extra is absent.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalID = intent.getExtras().getLong("goal_id",0);
            String image = intent.getExtras().getString("goalPhoto","");

            if (goals == null) {
                return;
            }
            for (GoalDetail goal : goals) {
                if (goal.getId() == goalID) {
                    goal.setPhoto(image);
                    break;
                }
            }
            goalsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Refetches the first page instead of removing a row locally, so the list, paging state and
     * empty view come from the server again.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalID = intent.getExtras().getLong("goal_id",0);
            reloadGoals();
        }
    };

    /**
     * Unlike the other receivers, reads the id under the key goalId and the count under
     * numberTasks, and stores that count on the matching goal.
     */
    private BroadcastReceiver tasksReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int numbertasks = intent.getIntExtra("numberTasks", 0);
            long goaisId = intent.getLongExtra("goalId",0);
            if (goals == null) {
                return;
            }
            for (GoalDetail goal : goals) {
                if (goal.getId() == goaisId) {
                    goal.setTasks(numbertasks);
                    break;
                }
            }
            goalsAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Inflates the navigation view without a parent; setupFilterFragment attaches it to the
     * drawer, so this method has to run first.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(ViewIds.drawer_layout);
        navigationView = (NavigationView) getLayoutInflater().inflate(LayoutIds.navigation_view, null);

        menuButton = findViewById(ViewIds.menu_button);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setImageDrawable(SchooxUtils.getTextIcon());

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                try {
                    // The drawer opens and closes from the END edge; any exception from the toggle
                    // is logged and the tap is dropped.
                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawer(Gravity.END);
                    } else {
                        drawerLayout.openDrawer(Gravity.END);
                    }
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                }
            }
        });
    }

    /**
     * Loads the teams-goals section into the category fragment with this activity as its listener,
     * then mounts the 280dp navigation view as the END drawer.
     */
    private void setupFilterFragment() {
        filterFragment = ContentCategoryFragment.newInstance();
        filterFragment.loadSection("teams-goals", false, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.filter_container, filterFragment, ContentCategoryFragment.TAG);
        transaction.commit();

        DrawerLayout.LayoutParams params =
                new DrawerLayout.LayoutParams(
                        SchooxUtils.dpToPxForContext(this, 280),
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
        params.gravity = Gravity.END;

        // Index 1 places the drawer after the main content, which DrawerLayout expects as its
        // first child.
        drawerLayout.addView(navigationView,1, params);
        drawerLayout.setFitsSystemWindows(true);

        filterFragment.setDrawerLayout(drawerLayout);
        // The fragment's parent listener gets empty callbacks, so category changes reach this
        // activity only through the listener given to loadSection.
        filterFragment.setParentListener(new ContentCategoryFragment.CategoryListener() {
            @Override public void onBlockCategoryChanged(ContentItem block, Category category, int index) {}
            @Override public void onBlocksUpdated(List<ContentItem> categories) {}
        });
    }

    //region private methods
    private void reloadWithFilter(SearchFilter filter) {
        orgFilter = filter;
        setLoading(true);
        bindPresets(orgFilter, presetItems);
        new GoalsListTask("teams-goals-member", 0, orgFilter, this, userTeamGoals.getId()).execute(new String[]{""});
    }

    /**
     * Writes the text into the current filter's key and refetches from offset 0; an empty string
     * is sent as is, which clears the search.
     */
    private void searchGoals(String text) {
        setLoading(true);
        orgFilter.setKey(text);
        new GoalsListTask("teams-goals-member", 0, orgFilter, this, userTeamGoals.getId()).execute(new String[]{""});
    }

    /**
     * Shows the export button only when preset groups exist, then derives the selected options
     * from the filter's attributes. Labels go onto the filter button only while that button is
     * visible. Each call builds a new horizontal adapter, and an empty selection hides the label
     * row.
     */
    private void bindPresets(SearchFilter filterValues, ArrayList<FilterGroup> presetsList) {
        if (presetsList != null && !presetsList.isEmpty()) {
            exportButton.setVisibility(View.VISIBLE);
        } else {
            exportButton.setVisibility(View.GONE);
        }
        goalItems = FilterGroup.buildSelectedOptions(filterValues.getAttributes(), presetsList);
        if (filterButton.getVisibility() == View.VISIBLE) {
            filterValues.bindLabels(goalItems, filterButton);
        }
        if (!goalItems.isEmpty()) {
            presetList.setVisibility(View.VISIBLE);
            presetAdapter = new LabelAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            presetList.setNestedScrollingEnabled(false);
            presetList.setLayoutManager(layoutManager);
            presetList.setAdapter(presetAdapter);
            presetAdapter.setItems(goalItems);
        } else {
            presetList.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the list and spinner in the layout, so switching between
     * them does not shift the screen.
     */
    private void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        goalsList.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Starts again at offset 0 with the unchanged orgFilter.
     */
    private void reloadGoals() {
        setLoading(true);

        new GoalsListTask("teams-goals-member", 0, orgFilter, this, userTeamGoals.getId()).execute(new String[]{""});
    }

    /**
     * Instantiate all the views that are relevant to this activity
     */
    private void initViews() {
        userPhoto = findViewById(ViewIds.user_photo);
        userNameText = findViewById(ViewIds.user_name);

        // With no member in the intent the name and photo stay empty; a failed image load falls
        // back to the user placeholder.
        if (userTeamGoals != null) {

            userNameText.setText(userTeamGoals.getName());

            Picasso.get()
                    .load(userTeamGoals.getImage())
                    .error(DrawableIds.user_placeholder)
                    .into(userPhoto);
        }

        exportButton = findViewById(ViewIds.export_button);
        // The export button takes the academy theme colour.
        SchooxUtils.setTint(exportButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        filterButton = findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.filter_button_background));
        progressBar = findViewById(ViewIds.progress_bar);

        emptyLayout = findViewById(ViewIds.empty_layout);
        emptyText = findViewById(ViewIds.empty_text);
        emptyText.setText(SchooxUtils.translate("No Goals to show"));
        emptyText.setTypeface(SchooxUtils.typeface);
        presetLayout = findViewById(ViewIds.preset_layout);
        presetLayout = findViewById(ViewIds.preset_layout);
        presetList = findViewById(ViewIds.preset_list);
        contentLayout = findViewById(ViewIds.content_layout);
        searchField = findViewById(ViewIds.search_field);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.setTypeface(SchooxUtils.typeface);
        searchField.setTag(STATUS_CLOSED);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // The watcher is attached before the adapter is created further down, so text
                // changes in that window are ignored.
                if (goalsAdapter == null) return;

                // Searches start only for an empty field (to clear the search) or more than three
                // characters. Each qualifying keystroke pushes lastSearchTime one second ahead.
                // The delayed runnable searches only if no later keystroke moved that deadline.
                // For example, a key at t=0 sets the deadline to 1000. A key at t=400 moves it to
                // 1400, so the runnable posted at t=0 does nothing. Only the one posted at t=400
                // can search, when it runs at about 1400.
                if (charSequence.length() > 3 || charSequence.length() == 0) {
                    final long deadline = System.currentTimeMillis() + 1000;
                    lastSearchTime = deadline;
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lastSearchTime == deadline) {
                                searchGoals(charSequence.toString());
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        goalsList = findViewById(ViewIds.goals_list);

        // Tablet layouts are detected by the presence of a view, not by screen size.
        hasDualPane = findViewById(ViewIds.dual_pane) != null;

        goalsAdapter = new GoalListAdapter();
        goalsAdapter.setOnGoalClickListener(this);
        goalsList.setAdapter(goalsAdapter);
        final int columns = hasDualPane ? 2 : 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        // The loading-more row fills the whole width. With two columns, 10 goals and the loader
        // showing, position 10 spans 2 and every goal spans 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (goalsAdapter.isLoadingMore() && position == goalsAdapter.getItemCount() - 1) {
                    return columns;
                }
                return 1;
            }
        });

        goalsList.setLayoutManager(layoutManager);

        // The spacing decoration is given the same column count as the grid, with 6dp gaps.
        GridUtils.GridSpacingDecoration decoration =
                new GridUtils.GridSpacingDecoration(
                        columns, SchooxUtils.dpToPxForContext(this,6), true);
        goalsList.addItemDecoration(decoration);

        // region Load More on Scroll
        goalsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int itemCount = layoutManager.getItemCount();
                // Fetches more once the last visible position is within five of the end. With 20
                // rows, last visible 15 gives 20 > 20 false, so it loads from offset 20; last
                // visible 14 gives 20 > 19 and returns.
                if(itemCount > layoutManager.findLastVisibleItemPosition() + 5 || goalsAdapter.isLoadingMore()) {
                    return;
                }

                loadMoreGoals(itemCount);
            }
        });
        // endregion


        if (exportButton != null) {
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog edits orgFilter.copy() and a new list of presetItems; its choice
                    // comes back through onFiltersSubmitted.
                    showDialogFragment(SortingFilterDialog.newInstance(orgFilter.copy(), new ArrayList<>(presetItems), "","", ""));
                }
            });
        }
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the four current organisational ids; the chosen ids and titles come back
                // in onActivityResult under request code 4520.
                Intent intent = new Intent(Activity_TeamGoals.this, Activity_OrganizeFilters.class);
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "goals_listing");
                bundle.putString("org_filter_type_id", orgFilter.getSType());
                bundle.putString("org_filter_above_unit_id", orgFilter.getSAboveUnit());
                bundle.putString("org_filter_unit_id", orgFilter.getSUnit());
                bundle.putString("org_filter_job_id", orgFilter.getSJob());
                intent.putExtras(bundle);
                startActivityForResult(intent, 4520);
            }
        });
    }

    /**
     * The title shows no compound drawables, the subtitle is cleared, and the close button, which
     * goes home, is hidden when the app state asks for it.
     */
    private void setupHeader(){
        ImageButton closeBtn = findViewById(ViewIds.close_button);
        closeBtn.setImageDrawable(SchooxUtils.getDefaultIcon());
        TextView title = findViewById(ViewIds.header_title);
        title.setTextColor(SchooxUtils.getTextColor());
        title.setText(SchooxUtils.translate("Teams Goals"));

        // Reset all drawables
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        title.setTypeface(SchooxUtils.typeface);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeNavigator.openHome(Activity_TeamGoals.this);
            }
        });
        closeBtn.setVisibility(getAppState().isHomeButtonHidden() ? View.GONE : View.VISIBLE);
        setHeaderSubtitle("");

    }

    /**
     * Turning on the loader before the task starts makes onScrolled return early, so one scroll
     * burst starts only one request; the redraw adds the loader row.
     */
    private void loadMoreGoals(int offset) {
        if (goalsAdapter.isLoadingMore() || !hasMorePages) {
            return;
        }
        goalsAdapter.setLoadingMore(true);
        goalsAdapter.notifyDataSetChanged();

        new GoalsListTask("teams-goals-member", offset, orgFilter, this, userTeamGoals.getId()).execute(new String[]{""});
    }

    //endregion

    // region Web Service Responses
    @Override
    public void onListLoaded(String response, int fromIndex) {
        // A null parse is treated as a network failure and stops paging. On the first page the
        // empty view replaces the list; on later pages only the loader row is removed.
        GoalListingPage myListResponse = GoalListingPage.fromJson(response);
        // Runs before any branch so the spinner hides whether the response succeeds, fails or is
        // empty.
        setLoading(false);
        if (myListResponse == null) {
            SchooxUtils.showNetworkError(this);
            hasMorePages = false;
            if (fromIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                goalsList.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingMore(false);
                goalsAdapter.notifyDataSetChanged();
            }
            return;
        }

        // An empty goal list below still forces this back to false, whatever the server reported.
        hasMorePages = myListResponse.isMore();

        if (myListResponse.getGoals() == null || myListResponse.getGoals().isEmpty()) { // No Results
            hasMorePages = false;
            if (fromIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                goalsList.setVisibility(View.INVISIBLE);
            } else {
                goalsAdapter.setLoadingMore(false);
                goalsAdapter.notifyDataSetChanged();
            }
            return;
        }

        emptyLayout.setVisibility(View.INVISIBLE);
        goalsList.setVisibility(View.VISIBLE);
        goalsAdapter.setLoadingMore(false);

        // Offset 0 means a new query, so the list is replaced; any other offset is a further page
        // of the same query and is appended.
        if (fromIndex == 0) {
            goals = myListResponse.getGoals();
        } else {
            goals.addAll(myListResponse.getGoals());
        }

        goalsAdapter.setGoals(goals);
    }

    @Override
    public void onFiltersSubmitted(SearchFilter filter, ArrayList<FilterGroup> filteringSortingList) {
        // Keeps the dialog's filter, marks the export button selected and rebinds the labels
        // against the stored presetItems before refetching from offset 0.
        this.orgFilter = filter;
        exportButton.setSelected(true);
        setLoading(true);
        bindPresets(orgFilter, presetItems);
        new GoalsListTask("teams-goals-member", 0, orgFilter, this, userTeamGoals.getId()).execute(new String[]{""});
    }

    @Override
    public void onInitLoaded(String response) {

        // A parsed response sets orgFilter (a new SearchFilter when it has no values) and starts
        // the first list request. A failed parse shows the network error, leaves an empty filter
        // and shows the empty view.
        FiltersResponse myListResponse = FiltersResponse.parseFullResponse(response);

        if (myListResponse != null) {
            orgFilter = myListResponse.getValues() != null ? myListResponse.getValues() : new SearchFilter();

            // Only organisational responses fill profile defaults and show the filter button;
            // otherwise the button is hidden.
            if (myListResponse.isOrganizational()) {
                orgFilter.fillDefaultsFromProfile();
                // When all four ids are "0" the button is shown unselected in the unselected
                // colour; any other id makes it selected and tinted with the theme colour.
                if (orgFilter.getSType().equalsIgnoreCase("0")
                        && orgFilter.getSAboveUnit().equalsIgnoreCase("0")
                        && orgFilter.getSUnit().equalsIgnoreCase("0")
                        && orgFilter.getSJob().equalsIgnoreCase("0")) {
                    filterButton.setSelected(false);
                    filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ColorIds.filter_unselected)));
                } else {
                    filterButton.setSelected(true);
                    SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
                }
            }
            filterButton.setVisibility(myListResponse.isOrganizational() ? View.VISIBLE : View.GONE);
            if (myListResponse.getFilters() != null) {

                // Kept for later label rebinding, the sorting dialog and saved state.
                presetItems = myListResponse.getFilters();


                presetLayout.setVisibility(View.VISIBLE);
                bindPresets(orgFilter, myListResponse.getFilters());
            } else {
                presetLayout.setVisibility(View.GONE);
            }

            // The first page is requested only after the filter is set up, so it already uses the
            // returned values and defaults.
            new GoalsListTask("teams-goals-member", 0, orgFilter, this, userTeamGoals.getId()).execute(new String[]{""});
        } else {
            setLoading(false);
            SchooxUtils.showNetworkError(this);

            orgFilter = new SearchFilter();
            filterButton.setVisibility(View.GONE);
            presetLayout.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.VISIBLE);
            goalsList.setVisibility(View.INVISIBLE);
        }
    }
    //endregion

    @Override
    public void onGoalClick(GoalDetail goal) {
        // Passes the goal id, the view type, the title and the owner's name; the owner must be
        // present on the goal.
        Intent intent = new Intent(this, Activity_GoalCard.class);
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goal.getId());
        bundle.putString("view_type", "teams-goals-member");
        bundle.putString("goal_title", goal.getTitle());
        bundle.putString("user_name", goal.getUser().getName());
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for request 4520 that has extras; a missing id or title
        // becomes an empty string.
        if(resultCode == RESULT_OK && requestCode == 4520 && data != null && data.getExtras() != null){
            orgFilter.setSType(data.getExtras().getString("org_filter_type_id", ""));
            orgFilter.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
            orgFilter.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
            orgFilter.setSJob(data.getExtras().getString("org_filter_job_id", ""));

            orgFilter.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
            orgFilter.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
            orgFilter.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
            orgFilter.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));
            // Same selected or unselected rule as in onInitLoaded, applied to the ids just
            // returned.
            if (orgFilter.getSType().equalsIgnoreCase("0")
                    && orgFilter.getSUnit().equalsIgnoreCase("0")
                    && orgFilter.getSAboveUnit().equalsIgnoreCase("0")
                    && orgFilter.getSJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ColorIds.filter_unselected)));
            } else {
                filterButton.setSelected(true);
                SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
            }


            bindPresets(orgFilter, presetItems);
            reloadGoals();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the header and views look up their children. The handler exists
        // before initViews attaches the search watcher. Saved state restores the member, the
        // presets and the filter, but InitViewTask still runs and onInitLoaded replaces orgFilter
        // when its response parses.
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_team_goals);

        setupHeader();


        // Registered here and unregistered in onDestroy, so updates from other screens reach this
        // list for the activity's whole lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("updateGoalsListAfterUpdateStatus"));
        LocalBroadcastManager.getInstance(this).registerReceiver(photoReceiver, new IntentFilter("updateGoalsListAfterUpdateImage"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("updateGoalsListAfterDeleteGoal"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tasksReceiver, new IntentFilter("updateNumberOfTasks"));

        searchHandler = new Handler();

        userTeamGoals = new Assignee();


        if (savedInstanceState == null) {
            userTeamGoals = (Assignee) getIntent().getExtras().getSerializable("users_team_goals");
        } else {
            userTeamGoals= (Assignee) savedInstanceState.getSerializable("users_team_goals");
            presetItems = (ArrayList<FilterGroup>) savedInstanceState.getSerializable("filteringSortingList");
            orgFilter = (SearchFilter) savedInstanceState.getSerializable("preSetValuesGoals");


        }


        initViews();
        // The drawer and the category fragment exist only when the academy enables categories, so
        // the menu button and onBlockCategoryChanged are used only then.
        if (Application_Schoox.getInstance().getAcademy().isCategoriesEnabled()) {
            setupDrawer();
            setupFilterFragment();
        }
        // The spinner stays up until onInitLoaded fails or onListLoaded runs.
        setLoading(true);
        // The init task takes the member id as a string, while the list tasks take it directly.
        new InitViewTask("teams-goals-member", this, String.valueOf(userTeamGoals.getId())).execute(new String[]{""});
    }



    @Override
    protected void onDestroy() {
        // Mirrors the four registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(photoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tasksReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match those read back in onCreate when savedInstanceState is not null.
        outState.putSerializable("users_team_goals", userTeamGoals);
        outState.putSerializable("filteringSortingList",presetItems);
        outState.putSerializable("preSetValuesGoals",orgFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBlockCategoryChanged(ContentItem block, Category category, int index) {

        // Category id -2 keeps the plain text icon; any other category shows the accent icon.
        menuButton.setImageResource(category.getId() == -2 ? DrawableIds.filter_icon : DrawableIds.filter_icon_active);
        menuButton.setImageDrawable(category.getId() == -2 ? SchooxUtils.getTextIcon() : SchooxUtils.getAccentIcon());

        // The category's web id goes into the shared filter, and reloadWithFilter refetches from
        // offset 0 with it.
        orgFilter.setCategory(category.getWebId());
        reloadWithFilter(orgFilter);
    }

    /**
     * Block updates from the fragment need no action here.
     */
    @Override public void onBlocksUpdated(List<ContentItem> categories) {}
}
