/*
 * Shows the general employee dashboard: counts for members, courses, on-the-job training,
 * curricula, exams, vignettes, events and careers, plus labels for the active organizational
 * filter. onCreate reads the academy and its default filter, onCreateView obtains the
 * EmployeesViewModel, and initViews binds the views, observes the view model's LiveData and hands
 * it the filter. Each emitted EmployeeStats is kept in dashboardData and drawn by bindDashboard
 * and updateVignetteList. The filter icon opens the filter screen under request code 4520, whose
 * result onActivityResult writes into filterState before reapplying it; the refresh button forces
 * a reload once at least an hour has passed.
 */
package core.schoox.dashboard.employees.general;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.EmployeeStats;
import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboard;
import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumsDashboard;
import core.schoox.dashboard.employees.event.Activity_EventsDashboard;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboard;
import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboard;
import core.schoox.dashboard.employees.member.Activity_MembersDashboard;
import core.schoox.dashboard.employees.member.EmployeeAdapter;
import core.schoox.dashboard.employees.vignette.Activity_VignettesDashboard;
import core.schoox.filters.FilterOption;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class GeneralDashboardFragment extends Fragment {
    // Header and members section
    private LinearLayout membersLayout;
    private TextView employeesTitle, employeesCount, employeesLabel, totalTimeValue, totalTimeLabel, averageCoursesValue;
    private TextView averageCoursesLabel;
    private TextView completionRateValue;
    private TextView completionRateLabel;
    /**
     * Decorative bar that bindDashboard animates from 0 to 50 over one second on every bind,
     * whatever the stats contain.
     */
    private ProgressBar animatedProgress;
    /**
     * Filled directly with the completion rate, the same integer shown as text in
     * completionRateValue.
     */
    private ProgressBar completionRateProgress;
    private TextView lastUpdateText;
    /**
     * Visible only when the stats carry a non-zero last-update timestamp.
     */
    private RelativeLayout lastUpdateLayout;
    private TextView refreshText;
    /**
     * Triggers a forced reload only when isRefreshDue allows it; otherwise a dialog explains the
     * hourly limit.
     */
    private RelativeLayout refreshButton;

    // Courses section
    private LinearLayout coursesLayout;
    private TextView coursesTitle, purchasedCoursesValue, purchasedCoursesLabel, privateCoursesValue, privateCoursesLabel, totalCoursesValue, totalCoursesLabel;

    // On the Job Training section
    private LinearLayout jobTrainingLayout;
    private TextView jobTrainingTitle, checklistsValue, checklistsLabel, tasksValue, tasksLabel;

    // Curricula section
    private LinearLayout curriculaLayout;
    private TextView curriculaTitle, privateCurriculaValue, privateCurriculaLabel, curriculaCoursesValue, curriculaCoursesLabel, totalCurriculaValue, totalCurriculaLabel;

    // Exams section
    private LinearLayout examsLayout;
    private TextView examsTitle, examsValue, examsLabel;

    // Vignettes section
    private LinearLayout vignettesLayout;
    private TextView vignettesTitle, vignettesValue, vignettesLabel;

    // Events section
    private LinearLayout eventsLayout;
    private TextView eventsTitle, eventsValue, eventsLabel, participantsValue, participantsLabel;
    /**
     * Each attendance row is shown only when the academy has events and the matching
     * getHasILTEvents or getHasVCEvents flag is set.
     */
    private RelativeLayout inClassAttendanceLayout, liveAttendanceLayout;
    private TextView inClassAttendanceValue, inClassAttendanceLabel, liveAttendanceValue, liveAttendanceLabel;
    private ProgressBar liveAttendanceProgress, inClassAttendanceProgress;

    // Careers section
    private RecyclerView careersList;
    private TextView careersTitle, careersViewMoreText;
    /**
     * Hidden for brand index 6, and otherwise whenever careers are disabled or the member list is
     * empty.
     */
    private LinearLayout careersViewMoreLayout;

    // Layouts switched between the statistics and the empty state
    private LinearLayout statsLayout;
    private RelativeLayout summaryLayout;
    /**
     * Shown in place of the filter bar, statsLayout and summaryLayout when bindDashboard finds the
     * stats entirely empty.
     */
    private RelativeLayout emptyLayout;
    private TextView viewMoreText;

    /**
     * Visible while viewModel.loading reports true; contentLayout takes its place otherwise.
     */
    private ProgressBar loadingProgress;
    private LinearLayout contentLayout;
    private ScrollView scrollView;

    // Data handling
    private EmployeesViewModel viewModel;

    /**
     * Academy captured in onCreate; its event flags decide which event sections bindDashboard
     * shows.
     */
    private Academy userPermissions;
    /**
     * Taken from the arguments built by newInstance, defaulting to 0 when the key is absent.
     */
    private int academyId;
    /**
     * Used by bindDashboard for the brand check on the careers link.
     */
    private Application_Schoox application;

    // Labels of the selected filters
    private LinearLayout vignetteContainer;
    private RecyclerView vignetteRecyclerView;
    /**
     * Replaced by a new list on every updateVignetteList call, then filled by
     * filterState.bindLabels.
     */
    private ArrayList<FilterOption> vignetteItems;
    /**
     * Created lazily on the first non-empty label list and reused afterwards; later calls only
     * replace its items.
     */
    private LabelAdapter vignetteAdapter;

    // Filters
    private LinearLayout filterBar;
    private ImageView filterIcon;
    /**
     * Current organizational filter, starting from the academy's default dropdowns; the filter
     * screen's result is written into it through its setters and it is then reapplied to the view
     * model.
     */
    private SearchFilter filterState;
    /**
     * Latest stats from the employees observer; null until the first emission, yet read by the
     * members and courses listeners and the refresh button.
     */
    private EmployeeStats dashboardData;

    /**
     * Inflated in onCreateView; initViews looks up every child view from it, so it has to be
     * assigned first.
     */
    private View rootView;

    /**
     * Opens the members dashboard with the members tab preselected, passing the course status
     * list, members status and isRetiredExternal flag taken from the last loaded stats.
     */
    private View.OnClickListener membersClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_MembersDashboard.class);
            Bundle bundle = new Bundle();
            bundle.putString("selectedTab", "members");
            bundle.putSerializable("courseStatusList", dashboardData.getCourseStatusList());
            bundle.putInt("acadMembersStatus", dashboardData.getMembersStatus());
            bundle.putBoolean("retiredExternal", dashboardData.isRetiredExternal());
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };

    /**
     * Opens the courses dashboard with complianceDashboard set to 0 and the isRetiredExternal flag
     * of the last loaded stats.
     */
    private View.OnClickListener coursesClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_CoursesDashboard.class);
            Bundle bundle = new Bundle();
            bundle.putInt("complianceDashboard", 0);
            bundle.putBoolean("retiredExternal", dashboardData.isRetiredExternal());
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };

    /**
     * Opens the curricula dashboard with an empty extras bundle; the job training, exams,
     * vignettes, events and careers listeners below follow the same pattern, each with its own
     * target screen.
     */
    private View.OnClickListener curriculumsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_CurriculumsDashboard.class);
            Bundle bundle = new Bundle();
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };
    private View.OnClickListener jobTrainingClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_JobTrainingDashboard.class);
            Bundle bundle = new Bundle();
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };

    private View.OnClickListener examsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_ExamsDashboard.class);
            Bundle bundle = new Bundle();
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };

    private View.OnClickListener vignettesClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_VignettesDashboard.class);
            Bundle bundle = new Bundle();
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };

    private View.OnClickListener eventsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_EventsDashboard.class);
            Bundle bundle = new Bundle();
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };
    /**
     * Attached both to the careers view-more row in initViews and to the careers list itself in
     * bindDashboard.
     */
    private View.OnClickListener careersClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_CareerPathsDashboard.class);
            Bundle bundle = new Bundle();
            myPage.putExtras(bundle);
            startActivity(myPage);

        }


    };
    /**
     * Sends the four current filter ids to the filter screen so it opens with the present
     * selection; the matching titles come back only in the result.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myPage = new Intent(getActivity(), Activity_OrganizeFilters.class);
            Bundle bundle = new Bundle();
            bundle.putString("page_type", "dashboard");
            bundle.putString("org_filter_type_id", filterState.getSType());
            bundle.putString("org_filter_above_unit_id", filterState.getSAboveUnit());
            bundle.putString("org_filter_unit_id", filterState.getSUnit());
            bundle.putString("org_filter_job_id", filterState.getSJob());
            myPage.putExtras(bundle);
            // Request code 4520 is the one onActivityResult checks before reading the returned
            // filter.
            startActivityForResult(myPage, 4520);
        }


    };

    /**
     * Finds all views in rootView, wires their click listeners and registers the view model
     * observers, then applies the current filter. It has to run after rootView and viewModel are
     * assigned in onCreateView and after onCreate has set filterState, which it passes to
     * applyFilter.
     */
    private void initViews() {
        // Filters
        filterBar = rootView.findViewById(ViewIds.filter_bar);
        filterIcon = rootView.findViewById(ViewIds.filter_icon);
        // The icon starts with the default filter background; onActivityResult later changes its
        // tint according to the selection.
        filterIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_background));
        filterIcon.setOnClickListener(filterClickListener);
        vignetteContainer = rootView.findViewById(ViewIds.filter_labels_layout);
        vignetteRecyclerView = rootView.findViewById(ViewIds.filter_labels_list);

        // header
        employeesTitle = rootView.findViewById(ViewIds.employees_title);
        employeesCount = rootView.findViewById(ViewIds.employees_count);
        employeesLabel = rootView.findViewById(ViewIds.employees_label);
        totalTimeValue = rootView.findViewById(ViewIds.total_time_value);
        totalTimeLabel = rootView.findViewById(ViewIds.total_time_label);
        averageCoursesValue = rootView.findViewById(ViewIds.average_courses_value);
        averageCoursesLabel = rootView.findViewById(ViewIds.average_courses_label);
        completionRateValue = rootView.findViewById(ViewIds.completion_rate_value);
        completionRateLabel = rootView.findViewById(ViewIds.completion_rate_label);
        lastUpdateText = rootView.findViewById(ViewIds.last_update_text);
        refreshText = rootView.findViewById(ViewIds.refresh_text);
        lastUpdateLayout = rootView.findViewById(ViewIds.last_update_layout);
        refreshButton = rootView.findViewById(ViewIds.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last-update timestamp and refresh key both come from the last delivered
                // stats, so this handler relies on dashboardData having been set by the employees
                // observer.
                if (isRefreshDue(dashboardData.getLastUpdated()))
                    loadDashboard(dashboardData.getRefreshKey(), true, filterState);
                else showRefreshLimitDialog();
            }
        });
        animatedProgress = rootView.findViewById(ViewIds.animated_progress);
        completionRateProgress = rootView.findViewById(ViewIds.completion_rate_progress);

        // Members section
        membersLayout = rootView.findViewById(ViewIds.members_layout);
        statsLayout = rootView.findViewById(ViewIds.stats_layout);
        summaryLayout = rootView.findViewById(ViewIds.summary_layout);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);
        viewMoreText = rootView.findViewById(ViewIds.view_more_text);
        membersLayout.setOnClickListener(membersClickListener);

        // Courses
        coursesTitle = rootView.findViewById(ViewIds.courses_title);
        purchasedCoursesValue = rootView.findViewById(ViewIds.purchased_courses_value);
        purchasedCoursesLabel = rootView.findViewById(ViewIds.purchased_courses_label);
        privateCoursesValue = rootView.findViewById(ViewIds.private_courses_value);
        privateCoursesLabel = rootView.findViewById(ViewIds.private_courses_label);
        totalCoursesValue = rootView.findViewById(ViewIds.total_courses_value);
        totalCoursesLabel = rootView.findViewById(ViewIds.total_courses_label);
        coursesLayout = rootView.findViewById(ViewIds.courses_layout);
        coursesLayout.setOnClickListener(coursesClickListener);

        // On the Job Training
        jobTrainingTitle = rootView.findViewById(ViewIds.job_training_title);
        checklistsValue = rootView.findViewById(ViewIds.checklists_value);
        checklistsLabel = rootView.findViewById(ViewIds.checklists_label);
        tasksValue = rootView.findViewById(ViewIds.tasks_value);
        tasksLabel = rootView.findViewById(ViewIds.tasks_label);
        jobTrainingLayout = rootView.findViewById(ViewIds.job_training_layout);
        jobTrainingLayout.setOnClickListener(jobTrainingClickListener);

        // Curricula
        curriculaTitle = rootView.findViewById(ViewIds.curricula_title);
        privateCurriculaValue = rootView.findViewById(ViewIds.private_curricula_value);
        privateCurriculaLabel = rootView.findViewById(ViewIds.private_curricula_label);
        curriculaCoursesValue = rootView.findViewById(ViewIds.curricula_courses_value);
        curriculaCoursesLabel = rootView.findViewById(ViewIds.curricula_courses_label);
        totalCurriculaValue = rootView.findViewById(ViewIds.total_curricula_value);
        totalCurriculaLabel = rootView.findViewById(ViewIds.total_curricula_label);
        curriculaLayout = rootView.findViewById(ViewIds.curricula_layout);
        curriculaLayout.setOnClickListener(curriculumsClickListener);

        // Exams
        examsTitle = rootView.findViewById(ViewIds.exams_title);
        examsValue = rootView.findViewById(ViewIds.exams_value);
        examsLabel = rootView.findViewById(ViewIds.exams_label);
        examsLayout = rootView.findViewById(ViewIds.exams_layout);
        examsLayout.setOnClickListener(examsClickListener);

        // Vignettes
        vignettesTitle = rootView.findViewById(ViewIds.vignettes_title);
        vignettesValue = rootView.findViewById(ViewIds.vignettes_value);
        vignettesLabel = rootView.findViewById(ViewIds.vignettes_label);
        vignettesLayout = rootView.findViewById(ViewIds.vignettes_layout);
        vignettesLayout.setOnClickListener(vignettesClickListener);

        // Events
        eventsTitle = rootView.findViewById(ViewIds.events_title);
        eventsValue = rootView.findViewById(ViewIds.events_value);
        eventsLabel = rootView.findViewById(ViewIds.events_label);
        participantsValue = rootView.findViewById(ViewIds.participants_value);
        participantsLabel = rootView.findViewById(ViewIds.participants_label);
        inClassAttendanceLayout = rootView.findViewById(ViewIds.in_class_attendance_layout);
        liveAttendanceLayout = rootView.findViewById(ViewIds.live_attendance_layout);
        inClassAttendanceValue = rootView.findViewById(ViewIds.in_class_attendance_value);
        inClassAttendanceLabel = rootView.findViewById(ViewIds.in_class_attendance_label);
        liveAttendanceValue = rootView.findViewById(ViewIds.live_attendance_value);
        liveAttendanceLabel = rootView.findViewById(ViewIds.live_attendance_label);
        inClassAttendanceProgress = rootView.findViewById(ViewIds.in_class_attendance_progress);
        liveAttendanceProgress = rootView.findViewById(ViewIds.live_attendance_progress);
        eventsLayout = rootView.findViewById(ViewIds.events_layout);
        eventsLayout.setOnClickListener(eventsClickListener);

        // Careers
        careersTitle = rootView.findViewById(ViewIds.careers_title);
        careersList = rootView.findViewById(ViewIds.careers_list);
        // Careers are listed vertically, with a custom divider drawable between rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        careersList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(getActivity(), DrawableIds.list_divider);
        dividerDecoration.setDrawable(divider);
        careersList.addItemDecoration(dividerDecoration);

        careersViewMoreLayout = rootView.findViewById(ViewIds.careers_view_more_layout);
        careersViewMoreLayout.setOnClickListener(careersClickListener);
        careersViewMoreText = rootView.findViewById(ViewIds.careers_view_more_text);
        loadingProgress = rootView.findViewById(ViewIds.loading_progress);
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        // Content stays hidden until the loading observer reports false, so nothing is shown
        // before the first result.
        contentLayout.setVisibility(View.GONE);
        scrollView = rootView.findViewById(ViewIds.scroll_view);

        // Every failure emission shows the network error and the emitted value is ignored.
        // Observers use the view lifecycle owner, so they are dropped when the view is destroyed
        // and registered again with each new view.
        viewModel.failureCount.observe(getViewLifecycleOwner(), error -> SchooxUtils.showNetworkError(getActivity()));

        // Loading and content are mutually exclusive: one is VISIBLE while the other is GONE.
        viewModel.loading.observe(getViewLifecycleOwner(), loading -> {
            loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        });
        // Each delivery is stored first because the click listeners read dashboardData; the scroll
        // is reset to the top before the new numbers are bound and the filter labels rebuilt.
        viewModel.employees.observe(getViewLifecycleOwner(), data -> {
            dashboardData = data;
            scrollView.scrollTo(0, 0);
            bindDashboard(data);
            updateVignetteList();
        });
        // Applied only after all observers are registered, so whatever the view model emits in
        // response reaches them.
        viewModel.applyFilter(filterState);
    }

    /**
     * Builds the fragment with the academy id in its arguments, where onCreate reads it back under
     * the same academyId key.
     */
    public static GeneralDashboardFragment newInstance(int academyId) {
        GeneralDashboardFragment fragment = new GeneralDashboardFragment();
        Bundle args = new Bundle();
        args.putInt("academyId", academyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        rootView = inflater.inflate(LayoutIds.fragment_general_dashboard, container, false);
        // Scoped to this fragment, so a view recreated while the fragment lives gets the same
        // EmployeesViewModel instance.
        viewModel = ViewModelProviders.of(this).get(EmployeesViewModel.class);
        // The fragment must be attached to an activity here, since getActivity() is dereferenced
        // for the cast.
        application = (Application_Schoox) getActivity().getApplication();
        // initViews comes last because it needs both rootView and viewModel.
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        // Without arguments academyId keeps its default of 0.
        if (getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
        }

        userPermissions = Application_Schoox.getInstance().getAcademy();
        // onCreate runs before onCreateView, so this filter is ready by the time initViews applies
        // it.
        filterState = Application_Schoox.getInstance().getAcademy().getDefaultDropdowns();
    }

    /**
     * Fills every section from one EmployeeStats and decides section visibility from the stats and
     * the academy flags. String.format is called without a Locale, which the lint suppression
     * allows, so numbers follow the device's default locale.
     */
    @SuppressLint("DefaultLocale")
    private void bindDashboard(EmployeeStats data) {

        // The empty state needs all four conditions at once, for example 0 employees, 0 active
        // employees, a total time of exactly the string "0" and isEmpty() true; any one differing
        // keeps the statistics visible.
        if (data.getEmployeeCount() == 0 && data.getActiveEmployeeCount() == 0 && data.getTotalTime().equals("0") && data.isEmpty()) {
            filterBar.setVisibility(View.GONE);
            statsLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            filterBar.setVisibility(View.VISIBLE);
            statsLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // All labels are translated again on each bind through SchooxUtils.translate.
        viewMoreText.setText(SchooxUtils.translate("View more"));

        // Members
        employeesTitle.setText(SchooxUtils.translate("Employees"));
        // The header count shows active employees through formatCount, not the plain employee
        // count.
        employeesCount.setText(SchooxUtils.formatCount(data.getActiveEmployeeCount()));
        employeesLabel.setText(SchooxUtils.translate("Employees"));
        totalTimeValue.setText(data.getTotalTime());
        totalTimeLabel.setText(SchooxUtils.translate("Total Time"));
        averageCoursesValue.setText(String.format("%d", data.getEmployeeCount()));
        averageCoursesLabel.setText(SchooxUtils.translate("Average Courses"));
        // %% emits a literal percent sign, so a rate of 75 shows as 75%.
        completionRateValue.setText(String.format("%d%%", data.getCompletionRate()));
        completionRateLabel.setText(SchooxUtils.translate("Average Completion Rate"));
        // setText resets the label on each bind, so the date appended below does not pile up
        // across repeated binds.
        lastUpdateText.setText(SchooxUtils.translate("Last update on "));
        refreshText.setText(SchooxUtils.translate("Refresh"));

        if (data.getLastUpdated() != 0) {
            lastUpdateLayout.setVisibility(View.VISIBLE);
            // getLastUpdated is in seconds, the same unit isRefreshDue uses; multiplying by 1000
            // gives the milliseconds formatTimestamp receives, so 90 becomes 90000.
            lastUpdateText.append(SchooxUtils.formatTimestamp(data.getLastUpdated() * 1000, "MMM dd, yyyy hh:mm aa"));
        } else {
            lastUpdateLayout.setVisibility(View.GONE);
        }
        // The bar takes the same integer rate as the text above it.
        completionRateProgress.setProgress(data.getCompletionRate());

        // Courses
        coursesTitle.setText(SchooxUtils.translate("Courses"));

        purchasedCoursesValue.setText(String.format("%d", data.getPurchasedCoursesCount()));
        purchasedCoursesLabel.setText(SchooxUtils.translate("Purchased Courses"));
        privateCoursesValue.setText(String.format("%d", data.getPrivateCoursesCount()));
        privateCoursesLabel.setText(SchooxUtils.translate("Private Courses"));
        totalCoursesValue.setText(String.format("%d", data.getCoursesCount()));
        totalCoursesLabel.setText(SchooxUtils.translate("Total Courses"));

        // On the Job Training
        jobTrainingTitle.setText(SchooxUtils.translate("On the Job Training"));

        checklistsValue.setText(String.format("%d", data.getJobTrainingCount()));
        checklistsLabel.setText(SchooxUtils.translate("Total Checklists"));
        tasksValue.setText(String.format("%d", data.getChecklistCount()));
        tasksLabel.setText(SchooxUtils.translate("Total Tasks"));

        // Curricula
        curriculaTitle.setText(SchooxUtils.translate("Curricula"));
        privateCurriculaValue.setText(String.format("%d", data.getPrivateCurriculaCount()));
        privateCurriculaLabel.setText(SchooxUtils.translate("Private Curricula"));
        curriculaCoursesValue.setText(String.format("%d", data.getCurriculaCoursesCount()));
        curriculaCoursesLabel.setText(SchooxUtils.translate("Total Courses"));
        totalCurriculaValue.setText(String.format("%d", data.getCurriculaCount()));
        totalCurriculaLabel.setText(SchooxUtils.translate("Total Curricula"));

        // Exams
        examsTitle.setText(SchooxUtils.translate("Exams"));
        examsValue.setText(String.format("%d", data.getExamsCount()));
        examsLabel.setText(SchooxUtils.translate("Total Exams"));

        // Vignettes
        vignettesLayout.setVisibility(data.isVignettesEnabled() ? View.VISIBLE : View.GONE);
        vignettesTitle.setText(SchooxUtils.translate("Vignettes"));
        vignettesValue.setText(String.format("%d", data.getVignettesCount()));
        vignettesLabel.setText(SchooxUtils.translate("Total vignettes"));

        // Events
        eventsTitle.setText(SchooxUtils.translate("Events"));
        eventsValue.setText(String.format("%d", data.getEventsCount()));
        eventsLabel.setText(SchooxUtils.translate("Total Events"));
        participantsValue.setText(String.format("%d", data.getParticipantsCount()));
        participantsLabel.setText(SchooxUtils.translate("Total Participants"));

        // Events need getHasEvents or getHasMyTrainingEvents; with neither, the whole events
        // section is hidden and the attendance rows are not touched.
        if (userPermissions.getHasEvents() || userPermissions.getHasMyTrainingEvents()) {

            // In-class attendance shows as percentage text and as a progress bar fed with the same
            // value.
            if (userPermissions.getHasILTEvents()) {
                inClassAttendanceLayout.setVisibility(View.VISIBLE);
                inClassAttendanceLabel.setText(SchooxUtils.translate("In-Class Training Attendance"));
                inClassAttendanceValue.setText(String.format("%d%%", data.getInClassAttendance()));
                inClassAttendanceProgress.setProgress(data.getInClassAttendance());
            } else {
                inClassAttendanceLayout.setVisibility(View.GONE);
                inClassAttendanceLabel.setVisibility(View.GONE);
                inClassAttendanceValue.setVisibility(View.GONE);
                inClassAttendanceProgress.setVisibility(View.GONE);
            }

            // Live session attendance follows the same rule under getHasVCEvents.
            if (userPermissions.getHasVCEvents()) {
                liveAttendanceLayout.setVisibility(View.VISIBLE);
                liveAttendanceLabel.setText(SchooxUtils.translate("Live Session Attendance"));
                liveAttendanceValue.setText(String.format("%d%%", data.getLiveAttendance()));
                liveAttendanceProgress.setProgress(data.getLiveAttendance());
            } else {
                liveAttendanceLayout.setVisibility(View.GONE);
                liveAttendanceLabel.setVisibility(View.GONE);
                liveAttendanceValue.setVisibility(View.GONE);
                liveAttendanceProgress.setVisibility(View.GONE);
            }
        } else {
            eventsLayout.setVisibility(View.GONE);
        }
        // Careers
        careersTitle.setText(SchooxUtils.translate("Careers"));
        careersViewMoreText.setText(SchooxUtils.translate("View more"));

        // A new EmployeeAdapter over the members list replaces the previous one on each bind.
        EmployeeAdapter adapter = new EmployeeAdapter(getActivity(), data.getMembers(), false);
        careersList.setAdapter(adapter);
        careersList.setOnClickListener(careersClickListener);

        // The careers link is never shown for brand 6
        if (SchooxUtils.getBrandIndex(application) == 6)
            careersViewMoreLayout.setVisibility(View.GONE);
        else {
            // Outside brand 6 the link needs careers enabled and at least one member in the list.
            boolean showCareers = data.isCareerEnabled() && !data.getMembers().isEmpty();
            careersViewMoreLayout.setVisibility(showCareers ? View.VISIBLE : View.GONE);
        }
        // Restarted on every bind, animating the progress property linearly from 0 to 50 over 1000
        // ms.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(animatedProgress, "progress", 0, 50);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /**
     * Rebuilds the row of selected-filter labels from filterState and shows the container only
     * when at least one label results.
     */
    private void updateVignetteList() {
        vignetteItems = new ArrayList<>();

        // Build the labels of the selected filters
        if (filterState != null) {
            // bindLabels receives the new empty list and the filter icon; with no filterState the
            // list stays empty and the container is hidden.
            filterState.bindLabels(vignetteItems, filterIcon);
        }

        if (vignetteItems != null && !vignetteItems.isEmpty()) {
            // The adapter and its layout manager are set up once; later calls only swap the items.
            if (vignetteAdapter == null) {
                vignetteAdapter = new LabelAdapter();
                // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the labels run sideways, and
                // nested scrolling is switched off for this list.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
                vignetteRecyclerView.setNestedScrollingEnabled(false);
                vignetteRecyclerView.setLayoutManager(layoutManager);
                vignetteRecyclerView.setAdapter(vignetteAdapter);
            }
            vignetteAdapter.setItems(vignetteItems);
            vignetteContainer.setVisibility(View.VISIBLE);
        } else {
            // No labels means no filter is shown, so the whole label row is removed from the
            // layout.
            vignetteContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true once at least a full hour has passed since lastUpdated, both in seconds.
     * Integer division drops partial hours: 3599 s elapsed gives 3599/60 = 59, then 59/60 = 0, so
     * false; 3600 s gives 60/60 = 1, so true. A lastUpdated of 0 counts as due.
     */
    private boolean isRefreshDue(long lastUpdated) {
        long now = System.currentTimeMillis() / 1000;
        return ((now - lastUpdated) / 60 / 60) > 0;
    }

    /**
     * Built with only a message and OK and Cancel texts; it informs the user and starts no reload.
     */
    private void showRefreshLimitDialog() {
        AlertDialogFragment alertDialog = new AlertDialogFragment.Builder()
                .setMessage(SchooxUtils.translate("Refresh can be pressed only once every hour"))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .build();
        // Shown through the child fragment manager, so the dialog is tied to this fragment.
        alertDialog.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
    }

    /**
     * Thin pass-through to the view model; the refresh button is its only caller here, always with
     * forceRefresh true.
     */
    private void loadDashboard(String refreshKey, boolean forceRefresh, SearchFilter filter) {
        viewModel.loadEmployees(refreshKey, forceRefresh, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4520 && data != null && data.getExtras() != null) {
                // Each missing extra becomes an empty string; the ids and their display titles are
                // copied separately into filterState.
                filterState.setSType(data.getExtras().getString("org_filter_type_id", ""));
                filterState.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
                filterState.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
                filterState.setSJob(data.getExtras().getString("org_filter_job_id", ""));

                filterState.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
                filterState.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
                filterState.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
                filterState.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

                // The icon counts as unselected only when all four ids equal "0", compared
                // case-insensitively; type, above unit and unit "0" with job "12" marks it
                // selected, and so does a missing id, since "" differs from "0".
                if (filterState.getSType().equalsIgnoreCase("0") && filterState.getSUnit().equalsIgnoreCase("0") && filterState.getSAboveUnit().equalsIgnoreCase("0") && filterState.getSJob().equalsIgnoreCase("0")) {
                    filterIcon.setSelected(false);
                    filterIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_default)));
                } else {
                    filterIcon.setSelected(true);
                    // A selected icon takes the academy's skin colour through SchooxUtils.setTint.
                    SchooxUtils.setTint(filterIcon, Application_Schoox.getInstance().getAcademy().getOtherSkinColor());
                }
                // Reapplies the changed filter to the view model, the same call initViews makes at
                // start-up.
                viewModel.applyFilter(filterState);
            }
        }
    }

}
