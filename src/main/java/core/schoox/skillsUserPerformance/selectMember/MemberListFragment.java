/*
 * Shows the members of one unit or job, or a general member list, in a load-more list, and reports
 * taps back to the host activity, which must implement OnMemberListInteractionListener. onAttach
 * captures the host and onActivityCreated asks it to load data; the host then drives the screen
 * through showLoading, showMembers and appendMembers. Scrolling to the end asks the host for the
 * next page, using the current member count as the offset. Picking a member adds it to
 * selectedMembers, the list handed in by newInstance and shared by reference with the caller, and
 * the host is told the new count and the added member. The selection survives recreation through
 * the saved instance state.
 */
package core.schoox.skillsUserPerformance.selectMember;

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

import androidx.fragment.app.Fragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.RatingType;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnMemberListInteractionListener}
 * interface.
 */
public class MemberListFragment extends Fragment implements MemberListAdapter.MemberClickListener {

    /**
     * Bundle key for the column count, which onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private OnMemberListInteractionListener listener;
    private LoadMoreListView listView;
    private MemberListAdapter adapter;
    private ProgressBar progressBar;
    private Button emptyText;
    /**
     * Members currently shown; null until showMembers gets a non-empty list, and kept when the
     * view is destroyed so onCreateView can rebuild the list from it.
     */
    private ArrayList<TrainingEvaluation> members;
    /**
     * Members picked so far. This is the same list object the caller passed to newInstance, so
     * additions made here are seen by that caller too.
     */
    private ArrayList<TrainingEvaluation> selectedMembers;
    private RelativeLayout headerLayout;
    private TextView titleView;
    private ImageView iconView;
    private ImageButton filterButton;
    /**
     * Whether the host reported more pages; onLoadMore checks it before asking for another page.
     */
    private boolean hasMore;
    private RatingType hostCallback;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemberListFragment() {

    }

    /**
     * The selected list is held in a field, not in the arguments, so after the system recreates
     * the fragment it comes back only through the "selected" entry restored in onCreate. The
     * header flag, unit, type and selection mode travel in the arguments.
     */
    @SuppressWarnings("unused")
    public static MemberListFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit, int type, ArrayList<TrainingEvaluation> members, boolean singleSelection) {
        MemberListFragment fragment = new MemberListFragment();
        fragment.selectedMembers = members;
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection",singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends without checking for duplicates, so picking the same member twice counts it twice.
     * The host receives the new count before it receives the member itself.
     */
    @Override
    public void onMemberSelected(TrainingEvaluation member) {
        selectedMembers.add(member);
        listener.onMemberCountChanged(selectedMembers.size());
        listener.onMemberAdded(member);
    }

    /**
     * Redraws the list's rows as a side effect whenever visibility is queried. Any failure is
     * logged, and the base value is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try{
            if(listView != null && listView.getAdapter() != null){
                refreshAdapter();
            }
        }
        catch(Exception e){
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();

    }

    public void refreshAdapter(){
        if(listView != null && listView.getAdapter() != null){
            // ListView wraps its adapter in a HeaderViewListAdapter when header or footer views
            // are present. In that case the direct cast throws, and the wrapped MemberListAdapter
            // is notified instead.
            try {
                ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            catch (Exception e){
                ((MemberListAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void removeSelf(){
        try{
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        catch(Exception e){
            SchooxUtils.logError(e);
        }
    }

    public void setHostCallback(RatingType hostCallback) {
        this.hostCallback = hostCallback;
    }

    /**
     * Adds the next page to the existing list, so showMembers must already have set a non-empty
     * members list. The list's loading state is then ended and the rows are redrawn, using the
     * same cast fallback as refreshAdapter.
     */
    public void appendMembers(ArrayList<TrainingEvaluation> members, boolean hasMore){
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        this.hasMore = hasMore;
        this.members.addAll(members);
        if(listView != null) {
            listView.onLoadMoreComplete();
        }
        try{((MemberListAdapter)listView.getAdapter()).notifyDataSetChanged();}
        catch(Exception e){((MemberListAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();}
    }

    /**
     * A non-empty list replaces the shown list and gets a new adapter. An empty list hides the
     * list and picks the message by onSearch: false gives "No members found", true gives the
     * search hint.
     */
    public void showMembers(ArrayList<TrainingEvaluation> members, boolean hasMore, boolean onSearch){
        progressBar.setVisibility(View.GONE);

        this.hasMore = hasMore;
        if(members.size() > 0){
            // The reference is kept rather than copied, so later appendMembers calls grow this
            // same list.
            this.members = members;
            if(listView != null){
                adapter = new MemberListAdapter(getContext(), this.members,this, hostCallback);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
            emptyText.setVisibility(View.GONE);
        }
        else{
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            if(!onSearch){
                emptyText.setText(SchooxUtils.translate("No members found"));
            }
            else{
                emptyText.setText(SchooxUtils.translate("Select unit or use search to find members"));
            }
        }
    }

    /**
     * Triggers the first load. A header fragment asks for the members of its unit and type; any
     * other fragment asks the host for the general list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(this.getArguments().getBoolean("showHeader")) {
            listener.loadHeaderMembers(this, (TrainingOption) this.getArguments().getSerializable("unit"), this.getArguments().getInt("type"));
        }
        else {
            listener.loadMembers(this);
        }
    }

    /**
     * Only a host activity that implements the listener is accepted; any other context fails with
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMemberListInteractionListener) {
            listener = (OnMemberListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Restores the selection saved by onSaveInstanceState, replacing the list set by newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            selectedMembers = (ArrayList)savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * The view starts in the loading state unless members survived from an earlier view, in which
     * case the list or the empty button is shown directly. The header with title and icon appears
     * only for header fragments: type 2 gets the job icon, and any other type gets the unit icon.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentMemberList, container, false);

        headerLayout = (RelativeLayout)view.findViewById(ViewIds.header);
        if(this.getArguments().getBoolean("showHeader")){
            headerLayout.setVisibility(View.VISIBLE);
            filterButton = (ImageButton)view.findViewById(ViewIds.headerButton);
            titleView = (TextView)view.findViewById(ViewIds.title);
            titleView.setTypeface(SchooxUtils.typeface);
            titleView.setText(((TrainingOption)getArguments().getSerializable("unit")).getLabel());
            iconView = (ImageView)view.findViewById(ViewIds.icon);

            if(this.getArguments().getInt("type") == 2){
                iconView.setImageResource(DrawableIds.jobIcon);
            }
            else{
                iconView.setImageResource(DrawableIds.unitIcon);
            }
        }
        else{
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar)view.findViewById(ViewIds.progressBar);
        emptyText = (Button)view.findViewById(ViewIds.emptyButton);
        emptyText.setTypeface(SchooxUtils.typeface);

        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        listView = (LoadMoreListView)view.findViewById(ViewIds.list);
        listView.setVisibility(View.GONE);

        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With more pages, the offset is the count already loaded: after 20 members, the
                // request asks from offset 20. Without more pages, the loading state is ended at
                // once.
                if(hasMore){
                    listener.loadMoreMembers(MemberListFragment.this, (TrainingOption)getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                }
                else{
                    listView.onLoadMoreComplete();
                }
            }
        });

        if(members != null && members.size() > 0){

            adapter = new MemberListAdapter(getContext(), members,this, hostCallback);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        else if(members != null && members.size() == 0){
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The host reference is cleared here and set again by the next onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Saves the shared selection list so that onCreate can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected", this.selectedMembers);
    }

    /**
     * The header and its filter button both report the same click, passing this fragment's type.
     * filterButton exists only for header fragments, and both listeners are set again on every
     * start.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(headerLayout != null){
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onMembersHeaderClicked(MemberListFragment.this,
                            getArguments().getInt("type"));
                }
            });
        }

        if(filterButton != null){
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onMembersHeaderClicked(MemberListFragment.this,
                            getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * Switches to the spinner; the view must already have been created.
     */
    public void showLoading(){
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMemberListInteractionListener {
        void onMembersHeaderClicked(MemberListFragment fragment, int type);
        void loadHeaderMembers(MemberListFragment fragment, TrainingOption unit, int type);
        void onMemberAdded(TrainingEvaluation member);
        void onMemberCountChanged(int count);
        /**
         * offset is the number of members already loaded into this fragment.
         */
        void loadMoreMembers(MemberListFragment fragment, TrainingOption unit, int type, int offset);
        void loadMembers(MemberListFragment fragment);
    }
}
