/*
 * Shows a pageable list of exam members for one exam, with an optional training-unit header, while
 * the data itself comes from a host Callback. The first load asks the host through
 * onShowHeaderUnit or onEmployeeDefault, and later pages go through onLoadEmployees with an
 * offset. The host answers by calling setLoading and showEmployees, which grow the employees list
 * and hand it to a MembersAdapter. An "update_exam_attempt" local broadcast repeats the first
 * load, and tapping a member opens Activity_ExamAttempts for that user. The views must exist, so
 * onCreateView must have run before the host calls setLoading or showEmployees.
 */
package core.schoox.dashboard.employees.exam;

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

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.exams.Activity_ExamAttempts;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmployeeExamFragment extends Fragment implements MembersAdapter.OnMemberSelectedListener {

    private int columnCount = 1;
    /**
     * Read from the arguments in onCreate, falling back to the saved state, and passed to the
     * attempts screen when a member is tapped.
     */
    private int examId;
    /**
     * Set by newInstance, and replaced in onAttach when the parent fragment implements Callback,
     * so a recreated fragment still reaches a host.
     */
    private Callback listener;
    private MembersAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private ProgressBar progressBar;
    private Button emptyButton;
    /**
     * Backing list given to the adapter. At offset 0 it becomes the very list passed in, and later
     * pages are added to that same object, so the caller's list grows too.
     */
    private List<ExamMember> employees;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    /**
     * Paging gate: copied from each showEmployees call and forced false on a null or empty page,
     * which stops further onLoadEmployees requests.
     */
    private boolean hasMore;
    private TextView titleView;
    private ImageView iconView;
    private boolean singleSelection;

    /**
     * Registered in onCreate, this receiver repeats the same first-load request as
     * onActivityCreated, so the host reloads the list from the start.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getArguments().getBoolean("showHeader")) {
                listener.onShowHeaderUnit(EmployeeExamFragment.this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                listener.onEmployeeDefault(EmployeeExamFragment.this);
            }
        }
    };


    private void loadMoreEmployees(int offset) {
        // The loader check stops a second scroll event from asking again while a page is pending.
        // showEmployees clears the loader when a page, an empty page or a failure comes back.
        if (!adapter.isLoaderVisible() && hasMore) {
            adapter.setLoaderVisible(true);
            adapter.notifyDataSetChanged();
            // The offset is the item count from the scroll listener, e.g. 20 rows shown means the
            // next page starts at 20. A missing type argument is sent as -1.
            listener.onLoadEmployees(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), offset);
        }
    }

    /**
     * Only the bundle survives recreation. employees and listener are plain fields, so afterwards
     * they come from saved state and onAttach instead.
     */
    public static EmployeeExamFragment newInstance(int examId, int columnCount, boolean showHeader, TrainingOption unit, int type, List<ExamMember> employees, boolean singleSelection, Callback listener) {
        EmployeeExamFragment fragment = new EmployeeExamFragment();
        fragment.employees = employees;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        args.putInt("examId", examId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMemberSelected(ExamMember member) {
        // myDashboard is sent as false. examId, userId and pointsAll tell the attempts screen
        // which member's attempts to show.
        Intent attemptDetails = new Intent(getActivity(), Activity_ExamAttempts.class);
        attemptDetails.putExtra("examId", examId);
        attemptDetails.putExtra("myDashboard", false);
        attemptDetails.putExtra("userId", member.getUserId());
        attemptDetails.putExtra("pointsAll", member.getPointsAll());
        getActivity().startActivity(attemptDetails);
    }

    @Override
    public boolean getUserVisibleHint() {
        try {
            if ((recyclerView != null) && (recyclerView.getAdapter() != null)) {
                ((MembersAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
        return super.getUserVisibleHint();
    }

    public void refreshAdapter() {
        if ((recyclerView != null) && (recyclerView.getAdapter() != null)) {
            ((MembersAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void removeFragment() {
        try {
            // Any exception from getting the manager or committing the removal is logged instead
            // of thrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
    }

    public void setLoading(boolean loading) {
        // Loading hides both the list and the empty button. The false branch only hides the
        // progress bar, so showEmployees is what brings back the list or the empty button.
        if (loading) {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showEmployees(List<ExamMember> addEmployees, boolean hasMore, boolean filterPending, int offset) {

        // A null list marks a failed request: the error is shown and paging stops. On the first
        // page the empty button replaces the list, while on later pages only the loader row goes
        // away and the rows already loaded stay.
        if (addEmployees == null) {
            SchooxUtils.showNetworkError(getActivity());
            this.hasMore = false;
            if (offset == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setLoaderVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        this.hasMore = hasMore;
        // The adapter is created on the first non-null answer and attached once; later calls reuse
        // it.
        if (adapter == null) {
            adapter = new MembersAdapter();
        }
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        // An empty page ends paging. On the first page the empty button asks for filters or a
        // search when filterPending is true, and otherwise says no employees were found.
        if (addEmployees.isEmpty()) {
            this.hasMore = false;
            if (offset == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (!filterPending) {
                    String noEmployees = SchooxUtils.translate("No employees found");
                    emptyButton.setText(noEmployees);
                } else {
                    String selectEmployees = SchooxUtils.translate("Please choose the organization filters or the search field to find members of your Academy.");
                    emptyButton.setText(selectEmployees);
                }
            } else {
                adapter.setLoaderVisible(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setLoaderVisible(false);


            // Offset 0 replaces the list, and any other offset appends to it, e.g. 20 rows plus a
            // page of 10 gives 30 rows passed to setData.
            if (offset == 0) {
                this.employees = addEmployees;
            } else {
                this.employees.addAll(addEmployees);
            }
            adapter.setData(getActivity(), this.employees, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load is asked for on a fresh start, or after recreation when no employees were
        // saved. Otherwise the employees come back from the saved state instead.
        if (savedInstanceState == null || employees == null || employees.isEmpty()) {
            if (getArguments().getBoolean("showHeader")) {
                listener.onShowHeaderUnit(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                listener.onEmployeeDefault(this);
            }
        } else {
            // Restored rows are shown as a complete first page with hasMore false, so no more
            // pages are requested after recreation.
            setLoading(false);
            showEmployees(employees, false, false, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;
        // A parent fragment that implements Callback becomes the listener, replacing any listener
        // given to newInstance.
        if (getParentFragment() instanceof Callback) {
            listener = (Callback) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        if (savedInstanceState != null) {
            // Reads the list under "selected", the key written in onSaveInstanceState. examId is
            // then overwritten from the arguments whenever they exist.
            employees = (ArrayList<ExamMember>) savedInstanceState.getSerializable("selected");
            examId = savedInstanceState.getInt("examId");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
            examId = getArguments().getInt("examId");
        }
        // Bind notification broadcast receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update_exam_attempt"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        View view = inflater.inflate(LayoutIds.fragmentEmployeeExams, container, false);

        headerLayout = (RelativeLayout) view.findViewById(ViewIds.headerLayout);
        // When shown, the header needs a non-null unit argument for its label. A type of 2 selects
        // the alternative icon, and any other type the default one.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = (ImageButton) view.findViewById(ViewIds.backButton);
            titleView = (TextView) view.findViewById(ViewIds.headerTitle);
            titleView.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());
            iconView = (ImageView) view.findViewById(ViewIds.headerIcon);
            if (getArguments().getInt("type") == 2) {
                iconView.setImageResource(DrawableIds.headerIconAlt);
            } else {
                iconView.setImageResource(DrawableIds.headerIconDefault);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        emptyButton = (Button) view.findViewById(ViewIds.emptyButton);
        // The view starts with the progress bar on and the empty button hidden until the host
        // answers.
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        //  - Linear layout
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int totalItems = layoutManager.getItemCount();
                final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Paging starts when the last visible row is within five of the end. For example,
                // with 20 items and row 15 visible, 20 <= 20, so the next page is requested at
                // offset 20.
                if (totalItems <= lastVisibleItem + 5) {
                    if (!adapter.isLoaderVisible()) {
                        loadMoreEmployees(totalItems);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        // The application context reaches the same LocalBroadcastManager used in onCreate, because
        // the manager is a single instance tied to the application context.
        super.onDetach();
        // Unbind update receiver
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "selected" so that onCreate and onActivityCreated can show the rows again
        // without a new request.
        outState.putSerializable("selected", (Serializable) employees);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Click handlers are attached here because the views are found only in onCreateView.
        // backButton stays null when the header is hidden. Both the header and the back button
        // send the same onEmployeeClicked with the type argument.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onEmployeeClicked(EmployeeExamFragment.this, getArguments().getInt("type"));
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onEmployeeClicked(EmployeeExamFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }
    /**
     * Implemented by the host that loads the employees shown in this fragment
     * and handles clicks on its header.
     */
    public interface Callback extends Serializable {
        /**
         * First load when the header is hidden.
         */
        void onEmployeeDefault(EmployeeExamFragment fragment);
        /**
         * Reported on a tap on the header or its back button.
         */
        void onEmployeeClicked(EmployeeExamFragment fragment, int type);
        /**
         * First load when the header is shown, with the unit and type taken from the arguments.
         */
        void onShowHeaderUnit(EmployeeExamFragment fragment, TrainingOption unit, int type);
        /**
         * Asks for the page starting at offset. The host answers through showEmployees with the
         * same offset so the page is appended.
         */
        void onLoadEmployees(EmployeeExamFragment fragment, TrainingOption unit, int type, int offset);
    }
}
