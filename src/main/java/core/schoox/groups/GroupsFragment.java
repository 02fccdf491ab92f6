/*
 * Shows a searchable, filterable, paged list of groups and keeps it in step with group changes
 * broadcast from elsewhere in the app. Filter settings load first: onActivityCreated starts the
 * settings task, and onFiltersLoaded stores presetValues and requests the first page. Every page
 * request goes through loadGroups from the shared offset, and the MemberListCallback methods
 * append the results to groups and pass the list to the adapter. Search, filter submission and
 * category changes reset offset to 0, clear the list and reload. Local broadcasts add, update and
 * remove entries.
 */
package core.schoox.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentItem;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;

public class GroupsFragment extends core.schoox.utils.CategoryFragment implements MemberListCallback, LoadMoreListView.LoadMoreListener, JoinedGroupsAdapter.JoinedGroupClickListener, SortingFilterDialog.OnFiltersSubmitListener, FiltersLoadListener {
    private int academyId;
    private RecyclerView groupsList;
    private ProgressBar progressBar;
    private Button emptyMessage;
    private JoinedGroupsAdapter adapter;
    /**
     * Set from each page result. When false, the adapter's load-more is paused and onLoadMore
     * stops requesting pages.
     */
    private boolean hasMore;
    private String searchText = "";
    /**
     * Number of groups already fetched, sent as the start of the next page. It is reset to 0
     * before any fresh reload and saved across recreation.
     */
    private int offset;
    /**
     * Created in onResume. The search watcher and onPause both use it, so it is null until the
     * first resume.
     */
    private Handler handler;
    private FloatingActionButton addButton;
    private RelativeLayout containerLayout;
    private ArrayList<GroupCard> groups = new ArrayList<>();
    private ArrayList<FilterGroup> filterItems = new ArrayList<>();
    private boolean openMyGroups = false;
    private LinearLayout suggestionsLayout;
    private RecyclerView suggestionsList;
    private EditText searchField;
    private ImageView filterIcon;
    /**
     * Current filter values. loadGroups reads their attributes, so this must be set by
     * onFiltersLoaded, a filter submission or restored state before the first load.
     */
    private SearchFilter presetValues;
    /**
     * Chips shown above the list, rebuilt by buildSuggestions from the active filters plus the
     * selected category.
     */
    private ArrayList<FilterOption> suggestedItems;
    private LabelAdapter suggestionsAdapter;
    private Category selectedCategory;

    /**
     * Debounces search. Each edit cancels the pending reload, and only text that is empty or
     * longer than three characters schedules a new one 2000 ms later. For example, "abcd" reloads
     * with "abcd", "abc" schedules nothing, and clearing the field reloads with an empty query.
     */
    private void addSearchWatcher() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacksAndMessages(null);
                if (editable.length() > 3 || editable.length() == 0) {
                    // The length test uses the untrimmed text, so four spaces pass it and search
                    // with an empty string after trimming.
                    searchText = editable.toString().trim();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            offset = 0;
                            reloadGroups();
                            loadGroups();
                        }
                    }, 2000);

                }

            }
        });
    }

    /**
     * Clears the list and re-enables load-more before a fresh first page. Callers set offset to 0
     * and then call loadGroups, which is what actually requests data.
     */
    private void reloadGroups() {
        groups.clear();
        adapter.setGroups(groups);
        adapter.resumeLoadMore();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Removes only the first group whose id matches, then stops. When the list becomes empty, it
     * shows the empty message in place of the list. An id with no match changes nothing.
     */
    private void removeGroupById(int id) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupInfo().getId() == id) {
                groups.remove(i);
                adapter.setGroups(groups);
                if (groups.size() == 0) {
                    emptyMessage.setVisibility(View.VISIBLE);
                    groupsList.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    /**
     * Refreshes the suggestion chips, then starts one page request from the current offset with
     * the search text and filter attributes. The task reports back to this fragment.
     */
    private void loadGroups() {
        showSuggestions();
        emptyMessage.setVisibility(View.GONE);
        new GroupsListTask(getActivity(), this, academyId, offset, getCategoryCount(), searchText, presetValues.getAttributes()).execute();
    }

    /**
     * openMyGroups makes onFiltersLoaded force the type_id filter to "1" once filters arrive.
     */
    public static GroupsFragment newInstance(int acadId, boolean myGroups) {
        GroupsFragment fragment = new GroupsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("academyId", acadId);
        arguments.putBoolean("openMyGroups", myGroups);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void removeGroup(int groupId) {
        int index = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (groupId == groups.get(i).getGroupInfo().getId()) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            groups.remove(index);
            adapter.setGroups(groups);
            if (groups.size() == 0) {
                groupsList.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Hides the chip row when there are no suggestions. Otherwise it builds a fresh horizontal
     * LabelAdapter on every call and fills it with the current items.
     */
    private void showSuggestions() {
        if (suggestedItems == null || suggestedItems.isEmpty()) {
            suggestionsList.setVisibility(View.GONE);
            suggestionsLayout.setVisibility(View.GONE);
            return;

        } else {
            suggestionsList.setVisibility(View.VISIBLE);
            suggestionsLayout.setVisibility(View.VISIBLE);
        }
        suggestionsAdapter = new LabelAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        suggestionsList.setNestedScrollingEnabled(false);
        suggestionsList.setLayoutManager(layoutManager);
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsAdapter.setItems(suggestedItems);
    }

    /**
     * Derives chips from the active filter attributes and the loaded filter groups. The selected
     * category goes first, but only when it has a non-empty name and a non-zero id.
     */
    private void buildSuggestions() {
        suggestedItems = FilterGroup.buildSelectedOptions(presetValues.getAttributes(), filterItems);
        if (selectedCategory != null && !StringUtils.isNullOrEmpty(selectedCategory.getName()) && selectedCategory.getId() != 0) {
            FilterOption item = new FilterOption();
            item.setName(selectedCategory.getName());
            suggestedItems.add(0, item);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (loading) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adopts the dialog's values, marks the filter icon selected and restarts from offset 0 with
     * rebuilt chips. The items argument is not stored, so filterItems stays as loaded.
     */
    @Override
    public void onFiltersSubmitted(SearchFilter values, ArrayList<FilterGroup> items) {
        presetValues = values;
        filterIcon.setSelected(true);
        offset = 0;
        buildSuggestions();
        reloadGroups();
        loadGroups();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Handles a further page. A null result ends paging without touching the list. Otherwise the
     * page is appended and offset grows by its size: with offset 20 and a page of 10, offset
     * becomes 30. An empty page sets hasMore to false and pauses load-more.
     */
    @Override
    public void onMembersLoaded(ArrayList<GroupCard> result) {
        if (result == null) {
            setHasMore(false);
            return;
        }
        if (adapter != null) {
            setHasMore(result.size() != 0);
            offset += result.size();
            groups.addAll(result);
            adapter.finishLoading();
            adapter.setGroups(groups);
            if (!hasMore) {
                adapter.pauseLoadMore();
            }
        }
    }

    /**
     * When the response parses, this enables the filter icon, stores the filter groups and values
     * (an empty SearchFilter when none came), builds the chips and loads a page. offset is reset
     * only when no groups are held yet. On failure it shows the network error and the empty state,
     * with filtering disabled.
     */
    @Override
    public void onFiltersLoaded(String response) {
        FiltersResponse filtersResponse = FiltersResponse.parseFiltersResponse(response);
        if (filtersResponse != null) {
            filterIcon.setClickable(true);
            filterItems = filtersResponse.getFilters();
            presetValues = filtersResponse.getValues() != null ? filtersResponse.getValues() : new SearchFilter();
            // Removing and then putting replaces any type_id the server preset with "1".
            // leftGroupReceiver checks this same value.
            if (openMyGroups) {
                presetValues.getAttributes().remove("type_id");
                presetValues.getAttributes().put("type_id", "1");
            }
            buildSuggestions();
            if (groups.isEmpty()) {
                offset = 0;
            }
            loadGroups();
        } else {
            SchooxUtils.showNetworkError(getActivity());
            presetValues = new SearchFilter();
            filterIcon.setClickable(false);
            progressBar.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a first page. It hides the spinner, and a null or empty result shows the empty
     * message. A non-empty result is appended and shown, and offset is set to its size so the next
     * page starts right after it: 15 groups give offset 15.
     */
    @Override
    public void onMembersUpdated(ArrayList<GroupCard> result) {
        progressBar.setVisibility(View.GONE);
        if (result == null) {
            setHasMore(false);
            emptyMessage.setVisibility(View.VISIBLE);
            return;
        }
        if (result.size() > 0) {
            setHasMore(true);
            groups.addAll(result);
            adapter.setGroups(result);
            groupsList.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
            offset = result.size();
        } else {
            setHasMore(false);
            emptyMessage.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            if (hasMore) {
                adapter.finishLoading();
            } else {
                adapter.pauseLoadMore();
            }
        }
    }

    /**
     * Returns an empty title when the academy hides the groups title, otherwise "groups". A
     * missing Application_Schoox instance also yields "groups".
     */
    @Override
    public String getDialogTitle() {
        return Application_Schoox.getInstance() != null && Application_Schoox.getInstance().getAcademy().isGroupsTitleHidden() ? "" : "groups";
    }

    /**
     * Requests the next page from the current offset only while hasMore holds. Otherwise it pauses
     * load-more so the adapter stops asking.
     */
    @Override
    public void onLoadMore() {
        if (hasMore)
            loadGroups();
        else
            adapter.pauseLoadMore();
    }

    /**
     * Starts the whole flow. The filter settings request uses "groupsList" when an academy id is
     * set and "groupsPersonal" otherwise, and its reply arrives in onFiltersLoaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new FiltersSettingsTask(academyId > 0 ? "groupsList" : "groupsPersonal", this, "", "").execute();
    }

    /**
     * updateGroupReceiver listens for both updateGroup and deleteGroup while attached, so a
     * deleteGroup broadcast reaches it as well as deleteGroupReceiver. Whichever removal runs
     * second finds no match and does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateGroup");
        filter.addAction("deleteGroup");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateGroupReceiver, filter);
    }

    /**
     * Reads the launch arguments, then restores search text and offset. Filter state is restored
     * later, in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            academyId = getArguments().getInt("academyId");
            openMyGroups = getArguments().getBoolean("openMyGroups");
        }
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("search", "");
            offset = savedInstanceState.getInt("offset", 0);
        }
    }

    /**
     * Builds the UI in its loading state: spinner shown, list, empty message and add button
     * hidden. The four receivers registered here are unregistered in onDestroyView, so they act
     * only while views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.groupsLayout, null);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        emptyMessage = (Button) view.findViewById(ViewIds.emptyMessage);
        emptyMessage.setText(SchooxUtils.translate("No groups to show"));
        addButton = (FloatingActionButton) view.findViewById(ViewIds.addButton);
        addButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emptyMessage.setVisibility(View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSchooxActivity().getPopupHelper().dismiss();
                Intent intent = new Intent(getActivity(), Activity_EditGroup.class);
                intent.putExtra("isCreate", true);
                startActivity(intent);
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newGroupReceiver, new IntentFilter("newGroup"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteGroupReceiver, new IntentFilter("deleteGroup"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(leftGroupReceiver, new IntentFilter("leftGroup"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(memberNumberReceiver, new IntentFilter("updateMemberNumber"));

        searchField = (EditText) view.findViewById(ViewIds.searchField);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.setTypeface(SchooxUtils.typeface);

        groupsList = (RecyclerView) view.findViewById(ViewIds.groupsList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        groupsList.setLayoutManager(layoutManager);
        groupsList.setHasFixedSize(false);
        groupsList.setVisibility(View.GONE);
        adapter = new JoinedGroupsAdapter(groupsList, groups, this, getActivity(), this);
        groupsList.setAdapter(adapter);
        if (savedInstanceState != null) {
            filterItems = (ArrayList<FilterGroup>) savedInstanceState.getSerializable("filteringSortingList");
            presetValues = (SearchFilter) savedInstanceState.getSerializable("preSetValuesGoals");
        }
        suggestionsLayout = (LinearLayout) view.findViewById(ViewIds.suggestionsLayout);
        suggestionsList = (RecyclerView) view.findViewById(ViewIds.suggestionsList);
        containerLayout = (RelativeLayout) view.findViewById(ViewIds.containerLayout);
        filterIcon = (ImageView) view.findViewById(ViewIds.filterIcon);
        SchooxUtils.setTint(filterIcon, Application_Schoox.getInstance().getAcademy().getThemeColor());
        filterIcon.setVisibility(View.VISIBLE);
        if (filterIcon != null) {
            filterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets presetValues.copy() and a new ArrayList of filterItems, so
                    // its changes reach the fragment only through onFiltersSubmitted. The click
                    // does nothing until filters have loaded.
                    if (presetValues != null && filterItems != null) {
                        SortingFilterDialog dialog = SortingFilterDialog.newInstance(presetValues.copy(), new ArrayList<>(filterItems), "", "", "");
                        showDialog(dialog);
                    }
                }
            });
        }
        selectedCategory = getLibraryCategory();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newGroupReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteGroupReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(leftGroupReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(memberNumberReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this receiver is unregistered here; onDestroyView unregisters the others.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateGroupReceiver);
    }

    /**
     * Drops any pending debounced search so it cannot run while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Puts a newly created group at the top of the list and makes sure the list, not the empty
     * message, is visible.
     */
    private BroadcastReceiver newGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCard newGroup = (GroupCard) intent.getSerializableExtra("newGroup");
            groups.add(0, newGroup);
            adapter.setGroups(groups);
            emptyMessage.setVisibility(View.GONE);
            groupsList.setVisibility(View.VISIBLE);
        }
    };

    /**
     * For updateGroup, this replaces the info on every card with a matching id. deleteGroup is
     * handled as a removal by groupId, where -1 marks a missing extra.
     */
    private BroadcastReceiver updateGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateGroup")) {
                GroupInfo group = (GroupInfo) intent.getSerializableExtra("groupData");
                if (group != null) {
                    for (GroupCard card : groups) {
                        if (card.getGroupInfo().getId() == group.getId())
                            card.setGroupInfo(group);
                    }
                    adapter.setGroups(groups);
                }
            } else {
                int id = intent.getIntExtra("groupId", -1);
                if (id != -1)
                    removeGroup(id);
            }
        }
    };

    /**
     * Integer.MIN_VALUE marks a missing groupId, so any real id, including 0 or a negative one, is
     * passed on with the new size (0 if absent).
     */
    private BroadcastReceiver memberNumberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("groupId", Integer.MIN_VALUE);
            int size = intent.getIntExtra("size", 0);
            if (adapter != null && id != Integer.MIN_VALUE) {
                adapter.updateGroupPrivacy(id, size);
            }
        }
    };

    private BroadcastReceiver deleteGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("groupId", 0);
            removeGroupById(id);
        }
    };

    /**
     * Removes a group the user left only while the list is filtered to type_id "1". Under other
     * filters the group stays listed.
     */
    private BroadcastReceiver leftGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presetValues != null && presetValues.getAttributes() != null
                    && "1".equalsIgnoreCase(presetValues.getAttributes().get("type_id"))) {
                int id = intent.getIntExtra("groupId", 0);
                removeGroupById(id);
            }
        }
    };

    /**
     * Creates a new Handler and attaches a search watcher on each resume. The handler must exist
     * before the watcher can post to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        addSearchWatcher();
    }

    /**
     * Saves what onCreate and onCreateView read back: the search text and offset, plus the filter
     * groups and values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("search", searchText);
        outState.putInt("offset", offset);
        outState.putSerializable("filteringSortingList", filterItems);
        outState.putSerializable("preSetValuesGoals", presetValues);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the chosen category so buildSuggestions can show it as the first chip, then restarts
     * the list from offset 0.
     */
    @Override
    public void onBlockCategoryChanged(ContentItem block, Category prev, int sel) {
        super.onBlockCategoryChanged(block, prev, sel);
        selectedCategory = prev;
        buildSuggestions();
        offset = 0;
        reloadGroups();
        loadGroups();
    }

    /**
     * Opens the group card screen with the tapped group and the academy id.
     */
    @Override
    public void onGroupClick(GroupCard glance) {
        Intent intent = new Intent(getActivity(), Activity_GroupCard.class);
        intent.putExtra("group", glance);
        intent.putExtra("acadId", academyId);
        startActivity(intent);
    }
}
