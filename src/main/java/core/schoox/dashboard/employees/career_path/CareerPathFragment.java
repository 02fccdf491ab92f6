/*
 * Shows the employees of one career path in a one-page pager whose only page is a
 * MembersListFragment, and sends every load of that list through CareerPathDetailViewModel. Search
 * text, the organisation filters picked in a separate activity and the sort options chosen in
 * CareerPathSortDialog are kept in fields, and a change to any of them calls loadMembers, which
 * asks for page 0 with the current values (a sort only when it is applied to tab 0). The view
 * model answers on two LiveData streams: placeholder switches the child to its spinner for
 * first-page loads, and detail carries the JSON response, which is parsed and handed to the child
 * together with its page number. The child calls back through MembersListener for its first load,
 * for further pages, for back requests and for member taps.
 */
package core.schoox.dashboard.employees.career_path;

import android.app.Activity;
import android.content.Intent;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.curricula.S_Language;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.dashboard.employees.member.career_path.Activity_MemberDashboardCareerPath;
import core.schoox.filters.FilterOption;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.job_training.TrainingOption;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as listener for its pager, for the member list child and for the sort dialog; after
 * recreation the child finds it again through getParentFragment, so it has to stay that child's
 * parent.
 */
public class CareerPathFragment extends Fragment implements ViewPager.OnPageChangeListener, MembersListFragment.MembersListener, CareerPathSortDialog.OnSortChangedListener {
    private View rootView;
    private MembersListFragment membersFragment;
    private ViewPager pager;
    private int academyId;
    private int careerId;
    private String careerName;
    private CareerPathDetailViewModel viewModel;
    /**
     * Reference to this fragment for the anonymous listeners, where this would mean the listener;
     * it is set in onCreateView.
     */
    private CareerPathFragment self;
    private ImageView sortButton;
    /**
     * Empty list created in onCreateView and passed to the member list child as its starting data.
     */
    private List<CareerPathMember> allMembers;
    private EditText searchInput;
    /**
     * Members parsed from the latest detail response; it may be null, which the child reports as a
     * network error.
     */
    private List<CareerPathMember> members = new ArrayList<>();
    private SearchFilter orgFilters;
    private ImageView filterButton;
    private String searchText;

    /**
     * Read by position: entry 0 supplies the sort key and order, entry 1 its key and entry 2 its
     * order to every loadCareerPath call, so the list needs at least three entries, also after
     * onSortApplied replaces it.
     */
    private List<S_Sorting> sortingOptions;
    private List<S_Language> languages;
    private List<S_Group> groups;

    private ArrayList<FilterOption> sortingFilters;
    private LinearLayout tagsContainer;
    private RecyclerView tagsRecycler;
    private LabelAdapter tagsAdapter;

    private boolean hasMoreItems;
    /**
     * Time in milliseconds of the latest keystroke in the search box, read by the delayed
     * runnables so that only the last one searches.
     */
    public double lastSearchTime;

    /**
     * These arguments are read back in onActivityCreated only when there is no saved state; a
     * selectedTab of "members" selects page 0.
     */
    public static CareerPathFragment newInstance(String selectedTab, int academyId, int careerId, String careerName) {
        Bundle args = new Bundle();
        CareerPathFragment fragment = new CareerPathFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("academyId", academyId);
        args.putInt("careerId", careerId);
        args.putString("careerName", careerName);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the sort dialog only while page 0 is showing, with this fragment as its listener and
     * the languages and groups from the latest response; the button stays unclickable until the
     * first detail response arrives.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pager  != null && pager.getCurrentItem() == 0) {
                CareerPathSortDialog.newInstance(sortingOptions, self, pager.getCurrentItem(), languages, groups).show(getActivity().getSupportFragmentManager(), "dialogCareersDashboardMember");
            }
        }
    };

    /**
     * Rebuilds the tag row from scratch after every detail response. Each sort option with a label
     * becomes a FilterOption, and only the one at position 0 also gets an order text: "ASC" when
     * its order is 1, "DESC" for any other value. With the defaults only the first entry is given
     * a label, so one tag results. The list then goes to the organisation filter, and the row is
     * shown only if the list is non-empty afterwards.
     */
    private void updateTags() {
        sortingFilters = new ArrayList<>();
        if (sortingOptions != null && !sortingOptions.isEmpty()) {

            for (S_Sorting sortingOption : sortingOptions) {
                if (!StringUtils.isNullOrEmpty(sortingOption.getLabel())) {
                    FilterOption option = new FilterOption();
                    option.setName(sortingOption.getLabel());
                    if(sortingOption.getPosition() == 0) {
                        option.setOrder(sortingOption.getOrder() == 1 ? "ASC" : "DESC");
                    }
                    sortingFilters.add(option);

                    // A labelled sort option tints the sort button with the academy theme
                    // colour while a non-default sort is selected.
                    if (sortButton.isSelected()) {
                        SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
                    }
                }
            }
        }
        if (orgFilters != null) {
            orgFilters.bindLabels(sortingFilters, filterButton);
        }
        if (sortingFilters != null && !sortingFilters.isEmpty()) {
            // The adapter and its horizontal layout manager are created once; later calls only
            // replace the items.
            if (tagsAdapter == null) {
                tagsAdapter = new LabelAdapter();
                LinearLayoutManager tagsLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                tagsRecycler.setNestedScrollingEnabled(false);
                tagsRecycler.setLayoutManager(tagsLayoutManager);
                tagsRecycler.setAdapter(tagsAdapter);
            }
            tagsAdapter.setItems(sortingFilters);
            tagsContainer.setVisibility(View.VISIBLE);
        }else{
            tagsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the default sort; every load call relies on the positions of these three entries, and
     * only the first is given a translated label.
     */
    private void initSortingOptions() {
        sortingOptions = new ArrayList<>();
        languages = new ArrayList<>();
        groups = new ArrayList<>();
        sortingOptions.add(0, new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        sortingOptions.add(1, new S_Sorting(0, "Choose Language", 2));
        sortingOptions.add(2, new S_Sorting(0, "group", 3));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Coming back to page 0 only redraws the existing list through refresh; nothing is reloaded
     * from the view model.
     */
    @Override
    public void onPageSelected(int position) {
        SchooxUtils.logDebug("onPageSelected");
        if(position == 0){
            if(membersFragment != null) {
                membersFragment.refresh();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Both values of type are handled alike: the child's back-stack size is only logged, and in
     * either case the child removes itself from its fragment manager.
     */
    @Override
    public void onChildBackRequested(MembersListFragment fragment, int type) {
         if(type == 2){
            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                SchooxUtils.logDebug("has");
            }
            else{
                SchooxUtils.logDebug("has not");
            }
            fragment.removeFromParent();
        }
        else {
            if(fragment.getChildFragmentManager().getBackStackEntryCount() > 0){
                SchooxUtils.logDebug("has");
            }
            else{
                SchooxUtils.logDebug("has not");
            }
            fragment.removeFromParent();
        }
    }

    /**
     * Called by the child's loadMore, which passes the list's current item count as page. The
     * request matches loadMembers except for that page value and the boolean argument before the
     * last two sort values, which is false here.
     */
    @Override
    public void loadMembersPage(MembersListFragment fragment, TrainingOption unit, int type, int page) {
        if(fragment == null){
            return;
        } else {
            viewModel.loadCareerPath(fragment, academyId, orgFilters.getSType(), orgFilters.getSAboveUnit(), orgFilters.getSUnit(), orgFilters.getSJob(), page, searchText, 1, sortingOptions.get(0).getKey(), sortingOptions.get(0).getOrder(), careerId, 3, 1, false, sortingOptions.get(1).getKey(), sortingOptions.get(2).getOrder());
        }
    }

    /**
     * Used for the child's first load when it shows a header; it sends the same page-0 request as
     * loadMembers but with the boolean argument false.
     */
    @Override
    public void loadUnitMembers(MembersListFragment fragment, TrainingOption unit, int type) {
        if(fragment == null){
            return;
        } else {
                viewModel.loadCareerPath(fragment, academyId, orgFilters.getSType(), orgFilters.getSAboveUnit(), orgFilters.getSUnit(), orgFilters.getSJob(), 0, searchText, 1, sortingOptions.get(0).getKey(), sortingOptions.get(0).getOrder(), careerId, 3, 1, false, sortingOptions.get(1).getKey(), sortingOptions.get(2).getOrder());
        }
    }

    /**
     * A non-default sort marks the button selected, which updateTags also reads to keep the theme
     * tint. A copy of the list is kept, so adding or removing entries in the dialog's list
     * afterwards leaves it unchanged. Only a sort for tab 0 reloads the members.
     */
    @Override
    public void onSortApplied(List<S_Sorting> newSort, boolean isDefault, int tabPosition) {
        sortButton.setSelected(!isDefault);
        sortingOptions = new ArrayList<>(newSort);
        if (tabPosition == 0) {
            loadMembers(membersFragment);
        }
        if(isDefault) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.button_tint_default)));
        }
        else{
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    /**
     * Opens the member's career-path dashboard; job title and id come from this career path rather
     * than from the member, and the remaining extras are fixed values.
     */
    @Override
    public void openMember(CareerPathMember member) {
        Intent intent = new Intent(getActivity(), Activity_MemberDashboardCareerPath.class);
        Bundle extras = new Bundle();
        extras.putLong("memberId", member.getId());
        extras.putString("memberName", member.getName());
        extras.putString("memberSurname", member.getSurname());
        extras.putString("memberPhoto", member.getPhoto());
        extras.putString("jobTitle", careerName);
        extras.putDouble("jobProgress", member.getProgress());
        extras.putInt("jobId", careerId);
        extras.putBoolean("past", false);
        extras.putInt("memberType", 3);
        extras.putBoolean("fromMember", false);
        extras.putInt("tpGroupId", 0);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Pager adapter with exactly one page, the member list.
     */
    private class CareerPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public CareerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Employees");

                default:
                    return "";
            }
        }

        /**
         * Creates the member list with this fragment as listener and the starting list; positions
         * other than 0 return null, which a count of 1 never asks for.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    membersFragment = MembersListFragment.newInstance(1, false, null, -1, allMembers, false, self);
                    return membersFragment;
            }
            return null;
        }

        /**
         * After recreation FragmentStatePagerAdapter can return a restored fragment without
         * calling getItem, so membersFragment is also set here; otherwise search, filter and sort
         * loads would find it null and return early.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof MembersListFragment) {
                membersFragment = (MembersListFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * Saved state takes precedence over the arguments; ids default to 0 and the name to an empty
     * string when absent. A saved page of 0 is left alone because the pager already starts there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CareerPagerAdapter adapter = new CareerPagerAdapter(getChildFragmentManager());

        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        if (savedInstanceState != null) {
            int page = savedInstanceState.getInt("selected");
            if (page != 0) {
                pager.setCurrentItem(page);
            }
            academyId = savedInstanceState.getInt("academyId", 0);
            careerId = savedInstanceState.getInt("careerId", 0);
            careerName = savedInstanceState.getString("careerName", "");
        } else if(getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
            careerId = getArguments().getInt("careerId", 0);
            careerName = getArguments().getString("careerName", "");
            if (getArguments().getString("selectedTab") != null) {
                if (getArguments().getString("selectedTab").equals("members")) {
                    pager.setCurrentItem(0);
                }
            }
        }
    }
    /**
     * Acts only on RESULT_OK for request 4520, the filter activity started by the filter button,
     * and only when extras exist. All four ids and titles are copied, each defaulting to an empty
     * string. The button counts as unfiltered only when all four ids equal "0": ids 0, 0, 0 and 12
     * select and tint it, and a missing id read as "" selects it too. The list then reloads from
     * page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode){
            case Activity.RESULT_OK:
                switch(requestCode){
                    case 4520:
                        if(data != null && data.getExtras() != null) {
                            orgFilters.setSType(data.getExtras().getString("org_filter_type_id", ""));
                            orgFilters.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
                            orgFilters.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
                            orgFilters.setSJob(data.getExtras().getString("org_filter_job_id", ""));
                            orgFilters.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
                            orgFilters.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
                            orgFilters.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
                            orgFilters.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

                            if(orgFilters.getSType().equalsIgnoreCase("0") && orgFilters.getSUnit().equalsIgnoreCase("0") && orgFilters.getSAboveUnit().equalsIgnoreCase("0") && orgFilters.getSJob().equalsIgnoreCase("0")) {
                                filterButton.setSelected(false);
                                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.button_tint_default)));
                            }
                            else{
                                filterButton.setSelected(true);
                                SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
                            }

                            loadMembers(membersFragment);
                        }
                }
                break;
        }
    }

    /**
     * Wires views, listeners and observers; the view model is scoped to this fragment, and
     * searchText is set to empty at the end so loads send an empty search rather than null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_career_path, container, false);
        viewModel = ViewModelProviders.of(this).get(CareerPathDetailViewModel.class);

        pager = (ViewPager) rootView.findViewById(ViewIds.view_pager);
        pager.addOnPageChangeListener(this);
        sortButton = (ImageView) rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.toolbar_button_background));
        sortButton.setOnClickListener(sortClickListener);
        // Sorting stays disabled until the detail observer has received a first response with its
        // languages and groups.
        sortButton.setClickable(false);

        self = this;
        allMembers = new ArrayList<>();
        searchInput = (EditText) rootView.findViewById(ViewIds.search_input);

        // Has to run before any load, because every load reads entries 0 to 2 of sortingOptions.
        initSortingOptions();

        filterButton = (ImageView) rootView.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.toolbar_button_background));
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle extras = new Bundle();
                extras.putString("page_type","dashboard");
                extras.putString("org_filter_type_id", orgFilters.getSType());
                extras.putString("org_filter_above_unit_id", orgFilters.getSAboveUnit());
                extras.putString("org_filter_unit_id", orgFilters.getSUnit());
                extras.putString("org_filter_job_id", orgFilters.getSJob());
                intent.putExtras(extras);
                startActivityForResult(intent, 4520);
            }
        });

        tagsContainer = (LinearLayout) rootView.findViewById(ViewIds.tags_container);
        tagsRecycler = (RecyclerView) rootView.findViewById(ViewIds.tags_list);

        // Filter values start from the academy's search filter, and the filter activity result is
        // written back into this object.
        orgFilters = Application_Schoox.getInstance().getAcademy().getSearchFilter();

        searchInput.setHint(SchooxUtils.translate("Search"));

        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Search only once typing has paused for two seconds
                lastSearchTime = System.currentTimeMillis();
                // Each keystroke posts its own runnable, which gives up if a later keystroke came
                // within the last 2000 ms. Typing at t=0 and t=1500 ms: the first runnable runs
                // near t=2000, sees 1500 > 0 and returns; the second runs near t=3500, finds 1500
                // not greater than 1500 and searches with the text of that last keystroke.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastSearchTime > System.currentTimeMillis()-2000) {
                            return;
                        }
                        searchText = text.toString();
                        loadMembers(membersFragment);
                    }
                }, 2000);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only first-page loads switch the child to its spinner; later pages keep the list visible
        // and rely on the footer the child showed in loadMore.
        viewModel.placeholder.observe(this, new Observer<MembersState>() {
            @Override
            public void onChanged(MembersState state) {
                if(state.getPage() > 0){
                    return;
                }
                if(state.getFragment() != null)
                    state.getFragment().setLoading(true);
            }
        });
        // Parses the members and the optional extras from the response JSON; groups and languages
        // are replaced only when their keys are present, so earlier values remain otherwise.
        viewModel.detail.observe(this, new Observer<MembersState>() {
            @Override
            public void onChanged(MembersState state) {
                members = CareerPathMember.parseMembers(state.getResponse());
                boolean showMessage = false;
                // A parse failure or a missing showMessage key leaves showMessage false and skips
                // any later step in this block.
                try {
                    if(new JSONObject(state.getResponse()).has("groups")) {
                        groups = S_Group.parseGroups(new JSONObject(state.getResponse()).getJSONArray("groups").toString());
                    }
                    if(new JSONObject(state.getResponse()).has("languages")) {
                        languages = S_Language.parseLanguages(new JSONObject(state.getResponse()).getJSONArray("languages").toString());
                    }
                    showMessage = new JSONObject(state.getResponse()).getBoolean("showMessage");
                }
                catch (Exception ignored){}

                sortButton.setClickable(true);
                // A full page is taken to be 10 members: 10 or 20 members mean more may follow, 7
                // means the end. An empty list also gives true here, but showMembers sets hasMore
                // to false for empty results.
                hasMoreItems = members != null && members.size() % 10 == 0;
                state.getFragment().showMembers(members, hasMoreItems, showMessage, state.getPage());
                state.getFragment().setLoading(false);
                // Tags are rebuilt after every response, which also reapplies the sort tint when
                // the sort button is selected.
                updateTags();
            }
        });

        searchText = "";
        return rootView;
    }

    /**
     * Saves exactly the values onActivityCreated reads back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selected", pager.getCurrentItem());
        outState.putInt("academyId", academyId);
        outState.putInt("careerId", careerId);
        outState.putString("careerName", careerName);
    }

    /**
     * Requests page 0 with the current filters, search text and sort, with the boolean argument
     * true; callers are search, the filter result, sorting and the child's first load without a
     * header. Nothing loads while the child fragment is still unknown.
     */
    @Override
    public void loadMembers(MembersListFragment fragment) {
        if(fragment == null){
            return;
        }
        viewModel.loadCareerPath(fragment, academyId, orgFilters.getSType(), orgFilters.getSAboveUnit(), orgFilters.getSUnit(), orgFilters.getSJob(), 0, searchText, 1, sortingOptions.get(0).getKey(), sortingOptions.get(0).getOrder(), careerId, 3, 1, true, sortingOptions.get(1).getKey(), sortingOptions.get(2).getOrder());
    }
}
