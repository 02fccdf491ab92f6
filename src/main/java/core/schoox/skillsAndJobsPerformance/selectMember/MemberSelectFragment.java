/*
 * Shows a pageable member list for a unit or job header, or a list of members alone, and records
 * the members the user taps. The host activity implements MemberSelectListener: onActivityCreated
 * asks it for data, and it answers through showLoading, showMembers and appendMembers. Each scroll
 * to the end calls onLoadMore with the current member count as the offset, until hasMore turns
 * false. Taps are appended to the selectedMembers list passed in by reference, which is carried
 * across recreation through the saved-instance bundle. The show and append methods use the views
 * directly, so they need onCreateView to have run.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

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

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.RatingType;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

public class MemberSelectFragment extends CategoryFragment implements MemberListAdapter.MemberClickListener {

    private int columnCount = 1;
    private MemberSelectListener listener;
    private LoadMoreListView memberListView;
    private RelativeLayout headerLayout;
    private TextView unitNameView;
    private ImageView unitIconView;
    /**
     * Null until showMembers receives a non-empty list; onCreateView uses it to rebuild the list
     * when the view is recreated.
     */
    private ArrayList<MemberItem> members;
    /**
     * The same list object the caller passed to newInstance, so additions made here are visible to
     * that caller.
     */
    private ArrayList<MemberItem> selectedMembers;
    private MemberListAdapter adapter;
    private ProgressBar progressBar;
    private Button emptyView;
    /**
     * Set by the latest showMembers or appendMembers call; once it is false, the load-more
     * listener stops requesting pages.
     */
    private boolean hasMore;
    private ImageButton closeButton;
    /**
     * Passed to each new MemberListAdapter, so it must be set before showMembers for the adapter
     * to receive it.
     */
    private RatingType handler;

    public MemberSelectFragment() {
    }

    /**
     * The display options go into the arguments bundle, but selectedMembers is kept only in a
     * field. After recreation it therefore comes back solely through onSaveInstanceState and
     * onCreate.
     */
    public static MemberSelectFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit , int type, ArrayList<MemberItem>  selectedMembers, boolean singleSelection) {
        MemberSelectFragment fragment = new MemberSelectFragment();
        fragment.selectedMembers = selectedMembers;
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
     * Removes this fragment in its own transaction; any exception from the transaction is logged
     * rather than thrown.
     */
    public void dismissFragment(){
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        }catch (Exception e){
            SchooxUtils.logError(e);
        }
    }
    public void setHandler(RatingType handler){
        this.handler = handler;
    }

    /**
     * Adds a further page to the list already shown. addAll and getAdapter are called without
     * checks, so showMembers must already have set this.members and an adapter.
     */
    public void appendMembers (ArrayList<MemberItem> members, boolean hasMore){
        memberListView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        this.hasMore = hasMore;
        this.members.addAll(members);
        if(memberListView !=  null){
            // Clears the list's loading state so a later scroll can request another page.
            memberListView.onLoadMoreComplete();
        }
        // The list may return its adapter wrapped in a HeaderViewListAdapter; then the cast throws
        // and the wrapped MemberListAdapter is notified instead.
        try{
            ((MemberListAdapter)memberListView.getAdapter()).notifyDataSetChanged();

        }catch (Exception e){
            ((MemberListAdapter)((HeaderViewListAdapter)memberListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

        }

    }

    /**
     * Shows the first page. A non-empty list replaces this.members and gets a fresh adapter. An
     * empty list leaves this.members unchanged and shows the message button instead: the search
     * hint when showSearchHint is true, "No members found" otherwise.
     */
    public void showMembers(ArrayList<MemberItem> members, boolean hasMore, boolean showSearchHint) {
        progressBar.setVisibility(View.GONE);
        this.hasMore = hasMore;
        if (members.size() > 0) {
            this.members = members;
            if (memberListView != null) {
                adapter = new MemberListAdapter(getContext(), this.members, this, handler);
                memberListView.setAdapter(adapter);
                memberListView.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);

        } else {
            memberListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if(!showSearchHint) {
                emptyView.setText(SchooxUtils.translate("No members found"));
            }else{
                emptyView.setText(SchooxUtils.translate("Select unit or use search to find members"));

            }
        }
    }

    /**
     * Leaves only the spinner visible while a page is pending.
     */
    public void showLoading(){
        memberListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMemberSelected(MemberItem member) {
        // Appends without checking for duplicates, so tapping the same member twice adds it twice
        // and the reported count grows each time.
        selectedMembers.add(member);
        listener.onCountChanged(selectedMembers.size());
        listener.onMemberAdded(member);
    }

    /**
     * Refreshes the list whenever the visibility hint is read. refreshAdapter retries a wrapped
     * adapter through the HeaderViewListAdapter.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (memberListView != null && memberListView.getAdapter() != null) {
                refreshAdapter();

            }
        }catch (Exception e){
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header option decides what the host receives: the unit and type with a header, or
        // only this fragment without one.
        if (getArguments().getBoolean("showHeader")) {
            listener.onShowUnitHeader(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        }
        else {
            listener.onMembersOnly(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once unless the host activity implements MemberSelectListener.
        if (context instanceof MemberSelectListener) {
            listener = (MemberSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the selection saved by onSaveInstanceState, the only source of that list after
        // recreation.
        if (savedInstanceState != null) {
            this.selectedMembers = (ArrayList<MemberItem>) savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_member_select, container, false);
        headerLayout = ( RelativeLayout) root.findViewById(ViewIds.unit_header);
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);


            closeButton = (ImageButton) root.findViewById(ViewIds.close_button);
            unitNameView = (TextView) root.findViewById(ViewIds.unit_name);
            unitNameView.setTypeface(SchooxUtils.typeface);
            unitNameView.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());

            unitIconView = root.findViewById(ViewIds.unit_icon);

            // Type 2 shows the job icon; every other type shows the unit icon.
            if (getArguments().getInt("type") == 2) {
                unitIconView.setImageResource(DrawableIds.ic_job);
            } else {
                unitIconView.setImageResource(DrawableIds.ic_unit);

            }
        }else{
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = root.findViewById(ViewIds.progress_bar);
        emptyView = root.findViewById(ViewIds.empty_members_button);
        emptyView.setTypeface(SchooxUtils.typeface);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        memberListView = (LoadMoreListView) root.findViewById(ViewIds.list);
        memberListView.setVisibility(View.GONE);


        // The offset is members.size(): after 20 loaded members, the next request starts at 20.
        // When hasMore is false, the loading state is cleared at once so the list does not stay in
        // it.
        memberListView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {

                    listener.onLoadMore(MemberSelectFragment.this, (TrainingOption)getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size() );

                }else{
                    memberListView.onLoadMoreComplete();
                }
            }
        });

        // Restores the list if members were shown before the view was recreated. While members is
        // still null, the spinner stays until the host calls showMembers.
        if (members != null && members.size() > 0) {
            adapter = new MemberListAdapter(getContext(), this.members, this,this.handler);
            memberListView.setAdapter(adapter);
            memberListView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if( members !=null && members.size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            memberListView.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that a detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the selection across recreation, because newInstance stored it only in a field.
        outState.putSerializable("selected", selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header and the close button report the same onUnitHeaderClicked event with this
        // fragment's type.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onUnitHeaderClicked(MemberSelectFragment.this, getArguments().getInt("type"));
                }
            });
        }
        // closeButton is looked up only when the header is shown, so it is null otherwise.
        if(closeButton !=null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onUnitHeaderClicked(MemberSelectFragment.this, getArguments().getInt("type"));

                }
            });
        }
    }

    public void refreshAdapter() {
        // Does nothing until the list has an adapter.
        if (memberListView != null && memberListView.getAdapter() != null) {
            try {
                ((MemberListAdapter) memberListView.getAdapter()).notifyDataSetChanged();
            }catch (Exception e){
                ((MemberListAdapter)((HeaderViewListAdapter)memberListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Host callbacks. The fragment asks for data through onShowUnitHeader, onMembersOnly and
     * onLoadMore, and reports selections and header taps through the rest.
     */
    public interface MemberSelectListener {
        void onLoadMore(MemberSelectFragment instance, TrainingOption option, int type, int offset);

        void onShowUnitHeader(MemberSelectFragment instance, TrainingOption option, int type);

        void onMembersOnly(MemberSelectFragment instance);

        void onCountChanged(int count);

        void onMemberAdded(MemberItem user);

        void onUnitHeaderClicked(MemberSelectFragment instance, int type);
    }



}
