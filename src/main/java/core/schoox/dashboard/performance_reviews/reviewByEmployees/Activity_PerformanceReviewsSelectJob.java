/*
 * Lets the user pick one of an employee's jobs and then lists that employee's review cycles for
 * that job, page by page. onCreate restores the employee data and sets up an empty SearchFilter
 * and the cycles adapter, and initViews wires the job picker, the list and its scroll listener.
 * Choosing a job, submitting filters or returning with RESULT_OK from a review card calls
 * loadCycles with offset 0, while scrolling near the end calls loadMoreCycles with the current
 * item count as offset. Each EmployeeReviewsTask reports back through taskCallback, whose
 * onSuccess hands the page to onCyclesLoaded, which replaces or extends the list and arms the
 * filter button.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.performance_reviews.reviewByCycles.ReviewCycle;
import core.schoox.dashboard.performance_reviews.reviewByCycles.ReviewCyclesAdapter;
import core.schoox.dashboard.performance_reviews.reviewByCycles.ReviewCyclesPage;
import core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.performance.review.tasks.EmployeeReviewsTask;
import core.schoox.performance.review.tasks.IndexedTaskListener;
import core.schoox.performance.review.tasks.ReviewOption;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Activity_PerformanceReviewsSelectJob extends SchooxActivity
        implements ActionsBottomSheet.ActionListener,
        ReviewCyclesAdapter.OnCycleClickListener,
        SortingFilterDialog.OnFiltersSubmitListener {

    private String title;
    private String employeePhoto;
    private String employeeName;
    private long employeeId;
    /**
     * Jobs passed in as ReviewOption items; initViews turns each one into an entry of jobOptions
     * for the bottom sheet.
     */
    private ArrayList<ReviewOption> employeeJobs;
    private int companyId;

    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private ImageView filterButton;
    private TextView jobTitleView;
    private RecyclerView recyclerView;

    /**
     * Active filter sent with every request; onFiltersSubmitted replaces it as a whole.
     */
    private SearchFilter filter;
    private String jobTitle;
    /**
     * Set only by selectJob, so it stays null until a job is chosen; after that it is the job id
     * sent with every page, filter and reload request.
     */
    private String jobId;

    private ReviewCyclesAdapter cyclesAdapter;
    /**
     * Cycles shown so far; the first page replaces this list and later pages are appended to it.
     */
    private ArrayList<ReviewCycle> cycles = new ArrayList<>();
    private ArrayList<IconTextItem> jobOptions = new ArrayList<>();
    /**
     * Filled from a loaded page's profiles while it is still empty, then reused each time the
     * filter groups are built.
     */
    private ArrayList<FilterOption> filterOptions = new ArrayList<>();

    /**
     * Whether the last response reported a further page; this is separate from the adapter's own
     * flag, which loadMoreCycles sets while a next-page request runs.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPerformanceReviewsSelectJob);

        companyId = Application_Schoox.getInstance().getAcademy().getId();

        title = getIntent().getStringExtra("title");
        setToolbarTitle(title);

        // Employee fields come from the intent on first creation and from the bundle after
        // recreation; the title is read from the intent each time, so it is not saved.
        if (savedInstanceState == null) {
            employeePhoto = getIntent().getStringExtra("employeePhoto");
            employeeName = getIntent().getStringExtra("employeeName");
            employeeId = getIntent().getLongExtra("employeeId", 0);
            employeeJobs = (ArrayList<ReviewOption>) getIntent().getSerializableExtra("employeeJobs");
        } else {
            employeePhoto = savedInstanceState.getString("employeePhoto");
            employeeName = savedInstanceState.getString("employeeName");
            employeeId = savedInstanceState.getLong("employeeId", 0);
            employeeJobs = (ArrayList<ReviewOption>) savedInstanceState.getSerializable("employeeJobs");
        }

        // Every filter value starts as an empty string, the same id that the filter dialog's "All"
        // options carry.
        filter = new SearchFilter();
        filter.setCategory("");
        filter.setSortOrder("");
        filter.setStatus("");

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("status", "");
        attributes.put("profile", "");
        attributes.put("current", "");
        filter.setAttributes(attributes);

        // This activity is the adapter's listener, so cycle taps arrive in onCycleClick.
        cyclesAdapter = new ReviewCyclesAdapter();
        cyclesAdapter.setMode("reviewByEmployees");
        cyclesAdapter.setListener(this);

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("employeePhoto", employeePhoto);
        outState.putString("employeeName", employeeName);
        outState.putLong("employeeId", employeeId);
        outState.putSerializable("employeeJobs", employeeJobs);
    }

    private void initViews() {
        RoundedImageView photo = (RoundedImageView) findViewById(ViewIds.employeePhoto);
        Picasso.get()
                .load(employeePhoto)
                .error(DrawableIds.userPlaceholder)
                .into(photo);

        TextView nameView = (TextView) findViewById(ViewIds.employeeName);
        nameView.setText(employeeName);

        jobTitleView = (TextView) findViewById(ViewIds.jobTitle);
        // Each job becomes a bottom-sheet item that carries the job id; onActionSelected later
        // matches that id against the item's subtitle.
        for (ReviewOption employeeJob : employeeJobs) {
            jobOptions.add(new IconTextItem(employeeJob.getName(), employeeJob.getId()));
        }

        RelativeLayout jobTitleContainer = (RelativeLayout) findViewById(ViewIds.jobSelector);
        jobTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFragment(ActionsBottomSheet.newInstance(jobOptions));
            }
        });

        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        filterButton = (ImageView) findViewById(ViewIds.filterButton);

        TextView hintView = (TextView) findViewById(ViewIds.selectJobHint);
        hintView.setText(SchooxUtils.translate("Select job to show review cycles"));

        emptyView = (LinearLayout) findViewById(ViewIds.emptyView);
        TextView emptyTextView = (TextView) findViewById(ViewIds.emptyText);
        emptyTextView.setText(SchooxUtils.translate("No review cycles available"));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(cyclesAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // lastVisibleItemPosition holds the total item count and firstVisibleItemPosition
                // the last visible position. With 20 items and position 16 visible, 20 <= 21
                // holds, so loadMoreCycles(20) asks for the page that starts at offset 20.
                int lastVisibleItemPosition = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Request the next page when the end of the list comes within five items
                if (lastVisibleItemPosition <= firstVisibleItemPosition + 5 && !cyclesAdapter.isHasMore()) {
                    loadMoreCycles(lastVisibleItemPosition);
                }
            }
        });
    }

    /**
     * Shows the spinner and starts an EmployeeReviewsTask with the filter's category, sort order
     * and status, plus the job id, the employee id and the offset; the result comes back through
     * taskCallback.
     */
    private void loadCycles(int offset, String jobId, SearchFilter filter) {
        setLoading(true);
        EmployeeReviewsTask task = new EmployeeReviewsTask(taskCallback, companyId, filter.getCategory(), filter.getSortOrder(), jobId, filter.getStatus(), employeeId, offset);
        task.execute(new String[0]);
    }

    /**
     * While loading, only the progress bar shows. Afterwards both the list and the empty view are
     * made visible, and onCyclesLoaded or onFailure then decides which one stays.
     */
    private void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns at once when a next-page request is already marked on the adapter or the last
     * response reported no further pages, so scroll events that arrive while a request runs do not
     * start another. Otherwise it marks the adapter and refreshes it before loading.
     */
    private void loadMoreCycles(int offset) {
        if (cyclesAdapter.isHasMore() || !hasMore) {
            return;
        }

        cyclesAdapter.setHasMore(true);
        cyclesAdapter.notifyDataSetChanged();

        loadCycles(offset, jobId, filter);
    }

    /**
     * Builds three groups for the filter dialog, keyed profile, category and status. Each group
     * starts with an option whose empty id stands for all, and the profile group lists the given
     * options after that entry.
     */
    private ArrayList<FilterGroup> buildFilterGroups(ArrayList<FilterOption> profileOptions) {
        ArrayList<FilterGroup> filterGroups = new ArrayList<>();

        FilterGroup profileFilterGroup = new FilterGroup();
        profileFilterGroup.setKey("profile");
        ArrayList<FilterOption> profiles = new ArrayList<>();
        FilterOption allProfiles = new FilterOption();
        allProfiles.setId("");
        allProfiles.setName(SchooxUtils.translate("All Profiles"));
        profiles.add(0, allProfiles);
        profiles.addAll(profileOptions);
        profileFilterGroup.setOptions(profiles);
        filterGroups.add(profileFilterGroup);

        FilterGroup categoriesFilterGroup = new FilterGroup();
        categoriesFilterGroup.setKey("category");
        ArrayList<FilterOption> categories = new ArrayList<>();
        FilterOption noCategory = new FilterOption();
        noCategory.setId("");
        noCategory.setName(SchooxUtils.translate("Category: All"));
        categories.add(noCategory);
        FilterOption formalReview = new FilterOption();
        formalReview.setId("formal");
        formalReview.setName(SchooxUtils.translate("Category: Formal Review"));
        categories.add(formalReview);
        FilterOption informalReview = new FilterOption();
        informalReview.setId("informal");
        informalReview.setName(SchooxUtils.translate("Category: Informal Review"));
        categories.add(informalReview);
        categoriesFilterGroup.setOptions(categories);
        filterGroups.add(categoriesFilterGroup);

        FilterGroup statusFilterGroup = new FilterGroup();
        statusFilterGroup.setKey("status");
        ArrayList<FilterOption> statuses = new ArrayList<>();
        FilterOption noStatus = new FilterOption();
        noStatus.setId("");
        noStatus.setName(SchooxUtils.translate("Status: All"));
        statuses.add(noStatus);
        FilterOption active = new FilterOption();
        active.setId("active");
        active.setName(SchooxUtils.translate("Status: Active"));
        statuses.add(active);
        statusFilterGroup.setOptions(statuses);
        filterGroups.add(statusFilterGroup);

        return filterGroups;
    }

    /**
     * Offset 0 means a first page. There, an empty or null result shows the empty view, while on a
     * later page it only clears the adapter's request mark. A page with cycles replaces the list
     * at offset 0 and is appended otherwise; for example, 10 cycles at offset 0 followed by 10
     * more at offset 10 leave 20.
     */
    private void onCyclesLoaded(ReviewCyclesPage data, int offset) {
        // A null page is treated like a failure and also stops further paging.
        if (data == null) {
            SchooxUtils.showNetworkError(this);
            hasMore = false;
            if (offset == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                cyclesAdapter.setHasMore(false);
                cyclesAdapter.notifyDataSetChanged();
            }
            return;
        }

        hasMore = data.hasMore();
        if (filterOptions.isEmpty()) {
            filterOptions = data.getProfiles();
        }

        // This class sets the button's click handler only once a page has arrived. The dialog
        // receives filter.copy() and freshly built groups, and the live filter changes only in
        // onFiltersSubmitted.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFragment(SortingFilterDialog.newInstance(filter.copy(), new ArrayList<>(buildFilterGroups(filterOptions)), "", "", ""));
            }
        });
        if (data.getCycles() == null || data.getCycles().isEmpty()) {
            hasMore = false;
            if (offset == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                cyclesAdapter.setHasMore(false);
                cyclesAdapter.notifyDataSetChanged();
            }
            return;
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Clears the adapter's request mark so the next scroll near the end may request another
        // page.
        cyclesAdapter.setHasMore(false);

        if (offset == 0) {
            cycles = data.getCycles();
        } else {
            cycles.addAll(data.getCycles());
        }

        cyclesAdapter.setItems(cycles);
    }

    @Override
    public void onCycleClick(ReviewCycle item) {
        // Opens the review card for the tapped cycle with the employee, the selected job and a
        // "start - end" period string; request code 100 is what onActivityResult checks before it
        // reloads.
        Intent intent = new Intent(this, Activity_PerformanceReviewsReviewCard.class);
        intent.putExtra("title", item.getName());
        intent.putExtra("reviewProfileId", item.getId());
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeePhoto", employeePhoto);
        intent.putExtra("employeeName", employeeName);
        intent.putExtra("employeeJobId", jobId);
        intent.putExtra("employeeJobTitle", jobTitle);
        intent.putExtra("reviewProfileCycleDate", item.getPeriodStart() + " - " + item.getPeriodEnd());
        startActivityForResult(intent, 100);
    }

    private void selectJob(String title, String id) {
        jobTitle = title;
        jobId = id;
        jobTitleView.setText(title);
    }

    @Override
    public void onActionSelected(String id, Serializable extra) {
        // Finds the picked job by comparing its id with each item's subtitle, ignoring case, then
        // hides the no-job hint, records the job and reloads from offset 0.
        for (IconTextItem jobOption : jobOptions) {
            if (jobOption.subtitle.equalsIgnoreCase(id)) {
                findViewById(ViewIds.noJobSelectedView).setVisibility(View.GONE);
                selectJob(jobOption.title, jobOption.subtitle);
                setLoading(true);
                loadCycles(0, id, filter);
            }
        }
    }

    @Override
    public void onFiltersSubmitted(SearchFilter searchFilter, ArrayList<FilterGroup> filters) {
        // Copy the chosen values from the attribute map into the filter fields
        if (searchFilter.getAttributes() != null && !searchFilter.getAttributes().isEmpty()) {
            // The "current" attribute becomes the keyword, "profile" the sort order and "status"
            // the status.
            searchFilter.setKeyword((String) searchFilter.getAttributes().get("current"));
            searchFilter.setSortOrder((String) searchFilter.getAttributes().get("profile"));
            searchFilter.setStatus((String) searchFilter.getAttributes().get("status"));
        }
        filter = searchFilter;
        // Marks the filter button as selected after any submission, then restarts from offset 0
        // with the submitted filter.
        filterButton.setSelected(true);
        setLoading(true);
        loadCycles(0, jobId, searchFilter);
    }

    private IndexedTaskListener<ReviewCyclesPage, Object> taskCallback = new IndexedTaskListener<ReviewCyclesPage, Object>() {
        @Override
        public void onSuccess(AsyncTask task, ReviewCyclesPage data, int index) {
            setLoading(false);
            onCyclesLoaded(data, index);
        }

        @Override
        public void onFailure(AsyncTask task, Object errorResponse) {
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsSelectJob.this);
            setLoading(false);
            emptyView.setVisibility(cycles.isEmpty() ? View.VISIBLE : View.GONE);
            hasMore = false;
            cyclesAdapter.setHasMore(false);
            cyclesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK answer to the review card launched with code 100 triggers a reload from
        // offset 0 with the current job and filter.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadCycles(0, jobId, filter);
        }
    }
}
