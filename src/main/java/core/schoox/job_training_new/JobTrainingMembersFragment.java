/*
 * Shows a paged list of training members for a host that implements MembersListener, and the host
 * does all the loading. The fragment asks the listener for data in onActivityCreated, on the
 * "update-ojt" local broadcast, and when the list scrolls to its end. The host answers by calling
 * showLoading, showMembers or appendMembers on the fragment it was handed. The showHeader argument
 * picks the request: with a header the fragment asks for one unit's members, and without it for a
 * full reload. The members list and the hasMoreMembers flag are shared between those answers and
 * the load-more listener, which pages using members.size() as the offset.
 */
package core.schoox.job_training_new;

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
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobTrainingMembersFragment extends Fragment implements TrainingTaskAdapter.OnTaskSelectedListener {
    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout headerLayout;
    private ImageView typeIcon;
    /**
     * Set by newInstance and replaced in onAttach when the parent fragment implements
     * MembersListener. Cleared in onDetach.
     */
    private MembersListener listener;
    private Context context;
    private int columnCount = 1;

    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private Button emptyView;

    private TrainingTaskAdapter adapter;
    /**
     * Null until the first showMembers. After that it is the very list the adapter displays, so
     * appendMembers adds rows to it in place.
     */
    private List<JobTrainingSummary> members;
    /**
     * Held only as a field. It is passed in through newInstance, saved in onSaveInstanceState
     * under "selected" and read back in onCreate.
     */
    private List<JobTrainingSummary> selectedMembers;
    /**
     * The last value given to showMembers or appendMembers. The load-more listener asks for
     * another page only while it is true.
     */
    private boolean hasMoreMembers;
    private boolean singleSelection;

    /**
     * Registered in onCreate and unregistered in onDestroy. It repeats the request that
     * onActivityCreated makes, so a status change announced elsewhere refreshes this list.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("updateMemberStatusReceiver");
            if (getArguments().getBoolean("showHeader")) {
                listener.onLoadUnitMembers(JobTrainingMembersFragment.this, (TrainingOption)getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                listener.onMembersReload(JobTrainingMembersFragment.this);
            }
        }
    };

    /**
     * selectedMembers and listener are kept as fields, not in the Bundle. When the system
     * recreates the fragment, the listener comes only from onAttach's parent check and
     * selectedMembers only from the saved state.
     */
    public static JobTrainingMembersFragment newInstance(int columnCount, boolean showHeader, TrainingOption unitType, int threadType, List<JobTrainingSummary> selectedMembers, boolean isSingleSelection, MembersListener listener) {
        JobTrainingMembersFragment fragment = new JobTrainingMembersFragment();
        fragment.selectedMembers = selectedMembers;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", threadType);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unitType);
        args.putBoolean("singleSelection", isSingleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each query of the hint also refreshes the list rows. The adapter is unwrapped when the list
     * holds it inside a HeaderViewListAdapter. Failures are logged and the hint is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (listView != null && listView.getAdapter() != null) {
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    ((TrainingTaskAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                } else {
                    ((TrainingTaskAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }


        return super.getUserVisibleHint();
    }

    @Override
    public void onTaskSelected(JobTrainingSummary member) {
        listener.onMemberSelected(member);
    }

    public void refreshAdapter() {
        // The null check guards only the try statement. The direct cast is tried first, and the
        // catch falls back to the wrapped adapter.
        if (listView != null && listView.getAdapter() != null)
        try {
            ((TrainingTaskAdapter)listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            // the list wraps its adapter when it has header or footer views
            ((TrainingTaskAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    public void removeSelf() {
        // Failures from the fragment manager are logged, not thrown, for example a commit after
        // the state has been saved.
        try{
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Answers onLoadMoreMembers by adding a page to the existing list, so showMembers must have
     * set members first. onLoadMoreComplete lets the list ask for the next page later.
     */
    public void appendMembers(List<JobTrainingSummary> members, boolean hasMoreMembers) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        this.hasMoreMembers = hasMoreMembers;
        this.members.addAll(members);
        if (listView != null) {
            listView.onLoadMoreComplete();
        }
        // Same fallback as refreshAdapter: an exception from the direct cast means the list has
        // wrapped the adapter.
        try {
            ((TrainingTaskAdapter)listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            ((TrainingTaskAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list. An empty result clears the members list, leaves the adapter
     * untouched and switches to the empty view. showFiltersHint picks which message that view
     * shows.
     */
    public void showMembers(List<JobTrainingSummary> members, boolean hasMoreMembers, boolean showFiltersHint) {
        SchooxUtils.logDebug("setResults");
        progressBar.setVisibility(View.GONE);
        this.hasMoreMembers = hasMoreMembers;

        if (!members.isEmpty()) {
            // The caller's list object itself is kept, so later appendMembers calls add to it as
            // well.
            this.members = members;
            if (listView != null) {
                adapter = new TrainingTaskAdapter(context, this.members, this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }

            emptyView.setVisibility(View.GONE);
        } else {
            // A fresh empty list, so the next load-more offset taken from members.size() starts at
            // 0.
            this.members = new ArrayList<>();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (!showFiltersHint) {
                String empty = SchooxUtils.translate("No Employees to show");
                emptyView.setText(empty);
            } else {
                String empty = SchooxUtils.translate("Please choose the organization filters or the search field \n to find members of your Academy.");
                emptyView.setText(empty);
            }
        }
    }

    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts the first load once the host exists. It calls the listener, so newInstance or
        // onAttach must have supplied one.
        super.onActivityCreated(savedInstanceState);
        if (getArguments().getBoolean("showHeader")) {
            listener.onLoadUnitMembers(this, (TrainingOption)getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            listener.onMembersReload(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;
        // A parent fragment that implements MembersListener takes precedence over the listener
        // passed to newInstance.
        if (getParentFragment() instanceof MembersListener)
            this.listener = (MembersListener)getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        if (savedInstanceState != null) {
            selectedMembers = (ArrayList<JobTrainingSummary>)savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update-ojt"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        View view = inflater.inflate(LayoutIds.jobTrainingMembers, container, false);
        headerLayout = (RelativeLayout) view.findViewById(ViewIds.headerLayout);
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = (ImageButton) view.findViewById(ViewIds.backButton);
            titleView = (TextView) view.findViewById(ViewIds.headerTitle);
            titleView.setTypeface(SchooxUtils.typeface);
            titleView.setText(((TrainingOption)getArguments().getSerializable("unit")).getLabel());
            typeIcon = (ImageView) view.findViewById(ViewIds.typeIcon);
            // Thread type 2 gets its own icon, and every other type uses the default one.
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(DrawableIds.typeTwoIcon);
            } else {
                typeIcon.setImageResource(DrawableIds.defaultTypeIcon);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        emptyView = (Button) view.findViewById(ViewIds.emptyButton);
        emptyView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        listView = (LoadMoreListView) view.findViewById(ViewIds.membersList);
        listView.setVisibility(View.GONE);

        // The offset is the number of rows already loaded. For example, with 20 rows shown it asks
        // for the page starting at 20. When there are no more pages, the footer is completed at
        // once so the list stops asking.
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMoreMembers) {
                    listener.onLoadMoreMembers(JobTrainingMembersFragment.this, (TrainingOption)getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                } else listView.onLoadMoreComplete();
            }
        });

        // When the view is recreated after members were loaded, the rows are rebuilt from the
        // field. While members is still null, the progress bar stays visible until showMembers
        // runs.
        if (members != null && members.size() > 0) {
            adapter = new TrainingTaskAdapter(context, members, this);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (members != null && members.size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putSerializable("selected", (Serializable)selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header and the back button both report onHeaderClicked with the thread type.
        // backButton is looked up only when showHeader is set, so without a header only the hidden
        // layout gets a listener.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onHeaderClicked(JobTrainingMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onHeaderClicked(JobTrainingMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * Each load request carries the fragment that made it, and the fragment expects the answer
     * through showLoading, showMembers or appendMembers.
     */
    public interface MembersListener extends Serializable {
        void onMembersReload(JobTrainingMembersFragment fragment);
        void onLoadMoreMembers(JobTrainingMembersFragment fragment, TrainingOption type, int threadType, int offset);
        void onLoadUnitMembers(JobTrainingMembersFragment fragment, TrainingOption type, int threadType);
        void onHeaderClicked(JobTrainingMembersFragment fragment, int threadType);
        void onMemberSelected(JobTrainingSummary member);
    }
}
