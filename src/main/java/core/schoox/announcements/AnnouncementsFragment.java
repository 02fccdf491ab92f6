/*
 * Lists announcements for tab 3 of a shared view model, with filter chips, paging and delete
 * actions. Loading starts in onCreateView with a request for filter types. onTypesLoaded turns
 * them into a Type group and a High Priority group with defaults, shows the selected options as
 * chips and requests the first page. Later pages are requested from the scroll listener while
 * hasMore is set, and pageStart tells onAnnouncementsLoaded whether to replace or extend the list.
 * Submitting the filter dialog resets to the first page, and a non-empty value on the files stream
 * reloads the list from the start.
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

public class AnnouncementsFragment extends CategoryFragment implements SortingFilterDialog.OnFiltersSubmitListener, AnnouncementsAdapter.AnnouncementListener, DeleteMessageDialog.DeleteOptionListener {
    private LinearLayout filterLayout;
    private RecyclerView typesRecycler;
    private RecyclerView announcementsRecycler;
    private AnnouncementViewModel viewModel;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ProgressBar progressBar;
    private ImageView logoImage;
    /**
     * The groups offered in the filter dialog. filterState holds the chosen value per group, keyed
     * by group ids such as "sourceType" and "priority".
     */
    private ArrayList<FilterGroup> filters = new ArrayList<>();
    private SearchFilter filterState;
    private LabelAdapter typeAdapter;
    private AnnouncementsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<Announcement> announcements;
    /**
     * The selected options shown as chips, rebuilt from filterState and filters by updateFilters.
     */
    private ArrayList<FilterOption> filterTypes = new ArrayList<>();
    /**
     * Set from the last page received, and gates any further paging. pageStart is the offset of
     * the latest request, where 0 means the first page.
     */
    private boolean hasMore = false;
    private int pageStart = 0;
    private long selectedId;

    private void initViews(View v) {
        announcements = new ArrayList<>();
        emptyLayout = v.findViewById(ViewIds.announcementsEmptyLayout);
        emptyText = v.findViewById(ViewIds.announcementsEmptyText);
        emptyText.setText(SchooxUtils.translate("No announcements to show"));
        filterLayout = v.findViewById(ViewIds.announcementsFilterLayout);
        typesRecycler = v.findViewById(ViewIds.announcementsTypesList);
        announcementsRecycler = v.findViewById(ViewIds.announcementsList);
        adapter = new AnnouncementsAdapter();
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        announcementsRecycler.setLayoutManager(layoutManager);
        announcementsRecycler.setAdapter(adapter);
        announcementsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Despite the names, the first value is the total item count and the second is the
                // last visible position.
                int visibleItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!hasMore) return;
                // More is requested once the user is within five items of the end. With 20 items
                // and item 15 the last one visible, 20 <= 15 + 5 holds, so the next request starts
                // at offset 20. The footer flag also marks a request in flight, so further
                // scrolling fires no second request until onAnnouncementsLoaded clears it.
                if (visibleItemCount <= firstVisibleItem + 5 && !adapter.isShowFooter()) {
                    adapter.setShowFooter(true);
                    pageStart = visibleItemCount;
                    loadAnnouncements(pageStart);
                }
            }});

        logoImage = v.findViewById(ViewIds.announcementsFilterButton);


        progressBar = v.findViewById(ViewIds.announcementsProgressBar);


        progressBar.setVisibility(View.VISIBLE);
        // Tints the filter button with the academy's branding color.
        SchooxUtils.setTint(logoImage, Application_Schoox.getInstance().getAcademy().getBrandingColor());
        // Branding Colored UI
        logoImage.setVisibility(View.VISIBLE);
        if ( logoImage != null ) {
            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both are set only after onTypesLoaded succeeds, so the button does nothing
                    // until the filter types have arrived.
                    if ( filterState != null && filters != null) {

                        // The dialog gets serialized deep copies, so changes made in it leave this
                        // fragment's state untouched unless they come back through
                        // onFiltersSubmitted.
                        SortingFilterDialog dialog = SortingFilterDialog.newInstanceWithAnnouncements(org.apache.commons.lang3.SerializationUtils.clone(filterState), org.apache.commons.lang3.SerializationUtils.clone(filters), "", "", "", true);
                        showDialog(dialog);
                    }
                }
            });
        }
    }


    public static AnnouncementsFragment newInstance() {
        AnnouncementsFragment fragment = new AnnouncementsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Expects JSON shaped as {"data":{"types":[{"id":...,"name":...}]}}. A null or empty response
     * and any parsing failure both end in the same error view, with the list, chips and filter bar
     * hidden.
     */
    private void onTypesLoaded(String response) {
        if (StringUtils.isNullOrEmpty(response)) {
            SchooxUtils.showNetworkError(getActivity());
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            announcementsRecycler.setVisibility(View.GONE);
            typesRecycler.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        } else {
            try {
                FiltersResponse filterTypesResponse = new FiltersResponse();
                ArrayList<FilterGroup> filter = new ArrayList<FilterGroup>();
                FilterGroup filterGroup = new FilterGroup();
                // Group ids double as keys of the attribute map sent with each request. They must
                // match the keys set as defaults below and the "sourceType" key read in
                // loadAnnouncements.
                filterGroup.setName("Type");
                filterGroup.setId("sourceType");
                filterGroup.setType("dropdown");
                filterGroup.setRefresh(true);
                ArrayList<FilterOption> filterOptions = new ArrayList<FilterOption>();
                JSONArray types = new JSONObject(response).getJSONObject("data").getJSONArray("types");
                for (int i = 0; i < types.length(); i++) {
                    JSONObject jo = types.getJSONObject(i);
                    FilterOption option = new FilterOption();
                    // A missing id or name becomes an empty string rather than a failure.
                    option.setId(jo.optString("id", ""));
                    option.setName(jo.optString("name", ""));
                    option.setSubTypeId("");
                    filterOptions.add(option);
                }

                filterGroup.setOptions(filterOptions);
                filter.add(filterGroup);

                FilterGroup priority = new FilterGroup();
                priority.setName("High Priority");
                priority.setId("priority");
                priority.setType("dropdown");
                priority.setRefresh(false);
                ArrayList<FilterOption> filterPriorities = new ArrayList<FilterOption>();
                FilterOption priorityOption = new FilterOption();
                // The priority values are the strings "false" and "true", because the attribute
                // map stores strings.
                priorityOption.setId("false");
                priorityOption.setName("All");
                priorityOption.setSubTypeId("");
                filterPriorities.add(priorityOption);
                priorityOption = new FilterOption();
                priorityOption.setId("true");
                priorityOption.setName("High Priority");
                priorityOption.setSubTypeId("");
                filterPriorities.add(priorityOption);
                priority.setOptions(filterPriorities);
                filter.add(priority);


                filterTypesResponse.setFilters(filter);
                SearchFilter filterValues = new SearchFilter();
                // Defaults are source type "1", which loadAnnouncements turns into the academy id,
                // and priority "false", the All option.
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("sourceType", "1");
                attributes.put("priority", "false");
                filterValues.setAttributes(attributes);
                filterTypesResponse.setValues(filterValues);
                filters = filterTypesResponse.getFilters();
                filterState = filterTypesResponse.getValues();
                // Chips are built before the first page is requested, so they show these defaults.
                updateFilters();
                loadAnnouncements(0);
            } catch (Exception e) {

                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
                progressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                announcementsRecycler.setVisibility(View.GONE);
                typesRecycler.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the chip row and the filter bar only when at least one option is selected. A new
     * adapter is created on each call.
     */
    private void setupTypeFilter() {

        if (filterTypes == null || filterTypes.isEmpty()) {
            typesRecycler.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        } else {
            typesRecycler.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);
            typeAdapter = new LabelAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            typesRecycler.setNestedScrollingEnabled(false);
            typesRecycler.setLayoutManager(layoutManager);
            typesRecycler.setAdapter(typeAdapter);
            typeAdapter.setItems(filterTypes);
        }
    }


    private void onAnnouncementsLoaded(String response) {
        // The first page hides the spinner, and later pages hide the footer, which also lets the
        // scroll listener request again.
        if (pageStart == 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.setShowFooter(false);
        }
        if (StringUtils.isNullOrEmpty(response)) {
            // An empty response on a later page keeps the items already shown. Only a failed first
            // page, or one with nothing loaded so far, shows the empty view.
            if (pageStart == 0 || announcements.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                announcementsRecycler.setVisibility(View.GONE);
            }
            return;
        }
        AnnouncementList announcementList = AnnouncementList.fromJson(response);
        if (announcementList != null) {
            hasMore = announcementList.isMore();
            // The first page replaces the list and later pages append to it, so a filter change
            // never mixes old and new results.
            if (pageStart == 0) announcements.clear();
            announcements.addAll(announcementList.getAnnouncements());
            if (announcements == null || announcements.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                announcementsRecycler.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                announcementsRecycler.setVisibility(View.VISIBLE);
                adapter.setAnnouncements(announcements);
            }
        } else {
            // When the response cannot be parsed, the empty view replaces the list even if earlier
            // pages were shown.
            emptyLayout.setVisibility(View.VISIBLE);
            announcementsRecycler.setVisibility(View.GONE);
        }
    }

    private void updateFilters() {
        // Maps the chosen attribute values back to the matching option of each group, for display
        // as chips.
        filterTypes = FilterGroup.buildSelectedOptions(filterState.getAttributes(), filters);
        setupTypeFilter();
    }

    @Override
    public void onDeleteOption(String option, long id) {
        progressBar.setVisibility(View.VISIBLE);
        selectedId = id;
        // The option strings are the ones DeleteMessageDialog sends. Only "delete_for_all" passes
        // true to the view model.
        switch (option) {
            case "delete_for_me":
                viewModel.loadTabItems(3, id, false);
                break;
            case "delete_for_all":
                viewModel.loadTabItems(3, id, true);
        }
    }

    @Override
    public void onOpenCourse(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        // The parent id is narrowed to int for the course card.
        bundle.putInt("courseId", (int) announcement.getParentId());
        bundle.putString("courseTitle", announcement.getParentName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Removes only the first announcement with a matching id, then returns, so the loop never
     * reads past a shifted index. An unknown id or an empty list leaves everything as it is.
     */
    public void removeAnnouncement(long id) {
        if (!announcements.isEmpty()) {
            for (int i = 0; i < announcements.size(); i++) {
                if (announcements.get(i).getId() == id) {
                    announcements.remove(i);
                    adapter.setAnnouncements(announcements);
                    if (announcements.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        announcementsRecycler.setVisibility(View.GONE);
                    }
                    return;
                }
            }
        }
    }

    public void loadAnnouncements(int start) {
        pageStart = start;
        if (filterState == null) filterState = new SearchFilter();
        // A sourceType of "1", in any letter case, sends the current academy's id as the source.
        // Any other value, or none, sends 0. With the defaults from onTypesLoaded the academy id
        // is sent.
        long sourceId = filterState.getAttributes().get("sourceType") != null && ((String) filterState.getAttributes().get("sourceType")).equalsIgnoreCase("1") ? Application_Schoox.getInstance().getAcademy().getId() : 0;
        // The whole attribute map goes with the request, so the priority choice reaches it through
        // the map.
        viewModel.loadAnnouncements(start, 3, sourceId, 0, filterState.getAttributes());
    }

    @Override
    public void onFiltersSubmitted(SearchFilter filters, ArrayList<FilterGroup> newFilters) {
        this.filterState = filters;
        // The existing list object is cleared and refilled rather than replaced.
        this.filters.clear();
        this.filters.addAll(newFilters);
        updateFilters();
        // Both views are hidden and the spinner is shown, so old results are not seen while the
        // first filtered page loads. pageStart 0 makes onAnnouncementsLoaded replace the list.
        pageStart = 0;
        emptyLayout.setVisibility(View.GONE);
        announcementsRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadAnnouncements(pageStart);
    }

    @Override
    public void onOpenCurriculum(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_CurriculumCard.class);
        Bundle bundle = new Bundle();
        intent.putExtra("id", (int) announcement.getParentId());
        intent.putExtra("available", true);
        intent.putExtra("title", announcement.getParentName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onReadMore(Announcement item) {
        Intent intent = new Intent(getActivity(), Activity_Announcement.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("announcement", item);
        bundle.putInt("tab", 3);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is scoped to the host activity, so the same instance and its stored
        // values are shared by every view this fragment creates and by anything else in that
        // activity that asks for it.
        viewModel = ViewModelProviders.of(requireActivity()).get(AnnouncementViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentAnnouncements, null);
        // Observers tied to the view lifecycle get values only once that lifecycle has started. So
        // these callbacks run after initViews below has bound the views, even though the filter
        // types are requested first. LiveData keeps its latest value, so a recreated view also
        // receives the last stored result again.
        viewModel.getFilterTypesTab3().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                onTypesLoaded(value);
            }
        });
        viewModel.loadFilterTypes(3);

        viewModel.getAnnouncementsTab3().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                onAnnouncementsLoaded(value);
            }
        });

        viewModel.getFilesTab3().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String value) {
                progressBar.setVisibility(View.GONE);
                // A non-empty value reloads the whole list from offset 0 rather than editing it in
                // place. An empty value only shows a network error.
                if (!StringUtils.isNullOrEmpty(value)) {
                    announcementsRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadAnnouncements(0);
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });
        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(Announcement announcement) {
        // The sheet shows only the delete options this announcement allows, and reports back to
        // this fragment through onDeleteOption.
        DeleteMessageDialog dialog = new DeleteMessageDialog(this, announcement.isCanDelete(), announcement.isDeleteAll(), announcement.getId());
        dialog.show(getFragmentManager(), "");
    }
}
