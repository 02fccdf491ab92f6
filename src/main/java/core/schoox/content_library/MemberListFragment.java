/*
 * Shows a selectable, paged list of training evaluations for one unit, with an optional header
 * naming that unit. The host activity must implement OnMemberInteractionListener. It pushes data
 * in through setMembers, appendMembers and showLoading, and gets back selection changes, paging
 * requests and header taps. setMembers and appendMembers dereference views, so they only work
 * after onCreateView. appendMembers also needs a list already stored by a non-empty setMembers
 * call, or by an earlier assignment of members. The members and selectedMembers fields are handed
 * to every EmployeeAssignAdapter the fragment builds.
 */
package core.schoox.content_library;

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
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class MemberListFragment extends Fragment implements EmployeeAssignAdapter.OnEmployeeSelectListener {
    /**
     * Null until setMembers receives a non-empty list; appendMembers adds to it, and its size is
     * the offset sent to onLoadMore.
     */
    private ArrayList<TrainingEvaluation> members;
    /**
     * Comes from newInstance or, after recreation, from the "selected" saved-state entry; it is
     * passed to each adapter that is built.
     */
    private ArrayList<TrainingEvaluation> selectedMembers;
    private int columnCount = 1;
    private OnMemberInteractionListener listener;
    private EmployeeAssignAdapter memberAdapter;
    private LoadMoreListView memberList;
    private ProgressBar progressBar;
    private Button emptyText;
    private RelativeLayout headerLayout;
    private ImageButton headerCloseButton;
    /**
     * Updated by setMembers and appendMembers; when false, a load-more scroll ends at once without
     * asking the host.
     */
    private boolean hasMoreMembers;
    private TextView unitNameText;
    private ImageView typeImage;
    /**
     * Read from the "singleSelection" argument and passed to each adapter.
     */
    private boolean singleSelection;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemberListFragment() {
    }

    @SuppressWarnings("unused")
    public static MemberListFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit, int type, ArrayList<TrainingEvaluation> selected, boolean singleSelection) {
        MemberListFragment fragment = new MemberListFragment();
        // The selection is set on the field, not in the arguments, so after recreation it survives
        // only through onSaveInstanceState.
        fragment.selectedMembers = selected;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        // TrainingOption must be Serializable; the header title and onLoadMore read this unit back
        // from the arguments.
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAssign(TrainingEvaluation member) {
        // The member joins selectedMembers only when isEditable() returns false; the host still
        // gets the count and the member in both cases.
        if (!member.isEditable()) {
            selectedMembers.add(member);
        }

        listener.onMemberCountChanged(selectedMembers.size());
        listener.onMemberAdded(member);
    }

    @Override
    public void onUnassign(TrainingEvaluation member) {
        // Matches by id rather than object identity and removes only the first match; the count is
        // reported only when a match was found.
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getId() == member.getId()) {
                selectedMembers.remove(i);
                listener.onMemberCountChanged(selectedMembers.size());
                break;
            }
        }

    }

    /**
     * Overridden to refresh the list whenever the visibility hint is read. refreshAdapter unwraps
     * the adapter when it is wrapped in a HeaderViewListAdapter.
     */
    @Override
    public boolean getUserVisibleHint() {
        // Any failure while refreshing is logged, and the superclass hint is returned regardless.
        try {
            if (memberList != null && memberList.getAdapter() != null) {
                refreshAdapter();
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);

        }
        return super.getUserVisibleHint();
    }

    /**
     * The list may wrap the adapter in a HeaderViewListAdapter, so the direct cast can throw; the
     * catch then notifies the wrapped adapter instead.
     */
    public void refreshAdapter() {
        if (memberList != null && memberList.getAdapter() != null) {
            try {
                ((EmployeeAssignAdapter) memberList.getAdapter()).notifyDataSetChanged();

            } catch (Exception e) {
                ((EmployeeAssignAdapter) ((HeaderViewListAdapter) memberList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

            }
        }

    }

    public void dismissFragment() {
        try {
            // Failures, such as a null fragment manager when the fragment is not added, are logged
            // rather than thrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);

        }
    }

    /**
     * memberList is dereferenced before its null check, so the view must exist; this.members must
     * be non-null or addAll throws.
     */
    public void appendMembers(ArrayList<TrainingEvaluation> members, boolean isMoreMembers) {
        memberList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        // Set before onLoadMoreComplete so the next scroll to the end sees the new paging state.
        hasMoreMembers = isMoreMembers;
        this.members.addAll(members);
        if (memberList != null) {
            memberList.onLoadMoreComplete();
        }
        try {
            ((EmployeeAssignAdapter) memberList.getAdapter()).notifyDataSetChanged();

        } catch (Exception e) {
            ((EmployeeAssignAdapter) ((HeaderViewListAdapter) memberList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

        }
    }

    /**
     * An empty list keeps the previous members and adapter and only swaps the list for the
     * message. For example, showSelect true shows the prompt to pick a unit or search.
     */
    public void setMembers(ArrayList<TrainingEvaluation> members, boolean isMoreMembers, boolean showSelect) {
        progressBar.setVisibility(View.GONE);
        hasMoreMembers = isMoreMembers;
        if (members.size() > 0) {
            this.members = members;
            if (memberList != null) {
                // Each non-empty call builds a fresh adapter, replacing the previous one and its
                // scroll position.
                memberAdapter = new EmployeeAssignAdapter(getContext(), this.members, selectedMembers, this, singleSelection);
                memberList.setAdapter(memberAdapter);
                memberList.setVisibility(View.VISIBLE);

            }
            emptyText.setVisibility(View.GONE);


        } else {
            memberList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            if (!showSelect) {
                emptyText.setText(SchooxUtils.translate("No members found"));

            } else {
                emptyText.setText(SchooxUtils.translate("Select unit or use search to find members"));
            }
        }
    }

    /**
     * Hides the list and the message while the host fetches; the next setMembers or appendMembers
     * hides the progress bar again.
     */
    public void showLoading() {
        memberList.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onAttach, so the listener is set; the host is told either to show this
        // fragment's header for the unit and type, or that the member list was dismissed.
        if (getArguments().getBoolean("showHeader")) {
            listener.onShowMembersHeader(MemberListFragment.this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));

        } else {
            listener.onMembersDismissed(MemberListFragment.this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail with a RuntimeException.
        if (context instanceof OnMemberInteractionListener) {
            listener = (OnMemberInteractionListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored selection replaces whatever newInstance stored, since the field itself is not
        // kept across recreation.
        if (savedInstanceState != null) {
            selectedMembers = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selected");

        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            // Defaults to multi-selection when the argument is absent.
            singleSelection = getArguments().getBoolean("singleSelection",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_member_list, container, false);

        headerLayout = view.findViewById(ViewIds.header_layout);

        // headerCloseButton stays null when the header is hidden, which is why onStart checks it
        // before wiring.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            headerCloseButton = view.findViewById(ViewIds.header_button);
            unitNameText = view.findViewById(ViewIds.title_text);
            unitNameText.setTypeface(SchooxUtils.typeface);
            unitNameText.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());
            typeImage = view.findViewById(ViewIds.type_image);
            // Type 2 shows the job icon; any other value shows the unit icon.
            if (getArguments().getInt("type") == 2) {
                typeImage.setImageResource(DrawableIds.ic_job);

            } else {
                typeImage.setImageResource(DrawableIds.ic_unit);

            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(ViewIds.progress_bar);
        emptyText = view.findViewById(ViewIds.empty_members_button);
        emptyText.setTypeface(SchooxUtils.typeface);

        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        memberList = view.findViewById(ViewIds.list);
        memberList.setVisibility(View.GONE);
        memberList.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {


            @Override
            public void onLoadMore() {
                if (hasMoreMembers) {
                    // The offset is the number of members already loaded, for example 20 after one
                    // page of 20; type falls back to -1 if the argument is missing.
                    listener.onLoadMore(MemberListFragment.this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                } else {
                    // Completing at once clears the list's loading state when there is nothing
                    // more to fetch.
                    memberList.onLoadMoreComplete();

                }
            }
        });
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(memberList, true);

        // When data arrived before this view existed, for example when the view is rebuilt, the
        // adapter is rebuilt from it. When members is null, the progress bar stays until
        // setMembers runs.
        if (members != null && members.size() > 0) {

            memberAdapter = new EmployeeAssignAdapter(getContext(), this.members, selectedMembers, this, singleSelection);
            memberList.setAdapter(memberAdapter);
            memberList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);


        } else if (members != null && members.size() == 0) {
            // Shows the message view without setting its text here; the text last set by
            // setMembers stays in place.
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "selected" so onCreate can restore the selection after recreation.
        outState.putSerializable("selected", selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The header row and its close button both report the same onHeaderClicked event with the
        // fragment's type, leaving the host to decide what each tap means.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onHeaderClicked(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
        }

        if (headerCloseButton != null) {
            headerCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onHeaderClicked(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnMemberInteractionListener {
        /**
         * Called on each assign, including when the member was not added to the selection.
         */
        void onMemberAdded(TrainingEvaluation member);

        /**
         * Receives the selection size after an add, or after a removal that found a matching id.
         */
        void onMemberCountChanged(int memberCount);

        void onMembersDismissed(MemberListFragment frag);

        /**
         * Offset is the current count of loaded members; the host should answer with
         * appendMembers.
         */
        void onLoadMore(MemberListFragment frag, TrainingOption unit, int type, int offset);

        void onShowMembersHeader(MemberListFragment frag, TrainingOption unit, int type);

        void onHeaderClicked(MemberListFragment frag, int type);
    }
}
