/*
 * Shows a paged, searchable, filterable list of events and opens the one tapped. onCreate restores
 * a SearchState and observes the view model's loading, empty, error and page LiveData. It then
 * starts a FiltersSettingsTask, whose onFiltersLoaded callback sets filter and loads the first
 * page; loadEvents does nothing while filter is null. Typing, the filter dialog, the block
 * category picker, the empty button and scrolling near the end all lead to loadEvents, which
 * resets the list at offset 0 and asks the view model for a page. Delivered pages are appended to
 * state.events, the list the adapter shows, and a local broadcast receiver updates seat counts in
 * it.
 */
package core.schoox.events2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.DimenIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SpacingItemDecoration;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * onFiltersSubmitted, onBlockCategoryChanged and a successful onFiltersLoaded each end by
 * reloading from offset 0.
 */
public class EventsFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener, FiltersLoadListener, SortingFilterDialog.OnFiltersSubmitListener {

    /**
     * Obtained in onCreate, before onCreateView builds the views whose callbacks call loadEvents
     * through it.
     */
    private EventsViewModel viewModel;

    private EditText searchBox;
    private ImageView shareButton;

    private ProgressBar loadingBar;
    private ProgressBar moreLoadingBar;

    private Button emptyButton;
    private LinearLayout searchKeywordLayout;

    private TextView searchKeywordLabel;
    private TextView searchKeywordText;
    private ImageView clearSearchButton;
    private RelativeLayout searchContainer;

    private RecyclerView bundleRecycler;

    private RecyclerView eventRecycler;

    private LiveEventAdapter adapter;

    /**
     * Serializable state saved under the key state; after each offset 0 load, its events list is
     * the same list the adapter displays.
     */
    private SearchState state;

    /**
     * Stays null until onFiltersLoaded runs, and loadEvents returns early until then, so no page
     * is requested before the filter settings arrive.
     */
    private SearchFilter filter;
    private ArrayList<FilterGroup> categories;
    /**
     * Chips for the selected filter options, with the chosen bundle title first when a bundle is
     * set.
     */
    private ArrayList<FilterOption> bundleItems;

    /**
     * Debounces typed searches; it is created before the text watcher that uses it is attached.
     */
    private Handler handler;
    private LabelAdapter bundleAdapter;
    /**
     * Set by every loadEvents call before its request, including offset 0 reloads.
     */
    private int lastRequestedOffset;

    /**
     * Binds the inflated layout to fields and listeners. It reads state, so restoreState must
     * already have run in onCreate, and the receiver it registers is removed in onDetach.
     */
    private void setupViews(View v) {
        Context context= this.getContext();

        handler = new Handler();

        // Register the receiver
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .registerReceiver(registrationReceiver, new IntentFilter("event-register"));

        // The same receiver is registered for a second action; the single unregisterReceiver call
        // in onDetach removes both registrations.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .registerReceiver(registrationReceiver, new IntentFilter("event-cancel-registration"));

        searchBox = v.findViewById(ViewIds.search_field);
        if (searchBox != null) {
            searchBox.setHint(SchooxUtils.translate("Search"));
            searchBox.setTypeface(SchooxUtils.typeface);
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any pending search is cancelled on every change, including the ignored one
                    // or two character cases, so only the last qualifying change can fire.
                    handler.removeCallbacksAndMessages(null);
                    // Length is checked before trimming, so a three-character "  a" counts and
                    // searches for "a".
                    if (charSequence.length() >= 3) {
                        state.searchQuery = charSequence.toString();
                        state.searchQuery = state.searchQuery.trim();
                    } else if (charSequence.length() != 0) {
                        // One or two characters start no search and leave the previous query in
                        // state.
                        return;
                    } else {
                        // Clearing the box schedules a search with an empty keyword.
                        state.searchQuery = "";
                    }
                    // Runs applySearch one second after the last qualifying change; the runnable
                    // reads state.searchQuery only when it fires.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applySearch(state.searchQuery);
                        }
                    }, 1_000);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        shareButton = v.findViewById(ViewIds.filter_button);
        SchooxUtils.setTint(shareButton, Application_Schoox.getInstance().getAcademy().getOtherSkinColor());

        loadingBar = v.findViewById(ViewIds.loading_progress);
        moreLoadingBar = v.findViewById(ViewIds.loading_more_progress);

        emptyButton = v.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(SchooxUtils.typeface);
        // Initial text only; the empty-state observer rewrites it whenever the empty flag changes.
        emptyButton.setText(this.state.searchAvailable
                ? SchooxUtils.translate("Please use the search field to find events in ") + getString(StringIds.app_name)
                : SchooxUtils.translate("No events to show"));
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from offset 0; before the filter settings have loaded this does nothing
                // because filter is still null.
                loadEvents(0);
            }
        });


        bundleRecycler=v.findViewById(ViewIds.selected_filters_list);

        searchContainer = v.findViewById(ViewIds.search_container);
        androidx.core.view.ViewCompat.setElevation(searchContainer, getResources().getDimension(DimenIds.search_bar_elevation));

        searchKeywordLayout = v.findViewById(ViewIds.search_keyword_layout);
        searchKeywordLabel = v.findViewById(ViewIds.search_keyword_label);
        searchKeywordLabel.setText(SchooxUtils.translate("Search Keyword:"));
        searchKeywordText = v.findViewById(ViewIds.search_keyword_text);
        searchKeywordText.setText(state.searchQuery);
        clearSearchButton = v.findViewById(ViewIds.clear_search_button);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the stored query and reloads; the text inside searchBox is left as
                // it is.
                state.searchQuery = "";
                loadEvents(0);
                searchKeywordLayout.setVisibility(View.GONE);
            }
        });
        // The keyword strip shows only while a query is set, for example one restored from saved
        // state or taken from recent searches in onCreateView.
        searchKeywordLayout.setVisibility(StringUtils.isNullOrEmpty(state.searchQuery) ? View.GONE : View.VISIBLE);


        eventRecycler = v.findViewById(ViewIds.events_list);
        adapter = new LiveEventAdapter();
        adapter.setCategoryId(state.user.getAcademyId());
        eventRecycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        eventRecycler.setLayoutManager(layoutManager);
        // The divider sits at decoration index 0 and the spacing added below at index 1; the
        // loading-more observer relies on that order by inserting and removing its own decoration
        // at index 2.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, DrawableIds.list_divider));
        eventRecycler.addItemDecoration(itemDecoration);
        eventRecycler.addItemDecoration(new SpacingItemDecoration(SchooxUtils.dpToPx(10), 0), 1);
        eventRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the last visible item is within five of the end, the next page is requested
                // at offset itemCount. An offset that was already the last one requested is not
                // requested again.
                int itemCount = layoutManager.getItemCount();
                if (itemCount <= layoutManager.findLastVisibleItemPosition() + 5 && itemCount != lastRequestedOffset) {
                    loadEvents(itemCount);
                }
            }
        });

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens only once filters have loaded. The dialog gets filter.copy() and a new
                    // list of the same categories, and its choices come back through
                    // onFiltersSubmitted.
                    if (filter != null && categories != null) {
                        showDialog(SortingFilterDialog.newInstance(filter.copy(),
                                new ArrayList<>(categories),
                                "events",
                                getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) :
                                        "", shouldShowActionButton() ? "1" : ""));
                    }
                }
            });
        }

        searchContainer.setVisibility(state.searchAvailable ? View.GONE : View.VISIBLE);

        adapter.setOnEventClickListener(this::openEvent);
    }

    /**
     * Puts the state in the arguments under key state, which onCreate reads when there is no saved
     * bundle.
     */
    public static EventsFragment newInstance(SearchState state) {
        EventsFragment eventsFragment = new EventsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        eventsFragment.setArguments(bundle);
        return eventsFragment;
    }

    //region Search state model
    public static class SearchState implements Serializable {
        public final Academy user;
        public final long academyId;
        public final int type;
        /**
         * Changed by typing, applySearch, the clear button and a keyword from recent searches; may
         * be empty.
         */
        public String searchQuery;
        public boolean searchAvailable;
        /**
         * bundleId, bundleTitle and packageId are set together by onBlockCategoryChanged; a
         * non-zero bundleId with a title adds a chip.
         */
        public int bundleId;
        public String bundleTitle;
        public int packageId;

        public List<Event> events;

        public SearchState(Academy academy, long acad_id, int type) {
            // Shorthand for search mode off and an empty query.
            this(academy, acad_id, type, false, "");
        }

        public SearchState(Academy academy, long acad_id, int type, boolean searchAvailable, String query) {
            this.user = academy;
            this.academyId = acad_id;
            this.type = type;
            this.searchQuery = query;
            this.searchAvailable = searchAvailable;
        }
    }
    //endregion

    //region Fragment life cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefers the saved bundle over the arguments; both hold the state under the same key, so
        // after recreation the saved copy, with its query and loaded events, wins.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreState(bundle);
        viewModel = ViewModelProviders.of(this).get(EventsViewModel.class);

        viewModel.getLoadingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null) return;
                loadingBar.setVisibility(aBoolean ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getLoadingMoreState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null) return;
                // While more is loading, an extra spacing decoration of 10dp and 50dp goes in at
                // index 2, after the divider and the base spacing.
                if (aBoolean) {
                    eventRecycler.addItemDecoration(new SpacingItemDecoration(SchooxUtils.dpToPx(10), SchooxUtils.dpToPx(50)), 2);
                    moreLoadingBar.setVisibility(View.VISIBLE);
                } else {
                    // Removes only when an index 2 decoration exists, so a false value with no
                    // earlier true leaves the divider and base spacing alone.
                    if (eventRecycler.getItemDecorationCount() > 2) {
                        eventRecycler.removeItemDecorationAt(2);
                    }
                    moreLoadingBar.setVisibility(View.GONE);
                }
            }
        });

        viewModel.getEmptyState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null) return;
                // The message shows only when the view model reports empty and the adapter really
                // has no rows; an empty page after 20 loaded rows keeps the list and hides the
                // message.
                Boolean empty = aBoolean && adapter.getEvents().size() == 0;
                // The search prompt appears only in search mode with no keyword; otherwise the
                // plain no-events text is used.
                emptyButton.setText(state.searchAvailable
                        && TextUtils.isEmpty(state.searchQuery) ?
                        SchooxUtils.translate("Please use the search field to find events in ")
                                + getString(StringIds.app_name) :
                        SchooxUtils.translate("No events to show"));
                emptyButton.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getErrorState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a true value shows the network error; false and null are ignored.
                if (aBoolean == null || !aBoolean) return;
                SchooxUtils.showNetworkError(getSchooxActivity());
            }
        });

        viewModel.getEvents().observe(this, new Observer<List<Event>>() {
            @Override
            public void onChanged(List<Event> page) {
                // Appends rather than replaces: an offset 0 load starts from a fresh list created
                // in loadEvents, and setEvents is handed that same list again so every row is
                // redrawn.
                state.events.addAll(page);
                adapter.setEvents(state.events);
            }
        });

        // The list stays empty until onFiltersLoaded sets filter and calls loadEvents(0); the
        // loading bar is shown meanwhile. Type 2 sends the flag "1" with the filters request.
        viewModel.resetState();
        new FiltersSettingsTask("events", this, shouldShowActionButton() ? "1" : "", "").execute();
        viewModel.getLoadingState().postValue(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_events, null);

        // A pending keyword from recent searches is taken once and cleared so it is not applied
        // twice; without one the restored query stays.
        String pendingKeyword = RecentSearches.getSearchKeyword();
        if (!StringUtils.isNullOrEmpty(pendingKeyword)) {
            state.searchQuery = pendingKeyword;
        }
        RecentSearches.clearSearchKeyword();

        setupViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes both registrations made in setupViews.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(registrationReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole state, including the loaded events, under the key onCreate reads back.
        outState.putSerializable("state", state);
    }
    //endregion

    //region Custom methods
    private void openEvent(Event event) {
        // Events with a positive bundle id open the bundle screen keyed by master_id; all others
        // open the single event card keyed by event_id. Both start at sequencial_index 0.
        if (event.getBundleId() > 0) {
            Bundle b = new Bundle();
            b.putInt("master_id", event.getId());
            b.putString("bundle_title", event.getTitle());
            b.putInt("sequencial_index", 0);
            b.putInt("type", event.getType());
            b.putString("image", event.getImage());
            Intent i = new Intent(getActivity(), Activity_EventBundles.class);
            i.putExtras(b);
            startActivity(i);
        } else {
            Bundle b = new Bundle();
            b.putInt("event_id", event.getId());
            b.putString("event_title", event.getTitle());
            b.putInt("sequencial_index", 0);
            b.putInt("type", event.getType());
            b.putString("event_image", event.getImage());
            Intent i = new Intent(getActivity(), Activity_EventCard.class);
            i.putExtras(b);
            startActivity(i);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Expects a SearchState under key state, so the fragment has to be created through
        // newInstance or restored from its own saved bundle.
        this.state = (SearchState) savedInstanceState.getSerializable("state");
    }

    /**
     * Requests one page starting at offset. It records the offset for the scroll listener and
     * rebuilds the chips. On offset 0 it replaces state.events with a new empty list that the
     * adapter shares, so later pages are appended to what is shown.
     */
    private void loadEvents(int offset) {
        if (filter == null) {
            return;
        }
        lastRequestedOffset = offset;
        updateBundleList();
        if (offset == 0) {
            state.events = new ArrayList<>();
            adapter.setEvents(state.events);
        }
        SearchState state = this.state;
        Academy user = state.user;
        // The default academy is sent as 0 and any other as its own id; type 2 sends the flag "1",
        // otherwise an empty string, together with the filter attributes.
        viewModel.requestEvents(state.academyId, state.searchAvailable,
                offset, state.searchQuery, state.bundleId, user.isDefaultAcademy() ? 0 : user.getAcademyId(),
                state.packageId, shouldShowActionButton() ? "1" : "", filter.getAttributes());
    }

    /**
     * Rebuilt on every load: shows a horizontal row of chips when options are selected and hides
     * the row otherwise. A new LabelAdapter is made each time.
     */
    private void updateBundleList() {
        if (bundleItems != null && !bundleItems.isEmpty()) {
            bundleRecycler.setVisibility(View.VISIBLE);
            bundleAdapter = new LabelAdapter();
            LinearLayoutManager bundleLayout = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            bundleRecycler.setNestedScrollingEnabled(false);
            bundleRecycler.setLayoutManager(bundleLayout);
            bundleRecycler.setAdapter(bundleAdapter);
            bundleAdapter.setItems(bundleItems);
        } else {
            bundleRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the chips from the filter attributes and categories; skipped while filter is
     * null.
     */
    private void buildBundleItems() {
        if (filter == null) {
            return;
        }
        bundleItems = FilterGroup.buildSelectedOptions(filter.getAttributes(), categories);
        // The bundle chip needs both a title and a non-zero bundle id, and it is inserted at index
        // 0.
        if (!StringUtils.isNullOrEmpty(state.bundleTitle) && state.bundleId != 0) {
            FilterOption option = new FilterOption();
            option.setName(state.bundleTitle);
            bundleItems.add(0, option);
        }
    }
    //endregion

    //region Custom listeners
    @Override
    public String getDialogTitle() {
        return "events";
    }

    @Override
    public void onFiltersSubmitted(SearchFilter filter, ArrayList<FilterGroup> categories) {
        this.categories = categories;
        this.filter = filter;
        buildBundleItems();
        loadEvents(0);
    }

    /**
     * Sets the search query and reloads the events.
     *
     * @param s searchable text
     */
    public void applySearch(String s) {
        state.searchQuery = s;
        loadEvents(0);
    }

    @Override
    public void onFiltersLoaded(String response) {
        FiltersResponse results = FiltersResponse.parseFiltersResponse(response);
        if (results != null) {
            shareButton.setClickable(true);
            this.categories = results.getFilters();
            this.filter = results.getValues() != null ? results.getValues() : new SearchFilter();
            buildBundleItems();
            loadEvents(0);
        } else {
            SchooxUtils.showNetworkError(getActivity());
            this.filter = new SearchFilter();
            shareButton.setClickable(false);
            viewModel.getLoadingState().postValue(false);
            // The empty observer then shows the message only if the adapter has no rows.
            viewModel.getEmptyState().postValue(true);
        }
    }

    @Override
    public boolean shouldShowActionButton() {
        return state.type == 2;
    }

    @Override
    public void onBlockCategoryChanged(ContentItem parentCategory, Category selectedCategory, int position) {
        super.onBlockCategoryChanged(parentCategory, selectedCategory, position);
        state.bundleId = selectedCategory.getId();
        state.bundleTitle = selectedCategory.getName();
        state.packageId = parentCategory.getId();
        buildBundleItems();
        loadEvents(0);
    }

    /**
     * Handles the event-register and event-cancel-registration broadcasts. It copies seats and
     * attendees onto the first loaded event whose id matches eventId, then redraws the whole list.
     * A missing eventId becomes -1, which matches nothing; missing counts become 0.
     */
    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Nothing to update before any page has loaded.
            if (state == null || state.events == null || state.events.isEmpty())
                return;

            int event_id = intent.getExtras().getInt("eventId", -1);
            int seats = intent.getExtras().getInt("event_seats", 0);
            int attendees = intent.getExtras().getInt("event_attendees", 0);

            for (Event e : state.events) {
                if (e.getId() == event_id) {
                    e.setSeatsAvailable(seats);
                    e.setAttendees(attendees);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };
    //endregion
}
