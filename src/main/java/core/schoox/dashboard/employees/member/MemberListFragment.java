/*
 * Shows a pageable list of employees with a spinner, an empty-message button and an optional
 * header, and gets its data from a FragmentCallback. Once its view exists, onActivityCreated asks
 * for the first page, and scrolling near the end asks for the next one with the current item count
 * as offset. Answers come through showMembers, which replaces or extends selectedMembers and
 * rebinds EmployeeAdapter2. The adapter's footer flag marks a page request in progress and blocks
 * repeat requests until an answer clears it. The callback comes from newInstance or from the
 * parent fragment in onAttach, and is cleared on detach.
 */
package core.schoox.dashboard.employees.member;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Employee;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberListFragment extends Fragment implements EmployeeAdapter2.OnEmployeeSelectedListener {

    private Context context;
    /**
     * Updated on every answer and forced false after a failed or empty one; loadMore does nothing
     * while it is false.
     */
    private boolean hasMore;
    private FragmentCallback callback;


    private TextView titleView;
    private RecyclerView recyclerView;
    private Button emptyMessageButton;
    private RelativeLayout headerLayout;
    private ImageView iconView;
    private ImageButton backButton;
    /**
     * Created on the first non-null answer and reattached in onCreateView when it outlives a
     * destroyed view.
     */
    private EmployeeAdapter2 adapter;
    private int columnCount = 1;
    private ProgressBar progressBar;
    private boolean singleSelection;
    /**
     * The list the adapter shows: replaced by a first page, extended by later ones and kept across
     * recreation through the saved state.
     */
    private List<Employee> selectedMembers;
    private boolean complianceDashboard;

    public MemberListFragment() {
    }

    /**
     * selectedMembers and callback are kept in fields, while the other values go into the
     * arguments read in onCreate and onCreateView.
     */
    public static MemberListFragment newInstance(
            int columnCount,
            boolean showHeader,
            TrainingOption unit,
            int memberType,
            List<Employee> selectedMembers,
            boolean singleSelection,
            boolean complianceDashboard,
            FragmentCallback callback
    ) {
        MemberListFragment fragment = new MemberListFragment();
        fragment.selectedMembers = selectedMembers;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", memberType);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        args.putBoolean("complianceDashboard", complianceDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refreshes the adapter each time the hint is read; a failed refresh is logged and the hint is
     * still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null) {
                if (recyclerView.getAdapter() != null) {
                    ((EmployeeAdapter2) recyclerView.getAdapter()).notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    /**
     * Called by the dashboard when page 0 is selected again.
     */
    public void refreshAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                ((EmployeeAdapter2) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onEmployeeSelected(Employee employee) {
        callback.onMemberSelected(employee);
    }

    /**
     * Removes this fragment through the manager that holds it; errors, such as no manager being
     * set, are logged instead of thrown.
     */
    public void removeFromParent() {
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Showing hides the list and empty message. Hiding only removes the spinner, because
     * showMembers has already set what should be visible.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            recyclerView.setVisibility(View.GONE);
            emptyMessageButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * A null list means the load failed: a network error is shown and paging stops. A failed first
     * page shows the empty message, while a failed later page drops the footer.
     */
    public void showMembers(List<Employee> employee, boolean hasMore, boolean enterSearch, int offset) {
        if (employee == null) {
            SchooxUtils.showNetworkError(getActivity());
            this.hasMore = false;
            if (offset == 0) {
                emptyMessageButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else if (adapter != null) {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        this.hasMore = hasMore;
        if (adapter == null) {
            adapter = new EmployeeAdapter2();
            recyclerView.setAdapter(adapter);
        }

        if (!employee.isEmpty()) {
            emptyMessageButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setShowFooter(false);
            if (offset == 0) {
                // A first page becomes the backing list and later pages are added to it. For
                // example, 10 at offset 0 and then 10 at offset 10 give 20 rows.
                selectedMembers = employee;
            } else {
                selectedMembers.addAll(employee);
            }
            // The adapter is given the whole accumulated list again on every page.
            adapter.setup(getActivity(), selectedMembers, complianceDashboard, this);
        } else {
            this.hasMore = false;
            if (offset == 0) {
                emptyMessageButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // The response's message flag chooses between a plain no-results text and a prompt
                // to pick organization filters or search.
                if (!enterSearch) {
                    String emptyMsg = SchooxUtils.translate("No employees found");
                    emptyMessageButton.setText(emptyMsg);
                } else {
                    emptyMessageButton.setText(SchooxUtils.translate("Please choose the organization filters or the search field \n to find members of your Academy."));
                }
            } else {
                // An empty later page drops the footer, and with hasMore false further scrolling
                // requests nothing.
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads from here rather than onCreate because setLoading and showMembers touch views built in
     * onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments().getBoolean("showHeader")) {
            callback.loadWithHeader(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            callback.loadWithoutHeader(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;
        // A parent that implements the callback takes over from the one given in newInstance,
        // which lets a recreated fragment get one back.
        if (getParentFragment() instanceof FragmentCallback) {
            callback = (FragmentCallback) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        if (savedInstanceState != null) {
            // Restores the accumulated list so it survives recreation.
            selectedMembers = (ArrayList<Employee>) savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
            complianceDashboard = getArguments().getBoolean("complianceDashboard");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        // The header is shown and filled only when the arguments ask for it; type 2 picks the
        // closed-unit icon, and any other type picks the open one.
        View view = inflater.inflate(LayoutIds.fragment_member_list, container, false);
        headerLayout = (RelativeLayout) view.findViewById(ViewIds.header_layout);
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = (ImageButton) view.findViewById(ViewIds.back_button);
            titleView = (TextView) view.findViewById(ViewIds.title);
            titleView.setTypeface(SchooxUtils.typeface);
            TrainingOption unitOption = (TrainingOption) getArguments().getSerializable("unit");
            titleView.setText(unitOption.getLabel());
            iconView = (ImageView) view.findViewById(ViewIds.icon);
            if (getArguments().getInt("type") == 2) {
                iconView.setImageResource(DrawableIds.ic_unit_closed);
            } else {
                iconView.setImageResource(DrawableIds.ic_unit_open);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        emptyMessageButton = (Button) view.findViewById(ViewIds.empty_message);
        emptyMessageButton.setTypeface(SchooxUtils.typeface);

        emptyMessageButton.setVisibility(View.GONE);
        // The spinner starts visible because the first load is requested right after the view is
        // built.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // request the next page once the end of the list is within five items
                if (itemCount <= lastPosition + 5 && !adapter.isShowFooter()) {
                    loadMore(itemCount);
                }
            }
        });


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected", (Serializable) selectedMembers);
    }

    /**
     * The header and back button report the same type to the callback, which decides what to do.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    callback.onHeaderClicked(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
        }


        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    callback.onHeaderClicked(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * The footer is switched on before the request, so scroll events that arrive before
     * showMembers clears it return early here.
     */
    private void loadMore(final int offset) {
        if (adapter.isShowFooter() || hasMore == false) {
            return;
        }
        adapter.setShowFooter(true);
        adapter.notifyDataSetChanged();
        callback.loadMembers(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), offset);
    }


    /**
     * Implemented by the hosting dashboard: first-page loads with or without a header, next-page
     * loads by offset, header clicks and employee taps.
     */
    public interface FragmentCallback extends Serializable {
        public void onHeaderClicked(MemberListFragment fragment, int type);

        public void loadMembers(MemberListFragment fragment, TrainingOption unit, int type, int offset);

        public void loadWithoutHeader(MemberListFragment fragment);

        public void loadWithHeader(MemberListFragment fragment, TrainingOption unit, int type);

        void onMemberSelected(Employee employee);
    }
}
