/*
 * Lets the user pick courses to attach to a goal from a paged, searchable list, then sends the
 * choice to the server and hands the result back by local broadcast. GoalCardViewModel does the
 * loading: its first-page result replaces loadedCourses, and its more-pages result appends to it.
 * Each update passes both loadedCourses and selectedCourses to CourseSelectAdapter, which reports
 * picks back through the listener methods. searchQuery and totalCount, kept from the latest
 * request and response, steer paging from the scroll listener. The observers are registered before
 * setupViews, because setupViews starts the first load.
 */
package core.schoox.goalCard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.goalListing.CourseLink;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_AddCourses extends SchooxActivity implements CourseSelectAdapter.CourseSelectListener {

    /**
     * Read from the "goal_id" extra or from saved state, defaulting to 0, and passed to every view
     * model call.
     */
    private long goalId;

    private GoalCardViewModel goalViewModel;

    /**
     * Courses loaded so far for the current query; a first-page response replaces it and each
     * further page appends to it.
     */
    private ArrayList<CourseLink> loadedCourses;
    /**
     * Courses the user has ticked; kept across recreation, given to the adapter on each update so
     * it can mark them, and sent on save.
     */
    private ArrayList<CourseLink> selectedCourses;

    private RecyclerView courseList;
    private CourseSelectAdapter adapter;

    private EditText searchEdit;
    private Button saveButton;

    /**
     * Debounce deadline in epoch milliseconds, pushed one second ahead by each keystroke.
     */
    private long lastSearchTime;
    private Handler handler;

    private RelativeLayout appBarLayout;

    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private ProgressBar progressBar;

    private static String closedTag = "closed";

    /**
     * Last query sent to a first-page load, reused by loadMore so later pages match the search;
     * stays empty until the user searches.
     */
    private String searchQuery = "";

    /**
     * Total from the latest response; the scroll listener loads more only while it is above 0.
     */
    private int totalCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_courses);
        goalViewModel = ViewModelProviders.of(this).get(GoalCardViewModel.class);
        handler = new Handler();
        loadedCourses = new ArrayList<>();
        selectedCourses = new ArrayList<>();

        // Null means a fresh start, so values come from the intent; otherwise they come back from
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            goalId = getIntent().getExtras().getLong("goal_id", 0l);
            selectedCourses = (ArrayList<CourseLink>) getIntent().getSerializableExtra("selected_courses");

        } else {
            goalId = savedInstanceState.getLong("goal_id", 0l);
            selectedCourses = (ArrayList<CourseLink>) savedInstanceState.getSerializable("selected_courses");
        }

        goalViewModel.getCoursesPage().observe(this, new Observer<CourseListPageResponse>() {
            @Override
            public void onChanged(CourseListPageResponse response) {
                showList();
                // A null response leaves the empty view visible and the list hidden, instead of
                // showing an empty list.
                if (response != null) {
                    totalCount = response.getTotalCount();
                    loadedCourses = response.getCourses();
                    if (loadedCourses != null && !loadedCourses.isEmpty()) {
                        showList();
                    } else {
                        showEmpty();
                    }
                    // The adapter gets the selection with every page, so ticks survive a new
                    // search or a reload.
                    adapter.updateCourses(loadedCourses, selectedCourses);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    courseList.setVisibility(View.GONE);
                }
            }
        });

        goalViewModel.getMoreCoursesPage().observe(this, new Observer<CourseListPageResponse>() {
            @Override
            public void onChanged(CourseListPageResponse response) {
                // Clearing the footer first also reopens the scroll listener's gate for the next
                // page.
                adapter.setShowFooter(false);

                if (response != null) {
                    totalCount = response.getTotalCount();
                    loadedCourses.addAll(response.getCourses());
                    adapter.updateCourses(loadedCourses, selectedCourses);
                }
            }
        });


        goalViewModel.getAttachCoursesResult().observe(this, new Observer<CourseListResponse>() {
            @Override
            public void onChanged(CourseListResponse response) {

                // Status 1 with an empty course list neither broadcasts nor finishes, so the
                // screen stays open; any other status or a null response shows a network error.
                if (response != null && response.getStatus() == 1) {
                    if (!response.getCourses().isEmpty()) {
                        Intent intent = new Intent("addAttachedCourses");
                        intent.putExtra("attached_courses", response.getCourses());
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Activity_AddCourses.this).sendBroadcast(intent);
                        // The screen closes only after the broadcast has been sent.
                        Activity_AddCourses.this.finish();
                    }
                } else {
                    SchooxUtils.showNetworkError(Activity_AddCourses.this);
                }

            }
        });


        // Runs after the observers are in place, since it triggers the first load whose result
        // they receive.
        setupViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("goal_id", goalId);
        // Keeps ticks across recreation; loaded pages are not saved and are fetched again.
        outState.putSerializable("selected_courses", selectedCourses);
    }

    private void setupViews() {

        setToolbarTitle(SchooxUtils.translate("Add Courses"));
        enableBackNavigation();

        courseList = findViewById(R.id.recyclerView);
        adapter = new CourseSelectAdapter(this);
        courseList.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        courseList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        courseList.addItemDecoration(dividerItemDecoration);

        // Paging rule: itemCount is the item count and is sent as the offset of the next page.
        // With 20 items loaded, once the last visible row reaches 15 or more, the request asks
        // from offset 20.
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Number of rows before the end at which the next page is requested.
                int offSet = 5;

                // Load the next page when the end of the list comes within the offset
                final int itemCount = layoutManager.getItemCount();
                // The footer acts as an in-flight flag: loadMore sets it and the more-pages
                // observer clears it. This stops every scroll event from firing a duplicate
                // request while a page is loading.
                if (totalCount > 0 && itemCount <= layoutManager.findLastVisibleItemPosition() + offSet && !adapter.getShowFooter()) {
                    loadMore(itemCount);
                }
            }
        });

        appBarLayout = findViewById(R.id.topBarLayout);
        androidx.core.view.ViewCompat.setElevation(appBarLayout, getResources().getDimension(R.dimen.toolbarElevation));

        saveButton = findViewById(R.id.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        // Stays disabled until onCourseSelected runs for the first time.
        saveButton.setEnabled(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back through getAttachCoursesResult.
                goalViewModel.attachCourses(goalId, selectedCourses);
            }
        });

        searchEdit = findViewById(R.id.searchEditText);
        searchEdit.setHint(SchooxUtils.translate("Search"));
        searchEdit.setTypeface(SchooxUtils.typeface);
        searchEdit.setTag(closedTag);
        searchEdit.clearFocus();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke pushes the deadline one second ahead. Only the runnable posted
                // after the last keystroke finds the clock at or past the deadline, so earlier runnables
                // do nothing.
                lastSearchTime = System.currentTimeMillis() + 1000;

                // Search only when no further typing happened during the delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() >= lastSearchTime) {
                            // charSequence holds the text as of that keystroke, which for the only
                            // runnable that passes the check is the final text.
                            searchCourses(charSequence.toString());
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.emptyLayout);
        emptyImage = findViewById(R.id.emptyImage);
        emptyText = findViewById(R.id.emptyText);

        // The empty view is filled with its image and text now, so showEmpty only has to toggle
        // visibility later.
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_courses));
        emptyText.setText(SchooxUtils.translate("No courses available"));

        // Loading mode hides the empty view and list again until the first page arrives.
        showLoading();

        // Initial load: empty query, offset 0, with the result going to the first-page observer.
        goalViewModel.loadCourses(goalId, "", 0);

    }

    /**
     * Starts again at offset 0, so the first-page observer replaces the list instead of appending
     * to it.
     */
    private void searchCourses(String search) {
        searchQuery = search;
        showLoading();
        goalViewModel.loadCourses(goalId, search, 0);
    }

    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        courseList.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
    }

    private void showList() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        courseList.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.VISIBLE);
    }

    /**
     * The search field is hidden while loading, so no new query can be typed mid-request.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        courseList.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
    }

    /**
     * Sets the footer before the request so the scroll listener cannot start a second one.
     */
    private void loadMore(int start) {
        adapter.setShowFooter(true);
        goalViewModel.loadMoreCourses(goalId, searchQuery, start);
    }

    @Override
    public void onCourseSelected(CourseLink course) {
        selectedCourses.add(course);
        // At least one course is now selected, so saving is allowed.
        saveButton.setEnabled(true);
    }

    @Override
    public void onCourseDeselected(CourseLink course) {
        // Matches by id ignoring case and removes only the first match. Save stays enabled only
        // while something is left. Without a match nothing changes.
        for (int i = 0; i < selectedCourses.size(); i++) {
            if (selectedCourses.get(i).getId().equalsIgnoreCase(course.getId())) {
                selectedCourses.remove(i);
                saveButton.setEnabled(!selectedCourses.isEmpty());
                return;
            }
        }
    }

}
