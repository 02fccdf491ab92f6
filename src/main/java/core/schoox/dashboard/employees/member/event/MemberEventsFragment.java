/*
 * Shows one member's events under a header of name, avatar, hours, count and rate, with search,
 * sort and filter controls. Every fetch goes through EventViewModel.loadEvents. Each response
 * posted to the view model's events LiveData first creates the EventAdapter if needed, then
 * rebinds the header, then goes to handleResponse. handleResponse replaces the list when the view
 * model's offset is 0 and appends to it otherwise. Scrolling near the end requests the next offset
 * while hasMore holds, and a search, a new sort or a new filter restarts from offset 0.
 */
package core.schoox.dashboard.employees.member.event;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.FilterSortDialog;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.MarkCompletionSheet;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberEventsFragment extends Fragment implements MarkCompletionSheet.OnOptionSelectedListener, FilterSortDialog.FilterListener, EventAdapter.EventAdapterHost, ItemListDialog.OnRateSelectedListener
{
    private EventAdapter adapter;


    private RecyclerView recyclerView;
    private ProgressBar loadingIndicator;
    private RelativeLayout contentContainer;
    private RelativeLayout emptyContainer;

    private Application_Schoox app;

    private MemberEventsFragment self;

    private EventViewModel viewModel;

    /**
     * After the first page this is the same list the adapter holds, so appends here are what the
     * adapter displays.
     */
    private List<EventItem> events = new ArrayList<>();

    private List<S_Sorting> sortings;
    private TextView memberNameView;

    private long memberId;
    private RoundedImageView memberAvatar;
    private String hours;
    /**
     * Header count taken from the launch arguments, not from the loaded list.
     */
    private int eventCount;
    private TextView hoursView, countView;
    private int rate;
    private TextView percentView;
    private String memberNameText;
    private String memberSurname;
    private ImageView sortButton;
    private ImageView filterButton;
    /**
     * Type sent with each request. A value of 0 also selects the default tint for the filter
     * button.
     */
    private int selectedFilter = 0;

    /**
     * Stays true across view recreation while this fragment instance lives, which lets
     * onCreateView reattach the existing adapter.
     */
    private boolean adapterReady=false;


    /**
     * Comes from the activity's two-pane flag. It hides the sorting bar and clears the list
     * margins.
     */
    private boolean compactMode;
    /**
     * False until a response reports more pages. loadMoreEvents does nothing while it is false.
     */
    private boolean hasMore;

    /**
     * Runs on every response, so the header is rebound each time a page arrives. The count shows
     * the launch value formatted with %d, and the rate gets a percent sign.
     */
    private void bindHeader() {
        String fullName = memberNameText + " " + memberSurname;
        memberNameView.setText(fullName);
        memberNameView.setTypeface(SchooxUtils.typeface);

        Picasso.get()
                .load( memberPhoto )
                .error( DrawableIds.avatar_placeholder )
                .into( memberAvatar );

        // Tapping the avatar opens the member's profile by id.
        memberAvatar.setOnClickListener(v ->
                ProfileLauncher.launchProfile(getContext(), memberId)
        );

        hoursView.setText(hours);
        hoursView.setTypeface(SchooxUtils.typeface);

        countView.setTypeface(SchooxUtils.typeface);
        countView.setText(String.format("%d", eventCount));

        percentView.setText(rate + "%");
        percentView.setTypeface(SchooxUtils.typeface);
    }


    private String memberPhoto;

    private String searchText = "";

    /**
     * page is sent as the offset: callers pass 0 to restart and the current row count to continue.
     * A sort order of 0 is sent as "DESC" and any other value as "ASC", together with the key of
     * the first sorting and the current searchText, so sortings must already have an entry.
     */
    private void loadEvents(int page, int type, boolean progress) {
        viewModel.loadEvents(
                app.getAcademy().getId(),
                type,
                memberId,
                sortings.get(0).getOrder() == 0 ? "DESC" : "ASC",
                sortings.get(0).getKey(),
                searchText,
                page,
                3,
                false,
                isMyDashboard, progress
        );
    }


    /**
     * Single default entry. loadEvents reads its order and key from index 0, so this must run
     * before the first load.
     */
    private void initSortings() {
        this.sortings = new ArrayList<>();
        this.sortings.add(0, new S_Sorting(1, "name", 0));
    }

    private LinearLayoutManager layoutManager;

    /**
     * Nothing happens while the footer is already showing or after a response has reported no more
     * events, which keeps duplicate requests out. Showing the footer adds a row, and setLoading
     * does not notify, so the adapter is refreshed here before the request.
     */
    private void loadMoreEvents(int offset) {
        if (!adapter.isLoading() && hasMore) {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
            loadEvents(offset, selectedFilter, false);
        }
    }

    /**
     * Argument keys must match the reads in onCreateView. The item count travels under "event" and
     * the member id under "member".
     */
    public static MemberEventsFragment newInstance( long memberId, String memberPhoto, String memberName, String memberSurname, String hours, int items, int rate, boolean compactMode, boolean canMark, boolean canMarkRequired, boolean canShow, boolean isMyDashboard )
    {
        MemberEventsFragment fragment = new MemberEventsFragment();
        Bundle args = new Bundle();
        args.putLong( "member", memberId );
        args.putString( "memberPhoto", memberPhoto );
        args.putString( "memberName", memberName );
        args.putString( "memberSurname", memberSurname );
        args.putString( "hours", hours );
        args.putInt( "event", items );
        args.putInt( "rate", rate );
        args.putBoolean( "canMark", canMark );
        args.putBoolean( "canMarkRequired", canMarkRequired );
        args.putBoolean( "canShow", canShow );
        args.putBoolean( "isMyDashboard", isMyDashboard );
        args.putBoolean( "compactMode", compactMode );
        fragment.setArguments( args );
        return fragment;

    }

    /**
     * currentPage is the view model's offset for this response, so 0 means a fresh list. A null
     * response and an empty page take the same path. hasMore is cleared, a first page shows the
     * empty state, and a later page only removes the footer and keeps the rows already shown.
     */
    private void handleResponse(EventsResponse response, int currentPage) {
        if (response == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;

            if (currentPage == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // The server's flag is read first but is overridden to false when the page has no events.
        hasMore = response.isMore();

        if (response.getEvents() == null || response.getEvents().isEmpty()) {
            hasMore = false;

            if (currentPage == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }

            return;
        }

        emptyContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setLoading(false);

        // A first page takes the response's list object itself. Later pages are appended into that
        // same list, which the adapter also holds, and setEvents then refreshes every row.
        if (currentPage == 0) {
            events = response.getEvents();
        } else {
            events.addAll(response.getEvents());
        }

        adapter.setEvents(events);
    }

    /**
     * Choices from the mark completion sheet are not acted on here.
     */
    @Override
    public void onOptionSelected(String selected, String text) {

    }

    /**
     * Reloads from offset 0 with the new filter. A nonzero filter marks the button selected and
     * tints it with the academy's main color, while 0 restores the default tint.
     */
    @Override
    public void onRateSelected(int filter) {
        selectedFilter = filter;
        filterButton.setSelected(filter != 0);
        loadEvents( 0, filter, true);
        if (filter == 0) {
            filterButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.default_tint)));
        }
        else {
            SchooxUtils.setTint( filterButton, Application_Schoox.getInstance().getAcademy().getMainColor() ) ;
        }


    }

    /**
     * When isValid is false the sort button is marked selected and tinted. The new sortings are
     * copied into a fresh list and the events reload from offset 0.
     */
    @Override
    public void onFiltersChanged(List<S_Sorting> filters, boolean isValid, int position, boolean isApplied, int mode) {
        sortButton.setSelected(!isValid);
        this.sortings = new ArrayList<>(filters);
        loadEvents(0, selectedFilter, true);
        if (isValid) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.default_tint)));
        }
        else {
            SchooxUtils.setTint( sortButton, Application_Schoox.getInstance().getAcademy().getMainColor() ) ;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");

    }

    private long lastSearchTime;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragment_member_events, container, false);

        // Reads back the arguments that newInstance wrote, under the same keys.
        this.memberId = getArguments().getLong( "member" );
        this.memberPhoto = getArguments().getString( "memberPhoto" );
        this.memberNameText = getArguments().getString( "memberName" );
        this.memberSurname = getArguments().getString( "memberSurname" );
        this.hours = getArguments().getString( "hours" );
        this.eventCount = getArguments().getInt( "event" );
        this.rate = getArguments().getInt( "rate" );
        this.isMyDashboard = getArguments().getBoolean( "isMyDashboard" );
        this.canMark = getArguments().getBoolean( "canMark" );
        this.canMarkRequired = getArguments().getBoolean( "canMarkRequired" );
        this.canShow = getArguments().getBoolean( "canShow" );
        this.compactMode = getArguments().getBoolean( "compactMode" );

        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerview);
        loadingIndicator = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        contentContainer = (RelativeLayout) view.findViewById(ViewIds.container);
        emptyContainer = (RelativeLayout) view.findViewById(ViewIds.empty_container);

        Button emptyDescription = (Button) view.findViewById(ViewIds.empty_description);
        emptyDescription.setText( SchooxUtils.translate( "No events to show" ));
        emptyDescription.setTypeface(SchooxUtils.typeface);

        memberNameView = view.findViewById(ViewIds.name);
        memberAvatar = view.findViewById(ViewIds.member_photo);
        RelativeLayout sorting = (RelativeLayout) view.findViewById(ViewIds.sorting_layout);
        FrameLayout options = (FrameLayout) view.findViewById(ViewIds.options_layout);
        sortButton = (ImageView) view.findViewById(ViewIds.sort_button);
        sortButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        sortButton.setOnClickListener(sortListener);

        filterButton = (ImageView) view.findViewById(ViewIds.filter_button);
        filterButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        filterButton.setOnClickListener(categoriesListener);

        // When canShow is false the options opener is hidden but still takes up its space.
        options.setVisibility( canShow ? View.VISIBLE : View.INVISIBLE );
        options.setOnClickListener(optionsListener);
        hoursView = (TextView) view.findViewById(ViewIds.hours);
        countView = (TextView) view.findViewById(ViewIds.items_count);
        percentView = (TextView) view.findViewById(ViewIds.rate);


        EditText searchCourse = (EditText) view.findViewById(ViewIds.search);
        searchCourse.setHint(SchooxUtils.translate("Search Events"));


        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // True only when the view is rebuilt for an instance that has already received a response.
        // On a first view the adapter is created in the events observer.
        if (adapterReady) {
            recyclerView.setAdapter(adapter);
        }

        // When the last visible position comes within 5 rows of the item count, the next request
        // is made with the current count as its offset. No request is made while the footer row
        // shows, so the count used is that of the events alone.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 rows and row 15 the last one visible, 20 <= 15 + 5 holds, so a load at
                // offset 20 is tried. loadMoreEvents also requires hasMore.
                int x = layoutManager.getItemCount();
                int y = layoutManager.findLastVisibleItemPosition();
                // load the next page when close to the end of the list
                if (x <= (y + 5))
                {
                    if (!adapter.isLoading())
                    {
                        loadMoreEvents(x);

                    }
                }
            }
        });

        if (compactMode) {
            sorting.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        }

        app = ( Application_Schoox ) getActivity().getApplication();

        // The view model is scoped to this fragment; its observers below are tied to the
        // lifecycle of this fragment's view.
        viewModel = ViewModelProviders.of(this).get(EventViewModel.class);

        // Any value posted here shows the network error, and the code itself is not read.
        viewModel.progress.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        // While a request runs the list area is hidden behind the spinner. When it ends, both the
        // content and the empty containers are made visible, and handleResponse then chooses
        // between the list and the empty state for each response.
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                contentContainer.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
                emptyContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
        });

        viewModel.events.observe(getViewLifecycleOwner(), new Observer<EventsResponse>() {

            @Override
            public void onChanged(EventsResponse eventsResponse) {
                // The adapter is created on the first response rather than in onCreateView, so the
                // search watcher does nothing until one page has arrived.
                if (!adapterReady) {
                    adapter = new EventAdapter(getContext(), MemberEventsFragment.this);
                    recyclerView.setAdapter(adapter);
                    adapterReady = true;
                }

                loadingIndicator.setVisibility(View.GONE);
                bindHeader();
                // The view model's offset tells whether this response starts a new list or
                // continues the current one.
                handleResponse(eventsResponse, viewModel.getOffset());
            }
        });

        // Must come before the first load, which reads the first sorting.
        initSortings();

        loadEvents( 0, selectedFilter, true);

        searchCourse.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                if (adapter != null)
                {
                    // A search fires only for more than three characters or an empty field. "abc"
                    // does nothing, "abcd" searches, and clearing the text reloads the unfiltered
                    // list.
                    if (s.length() > 3 || s.length() == 0) {
                        // search only after the user stops typing for a second
                        lastSearchTime = System.currentTimeMillis() + 1000;
                        // The list and the empty state are hidden and the spinner shown at once,
                        // before the delayed request is sent.
                        recyclerView.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                        loadingIndicator.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each keystroke pushes the deadline one second ahead. With keys
                                // at 0 ms and 400 ms the deadline is 1400, so the first callback,
                                // at 1000, skips and only the one at 1400 loads.
                                if (System.currentTimeMillis() >= lastSearchTime) {
                                    searchText = s.toString();
                                    loadEvents( 0, selectedFilter, true);
                                }
                            }
                        }, 1000);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The click listeners pass self to the dialogs, so it must be set before any tap reaches
        // them.
        self=this;

        return view;
    }

    private boolean isMyDashboard;
    private boolean canShow;
    private boolean canMark;
    private boolean canMarkRequired;

    private View.OnClickListener sortListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            // The dialog gets the current sortings, and self serves as its FilterListener, whose
            // onFiltersChanged applies the result.
            FilterSortDialog dialog = FilterSortDialog.newInstance(sortings, 5, self, 0, app.getAcademy().getSortingOption(), false);
            dialog.show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardSorting");
        }
    };

    private View.OnClickListener categoriesListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            // Opens with the current filter selected, and self receives the choice through
            // onRateSelected.
            ItemListDialog dialog = ItemListDialog.newInstance("courses", selectedFilter, self);
            dialog.show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };

    private View.OnClickListener optionsListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            // canMark and canMarkRequired from the arguments configure the sheet, and self is
            // passed as its listener.
            MarkCompletionSheet markCompletionSheet = MarkCompletionSheet.newInstance( self, "events", canMark, canMarkRequired );
            markCompletionSheet.show( getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardOptions" );
        }
    };

}
