/*
 * Lists vignettes page by page through VignetteLoadViewModel, with a search field and a sort
 * dialog. Every request goes through loadVignettes, which reads the current search text and both
 * sort orders. Results arrive through the view model's dataResult LiveData, and applyResult
 * replaces or appends to vignettes based on the view model's current page. Scrolling near the end
 * calls loadMore, which uses the adapter footer as the in-flight flag, while a search or a new
 * sort restarts from offset 0. The adapter reports picks straight to an
 * OnVignetteSelectedListener.
 */
package core.schoox.dashboard.employees.vignette;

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

import androidx.annotation.NonNull;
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
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class VignetteListFragment extends Fragment  implements FilterDialog.FilterListener{

    private OnVignetteSelectedListener listener;
    private Application_Schoox app;
    private int academyId;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private Button emptyButton;
    private VignetteLoadViewModel viewModel;
    private MembersAdapter adapter;
    private List<VignetteMember> vignettes = new ArrayList<>();
    private ImageView sortButton;
    private boolean singleSelection;
    private EditText searchField;
    /**
     * A deadline, two seconds after the latest qualifying keystroke; each keystroke pushes it
     * forward, so delayed runs from earlier keystrokes find it has not yet passed.
     */
    private long lastSearchTime;
    private Handler handler;
    /**
     * Refers to this fragment from inside the anonymous click listener, where this would mean the
     * listener.
     */
    private VignetteListFragment self;
    /**
     * Read by position in loadVignettes: index 0 gives the name order and index 1 the status
     * order.
     */
    private List<S_Sorting> sortOptions;
    private View rootView;
    /**
     * Reset on each view creation so that the new RecyclerView gets a new adapter on its first
     * result.
     */
    private boolean adapterReady = false;
    private boolean hasMore;

    public interface OnVignetteSelectedListener {
        void onVignetteSelected(VignetteMember vignette);
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes this fragment as the FilterListener so the dialog reports back through
            // onFiltersApplied.
            FilterDialog dialog = FilterDialog.newInstance(sortOptions, self);
            dialog.show(getActivity().getSupportFragmentManager(), "dialogVignetteDashboardSorting");
        }
    };

    public static VignetteListFragment newInstance(String type, int academyId, boolean singleSelection, OnVignetteSelectedListener listener) {
        VignetteListFragment f = new VignetteListFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putInt("acadId", academyId);
        b.putBoolean("singleSelection", singleSelection);
        f.setArguments(b);
        // The listener is a plain field, so a fragment recreated by the system takes the host
        // activity in onAttach when that is a listener.
        f.listener = listener;
        return f;
    }

    /**
     * The host activity is used only when newInstance supplied no listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof OnVignetteSelectedListener) {
            listener = (OnVignetteSelectedListener) context;
        }
    }

    /**
     * A null result is a failure: a network error is shown, paging stops and the footer is
     * removed. On page 0 the empty layout replaces the list.
     */
    private void applyResult(VignetteMembersPage result, int page) {
        if (result == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            adapter.setFooterEnabled(false);
            adapter.notifyDataSetChanged();
            if (page == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        hasMore = result.hasMore();
        if (result.getMembers() != null && !result.getMembers().isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setFooterEnabled(false);
            // Page 0 replaces the list with the result's own list object and later pages append to
            // it, so after 20 items plus 20 more the adapter gets 40.
            if (page == 0) vignettes = result.getMembers();
            else vignettes.addAll(result.getMembers());
            adapter.init(getActivity(), vignettes, listener, singleSelection);
        } else {
            // An empty page ends paging whatever hasMore the result reported.
            hasMore = false;
            if (page == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setFooterEnabled(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The academy id comes from the application, not from the arguments. firstCall is passed
     * through to the view model with the offset; the constants 3, "getVignettesList" and 0 are
     * sent unchanged on every request.
     */
    private void loadVignettes(int offset, boolean firstCall) {
        viewModel.loadData(
                app.getAcademy().getId(),
                3,
                sortOptions.get(0).getOrder(),
                sortOptions.get(1).getOrder(),
                offset,
                searchField.getText().toString().trim(),
                "getVignettesList",
                0,
                firstCall
        );
    }

    private void initSortOptions() {
        // The two entries are inserted at fixed indexes because loadVignettes reads them by
        // position.
        sortOptions = new ArrayList<>();
        sortOptions.add(0, new S_Sorting(1, "name", 0));
        sortOptions.add(1, new S_Sorting(1, "status", 1));
    }

    /**
     * A request starts only when none is pending and more pages exist; the footer stays on until
     * applyResult clears it.
     */
    private void loadMore(int offset) {
        if (!adapter.isFooterEnabled() && hasMore) {
            adapter.setFooterEnabled(true);
            adapter.notifyDataSetChanged();
            loadVignettes(offset, false);
        }
    }

    @Override
    public void onFiltersApplied(List<S_Sorting> sorting, boolean clear) {
        sortButton.setSelected(!clear);
        sortOptions = new ArrayList<>(sorting);
        loadVignettes(0, true);
        if (clear) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), ColorIds.sort_default_tint)
            ));
        } else SchooxUtils.setTint(sortButton,
                        Application_Schoox.getInstance().getAcademy().getPrimaryColor()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        self = this;
        adapterReady = false;

        rootView = inflater.inflate(LayoutIds.fragment_vignette_list, container, false);
        handler = new Handler();
        Bundle args = getArguments();
        academyId = args.getInt("acadId");
        singleSelection = args.getBoolean("singleSelection");
        sortButton = rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.sort_button_background));
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);
        searchField = rootView.findViewById(ViewIds.search_field);
        searchField.setHint(SchooxUtils.translate("Search Vignette"));
        emptyButton = rootView.findViewById(ViewIds.no_vignettes_button);
        emptyButton.setText(SchooxUtils.translate("No vignettes to show"));
        sortButton.setOnClickListener(sortClickListener);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Requests the next page once the list is scrolled close to its end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int currentItems = layoutManager.getItemCount();

                if (currentItems <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!adapter.isFooterEnabled()) loadMore(currentItems);
                }
            }
        });

        app = (Application_Schoox) getActivity().getApplication();
        // Scoped to this fragment, so the view model and its LiveData outlive recreation of the
        // view.
        viewModel = ViewModelProviders.of(this).get(VignetteLoadViewModel.class);

        // Must run before loadVignettes, which reads sort options 0 and 1.
        initSortOptions();

        loadVignettes(0, true);

        viewModel.dataResult.observe(getViewLifecycleOwner(), new Observer<VignetteMembersPage>() {
            @Override
            public void onChanged(VignetteMembersPage result) {
                // The adapter is created on each view's first result rather than in
                // onCreateView; before the first one adapter is null and the search watcher
                // skips searches made earlier.
                if (!adapterReady) {
                    adapter = new MembersAdapter();
                    recyclerView.setAdapter(adapter);
                    adapterReady = true;
                }
                applyResult(result, viewModel.getCurrentPage());
            }
        });

        // Any value emitted here shows the network error; the HTTP code itself is not checked.
        viewModel.progress.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer httpCode) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        // Loading hides both the list and the empty layout; when loading ends, applyResult decides
        // which one reappears.
        viewModel.loadingState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before,
                                          int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a query longer than three characters, or an emptied field, schedules a
                // search; "abcd" triggers one and "abc" does not, and clearing the field reloads
                // without a filter.
                if (adapter != null  &&( s.length() > 3 || s.length() == 0)) {
                    // The search only runs once typing has paused for two seconds.
                    lastSearchTime = System.currentTimeMillis() + 2000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a keystroke at time 0 sets the deadline to 2000 and another
                            // at 500 moves it to 2500. The first run, at about 2000, finds the
                            // deadline not yet passed and skips, so only the later run can reload.
                            if (System.currentTimeMillis() > lastSearchTime) {

                                loadVignettes(0, true);
                            }
                        }
                    }, 2000);
                }
            }

        });
        return rootView;
    }
}
