/*
 * Shows a paged, searchable list of an academy's courses and passes taps to a
 * CourseSelectListener. Every load goes through requestCourses into CourseListViewModel, whose
 * static LiveData feed three observers: course results go to showCourses, error codes raise a
 * network error, and the loading flag puts the progress bar in place of the list. Scrolling near
 * the end, typing a search, picking a category or applying sort filters each call requestCourses
 * again. Each call uses offset 0 for a fresh list, or the current item count for the next page. A
 * local broadcast receiver, registered in onCreate and removed in onDetach, pushes course progress
 * updates into the adapter.
 */
package core.schoox.dashboard.employees.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.MenuResources;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both dialog callbacks, so the sort dialog and the category dialog can return their
 * choices straight to this fragment.
 */
public class CourseListFragment extends Fragment implements CourseFilterDialog.FilterApplyListener, ItemListDialog.OnRateSelectedListener {
    /**
     * Whether the server reported more pages. It is cleared on a failed or empty load, so
     * scrolling stops asking for more.
     */
    private boolean hasMore;
    private View rootView;
    private RecyclerView courseList;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private CoursesAdapter adapter;
    private CourseSelectListener listener;
    private boolean compact;
    /**
     * Time in millis after which a delayed search may run. Each qualifying keystroke moves it two
     * seconds ahead.
     */
    private long lastSearchTime;
    private int academyId;
    private CourseListViewModel viewModel;
    private boolean retiredExternal;
    private int complianceDashboard;
    private EditText searchField;
    private Handler handler;
    private ImageView sortButton;
    private ImageView categoryButton;
    /**
     * Selected course category, where 0 means no category filter. It is sent with every request.
     */
    private int categoryId = 0;
    /**
     * Courses shown by the adapter. A first page replaces this list and later pages are appended
     * to it.
     */
    private List<Course> courses = new ArrayList<>();
    private Button noCoursesButton;
    /**
     * requestCourses reads indexes 0 and 1, so any replacement list must keep two entries.
     */
    private List<S_Sorting> sortings;
    /**
     * Set to this in onCreateView, so the anonymous click listeners can hand the fragment to the
     * dialogs as their listener.
     */
    private CourseListFragment fragment;
    private Application_Schoox application;
    /**
     * False until the first result after a view is created. The courseList observer builds the
     * adapter at that point.
     */
    private boolean adapterReady = false;
    /**
     * Turned false once a report export is started, which blocks further downloads from the menu.
     */
    private boolean downloadEnabled = true;

    /**
     * Receives "UpdateCourseProgress" local broadcasts. A missing courseId extra arrives as 0, and
     * updates are dropped while no adapter exists.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("courseLecturesReceiver");
            String progress = intent.getStringExtra("progress");
            int courseId = intent.getIntExtra("courseId", 0);
            if (adapter != null) adapter.updateScore(courseId, progress);
        }
    };

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current two sortings and this fragment. The chosen sortings come back
            // through applyFilters.
            CourseFilterDialog dialog = CourseFilterDialog.newInstance(sortings, fragment, application.getSettings().getDashboardOptions(),complianceDashboard==1, retiredExternal);
            dialog.show(getActivity().getSupportFragmentManager(), "dialogCourseDashboardSorting");

        }
    };
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens with the current category so the dialog can show it. The choice comes back
            // through onRateSelected.
            ItemListDialog itemListDialog = ItemListDialog.newInstance("courses",categoryId,fragment);
            itemListDialog.show(getActivity().getSupportFragmentManager(), "dialogCourseDashboardCategories");

        }
    };

    public interface CourseSelectListener {
        void onCourseSelected(Course course);
    }

    /**
     * Builds one load request from the current state: the academy id from application settings,
     * the selected category, the order of both sortings, the trimmed search text and the
     * compliance flag. start is the offset of the first course wanted, 0 for a new list. reset
     * marks a fresh list rather than a further page.
     */
    private void requestCourses(int start, boolean reset) {
        viewModel.loadCourses(application.getSettings().getAcademyId(), categoryId, 3, sortings.get(0).getOrder(), sortings.get(1).getOrder(), start, searchField.getText().toString().trim(),complianceDashboard,reset);
    }

    /**
     * Default order used until the sort dialog returns a choice. It must run before the first
     * requestCourses, which reads both entries.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0));
        sortings.add(1, new S_Sorting(0, "status", 1));
    }

    /**
     * Shows the footer loader and asks for the page starting at the given offset. The footer
     * doubles as an in-flight flag: while it shows, further scroll events return early, so only
     * one page is requested at a time. showCourses hides it again when the page or a failure
     * arrives.
     */
    private void loadNextPage(int lastVisiblePosition) {
        if (adapter.isShowFooter()) return;
        if (!hasMore) return;
        adapter.setShowFooter(true);
        adapter.notifyDataSetChanged();
        requestCourses(lastVisiblePosition, false);
    }

    public static CourseListFragment newInstance(String category, int academyId, boolean compact, int complianceDashboard, boolean retiredExternal,CourseSelectListener listener) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", category);
        bundle.putInt("acadId", academyId);
        bundle.putInt("complianceDashboard", complianceDashboard);
        bundle.putBoolean("retiredExternal", retiredExternal);
        bundle.putBoolean("compact", compact);
        fragment.setArguments(bundle);
        // The listener is a plain field, so a fragment recreated by the system takes the host
        // activity in onAttach when that is a listener.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof CourseSelectListener) {
            listener = (CourseSelectListener) context;
        }
    }

    /**
     * lastVisiblePosition is the offset the result belongs to, taken from the view model's
     * counter; 0 means a first page. A null list counts as a network failure, and an empty list
     * ends paging. On a first page both cases show the empty view. On later pages only the footer
     * is removed, so the courses already loaded stay visible.
     */
    private void showCourses(CourseList courseList, int lastVisiblePosition) {
        if (courseList == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            if (lastVisiblePosition == 0) {
                emptyView.setVisibility(View.VISIBLE);
                this.courseList.setVisibility(View.GONE);
            } else {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // Read before the empty check, which overrides it to false.
        hasMore = courseList.isLoadMore();

        if (courseList.getCourses() == null || courseList.getCourses().isEmpty()) {
            hasMore = false;
            if (lastVisiblePosition == 0) {
                emptyView.setVisibility(View.VISIBLE);
                this.courseList.setVisibility(View.GONE);
            } else {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        emptyView.setVisibility(View.GONE);
        this.courseList.setVisibility(View.VISIBLE);
        adapter.setShowFooter(false);


        // A first page keeps the returned list object itself, so later pages are appended to that
        // same object.
        if (lastVisiblePosition == 0) {
            courses = courseList.getCourses();
        } else {
            courses.addAll(courseList.getCourses());
        }
        // The adapter receives the whole accumulated list again after every page.
        adapter.setup(getActivity(), courses, listener, complianceDashboard, compact);
    }

    /**
     * Starts the server export only when storage write permission is granted. The toast appears as
     * soon as the request is made, and downloadEnabled turns false. Without permission it only
     * asks for it with request code 1 and leaves downloadEnabled true, so the user can tap again.
     */
    public void downloadReport() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            viewModel.exportCourses(3, application.getSettings().getAcademyId(), String.valueOf(application.getSettings().getUserId()));
            downloadEnabled = false;
            SchooxUtils.showToast(getActivity(), SchooxUtils.translate("The report is on the way! Please check your downloads"));
        } else
            PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1);
    }

    /**
     * Handles the category chosen in the list dialog, where 0 clears the filter. The list reloads
     * from offset 0, and the button keeps the accent tint while a category is active.
     */
    @Override
    public void onRateSelected(int categoryId) {
        this.categoryId = categoryId;
        categoryButton.setSelected(categoryId!=0);
        requestCourses(0, true);

        if (categoryId==0)
            categoryButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.button_default_tint)));
            else SchooxUtils.setTint(categoryButton,Application_Schoox.getInstance().getSettings().getAccentColor());
    }

    @Override
    public void applyFilters(List<S_Sorting> sortings, boolean isFirst) {

        sortButton.setSelected(!isFirst);

        this.sortings = new ArrayList<>(sortings);
        requestCourses(0, true);

        if (isFirst)
            sortButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.button_default_tint)));
        else
            SchooxUtils.setTint(sortButton,Application_Schoox.getInstance().getSettings().getAccentColor());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered through the application context, so it survives view recreation. onDetach
        // removes it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(progressReceiver, new IntentFilter("UpdateCourseProgress"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Compliance dashboards get no download menu. The method returns before clearing or
        // inflating anything.
        if(complianceDashboard==1)return;
        menu.clear();
        inflater.inflate(MenuResources.download_report_menu, menu);
        menu.findItem(ViewIds.download_report).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.ic_download, SchooxUtils.getTextColor()));
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        // Reset on every new view, so the first result builds a fresh adapter for this
        // RecyclerView.
        fragment = this;
        adapterReady = false;
        rootView = inflater.inflate(LayoutIds.fragment_course_list, container, false);
        handler = new Handler();
        // These values come from newInstance. The academy id is stored here, while requests read
        // the academy id from application settings.
        academyId = getArguments().getInt("acadId");
        complianceDashboard = getArguments().getInt("complianceDashboard");
        retiredExternal = getArguments().getBoolean("retiredExternal");
        compact = getArguments().getBoolean("compact");

        sortButton = (ImageView) rootView.findViewById(ViewIds.courses_sort_button);
        sortButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.round_button_background));
        courseList = (RecyclerView) rootView.findViewById(ViewIds.course_list);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        emptyView = (RelativeLayout) rootView.findViewById(ViewIds.empty_view);
        noCoursesButton = (Button) rootView.findViewById(ViewIds.no_courses_button);
        noCoursesButton.setText(SchooxUtils.translate("No courses to show"));

        categoryButton = (ImageView) rootView.findViewById(ViewIds.category_button);
        categoryButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.round_button_background));
        categoryButton.setOnClickListener(categoryClickListener);

        searchField = (EditText) rootView.findViewById(ViewIds.search_field);
        String searchHint = SchooxUtils.translate("Search Courses");
        searchField.setHint(searchHint);

        sortButton.setOnClickListener(sortClickListener);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        courseList.setLayoutManager(layoutManager);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Despite the name, this is the number of adapter items, which also serves as the
                // offset of the next page. Example: with 20 items and item 15 last visible, 20 <=
                // 20 holds, so the page at offset 20 is loaded.
                int lastVisiblePosition = layoutManager.getItemCount();
                // load the next page when close to the end of the list
                if (lastVisiblePosition <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isShowFooter()) {
                    loadNextPage(lastVisiblePosition);
                }
            }
        });


        // Must be set before requestCourses, which reads the academy id from its settings.
        application = (Application_Schoox) getActivity().getApplication();

        viewModel = ViewModelProviders.of(this).get(CourseListViewModel.class);

        // The order matters: requestCourses reads both sortings, so they must exist first.
        initSortings();
        requestCourses(0, true);

        // These LiveData are static on the view model class, so a value left from an earlier view
        // can arrive as soon as this observer is added.
        CourseListViewModel.courseList.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<CourseList>() {
            @Override
            public void onChanged(CourseList courseList) {
                // The adapter exists only after the first result. Until then the search watcher
                // ignores input.
                if (!adapterReady) {
                    adapter = new CoursesAdapter();
                    CourseListFragment.this.courseList.setAdapter(adapter);
                    adapterReady = true;
                } else if (CourseListFragment.this.courseList.getAdapter() == null) {
                    CourseListFragment.this.courseList.setAdapter(adapter);
                }
                progressBar.setVisibility(View.GONE);
                showCourses(courseList, viewModel.getCounter());
                // Compact mode removes the list's margins again on every result.
                if (compact) {
                    RecyclerView.MarginLayoutParams params = (RecyclerView.MarginLayoutParams) CourseListFragment.this.courseList.getLayoutParams();
                    params.setMargins(0,0,0,0);
                    CourseListFragment.this.courseList.setLayoutParams(params);
                }
            }
        });
        CourseListViewModel.errorCode.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer errorCode) {
                // Any emitted code shows the same network error; the value itself is not read.
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        CourseListViewModel.loadingState.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                // While loading, the list and the empty view are hidden. When loading ends only
                // the progress bar is hidden, and showCourses decides what else to show.
                if (state) {
                    progressBar.setVisibility(View.VISIBLE);
                    courseList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (adapter == null) return;
                // Lengths 1 to 3 do not search. Clearing the field does, which brings back the
                // unfiltered list.
                if (sequence.length() > 3 || sequence.length() == 0) {
                    // search only once typing has paused for two seconds
                    lastSearchTime = System.currentTimeMillis() + 2000;
                    // Every qualifying keystroke posts its own runnable. Earlier runnables find
                    // lastSearchTime pushed later and do nothing. Example: keys at 0 ms and 500 ms
                    // set the deadline to 2500. The runnable at 2000 skips, and the one at 2500
                    // reloads if the clock has passed 2500.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() > lastSearchTime)
                                requestCourses(0, true);
                        }
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the receiver added in onCreate.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
    }
    /**
     * The report can be requested once per fragment instance; after the first report is started
     * downloadEnabled stays false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, and taps after a report has started, fall through to the default handling.
        if (item.getItemId() == ViewIds.download_report) {
            if (downloadEnabled) {
                downloadReport();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

}
