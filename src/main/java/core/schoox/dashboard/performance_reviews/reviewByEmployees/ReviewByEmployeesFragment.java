/*
 * Shows a paged, searchable list of employees for one review profile, sorted by name and narrowed
 * by organisation filters. onCreateView sets a default filter, builds the adapter and views, and
 * starts the first load. Every load, whether first page, next page, search, sort or filter change,
 * goes through loadEmployees, which records the new UserProfilesTask in latestTask. The listener
 * drops callbacks from any other task, so only the newest request reaches onEmployeesLoaded. That
 * method replaces the list at offset 0 or appends otherwise, and updates hasMore, which with the
 * footer governs scroll paging. Tapping an employee opens a job-selection screen or a review card.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.performance.review.tasks.ProgressTaskListener;
import core.schoox.performance.review.tasks.UserProfilesTask;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewByEmployeesFragment extends CategoryFragment implements EmployeesAdapter.OnEmployeeClickListener, SortingFilterDialog.OnFiltersSubmitListener {

    private ProgressBar progressBar;
    private ImageView sortButton, filterButton;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private EmployeesAdapter adapter;
    private Handler handler;
    /**
     * Deadline in milliseconds pushed one second ahead by each qualifying keystroke; a delayed
     * search runs only if no later keystroke has moved it.
     */
    private long lastSearchTime;
    /**
     * Mirrors the response's more flag and gates loadNextPage.
     */
    private boolean hasMore;
    private ArrayList<Employee> employees = new ArrayList<>();
    private String searchText = "";
    private int companyId;
    private SearchFilter reviewFilter;
    private int reviewProfileId;
    private String reviewProfileCycleDate;
    private String title;
    private UserProfilesTask latestTask;
    /**
     * Both options share the id "name" and differ only by their ASC or DESC order.
     */
    private ArrayList<FilterGroup> buildSortOptions() {
        ArrayList<FilterGroup> filterGroups = new ArrayList<>();
        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        ArrayList<FilterOption> sortOptions = new ArrayList<>();
        FilterOption nameAsc = new FilterOption();
        nameAsc.setId("name");
        nameAsc.setName(SchooxUtils.translate("Name"));
        nameAsc.setOrder("ASC");
        sortOptions.add(nameAsc);
        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(SchooxUtils.translate("Name"));
        nameDesc.setOrder("DESC");
        sortOptions.add(nameDesc);

        sortGroup.setOptions(sortOptions);
        filterGroups.add(sortGroup);
        return filterGroups;
    }
    private void loadEmployees(int startInd, String keyword, SearchFilter filter) {
        // The sort becomes "name" only when the filter's sort equals ASC ignoring case; DESC or a
        // null sort gives "-name". startInd is the list offset, 0 for a fresh list.
        latestTask = new UserProfilesTask(listener, companyId, reviewProfileId, "ASC".equalsIgnoreCase(filter.getSort()) ? "name" : "-name", keyword, startInd, filter.getSJob(), filter.getSType(), filter.getSUnit(), filter.getSAboveUnit());
        latestTask.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Matches the request code used when the filter button opens
                // Activity_OrganizeFilters.
                case 4520:
                    if (data!=null && data.getExtras()!=null){
                        // A missing key becomes an empty string, which does not count as "0" in
                        // the check below.
                        reviewFilter.setSType(data.getExtras().getString("org_filter_type_id", ""));
                        reviewFilter.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
                        reviewFilter.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
                        reviewFilter.setSJob(data.getExtras().getString("org_filter_job_id", ""));

                        reviewFilter.setSTypeTitle(data.getExtras().getString("org_filter_type_title", ""));
                        reviewFilter.setSAboveUnitTitle(data.getExtras().getString("org_filter_above_unit_title", ""));
                        reviewFilter.setSUnitTitle(data.getExtras().getString("org_filter_unit_title", ""));
                        reviewFilter.setSJobTitle(data.getExtras().getString("org_filter_job_title", ""));

                     // All four ids "0" is the same state onCreateView starts with, so the button
                     // goes back to the inactive tint; any other id gets the academy brand colour.
                     if(reviewFilter.getSType().equalsIgnoreCase("0")&&reviewFilter.getSUnit().equalsIgnoreCase("0")&&reviewFilter.getSAboveUnit().equalsIgnoreCase("0")&&reviewFilter.getSJob().equalsIgnoreCase("0")){
                         filterButton.setSelected(false);
                         filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_inactive)));
                     }
                     else {
                         filterButton.setSelected(true);
                         SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getBrandColor());
                     }
                        showLoading(true);
                        // A filter change restarts from offset 0 but keeps the current search
                        // text.
                        loadEmployees(0, searchText, reviewFilter);

                    }
                    break;

            }
        }
    }
    private void setupViews(View v) {
        progressBar = v.findViewById(ViewIds.progress_bar);
        sortButton = v.findViewById(ViewIds.sort_button);
        filterButton =v.findViewById(ViewIds.filter_button);
        emptyLayout = v.findViewById(ViewIds.empty_layout);
        ((TextView) v.findViewById(ViewIds.empty_text)).setText(SchooxUtils.translate("No Employees available"));
        // Final so the scroll listener below can read item counts and visible positions from it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = v.findViewById(ViewIds.recycler_view);
        // adapter must already exist here; onCreateView creates it before calling setupViews.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int target = layoutManager.getItemCount();
                // Prefetches when the last visible row is within 5 of the end. For example, with
                // 20 items and row 15 visible, 20 <= 20 holds and 20 is passed on as the next
                // start index. The footer check keeps a page already in flight from being
                // requested again.
                if (target <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isShowingFooter()) {
                    loadNextPage(target);
                }
            }
        });
        EditText etSearch = v.findViewById(ViewIds.search_field);
        etSearch.setHint(SchooxUtils.translate("Search"));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence chars, int start, int before, int count) {
                // Typing 1 to 3 characters starts no search; clearing the field or typing more
                // than 3 does.
                if (adapter != null && (chars.length() > 3 || chars.length() == 0)) {
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    // Debounce: with keystrokes at 0 ms and 400 ms the deadline becomes 1400 ms.
                    // The first runnable fires near 1000 ms and is skipped, so only the second one
                    // searches, with its own captured text.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() > lastSearchTime) {
                                // Stored so paging, sort and filter reloads reuse the active
                                // search.
                                searchText = chars.toString();
                                search(searchText);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });
    }
    private void loadNextPage(int target) {
        // The footer doubles as an in-flight flag. hasMore is cleared on an empty page, a null
        // result or a failed request.
        if (!adapter.isShowingFooter() && hasMore) {
            // The footer goes up before the request starts, so further scroll events see it and do
            // not load the same page again.
            adapter.setShowFooter(true);
            adapter.notifyDataSetChanged();
            loadEmployees(target, searchText, reviewFilter);
        }
    }

    /**
     * Arguments are stored as serializable values; onCreateView reads them back with getString and
     * getInt, and a missing profile id defaults to 0.
     */
    public static ReviewByEmployeesFragment newInstance(String title, int reviewProfileId, String reviewProfileCycleDate) {
        ReviewByEmployeesFragment f = new ReviewByEmployeesFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("title", title);
        bdl.putSerializable("reviewProfileId", reviewProfileId);
        bdl.putSerializable("reviewProfileCycleDate", reviewProfileCycleDate);
        f.setArguments(bdl);
        return f;
    }

    private void search(String query) {
        showLoading(true);
        loadEmployees(0, query, reviewFilter);
    }
    /**
     * While loading, both the list and the empty layout are hidden; afterwards both become visible
     * and onEmployeesLoaded hides whichever does not apply.
     */
    private void showLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }
    /**
     * Comparing the task with latestTask means an older search or page that finishes late cannot
     * overwrite newer results. onCancel does nothing.
     */
    private ProgressTaskListener<EmployeeListResponse, Object> listener = new ProgressTaskListener<EmployeeListResponse, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object result) {
            if (task != latestTask) return;
            // A failure shows an error, ends the loading state and removes any footer. Paging
            // stops, as for a null result, so scrolling does not keep retrying.
            SchooxUtils.showNetworkError(getActivity());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            hasMore = false;
            adapter.setShowFooter(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(AsyncTask task, EmployeeListResponse result, int startInd) {
            if (task != latestTask) return;
            onEmployeesLoaded(result, startInd);
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };
    /**
     * Handles a page starting at startInd: null result, empty page or employees to show.
     */
    private void onEmployeesLoaded(EmployeeListResponse result, int startInd) {
        showLoading(false);
        if (result == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            adapter.setShowFooter(false);
            adapter.notifyDataSetChanged();

            // An empty layout is shown only for a first page; a failed later page keeps the rows
            // already loaded.
            if (startInd == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            // hasMore comes from the server flag, but an empty page below forces it to false
            // whatever the flag says.
            hasMore = result.isMore();
            // The sort and filter buttons get their click listeners only once a non-null response
            // arrives, and they are set again on every such response.
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<FilterGroup> filterGroups = buildSortOptions();
                    // The dialog gets reviewFilter.copy() rather than the field; the field is
                    // replaced only when onFiltersSubmitted runs.
                    showDialog(SortingFilterDialog.newInstance(reviewFilter.copy(), new ArrayList<>(filterGroups), "", "", ""));
                }
            });
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), Activity_OrganizeFilters.class);
                    Bundle b = new Bundle();
                    // Sends the current organisation ids; the chosen ids and titles come back in
                    // onActivityResult under request code 4520.
                    b.putString("page_type", "performanceReviewCycles");
                    b.putString("org_filter_type_id", reviewFilter.getSType());
                    b.putString("org_filter_above_unit_id", reviewFilter.getSAboveUnit());
                    b.putString("org_filter_unit_id", reviewFilter.getSUnit());
                    b.putString("org_filter_job_id", reviewFilter.getSJob());
                    i.putExtras(b);
                    startActivityForResult(i, 4520);
                }
            });
            // An empty page ends paging. On the first page it shows the empty layout, and on a
            // later page it only removes the footer.
            if (result.getEmployees() == null || result.getEmployees().isEmpty()) {
                hasMore = false;
                if (startInd == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    adapter.setShowFooter(false);
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setShowFooter(false);
                // Offset 0 means a new search, sort or filter, so the list is replaced by the
                // response's own list; any other offset appends the page.
                if (startInd == 0)
                    employees = result.getEmployees();
                else
                    employees.addAll(result.getEmployees());
                adapter.setEmployees(employees);
            }
        }
    }

    @Override
    public void onFiltersSubmitted(SearchFilter filter, ArrayList<FilterGroup> filterGroups) {
        // Sort and sortBy are taken from the attributes map when it is non-empty. A map without a
        // "sort" key leaves sort null, which loadEmployees turns into "-name".
        if (filter.getAttributes() != null && !filter.getAttributes().isEmpty()) {
            filter.setSort(filter.getAttributes().get("sort"));
            filter.setSortBy(filter.getAttributes().get("sortBy"));
        }
        reviewFilter=filter;
        // Marked selected after any submission, even one that keeps the default order.
        sortButton.setSelected(true);
        showLoading(true);
        loadEmployees(0,searchText,reviewFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_review_by_employees, null);
        // Defaults are ascending by name with every organisation id "0", the state
        // onActivityResult treats as no filter. The attributes map repeats the sort so the sorting
        // dialog starts from it.
        reviewFilter = new SearchFilter();
        reviewFilter.setSort("ASC");
        reviewFilter.setSortBy("name");
        reviewFilter.setSJob("0");
        reviewFilter.setSType("0");
        reviewFilter.setSUnit("0");
        reviewFilter.setSAboveUnit("0");
        HashMap<String, String> m=new HashMap<>();
        m.put("sort","ASC");
        m.put("sortBy","name");
        reviewFilter.setAttributes(m);
        // companyId stays 0 when the fragment has no activity yet.
        if (getActivity() != null) {
            companyId = ((Application_Schoox) getActivity().getApplication()).getAcademy().getId();
        }
        if (getArguments() != null) {
            title = getArguments().getString("title");
            reviewProfileId = getArguments().getInt("reviewProfileId", 0);
            reviewProfileCycleDate = getArguments().getString("reviewProfileCycleDate");
        }
        // The adapter is created before setupViews because that method attaches it and its scroll
        // listener reads it.
        adapter = new EmployeesAdapter();
        adapter.setListener(this);
        // This Handler is bound to the looper of the thread running onCreateView and posts the
        // delayed search runnables there.
        handler = new Handler();
        setupViews(v);
        showLoading(true);
        loadEmployees(0,searchText, reviewFilter);
        return v;

    }

    @Override
    public void onEmployeeClick(Employee employee) {

        // A profile id of 0, which is also the default when the argument is absent, opens job
        // selection with the roles under "employeeJobs". Any other id opens the review card
        // directly with the roles under "employeeJobsList".
        if (reviewProfileId == 0) {
            Intent i = new Intent(getActivity(), Activity_PerformanceReviewsSelectJob.class);
            i.putExtra("title", title);
            i.putExtra("employeePhoto", employee.getPhoto());
            i.putExtra("employeeName", employee.getName());
            i.putExtra("employeeId", employee.getId());
            i.putExtra("employeeJobs", employee.getRoles());
            i.putExtra("reviewProfileId", reviewProfileId);
            i.putExtra("reviewProfileCycleDate", reviewProfileCycleDate);
            startActivity(i);
        } else {
            Intent i =  new Intent(getActivity(), Activity_PerformanceReviewsReviewCard.class);
            i.putExtra("title", title);
            i.putExtra("reviewProfileId", reviewProfileId);
            i.putExtra("employeePhoto", employee.getPhoto());
            i.putExtra("employeeId", employee.getId());
            i.putExtra("employeeName", employee.getName());
            i.putExtra("employeeJobsList", employee.getRoles());
            i.putExtra("reviewProfileCycleDate", reviewProfileCycleDate);
            startActivity(i);
        }

    }
}
