/*
 * Shows a paged, filterable grid of courses and keeps it in step with enrollment and progress
 * changes made elsewhere in the app. On create it restores a serializable ListState and starts a
 * filters request. Once onFiltersLoaded returns, it asks CourseSearchViewModel for the first page.
 * Later pages follow from scrolling, and LiveData observers append each page to state.courses. The
 * filter dialog, category picks and the clear-search button all reset the list and search again
 * from offset zero. A local broadcast receiver, registered in onAttach and removed in onDetach,
 * patches single loaded courses in place when their progress or enrollment changes.
 */
package core.schoox.courses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.apache.commons.lang3.SerializationUtils;

import core.schoox.Academy;
import core.schoox.DimenIds;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.Activity_EditCourse;
import core.schoox.course_card.LectureProgress;
import core.schoox.course_card.CourseModule;
import core.schoox.exams.ExamDetails;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener,
        FiltersLoadListener, SortingFilterDialog.OnFiltersSubmitListener {

    private ListState    state;
    private TextView     keywordText;
    private TextView     keywordLabel;
    private ImageView    clearSearchButton;
    private RecyclerView courseList;
    private CourseAdapter courseAdapter;
    private RecyclerView skillsList;
    private RelativeLayout footerLayout;
    private FloatingActionButton createButton;
    private ImageView headerImage;
    private LabelAdapter skillAdapter;
    private ProgressBar  progressBar;
    private Button       emptyButton;
    private LinearLayout keywordLayout;

    /**
     * Matches the action case-insensitively and updates the matching course in state.courses; a
     * null extra leaves the list untouched.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equalsIgnoreCase("update-course-from-server")) {
                core.schoox.Course course = (core.schoox.Course) intent.getSerializableExtra("course");

                if (course != null) {
                    // The course is keyed by its parent key, with its rating cut to an int passed
                    // as progress and its note passed as total time.
                    updateProgress(course.getParentKey(), (int) course.getRating(), course.getNote());
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("update-lecture")) {
                LectureProgress lectureProgress = (LectureProgress) intent.getSerializableExtra("progressObject");

                if (lectureProgress != null) {
                    updateProgress(lectureProgress.getCourseId(), lectureProgress.getCourseProgress(),
                            lectureProgress.getCourseTotalTime());
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("update-exam")) {
                ExamDetails examProgress = (ExamDetails) intent.getSerializableExtra("examProgress");

                if (examProgress != null) {
                    updateProgress(examProgress.getCourseId(), examProgress.getCourseProgress(),
                            examProgress.getCourseTotalTime());
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("update-poll")) {
                // The extra is cast to CourseModule and held as LectureProgress, so the cast only
                // succeeds because CourseModule is a LectureProgress.
                LectureProgress pollProgress = (CourseModule) intent.getSerializableExtra("pollProgressObject");

                if (pollProgress != null) {
                    updateProgress(pollProgress.getCourseId(), pollProgress.getCourseProgress(),
                            pollProgress.getCourseTotalTime());
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("dropout-course") || intent.getAction()
                    .equalsIgnoreCase("enroll-course") || intent.getAction()
                    .equalsIgnoreCase("enroll-course-pending")) {

                // Dropout clears both flags, plain enroll sets only enrolled, and the pending
                // action sets only the waiting-approval flag.
                boolean enrolled = intent.getAction()
                        .equalsIgnoreCase("enroll-course");
                boolean waitingEnrollApproval = intent.getAction()
                        .equalsIgnoreCase("enroll-course-pending");

                // A missing extra gives 0, so no course is found unless one has id 0; the adapter
                // is refreshed either way.
                int courseId = intent.getIntExtra("courseId", 0);

                if (state.courses != null) {
                    Course course = findCourse(courseId);

                    if (course != null) {
                        course.setEnrolled(enrolled);
                        course.setWaitingEnrollApproval(waitingEnrollApproval);
                    }

                    if (courseAdapter != null) {
                        courseAdapter.setCourses(state.courses);
                    }
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("edit-course")) {
                int      id       = intent.getIntExtra("courseId", 0);
                int      progress = intent.getIntExtra("progress", 0);
                // This action carries no total time, so the course's stored total time is cleared
                // to null.
                String	totalTime = null;
                updateProgress(id, progress, totalTime);
            }
        }
    };

    private CourseSearchViewModel viewModel;

    /**
     * Everything needed to rebuild the list, stored in the fragment arguments and in saved
     * instance state under the key "state", including the loaded pages in courses.
     */
    public static class ListState implements Serializable {
        public final Academy session;
        public final long    userId;
        public final int     sourceType; // 4 = external courses
        public       int     categoryId;
        public List<Course> courses;
        /**
         * "0" means no skill is picked; rebuildItems adds the category label only when the id
         * differs from it.
         */
        public String skillId  = "0";
        /**
         * Holds the picked block's permanent link, such as skills or grouped_skills, and is sent
         * with each search.
         */
        public String groupType = "";
        public String searchKeyword;
        public       boolean searchable;
        public String categoryName;

        /**
         * Builds a non-searchable state with an empty keyword.
         */
        public ListState(Academy session, long userId, int sourceType) {
            this(session, userId, sourceType, false, "");
        }

        public ListState(Academy session, long userId, int sourceType, boolean searchable, String searchKeyword) {
            this.session = session;
            this.userId = userId;
            this.sourceType = sourceType;
            this.searchKeyword = searchKeyword;
            this.searchable = searchable;
        }
    }


    /**
     * learningItems are the filter groups offered by the server and learningPath holds the current
     * values; both are replaced whenever filters load or the dialog submits.
     */
    private ArrayList<FilterGroup> learningItems = new ArrayList<>();
    private SearchFilter learningPath;
    private ArrayList<FilterOption> skillItems = new ArrayList<>();
    /**
     * Offset of the last page request, so the scroll listener does not ask for the same offset
     * twice; -1 means nothing has been requested yet.
     */
    private int lastRequestedStart = -1;


    /**
     * Needs learningPath to be set, which happens only in onFiltersLoaded or onFiltersSubmitted.
     * Offset zero starts a new list and clears the adapter before searching; any other offset
     * keeps the list so the results observer appends to it.
     */
    private void loadCourses(int start) {
        lastRequestedStart = start;
        updateSkillList();

        if (start == 0) {
            state.courses = new ArrayList<>();
            courseAdapter.setCourses(state.courses);
        }
        Academy academy = state.session;
        // The default academy is sent as academy id 0, the mine flag is "1" for source types 2 and
        // 4, and source type 4 switches the content type to external_courses.
        viewModel.search(state.userId, state.searchable, start, state.searchKeyword, state.skillId,
                state.session.isDefaultAcademy() ? 0 : academy.getAcademyId(), state.categoryId,
                shouldShowActionButton() ? "1" : "", state.sourceType == 4 ? "external_courses" : "courses",
                learningPath.getAttributes(), state.groupType);
    }

    /**
     * Linear search by id over the loaded courses; returns null when the list is null or nothing
     * matches.
     */
    private Course findCourse(long id) {
        List<Course> courses = state.courses;

        if ( courses != null) {
            for (Course course : courses) {
                if (course.getId() == id) {
                    return course;
                }
            }
        }
        return null;
    }

    private void requestCourseData() {
        // The filters response arrives in onFiltersLoaded, which loads the first page on success;
        // the spinner turned on here is turned off by the failure branch there.
        FiltersSettingsTask task = new FiltersSettingsTask(state.sourceType == 4 ? "external_courses" : "courses", this, shouldShowActionButton() ? "1" : "", state.searchKeyword);
        task.execute();

        viewModel.getLoadingState().setValue(true);
    }

    private void bindViews(View v) {
        Context context = getContext();
        headerImage = v.findViewById(ViewIds.filterIcon);
        SchooxUtils.setTint(headerImage, Application_Schoox.getInstance().getAcademy().getOtherSkinColor());
        createButton = v.findViewById(ViewIds.createCourseButton);
        progressBar = v.findViewById(ViewIds.progressBar);
        emptyButton = v.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(SchooxUtils.typeface);
        // The no-results observer sets this text again, and it also checks whether the keyword is
        // empty.
        if (state.searchable) {
            emptyButton.setText(SchooxUtils.translate("Please use the search field to find courses in ") + getString(StringIds.COURSES));
        } else {
            emptyButton.setText(SchooxUtils.translate("No courses to show"));
        }
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the first page.
                loadCourses(0);
            }
        });
        skillsList = v.findViewById(ViewIds.selectedFiltersList);
        footerLayout = v.findViewById(ViewIds.footerLayout);
        ViewCompat.setElevation(footerLayout,getResources().getDimension(DimenIds.elevation));
        courseList = v.findViewById(ViewIds.courseList);
        courseAdapter = new CourseAdapter();
        courseAdapter.setSectionId(state.session.getAcademyId());
         courseList.setAdapter(courseAdapter);

        keywordLayout = v.findViewById(ViewIds.keywordLayout);
        keywordLabel = v.findViewById(ViewIds.keywordLabel);
        keywordLabel.setText(SchooxUtils.translate("Search Keyword:"));

        keywordText = v.findViewById(ViewIds.keywordText);
        keywordText.setText(state.searchKeyword);

        clearSearchButton = v.findViewById(ViewIds.clearSearchButton);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the keyword also refetches the filters, since that request takes the
                // keyword too, and a successful reload restarts the list.
                state.searchKeyword = "";
                state.courses = new ArrayList<>();
                courseAdapter.setCourses(state.courses);
                requestCourseData();
                keywordLayout.setVisibility(View.GONE);
            }
        });

        keywordLayout.setVisibility(
                StringUtils.isNullOrEmpty(state.searchKeyword) ? View.GONE : View.VISIBLE);

        // a two-column layout variant contains this marker view
        boolean split = v.findViewById(ViewIds.twoColumnMarker) != null;
        // One column normally and two in the split layout; the same count is the loading row's
        // span.
        final int footerSpan = split ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(context, footerSpan);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading row at the end fills the whole width. For example, in two columns
                // with 10 courses and loading on, position 10 gets span 2 and every course gets 1.
                return courseAdapter.isLoadingMore() && position == courseAdapter.getItemCount() - 1
                        ? footerSpan : 1;
            }
        });
        courseList.setLayoutManager(layoutManager);

        GridSpacingDecoration decoration = new GridSpacingDecoration(footerSpan, SchooxUtils.dpToPxForContext(getContext(), 6), true);
        courseList.addItemDecoration(decoration);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Loads the next page once the last visible row is within 5 of the end. For
                // example, with 20 items this starts when row 15 is visible, using 20 as the start
                // offset. An offset is requested only once, until the loaded count changes.
                if (itemCount <= lastVisible + 5 && state.courses != null
                        && state.courses.size() != lastRequestedStart) {
                    loadCourses(state.courses.size());
                }
            }
        });
        if (createButton != null) {
            // Creating is offered only for non-external lists, outside search mode, and when the
            // academy allows it.
            createButton.setVisibility(state.sourceType != 4 && state.session.getCanCreateCourse() && (!state.searchable) ? View.VISIBLE : View.GONE);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), Activity_EditCourse.class);
                    Bundle b = new Bundle();
                    b.putBoolean("isCreate", true);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
        }

        if (headerImage != null) {
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (learningPath != null && learningItems != null) {
                        // The dialog gets learningPath.copy() and a new list holding the current
                        // groups, and its choices come back through onFiltersSubmitted. Nothing
                        // opens while learningPath is still null, that is, before the filters
                        // first load.
                        showDialog(SortingFilterDialog.newInstance(learningPath.copy(),
                                new ArrayList<>(learningItems), state.sourceType == 4 ? "external_courses" : "courses",
                                getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "", shouldShowActionButton() ? "1" : ""));
                    }
                }
            });
        }
        // The footer shows under the same conditions as the create button, minus the create
        // permission.
        footerLayout.setVisibility(state.sourceType != 4 && (!state.searchable) ? View.VISIBLE : View.GONE);

        courseAdapter.setListener(new CourseAdapter.ItemListener() {
            @Override
            public void onCourseClick(Course course) {
                // A tap on the course goes to the view model's selectGroup, while the info action
                // opens the course card instead.
                viewModel.selectGroup(course);
            }

            @Override
            public void onInfoClick(Course course) {
                openCourseCard(course);
            }
        });

    }

    /**
     * Stores the state as the argument that onCreate reads when there is no saved instance state.
     */
    public static CourseListFragment newInstance(ListState state) {
        CourseListFragment fragment = new CourseListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        fragment.setArguments(bundle);

        return fragment;
    }


    private void openCourseCard(Course course) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        // The long id is narrowed to int for the course card extras.
        bundle.putInt("courseId", (int) course.getId());
        bundle.putString("courseTitle", course.getTitle());
        bundle.putString("imageUrl", course.getImage());
        bundle.putInt("progress", course.getProgress());
        bundle.putString("coupon", course.getCouponCode());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Reads either the arguments or the saved bundle; both keep the state under the same key.
        state = (ListState) savedInstanceState.getSerializable("state");
    }

    private void updateSkillList() {
        // A new adapter and layout manager are built on every call; with no selected options the
        // strip is hidden.
        if ( (skillItems != null) && !skillItems.isEmpty()) {
            skillsList.setVisibility(View.VISIBLE);

            skillAdapter = new LabelAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            skillsList.setNestedScrollingEnabled(false);
            skillsList.setLayoutManager(layoutManager);
            skillsList.setAdapter(skillAdapter);

            skillAdapter.setItems(skillItems);
        } else {
            skillsList.setVisibility(View.GONE);
        }
    }

    private void rebuildItems() {
        // Turns the chosen values into display labels, then puts the category name first when a
        // category with a real skill id is picked. For example, category "Safety" with skillId
        // "12" and two selected options gives three labels, with Safety first.
        skillItems = FilterGroup.buildSelectedOptions(learningPath.getAttributes(), learningItems);
        if (!StringUtils.isNullOrEmpty(state.categoryName) && !state.skillId.equalsIgnoreCase("0")) {
            FilterOption category = new FilterOption();
            category.setName(state.categoryName);
            skillItems.add(0, category);
        }
    }

    /**
     * Changes the course in place and redraws the whole list; ids that are not among the loaded
     * pages are ignored.
     */
    private void updateProgress(int id, int progress, String totalTime) {
        SchooxUtils.logDebug("Updating Progress!!!");
        Course course = findCourse(id);
        if (course != null) {
            SchooxUtils.logDebug("course:" + course.getId() + " " + course.getTitle() + " previous progress:" + course.getProgress() + " new:" + progress);
            course.setProgress(progress);
            course.setTotalTime(totalTime);

            if (courseAdapter != null) {
                courseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFiltersSubmitted(SearchFilter filters, ArrayList<FilterGroup> items) {
        // Submitted filters replace the current ones, and the list restarts from offset zero.
        this.learningItems = items;
        this.learningPath = filters;
        rebuildItems();
        loadCourses(0);
    }

    @Override
    public void onFiltersLoaded(String response) {
        FiltersResponse filtersResponse = FiltersResponse.parseFiltersResponse(response);
        // A null parse result means the request or its body failed.
        if (filtersResponse != null) {
            headerImage.setClickable(true);
            this.learningItems = filtersResponse.getFilters();
            // A response without values gets an empty filter, so loadCourses can still read its
            // attributes.
            this.learningPath = filtersResponse.getValues() != null ? filtersResponse.getValues() : new SearchFilter();
            rebuildItems();
            loadCourses(0);
        } else {
            SchooxUtils.showNetworkError(getActivity());
            // The empty filter lets the empty-button retry call loadCourses, while the filter icon
            // is disabled and the empty state is shown.
            this.learningPath = new SearchFilter();
            headerImage.setClickable(false);

            viewModel.getLoadingState().setValue(false);
            viewModel.getNoResultsState().setValue(true);
        }
    }

    @Override
    public String getDialogTitle() {
        return state.sourceType == 4 ? "external_courses" : "courses";
    }

    @Override
    public boolean shouldShowActionButton() {
        // Source types 2 and 4 send the mine flag "1" in searches and filter requests.
        return state.sourceType == 2 || state.sourceType == 4;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each action here has a branch in updateReceiver; onDetach removes the receiver again.
        IntentFilter i = new IntentFilter();
        i.addAction("enroll-course");
        i.addAction("enroll-course-pending");
        i.addAction("dropout-course");
        i.addAction("update-lecture");
        i.addAction("update-course-from-server");
        i.addAction("update-exam");
        i.addAction("update-poll");
        i.addAction("edit-course");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver, i);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // After recreation, the saved state takes precedence over the arguments.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(CourseSearchViewModel.class);
        // A keyword left by a recent search replaces the stored one. It is cleared at once, so it
        // applies to this creation only.
        String pendingKeyword = RecentSearches.getSearchKeyword();
        if (!StringUtils.isNullOrEmpty(pendingKeyword)) {
            state.searchKeyword = pendingKeyword;
        }
        RecentSearches.clearSearchKeyword();
        // The observers are tied to the fragment's lifecycle, so they deliver only once it has
        // started, after onCreateView has bound the views they touch.
        viewModel.getLoadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                if (loading == null) {
                    return;
                }
                progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getGroupLoadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                if (loading == null) {
                    return;
                }

                // Toggles the full-width loading row at the end of the grid.
                courseAdapter.setLoadingMore(loading);
                courseAdapter.notifyDataSetChanged();
            }
        });
        viewModel.getNoResultsState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean noResults) {
                if (noResults == null) {
                    return;
                }
                // The search prompt appears only in search mode with no keyword; otherwise the
                // plain empty message is used.
                emptyButton.setText(state.searchable && TextUtils.isEmpty(state.searchKeyword) ? SchooxUtils.translate("Please use the search field to find courses in ") + getString(StringIds.COURSES) : SchooxUtils.translate("No courses to show"));
                // true means the list is empty and the empty button is shown.
                emptyButton.setVisibility(noResults ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getErrorState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean hasError) {
                // Only a true value shows the error; false or null is ignored.
                if (hasError == null || !hasError) {
                    return;
                }
                SchooxUtils.showNetworkError(getSchooxActivity());
            }
        });

        viewModel.getResults().observe(this, new Observer<List<Course>>() {
            @Override
            public void onChanged(@Nullable List<Course> courses) {
                // Each result list is one page and is appended to the courses of the current
                // search.
                state.courses.addAll(courses);
                courseAdapter.setCourses(state.courses);
            }
        });

        // Each pair is a course id and an enroll code: 2 means enrolled, 1 waiting for approval
        // and 0 failed.
        viewModel.getGroupCounts().observe(this, new Observer<Pair<Long, Integer>>() {
            @Override
            public void onChanged(@Nullable Pair<Long, Integer> pair) {
                if (pair == null) {
                    return;
                }

                // The sublist spans the whole list and writes through to state.courses, so
                // replacing an item here replaces it in the state too.
                List<Course> courses = state.courses.subList(0, state.courses.size());
                for (int i = 0; i < courses.size(); i++) {
                    Course course = courses.get(i);

                    if (course.getId() == pair.first) {
                        // The changed course is a clone set into the list rather than the same
                        // object changed. For example, the pair (42, 1) stores a copy of course 42
                        // with enrolled false and waiting approval true.
                        Course clone = SerializationUtils.clone(course);
                        clone.setEnrolled(pair.second == 2);
                        clone.setWaitingEnrollApproval(pair.second == 1);
                        courses.set(i, clone);
                        if (pair.second == 0) {
                            // Code 0 marks the copy restricted and tells the user that enrolling
                            // failed.
                            clone.setRestricted(true);
                            SchooxUtils.showSnackbar(getSchooxActivity(), SchooxUtils.translate("Failed to enroll in course"));
                        }
                        if (pair.second == 2) {
                            // A successful enroll is logged as course_enroll with the title, the
                            // id and the instructor id.
                            Bundle bundle = new Bundle();
                            bundle.putString("asset_name", course.getTitle());
                            bundle.putLong("asset_id", course.getId());
                            bundle.putLong("asset_author", course.getInstructor().getId());
                            AnalyticsLogger.logEvent("course_enroll", bundle);
                        }
                    }
                }
                courseAdapter.setCourses(courses);
            }
        });

        // The observers are in place before the view model is reset and the filters request starts
        // the first load.
        viewModel.reset();
        requestCourseData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from a container are not applied.
        View v = inflater.inflate(LayoutIds.courseListFragment, null);
        bindViews(v);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole state, loaded courses included, goes into the bundle so a recreated fragment
        // can read it back in onCreate.
        outState.putSerializable("state", state);
    }

    @Override
    public void onBlockCategoryChanged(ContentItem block, Category category, int totalAllowed) {
        super.onBlockCategoryChanged(block, category, totalAllowed);

        // Skill blocks carry the skill id in their description; other blocks use the chosen
        // category's id.
        if (block.getPermanentLink().equalsIgnoreCase("skills")) {
            state.skillId = block.getDescription();
        } else if (block.getPermanentLink().equalsIgnoreCase("grouped_skills")) {
            state.skillId = block.getDescription();
        } else {
            state.skillId = String.valueOf(category.getId());
        }

        state.categoryName = category.getName();
        // The block id becomes the category id and its permanent link the group type, both sent
        // with the next search, which restarts at offset zero once the labels are rebuilt.
        state.categoryId = block.getId();
        state.groupType = block.getPermanentLink();
        rebuildItems();
        loadCourses(0);
    }
}
