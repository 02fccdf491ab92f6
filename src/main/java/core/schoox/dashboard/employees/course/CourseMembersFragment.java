/*
 * Shows a paged list of course members in a RecyclerView, optionally under a header for one
 * training unit, and opens per-member screens from each row. All loading goes through a
 * CourseMembersHost: onActivityCreated asks it for the first page, and the scroll listener asks
 * for more through loadMore. Each page arrives through showMembers, which replaces or extends the
 * shared members list and rebinds the adapter. The adapter footer also marks a request in flight,
 * and hasMore stops paging once a page comes back empty or fails. The list survives recreation
 * through saved state, and a local broadcast receiver pushes progress changes into single rows.
 */
package core.schoox.dashboard.employees.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.DrawableIds;
import core.schoox.dashboard.employees.Activity_DashboardCourseTools;
import core.schoox.dashboard.employees.course_steps.Activity_CourseSteps;
import core.schoox.dashboard.employees.member.course.CourseItem;
import core.schoox.dashboard.employees.member.course.MemberCourseViewModel;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the row-action listener for its own EmployeeListAdapter, so both row callbacks below
 * launch activities with request code 100.
 */
public class CourseMembersFragment extends Fragment
        implements EmployeeListAdapter.EmployeeActionListener {

    private int columnCount = 1;
    private Context context;
    /**
     * Starts as the selectedMembers list given to newInstance, or the list restored in onCreate.
     * Page 0 replaces the reference and later pages append into it, so the list object from the
     * last page-0 call is changed in place.
     */
    private List<Member> members;

    private Button emptyView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Set by every showMembers call and forced to false after a failed or empty page, which makes
     * loadMore stop asking the host.
     */
    private boolean hasMore;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private TextView titleView;

    private EmployeeListAdapter adapter;
    /**
     * Set in newInstance, or in onAttach when the parent fragment implements the interface;
     * cleared in onDetach.
     */
    private CourseMembersHost host;
    private ImageView headerIcon;
    private int courseId;
    private boolean tabletMode;
    private MemberCourseViewModel viewModel;
    private int acadId;
    private View rootView;



    /**
     * The footer flag doubles as the in-flight guard: it is turned on before the request and only
     * cleared by showMembers, so repeated scroll events issue one request. The page value is the
     * layout's item count from the scroll listener, e.g. 20 rows loaded gives page 20.
     */
    private void loadMore(int page) {
        if (!adapter.isFooterEnabled())
            if (hasMore) {
                adapter.setFooterEnabled(true);
                adapter.notifyDataSetChanged();
                host.loadMembersPage(this, (TrainingOption) getArguments().getSerializable("unit"),getArguments().getInt("type",-1),page);
            }
    }

    /**
     * The member list and host are kept in fields rather than in the arguments Bundle, so only
     * this instance holds them. After recreation members come back from saved state, and host
     * comes back only through onAttach when the parent fragment implements CourseMembersHost.
     */
    public static CourseMembersFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit, int type, List<Member> selectedMembers, boolean singleSelection, CourseMembersHost courseMembersHost, int courseId, boolean tabletMode, int acadId) {
        CourseMembersFragment fragment = new CourseMembersFragment();
        fragment.members = selectedMembers;
        fragment.host = courseMembersHost;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        args.putInt("courseId", courseId);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("acadId", acadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEmployeeDetails(Member item) {
        SchooxUtils.logDebug("load lectures fragment");
        Intent intent = new Intent(getActivity(), Activity_CourseSteps.class);

        Bundle extras = new Bundle();
        extras.putLong("memberId", item.getId());
        extras.putInt("courseId", courseId);
        // Name and surname are joined with one space, e.g. "Ann" and "Lee" become "Ann Lee".
        extras.putString("memberName", item.getName() + " " + item.getSurname());
        extras.putString("memberPhoto", item.getPhoto());
        extras.putBoolean("tabletMode", tabletMode);
		extras.putBoolean("fromCareer", false);
        intent.putExtras(extras);
        startActivityForResult(intent, 100);
    }

    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null) {
                if (recyclerView.getAdapter() != null)
                    ((EmployeeListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        return super.getUserVisibleHint();
    }

    public void refreshAdapter() {

        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null)
                ((EmployeeListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        }

    }

    public void closeFragment() {

        try {
            // Exceptions are only logged, so a remove that cannot commit, for example after the
            // state has been saved, leaves the fragment in place.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

    }

    /**
     * Handles "UpdateCourseProgress" local broadcasts. A missing memberId reads as 0. Before the
     * first page the adapter is still null and the update is dropped.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("courseLecturesReceiver");
            String progressColor = intent.getStringExtra("progress");
            long memberId = intent.getLongExtra("memberId", 0);
            SchooxUtils.logDebug(progressColor + " " + courseId);
            if(adapter != null) {
                adapter.updateItemNote(memberId,progressColor);
            }
        }
    };

    @Override
    public void onEmployeeSelected(Member item) {
        CourseItem course = new CourseItem();
        course.setId(String.valueOf(courseId));
        course.setAcademyId(acadId);
        course.setUserId(String.valueOf(((SchooxActivity) getActivity()).getCurrentUser().getId()));
        course.setProgress((int) Double.parseDouble(item.getProgress()));
        course.setCompleted(item.getDateCompleted().equalsIgnoreCase("N/A") ? "" : item.getDateCompleted());
        course.setCompleteByAdmin(item.isCompleteByAdmin());
        course.setDateEnrollment(item.getEnrolmentDate());
        course.setDateEnrollmentTimestamp(item.getEnrolmentDateTimestamp());
        course.setDateDue(item.getDueDate().equalsIgnoreCase("null") ? "" : item.getDueDate());
        course.setTimeProgress(item.getTime());
        course.setDateDueTimestamp(item.getDueDateTimestamp());
        course.setLastRetakeDate(item.getLastRetakeDate());
        course.setLastRetakeDateTimestamp(item.getLastRetakeDateTimestamp());
        course.setCompletionsCount(item.getCompletionsCount());
        course.setCompletedBy(item.getCompletedBy());
        course.setExpirationDate(item.getExpirationDate());
        course.setExpirationDateTimestamp(item.getExpirationDateTimestamp());
        course.setReassigned(item.isReassigned());
        // Past progress goes through Integer.parseInt, so it must be whole-number text; "12.5" or
        // null throws NumberFormatException.
        course.setOriginalProgress(Integer.parseInt(item.getPastProgress()));
        course.setPastTime(item.getPastTime());
        course.setCompleteAsEquivalent(item.isCompleteAsEquivalent());
        course.setCompleteByAdminAsMaintainProgress(item.isCompleteByAdminAsMaintainProgress());
        course.setLocked(item.isLocked());
        course.setArchived(item.isArchived());
        course.setCompletedTimestamp(item.getDateCompletedTimestamp());
        course.setUrl(item.getUrl());

        Intent intent = new Intent(getActivity(), Activity_DashboardCourseTools.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        bundle.putLong("memberId", item.getId());
        // Name and surname go as separate extras here, unlike the joined name sent by
        // onEmployeeDetails.
        bundle.putString("memberName", item.getName());
        bundle.putString("memberSurname", item.getSurname());
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * Turning loading off only hides the spinner; showMembers decides whether the list or the
     * empty view becomes visible.
     */
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * A null list means the load failed. Then a network error is shown, paging stops and the
     * footer is removed; the empty view appears only when page 0 failed, so rows already shown
     * stay.
     */
    public void showMembers(List<Member> members, boolean hasMore, boolean isSearchResult, int page) {
        if (members == null) {
            SchooxUtils.showNetworkError(getActivity());
            this.hasMore = false;
            if (adapter != null) {
                adapter.setFooterEnabled(false);
                adapter.notifyDataSetChanged();
            }
            if (page == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }

        this.hasMore = hasMore;
        // The adapter is created lazily on the first delivered page, so adapter can be null until
        // then.
        if (adapter == null) {
            adapter = new EmployeeListAdapter();
            recyclerView.setAdapter(adapter);
        }
        if (!members.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.setFooterEnabled(false);
            // Page 0 replaces the list and any other page appends, e.g. a 20-row list plus a
            // 10-row page becomes 30 rows, which are rebound in full.
            if (page == 0)
                this.members = members;
            else
                this.members.addAll(members);
            adapter.bind(getActivity(), this.members, this);
        } else {

            // An empty page ends paging whatever hasMore the host reported.
            this.hasMore = false;

            if (page == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // The message depends on isSearchResult: true gives the prompt to choose filters
                // or search, false gives "No employees found".
                if (!isSearchResult) {
                    String translation = SchooxUtils.translate("No employees found");
                    emptyView.setText(translation);
                } else {
                    emptyView.setText(
                            SchooxUtils.translate("Please choose the organization filters or the search field to find members of your Academy."));
                }
            } else {

                // An empty later page only removes the loading footer and keeps the rows already
                // shown.
                adapter.setFooterEnabled(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Members are requested only on a fresh start. After recreation the list comes from the
        // saved state and is bound directly, so no load is triggered here.
        if (savedInstanceState == null) {
            // With a header the fragment asks for one unit's members; without one it asks the host
            // for a general reload.
            if (getArguments().getBoolean("showHeader"))
                host.loadMembersForUnit(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            else
                host.reloadMembers(this);
        } else if (members != null) {
            showLoading(false);
            // The restored list is shown as page 0 with hasMore false, so scrolling will not
            // request further pages after recreation.
            showMembers(members, false, false, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both row actions use request code 100; only result code 200 causes a reload, and any
        // other result keeps the current list.
        if (requestCode == 100 && resultCode == 200)
            host.reloadMembers(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;

        // A parent fragment that implements the interface replaces the host passed to newInstance;
        // otherwise the earlier value stays, which is null after recreation.
        if (getParentFragment() instanceof CourseMembersHost)
            host = (CourseMembersHost) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        // Restores the list saved under "selected" before the arguments are read.
        if (savedInstanceState != null)
            members = (ArrayList<Member>) savedInstanceState.getSerializable("selected");

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            courseId = getArguments().getInt("courseId", 0);
            tabletMode = getArguments().getBoolean("tabletMode", false);
            acadId = getArguments().getInt("acadId", 0);
        }

        // Registered on the application context in onCreate and unregistered in onDetach, so
        // updates arrive even while the view is gone.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(progressReceiver,
                new IntentFilter("UpdateCourseProgress"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        rootView = inflater.inflate(LayoutIds.fragment_course_members, container, false);
        viewModel = ViewModelProviders.of(this).get(MemberCourseViewModel.class);
        headerLayout = rootView.findViewById(ViewIds.header_layout);
        // Back button, title and icon are looked up only when the header is shown, so backButton
        // stays null otherwise and onStart skips it.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = rootView.findViewById(ViewIds.back_button);
            titleView = rootView.findViewById(ViewIds.title);
            titleView.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());
            headerIcon = rootView.findViewById(ViewIds.header_icon);
            // Unit type 2 gets its own header icon; every other type uses the default.
            if (getArguments().getInt("type") == 2)
                headerIcon.setImageResource(DrawableIds.ic_header_type_two);
            else
                headerIcon.setImageResource(DrawableIds.ic_header_default);
        }else {
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyView = rootView.findViewById(ViewIds.empty_view);
        emptyView.setVisibility(View.GONE);
        // The spinner starts visible and the empty view hidden until showLoading(false) or
        // showMembers changes them.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name this holds the total item count. Loading starts when the last
                // visible position is within 5 of it, e.g. 20 items and position 15 gives 20 <=
                // 20, so loadMore(20) runs.
                int lastVisibleItem = layoutManager.getItemCount();
                // If there are 5 items left, start loading more.
                if (lastVisibleItem <= (layoutManager.findLastVisibleItemPosition() + 5)) {
                    if (!adapter.isFooterEnabled())
                        loadMore(lastVisibleItem);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing host means any host call after detach, such as a later scroll load, needs a new
        // host set through onAttach first.
        host = null;
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCourseOptions") != null)
            ((BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCourseOptions")).dismiss();
        if (getActivity().getSupportFragmentManager().findFragmentByTag("edit_external_id") != null)
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("edit_external_id")).dismiss();
        if (getActivity().getSupportFragmentManager().findFragmentByTag("edit_date") != null)
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("edit_date")).dismiss();
        if (getActivity().getSupportFragmentManager().findFragmentByTag("edit_time") != null)
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("edit_time")).dismiss();
        if (getActivity().getSupportFragmentManager().findFragmentByTag("oblige_to_retake_date") != null)
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("oblige_to_retake_date")).dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs the held list to be Serializable; onCreate reads it back as an ArrayList.
        outState.putSerializable("selected", (Serializable) members);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (headerLayout != null)
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    host.onHeaderClick(CourseMembersFragment.this, getArguments().getInt("type"));

                }
            });
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    host.onHeaderClick(CourseMembersFragment.this, getArguments().getInt("type"));

                }
            });
        }
    }

    /**
     * Extends Serializable, and each callback gets the requesting fragment so the host can send
     * pages back through showMembers or showLoading.
     */
    public interface CourseMembersHost extends Serializable {
        void onHeaderClick(CourseMembersFragment fragment, int unitType);

        void loadMembersForUnit(CourseMembersFragment fragment, TrainingOption unit, int unitType);

        void reloadMembers(CourseMembersFragment fragment);

        /**
         * Asks for a later page. The page value passed in is the item count from loadMore, not a
         * page index.
         */
        void loadMembersPage(CourseMembersFragment fragment, TrainingOption unit, int type, int page);


    }
}
