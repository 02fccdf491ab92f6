/*
 * Shows a paged, selectable list of TrainingEvaluation members, either for one unit or job or for
 * all members, inside a host that must implement MemberListListener. When the activity is created
 * it asks the host to load members. The public setMembers and appendMembers then install or extend
 * the list, switching between the progress bar, the list and the empty button. Scrolling to the
 * end requests the next page, using the current member count as the offset, while hasMore is true.
 * The selectedMembers list is given to each adapter, edited by the selection callbacks and kept
 * across recreation through the saved state.
 */
package core.schoox.events.selectMember;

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

import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class MemberSelectFragment extends CategoryFragment implements SelectMemberAdapter.SelectionListener {

    private static final String ARG_COLUMN_COUNT = "column-count";

    private int columnCount = 1;
    private MemberListListener listener;
    private LoadMoreListView memberList;
    private SelectMemberAdapter adapter;
    private ArrayList<TrainingEvaluation> members;
    private ArrayList<TrainingEvaluation> selectedMembers;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private TextView unitTitle;
    private ProgressBar progressBar;
    private Button emptyButton;
    private ImageView unitIcon;
    /**
     * Set by setMembers and appendMembers; the load-more listener only asks for another page while
     * this is true.
     */
    private boolean hasMore;
    /**
     * Read from the arguments in onCreate and passed unchanged, together with notifyOnChange, to
     * each SelectMemberAdapter.
     */
    private boolean allowUnregister;
    private boolean notifyOnChange;

    /**
     * The options go into the arguments bundle, but the selected list is stored straight in the
     * field, so after recreation it returns only through onSaveInstanceState and onCreate.
     * showHeader decides both whether the header is shown and whether unit members or all members
     * are loaded.
     */
    public static MemberSelectFragment newInstance(int columnCount, boolean hasHeader, TrainingOption unit, int type, ArrayList<TrainingEvaluation> selected, boolean forEvaluation, boolean allowUnregister, boolean notifyArea) {
        MemberSelectFragment fragment = new MemberSelectFragment();
        fragment.selectedMembers = selected;
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", hasHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", forEvaluation);
        args.putBoolean("unregister", allowUnregister);
        args.putBoolean("notify", notifyArea);
        fragment.setArguments(args);
        return fragment;
    }


    public void removeSelf() {
    	try {
    		// The commit can throw, for example after the fragment state has been saved; the error
    		// is logged and not rethrown.
    		getFragmentManager().beginTransaction().remove(this).commit();
		} catch (Exception e) {
    		SchooxUtils.logError(e);
		}
	}

    /**
     * Must be implemented by the hosting activity, as onAttach checks; each load method receives
     * this fragment, and loadMoreMembers also receives the offset of the next page.
     */
    public interface MemberListListener {
		void onMemberSelected(TrainingEvaluation item);
		void updateSelectionCount(int count);
        void onHeaderClick(MemberSelectFragment fragment, int type);
        void loadUnitMembers(MemberSelectFragment fragment, TrainingOption unit, int type);
        void loadAllMembers(MemberSelectFragment fragment);
        void loadMoreMembers(MemberSelectFragment fragment, TrainingOption unit, int type, int offset);
    }


    /**
     * Adds a page to the current list and redraws it; it relies on setMembers having already
     * created the members list and the views. The list is shown and the load-more state ended even
     * when the page is empty.
     */
    public void appendMembers(ArrayList<TrainingEvaluation> list, boolean hasMore) {
        memberList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        this.hasMore = hasMore;
        members.addAll(list);
        if (memberList!=null) memberList.onLoadMoreComplete();
        // getAdapter returns a HeaderViewListAdapter when the list wraps its adapter, so a failed
        // cast falls back to unwrapping it.
        try {
            SelectMemberAdapter adapter = (SelectMemberAdapter) memberList.getAdapter();
            adapter.notifyDataSetChanged();
        }catch (Exception e) {
            SelectMemberAdapter adapter = (SelectMemberAdapter)((HeaderViewListAdapter)memberList.getAdapter()).getWrappedAdapter();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Replaces the whole list with a new adapter built on members and selectedMembers. On an empty
     * result the earlier members field is kept and only the views change; showSelectUnit chooses
     * between the prompt to pick a unit or search and the plain 'none found' text.
     */
    public void setMembers(ArrayList<TrainingEvaluation> members, boolean hasMore, boolean showSelectUnit) {
        progressBar.setVisibility(View.GONE);
        this.hasMore = hasMore;
        if (members.size() > 0) {
            this.members = members;
            if (memberList!=null) {
                adapter = new SelectMemberAdapter(getContext(), members, selectedMembers, this, allowUnregister, notifyOnChange);
                memberList.setAdapter(adapter);
                memberList.setVisibility(View.VISIBLE);
            }
            emptyButton.setVisibility(View.GONE);
        } else {
            memberList.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            if (!showSelectUnit) emptyButton.setText(SchooxUtils.translate("No members found"));
            else emptyButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
        }

    }


    public void showLoading(){
		memberList.setVisibility(View.GONE);
		emptyButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

    /**
     * Each time the framework asks for the visibility hint, the rows are redrawn so they reflect
     * selection changes made elsewhere; failures are only logged.
     */
    @Override
    public boolean getUserVisibleHint() {
       try {
           if (memberList!=null) {
               if (memberList.getAdapter()!=null) refreshAdapter();
           }
       }catch (Exception e) {
           SchooxUtils.logError(e);
       }


        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments().getBoolean("showHeader"))
        listener.loadUnitMembers(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        else listener.loadAllMembers(this);

    }

    @Override
    public void onMemberDeselected(TrainingEvaluation member) {
        selectedMembers.add(member);
        listener.updateSelectionCount(selectedMembers.size());
        listener.onMemberSelected(member);
    }

    @Override
    public void onMemberSelected(TrainingEvaluation validation) {
        for (int i=0;i<selectedMembers.size();i++){
            if (selectedMembers.get(i).getId()==validation.getId()) {
                selectedMembers.remove(i);
                listener.updateSelectionCount(selectedMembers.size());
                return;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MemberListListener) {
            listener = (MemberListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved selection replaces the one given to newInstance, which is lost when the fragment
        // is recreated.
        if (savedInstanceState != null) selectedMembers = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selected");
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            allowUnregister = getArguments().getBoolean("unregister");
            notifyOnChange = getArguments().getBoolean("notify");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_select_member, container, false);
        headerLayout = (RelativeLayout) view.findViewById(ViewIds.header_layout);
        if (getArguments().getBoolean("showHeader")){
            //setup layout
            headerLayout.setVisibility(View.VISIBLE);
            backButton = (ImageButton) view.findViewById(ViewIds.back_button);
            unitTitle = (TextView) view.findViewById(ViewIds.title);
            unitTitle.setTypeface(SchooxUtils.typeface);
            unitTitle.setText(((TrainingOption)getArguments().getSerializable("unit")).getLabel());
            unitIcon = (ImageView) view.findViewById(ViewIds.icon);
            if (getArguments().getInt("type")==2) unitIcon.setImageResource(DrawableIds.ic_job);
            else unitIcon.setImageResource(DrawableIds.ic_unit);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        emptyButton = (Button) view.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(SchooxUtils.typeface);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        memberList = (LoadMoreListView) view.findViewById(ViewIds.list);
        memberList.setVisibility(View.GONE);
        memberList.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            public void onLoadMore() {
                // The offset is the number of rows already loaded, so with 20 rows the next
                // request starts at 20; type defaults to -1 when absent.
                if (hasMore) {
                    listener.loadMoreMembers(MemberSelectFragment.this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                } else {
                    // With no more pages the load-more state ends at once instead of waiting for a
                    // request.
                    memberList.onLoadMoreComplete();
                }
            }
        });
        if (members!=null && members.size()>0){
            adapter = new SelectMemberAdapter(getContext(), members, selectedMembers, this, allowUnregister, notifyOnChange);
            memberList.setAdapter(adapter);
            memberList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        } else if (members!=null && members.size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected", selectedMembers);
    }


    @Override
    public void onStart() {
        // The header and the back button both report a header click with the fragment's type;
        // backButton is only looked up when the header is shown, so it may be null.
        super.onStart();
        if (headerLayout!=null)headerLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                SchooxUtils.logDebug("pressed");
				listener.onHeaderClick(MemberSelectFragment.this, getArguments().getInt("type"));
			}
        });
        if (backButton!=null)backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SchooxUtils.logDebug("pressed");
                listener.onHeaderClick(MemberSelectFragment.this, getArguments().getInt("type"));
            }
        });
    }

    /**
     * Redraws the rows without replacing the adapter, unwrapping a HeaderViewListAdapter when the
     * direct cast fails; does nothing before the view or the adapter exists.
     */
    public void refreshAdapter(){
        if (memberList!=null) {
            if (memberList.getAdapter()!=null) {
                try {
                    SelectMemberAdapter adapter = (SelectMemberAdapter) memberList.getAdapter();
                    adapter.notifyDataSetChanged();
                }catch (Exception e) {
                    SelectMemberAdapter adapter = (SelectMemberAdapter)((HeaderViewListAdapter)memberList.getAdapter()).getWrappedAdapter();
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

}
