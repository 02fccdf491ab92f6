/*
 * Shows one member's vignettes under a header with the member's name, photo, hours, vignette count
 * and rate, and loads the list page by page through MemberVignetteViewModel. onCreateView reads
 * the bundle built by newInstance, wires the views, and observes the view model's errors, loading
 * and pages. It then sets the default sortings and asks for the first page. Each delivered page
 * goes through the pages observer to handleResult, which replaces the list when the reported
 * offset is 0 and appends otherwise. Scrolling near the end, a search and a sort change all call
 * loadVignettes, which reads sortings and searchText on every request.
 */
package core.schoox.dashboard.employees.member.vignette;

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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberVignetteFragment extends Fragment implements FilterSortDialog.FilterListener, VignetteAdapter.VignetteAdapterListener {

    private RecyclerView                    recyclerView;
    private List<Vignette>                  vignettes;
    private LinearLayoutManager             layoutManager;
    /**
     * Taken from the last page's more flag and cleared on an empty or failed page; while false,
     * loadMore requests nothing.
     */
    private boolean                         hasMore;
    private VignetteAdapter                 adapter;
    private ProgressBar progressBar;
    private long memberId;
    private String photoUrl;
    private String       firstName;
    private String       lastName;
    private String hours;
    private int            vignetteCount    ;
    private int rate    ;

    private Handler handler = new Handler();

    private TextView nameView;
    private RoundedImageView    photoView;
    private TextView     hoursView ;
    private TextView     vignetteCountView ;
    private TextView     ratePercentView ;
    private RelativeLayout         emptyLayout;
    private RelativeLayout         contentLayout;
    private ImageView               sortButton;
    private boolean compact;
    /**
     * Set to this fragment at the end of onCreateView and passed to FilterSortDialog, so the
     * chosen sortings come back through onFiltersChanged.
     */
    private MemberVignetteFragment  sortListener;
    private Application_Schoox app;
    /**
     * Sent as the search key with every request; starts empty and changes only when a delayed
     * search runs.
     */
    private String          searchText              ;



    /**
     * A time one second after the latest qualifying keystroke; a pending search runnable that
     * fires before it does nothing.
     */
    private long          lastSearchTime;

    private boolean myDashboard;


    /**
     * Position 0 holds the sort key and order and position 1 holds the entry whose order is sent
     * as status; loadVignettes reads both positions, so the list needs at least two entries.
     */
    private List<S_Sorting>                 sortings;

    private MemberVignetteViewModel viewModel;

    /**
     * The adapter is made on the first page delivered to each view; before the first one the
     * adapter field is null and the search watcher does nothing.
     */
    private boolean adapterCreatedFlag    = false;



    public MemberVignetteFragment() {
        this.vignettes = new ArrayList<>();
        this.searchText = "";
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_member_vignettes, container, false);

        // These keys must match the ones newInstance writes, including "vingette" as spelled.
        memberId = getArguments().getLong("member");
        photoUrl = getArguments().getString("memberPhoto");
        firstName = getArguments().getString("memberName");
        lastName = getArguments().getString("memberSurname");
        hours = getArguments().getString("hours");
        vignetteCount = getArguments().getInt("vingette");
        rate = getArguments().getInt("rate");
        myDashboard = getArguments().getBoolean("myDashboard");
        compact = getArguments().getBoolean("compact");

        recyclerView = view.findViewById(ViewIds.vignettes_list);
        progressBar = view.findViewById(ViewIds.progress_bar);
        contentLayout = view.findViewById(ViewIds.content_layout);
        emptyLayout = view.findViewById(ViewIds.empty_layout);

        Button emptyText = view.findViewById(ViewIds.empty_message);
        emptyText.setText(SchooxUtils.translate("No vignettes to show"));
        emptyText.setTypeface(SchooxUtils.typeface);

        nameView = view.findViewById(ViewIds.member_name);

        photoView = view.findViewById(ViewIds.member_photo);

        RelativeLayout filter = view.findViewById(ViewIds.filter_layout);

        sortButton = view.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.sort_button_background));
        sortButton.setOnClickListener(sortClickListener);


        // compact is read from the arguments set by newInstance, so it survives re-creation by the
        // system.
        if (compact) {
            filter.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(lp);
        }

        hoursView = view.findViewById(ViewIds.hours_text);
        vignetteCountView = view.findViewById(ViewIds.vignette_count_text);
        ratePercentView = view.findViewById(ViewIds.rate_text);

        EditText sv = view.findViewById(ViewIds.search_input);

        sv.setHint(SchooxUtils.translate("Search Vignettes"));


        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Asks for the next page when the last visible item is within five of the item count; e.g.
        // with 12 items and item 7 last visible, 7 + 5 >= 12 calls loadMore(12), so the item count
        // becomes the next offset.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int  totalItemCount       = layoutManager.getItemCount();
                int  lastVisibleItem      = layoutManager.findLastVisibleItemPosition();
                boolean endHasBeenReached = lastVisibleItem + 5 >= totalItemCount;
                if (endHasBeenReached && !adapter.isFooterVisible()) {
                    loadMore(totalItemCount);
                }
            }
        });

        app = (Application_Schoox) getActivity().getApplication();

        // The view model is scoped to the fragment and outlives the view, so the flag is reset
        // here and the next page builds an adapter for the new RecyclerView.
        viewModel = ViewModelProviders.of(this).get(MemberVignetteViewModel.class);
        adapterCreatedFlag = false;

        // Every posted error shows the same network error; the code itself is not inspected.
        viewModel.errors.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer errorCode) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // While loading, both the content and empty layouts are hidden; when loading ends
                // both are shown, and handleResult sets emptyLayout and recyclerView for the page
                // it receives.
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
                emptyLayout.setVisibility( loading ? View.GONE : View.VISIBLE);
            }
        });

        viewModel.pages.observe(getViewLifecycleOwner(), new Observer<VignettePage>() {
            @Override
            public void onChanged(VignettePage page) {

                // Each later page of this view reuses its adapter so appended items keep their
                // scroll position.
                if(!adapterCreatedFlag) {
                    adapter = new VignetteAdapter(getContext(), MemberVignetteFragment.this);
                    recyclerView.setAdapter(adapter);
                    adapterCreatedFlag = true;
                }

                progressBar.setVisibility(View.GONE);

                bindHeader();

                // The value passed as from is the offset the loader reports back, not the requested
                // one, so first-page versus appended handling depends on what the loader
                // reports.
                handleResult(page, viewModel.getOffset());
            }
        });

        // Must run before loadVignettes, which reads sortings.get(0) and sortings.get(1).
        initSortings();

        // The first request starts at offset 0 with forceLoadAll true, so the view model shows the
        // loading state.
        loadVignettes(0, true);

        sv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Only text longer than three characters, or an emptied box, starts a search;
                // lengths 1 to 3 change nothing, and no search runs before the first page has
                // created the adapter.
                if (adapter != null && (s.length() > 3 || s.length() == 0)) {
                    // Each qualifying keystroke moves the deadline; e.g. keystrokes at t=0 and
                    // t=400 ms set deadlines 1000 and 1400, so the runnable posted at 0 runs at
                    // 1000, finds 1000 < 1400 and does nothing, and only the one posted at 400
                    // searches.
                    lastSearchTime = System.currentTimeMillis() + 1000;

                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    // Search only once the text has stopped changing for a second.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                searchText = s.toString();
                                // A search restarts from offset 0 with forceLoadAll, so
                                // handleResult replaces the list rather than appending.
                                loadVignettes(0, true);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        sortListener = this;

        return view;
    }

    /**
     * Fills the header from fields set in onCreateView; it runs on every delivered page, so each
     * page shows the same values. Picasso shows the placeholder if the photo fails to load, and
     * the rate gets a percent sign, e.g. 75 becomes "75%".
     */
    private void bindHeader() {
        // Member Name
        String name              = firstName + " "+lastName;
        nameView.setText(name);
        nameView.setTypeface(SchooxUtils.typeface);

        // Member Image
        Picasso.get().load(photoUrl).error(DrawableIds.photo_placeholder).into(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileLauncher.launchProfile(getContext(), memberId);
            }
        });

        hoursView.setText(hours);
        hoursView.setTypeface(SchooxUtils.typeface);

        vignetteCountView.setTypeface(SchooxUtils.typeface);
        vignetteCountView.setText(String.format("%d",vignetteCount));

        String ratePercent = String.valueOf(rate)+ "%";
        ratePercentView.setText(ratePercent);
        ratePercentView.setTypeface(SchooxUtils.typeface);
    }

    /**
     * Builds the request from the current state: sortings[1].getOrder() as status, "DESC" when
     * sortings[0].getOrder() is 0 and "ASC" otherwise, sortings[0].getKey() as sort field,
     * searchText as key, from as the offset, membersType 3 and past false. forceLoadAll becomes
     * the view model's keepLoading, which decides whether the loading state is shown.
     */
    private void loadVignettes(int from, boolean forceLoadAll) {

        viewModel.loadVignettes(
                app.getAcademy().getId(),
                memberId,
                sortings.get(1).getOrder(),
                sortings.get(0).getOrder() == 0 ? "DESC" : "ASC",
                sortings.get(0).getKey(),
                searchText,
                from,
                3,
                false,
                myDashboard,
                forceLoadAll
        );
    }
    /**
     * Resets the two default entries at fixed positions 0 and 1, the positions loadVignettes
     * reads.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0));
        sortings.add(1, new S_Sorting(0, "status", 3));
    }

    /**
     * Shows the footer before requesting, so the scroll listener, which checks isFooterVisible,
     * does not start a second request for the same page; handleResult hides it again. forceLoadAll
     * false keeps the full loading state hidden while paging.
     */
    private void loadMore(int from) {
        if (!adapter.isFooterVisible() && hasMore) {
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            loadVignettes(from, false);
        }
    }

    /**
     * Puts every value into the arguments bundle, so the fragment gets them back when the system
     * re-creates it; canMark and canMarkRequired are stored with the rest.
     */
    public static MemberVignetteFragment newInstance(
            long member,
            String memberPhoto,
            String first_name,
            String last_name,
            String total_hours,
            int total_vignettes,
            int completion_rate,
            boolean compact,
            boolean canMark,
            boolean canMarkRequired,
            boolean myDashboard) {
        MemberVignetteFragment fragment = new MemberVignetteFragment();
        Bundle                 args     = new Bundle();
        args.putLong("member", member);
        args.putString("memberPhoto", memberPhoto);
        args.putString("memberName", first_name);
        args.putString("memberSurname", last_name);
        args.putString("hours", total_hours);
        args.putInt("vingette", total_vignettes);
        args.putInt("rate", completion_rate);
        args.putBoolean("myDashboard", myDashboard);
        args.putBoolean("canMark", canMark);
        args.putBoolean("canMarkRequired", canMarkRequired);
        args.putBoolean("compact", compact);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null page shows a network error, stops paging and hides the footer, and at offset 0 also
     * shows the empty layout. An empty list stops paging whatever more says: at offset 0 it shows
     * the empty layout, and at later offsets it only hides the footer. Otherwise offset 0 replaces
     * the held list and any other offset appends to it.
     */
    private void handleResult(VignettePage page, int from) {
        if (page == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            adapter.setFooterVisible(false);
            adapter.notifyDataSetChanged();
            if (from == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }

        hasMore = page.isMore();

        if (page.getVignettes() == null || page.getVignettes().isEmpty()) {
            hasMore = false;
            if (from == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setFooterVisible(false);
        if (from == 0) {
            // The page's own list becomes the held list, so later pages are appended to that same
            // list object.
            vignettes = page.getVignettes();
        } else {
            vignettes.addAll(page.getVignettes());
        }
        adapter.setItems(vignettes);
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the sort dialog with the current sortings and sortListener as the callback;
            // the other arguments pass through unchanged.
            FilterSortDialog.newInstance(sortings, 6, sortListener, 0, app.getAcademy().getSortingSetting(), false).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardSorting");
        }
    };

    @Override
    public void onFiltersChanged(List<S_Sorting> filters, boolean isValid, int position, boolean isApplied, int mode) {
        sortButton.setSelected(!isValid);
        this.sortings = new ArrayList<>(filters);

        loadVignettes(0, true);

        if (isValid) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.default_sort_tint)));
        } else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

}
