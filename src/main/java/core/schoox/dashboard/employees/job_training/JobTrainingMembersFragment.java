/*
 * Shows a paged list of trainees for one training unit, or a plain member list, but never fetches
 * data itself. For each load it asks a MembersCallback, which answers through showLoading and
 * showMembers. The callback comes from newInstance, and onAttach replaces it with the parent
 * fragment when the parent implements the interface. Loads start in onActivityCreated, on an
 * "update-ojt" local broadcast, and when scrolling nears the end. showMembers then replaces or
 * extends selectedMembers and feeds it to an adapter created on the first result.
 */
package core.schoox.dashboard.employees.job_training;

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
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives row taps from the adapter and forwards them to the callback.
 */
public class JobTrainingMembersFragment extends Fragment implements EmployeesAdapter.EmployeeListener {

    private RelativeLayout headerLayout;
    private ImageButton headerButton;
    private TextView headerTitle;
    private ProgressBar progressBar;
    private Button emptyButton;
    private RecyclerView membersList;
    private int columnCount = 1;
    private EmployeesAdapter adapter;


    /**
     * The list shown by the adapter. The first page's list object is adopted as is and later pages
     * are appended to it; it is saved and restored across recreation.
     */
    private List<TrainingTrainee> selectedMembers;
    /**
     * Cleared in onDetach; the broadcast receiver looks it up again from the parent fragment when
     * it is null.
     */
    private MembersCallback callback;

    /**
     * hasMore records that another page exists. The adapter's own hasMore flag is used here to
     * mark a request in flight, with its footer shown.
     */
    private boolean hasMore, singleSelection;
    private Context context;
    private ImageView typeIcon;

    public JobTrainingMembersFragment() {
    }

    /**
     * selectedMembers and callback are plain fields rather than arguments, so a recreated instance
     * gets them only from saved state and onAttach.
     */
    public static JobTrainingMembersFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit, int type, List<TrainingTrainee> selectedMembers, boolean singleSelection, MembersCallback callback) {
        JobTrainingMembersFragment fragment = new JobTrainingMembersFragment();
        fragment.selectedMembers = selectedMembers;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        SchooxUtils.logDebug("onAttach");

        this.context = context;

        // A parent fragment implementing MembersCallback takes precedence over the callback given
        // to newInstance.
        if (getParentFragment() instanceof MembersCallback) {
            callback = (MembersCallback) getParentFragment();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SchooxUtils.logDebug("onCreate");


        if (savedInstanceState != null) {
            // Restores the list written in onSaveInstanceState; the cast requires that the saved
            // value is an ArrayList.
            selectedMembers = (ArrayList<TrainingTrainee>) savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }

        // Re-requests the list whenever an "update-ojt" broadcast arrives. Unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(memberStatusReceiver, new IntentFilter("update-ojt"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");

        View view = inflater.inflate(LayoutIds.fragment_job_training_members, container, false);

        headerLayout = (RelativeLayout) view.findViewById(ViewIds.header_layout);

        // The header shows the unit's label and an icon chosen by type: type 2 gets the alternate
        // icon, and any other value gets the default.
        if (getArguments().getBoolean("showHeader")) {

            headerLayout.setVisibility(View.VISIBLE);

            headerButton = (ImageButton) view.findViewById(ViewIds.header_button);
            headerTitle = (TextView) view.findViewById(ViewIds.header_title);

            headerTitle.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());

            typeIcon = (ImageView) view.findViewById(ViewIds.type_icon);
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(DrawableIds.ic_unit_type_alternate);
            } else {
                typeIcon.setImageResource(DrawableIds.ic_unit_type_default);
            }


        } else {
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        emptyButton = (Button) view.findViewById(ViewIds.members_empty_button);
        emptyButton.setVisibility(View.GONE);
        // Starts in the loading state until the callback delivers a result through showMembers.
        progressBar.setVisibility(View.VISIBLE);

        membersList = (RecyclerView) view.findViewById(ViewIds.recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        membersList.setLayoutManager(layoutManager);

        membersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);

                int pastVisibleItems = layoutManager.getItemCount();
                // Requests more rows when the last visible row is within five of the end and no
                // request is in flight. For example, 30 rows with row 26 visible gives
                // loadMembers(30), using the row count as the offset. adapter must exist by then,
                // and it does once showMembers has run.
                if (pastVisibleItems <= (layoutManager.findLastVisibleItemPosition() + 5) && !adapter.isHasMore()) {
                    // End of the list
                    loadMembers(pastVisibleItems);


                }
            }
        });

        return view;
    }


    private void loadMembers(int offset) {
        // Marks a request in flight before calling back, so scroll events are ignored until
        // showMembers clears the flag. The type falls back to -1 when it is missing from the
        // arguments.
        if (!adapter.isHasMore() && hasMore) {
            adapter.setHasMore(true);
            adapter.notifyDataSetChanged();
            callback.onOpenUnitMembers(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), offset);
        }
    }

    @Override
    public void onEmployeeSelected(TrainingTrainee employee) {
        callback.onMemberClick(employee);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // No callback is held after detaching; the broadcast receiver looks one up again if a
        // broadcast arrives.
        callback = null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stays registered across view
        // recreation until the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(memberStatusReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list must be Serializable for this cast; onCreate reads it back under the same key.
        outState.putSerializable("selected", (Serializable) selectedMembers);
    }

    /**
     * Each read of the visibility hint tells the adapter its data changed, so a page that becomes
     * visible redraws its rows; any error is only logged.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (membersList != null && membersList.getAdapter() != null) {
                ((EmployeesAdapter) membersList.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    public void refreshAdapter() {
        if (membersList != null && membersList.getAdapter() != null) {
            ((EmployeesAdapter) membersList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Removes this fragment with a plain commit; any exception, such as committing after state has
     * been saved, is only logged.
     */
    public void dismissFragment() {
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Hides the list and the empty message while loading. When loading ends only the spinner is
     * hidden, and showMembers decides what is visible.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            membersList.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A currentCount of 0 means a first page, whose results replace the list; otherwise they are
     * appended. A null list is a failure and stops paging. An empty list also stops paging, and on
     * a first page it shows an empty message chosen by filtered.
     */
    public void showMembers(List<TrainingTrainee> trainees, boolean hasMore, boolean filtered, int currentCount) {
        if (trainees == null) {
            SchooxUtils.showNetworkError(getActivity());
            this.hasMore = false;
            if (currentCount == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                membersList.setVisibility(View.GONE);
            } else if (adapter != null) {
                adapter.setHasMore(false);
                adapter.notifyDataSetChanged();
            }

            return;
        } else {
            this.hasMore = hasMore;
        }

        // The adapter is created on the first non-null result, and the scroll listener and
        // loadMembers rely on it.
        if (adapter == null) {
            adapter = new EmployeesAdapter();
            membersList.setAdapter(adapter);
        }

        if (!trainees.isEmpty()) {
            emptyButton.setVisibility(View.GONE);
            membersList.setVisibility(View.VISIBLE);
            adapter.setHasMore(false);
            if (currentCount == 0) {
                // Adopts the caller's list object, so later pages appended here change that list
                // too.
                selectedMembers = trainees;
            } else {
                selectedMembers.addAll(trainees);
            }
            adapter.setData(getActivity(), selectedMembers, this);
        } else {
            this.hasMore = false;
            if (currentCount == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                membersList.setVisibility(View.GONE);
                // filtered chooses between a plain "nothing found" message and a prompt to use the
                // filters or search.
                if (!filtered) {
                    String txt = SchooxUtils.translate("No employees found");
                    emptyButton.setText(txt);
                } else {
                    String txt = SchooxUtils.translate("Please choose the organization filters or the search field to find members of your Academy.");
                    emptyButton.setText(txt);
                }

            } else {
                adapter.setHasMore(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads on a fresh start, and after recreation whenever a callback is available.
        if (savedInstanceState == null || callback != null) {
            if (getArguments().getBoolean("showHeader")) {
                callback.onShowHeaderMembers(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                callback.onRequestMemberList(this);
            }
        }
    }

    /**
     * Requests the same list as onActivityCreated when an "update-ojt" broadcast arrives, and
     * ignores the broadcast when no callback can be found.
     */
    private BroadcastReceiver memberStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("updateMemberStatusReceiver");

            if (callback == null) {
                if (getParentFragment() instanceof MembersCallback) {
                    callback = (MembersCallback) getParentFragment();
                } else {
                    return;
                }
            }

            if (getArguments().getBoolean("showHeader")) {
                callback.onShowHeaderMembers(JobTrainingMembersFragment.this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));

            } else {
                callback.onRequestMemberList(JobTrainingMembersFragment.this);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set here rather than in onCreateView. headerButton exists only when the
        // header is shown, and both listeners report clicks with the unit type.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    callback.onHeaderClicked(JobTrainingMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }

        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    callback.onHeaderClicked(JobTrainingMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }

    }

    /**
     * Implemented by the host to load data and react to taps. Each load request passes the
     * fragment itself, whose showLoading and showMembers accept the results.
     */
    public interface MembersCallback extends Serializable {
        void onRequestMemberList(JobTrainingMembersFragment fragment);

        void onOpenUnitMembers(JobTrainingMembersFragment fragment, TrainingOption unit, int type, int offset);

        void onMemberClick(TrainingTrainee trainee);

        void onHeaderClicked(JobTrainingMembersFragment fragment, int type);

        void onShowHeaderMembers(JobTrainingMembersFragment fragment, TrainingOption unit, int type);
    }

}
