/*
 * Shows a searchable, sortable, paged list of skills and reports each change of the user's picked
 * set to a SkillsChangeListener. On view creation it runs JobsSkillsInitTask, whose response
 * yields a fixed alphabetical sort group, a type dropdown and their default values. From then on
 * loadSkills fetches pages through SkillsToConnectTask, using the search text, the sort and type
 * values, and the industry, tier and category ids from the filter screen. A generation counter
 * lets each new first-page request drop the responses of older ones. onSkillsLoaded either
 * replaces or extends displayedSkills, while the picks live in selectedSkills.
 */
package core.schoox.assignments.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsFragment extends CategoryFragment implements MultiMetricsAdapter.MetricSelectionListener, SortingFilterDialog.OnFiltersSubmitListener {

    /**
     * Taken from each page's "more" flag and cleared on empty or unparsable pages. loadNextPage
     * only fetches while it is true.
     */
    private boolean hasMore;
    /**
     * Increased by every first-page request, so responses of older queries can be ignored.
     */
    private int loadGeneration;
    private RelativeLayout loadingLayout, emptyLayout;
    private RecyclerView recyclerView;
    private MultiMetricsAdapter adapter;

    private ArrayList<FilterGroup> filterOptions = new ArrayList<>();
    private SearchFilter filterParams;

    private ImageView exportIcon, filtersIcon;
    private String searchText = "";

    /**
     * Created in setupViews with no arguments, so the delayed search checks run on that thread's
     * looper.
     */
    private Handler handler;
    /**
     * Holds a deadline rather than a past time: the moment of the latest accepted keystroke plus
     * 1000 ms.
     */
    private long lastSearchTime;
    /**
     * Stay 0 until the filter screen returns a result. All three are sent as the dropdowns object
     * of every skills request.
     */
    private long industryId, tierId, categoryId;
    /**
     * Null until the first page arrives. A page at offset 0 replaces it with the parsed list, and
     * later pages append to that list.
     */
    private ArrayList<MetricsItem> displayedSkills;
    /**
     * Can be replaced by setSelectedSkills. After that, every add and removal here changes the
     * caller's list object.
     */
    private ArrayList<MetricsItem> selectedSkills = new ArrayList<>();
    private SkillsChangeListener listener;

    /**
     * Matches by id and only counts an entry whose active flag is set, so an inactive entry with
     * the same id does not block adding again.
     */
    private boolean isAlreadySelected(MetricsItem item) {
        for (MetricsItem selected : selectedSkills) {
            if (item.getId() == selected.getId() && selected.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * If this request fails, only the export icon is hidden. Filters and click actions are never
     * set up, and no skills are loaded.
     */
    private void loadSkillsInit() {
        new JobsSkillsInitTask(Application_Schoox.getInstance().getAcademy().getId(), new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                setLoading(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                exportIcon.setVisibility(View.VISIBLE);
                buildFilters(response);
                setupActions();
                loadSkills(0, searchText, true);
            }

            @Override
            public void onError(String error) {
                exportIcon.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }
        }).execute();
    }

    private void loadSkills(int offset, String search, boolean showPageLoading) {
        if (filterParams == null) {
            filterParams = new SearchFilter();
        }
        // A request at offset 0 takes a new generation while later pages reuse the current one.
        // For example, a new search while page 2 is loading raises the counter from 3 to 4, so the
        // page-2 response tagged 3 is dropped.
        final int generation = offset == 0 ? ++loadGeneration : loadGeneration;
        new SkillsToConnectTask(
                Application_Schoox.getInstance().getAcademy().getId(),
                search,
                offset,
                industryId,
                tierId,
                categoryId,
                filterParams.getAttributes(),
                new ApiClient.RequestCallback() {
                    @Override
                    public void onStarted() {
                        // Only first-page loads show the full loading layout. Scroll loads rely on
                        // the adapter footer instead.
                        if (showPageLoading) {
                            setLoading(true);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Stale responses return here without touching the list, the footer or
                        // hasMore.
                        if (generation != loadGeneration) {
                            return;
                        }
                        SkillsPageResult result = SkillsPageResult.parse(response);
                        onSkillsLoaded(result, offset);
                    }

                    @Override
                    public void onError(String error) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        SchooxUtils.showNetworkError(getActivity());
                        // Hiding the footer while leaving hasMore unchanged lets the next scroll
                        // request the same page again.
                        adapter.setFooterVisible(false);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinished() {
                        // This is not guarded by the generation check, so it runs for every
                        // response, stale or not.
                        if (showPageLoading) {
                            setLoading(false);
                        }
                    }
                }
        ).execute();
    }

    private void setupViews(View v) {
        loadingLayout = v.findViewById(ViewIds.loadingLayout);
        emptyLayout = v.findViewById(ViewIds.emptyLayout);
        ((TextView) v.findViewById(ViewIds.emptyText)).setText(SchooxUtils.translate("No Metrics to Show"));
        adapter = new MultiMetricsAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) v.findViewById(ViewIds.metricsList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = layoutManager.getItemCount();
                // Fires when the last visible position is within 5 of the item count. For example,
                // 20 items with position 15 visible gives 20 <= 20. The current item count then
                // becomes the offset of the next page.
                if (itemCount <= layoutManager.findLastVisibleItemPosition() + 5) {
                    // The visible footer acts as the flag that a page request is in flight. It
                    // stays visible until a response or an error hides it.
                    if (!adapter.isFooterVisible()) {
                        loadNextPage(itemCount);
                    }
                }
            }
        });

        exportIcon = v.findViewById(ViewIds.sortIcon);
        filtersIcon = v.findViewById(ViewIds.filtersIcon);
        handler = new Handler();
        ((EditText) v.findViewById(ViewIds.searchInput)).setHint(SchooxUtils.translate("Search"));
        ((EditText) v.findViewById(ViewIds.searchInput)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Only empty text or more than 3 characters starts a search. With 1 to 3
                // characters the previous results stay on screen.
                if (adapter != null && (s.length() > 3 || s.length() == 0)) {
                    // Each accepted keystroke moves the deadline 1 s ahead and posts a check 1 s
                    // later. With keystrokes at 0 and 400 ms the deadline becomes 1400, so the
                    // check at 1000 does nothing. Only the check posted last can find the clock
                    // past the deadline.
                    lastSearchTime = System.currentTimeMillis() + 1000L;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() > lastSearchTime) {
                                searchText = s.toString();
                                searchSkills(searchText);
                            }
                        }
                    }, 1000);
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

    /**
     * handle next page load when scrolling
     */
    private void loadNextPage(int pos) {
        // Does nothing while a page is loading or after a page reported no more results.
        if (!adapter.isFooterVisible() && hasMore) {
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            loadSkills(pos, searchText, false);
        }
    }

    public static MetricsFragment newInstance() {
        MetricsFragment f = new MetricsFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    /**
     * Here we add a default filter to the UI only so we can initialize some values.
     */
    private void buildFilters(JSONObject response) {
        try {
            FiltersResponse filterResponse = new FiltersResponse();

            //to build options
            ArrayList<FilterGroup> groups = new ArrayList<>();

            /**
             * Manual sorting
             */
            FilterGroup sortingGroup = new FilterGroup();
            sortingGroup.setId("sort");
            sortingGroup.setType("sorting");

            ArrayList<FilterOption> options = new ArrayList<>();
            FilterOption ascendingOption = new FilterOption();
            ascendingOption.setId("name");
            ascendingOption.setName(SchooxUtils.translate("Alphabetical"));
            ascendingOption.setOrder("ASC");

            FilterOption descendingOption = new FilterOption();
            descendingOption.setId("name");
            descendingOption.setName(SchooxUtils.translate("Alphabetical"));
            descendingOption.setOrder("DESC");

            options.add(ascendingOption);
            options.add(descendingOption);

            sortingGroup.setOptions(options);
            groups.add(sortingGroup);

            /**
             * Manual selection of options from a dropdown
             */
            FilterGroup filterType = new FilterGroup();
            filterType.setName("Type");
            filterType.setId("filter");
            filterType.setType("dropdown");

            ArrayList<FilterOption> typeOptions = new ArrayList<>();
            // Throws if data.dropdowns.types is missing. The catch then shows a network error and
            // the empty layout, and filterParams keeps its previous value.
            JSONObject data = response.getJSONObject("data").getJSONObject("dropdowns");

            JSONArray types = data.getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                FilterOption filterOption = new FilterOption();
                filterOption.setId(type.optString("id", ""));
                filterOption.setName(type.optString("name", ""));
                typeOptions.add(filterOption);
            }

            filterType.setOptions(typeOptions);
            groups.add(filterType);

            filterResponse.setFilters(groups);

            //to build select values
            SearchFilter filterValues = new SearchFilter();
            HashMap<String, String> selectedFilters = new HashMap<>();
            // These defaults match the first sort option and the type value "0".
            // SkillsToConnectTask turns "sort" into an ascending flag and sends "filter" as
            // category_id.
            selectedFilters.put("sort", "ASC");
            selectedFilters.put("sortBy", "name");
            selectedFilters.put("filter", "0");
            filterValues.setAttributes(selectedFilters);
            filterResponse.setValues(filterValues);

            filterOptions = filterResponse.getFilters();
            filterParams = filterResponse.getValues();
            loadSkills(0, searchText, true);
        } catch (final Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(getActivity());
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void searchSkills(String search) {
        loadSkills(0, search, true);
    }

    private void setupActions() {
        SchooxUtils.setTint(exportIcon, Application_Schoox.getInstance().getAcademy().getColor());
        exportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets deep copies from SerializationUtils.clone. Changes made there
                // reach this fragment only when onFiltersSubmitted hands back new values.
                if (filterParams != null && filterOptions != null) {
                    showDialog(SortingFilterDialog.newInstance(
                            org.apache.commons.lang3.SerializationUtils.clone(filterParams), org.apache.commons.lang3.SerializationUtils.clone(filterOptions), "", "", ""));
                }
            }
        });

        SchooxUtils.setTint(filtersIcon, Application_Schoox.getInstance().getAcademy().getColor());
        filtersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen receives the current ids and replies under request code 1000,
                // which onActivityResult handles.
                Intent filtersScreen = new Intent(getActivity(), Activity_FiltersSelection.class);
                Bundle bundle = new Bundle();
                bundle.putLong("industryId", industryId);
                bundle.putLong("tierId", tierId);
                bundle.putLong("categoryId", categoryId);
                filtersScreen.putExtras(bundle);
                startActivityForResult(filtersScreen, 1000);
            }
        });
    }

    private void showDescription(MetricsItem item) {
        new AlertDialogFragment.Builder()
                .setTheme(StyleIds.dialogTheme)
                .setTitle(SchooxUtils.translate("Description"))
                .setMessage(SchooxUtils.translate(item.getDescription()))
                .setOkText(SchooxUtils.translate("OK"))
                .build().show(getChildFragmentManager(), "description");
    }

    private void setLoading(boolean state) {
        loadingLayout.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    private void onSkillsLoaded(SkillsPageResult res, int pos) {
        // On page 0, a failure or an empty result shows the empty layout. On a later page it only
        // hides the footer, so the rows already loaded stay.
        setLoading(false);
        // Null when the response could not be parsed.
        if (res == null) {
            SchooxUtils.showNetworkError(getActivity());
            // Clearing hasMore stops scrolling from requesting further pages after an unparsable
            // one.
            hasMore = false;
            if (pos == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        hasMore = res.isMore();

        if (res.getSkills() == null || res.getSkills().isEmpty()) {
            // An empty page ends paging even if the server reported more.
            hasMore = false;
            if (pos == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Hiding the footer allows the next scroll-triggered load again.
            adapter.setFooterVisible(false);
            if (pos == 0) {
                // Page 0 keeps the parsed list object itself, so the pages that follow are
                // appended to that same list.
                displayedSkills = res.getSkills();
            } else {
                displayedSkills.addAll(res.getSkills());
            }
            adapter.setMetrics(displayedSkills, selectedSkills);
        }
    }

    @Override
    public void onFiltersSubmitted(SearchFilter filters, ArrayList<FilterGroup> filterGroups) {
        this.filterParams = filters;
        this.filterOptions.clear();
        this.filterOptions.addAll(filterGroups);

        // New filters hide the empty layout and restart loading from page 0 with a new generation.
        emptyLayout.setVisibility(View.GONE);
        loadSkills(0, searchText, true);
    }

    @Override
    public void selectMetric(MetricsItem metric) {
        // Adds the passed object itself and marks it active. The listener must be set through
        // setListener first, because it is called without a null check.
        if (!isAlreadySelected(metric)) {
            metric.setActive(true);
            selectedSkills.add(metric);
            listener.onSkillsChanged(selectedSkills);
        }
    }

    public void refreshAdapter() {
        // Does nothing until setupViews has attached the adapter.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((MultiMetricsAdapter) recyclerView.getAdapter()).setSelectedMetrics(selectedSkills);
        }
    }

    public void setListener(SkillsChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedSkills(ArrayList<MetricsItem> selectedSkills) {
        // Keeps the caller's list by reference rather than copying it.
        this.selectedSkills = selectedSkills;
    }

    @Override
    public void deselectMetric(MetricsItem metric) {
        // Removes only the first entry whose id matches and clears the active flag on the passed
        // metric. If no id matches, nothing happens and the listener is not called.
        for (int i = 0; i < selectedSkills.size(); i++) {
            if (selectedSkills.get(i).getId() == metric.getId()) {
                metric.setActive(false);
                selectedSkills.remove(i);
                listener.onSkillsChanged(selectedSkills);
                break;
            }
        }
    }

    @Override
    public void onAllSelectionChanged(boolean selected) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.metricsFragment, null);

        setupViews(v);
        loadSkillsInit();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMetricInfoClicked(MetricsItem metricsItem) {
        showDescription(metricsItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result for request 1000 that carries extras. Any id missing from
        // the extras falls back to 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null && data.getExtras() != null) {
            industryId = data.getExtras().getLong("industryId", 0);
            tierId = data.getExtras().getLong("tierId", 0);
            categoryId = data.getExtras().getLong("categoryId", 0);

            filtersIcon.setSelected(true);
            loadSkills(0, searchText, true);
        }
    }
}
