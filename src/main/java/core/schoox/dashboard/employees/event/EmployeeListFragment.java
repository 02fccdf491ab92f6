/*
 * Shows a paged, vertically scrolling list of members and leaves all data loading to an
 * EmployeeListCallback host. On startup onActivityCreated asks the host for either the unit's
 * members or all members, and the host answers by calling setLoading and showEmployees. Scrolling
 * near the end calls loadMore, which shows a footer row and asks the host for the next page. The
 * footer doubles as the "request pending" flag until showEmployees clears it. The loaded list
 * lives in selectedItems and is saved across recreation, while the callback comes from newInstance
 * or from a parent fragment in onAttach.
 */
package core.schoox.dashboard.employees.event;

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

/**
 * The adapter reports a member tap through onMemberSelected, and this class passes it straight to
 * the callback.
 */
public class EmployeeListFragment extends Fragment implements MembersAdapter.MemberSelectListener {

    // region callbacks
    public interface EmployeeListCallback extends Serializable {
        /**
         * Sent from onActivityCreated when the showHeader argument is true, with the unit and type
         * taken from the arguments.
         */
        void onUnitMembersRequested(EmployeeListFragment fragment, TrainingOption unit, int type);
        void onAllMembersRequested(EmployeeListFragment fragment);
        void onEmployeeClicked(Member member);
        /**
         * lastPosition is the adapter's item count when the request was made, so the host can use
         * it as the start offset of the next page.
         */
        void onLoadMoreRequested(EmployeeListFragment fragment, TrainingOption unit, int type, int lastPosition);
        /**
         * Sent when the header layout or the close button is tapped, passing the type from the
         * arguments.
         */
        void onBackRequested(EmployeeListFragment fragment, int type);
    }
    // endregion

    // region data
    private int columnCount = 1;
    /**
     * Created on the first non-null showEmployees call, so it is null until the first response
     * arrives.
     */
    private MembersAdapter adapter;
    /**
     * Taken from each showEmployees call and forced to false on an empty or failed page, which
     * stops loadMore from asking for more.
     */
    private boolean hasMore;
    /**
     * Set either by newInstance or, in onAttach, by a parent fragment that implements the
     * interface, and set to null again in onDetach.
     */
    private EmployeeListCallback callback;
    /**
     * Despite its name this holds every loaded member: the first page replaces it and each later
     * page is appended to it.
     */
    private List<Member> selectedItems;
    private boolean singleSelection;
    private Context context;

    private RecyclerView recyclerView;
    private RelativeLayout headerLayout;
    private ProgressBar progressBar;

    private ImageView headerIcon;
    private TextView headerTitle;
    private ImageButton closeButton;

    /**
     * A Button that only displays the empty-result or network-failure text.
     */
    private Button emptyView;
    // endregion
    //region private helpers

    private void loadMore(int selectedPosition) {
        // The footer check stops repeated scroll events from sending the same request twice.
        // Setting the footer before calling the host keeps the flag raised until showEmployees
        // lowers it.
        if (!adapter.hasFooter() && hasMore) {
            adapter.setHasFooter(true);
            adapter.notifyDataSetChanged();
            // A missing type argument falls back to -1.
            callback.onLoadMoreRequested(this, (TrainingOption)getArguments().getSerializable("unit"), getArguments().getInt("type", -1), selectedPosition);
        }
    }
    //endregion
    //region public helpers

    /**
     * Factory method for manual fragment instantiation
     *
     * @param columnCount     Amount of columns to display in a grid
     * @param unit            Optional org unit for auto data loading and header info
     * @param selectedItems   List of selected items
     * @param singleSelection Handle selection as single value like spinners, a single click
     *                        immediately selects
     * @param callback        Callback listener
     * @return fragment instance
     */
    public static EmployeeListFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit, int membersType, List<Member> selectedItems, boolean singleSelection, EmployeeListCallback callback) {
        // Callback and selection list are set as fields, not arguments, so they survive only while
        // this instance lives; after recreation the callback comes from onAttach and the list is
        // loaded again.
        EmployeeListFragment fragment = new EmployeeListFragment();
        fragment.selectedItems = selectedItems;
        fragment.callback = callback;

        // These argument keys are read again in onCreate, onCreateView, onActivityCreated,
        // loadMore and the header click listeners.
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", membersType);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Every read of the visibility hint also redraws the list. Any exception during that redraw is
     * logged rather than thrown, so the hint is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                ((MembersAdapter)recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    /**
     * Does nothing until the view and its adapter exist; the host calls it when the pager selects
     * this page.
     */
    public void refreshAdapter() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((MembersAdapter)recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onMemberSelected(Member m) {
        callback.onEmployeeClicked(m);
    }

    /**
     * Removes this fragment through its fragment manager.
     */
    public void popFragment() {
        try {
            // The removal is committed asynchronously, and any exception from the manager (for
            // example, committing after state has been saved) is only logged.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Turning loading on hides both the list and the empty view. Turning it off hides only the
     * spinner and leaves showEmployees to decide which of the other two is visible.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * totalLength is the start offset of the page being answered, so 0 means the first page. For
     * example, a first page of 10 with offset 0 replaces the list, and the next page, sent with
     * offset 10, is appended to it.
     */
    public void showEmployees(List<Member> members, boolean hasMore, boolean isOnSearch, int totalLength) {

        if (members != null) {
            this.hasMore = hasMore;
            if (adapter == null) {
                adapter = new MembersAdapter();
                recyclerView.setAdapter(adapter);
            }
            if (!members.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Removes the pending-request footer so the scroll listener can ask for the next
                // page again.
                adapter.setHasFooter(false);
                if (totalLength == 0) {
                    // The list object passed in becomes the backing list itself, so later pages
                    // are added to that same object.
                    selectedItems = members;
                } else {
                    selectedItems.addAll(members);
                }
                adapter.setData(getActivity(), selectedItems, this);
            } else {
                // An empty page ends paging. On the first page it shows the empty view; on later
                // pages it only removes the footer.
                this.hasMore = false;
                if (totalLength == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // isOnSearch chooses between the plain "none found" text and the prompt to use
                    // the filters or the search field.
                    if (!isOnSearch) {
                        String transEmpty = SchooxUtils.translate("No employees found");
                        emptyView.setText(transEmpty);
                    } else {
                        String transNoEmployees = SchooxUtils.translate("Please choose the organization filters or the search field to find members of your Academy.");
                        emptyView.setText(transNoEmployees);
                    }
                } else {
                    adapter.setHasFooter(false);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // A null list is treated as a failed request: a network error is shown and paging
            // stops.
            SchooxUtils.showNetworkError(getActivity());
            this.hasMore = false;
            if (totalLength == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else if (adapter != null) {
                adapter.setHasFooter(false);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs on a fresh start, and again after recreation when a callback is attached.
        if (savedInstanceState == null || callback != null) {
            // showHeader decides whether the request is scoped to the unit argument or covers all
            // members.
            if (getArguments().getBoolean("showHeader")) {
                callback.onUnitMembersRequested(
                        this,
                        (TrainingOption) getArguments().getSerializable("unit"),
                        getArguments().getInt("type"));
            } else {
                callback.onAllMembersRequested(this);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;
        // If the parent does not implement the interface, the callback given to newInstance is
        // kept.
        if (getParentFragment() instanceof EmployeeListCallback) {
            callback = (EmployeeListCallback) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchooxUtils.logDebug("onCreate");
        if (savedInstanceState != null) {
            // Restores the list written under "selected" by onSaveInstanceState.
            selectedItems = (ArrayList<Member>) savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        View view = inflater.inflate(LayoutIds.fragment_employee_list, container, false);
        //region header
        headerLayout = (RelativeLayout) view.findViewById(ViewIds.header_layout);
        // When the header is shown, the unit argument must be non-null, because its label is read
        // here.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            closeButton = (ImageButton) view.findViewById(ViewIds.close_button);
            headerTitle = (TextView) view.findViewById(ViewIds.header_title);
            String selectedUnit = ((TrainingOption) getArguments().getSerializable("unit")).getLabel();
            headerTitle.setText(selectedUnit);
            headerIcon = (ImageView) view.findViewById(ViewIds.header_icon);
            // A type of 2 picks the alternate header icon; every other type gets the default icon.
            if (getArguments().getInt("type") == 2) {
                headerIcon.setImageResource(DrawableIds.ic_header_type_two);
            } else {
                headerIcon.setImageResource(DrawableIds.ic_header_default);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        //endregion
        progressBar = view.findViewById(ViewIds.progress_bar);
        emptyView = view.findViewById(ViewIds.empty_view);
        emptyView.setVisibility(View.GONE);
        // The spinner stays visible until the host calls setLoading(false).
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = view.findViewById(ViewIds.recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The total number of items in the list, which is also passed on as the offset for
                // the next page.
                int currentPos = layoutManager.getItemCount();

                // Despite its name, this holds the position of the last visible item.
                int firstVisibleItem = layoutManager.findLastVisibleItemPosition();

                // request the next page when close to the end and no request is pending
                if (currentPos <= firstVisibleItem + 5 && !adapter.hasFooter()) {
                    loadMore(currentPos);
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment does not call into its former host.
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate when the fragment is recreated.
        outState.putSerializable("selected", (Serializable) selectedItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Click listeners are attached here rather than in onCreateView. closeButton is only
        // looked up when the header is shown, which is why each listener is null-checked.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    // notify listener to call popfragment
                    callback.onBackRequested(EmployeeListFragment.this, getArguments().getInt("type"));
                }
            });

        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    // notify listener to call popfragment
                    callback.onBackRequested(EmployeeListFragment.this, getArguments().getInt("type"));
                }
            });
        }

    }
}
