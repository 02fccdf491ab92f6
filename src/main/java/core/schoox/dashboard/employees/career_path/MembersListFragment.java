/*
 * Displays a vertical, paged list of career-path members with a spinner, an empty-state button and
 * an optional header for a unit. Loading runs through a MembersListener, normally the parent
 * fragment: onActivityCreated asks for the first page, scrolling near the end asks for the next
 * one through loadMore, and the listener answers by calling setLoading and showMembers. The
 * adapter's footer flag also marks a page request in flight and is cleared by showMembers. The
 * current list is saved in instance state and shown again after recreation instead of being
 * requested.
 */
package core.schoox.dashboard.employees.career_path;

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
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MembersListFragment extends Fragment implements CareerPathMembersAdapter.OnMemberClickListener
{
    private Context context;
    private TextView titleView;
    private Button emptyView;
    private ImageView iconView;
    private ImageButton backButton;
    private RelativeLayout headerLayout;
    private CareerPathMembersAdapter adapter;
    private int columnCount = 1;
    /**
     * Set by showMembers; false after a null or empty result, which stops loadMore from asking for
     * more pages.
     */
    private boolean hasMore;
    private ProgressBar progressBar;

    private boolean singleSelection;
    /**
     * Set by newInstance, taken from the parent fragment in onAttach after recreation, and cleared
     * in onDetach.
     */
    private MembersListFragment.MembersListener listener;
    private RecyclerView recyclerView;

    /**
     * Replaced by each first page and extended in place by later pages; saved and restored under
     * the key "selected".
     */
    private List<CareerPathMember> members;

    /**
     * Only one page request is in flight at a time: the footer is shown before the listener is
     * called, and showMembers hides it when the answer arrives. position is the list's item count
     * at that moment and is passed on as the page value.
     */
    private void loadMore(int position) {
        if(!adapter.isShowFooter() && hasMore)
        {
            adapter.setShowFooter(true);
            adapter.notifyDataSetChanged();

            listener.loadMembersPage(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), position);
        }
    }

    /**
     * members and listener are held in fields, not in the arguments, so after recreation they come
     * back from saved state and from onAttach instead.
     */
    public static MembersListFragment newInstance(int columnCount, boolean hasHeader, TrainingOption unit, int type, List<CareerPathMember> members, boolean singleSelection, MembersListener listener) {
        MembersListFragment fragment = new MembersListFragment();
        fragment.members = members;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", hasHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onMemberClick(CareerPathMember member) {
        listener.openMember(member);
    }

    /**
     * Redraws the list each time the visibility hint is read; a failure is logged and the hint is
     * still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if(recyclerView != null && recyclerView.getAdapter() != null) {
                ((CareerPathMembersAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        }
        catch (Exception ex){
            SchooxUtils.logError(ex);
        }
        return super.getUserVisibleHint();
    }

    public void refresh(){
        if(recyclerView != null && recyclerView.getAdapter() != null) {
            ((CareerPathMembersAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Removes this fragment from the manager it was added to; an exception from the commit, such
     * as one thrown after state was saved, is logged rather than thrown.
     */
    public void removeFromParent(){
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        catch (Exception ex){
            SchooxUtils.logError(ex);
        }
    }

    /**
     * Turning loading off only hides the spinner; showMembers decides whether the list or the
     * empty view shows.
     */
    public void setLoading(boolean loading){
        if(loading){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else{
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Page 0 is a first page that replaces the list, any other value a further page. A null list
     * is reported as a network error; an empty list ends paging and, for a first page, shows the
     * empty view with a message chosen by showMessage.
     */
    public void showMembers(List<CareerPathMember> members, boolean hasMore, boolean showMessage, int page){
        if(members == null) {
            SchooxUtils.showNetworkError(getActivity());
            this.hasMore = false;
            if(page == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else if(adapter != null) {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        this.hasMore = hasMore;
        // Created on the first non-null result and reused for every later page.
        if(adapter == null) {
            adapter = new CareerPathMembersAdapter();
            recyclerView.setAdapter(adapter);
        }
        if(!members.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setShowFooter(false);
            if(page == 0) {
                this.members = members;
            }
            else{
                // A further page extends the current list in place before it is handed to the
                // adapter again.
                this.members.addAll(members);
            }
            adapter.setData(getActivity(), this.members, this);
        }
        else{
            this.hasMore = false;
            if(page == 0){
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // When showMessage is true the empty view asks the user to pick filters or search
                // instead of saying nothing was found.
                if (!showMessage) {
                    String messageTxt = SchooxUtils.translate("No employees found");
                    emptyView.setText(messageTxt);
                } else {
                    emptyView.setText(SchooxUtils.translate("Please choose the organization filters or the search field to find members of your Academy."));
                }
            }
            else {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The first load runs on a fresh start, or after recreation when no members were restored;
     * members restored in onCreate are shown instead of requesting again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored members are shown with hasMore false, so no further page loads from them until
        // a new first page arrives.
        if(savedInstanceState != null && members != null && !members.isEmpty()) {
            setLoading(false);
            showMembers(members, false, false, 0);
        }
        else {
            // A list with a header asks for a unit's members, any other list for the plain first
            // page.
            if (getArguments().getBoolean("showHeader")) {
                listener.loadUnitMembers(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                listener.loadMembers(this);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;

        // After recreation the listener given to newInstance is gone, so the parent fragment takes
        // its place when it implements MembersListener.
        if(getParentFragment() instanceof MembersListener) {
            listener = (MembersListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");

        if(savedInstanceState != null){
            // Reads back the list saved in onSaveInstanceState; onActivityCreated shows it if it
            // is non-empty.
            members = (ArrayList<CareerPathMember>)savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        View view = inflater.inflate(LayoutIds.fragment_members_list, container, false);

        headerLayout = (RelativeLayout)view.findViewById(ViewIds.header_layout);
        // The header needs a unit argument for its title; type 2 selects the alternate icon, any
        // other type the default one.
        if(getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);

            backButton = (ImageButton) view.findViewById(ViewIds.back_button);
            titleView = (TextView) view.findViewById(ViewIds.title_text);
            TrainingOption unit = (TrainingOption) getArguments().getSerializable("unit");
            titleView.setText(unit.getLabel());
            iconView = (ImageView) view.findViewById(ViewIds.header_icon);

            if(getArguments().getInt("type") == 2){
                iconView.setImageResource(DrawableIds.header_icon_alternate);
            }
            else{
                iconView.setImageResource(DrawableIds.header_icon_default);
            }
        }
        else{
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar)view.findViewById(ViewIds.progress_bar);
        emptyView = (Button) view.findViewById(ViewIds.empty_button);
        emptyView.setVisibility(View.GONE);

        // The spinner shows from the start until the first answer calls setLoading(false).
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.members_list);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Request the next page once the end of the list comes close
                int pos = layoutManager.getItemCount();
                int numVisibleItems = layoutManager.findLastVisibleItemPosition();
                // Fires when the item count is at most five past the last visible position: with
                // 20 items and position 15 visible, 20 <= 20 requests a page, while with position
                // 14 it waits. The footer check prevents a second request while one is pending.
                if (pos <= numVisibleItems + 5 && !adapter.isShowFooter()) {
                    loadMore(pos);
                }
            }
        });

        return view;
    }

    /**
     * Releases the listener; onAttach sets it again when the fragment is attached to a parent that
     * implements MembersListener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Stored under "selected", the key onCreate reads back.
        savedInstanceState.putSerializable("selected", (Serializable)members);
    }

    /**
     * Both the header and the back button report a back request with this fragment's type, and the
     * listener decides what happens; CareerPathFragment removes the fragment.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onChildBackRequested(MembersListFragment.this, getArguments().getInt("type"));
                }
            });
        }
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("pressed");
                    listener.onChildBackRequested(MembersListFragment.this, getArguments().getInt("type"));
                }
            });
        }

    }

    /**
     * Implemented by the parent fragment; the list leaves its loading state only when an
     * implementation answers a load through setLoading and showMembers on the fragment it
     * received.
     */
    public interface MembersListener extends Serializable{
        public void onChildBackRequested(MembersListFragment fragment, int type);

        public void loadMembersPage(MembersListFragment fragment, TrainingOption unit, int type, int page);

        public void loadUnitMembers(MembersListFragment fragment, TrainingOption unit, int unitType);

        public void openMember(CareerPathMember member);

        void loadMembers(MembersListFragment membersListFragment);
    }
}
