/*
 * Shows a paged list of members, either of one unit (with a header) or of all members, and leaves
 * every fetch and every pick to a MemberPickerListener. The listener fetches data and calls back
 * showLoading and showMembers on this fragment. showMembers replaces the list held in selected for
 * page 0 and appends to it for other pages, then re-inits EmployeeResultsAdapter. A scroll
 * listener calls loadMore near the end of the list, and the adapter footer flags a request in
 * flight until showMembers turns it off. The list and hasMore are saved with the instance state
 * and shown again after recreation instead of being reloaded.
 */
package core.schoox.dashboard.employees.vignette;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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
 * Implements EmployeeSelectionListener so the adapter reports row taps here, and they are
 * forwarded to the picker listener.
 */
public class MemberSelectionFragment extends Fragment implements EmployeeResultsAdapter.EmployeeSelectionListener {

    private int columnCount = 1;
    /**
     * Set by newInstance, or in onAttach when the parent fragment implements the interface;
     * onDetach sets it back to null.
     */
    private MemberPickerListener listener;
    private EmployeeResultsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button emptyButton;
    private TextView titleView;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private ImageView typeIcon;
    private boolean singleSelection;
    /**
     * Holds the members the adapter displays: page 0 results replace it and later pages are
     * appended; it is saved in onSaveInstanceState.
     */
    private List<VignetteParticipant> selected;
    /**
     * Set from each result; forced to false after a failed or empty page, and loadMore does
     * nothing while it is false.
     */
    private boolean hasMore;

    private Context context;

    /**
     * Fetches only when no request is pending (footer off) and more pages exist. Turning the
     * footer on blocks repeat calls from further scroll events until showMembers clears it. The
     * offset is the item count at scroll time, and a missing type argument reads as -1.
     */
    private void loadMore(int offset) {
        if (!adapter.isFooterEnabled() && hasMore) {
            adapter.setFooterEnabled(true);
            adapter.notifyDataSetChanged();
            listener.loadUnitMembersPage(
                    this,
                    (TrainingOption) getArguments().getSerializable("unit"),
                    getArguments().getInt("type", -1),
                    offset
            );
        }
    }

    /**
     * The selected list and the listener are stored in fields rather than in the arguments bundle.
     * After recreation, selected comes back from saved state in onCreate and the listener only
     * comes back from a parent fragment in onAttach.
     */
    public static MemberSelectionFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit, int type, List<VignetteParticipant> selected, boolean singleSelection, MemberPickerListener listener) {
        MemberSelectionFragment fragment = new MemberSelectionFragment();
        fragment.selected = selected;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each query of the visibility hint also refreshes the adapter; any exception is logged and
     * the base value is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null)
                ((EmployeeResultsAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    public void refreshAdapter() {
        if (recyclerView != null && recyclerView.getAdapter() != null)
            ((EmployeeResultsAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Removes this fragment through its own transaction; any exception the transaction throws is
     * logged rather than passed on.
     */
    public void dismissFragment() {
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Showing the spinner hides both the list and the empty button. Hiding it only hides the
     * spinner and leaves showMembers to choose between the list and the empty button.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else progressBar.setVisibility(View.GONE);
    }

    /**
     * A null list means the load failed: a network error is shown and paging stops. On page 0 the
     * empty button takes the list's place; on later pages only the footer is removed and the rows
     * already loaded stay.
     */
    public void showMembers(List<VignetteParticipant> participants, boolean hasMore, boolean filtered, int page) {
        if (participants == null) {
            SchooxUtils.showNetworkError(getActivity());
            this.hasMore = false;
            if (page == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else if (adapter != null) {
                adapter.setFooterEnabled(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        this.hasMore = hasMore;
        // The adapter is created on the first non-null result.
        if (adapter == null) {
            adapter = new EmployeeResultsAdapter();
            recyclerView.setAdapter(adapter);
        }
        if (!participants.isEmpty()) {
            emptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setFooterEnabled(false);
            // Page 0 replaces the list and any other page appends to it. For example, 20 members
            // on page 0 and 20 on page 20 give a 40-item list, and adapter.init receives all of
            // it.
            if (page == 0) selected = participants;
            else selected.addAll(participants);
            adapter.init(getActivity(), selected, this);
        } else {
            // An empty page ends paging, even if the caller reported more.
            this.hasMore = false;
            if (page == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // filtered swaps the "No employees found" text for a prompt to choose filters or
                // use the search field.
                if (!filtered) {
                    String msg = SchooxUtils.translate("No employees found");
                    emptyButton.setText(msg);
                } else {
                    emptyButton.setText(SchooxUtils.translate("Please choose the organization filters or the search field to find members of your Academy."));
                }
            } else {
                adapter.setFooterEnabled(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Members are loaded on a fresh start, or after recreation when no members were saved;
        // otherwise the selection restored in onCreate is kept instead.
        if (savedInstanceState == null || selected == null || selected.isEmpty()) {
            // The showHeader argument decides between loading one unit's members and loading all
            // members.
            if (getArguments().getBoolean("showHeader")) {
                listener.loadUnitMembers(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                listener.loadAllMembers(this);
            }
        } else {
            // The restored list is shown as page 0 with filtered false, so it replaces the list
            // without appending.
            showLoading(false);
            showMembers(selected, hasMore, false, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;

        // A parent fragment that implements the interface takes precedence over a listener passed
        // to newInstance.
        if (getParentFragment() instanceof MemberPickerListener) {
            listener = (MemberPickerListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        if (savedInstanceState != null)
            selected = (ArrayList<VignetteParticipant>) savedInstanceState.getSerializable("selected");
        if (savedInstanceState != null)
            hasMore = savedInstanceState.getBoolean("hasMore", false);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        // The spinner starts visible and the list waits for the first showMembers call.
        View view = inflater.inflate(LayoutIds.fragment_member_selection, container, false);
        headerLayout = (RelativeLayout) view.findViewById(ViewIds.header_layout);
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = (ImageButton) view.findViewById(ViewIds.back_button);
            titleView = (TextView) view.findViewById(ViewIds.title_text);
            titleView.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());
            typeIcon = (ImageView) view.findViewById(ViewIds.type_icon);
            // Type 2 gets its own icon and every other type gets the default icon.
            if (getArguments().getInt("type") == 2) typeIcon.setImageResource(DrawableIds.unit_type_two_icon);
            else typeIcon.setImageResource(DrawableIds.unit_default_icon);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        emptyButton = (Button) view.findViewById(ViewIds.no_members_button);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        LinearLayoutManager l = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(l);

        // Requests the next page once the list is scrolled close to its end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int currentItems = l.getItemCount();

                // Five items of lookahead: with 30 items and the last visible position at 25, 30
                // <= 30 holds and loadMore(30) runs.
                if (currentItems <= l.findLastVisibleItemPosition() + 5) {
                    if (!adapter.isFooterEnabled()) loadMore(currentItems);
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so callbacks from the listener need a fresh attach.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires selected to be a Serializable list.
        outState.putSerializable("selected", (Serializable) selected);
        outState.putBoolean("hasMore", hasMore);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tapping the whole header or just the back button both ask the listener to close with
        // this fragment's type; the click listeners are attached again on every start.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onCloseRequested(MemberSelectionFragment.this, getArguments().getInt("type"));
                }
            });
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onCloseRequested(MemberSelectionFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    @Override
    public void onEmployeeSelected(VignetteParticipant item) {
        listener.onMemberSelected(item);
    }

    /**
     * The load methods receive the fragment so the implementer can call showLoading and
     * showMembers on it when data arrives; loadUnitMembersPage gets the item offset from loadMore
     * as its page value.
     */
    public interface MemberPickerListener extends Serializable {

        void onCloseRequested(MemberSelectionFragment fragment, int type);

        void loadUnitMembers(MemberSelectionFragment fragment, TrainingOption unit, int type);

        void loadUnitMembersPage(MemberSelectionFragment fragment, TrainingOption unit, int type, int page);

        void loadAllMembers(MemberSelectionFragment fragment);

        void onMemberSelected(VignetteParticipant item);
    }

}
