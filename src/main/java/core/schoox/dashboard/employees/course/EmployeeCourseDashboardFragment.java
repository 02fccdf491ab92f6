/*
 * Shows the employees of one course in a single-page ViewPager and serves as the host that loads
 * their pages. The page's CourseMembersFragment calls loadMembersPage, reloadMembers or
 * loadMembersForUnit. Each sends CourseDetailViewModel a request carrying that fragment with the
 * academy and course ids, the search text, both sortings and the organization filter ids. Results
 * return through the view model's static LiveData, and the observers hand the parsed members to
 * the fragment named in the result, then rebuild the label strip of active sorts. The sort dialog,
 * the organization filter screen and a debounced search field each trigger a reload from offset 0.
 */
package core.schoox.dashboard.employees.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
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

public class EmployeeCourseDashboardFragment extends Fragment implements ViewPager.OnPageChangeListener, CourseMembersFragment.CourseMembersHost, CourseSortDialog.FiltersListener {
    private CourseDetailViewModel viewModel;

    /**
     * Time in millis of the latest search keystroke, checked by the delayed search runnables.
     */
    public double lastSearchTime;
    /**
     * Search text sent with requests. It changes only when a delayed search fires, not on each
     * keystroke.
     */
    private String searchText;
    private int courseId;
    private int academyId;
    /**
     * Empty list handed to each new members page. Results reach the page through showMembers
     * instead.
     */
    private List<Member> employees;
    /**
     * The members page currently in the pager, kept current by both getItem and instantiateItem.
     */
    private CourseMembersFragment employeeFragment;
    private ViewPager viewPager;
    private EmployeeCourseDashboardFragment dashboard;
    private ImageView sortButton;
    private View rootView;
    private EditText searchField;
    private int complianceDashboard;
    private boolean tabletMode;
    private ImageView filterButton;
    /**
     * Organization filter ids and titles taken from application settings. Their getters supply the
     * unit, job, type and above-unit ids of every request.
     */
    private SearchFilter filterModel;
    private ArrayList<FilterOption> filterItems;
    private LabelAdapter filterAdapter;
    private RecyclerView filterRecycler;
    private LinearLayout filterContainer;
    /**
     * Index 0 gives the sort key and order, and index 1 gives the second order value sent with
     * requests. The labels of both fill the label strip.
     */
    private List<S_Sorting> sortings;
    private boolean hasMorePages;
    /**
     * Members parsed from the latest result page.
     */
    private List<Member> employeeList = new ArrayList<>();

    @Override
    public void onPageScrollStateChanged(int position) {}

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        SchooxUtils.logDebug("onPageSelected");
        switch (position) {
            case 0:
                if (employeeFragment != null) {
                    employeeFragment.refreshAdapter();
                }
                break;
        }
    }

    /**
     * Asks for the next page using the current search, sort and org filters. totalItems is passed
     * as the offset; type and trainingOption are not used. sortings must hold two entries, index 0
     * for the field and order and index 1 for the value, or get(1) throws.
     */
    @Override
    public void loadMembersPage(final CourseMembersFragment fragment, TrainingOption trainingOption, int type, int totalItems) {
    // A null fragment is only logged; the request is still sent with it.
    if (fragment == null) SchooxUtils.logDebug("fragment is null");
        viewModel.loadDetail(fragment, academyId, filterModel.getSUnit(), filterModel.getSJob(), totalItems, searchText, 1, sortings.get(0).getKey(), sortings.get(0).getOrder(), courseId, 3, sortings.get(1).getOrder(), false, filterModel.getSType(), filterModel.getSAboveUnit());
    }
    @Override
    public void reloadMembers(final CourseMembersFragment fragment) {
        if (fragment == null) return;
        viewModel.loadDetail(fragment, academyId, filterModel.getSUnit(), filterModel.getSJob(), 0, searchText, 1, sortings.get(0).getKey(), sortings.get(0).getOrder(), courseId, 3, sortings.get(1).getOrder(), true, filterModel.getSType(), filterModel.getSAboveUnit());
    }

    @Override
    public void loadMembersForUnit(CourseMembersFragment fragment, TrainingOption trainingOption, int tabSelected) {

        viewModel.loadDetail(fragment, academyId, filterModel.getSUnit(), filterModel.getSJob(), 0, searchText, 1, sortings.get(0).getKey(), sortings.get(0).getOrder(), courseId, 3, sortings.get(1).getOrder(), false, filterModel.getSType(), filterModel.getSAboveUnit());
    }

    @Override
    public void onHeaderClick(final CourseMembersFragment searchableMembersListFragment, int type) {
        if (type == 2) {
            if (searchableMembersListFragment.getChildFragmentManager().getBackStackEntryCount() > 0)
                SchooxUtils.logDebug("has");
            else SchooxUtils.logDebug("has not");
            searchableMembersListFragment.closeFragment();
            return;
        }
        if (searchableMembersListFragment.getChildFragmentManager().getBackStackEntryCount() > 0)
            SchooxUtils.logDebug("has");
        else SchooxUtils.logDebug("has not");
        searchableMembersListFragment.closeFragment();
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens only on page 0 and receives that page index, which comes back as
            // fragmentSelected in onFiltersApplied.
            if (viewPager != null) {
                if (viewPager.getCurrentItem() == 0) {
                    CourseSortDialog dialog = CourseSortDialog.newInstance(sortings, dashboard, viewPager.getCurrentItem());
                    dialog.show(getActivity().getSupportFragmentManager(), "dialogCourseDashboardMember");
                }
            }

        }
    };

    @Override
    public void onFiltersApplied(List<S_Sorting> sortings, boolean isFirst, int fragmentSelected) {
        sortButton.setSelected(!isFirst);
        this.sortings = new ArrayList<>(sortings);
        if (fragmentSelected == 0) {
            reloadMembers(employeeFragment);
        }
        if (isFirst)
            sortButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.button_default_tint)));
        else
            SchooxUtils.setTint(sortButton,Application_Schoox.getInstance().getSettings().getAccentColor());
    }


    /**
     * Supplies the single members page, titled Employees.
     */
    private class EmployeesPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public EmployeesPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Builds the page from the current ids and tablet mode, with this dashboard as
                    // its host.
                    employeeFragment = CourseMembersFragment.newInstance(1, false, null, -1, employees, false, dashboard, courseId, tabletMode, academyId);
                    return employeeFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) employeeFragment = (CourseMembersFragment) item;
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Employees");
            }
            return "";
        }
    }

    /**
     * Rebuilds the label strip with one label per sorting that has a non-empty label. The
     * position-0 sorting also shows ASC for order 1 and DESC otherwise. The list then goes to the
     * search filter model together with the filter button. The strip shows only if the list is
     * non-empty afterwards. With the defaults from initSortings, both entries have labels.
     */
    private void refreshFilters() {
        filterItems = new ArrayList<>();
        if (sortings != null && !sortings.isEmpty())
            for (S_Sorting sorting : sortings) {
                if (!StringUtils.isNullOrEmpty(sorting.getLabel())) {
                    FilterOption filter = new FilterOption();
                    filter.setName(sorting.getLabel());
                    if (sorting.getPosition() == 0)
                        filter.setOrder(sorting.getOrder() == 1 ? "ASC" : "DESC");
                    filterItems.add(filter);
                    // While the sort button is selected, each labelled sorting reapplies the
                    // accent tint.
                    if (sortButton.isSelected())
                        SchooxUtils.setTint(sortButton,Application_Schoox.getInstance().getSettings().getAccentColor());
                }
            }
        if (filterModel != null) filterModel.bindLabels(filterItems, filterButton);
        if (filterItems != null && !filterItems.isEmpty()) {
            // The adapter and its horizontal layout manager are created once. Later calls only
            // replace the items.
            if (filterAdapter == null) {
                filterAdapter = new LabelAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filterRecycler.setNestedScrollingEnabled(false);
                filterRecycler.setLayoutManager(layoutManager);
                filterRecycler.setAdapter(filterAdapter);
            }
            filterAdapter.setItems(filterItems);
            filterContainer.setVisibility(View.VISIBLE);
        } else filterContainer.setVisibility(View.GONE);
    }

    /**
     * Default sort state read by every request. Index 0 uses the key "name" and index 1 uses the
     * key "dueDate" with the label All.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
        sortings.add(1, new S_Sorting(1, "dueDate", 1, SchooxUtils.translate("All")));
    }

    public static EmployeeCourseDashboardFragment newInstance(String selectedFragment, int academyId, int courseId, boolean tabletMode, int complianceDashboard) {
        Bundle args = new Bundle();
        EmployeeCourseDashboardFragment fragment = new EmployeeCourseDashboardFragment();
        args.putString("selectedTab", selectedFragment);
        args.putInt("academyId", academyId);
        args.putInt("courseId", courseId);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("complianceDashboard", complianceDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        EmployeesPagerAdapter pagerAdapter = new EmployeesPagerAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(pagerAdapter);

        // onSaveInstanceState stores "selected" together with the ids read back here.
        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selected");
            // Page 0 is already current, so only other pages need selecting.
            if (selected != 0) {
                viewPager.setCurrentItem(selected);
            }

            // When the fragment is recreated, saved values take the place of the arguments.
            academyId = savedInstanceState.getInt("academyId", 0);
            courseId = savedInstanceState.getInt("courseId", 0);
            tabletMode = savedInstanceState.getBoolean("tabletMode", false);
            complianceDashboard = savedInstanceState.getInt("complianceDashboard", 0);


        } else if (getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
            courseId = getArguments().getInt("courseId", 0);
            tabletMode = getArguments().getBoolean("tabletMode", false);
            complianceDashboard = getArguments().getInt("complianceDashboard", 0);

            // Only the value "members" is recognized, and it selects page 0.
            if (getArguments().getString("selectedTab") != null)
                if (getArguments().getString("selectedTab").equals("members"))
                    viewPager.setCurrentItem(0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4520 is the request code the filter button uses. A canceled result or missing extras
        // leave the filters unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 4520 && data != null && data.getExtras() != null) {
            // Missing extras default to an empty string, which counts as different from "0" in the
            // check below.
            filterModel.setSType(data.getExtras().getString("org_filter_type_id", ""));
            filterModel.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
            filterModel.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
            filterModel.setSJob(data.getExtras().getString("org_filter_job_id", ""));

            filterModel.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
            filterModel.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
            filterModel.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
            filterModel.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

            // Any id other than "0" marks the filter as active and tints the button with the
            // accent color. All four equal to "0" restore the default look.
            if (!filterModel.getSType().equalsIgnoreCase("0") || !filterModel.getSUnit().equalsIgnoreCase("0") || !filterModel.getSAboveUnit().equalsIgnoreCase("0") || !filterModel.getSJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(true);
                SchooxUtils.setTint(filterButton,Application_Schoox.getInstance().getSettings().getAccentColor());
            } else {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.button_default_tint)));
            }
            reloadMembers(employeeFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_employee_course_dashboard, container, false);
        viewModel = ViewModelProviders.of(this).get(CourseDetailViewModel.class);
        dashboard = this;
        viewPager = (ViewPager) rootView.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);
        sortButton = (ImageView) rootView.findViewById(ViewIds.members_sort_button);
        sortButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.round_button_background));
        sortButton.setOnClickListener(sortClickListener);
        // Stays unclickable until the first member result arrives and turns it back on.
        sortButton.setClickable(false);
        initSortings();

        filterButton = rootView.findViewById(ViewIds.filter_button);
        filterButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.round_button_background));
        // Passes the current filter ids to the filter screen. Its answer comes back to
        // onActivityResult with request code 4520.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle b = new Bundle();
                b.putString("page_type", "dashboard");
                b.putString("org_filter_type_id", filterModel.getSType());
                b.putString("org_filter_above_unit_id", filterModel.getSAboveUnit());
                b.putString("org_filter_unit_id", filterModel.getSUnit());
                b.putString("org_filter_job_id", filterModel.getSJob());
                intent.putExtras(b);
                startActivityForResult(intent, 4520);
            }
        });
        filterContainer = rootView.findViewById(ViewIds.filter_container);
        filterRecycler = rootView.findViewById(ViewIds.filter_labels);

        filterModel = Application_Schoox.getInstance().getSettings().getSearchFilter();

        employees = new ArrayList<>();

        searchField = (EditText) rootView.findViewById(ViewIds.search_field);
        String searchHint = SchooxUtils.translate("Search");
        searchField.setHint(searchHint);
        searchField.clearFocus();

        searchField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence sequence, int start, int before, int count) {
                lastSearchTime = System.currentTimeMillis();
                // A new Handler is created per keystroke. Each delayed runnable checks the shared
                // lastSearchTime.
                Handler handler = new Handler();
                // search only once typing has paused for two seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips if another keystroke came within the last two seconds. Example:
                        // keys at 0 ms and 500 ms. The runnable at 2000 sees 500 > 0 and stops;
                        // the one at 2500 sees 500 is not above 500 and reloads. Any text length
                        // searches, including a single character.
                        if (lastSearchTime > System.currentTimeMillis() - 2000) return;
                        searchText = sequence.toString();
                        reloadMembers(employeeFragment);
                    }
                }, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });
        CourseDetailViewModel.loadingDetail.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<CourseDetail>() {
            @Override
            public void onChanged(CourseDetail courseDetail) {
                // Pages after the first do not show the full-page loader; only an offset-0 load
                // does.
                if (courseDetail.getOffset() > 0) {
                    return;
                }
                if (courseDetail.getFragment() != null) courseDetail.getFragment().showLoading(true);
            }
        });

        CourseDetailViewModel.courseDetail.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<CourseDetail>() {
            @Override
            public void onChanged(CourseDetail courseDetail) {
                // Parses this page of members from the raw JSON, which may also carry a
                // showMessage flag.
                employeeList = Member.listFromJson(courseDetail.getJson());
                boolean showMessage = false;
                try {
                    // Stays false when the key is missing or the JSON cannot be parsed.
                    showMessage = new JSONObject(courseDetail.getJson()).getBoolean("showMessage");
                } catch (Exception ignored) {
                }
                sortButton.setClickable(true);
                // a full page of 10 means more members may follow
                hasMorePages = employeeList.size() % 10 == 0;
                // Results go to the fragment that made the request, along with its offset.
                // Example: 10 members gives true and 7 gives false. An empty page also gives 0 %
                // 10 == 0, so it gives true.
                courseDetail.getFragment().showMembers(employeeList, hasMorePages, showMessage, courseDetail.getOffset());
                courseDetail.getFragment().showLoading(false);
                // Rebuilt after every result, so a sort change shows once its reload returns.
                refreshFilters();
            }
        });
        // Starts empty, so the first requests send no search text.
        searchText = "";


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the fragment leaves the foreground.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the values that onActivityCreated reads back when savedInstanceState is present.
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("academyId", academyId);
        outState.putInt("courseId", courseId);
        outState.putBoolean("tabletMode", tabletMode);
        outState.putInt("complianceDashboard", complianceDashboard);
    }


}
