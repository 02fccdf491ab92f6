/*
 * Shows a paged, searchable list of events for the current academy and lets the user narrow it
 * with a sort/status/group dialog and a category picker. On view creation it asks EventsViewModel
 * for the academy's event groups. Once those arrive it requests the first page, and each page
 * result from the view model's static LiveData flows through handleEventsResult into
 * EventsAdapter. Filter state is a three-slot sortings list (sort, status, group) plus categoryId;
 * any change to them, a settled search, or scrolling near the end calls requestEvents. The
 * adapter's footer flag doubles as the guard against overlapping page requests.
 */
package core.schoox.dashboard.employees.event;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both SortingDialog and ItemListDialog through hostFragment, so filter
 * choices come back here and trigger a reload from offset 0.
 */
public class EventsFragment extends Fragment implements SortingDialog.SortingListener, ItemListDialog.OnRateSelectedListener {

    /**
     * Set to this in onCreateView; the anonymous click listeners pass it to the dialogs because
     * inside them this refers to the listener object.
     */
    private EventsFragment hostFragment;
    private int acadId;
    /**
     * Reset in each onCreateView so the first page delivered to a new view creates and attaches a
     * fresh EventsAdapter; until then eventsAdapter may be null and the search watcher does
     * nothing.
     */
    private boolean adapterReady = false;

    private RelativeLayout contentLayout;

    private ProgressBar loadingBar;
    private RelativeLayout emptyLayout;
    private Button emptyButton;

    //adapter
    private EventsAdapter eventsAdapter;
    private RecyclerView eventsList;
    private EditText searchBox;
    private ImageView sortButton;
    /**
     * Rows shown by the adapter: replaced by the first page's list and appended to for later
     * pages.
     */
    private List<EventItem> events = new ArrayList<>();
    /**
     * Deadline in epoch milliseconds after which a pending search runnable may fire; each
     * qualifying keystroke pushes it 2000 ms ahead.
     */
    private long lastSearchTime;
    private Handler searchHandler;

    private Application_Schoox app;
    private View rootView;
    private boolean isAdminView;
    private ImageView categoryButton;
    /**
     * Zero means no category filter; it also picks the default tint for categoryButton.
     */
    private int categoryId = 0;

    /**
     * Holds three entries when used: index 0 the sort order, index 1 the status, index 2 the
     * group, matching the slots SortingDialog replaces.
     */
    private List<S_Sorting> sortings;
    private EventSelectListener eventListener;
    private List<S_Group> groups;

    /**
     * Set to false once a page reports no more results, comes back empty or fails, which stops
     * loadMoreEvents from asking again.
     */
    private boolean hasMore;
    private EventsViewModel viewModel;

    public interface EventSelectListener {
        void onEventSelected(EventItem eventItem);
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SortingDialog dialog = SortingDialog.newInstance(sortings, hostFragment, groups);
            dialog.show(getActivity().getSupportFragmentManager(), "dialogEventDashboardSorting");
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemListDialog dialog = ItemListDialog.newInstance("courses", categoryId, hostFragment);
            dialog.show(getActivity().getSupportFragmentManager(), "dialogEventDashboardCategories");
        }
    };

    public static EventsFragment newInstance(String type, int acadId, boolean isAdminView, EventSelectListener eventListener) {
        EventsFragment fragment = new EventsFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        args.putBoolean("isAdminView", isAdminView);
        fragment.setArguments(args);
        // The listener is a plain field, so a fragment recreated by the system takes the host
        // activity in onAttach when that is a listener.
        fragment.eventListener = eventListener;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only used when newInstance did not supply a listener, such as after the system recreates
        // the fragment.
        if (eventListener == null && context instanceof EventSelectListener) {
            eventListener = (EventSelectListener) context;
        }
    }

    /**
     * Fresh loads pass number 0 with clear true; paging passes the current item count as number
     * with clear false. Reads slot 0's order, slot 1's key and slot 2's order and key, so sortings
     * must hold at least three entries. The academy id comes from the application, not from the
     * acadId argument.
     */
    private void requestEvents(int number, boolean clear) {
        viewModel.loadEvents(
                app.getAcademy().getId(),
                categoryId,
                3,
                sortings.get(0).getOrder(),
                sortings.get(1).getKey(),
                number,
                searchBox.getText().toString().trim(),
                sortings.get(2).getOrder(),
                sortings.get(2).getKey(),
                0,
                0,
                clear
        );
    }

    /**
     * These three values are exactly what SortingDialog.matchesDefaultSorting accepts, so the
     * dialog reports the default state until the user changes something.
     */
    private void initDefaultSortings() {
        sortings = new ArrayList<>();

        sortings.add(0, new S_Sorting(1, "name", 0));
        sortings.add(1, new S_Sorting(0, "status", 1));
        sortings.add(2, new S_Sorting(0, "group", 2));
    }

    private void loadMoreEvents(int firstVisible) {
        // Showing the footer marks a request as in flight; handleEventsResult clears it, and until
        // then repeated scroll callbacks are ignored.
        if (!eventsAdapter.hasFooter() && hasMore) {
            eventsAdapter.setHasFooter(true);
            eventsAdapter.notifyDataSetChanged();
            requestEvents(firstVisible, false);
        }
    }

    @Override
    public void onSortingApplied(List<S_Sorting> sorts, boolean isDefault) {
        // The sort button stays selected and themed whenever any slot differs from the defaults.
        sortButton.setSelected(!isDefault);
        // Copied because the dialog passes its own working list.
        sortings = new ArrayList<>(sorts);
        requestEvents(0, true);

        if (isDefault) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.defaultButtonTint)));
        } else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    @Override
    public void onRateSelected(int category) {
        categoryId = category;
        categoryButton.setSelected(categoryId != 0);
        requestEvents(0, true);

        if (category == 0) {
            categoryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.defaultButtonTint)));
        } else {
            SchooxUtils.setTint(categoryButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    /**
     * page is the view model's page counter, with 0 meaning the first page. A null result and an
     * empty page are handled the same way, except that only null shows a network error: on page 0
     * the empty layout replaces the list; on later pages the loading footer is removed and the
     * rows already shown stay.
     */
    private void handleEventsResult(EventsPage result, int page) {
        if (result == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;

            if (page == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                eventsList.setVisibility(View.GONE);
            } else {
                eventsAdapter.setHasFooter(false);
                eventsAdapter.notifyDataSetChanged();
            }
            return;
        }

        hasMore = result.isLoadMore();

        if (result.getEvents() == null || result.getEvents().isEmpty()) {
            hasMore = false;

            if (page == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                eventsList.setVisibility(View.GONE);
            } else {
                eventsAdapter.setHasFooter(false);
                eventsAdapter.notifyDataSetChanged();
            }
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        eventsList.setVisibility(View.VISIBLE);
        eventsAdapter.setHasFooter(false);
        // The first page replaces the whole list, so rows from an older filter or search never mix
        // with new ones.
        if (page == 0) {
            events = result.getEvents();
        } else {
            events.addAll(result.getEvents());
        }

        // Re-sends the full list on every page, together with the selection listener and the admin
        // flag.
        eventsAdapter.setData(getActivity(), events, eventListener, isAdminView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        hostFragment = this;
        adapterReady = false;
        rootView = inflater.inflate(LayoutIds.eventsFragment, container, false);
        // Created on the main thread, so the debounced search runs there.
        searchHandler = new Handler();

        acadId = getArguments().getInt("acadId");
        isAdminView = getArguments().getBoolean("isAdminView");
        sortButton = rootView.findViewById(ViewIds.sortButton);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filterButtonBackground));
        sortButton.setOnClickListener(sortClickListener);
        categoryButton = rootView.findViewById(ViewIds.categoryButton);
        categoryButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filterButtonBackground));
        categoryButton.setOnClickListener(categoryClickListener);

        eventsList = (RecyclerView) rootView.findViewById(ViewIds.eventsList);
        loadingBar = (ProgressBar) rootView.findViewById(ViewIds.loadingBar);

        contentLayout = rootView.findViewById(ViewIds.contentLayout);
        emptyLayout = rootView.findViewById(ViewIds.emptyLayout);
        searchBox = rootView.findViewById(ViewIds.searchBox);
        String hint = SchooxUtils.translate("Search") + " " + SchooxUtils.translate("Events");
        searchBox.setHint(hint);
        emptyButton = rootView.findViewById(ViewIds.emptyButton);
        emptyButton.setText(SchooxUtils.translate("No events to show"));

        // Disabled until the academy's event groups arrive, because the dialog is built with them.
        sortButton.setClickable(false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        eventsList.setLayoutManager(layoutManager);
        eventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name this is the total item count, which also serves as the offset
                // for the next page. Example: with 20 rows and row 15 last visible, 20 <= 20
                // holds, so the next page is requested from offset 20.
                int first = layoutManager.getItemCount();
                int last = layoutManager.findLastVisibleItemPosition();
                if (first <= last + 5 && !eventsAdapter.hasFooter())
                    loadMoreEvents(first);
            }
        });

        app = (Application_Schoox) getActivity().getApplication();
        viewModel = ViewModelProviders.of(this).get(EventsViewModel.class);
        groups = new ArrayList();
        initDefaultSortings();
        // Groups load first; the first events request is sent only from the academyEventsLive
        // observer below.
        viewModel.loadAcademyEvents(app.getAcademy().getId());

        // eventsLive is a static field shared by every EventsViewModel; observing with the view
        // lifecycle owner drops this observer when the view is destroyed.
        EventsViewModel.eventsLive.observe(getViewLifecycleOwner(), new Observer<EventsPage>() {
            @Override
            public void onChanged(EventsPage eventsResult) {
                // The adapter is created lazily on the first emission for this view, which is also
                // what lets search and paging start.
                if (!adapterReady) {
                    eventsAdapter = new EventsAdapter();
                    eventsList.setAdapter(eventsAdapter);
                    adapterReady = true;
                }
                handleEventsResult(eventsResult, viewModel.getPage());
            }
        });

        EventsViewModel.errorCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        EventsViewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // While loading, both the list and the empty layout are hidden; afterwards only
                // the bar is hidden, and handleEventsResult decides which of the two to show
                // again.
                if (isLoading) {
                    loadingBar.setVisibility(View.VISIBLE);
                    eventsList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });

        EventsViewModel.academyEventsLive.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String eventGroups) {
                // Expects a JSON object with a masters array; on a parse failure groups keeps its
                // previous value and events still load.
                try {
                    JSONObject json = new JSONObject(eventGroups);
                    String groupsjson = json.getJSONArray("masters").toString();
                    groups = S_Group.parseGroups(groupsjson);
                } catch (JSONException ex) {
                    SchooxUtils.logError(ex);
                }
                requestEvents(0, true);
                sortButton.setClickable(true);
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty box or more than three characters starts a search, so one to three
                // characters never reload.
                if (eventsAdapter != null && (s.length() > 3 || s.length() == 0)) {
                    // Each keystroke posts its own runnable but moves the shared deadline, so a
                    // runnable reloads only if it runs after the latest deadline. Example: keys at
                    // 0 and 500 ms set the deadline to 2500; the first runnable runs near 2000 and
                    // skips, while the second runs near 2500.
                    lastSearchTime = System.currentTimeMillis() + 2000;//set the new timeout
                    searchHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (System.currentTimeMillis() > lastSearchTime) {
                                requestEvents(0, true);
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }
}
