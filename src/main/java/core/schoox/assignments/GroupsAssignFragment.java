package core.schoox.assignments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.groups.GroupCard;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays a list of groups that can be selected.
 * Loads data asynchronously and supports pagination.
 */
public class GroupsAssignFragment extends CategoryFragment implements AssignmentGroupAdapter.GroupSelectionListener {

    private AssignmentViewModel viewModel;           // Activity-scoped ViewModel

    private RecyclerView recyclerView;               // RecyclerView to display group list
    private AssignmentGroupAdapter adapter;          // Adapter for the group list
    private GroupSelectionListener listener;         // Callback for group selection and change
    /**
     * Replaced by the first page (offset 0) and appended to by every later page.
     */
    private ArrayList<GroupCard> items = new ArrayList<>();  // Loaded groups
    private ArrayList<GroupCard> selectedItems = new ArrayList<>(); // Selected groups
    private boolean hasMore = false;                 // Indicates if there are more groups to load
    private LinearLayout emptyLayout;                // UI layout for empty state
    private TextView emptyText;                      // Text shown when no data is available
    private ProgressBar progressBar;                 // Loading indicator
    /**
     * Read once when the fragment object is built; later academy changes are not picked up.
     */
    private Academy session = Application_Schoox.getInstance().getAcademy(); // Current academy
    /**
     * Sent to the server as the "id" parameter, and sent in full even for later pages.
     */
    private long contentId;                          // ID of the content the group selection applies to
    private String type;                             // Content type
    private String action;                           // Action name

    /**
     * Initializes UI components and sets up pagination for scrolling.
     */
    private void initViews(View v) {
        progressBar = v.findViewById(ViewIds.progressBar);         // Progress bar
        emptyLayout = v.findViewById(ViewIds.emptyGroupsLayout);   // Empty layout
        emptyText = v.findViewById(ViewIds.emptyGroupsText);       // Empty message
        emptyText.setText(SchooxUtils.translate("No groups available")); // Set message
        recyclerView = v.findViewById(ViewIds.rv);                 // RecyclerView

        // Initialize adapter and set to recycler
        adapter = new AssignmentGroupAdapter(this, action, type);
        recyclerView.setAdapter(adapter);

        // Configure layout manager and pagination logic
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Both branches yield 1, so with a span count of 1 every row, footer included, is
                // full width.
                return (adapter.getHasFooter() && position == adapter.getItemCount() - 1) ? 1 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int lastCompletelyDisplayedItem = layoutManager.getItemCount();
                int firstDisplayedItem = layoutManager.findLastVisibleItemPosition();
                // Loading starts when the last fully visible position is within five of the first
                // visible one.
                int bottomMarker = firstDisplayedItem + 5;
                // The footer flag guards against duplicate requests until the result handler
                // clears it; an error response never clears it, so no further page is requested
                // after a failure.
                if (hasMore && lastCompletelyDisplayedItem <= bottomMarker && !adapter.getHasFooter()) {
                    adapter.setHasFooter(true);
                    loadGroups(lastCompletelyDisplayedItem, session.getAcademyId(), contentId);
                }
            }
        });
    }

    /**
     * Loads group data from backend using GroupsLoadTask.
     */
    private void loadGroups(int offset, long academyId, long groupId) {
        // Each call creates a new task and results are not cancelled on detach, so callbacks can
        // reach views after the fragment is gone.
        new GroupsLoadTask(offset, academyId, groupId, new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject result) {
                String s = String.valueOf(result);
                // The first page replaces items and a later page is appended, then the selection is
                // re-applied through the adapter.
                if (offset == 0)
                    items = SchooxUtils.getApiHelper(getContext()).parseGroups(s);
                else
                    items.addAll(SchooxUtils.getApiHelper(getContext()).parseGroups(s));

                adapter.setHasFooter(false);
                adapter.setGroups(items, selectedItems);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);

                try {
                    // Without a default, optBoolean yields false when the key is missing.
                    hasMore = new JSONObject(s).optBoolean("hasMore");
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
            }

            @Override
            public void onError(String errorMessage) {
                recyclerView.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(SchooxUtils.translate("No groups available"));
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * Factory method to create an instance of this fragment.
     *
     * @param action   Action name
     * @param type     Content type
     * @param contextId ID of the content
     * @param listener Callback listener
     * @return New instance of GroupsAssignFragment
     */
    public static GroupsAssignFragment newInstance(String action, String type, long contextId, GroupSelectionListener listener) {
        GroupsAssignFragment fragment = new GroupsAssignFragment();
        // Held on the instance only, so after system recreation the listener is taken from the
        // activity in onAttach.
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("type", type);
        args.putLong("contentId", contextId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the group from the selection.
     */
    @Override
    public void onGroupSelected(GroupCard group) {
        for (int i = 0; i < selectedItems.size(); i++) {
            // Groups are matched by their group info id, because restored objects are different
            // instances.
            if (selectedItems.get(i).getGroupInfo().getId() == group.getGroupInfo().getId()) {
                selectedItems.remove(i);
                listener.onGroupsSelected(selectedItems);
                return;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof GroupSelectionListener) {
            listener = (GroupSelectionListener) context;
        }
        viewModel = ViewModelProviders.of(requireActivity()).get(AssignmentViewModel.class);
    }

    /**
     * Inflates the layout and binds UI components. Loads initial data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent.
        View v = inflater.inflate(LayoutIds.fragment_groups_assign_new, null);

        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            type = savedInstanceState.getString("type");
            selectedItems = (ArrayList<GroupCard>) savedInstanceState.getSerializable("selected");
            contentId = savedInstanceState.getLong("contentId");
        } else {
            action = getArguments().getString("action");
            type = getArguments().getString("type");
            contentId = getArguments().getLong("contentId");
        }

        initViews(v);
        // The first page loads on every onCreateView, starting from offset 0.
        loadGroups(0, session.getAcademyId(), contentId);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // GroupCard has to stay Serializable for this bundle entry.
        outState.putSerializable("selected", selectedItems);
        outState.putString("action", action);
        outState.putString("type", type);
        outState.putLong("contentId", contentId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds the group to the selection.
     */
    @Override
    public void onGroupDeselected(GroupCard group) {
        selectedItems.add(group);
        listener.onGroupsSelected(selectedItems);
    }

    /**
     * Interface for group selection events.
     */
    public interface GroupSelectionListener {
        void onGroupsSelected(ArrayList<GroupCard> selected);
    }
}
