/*
 * Shows the academy's employees in a one-page ViewPager whose page is a MemberListFragment, and
 * runs every load of that list through MemberListViewModel. The current state is kept in fields
 * and sent with each viewModel.loadMembers call. That state is the debounced search text, the
 * organization filter returned by Activity_OrganizeFilters, and the sorting and member status
 * picked in FilterSortDialog. The list fragment asks for first and later pages through
 * FragmentCallback. Answers come back through the view model's LiveData, are parsed into Employee
 * objects and handed to the fragment named in the response, after which the tag strip is rebuilt.
 * onCreateView must run before onActivityCreated, which uses the pager it finds.
 */
package core.schoox.dashboard.employees.member;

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
import core.schoox.dashboard.employees.Employee;
import core.schoox.dashboard.employees.MainDashboardResponse;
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

public class MemberDashboardFragment extends Fragment implements ViewPager.OnPageChangeListener, MemberListFragment.FragmentCallback, FilterSortDialog.FilterListener {

    /**
     * Obtained in onCreateView and scoped to this fragment; its two LiveData streams are observed
     * there with the view's lifecycle.
     */
    private MemberListViewModel viewModel;
    /**
     * Holds only the page parsed from the latest response; adding later pages to earlier ones
     * happens in MemberListFragment.showMembers.
     */
    private List<Employee> employees = new ArrayList<>();
    /**
     * Empty list handed to the list fragment as its starting selection when the pager creates the
     * page.
     */
    private List<Employee> members;
    private MemberPagerAdapter pagerAdapter;
    /**
     * Set by getItem or instantiateItem; while it is null, loadWithoutHeader returns without
     * loading.
     */
    private MemberListFragment memberListFragment;
    private boolean hasMoreItems;

    private View rootView;

    private ViewPager viewPager;
    private int acadId;
    private Application_Schoox app;
    private EditText searchEditText;
    /**
     * Time in milliseconds of the latest keystroke, read by each delayed search runnable to tell
     * whether newer typing followed.
     */
    public double lastTypingTime;
    /**
     * Reset to "" in onCreateView and changed only when a debounced search fires; loadWithHeader
     * ignores it and sends "".
     */
    private String searchText;
    /**
     * Reference to this fragment, passed from anonymous classes where this would mean the inner
     * object.
     */
    private MemberDashboardFragment self;
    /**
     * Taken from the application's academy in onCreateView; its type, above-unit, unit and job IDs
     * go into every load.
     */
    private SearchFilter searchFilter;
    /**
     * Only element 0's order and key reach the view model; onFiltersChanged replaces the whole
     * list.
     */
    private List<S_Sorting> sortings;
    private ImageView sortButton;
    private ImageView filterButton;
    /**
     * Starts from the arguments, is replaced by the dialog's mode, is sent with every load and
     * selects the status tag shown.
     */
    private int acadMembersStatus;
    /**
     * Status options offered in the sort dialog and matched by id against acadMembersStatus when
     * tags are built.
     */
    private ArrayList<MemberOption> courseStatusList = new ArrayList<>();
    private LinearLayout sortContainer;
    private RecyclerView filterTagsView;
    private LabelAdapter tagAdapter;
    private ArrayList<FilterOption> filterItems;
    private EmployeeSelectListener listener;

    /**
     * Called in onCreateView before any load, so that sortings.get(0) in the load methods has an
     * element; an existing list is left untouched.
     */
    private void initDefaultSorting() {
        if (sortings == null) {
            sortings = new ArrayList<>();
            sortings.add(0, new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        }
    }

    /**
     * The tab name, academy ID, status and status options go into the arguments. The listener is
     * only stored in a field.
     */
    public static MemberDashboardFragment newInstance(String selectedTab, int acadId, int acadMembersStatus, EmployeeSelectListener listener, ArrayList<MemberOption> courseStatusList) {
        Bundle args = new Bundle();

        MemberDashboardFragment fragment = new MemberDashboardFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("acadId", acadId);
        args.putInt("acadMembersStatus", acadMembersStatus);
        args.putSerializable("courseStatusList", courseStatusList);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public interface EmployeeSelectListener {
        public void onEmployeeSelected(Employee employee);
    }

    /**
     * Runs after onCreateView, so viewPager exists. Saved state wins over the arguments for both
     * the page and acadId; a saved page of 0 is skipped because the pager already starts there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pagerAdapter = new MemberPagerAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selected");
            if (selected != 0) {
                viewPager.setCurrentItem(selected);
            }
            acadId = savedInstanceState.getInt("acadId", 0);
        } else {
            if (getArguments() != null) {
                acadId = getArguments().getInt("acadId", 0);
                if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members")) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }


    /**
     * Handles only the result of the organization filter screen started with the same request
     * code. Four IDs and four titles are copied into searchFilter, and a missing extra becomes "".
     * When every ID is "0" the filter button is shown inactive. Otherwise it takes the brand tint;
     * for example type "3" with the rest "0" gives the tinted state. The first page is then
     * reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 4520 && data != null) {
            if (data.getExtras() != null) {
                searchFilter.setSType(data.getExtras().getString("org_filter_type_id", ""));
                searchFilter.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
                searchFilter.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
                searchFilter.setSJob(data.getExtras().getString("org_filter_job_id", ""));

                searchFilter.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
                searchFilter.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
                searchFilter.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
                searchFilter.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

                if (searchFilter.getSType().equalsIgnoreCase("0") && searchFilter.getSUnit().equalsIgnoreCase("0") && searchFilter.getSAboveUnit().equalsIgnoreCase("0") && searchFilter.getSJob().equalsIgnoreCase("0")) {
                    filterButton.setSelected(false);
                    filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.inactive_tint)));
                } else {
                    filterButton.setSelected(true);
                    SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getBrandColor());
                }
                loadWithoutHeader(memberListFragment);
            }
        }

    }

    /**
     * Finds the views, reads the status arguments, installs the debounced search and registers
     * both observers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_member_dashboard, container, false);
        viewModel = ViewModelProviders.of(this).get(MemberListViewModel.class);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);
        self = this;
        app = (Application_Schoox) getActivity().getApplication();
        acadMembersStatus = getArguments().getInt("acadMembersStatus");
        courseStatusList = (ArrayList<MemberOption>) getArguments().getSerializable("courseStatusList");
        members = new ArrayList<>();
        searchEditText = (EditText) rootView.findViewById(ViewIds.search_edit_text);
        sortButton = (ImageView) rootView.findViewById(ViewIds.sort_button);
        // Both buttons get the same background so the tint calls below have a drawable to colour.
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.button_background));
        sortButton.setOnClickListener(sortClickListener);
        initDefaultSorting();

        filterButton = (ImageView) rootView.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.button_background));
        // Opens the organization filter screen with the current IDs so it starts from the present
        // selection; the answer arrives in onActivityResult.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle bundle = new Bundle();
                bundle.putString("page_type", "dashboard");
                bundle.putString("org_filter_type_id", searchFilter.getSType());
                bundle.putString("org_filter_above_unit_id", searchFilter.getSAboveUnit());
                bundle.putString("org_filter_unit_id", searchFilter.getSUnit());
                bundle.putString("org_filter_job_id", searchFilter.getSJob());
                intent.putExtras(bundle);
                startActivityForResult(intent, 4520);
            }
        });

        sortContainer = (LinearLayout) rootView.findViewById(ViewIds.sort_container);
        filterTagsView = (RecyclerView) rootView.findViewById(ViewIds.filter_tags);
        // Must be assigned before any click or result can touch searchFilter.
        searchFilter = Application_Schoox.getInstance().getAcademy().getSearchFilter();

        searchEditText.setHint(SchooxUtils.translate("Search"));

        searchEditText.clearFocus();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke stores its time and posts its own runnable, so several may be
                // pending at once.
                lastTypingTime = System.currentTimeMillis();

                Handler handler = new Handler();

                // search only after two seconds without further typing
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: keys at t=0 and t=1500. The first runnable runs at 2000, sees
                        // 1500 > 0 and returns. The second runs at 3500, sees 1500 not greater
                        // than 1500 and searches.
                        if (lastTypingTime > System.currentTimeMillis() - 2000L) {
                            return;
                        } else {
                            // The sequence captured by the newest keystroke holds the text at that
                            // moment, so it is the one worth searching.
                            searchText = charSequence.toString();
                            loadWithoutHeader(memberListFragment);
                        }
                    }
                }, 2000L);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // For a first-page request (offset 0) the named list fragment shows its spinner; later
        // pages return early and keep the list on screen.
        viewModel.selectedMember.observe(getViewLifecycleOwner(), new Observer<MainDashboardResponse>() {
            @Override
            public void onChanged(MainDashboardResponse mainDashboardResponse) {
                if (mainDashboardResponse.getOffset() > 0) {
                    return;
                }
                if (mainDashboardResponse.getMemberListFragment() != null) {
                    mainDashboardResponse.getMemberListFragment().setLoading(true);
                }
            }
        });
        viewModel.members.observe(getViewLifecycleOwner(), new Observer<MainDashboardResponse>() {
            @Override
            public void onChanged(MainDashboardResponse mainDashboardResponse) {
                // Each response carries the list fragment that asked for it, so results reach the
                // right page.
                employees = Employee.listFromJson(mainDashboardResponse.getJson());
                boolean showMessage = false;
                try {
                    // showMessage stays false when the JSON cannot be read or has no such key; it
                    // picks which empty-list text the fragment shows.
                    JSONObject jsonObject = new JSONObject(mainDashboardResponse.getJson());
                    showMessage = jsonObject.getBoolean("showMessage");
                } catch (Exception e) {

                }
                // a full page of ten means more members may follow
                hasMoreItems = employees.size() > 0 && employees.size() % 10 == 0;
                mainDashboardResponse.getMemberListFragment().showMembers(employees, hasMoreItems, showMessage, mainDashboardResponse.getOffset());
                // The spinner is hidden after showMembers has set the list and empty-message
                // visibility.
                mainDashboardResponse.getMemberListFragment().setLoading(false);
                updateFilterTags();
            }
        });

        // Set before returning so the first load from the list fragment searches with empty text.
        searchText = "";
        return rootView;
    }

    /**
     * Paired with the restore in onActivityCreated: the page index and acadId are all that is
     * kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("acadId", acadId);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Redraws the list when page 0 becomes current again.
     */
    @Override
    public void onPageSelected(int i) {
        SchooxUtils.logDebug("onPageSelected");
        if (i == 0 && memberListFragment != null) {
            memberListFragment.refreshAdapter();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {


    }

    /**
     * Asks for the first page (offset 0) with the current search text and the one flag that
     * differs from the other loads set to true. Used on fragment creation and after search, filter
     * or sort changes.
     */
    @Override
    public void loadWithoutHeader(MemberListFragment fragment) {
        if (fragment == null) {
            return;
        }

        viewModel.loadMembers(fragment,
                acadId,
                searchFilter.getSUnit(),
                searchFilter.getSJob(),
                0,
                searchText,
                true,
                1,
                sortings.get(0).getOrder(),
                sortings.get(0).getKey(),
                acadMembersStatus,
                searchFilter.getSType(),
                searchFilter.getSAboveUnit()
        );
    }


    /**
     * Next-page request from scrolling. The offset is the list's current item count, and the other
     * values match loadWithoutHeader except the flag, which is false here.
     */
    @Override
    public void loadMembers(MemberListFragment fragment, TrainingOption unit, int type, int offset) {
        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }
        viewModel.loadMembers(fragment,
                acadId,
                searchFilter.getSUnit(),
                searchFilter.getSJob(),
                offset,
                searchText,
                false,
                1,
                sortings.get(0).getOrder(),
                sortings.get(0).getKey(),
                acadMembersStatus,
                searchFilter.getSType(),
                searchFilter.getSAboveUnit()
        );
    }

    /**
     * Both branches log whether the fragment's child back stack has entries and then remove the
     * fragment through its own manager.
     */
    @Override
    public void onHeaderClicked(MemberListFragment fragment, int type) {

        if (type == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            fragment.removeFromParent();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            fragment.removeFromParent();

        }
    }

    /**
     * Only position 0 reloads the list; the sort button tint follows isValid whatever the position.
     */
    @Override
    public void onFiltersChanged(List<S_Sorting> filters, boolean isValid, int position, boolean isApplied, int mode) {
        // The button is marked selected and brand-tinted when isValid is false, and shown inactive
        // when true.
        sortButton.setSelected(!isValid);
        // The list is copied, so later edits to the dialog's list do not change what is sent.
        this.sortings = new ArrayList<>(filters);
        // The dialog's mode becomes the member status for later loads and for the status tag.
        acadMembersStatus = mode;
        if (position == 0) {
            loadWithoutHeader(memberListFragment);
        }
        if (isValid) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.inactive_tint)));
        } else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getBrandColor());
        }
    }

    @Override
    public void onMemberSelected(Employee employee) {
        // Without the listener from newInstance, for example after the system recreates the
        // fragment, the hosting activity is used if it listens.
        if (listener == null && getActivity() instanceof EmployeeSelectListener) {
            listener = (EmployeeSelectListener) getActivity();
        }
        if (listener != null) {
            listener.onEmployeeSelected(employee);
        }
    }

    /**
     * First-page request for a list with a header; it always sends an empty search text, whatever
     * searchText holds.
     */
    @Override
    public void loadWithHeader(MemberListFragment fragment, TrainingOption unit, int type) {
        if (fragment == null) {
            return;
        }
        viewModel.loadMembers(
                fragment,
                acadId,
                searchFilter.getSUnit(),
                searchFilter.getSJob(),
                0,
                "",
                false,
                1,
                sortings.get(0).getOrder(),
                sortings.get(0).getKey(),
                acadMembersStatus,
                searchFilter.getSType(),
                searchFilter.getSAboveUnit()
        );
    }

    /**
     * State pager adapter with a single page; page 0 is the employee list.
     */
    private class MemberPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public MemberPagerAdapter(FragmentManager fm) {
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

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                //member list view
                case 0:
                    // The list gets the shared empty members list as its starting selection and
                    // this fragment as callback; its compliance flag is true only when the status
                    // equals 4.
                    memberListFragment = MemberListFragment.newInstance(1, false, null, -1, members, false, acadMembersStatus == 4,
                            self);
                    return memberListFragment;
            }
            // getCount is 1, so only position 0 is ever asked for.
            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }

        // A list fragment restored by the pager after recreation skips getItem, so it is kept here.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof MemberListFragment) {
                memberListFragment = (MemberListFragment) item;
            }
            return item;
        }

    }

    /**
     * Rebuilds the tag strip from the current state. First comes the first sorting with a
     * non-empty label, with "ASC" when its order is 1 and otherwise "DESC", but only when its
     * position is 0. Next comes the status option whose id equals acadMembersStatus. Last come the
     * labels searchFilter.bindLabels adds. No tags hides the container; the RecyclerView and its
     * adapter are set up once, on the first non-empty build.
     */
    private void updateFilterTags() {

        filterItems = new ArrayList<>();


        if (sortings != null && !sortings.isEmpty()) {
            S_Sorting tempSorting = null;
            for (S_Sorting sorting : sortings) {
                if (!StringUtils.isNullOrEmpty(sorting.getLabel())) {
                    tempSorting = sorting;
                    break;
                }
            }

            if (tempSorting != null) {
                FilterOption sortItem = new FilterOption();
                sortItem.setName(tempSorting.getLabel());
                if (tempSorting.getPosition() == 0) {
                    String typeText = "DESC";
                    if (tempSorting.getOrder() == 1) {
                        typeText = "ASC";
                    }
                    sortItem.setOrder(typeText);
                }
                filterItems.add(sortItem);
                SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getBrandColor());
            }
        }

        if (courseStatusList != null && !courseStatusList.isEmpty()) {
            for (MemberOption option : courseStatusList) {
                if (option.getId() == acadMembersStatus) {
                    FilterOption item = new FilterOption();
                    item.setName(option.getName());
                    filterItems.add(item);
                    SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getBrandColor());
                    break;
                }
            }
        }

        if (searchFilter != null) {
            searchFilter.bindLabels(filterItems, filterButton);
        }

        if (filterItems != null && !filterItems.isEmpty()) {
            if (tagAdapter == null) {
                tagAdapter = new LabelAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filterTagsView.setNestedScrollingEnabled(false);
                filterTagsView.setLayoutManager(layoutManager);
                filterTagsView.setAdapter(tagAdapter);
            }
            tagAdapter.setItems(filterItems);
            sortContainer.setVisibility(View.VISIBLE);
        } else {
            sortContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the sort dialog only while page 0 is showing, with the current sortings, this fragment
     * as listener and the status options; the choice returns through onFiltersChanged.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (viewPager != null && viewPager.getCurrentItem() == 0) {


                FilterSortDialog dialog = FilterSortDialog.newInstance(sortings, 7, self, viewPager.getCurrentItem(), app.getAcademy().isEnabledFilters(), false);
                dialog.setItems(courseStatusList, acadMembersStatus);
                dialog.show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardSorting");
            }
        }
    };


}
