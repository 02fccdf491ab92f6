/*
 * Shows tab 2 of the announcements screen as a filterable, paged list that can be deleted from and
 * opened. Every request goes through the activity-scoped AnnouncementViewModel. onCreateView
 * observes the tab-2 streams for filter types, announcements and files, then requests filter
 * types. The filter reply builds the groups, sets defaults and loads page 0. Each announcements
 * reply replaces the list at offset 0 and appends at any other offset. Near the end of the list,
 * the next page loads while hasMore holds. onAttach must set viewModel before onCreateView runs.
 */
package core.schoox.announcements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementsTabTwoFragment extends CategoryFragment implements SortingFilterDialog.OnFiltersSubmitListener, AnnouncementsAdapter.AnnouncementListener, DeleteMessageDialog.DeleteOptionListener {

    private RecyclerView filterList, announcementList;
    private LabelAdapter filterAdapter;
    /**
     * Group definitions for the filter dialog; they are set by loadFilters and refilled in place
     * by onFiltersSubmitted.
     */
    private ArrayList<FilterGroup> filterGroups = new ArrayList<>();
    /**
     * Selected options rendered as labels above the list, recomputed by applyFilters.
     */
    private ArrayList<FilterOption> filterOptions = new ArrayList<>();
    private ImageView filterIcon;
    private LinearLayout emptyView, filterContainer;
    /**
     * Attribute map of the chosen filter values, sent with each page request. It is null before a
     * successful loadFilters.
     */
    private SearchFilter filter;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Whether the server reported more items after the last page; it gates the scroll listener.
     */
    private boolean hasMore = false;
    /**
     * Offset of the most recent request. At 0, a reply replaces the list and ends the full-screen
     * spinner; otherwise the reply appends and ends the adapter's loading state.
     */
    private int offset = 0;
    private LinearLayoutManager layoutManager;
    private AnnouncementViewModel viewModel;
    /**
     * Accumulated tab-2 items, created in initViews and passed whole to the adapter after every
     * change.
     */
    private ArrayList<Announcement> announcements;
    private AnnouncementsAdapter adapter;
    /**
     * Id given in the last delete choice.
     */
    private long announcementId;

    /**
     * Runs at the end of onCreateView, after the observers are registered. LiveData delivers to
     * them only once the view lifecycle has started, so these views are set before any callback
     * uses them.
     */
    private void initViews(View v) {
        announcements = new ArrayList<>();

        emptyView = (LinearLayout) v.findViewById(ViewIds.emptyLayout);
        emptyText = (TextView) v.findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("No announcements to show"));
        filterContainer = (LinearLayout) v.findViewById(ViewIds.filterContainer);
        filterList = (RecyclerView) v.findViewById(ViewIds.filterList);
        announcementList = (RecyclerView) v.findViewById(ViewIds.announcementList);

        adapter = new AnnouncementsAdapter();
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        announcementList.setLayoutManager(layoutManager);
        announcementList.setAdapter(adapter);

        announcementList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                boolean endHasBeenReached = false;
                if (hasMore) {
                    // Triggers when the last visible position is within five rows of the end; with
                    // 30 items, position 25 or later requests more.
                    endHasBeenReached = lastVisibleItem + 5 >= totalItemCount;
                }
                // The loading flag blocks repeated onScrolled calls from requesting the same page
                // twice.
                if (endHasBeenReached && !adapter.isLoading()) {
                    adapter.setLoading(true);
                    // With 30 items loaded, the next request starts at offset 30.
                    offset = totalItemCount;
                    loadAnnouncements(offset);
                }
            }
        });

        filterIcon = (ImageView) v.findViewById(ViewIds.filterIcon);
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressBar);
        // Shown until the first page arrives or loading the filters fails.
        progressBar.setVisibility(View.VISIBLE);
        SchooxUtils.setTint(filterIcon, Application_Schoox.getInstance().getAcademy().getColor());
        filterIcon.setVisibility(View.VISIBLE);

        if (filterIcon != null) {
            filterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing opens until loadFilters has produced both values.
                    if (filter != null && filterGroups != null) {
                        // The dialog works on serialized deep copies, so cancelling it leaves this
                        // fragment's filter untouched.
                        showDialog(SortingFilterDialog.newInstanceWithAnnouncements(
                                org.apache.commons.lang3.SerializationUtils.clone(filter),
                                org.apache.commons.lang3.SerializationUtils.clone(filterGroups),
                                "", "", "", true));
                    }
                }
            });
        }
    }

    public static AnnouncementsTabTwoFragment newInstance() {
        // Sets an empty arguments bundle; no arguments are read back.
        AnnouncementsTabTwoFragment fragment = new AnnouncementsTabTwoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Builds two filter groups from the reply: the server's source types and a fixed priority
     * choice. It then sets default values and loads the first page. An empty reply or a JSON error
     * leaves only the empty view and a network error.
     */
    private void loadFilters(String result) {
        if (StringUtils.isNullOrEmpty(result)) {
            SchooxUtils.showNetworkError(getActivity());
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            announcementList.setVisibility(View.GONE);
            filterList.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
            return;
        }

        try {
            FiltersResponse filtersResponse = new FiltersResponse();

            // Create source type filter
            ArrayList<FilterGroup> filters = new ArrayList<>();
            FilterGroup sourceTypeFilter = new FilterGroup();
            sourceTypeFilter.setName("Type");
            sourceTypeFilter.setId("sourceType");
            sourceTypeFilter.setType("dropdown");
            sourceTypeFilter.setRefresh(true);

            ArrayList<FilterOption> sourceTypes = new ArrayList<>();
            // A reply that is not JSON, or that lacks "data" or "types", throws here and lands in
            // the catch below.
            JSONObject jobj = new JSONObject(result);
            JSONObject dataObj = jobj.getJSONObject("data");
            JSONArray typesArray = dataObj.getJSONArray("types");
            for (int i = 0; i < typesArray.length(); i++) {
                JSONObject sourceType = typesArray.getJSONObject(i);
                FilterOption filterOption = new FilterOption();
                // Missing id or name fields become empty strings rather than errors.
                filterOption.setId(sourceType.optString("id", ""));
                filterOption.setName(sourceType.optString("name", ""));
                filterOption.setType("");
                sourceTypes.add(filterOption);
            }
            sourceTypeFilter.setOptions(sourceTypes);
            filters.add(sourceTypeFilter);

            FilterGroup priorityFilter = new FilterGroup();
            priorityFilter.setName("High Priority");
            priorityFilter.setId("priority");
            priorityFilter.setType("dropdown");
            priorityFilter.setRefresh(false);
            ArrayList<FilterOption> priorityOptions = new ArrayList<>();
            FilterOption allOption = new FilterOption();
            // The "priority" attribute carries these ids as strings, "false" for All and "true"
            // for High Priority.
            allOption.setId("false");
            allOption.setName("All");
            allOption.setType("");
            priorityOptions.add(allOption);

            FilterOption highPriorityOption = new FilterOption();
            highPriorityOption.setId("true");
            highPriorityOption.setName("High Priority");
            highPriorityOption.setType("");
            priorityOptions.add(highPriorityOption);
            priorityFilter.setOptions(priorityOptions);
            filters.add(priorityFilter);

            filtersResponse.setFilters(filters);

            SearchFilter values = new SearchFilter();
            HashMap<String, String> defaultFilters = new HashMap<>();
            // sourceType "1" is the value for which loadAnnouncements adds the academy id;
            // priority "false" means All.
            defaultFilters.put("sourceType", "1");
            defaultFilters.put("priority", "false");
            values.setAttributes(defaultFilters);

            filtersResponse.setValues(values);

            filterGroups = filtersResponse.getFilters();
            filter = filtersResponse.getValues();

            // Labels are drawn before page 0 is requested, so they show during the load.
            applyFilters();
            loadAnnouncements(0);
        } catch (Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(getActivity());
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            announcementList.setVisibility(View.GONE);
            filterList.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter and horizontal layout manager are created each call; with no selected options,
     * the label row is hidden.
     */
    private void updateFilterList() {
        if (filterOptions != null && !filterOptions.isEmpty()) {
            filterList.setVisibility(View.VISIBLE);
            filterContainer.setVisibility(View.VISIBLE);
            filterAdapter = new LabelAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    getContext(), LinearLayoutManager.HORIZONTAL, false);
            filterList.setNestedScrollingEnabled(false);
            filterList.setLayoutManager(layoutManager);
            filterList.setAdapter(filterAdapter);
            filterAdapter.setItems(filterOptions);
        } else {
            filterList.setVisibility(View.GONE);
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles each reply for tab 2. The stored offset decides whether this reply ends the first
     * load or a later page.
     */
    private void showAnnouncements(String result) {
        if (offset == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.setLoading(false);
        }

        // On failure, the empty view appears only when no items remain to show; a failed later
        // page leaves the loaded items visible.
        if (StringUtils.isNullOrEmpty(result)) {
            if (offset == 0 || announcements.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                announcementList.setVisibility(View.GONE);
            }
            return;
        }

        AnnouncementList list = AnnouncementList.fromJson(result);

        if(list != null ) {
            // Paging stops once a page reports no more.
            hasMore = list.isMore();

            if (offset == 0) {
                // A first-page reply discards the old items before the new ones are added.
                announcements.clear();
            }

            // For example, offset 30 and a 10-item page leave 40 items.
            announcements.addAll(list.getAnnouncements());

            if (announcements == null || announcements.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                announcementList.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                announcementList.setVisibility(View.VISIBLE);
                adapter.setAnnouncements(announcements);
            }
        }else{
            // A reply that cannot be parsed replaces the list view with the empty view.
            emptyView.setVisibility(View.VISIBLE);
            announcementList.setVisibility(View.GONE);
        }
    }

    private void applyFilters() {
        // Combines the attribute values with the group definitions to list the selected options.
        filterOptions = FilterGroup.buildSelectedOptions(filter.getAttributes(), filterGroups);
        updateFilterList();
    }

    @Override
    public void onDeleteOption(String option, long announcementId){
        progressBar.setVisibility(View.VISIBLE);
        this.announcementId = announcementId;

        switch (option) {
            case "delete_for_me":
                viewModel.loadTabItems(2, announcementId, false);
                break;

            case "delete_for_all":
                viewModel.loadTabItems(2, announcementId, true);
                break;
        }
    }

    @Override
    public void onOpenCourse(Announcement currentAnnouncement) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        // The course card receives the parent id narrowed to int.
        int courseId = (int) currentAnnouncement.getParentId();
        bundle.putInt("courseId", courseId);
        bundle.putString("courseTitle", currentAnnouncement.getParentName());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Drops the first item with a matching id and redraws the list, switching to the empty view
     * when none remain. An unknown id changes nothing.
     */
    public void removeAnnouncement(long announcementId){
        if(!announcements.isEmpty()){
            for(int i = 0; i < announcements.size(); i++){
                if(announcements.get(i).getId() == announcementId){
                    announcements.remove(i);
                    adapter.setAnnouncements(announcements);

                    if(announcements.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        announcementList.setVisibility(View.GONE);
                    }

                    return;
                }
            }
        }
    }

    /**
     * Stores offset for showAnnouncements, falls back to an empty filter, and asks the view model
     * for a tab-2 page.
     */
    public void loadAnnouncements(int offset){
        this.offset = offset;

        if (this.filter == null) {
            filter = new SearchFilter();
        }

        long academyId = 0;

        // Only source type "1" sends the current academy id; every other case, including a missing
        // value, sends 0.
        if (filter.getAttributes().get("sourceType") != null && filter.getAttributes().get("sourceType").equalsIgnoreCase("1")) {
            academyId = Application_Schoox.getInstance().getAcademy().getId();
        }

        // The reply arrives through getAnnouncementsTab2 and is handled by showAnnouncements.
        viewModel.loadAnnouncements(offset, 2, academyId, 0, filter.getAttributes());
    }

    @Override
    public void onFiltersSubmitted(SearchFilter newFilters, ArrayList<FilterGroup> newGroups) {
        this.filter = newFilters;
        // The existing list object is refilled instead of being replaced by the dialog's list.
        this.filterGroups.clear();
        this.filterGroups.addAll(newGroups);
        applyFilters();
        // Offset 0 makes the next reply replace the current items; only the progress bar stays
        // visible meanwhile.
        offset = 0;
        emptyView.setVisibility(View.GONE);
        announcementList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadAnnouncements(offset);
    }

    @Override
    public void onOpenCurriculum(Announcement currentAnnouncement) {
        Intent intent = new Intent(getActivity(), Activity_CurriculumCard.class);
        Bundle bundle = new Bundle();
        // The curriculum card receives the parent id narrowed to int.
        int curriculumId = (int) currentAnnouncement.getParentId();
        intent.putExtra("id", curriculumId);
        intent.putExtra("available", true);
        intent.putExtra("title", currentAnnouncement.getParentName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onReadMore(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_Announcement.class);
        Bundle bundle = new Bundle();
        // The detail screen gets the serialized announcement and tab 2.
        bundle.putSerializable("announcement", announcement);
        bundle.putInt("tab", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activity scope shares one AnnouncementViewModel instance between this fragment, the
        // activity and its other fragments.
        viewModel = ViewModelProviders.of(requireActivity()).get(AnnouncementViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.announcementsTabTwo, null);

        // Observers bound to the view lifecycle are dropped with the view and added again when it
        // is recreated.
        viewModel.getFilterTypesTab2().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String result) {
                loadFilters(result);
            }
        });
        // The filter reply feeds loadFilters, which requests the first page.
        viewModel.loadFilterTypes(2);

        viewModel.getAnnouncementsTab2().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String result) {
                showAnnouncements(result);
            }
        });

        viewModel.getFilesTab2().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String result) {
                progressBar.setVisibility(View.GONE);
                if (!StringUtils.isNullOrEmpty(result)) {
                    announcementList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadAnnouncements(0);
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        initViews(v);

        return v;
    }

    @Override
    public void onItemClick(Announcement announcement){
        DeleteMessageDialog deleteMessageDialog = new DeleteMessageDialog(this, announcement.isCanDelete(), announcement.isDeleteAll(), announcement.getId());
        deleteMessageDialog.show(getFragmentManager(), "");
    }
}
