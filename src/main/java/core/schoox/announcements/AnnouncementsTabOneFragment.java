/*
 * Shows tab 1 of the announcements screen as a filterable, paged list with delete, read-more and
 * open-course or open-curriculum actions. All loading goes through the activity-scoped
 * AnnouncementViewModel. onCreateView observes three tab-1 LiveData streams and requests filter
 * types. loadFilters builds the filter groups with defaults and requests page 0. showAnnouncements
 * replaces or extends the list depending on offset. Scrolling fetches more pages while hasMore is
 * true, and a non-empty reply on the files stream reloads page 0. viewModel must be set in
 * onAttach before onCreateView uses it.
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

public class AnnouncementsTabOneFragment extends CategoryFragment implements SortingFilterDialog.OnFiltersSubmitListener, AnnouncementsAdapter.AnnouncementListener, DeleteMessageDialog.DeleteOptionListener {

    private RecyclerView filterList, announcementList;
    private LabelAdapter filterAdapter;
    /**
     * Filter definitions offered in the sort and filter dialog; loadFilters replaces this list,
     * and onFiltersSubmitted clears and refills it.
     */
    private ArrayList<FilterGroup> filterGroups = new ArrayList<>();
    /**
     * Currently selected options shown as labels; applyFilters rebuilds this list from filter and
     * filterGroups.
     */
    private ArrayList<FilterOption> filterOptions = new ArrayList<>();
    private ImageView filterIcon;
    /**
     * Current filter values keyed by group id ("sourceType", "priority"). The value is null until
     * loadFilters succeeds, and its attributes are sent with every page request.
     */
    private SearchFilter filter;
    private LinearLayout emptyView, filterContainer;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Taken from the last parsed page; the scroll listener requests another page only while this
     * is true.
     */
    private boolean hasMore = false;
    /**
     * Start index of the latest page request. Zero means the reply replaces the list and hides the
     * progress bar; any other value appends to the list and clears the adapter's loading flag.
     */
    private int offset = 0;
    private LinearLayoutManager layoutManager;
    private AnnouncementViewModel viewModel;
    /**
     * Every loaded announcement in display order, created in initViews and handed whole to the
     * adapter after each change.
     */
    private ArrayList<Announcement> announcements;
    private AnnouncementsAdapter adapter;
    /**
     * Id of the announcement named in the latest delete choice.
     */
    private long announcementId;

    /**
     * The observers registered in onCreateView run this after they are attached. LiveData delivers
     * values only once the view lifecycle has started, which happens after onCreateView returns,
     * so the views found here exist before any reply is handled.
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
                    // Prefetches five rows before the end. With 20 items and the last visible
                    // position at 15, 15 + 5 >= 20, so the next page is requested.
                    endHasBeenReached = lastVisibleItem + 5 >= totalItemCount;
                }
                // onScrolled fires many times per gesture; the isLoading flag stops a second
                // request for the same page until showAnnouncements clears it.
                if (endHasBeenReached && !adapter.isLoading()) {
                    adapter.setLoading(true);
                    // The next page starts at the current item count, so with 20 items the request
                    // uses offset 20.
                    offset = totalItemCount;
                    loadAnnouncements(offset);
                }
            }
        });

        filterIcon = (ImageView) v.findViewById(ViewIds.filterIcon);
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressBar);
        // Stays visible until the first page or a filter failure hides it.
        progressBar.setVisibility(View.VISIBLE);
        SchooxUtils.setTint(filterIcon, Application_Schoox.getInstance().getAcademy().getColor());
        filterIcon.setVisibility(View.VISIBLE);

        if (filterIcon != null) {
            filterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // filter and filterGroups are set only after loadFilters succeeds, so before
                    // that a tap does nothing.
                    if (filter != null && filterGroups != null) {
                        // Deep copies are made through serialization, so edits in the dialog leave
                        // this fragment's state unchanged until onFiltersSubmitted receives the
                        // result.
                        showDialog(SortingFilterDialog.newInstanceWithAnnouncements(
                                org.apache.commons.lang3.SerializationUtils.clone(filter),
                                org.apache.commons.lang3.SerializationUtils.clone(filterGroups),
                                "", "", "", true));
                    }
                }
            });
        }
    }

    public static AnnouncementsTabOneFragment newInstance() {
        // Starts with an empty arguments bundle; the fragment reads no arguments.
        AnnouncementsTabOneFragment fragment = new AnnouncementsTabOneFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Turns the filter-types reply into filter groups and default values, then loads the first
     * page. On an empty reply or a parse failure it shows a network error and the empty view, and
     * loads no announcements.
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
            // getJSONObject and getJSONArray throw when "data" or "types" is missing; the catch
            // below then shows the same failure state as an empty reply.
            JSONObject jobj = new JSONObject(result);
            JSONObject dataObj = jobj.getJSONObject("data");
            JSONArray typesArray = dataObj.getJSONArray("types");
            for (int i = 0; i < typesArray.length(); i++) {
                JSONObject sourceType = typesArray.getJSONObject(i);
                FilterOption filterOption = new FilterOption();
                // An entry without an id or a name gets an empty string instead of failing the
                // whole parse.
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
            // The option ids are the strings "false" and "true", which become the "priority"
            // attribute sent with page requests.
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
            // The defaults select source type "1", which makes loadAnnouncements send the academy
            // id, and priority "false", which is the All option.
            defaultFilters.put("sourceType", "1");
            defaultFilters.put("priority", "false");
            values.setAttributes(defaultFilters);

            filtersResponse.setValues(values);

            filterGroups = filtersResponse.getFilters();
            filter = filtersResponse.getValues();

            // Labels are built first so the selected filters show while the first page loads.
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
     * Creates a new LabelAdapter and horizontal layout manager on every call. When no options are
     * selected, the label row and its container are hidden.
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

    private void showAnnouncements(String result) {
        // offset is the value set by the latest loadAnnouncements call, so it tells which spinner
        // this reply ends.
        if (offset == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.setLoading(false);
        }

        // An empty reply on page 0, or while nothing has loaded yet, shows the empty view; a
        // failed later page keeps the items already shown.
        if (StringUtils.isNullOrEmpty(result)) {
            if (offset == 0 || announcements.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                announcementList.setVisibility(View.GONE);
            }
            return;
        }

        AnnouncementList list = AnnouncementList.fromJson(result);

        if(list != null ) {
            // An empty later page can still end paging here when the server reports no more.
            hasMore = list.isMore();

            if (offset == 0) {
                // Page 0 replaces the list; for example, a filter change discards the earlier
                // pages.
                announcements.clear();
            }

            // Appends the new page; offset 20 with a 10-item reply gives 30 items.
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
            // An unparsable reply shows the empty view even if items had been loaded earlier.
            emptyView.setVisibility(View.VISIBLE);
            announcementList.setVisibility(View.GONE);
        }
    }

    private void applyFilters() {
        // Maps the selected attribute values onto their groups to produce the label list.
        filterOptions = FilterGroup.buildSelectedOptions(filter.getAttributes(), filterGroups);
        updateFilterList();
    }

    @Override
    public void onDeleteOption(String option, long announcementId) {
        progressBar.setVisibility(View.VISIBLE);
        this.announcementId = announcementId;

        switch (option) {
            case "delete_for_me":
                viewModel.loadTabItems(1, announcementId, false);
                break;

            case "delete_for_all":
                viewModel.loadTabItems(1, announcementId, true);
                break;
        }
    }

    @Override
    public void onOpenCourse(Announcement currentAnnouncement) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        // The parent id is narrowed from long to int for the course card extra.
        int courseId = (int) currentAnnouncement.getParentId();
        bundle.putInt("courseId", courseId);
        bundle.putString("courseTitle", currentAnnouncement.getParentName());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Removes only the first item whose id matches, refreshes the adapter and shows the empty view
     * once the last item is gone. When no item matches or the list is empty, nothing changes.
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
     * Records offset so that showAnnouncements can tell a first page from a later one. Without a
     * filter, an empty SearchFilter is used.
     */
    public void loadAnnouncements(int offset){
        this.offset = offset;

        if (this.filter == null) {
            filter = new SearchFilter();
        }

        long academyId = 0;

        // The academy id is sent only when sourceType is "1", compared without regard to case; any
        // other value or a missing key sends 0.
        if (filter.getAttributes().get("sourceType") != null && filter.getAttributes().get("sourceType").equalsIgnoreCase("1")) {
            academyId = Application_Schoox.getInstance().getAcademy().getId();
        }

        // Requests tab 1 with the offset and the current attributes; the reply arrives through
        // getAnnouncementsTab1.
        viewModel.loadAnnouncements(offset, 1, academyId, 0, filter.getAttributes());
    }

    @Override
    public void onFiltersSubmitted(SearchFilter newFilters, ArrayList<FilterGroup> newGroups) {
        this.filter = newFilters;
        // Clearing and refilling keeps the same filterGroups list object instead of adopting the
        // dialog's list.
        this.filterGroups.clear();
        this.filterGroups.addAll(newGroups);
        applyFilters();
        // Resetting to 0 makes the next reply replace the list; the list and the empty view are
        // hidden while the progress bar shows.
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
        // The parent id is narrowed to int for the curriculum card extra.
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
        // Passes the whole announcement as a Serializable, along with tab 1, to the detail screen.
        bundle.putSerializable("announcement", announcement);
        bundle.putInt("tab", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoping to the activity gives this fragment the same AnnouncementViewModel instance as
        // the activity and its other fragments.
        viewModel = ViewModelProviders.of(requireActivity()).get(AnnouncementViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.announcementsTabOne, null);

        // Bound to the view lifecycle, so these observers are removed when the view is destroyed
        // and registered again when it is recreated.
        viewModel.getFilterTypesTab1().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String result) {
                loadFilters(result);
            }
        });
        // Starts the chain: the reply reaches loadFilters, which then requests page 0.
        viewModel.loadFilterTypes(1);

        viewModel.getAnnouncementsTab1().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String result) {
                showAnnouncements(result);
            }
        });

        viewModel.getFilesTab1().observe(getViewLifecycleOwner(), new Observer<String>() {
            // A non-empty reply hides the list and reloads from page 0; an empty reply only shows
            // a network error after the progress bar is hidden.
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
        // Opens the delete choice with the announcement's permission flags and id; the choice
        // comes back to onDeleteOption because this fragment is the dialog's listener.
        DeleteMessageDialog deleteMessageDialog = new DeleteMessageDialog(this, announcement.isCanDelete(), announcement.isDeleteAll(), announcement.getId());
        deleteMessageDialog.show(getFragmentManager(), "");
    }
}
