/*
 * Shows a pageable list of members awaiting enrollment, either for one unit with a header naming
 * it or for everyone, while the hosting activity does all loading through EnrollRequestsListener.
 * onAttach captures that activity and onActivityCreated asks it to load. The activity answers by
 * calling showMembers, then appendMembers for later pages or removeMember after handling a
 * request. The view starts in a loading state and switches to the list or to an empty-state button
 * once data arrives. Tapping a member adds it to a selection list handed in by newInstance, kept
 * across recreation in the saved state and reported to the activity by size.
 */
package core.schoox.course_card.enrollRequests;

import android.content.Context;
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

import core.schoox.job_training.TrainingOption;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.CategoryFragment;

import java.util.ArrayList;

public class EnrollRequestsFragment extends CategoryFragment implements EnrollRequestAdapter.OnRequestClickListener {
    /**
     * Set by showMembers and appendMembers; while false, load-more requests are not sent to the
     * listener.
     */
    private boolean hasMore;
    private RelativeLayout headerLayout;
    private ImageButton closeButton;
    private TextView titleView;
    private ImageView iconView;
    private Button emptyButton;
    private ProgressBar progressBar;
    private LoadMoreListView listView;
    private EnrollRequestsListener listener;
    /**
     * Stays null until showMembers receives a non-empty list, which is then held by reference and
     * grown in place by appendMembers.
     */
    private ArrayList<EnrollMember> members;
    /**
     * Mutated in place by showRequestOptions, so the list passed to newInstance sees every
     * selection added here.
     */
    private ArrayList<EnrollMember> selectedMembers;
    private EnrollRequestAdapter adapter;
    private int columnCount = 1;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EnrollRequestsFragment() {
    }

    /**
     * The selection list goes straight into the field rather than the arguments, so after
     * recreation it comes back only from the saved state in onCreate; showUnits is stored under
     * the showHeader key that puts this fragment in unit mode.
     */
    public static EnrollRequestsFragment newInstance(int columnCount, boolean showUnits, TrainingOption selectedUnit, int type, ArrayList<EnrollMember> selectedMembers, boolean singleSelection) {
        EnrollRequestsFragment fragment = new EnrollRequestsFragment();
        fragment.selectedMembers = selectedMembers;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showUnits);
        args.putSerializable("unit", selectedUnit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    public void dismissSelf(){
        // Any exception from the removal, for example when the fragment is no longer attached to a
        // manager, is logged instead of thrown.
        try{
            getFragmentManager().beginTransaction().remove(this).commit();

        }catch (Exception e){
            SchooxUtils.logError(e);
        }
    }

    /**
     * Scans every member and keeps the last one with a matching id, then removes just that entry;
     * an unknown id leaves the list unchanged but still refreshes the empty state.
     */
    public void removeMember(long memberId) {
        EnrollMember tempMember = null;
        for (EnrollMember m : members) {
            if (m.id == memberId) {
                tempMember = m;
            }
        }
        if (tempMember != null) {
            members.remove(tempMember);

        }
        refreshEmptyState();
    }

    @Override
    public boolean getUserVisibleHint() {
        // Querying the hint also refreshes the list; the cast expects the adapter to be wrapped in
        // a HeaderViewListAdapter, and any failure is only logged.
        try {
            if (listView != null && listView.getAdapter() != null) {
                ((EnrollRequestAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }

        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unit mode loads the members of the serialized unit with its type; otherwise every member
        // is requested.
        if (getArguments().getBoolean("showHeader")) {
            listener.loadUnitMembers(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            listener.loadAllMembers(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof EnrollRequestsListener) {
            listener = (EnrollRequestsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the selection, since the field set by newInstance does not survive recreation
        // of the fragment.
        if (savedInstanceState != null) {
            selectedMembers = (ArrayList<EnrollMember>) savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(LayoutIds.fragment_enroll_requests, container, false);
        headerLayout = (RelativeLayout) view.findViewById(ViewIds.unitsHeaderLayout);
        // Close button, title and icon are looked up only in unit mode; otherwise they stay null,
        // which onStart checks before wiring clicks.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            closeButton = (ImageButton) view.findViewById(ViewIds.closeButton);
            titleView = (TextView) view.findViewById(ViewIds.titleView);
            titleView.setTypeface(SchooxUtils.typeface);
            titleView.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());

            iconView = (ImageView) view.findViewById(ViewIds.imageView);
            // Type 2 gets one icon and every other type gets the other.
            if (getArguments().getInt("type") == 2)
                iconView.setImageResource(DrawableIds.tag_c_back);
            else
                iconView.setImageResource(DrawableIds.unit_blue);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        emptyButton = (Button) view.findViewById(ViewIds.emptyButton);
        emptyButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableIds.search_enroll, 0, 0);
        emptyButton.setTypeface(SchooxUtils.typeface);

        // Starts with only the progress bar showing, until data arrives or the check below finds
        // members already held.
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        listView = (LoadMoreListView) view.findViewById(ViewIds.list);
        listView.setVisibility(View.GONE);

        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the count already loaded, so with 20 members the next request
                // starts at 20, and the type falls back to -1 if absent; when no more pages exist
                // the load-more indicator is simply closed.
                if (hasMore)
                    listener.loadMoreUnitMembers(EnrollRequestsFragment.this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                else
                    listView.onLoadMoreComplete();
            }
        });

        // When the view is rebuilt with members already held, for example on return from the back
        // stack, the list or empty state is restored without reloading; a null list leaves the
        // loading state in place.
        if (members != null && members.size() > 0) {
            adapter = new EnrollRequestAdapter(getContext(), members, this);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        } else if (members != null && members.size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity after detaching.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected", selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Header and close button both ask the listener to close this unit's panel with its type;
        // each is wired only when its unit-mode view was found.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.closeUnitMembers(EnrollRequestsFragment.this, getArguments().getInt("type"));

                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.closeUnitMembers(EnrollRequestsFragment.this, getArguments().getInt("type"));

                }
            });
        }

    }

    /**
     * Does nothing until an adapter is set. The plain cast is tried first; when the list wraps its
     * adapter for headers or footers that cast fails and the wrapped adapter is refreshed instead.
     * Unlike showMembers, the hidden view here becomes INVISIBLE and keeps its space.
     */
    public void refreshEmptyState(){
        if (listView != null && listView.getAdapter() != null) {
            try{
                ((EnrollRequestAdapter) listView.getAdapter()).notifyDataSetChanged();
            }catch (Exception e){
                ((EnrollRequestAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
            emptyButton.setVisibility(members.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            listView.setVisibility(members.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            emptyButton.setText(SchooxUtils.translate("No Pending Enrollment Requests"));
        }
    }

    /**
     * Adds the next page to the held list, updates hasMore for the following load-more call,
     * closes the load-more indicator and refreshes the adapter with the same two-step cast as
     * refreshEmptyState; members must already be non-null from showMembers.
     */
    public void appendMembers(ArrayList<EnrollMember> newMembers, boolean hasMore) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);

        this.hasMore = hasMore;
        members.addAll(newMembers);
        if (listView != null)
            listView.onLoadMoreComplete();
        try{
            ((EnrollRequestAdapter) listView.getAdapter()).notifyDataSetChanged();
        }catch (Exception e){
            ((EnrollRequestAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Replaces the held list only when the result is non-empty, building a new adapter over it; an
     * empty result keeps any earlier members and shows the empty button, whose text depends on
     * hintToSelect.
     */
    public void showMembers(ArrayList<EnrollMember> members, boolean hasMore, boolean hintToSelect) {
        progressBar.setVisibility(View.GONE);
        this.hasMore = hasMore;
        if (members.size() > 0) {
            this.members = members;
            if (listView != null) {
                adapter = new EnrollRequestAdapter(getContext(), this.members, this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
            emptyButton.setVisibility(View.GONE);


        } else {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            if (!hintToSelect)
                emptyButton.setText(SchooxUtils.translate("No Pending Enrollment Requests"));
            else
                emptyButton.setText(SchooxUtils.translate("Select unit or use search to find employees"));
        }
    }

    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the tapped member unless one with the same id is already selected; in single-selection
     * mode earlier picks are cleared first, so with A selected, tapping B leaves just B. Tapping a
     * selected member changes nothing, yet the count and the tap are still reported.
     */
    @Override
    public void showRequestOptions(EnrollMember member) {
        boolean alreadySelected = false;
        for (EnrollMember m : selectedMembers) {
            if (m.id == member.id) {
                alreadySelected = true;
            }
        }
        if (!alreadySelected) {
            if (getArguments() != null && getArguments().getBoolean("singleSelection"))
                selectedMembers.clear();
            selectedMembers.add(member);
        }
        listener.setSelectedSize(selectedMembers.size());
        listener.showRequestOptions(member);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface EnrollRequestsListener {
        void loadAllMembers(EnrollRequestsFragment fragment);

        void loadUnitMembers(EnrollRequestsFragment fragment, TrainingOption selectedUnit, int type);

        /**
         * The offset is the number of members already loaded.
         */
        void loadMoreUnitMembers(EnrollRequestsFragment fragment, TrainingOption selectedUnit, int type, int offset);

        void showRequestOptions(EnrollMember member);

        void setSelectedSize(int selected);

        void closeUnitMembers(EnrollRequestsFragment fragment, int type);
    }
}
