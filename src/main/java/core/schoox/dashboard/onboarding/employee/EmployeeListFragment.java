/*
 * Shows a paged list of onboarding employees, with a spinner, an empty-state button and an
 * optional header for a unit or job, and leaves all loading to an EmployeeListListener.
 * onActivityCreated asks the listener for the first page of the header's unit or job, or for the
 * general list when there is no header. The listener answers through setMembers for a new result
 * or appendMembers for a further page, and reaching the end of the list asks for more while
 * hasMore is set. Members, selections, layout type and flags go into saved state, and a local
 * broadcast updates one member's status in the live adapter.
 */
package core.schoox.dashboard.onboarding.employee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.OnboardingEmployee;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmployeeListFragment extends Fragment implements EmployeeListAdapter.SelectionListener {
    private Context context;
    private boolean singleSelection;
    /**
     * Replaced in onCreate by the "column-count" argument; Bundle.getInt gives 0 when that key is
     * absent.
     */
    private int columnCount = 1;
    private LoadMoreListView lv_list;
    /**
     * Set only by the factories and not kept in the arguments, so onCreate takes it from saved
     * state, falling back to the current value; every EmployeeListAdapter built here gets it.
     */
    private int layoutType;
    private EmployeeListAdapter adapter;
    /**
     * Comes from the factory, may be replaced in onAttach by a parent that implements the
     * interface, and is set to null in onDetach; every load request and selection goes through it.
     */
    private EmployeeListListener listener;
    /**
     * Last "more pages" answer from the listener; the load-more callback checks it before asking
     * for another page.
     */
    private boolean hasMore;
    /**
     * members is the same list object the adapter shows: appendMembers grows it in place and
     * notifies, while setMembers swaps in a new list and a new adapter. Its size is the skip count
     * for the next page.
     */
    private List<OnboardingEmployee> members, selectedMembers;
    /**
     * Picks the empty-state text in onCreateView: false gives "No Employees to show", true the
     * prompt to use the filters or search.
     */
    private boolean filtered;
    private Button btn_list_empty;
    private TextView tv_header_title;
    private RelativeLayout rl_header;
    private ImageButton ic_filter;
    private ImageView iv_header;
    private ProgressBar pb_list;


    public EmployeeListFragment() {
        // Required empty public constructor
    }

    /**
     * Leaves members null, so onCreateView shows only the spinner until the listener delivers
     * data. Selections, listener and layout type go into fields; the rest goes into the arguments
     * bundle, which the framework keeps when it rebuilds the fragment.
     */
    public static EmployeeListFragment newInstance(int columnCount, boolean hasHeader, TrainingOption trainingOption, int type, List<OnboardingEmployee> checkedMembers, boolean singleSelection, int layoutType, EmployeeListListener employeeListFragmentListener) {
        EmployeeListFragment employeeListFragment = new EmployeeListFragment();
        employeeListFragment.selectedMembers = checkedMembers;
        employeeListFragment.listener = employeeListFragmentListener;
        employeeListFragment.layoutType = layoutType;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", hasHeader);
        args.putSerializable("unit", trainingOption);
        args.putBoolean("singleSelection", singleSelection);
        employeeListFragment.setArguments(args);
        return employeeListFragment;
    }

    /**
     * Takes the same values as newInstance plus preloaded members, hasMore and filtered, so
     * onCreateView can show the list or the empty state at once without waiting for a load.
     */
    public static EmployeeListFragment newInstanceWithMembers(int columnCount, boolean hasHeader, TrainingOption trainingOption, int type, List<OnboardingEmployee> checkedMembers, boolean singleSelection, EmployeeListFragment employeeListFragment, List<OnboardingEmployee> members, boolean hasMore, boolean filtered, int layoutType, EmployeeListListener employeeListFragmentListener) {
        employeeListFragment = new EmployeeListFragment();
        employeeListFragment.selectedMembers = checkedMembers;
        employeeListFragment.members = members;
        employeeListFragment.hasMore = hasMore;
        employeeListFragment.layoutType = layoutType;
        employeeListFragment.listener = employeeListFragmentListener;
        employeeListFragment.filtered = filtered;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", hasHeader);
        args.putSerializable("unit", trainingOption);
        args.putBoolean("singleSelection", singleSelection);
        employeeListFragment.setArguments(args);
        return employeeListFragment;
    }

    /**
     * Refreshes the list each time the visibility hint is read, then returns the framework's own
     * value; any error from the refresh is logged and not rethrown.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (lv_list != null && lv_list.getAdapter() != null)
                refreshAdapter();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onItemSelected(OnboardingEmployee checkedMember) {
        listener.onMemberSelected(checkedMember);
    }

    /**
     * The list's adapter is either the EmployeeListAdapter itself or a HeaderViewListAdapter
     * wrapping it when header or footer views are present; a failed cast sends control to the
     * second path, which unwraps before notifying.
     */
    public void refreshAdapter() {
        if (lv_list != null && lv_list.getAdapter() != null) {
            try {
                ((EmployeeListAdapter) lv_list.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                ((EmployeeListAdapter) ((HeaderViewListAdapter) lv_list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered in onCreate for "update-ojt-status" and unregistered in onDestroy. A missing
     * memberId reads as 0 and a missing isCompleted as false; nothing changes until an adapter
     * exists.
     */
    private BroadcastReceiver updateMemberStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("updateMemberStatusReceiver");
            boolean isCompleted = intent.getBooleanExtra("isCompleted", false);
            long memberId = intent.getLongExtra("memberId", 0);
            String date = intent.getStringExtra("date");
            if (adapter != null) {
                adapter.updateFilter(memberId, isCompleted, date);
            }

        }
    };

    /**
     * Removes this fragment through the fragment manager that holds it; an exception from the
     * transaction is logged rather than thrown.
     */
    public void removeFromParent() {
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Receives the next page after onLoadMore: shows the list, adds the rows to the shared members
     * list, closes the list's load-more state and notifies the adapter, unwrapping a
     * HeaderViewListAdapter as refreshAdapter does. For example, 20 rows plus a page of 10 gives
     * 30, so the next onLoadMore passes skip 30.
     */
    public void appendMembers(List<OnboardingEmployee> mList, boolean hasMore) {
        lv_list.setVisibility(View.VISIBLE);
        pb_list.setVisibility(View.GONE);
        btn_list_empty.setVisibility(View.GONE);
        this.hasMore = hasMore;
        members.addAll(mList);
        if (lv_list != null)
            lv_list.onLoadMoreComplete();

        try {
            ((EmployeeListAdapter) lv_list.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            ((EmployeeListAdapter) ((HeaderViewListAdapter) lv_list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The first load starts here: with a header the listener gets the unit or job option and its
     * type from the arguments, otherwise it is asked for the general list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments().getBoolean("showHeader")) {
            listener.onLoadInitial(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            listener.onLoadRequested(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        // Kept for building adapters in onCreateView and setMembers.
        this.context = context;
        // A parent fragment that implements the listener, or else the parent of the unit or job
        // chooser the list was opened under, takes the place of the one given to newInstance,
        // which is lost if the system rebuilds the fragment.
        if (getParentFragment() instanceof EmployeeListListener) {
            listener = (EmployeeListListener) getParentFragment();
        } else if (getParentFragment() instanceof JobSelectionFragment && getParentFragment().getParentFragment() instanceof EmployeeListListener) {
            listener = (EmployeeListListener) getParentFragment().getParentFragment();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        // Saved state replaces what the factories put straight into fields, since those fields are
        // not restored by the framework; the arguments are read either way.
        if (savedInstanceState != null) {
            selectedMembers = (ArrayList<OnboardingEmployee>) savedInstanceState.getSerializable("selected");
            layoutType = savedInstanceState.getInt("layoutType", layoutType);
            members = (List<OnboardingEmployee>) savedInstanceState.getSerializable("members");
            hasMore = savedInstanceState.getBoolean("hasMore");
            filtered = savedInstanceState.getBoolean("filtered");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
        // Registering in onCreate keeps the receiver live from creation until onDestroy, even
        // while the view does not exist.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateMemberStatusReceiver, new IntentFilter("update-ojt-status"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        View v = inflater.inflate(LayoutIds.ojt_member_list_fragment, container, false);


        rl_header = v.findViewById(ViewIds.rl_header);
        // A header shows the unit or job label; type 2 gets the jobs icon and any other type the
        // units icon.
        if (getArguments().getBoolean("showHeader")) {
            rl_header.setVisibility(View.VISIBLE);
            ic_filter = v.findViewById(ViewIds.ic_filter);
            tv_header_title = v.findViewById(ViewIds.tv_header_title);
            tv_header_title.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());
            iv_header = v.findViewById(ViewIds.iv_header);
            if (getArguments().getInt("type") == 2) {
                iv_header.setImageResource(DrawableIds.ic_jobs);
            } else {
                iv_header.setImageResource(DrawableIds.ic_units);
            }
        } else {
            rl_header.setVisibility(View.GONE);
        }

        // Every view starts in the loading state: spinner shown, list and empty button hidden,
        // until data is known.
        pb_list = v.findViewById(ViewIds.pb_list);
        btn_list_empty = v.findViewById(ViewIds.btn_list_empty);
        btn_list_empty.setVisibility(View.GONE);
        pb_list.setVisibility(View.VISIBLE);
        lv_list = v.findViewById(ViewIds.lv_list);
        lv_list.setVisibility(View.GONE);
        lv_list.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without more pages the listener is not called and the list's load-more state is
                // just closed; otherwise it gets the unit, the type (-1 when absent) and the
                // current row count as skip.
                if (hasMore)
                    listener.onLoadMore(EmployeeListFragment.this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                else
                    lv_list.onLoadMoreComplete();

            }
        });
        // Fragments made by newInstanceWithMembers or rebuilt from a saved state already have data
        // and skip the spinner. Plain newInstance leaves members null, so the spinner stays until
        // setMembers or appendMembers runs.
        if (members != null && members.size() > 0) {
            adapter = new EmployeeListAdapter(context, members, layoutType, this);
            lv_list.setAdapter(adapter);
            lv_list.setVisibility(View.VISIBLE);
            pb_list.setVisibility(View.GONE);
            btn_list_empty.setVisibility(View.GONE);
        } else if (members != null && members.size() == 0) {
            pb_list.setVisibility(View.GONE);
            btn_list_empty.setVisibility(View.VISIBLE);
            lv_list.setVisibility(View.GONE);
            String message;
            if (!filtered) {
                message = SchooxUtils.translate("No Employees to show");
                btn_list_empty.setText(message);
            } else {
                message = SchooxUtils.translate("Please choose the organization filters or the search field \n to find members of your Academy.");
                btn_list_empty.setText(message);
            }

        }

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateMemberStatusReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the values onCreate reads back, under the same keys.
        outState.putSerializable("selected", (Serializable) selectedMembers);
        outState.putInt("layoutType", layoutType);
        outState.putSerializable("members", (Serializable) members);
        outState.putBoolean("hasMore", hasMore);
        outState.putBoolean("filtered", filtered);
    }

    @Override
    public void onStart() {
        super.onStart();
        // ic_filter is only looked up when the header is shown, so without a header only the
        // hidden header row gets a click listener. Both ask the listener to reopen the chooser for
        // this tab's type.
        if (rl_header != null) {
            rl_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onOpenRequested(EmployeeListFragment.this, getArguments().getInt("type"));
                }
            });
        }
        if (ic_filter != null) {
            ic_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onOpenRequested(EmployeeListFragment.this, getArguments().getInt("type"));
                }
            });
        }


    }

    /**
     * Delivers a fresh result: a non-empty list replaces members and gets a new adapter, while an
     * empty one keeps the previous members and shows the empty button. The filtered argument only
     * selects the message here.
     */
    public void setMembers(List<OnboardingEmployee> filterMembers, boolean hasMore, boolean filtered) {
        SchooxUtils.logDebug("setResults");
        pb_list.setVisibility(View.GONE);
        this.hasMore = hasMore;
        if (!filterMembers.isEmpty()) {
            members = filterMembers;
            if (lv_list != null) {
                adapter = new EmployeeListAdapter(context, members, layoutType, this);
                lv_list.setAdapter(adapter);
                lv_list.setVisibility(View.VISIBLE);
            }
            btn_list_empty.setVisibility(View.GONE);
        } else {
            lv_list.setVisibility(View.GONE);
            btn_list_empty.setVisibility(View.VISIBLE);
            String message;
            if (!filtered) {
                message = SchooxUtils.translate("No Employees to show");
                btn_list_empty.setText(message);
            } else {
                message = SchooxUtils.translate("Please choose the organization filters or the search field \n to find members of your Academy.");
                btn_list_empty.setText(message);
            }


        }

    }

    /**
     * The list only asks through these calls; the implementation answers by calling setMembers or
     * appendMembers on the fragment it was given.
     */
    public interface EmployeeListListener extends Serializable {
        /**
         * Fired by a click on the header or the filter icon, with this tab's type.
         */
        void onOpenRequested(EmployeeListFragment fragment, int type);

        /**
         * Used when no header is shown, for the general list.
         */
        void onLoadRequested(EmployeeListFragment fragment);

        /**
         * skip is the number of rows already loaded; type is 2 for jobs and 1 for units.
         */
        void onLoadMore(EmployeeListFragment fragment, TrainingOption trainingOption, int type, int skip);

        void onLoadInitial(EmployeeListFragment fragment, TrainingOption trainingOption, int type);

        /**
         * Forwarded from the adapter through onItemSelected.
         */
        void onMemberSelected(OnboardingEmployee checkedMember);
    }

}
