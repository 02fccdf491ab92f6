/*
 * Shows a paged list of user request summaries, either at the root or under a header for one unit
 * or job, and records which summaries the user taps. The hosting context must implement
 * RequestListListener: once the activity is created, the fragment asks it for either the root list
 * or one unit's list. The host answers through showLoading, then showRequests, then appendRequests
 * for each later page. Reaching the end of the list asks the host for another page only while its
 * last answer said more exist, passing the current row count as the offset. The selection list
 * comes from newInstance, is shared with the caller, and survives recreation through the saved
 * state.
 */
package core.schoox.credits.admin_user_list_requests;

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

import androidx.fragment.app.FragmentTransaction;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class RequestListFragment extends CategoryFragment implements RequestAdapter.OnRequestClickListener {

    /**
     * The rows the user has picked. It is the caller's own list object, so picks made here are
     * visible to the caller.
     */
    private ArrayList<UserRequestSummary> selectedRequests;

    /**
     * The rows currently displayed. The adapter is built over this same object, so appendRequests
     * grows it in place.
     */
    private ArrayList<UserRequestSummary> requests;
    private RequestListListener listener;
    private int columnCount = 1;
    private Button emptyButton;
    private ProgressBar progressBar;
    private LoadMoreListView listView;
    private RequestAdapter adapter;
    /**
     * Set by the host on each answer and checked before each load-more request.
     */
    private boolean hasMore;
    private TextView unitNameView;
    private ImageView typeIcon;
    private RelativeLayout headerLayout;
    private ImageButton backButton;

    @SuppressWarnings("rawtypes")
    public static RequestListFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit,
                                                  int type, ArrayList<UserRequestSummary> requests, boolean singleSelection) {
        RequestListFragment fragment = new RequestListFragment();
        // Kept as a field rather than in the arguments; after recreation, onCreate replaces it
        // from the saved state.
        fragment.selectedRequests = requests;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        // The type selects the header icon (2 shows the job icon, anything else the unit icon) and
        // is handed back to the host in its callbacks.
        args.putInt("type", type);
        // When true, the fragment shows a header for the given unit and asks the host for that
        // unit's rows instead of the root list.
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    public void dismissFragment() {
        // Any failure while removing the fragment is logged rather than thrown.
        try {
            FragmentTransaction tr = getFragmentManager().beginTransaction();
            tr.remove(this).commit();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Adds one more page to the rows already shown. It expects showRequests to have set the list
     * first, because the new rows are added to that same object.
     */
    public void appendRequests(ArrayList<UserRequestSummary> pRequests, boolean more) {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);

        hasMore = more;
        requests.addAll(pRequests);
        // Ends the load-more state so the list can ask for another page.
        if (listView != null)
            listView.onLoadMoreComplete();
        // When the ListView wraps the adapter in a HeaderViewListAdapter, the cast fails and the
        // wrapped RequestAdapter is notified instead.
        try {
            ((RequestAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            ((RequestAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Replaces the shown rows with a first page. A non-empty page gets a fresh adapter; an empty
     * page leaves the previous list untouched and shows the empty button.
     */
    public void showRequests(ArrayList<UserRequestSummary> requestsList, boolean more, boolean search) {
        progressBar.setVisibility(View.GONE);
        hasMore = more;
        if (requestsList.size() > 0) {
            requests = requestsList;
            if (listView != null) {
                adapter = new RequestAdapter(getContext(), requests, this);
                listView.setAdapter(adapter);

                listView.setVisibility(View.VISIBLE);
            }
            emptyButton.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);

            // Without a search, an empty result reads "No members found"; after a search, it
            // prompts the user to pick a unit or search again.
            if (!search)
                emptyButton.setText(SchooxUtils.translate("No members found"));
            else
                emptyButton.setText(SchooxUtils.translate("Select unit or use search to find members"));

        }
    }

    /**
     * Only the progress bar stays visible until the host sends a result.
     */
    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A clicked row is added once; in single-selection mode it replaces the earlier selection.
     */
    @Override
    public void onRequestClick(UserRequestSummary unit) {
        // With singleSelection set, a tap clears earlier picks, so the list never holds more than
        // one row.
        if (getArguments() != null && getArguments().getBoolean("singleSelection"))
            selectedRequests.clear();
        // contains uses equals, which UserRequestSummary does not override, so a row counts as
        // already picked only if it is the very same object.
        if (!selectedRequests.contains(unit))
            selectedRequests.add(unit);
        // The new count is reported before the click itself is forwarded.
        listener.onCountChanged(selectedRequests.size());
        listener.onRequestClick(unit);
    }

    /**
     * Used as a hook to refresh the adapter whenever visibility is queried; refreshAdapter falls
     * back to the wrapped adapter.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean getUserVisibleHint() {
        // Errors raised while refreshing are logged, so the visibility query still returns a
        // value.
        try {
            if (listView != null && listView.getAdapter() != null) {
                refreshAdapter();
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be present here; showHeader chooses between loading the unit's rows
        // and loading the root list.
        if (getArguments().getBoolean("showHeader")) {
            //this is a deeper level
            listener.showUnitJobs(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            //this is a root level
            listener.showRootList(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is the only listener, and attaching to a context that does not
        // implement it fails at once.
        if (context instanceof RequestListListener) {
            listener = (RequestListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored selection takes the place of the list given to newInstance.
        if (savedInstanceState != null) {
            selectedRequests = (ArrayList<UserRequestSummary>) savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_request_list, container, false);

        headerLayout = (RelativeLayout) view.findViewById(ViewIds.header_layout);
        // The header views are looked up only when showHeader is true, so backButton, unitNameView
        // and typeIcon stay null otherwise.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            //init the params
            backButton = (ImageButton) view.findViewById(ViewIds.back_button);

            unitNameView = (TextView) view.findViewById(ViewIds.title_text);
            unitNameView.setTypeface(SchooxUtils.typeface);

            unitNameView.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());

            typeIcon = (ImageView) view.findViewById(ViewIds.type_icon);
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(DrawableIds.ic_job);
            } else {
                typeIcon.setImageResource(DrawableIds.ic_unit);
            }

        } else {
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        emptyButton = (Button) view.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(SchooxUtils.typeface);
        emptyButton.setVisibility(View.GONE);
        // The initial state is loading; the list and the empty button stay hidden until data
        // arrives.
        progressBar.setVisibility(View.VISIBLE);

        listView = (LoadMoreListView) view.findViewById(ViewIds.list);
        listView.setVisibility(View.GONE);
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already shown; with 20 rows loaded the host is
                // asked for rows from 20 on. A missing type reaches the host as -1.
                if (hasMore) {
                    listener.onLoadMore(RequestListFragment.this, (TrainingOption) getArguments().getSerializable("unit")
                            , getArguments().getInt("type", -1), requests.size());
                } else {
                    // With no more pages, the load-more state ends right away so the list does not
                    // wait for an answer.
                    listView.onLoadMoreComplete();
                }

            }
        });

        // When rows were delivered before this view was created, they are bound at once; with no
        // rows yet, the fragment stays in its loading state.
        if (requests != null && requests.size() > 0) {
            adapter = new RequestAdapter(getContext(), requests, this);
            listView.setAdapter(adapter);

            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);

        } else if (requests != null && requests.size() == 0) {
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host.
        listener = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putSerializable("selected", selectedRequests);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header and the back button send the same onHeaderClick call with this fragment's
        // type; both exist only when showHeader is true.
        if (headerLayout != null)
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onHeaderClick(RequestListFragment.this, getArguments().getInt("type"));

                }
            });

        if (backButton != null)
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("pressed");
                    listener.onHeaderClick(RequestListFragment.this, getArguments().getInt("type"));
                }
            });
    }

    /**
     * Called when this page's tab is selected: the list is redrawn with the current selection.
     */
    public void onPageShown() {
        refreshAdapter();
    }

    /**
     * Redraws the rows, for example so the current selection shows; it does nothing before an
     * adapter is set.
     */
    public void refreshAdapter() {
        if (listView != null && listView.getAdapter() != null) {
            try {
                ((RequestAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                ((RequestAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }

    }

    /**
     * Callbacks the host context must implement. In onLoadMore, count is the number of rows
     * already shown, used as the offset for the next page.
     */
    public interface RequestListListener {

        void onRequestClick(UserRequestSummary pUser);

        void onLoadMore(RequestListFragment request, TrainingOption unit, int type, int count);

        void onCountChanged(int size);

        void onHeaderClick(RequestListFragment request, int type);

        void showUnitJobs(RequestListFragment request, TrainingOption unit, int type);

        void showRootList(RequestListFragment request);

    }
}
