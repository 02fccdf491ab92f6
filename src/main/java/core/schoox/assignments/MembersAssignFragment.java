package core.schoox.assignments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays and manages a paginated list of members
 * that can be selected for an action on a piece of content.
 * This fragment supports loading data on scroll, custom empty states,
 * and applies label rules based on the selected action and type.
 */
public class MembersAssignFragment extends CategoryFragment implements AssignmentMembersAdapter.MemberSelectionListener {

    /**
     * Activity-scoped instance obtained in onAttach, so every fragment on the same activity
     * observes the same status and loading streams.
     */
    private AssignmentViewModel viewModel;                     // ViewModel to observe data

    private RecyclerView recyclerView;                         // RecyclerView containing member list
    /**
     * Replaced on each first-page result and appended to on each later page; the adapter is always
     * handed this whole list.
     */
    private ArrayList<TrainingEvaluation> items = new ArrayList<>(); // All loaded members
    /**
     * Restored from saved state and passed to the adapter with every refresh so ticked members
     * stay ticked across pages and recreation.
     */
    private ArrayList<TrainingEvaluation> selectedItems = new ArrayList<>(); // Selected members
    private AssignmentMembersAdapter adapter;                  // Adapter for list display

    private MemberSelectionListener listener;                  // Callback for selection and pagination

    private LinearLayout emptyLayout;                          // View to show when list is empty
    private TextView emptyText;                                // Text in empty state
    private ProgressBar progressBar;                           // Loading indicator
    /**
     * Set only from the "hasMore" flag of the last parsed response; false until one arrives, so
     * scrolling loads nothing before the first page.
     */
    private boolean hasMore = false;                           // Indicates if more pages exist

    private String action;                                     // Action name: e.g., unassign, announcement
    private String type;                                       // Content type: course, group, etc.

    private void initViews(View v) {

        // The returned context is discarded.
        getContext();

        // UI element initialization
        progressBar = v.findViewById(ViewIds.progressBar);
        emptyLayout = v.findViewById(ViewIds.note);
        emptyText = v.findViewById(ViewIds.note_51);
        emptyText.setText(SchooxUtils.translate("No employees available"));
        recyclerView = v.findViewById(ViewIds.rv);

        // Init adapter and attach to RV
        adapter = new AssignmentMembersAdapter(this, action, type);
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Both branches return 1, so with a span count of 1 the footer and every member
                // row take one full-width row.
                return (adapter.getHasFooter() && position == adapter.getItemCount() - 1) ? 1 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // The layout manager methods are used under these short names; the locals record
                // which position each one is read as.
                int lastCompletelyDisplayedItem = layoutManager.getItemCount();
                int firstDisplayedItem = layoutManager.findLastVisibleItemPosition();
                // Fires once the last fully shown position is no more than five past the first
                // shown one, e.g. first 10, last 14 passes the check, last 16 does not.
                int bottomMarker = firstDisplayedItem + 5;
                // The footer flag doubles as an in-flight guard, so repeated scroll events issue
                // one loadMore until a page result clears it.
                if (hasMore && lastCompletelyDisplayedItem <= bottomMarker && !adapter.getHasFooter()) {
                    adapter.setHasFooter(true);
                    // The last fully visible position is passed as the offset, not the count of
                    // members loaded so far.
                    listener.loadMore(lastCompletelyDisplayedItem);
                }
            }
        });
    }


    /**
     * Applies label text and editable state to each member
     * based on the current action and content type.
     *
     * @param evaluations List of TrainingEvaluation items to process
     * @return Modified list with appropriate labels and editable state
     */
    private ArrayList<TrainingEvaluation> markStatusLabels(ArrayList<TrainingEvaluation> evaluations){

        // A null parse result becomes an empty list so the caller can still call size() and
        // addAll() on it.
        if (evaluations == null) {
            return new ArrayList<>();
        }

        // For unassign, announcement and share_advanced the members are returned with their
        // editable state and description untouched.
        if(!"unassign".equalsIgnoreCase(action) && !"announcement".equalsIgnoreCase(action) && !"share_advanced".equalsIgnoreCase(action)) {

            String label = SchooxUtils.translate("Already Enrolled");

            // Any type not listed keeps the "Already Enrolled" label set just above; type must not
            // be null here.
            if(type.equalsIgnoreCase("course") || type.equalsIgnoreCase("curriculum")){
                label = SchooxUtils.translate("Already Enrolled");
            }else if(type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign")
                    || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign")){
                label = SchooxUtils.translate("Already Registered");
            }else if(type.equalsIgnoreCase("event_notify") || type.equalsIgnoreCase("virtual_notify")){
                label = SchooxUtils.translate("Registered");
            }else if(type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")){
                label = SchooxUtils.translate("Already Invited");
            }else if(type.equalsIgnoreCase("badge")){
                label = SchooxUtils.translate("Already Awarded");
            }else if(type.equalsIgnoreCase("group") || type.equalsIgnoreCase("group_register")){
                label = SchooxUtils.translate("Already Member");
            }

            for(TrainingEvaluation member : evaluations){
                // Editable follows the evaluated flag, and every member gets the same label
                // whether or not it applies to them.
                member.setEditable(member.isEvaluated());
                member.setDescription(label);
            }
        }

        return evaluations;
    }

    // Factory method to instantiate the fragment with callback and action/type parameters
    public static MembersAssignFragment newInstance(String action, String type, MemberSelectionListener listener) {
        MembersAssignFragment fragment = new MembersAssignFragment();
        // The listener is stored on the instance only, not in the arguments, so a fragment
        // recreated by the system takes its activity in onAttach.
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    // Called when a member is selected from the list
    @Override
    public void onMemberSelected(TrainingEvaluation member) {
        // No duplicate check: selecting a member already in the list adds it again.
        selectedItems.add(member);
        listener.onSelectionChanged(selectedItems);
    }

    // Called when a member is deselected
    @Override
    public void onMemberDeselected(TrainingEvaluation member) {
        for (int i = 0; i < selectedItems.size(); i++) {
            // Matched by id rather than by reference, since restored or re-parsed objects are
            // different instances; only the first match is removed.
            if (selectedItems.get(i).getId() == member.getId()) {
                selectedItems.remove(i);
                listener.onSelectionChanged(selectedItems);
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof MemberSelectionListener) {
            listener = (MemberSelectionListener) context;
        }
        viewModel = ViewModelProviders.of(requireActivity()).get(AssignmentViewModel.class);
    }

    // Inflates the fragment layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the root of the layout file are
        // not applied against the container.
        View v = inflater.inflate(LayoutIds.fragment_members_assign_new, null);

        // Retrieve parameters from arguments or saved state
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            type = savedInstanceState.getString("type");
            // On recreation the saved arguments win over the original ones, and the restored
            // selection replaces the empty list.
            selectedItems = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selected");
        } else {
            action = getArguments().getString("action");
            type = getArguments().getString("type");
        }

        initViews(v);

        // Handle the first page of members
        viewModel.getAssignStatus().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                viewModel.getLoading().postValue(false);
                // A null or empty payload shows the empty state but leaves items, hasMore and the
                // empty text as they were.
                if (s != null && !"".equalsIgnoreCase(s)) {
                    items = markStatusLabels(SchooxUtils.getApiHelper(getContext()).parseMembers(s));

                    if (items != null && items.size() > 0) {
                        adapter.setHasFooter(false);
                        adapter.setMembers(items, selectedItems);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        boolean showMessage = false;
                        try {
                            // The payload is parsed a second time as JSON; a parse failure is
                            // logged and the default message is shown.
                            showMessage = new JSONObject(s).optBoolean("showMessage", false);
                        } catch (JSONException e) {
                            SchooxUtils.logError(e);
                        }
                        emptyText.setText(showMessage ? SchooxUtils.translate("Please choose the organization filters or the search field \n to find members of your Academy.") : SchooxUtils.translate("No employees available"));
                    }

                    try {
                        // Read after the list is updated; on a parse failure hasMore keeps its
                        // previous value.
                        hasMore = new JSONObject(s).optBoolean("hasMore", false);
                    } catch (JSONException e) {
                        SchooxUtils.logError(e);
                    }
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Append further pages of members
        viewModel.getUnassignStatus().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                viewModel.getLoading().postValue(false);
                adapter.setHasFooter(false);
                if (s != null && !"".equalsIgnoreCase(s)) {
                    items.addAll(markStatusLabels(SchooxUtils.getApiHelper(getContext()).parseMembers(s)));
                    adapter.setMembers(items, selectedItems);

                    try {
                        hasMore = new JSONObject(s).optBoolean("hasMore", false);
                    } catch (JSONException e) {
                        SchooxUtils.logError(e);
                    }
                } else {
                    // An empty page response keeps the members already loaded in the adapter.
                    adapter.setMembers(items, selectedItems);
                }
            }
        });

        // Observe loading state for progress bar visibility
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });

        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Selected members go into the bundle as a Serializable list, so TrainingEvaluation has to
        // stay serializable.
        outState.putSerializable("selected", selectedItems);
        outState.putString("action", action);
        outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }

    // Callback interface to handle user interactions from the fragment
    public interface MemberSelectionListener {
        void onSelectionChanged(ArrayList<TrainingEvaluation> selected); // Triggered on member select/deselect
        /**
         * The offset is the scroll position reported by the scroll listener.
         */
        void loadMore(int offset); // Triggered when more members need to be loaded (pagination)
    }
}
