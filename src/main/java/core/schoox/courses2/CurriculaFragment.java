/*
 * Shows a paged list of curricula that the user can search, filter, sort and enroll in, and keeps
 * what must survive recreation in a serializable ListState. onCreate restores that state, binds
 * observers on HomePageViewModel and calls startFetch, which loads the filter settings first.
 * onFiltersLoaded then stores the filter values, rebuilds the chips and asks for the first page. A
 * fetchPage call with start 0 resets state.items, and the items observer appends each delivered
 * page to it. Search typing, the filter dialog, category changes and scrolling near the end all
 * lead back to fetchPage, while a local broadcast patches progress in place.
 */
package core.schoox.courses2;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.lang3.SerializationUtils;

import core.schoox.Academy;
import core.schoox.DimenIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.AnalyticsLogger;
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
 * Fragment implementation for the curricula view
 */

public class CurriculaFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener, FiltersLoadListener, SortingFilterDialog.OnFiltersSubmitListener {
    /**
     * Holds the loading flags, empty and error state, item pages and enroll results that the
     * observers set up in onCreate react to.
     */
    private HomePageViewModel viewModel;
    private RecyclerView curriculaList;
    private ProgressBar progressBar;
    private ProgressBar moreProgressBar;
    private CourseListAdapter adapter;
    /**
     * Everything the list needs to rebuild itself. It is saved in onSaveInstanceState, restored in
     * onCreate, and changed in place by the search, category and enroll handlers.
     */
    private ListState state;
    private Button emptyButton;
    private EditText searchField;
    private LinearLayout searchKeywordBar;
    private TextView searchLabel;
    private TextView keywordText;
    private ImageView clearSearchButton;
    private ImageView shareIcon;
    private RecyclerView chipList;
    private LabelAdapter chipAdapter;
    /**
     * Current filter values. Their attributes are sent with every page request, so fetchPage needs
     * this set first by onFiltersLoaded or onFiltersSubmitted.
     */
    private SearchFilter metadata;
    /**
     * Filter groups returned by the filter task. They are combined with metadata to build the
     * selected-option chips and handed to the sorting dialog as a new list.
     */
    private ArrayList<FilterGroup> curriculumItems;
    /**
     * Chip options for the selected filters, with the chosen category inserted first when one is
     * set. Rebuilt by rebuildDisplayItems and rendered by updateChips.
     */
    private ArrayList<FilterOption> displayItems;
    private RelativeLayout emptyLayout;
    /**
     * Debounces the search field: each keystroke drops the pending callback, so only the last text
     * entered within one second triggers a search.
     */
    private Handler handler;
    /**
     * Applies local broadcasts that carry a curriculum id and progress to the matching loaded row.
     * It is registered in onAttach and unregistered in onDetach.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, so a broadcast without an id matches only a loaded
            // curriculum whose id is 0.
            int id = intent.getIntExtra("curriculumId", 0);
            float progress = intent.getFloatExtra("curriculumProgress", 0);
            updateProgress(id, progress);
        }
    };

    /**
     * Requests the page that begins at offset start. Start 0 means a fresh query, so the list is
     * replaced with a new empty one and later pages are appended to it by the items observer. The
     * chips are refreshed first so they match the filters being sent.
     */
    private void fetchPage(int start) {
        updateChips();
        if (start == 0) {
            this.state.items = new ArrayList<>();
            adapter.setItems(this.state.items);
        }
        Academy academy = this.state.academy;
        // The default academy is sent as 0 rather than its own id, and the mine argument is "1"
        // only in mode 2, otherwise empty.
        viewModel.loadPage(
                state.accountId,
                state.searchOnly,
                start,
                state.query,
                state.categoryId,
                academy.isDefaultAcademy() ? 0 : academy.getAcademyId(),
                state.packageId,
                shouldShowActionButton() ? "1" : "",
                metadata.getAttributes()
        );
    }

    /**
     * Linear search of the loaded items by id. Returns null when nothing has been loaded yet or
     * when the id is not among the fetched rows.
     */
    private Curriculum findCurriculum(long curriculum) {
        List<Curriculum> currentList = state.items;
        if (currentList == null) {
            return null;
        }
        for (Curriculum item : currentList) {
            if (item.getId() == curriculum) {
                return item;
            }
        }
        return null;
    }

    /**
     * Starts from the filter settings. The task reports back through onFiltersLoaded, which then
     * fetches page 0, so the list query waits for the filters. The first-page loading flag is
     * raised now so the spinner shows during that wait.
     */
    private void startFetch() {
        new FiltersSettingsTask("curricula", this, shouldShowActionButton() ? "1" : "", state.query).execute();
        viewModel.getLoadingFirstPage().setValue(true);
    }

    /**
     * Binds and configures the views. It runs from onCreateView after onCreate, so state is
     * already restored and is used to seed the empty text, the keyword bar and the adapter.
     */
    private void initViews(View view) {
        Context context = getContext();
        handler = new Handler();
        searchField = view.findViewById(ViewIds.search_field);
        if (searchField != null) {
            searchField.setHint(SchooxUtils.translate("Search"));
            searchField.setTypeface(SchooxUtils.typeface);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cancel any pending search so that only the latest text is searched, one
                    // second after typing stops.
                    handler.removeCallbacksAndMessages(null);
                    // One or two characters schedule nothing. Because the pending search was
                    // already cancelled, shortening "abc" to "ab" leaves the list as it was. An
                    // emptied field resets the query and reloads the unfiltered list after one
                    // second.
                    if (s.length() >= 3) {
                        // Length is tested before trimming, so "ab  " passes the check and the
                        // search is for "ab".
                        state.query = s.toString();
                        state.query = state.query.trim();
                    } else {
                        if (s.length() == 0) {
                            state.query = "";
                        } else {
                            return;
                        }
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchCurricula(state.query);
                        }
                    }, 1000);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        shareIcon = view.findViewById(ViewIds.share_icon);
        SchooxUtils.setTint(shareIcon, Application_Schoox.getInstance().getAcademy().getOtherSkinColor());
        progressBar = view.findViewById(ViewIds.progress_bar);
        moreProgressBar = view.findViewById(ViewIds.more_progress_bar);
        emptyButton = view.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(SchooxUtils.typeface);
        // In search-only mode the empty message prompts for a search instead of saying there is
        // nothing to show.
        String emptyText = state.searchOnly
                ? SchooxUtils.translate("Please use the search field to find curricula in ") + getString(StringIds.app_name) :
                SchooxUtils.translate("No curricula to show");
        emptyButton.setText(emptyText);
        // Tapping the empty message requests the first page again with the current query and
        // filters.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPage(0);
            }
        });

        chipList = view.findViewById(ViewIds.chip_list);

        emptyLayout = view.findViewById(ViewIds.empty_layout);
        ViewCompat.setElevation(emptyLayout, getResources().getDimension(DimenIds.elevation));

        searchKeywordBar = view.findViewById(ViewIds.search_keyword_bar);
        searchLabel = view.findViewById(ViewIds.search_label);
        searchLabel.setText(SchooxUtils.translate("Search Keyword:"));
        keywordText = view.findViewById(ViewIds.keyword_text);
        keywordText.setText(state.query);
        clearSearchButton = view.findViewById(ViewIds.clear_search_button);
        // Clearing the keyword restarts from the filter settings, because the filter task is given
        // the query as well, and then hides the keyword bar.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state.query = "";
                startFetch();
                searchKeywordBar.setVisibility(View.GONE);
            }
        });
        // The keyword bar shows only when a query is already present at this point, for example
        // one taken from recent searches in onCreate.
        searchKeywordBar.setVisibility(!StringUtils.isNullOrEmpty(state.query) ? View.VISIBLE : View.GONE);

        curriculaList = view.findViewById(ViewIds.curricula_list);
        adapter = new CourseListAdapter();
        adapter.setAcadId(state.academy.getAcademyId());
        curriculaList.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        curriculaList.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(context, DrawableIds.divider));
        curriculaList.addItemDecoration(divider);

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(SchooxUtils.dpToPx(10), 0);
        // Inserted at index 1, after the divider at index 0. The next-page observer adds a bottom
        // spacing at index 2 and later removes index 2, so this order has to be kept.
        curriculaList.addItemDecoration(itemDecoration, 1);
        curriculaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the end of the list comes within five items
                int count = layoutManager.getItemCount();
                // count doubles as the next start offset. With 20 rows loaded and row 15 the last
                // visible, 20 <= 20, so fetchPage(20) runs. The spinner check stops scrolling from
                // requesting again while a next page is loading.
                if (count <= (layoutManager.findLastVisibleItemPosition() + 5)) {
                    if (moreProgressBar.getVisibility() == ProgressBar.GONE) {
                        fetchPage(count);
                    }
                }

            }
        });
        if (shareIcon != null) {
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog opens only after filters have loaded. It receives metadata.copy()
                    // and a new list of the groups, and its result comes back through
                    // onFiltersSubmitted.
                    if (metadata != null && curriculumItems != null) {
                        showDialog(SortingFilterDialog.newInstance(metadata.copy(),
                                new ArrayList<>(curriculumItems),
                                "curricula",
                                getLibraryCategory() == null ? "" : String.valueOf(getLibraryCategory().getId()),
                                shouldShowActionButton() ? "1" : ""));
                    }

                }
            });
        }
        emptyLayout.setVisibility(state.searchOnly ? View.GONE : View.VISIBLE);
        adapter.setListener(new CourseListAdapter.CourseClickListener() {
            @Override
            public void onEnrollClick(Curriculum curriculum) {
                // Marks the row and redraws it before the request is sent. The toggle-status
                // observer later replaces the row with its enrolled or reverted state.
                curriculum.setFlagged(true);
                adapter.setItems(state.items);
                viewModel.toggleItem(curriculum);
            }

            @Override
            public void onItemClick(Curriculum curriculum) {
                openCurriculumCard(curriculum);
            }
        });
    }

    /**
     * The state travels as a serializable argument under "state", which onCreate reads back on
     * first creation.
     */
    public static CurriculaFragment newInstance(ListState state) {
        CurriculaFragment curriculaFragment = new CurriculaFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);

        curriculaFragment.setArguments(bundle);
        return curriculaFragment;
    }

    /**
     * The card receives the id narrowed to an int, and "available" is always the negation of
     * "enrolled".
     */
    private void openCurriculumCard(Curriculum curriculum) {
        Bundle b = new Bundle();
        b.putInt("id", Long.valueOf(curriculum.getId()).intValue());
        b.putString("image", curriculum.getImage());
        b.putString("title", curriculum.getTitle());
        b.putString("category", curriculum.getCategoryName());
        b.putBoolean("enrolled", curriculum.isEnrolled());
        b.putBoolean("available", !curriculum.isEnrolled());
        Intent intent = new Intent(getActivity(), Activity_CurriculumCard.class);
        intent.putExtras(b);
        startActivity(intent);

    }

    /**
     * Reads the ListState from either the saved instance state or the fragment arguments, both
     * stored under the "state" key.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (ListState) savedInstanceState.getSerializable("state");
    }

    /**
     * A new horizontal adapter is built on every call. With no selected options the chip row is
     * hidden instead.
     */
    private void updateChips() {
        if (displayItems != null && !displayItems.isEmpty()) {
            chipList.setVisibility(RecyclerView.VISIBLE);
            chipAdapter = new LabelAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            chipList.setNestedScrollingEnabled(false);
            chipList.setLayoutManager(manager);
            chipList.setAdapter(chipAdapter);
            chipAdapter.setItems(displayItems);
        } else {
            chipList.setVisibility(RecyclerView.GONE);
        }
    }

    /**
     * Turns the current filter attributes into chip options, then puts the chosen category first.
     * The category chip needs both a name and a non-zero id, so a category with id 0 shows no chip
     * even if its name is set.
     */
    private void rebuildDisplayItems() {
        displayItems = FilterGroup.buildSelectedOptions(metadata.getAttributes(), curriculumItems);
        if (!StringUtils.isNullOrEmpty(state.categoryName) && state.categoryId != 0) {
            FilterOption mainCategory = new FilterOption();
            mainCategory.setName(state.categoryName);
            displayItems.add(0, mainCategory);
        }
    }

    /**
     * Changes progress on the loaded object itself and redraws the whole list; unknown ids are
     * ignored. The adapter is checked because the receiver is registered in onAttach, before
     * onCreateView creates the adapter.
     */
    private void updateProgress(int curriculumId, float progress) {
        Curriculum curriculum = findCurriculum(curriculumId);
        if (curriculum != null) {
            curriculum.setProgress(progress);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFiltersSubmitted(SearchFilter metadata, ArrayList<FilterGroup> filters) {
        this.curriculumItems = filters;
        this.metadata = metadata;
        rebuildDisplayItems();
        fetchPage(0);
    }

    @Override
    public void onFiltersLoaded(String filters) {
        FiltersResponse response = FiltersResponse.parseFiltersResponse(filters);
        if (response != null) {
            shareIcon.setClickable(true);
            curriculumItems = response.getFilters();
            // A response without values falls back to an empty SearchFilter.
            metadata = response.getValues() != null ? response.getValues() : new SearchFilter();
            rebuildDisplayItems();
            fetchPage(0);
        } else {
            SchooxUtils.showNetworkError(getActivity());
            metadata = new SearchFilter();
            shareIcon.setClickable(false);
            viewModel.getLoadingFirstPage().setValue(false);
            viewModel.getEmptyState().setValue(true);
        }

    }

    /**
     * Replaces the query and restarts from page 0 without reloading the filter settings.
     */
    public void searchCurricula(String query) {
        state.query = query;
        fetchPage(0);
    }

    @Override
    public boolean shouldShowActionButton() {
        return this.state.mode == 2;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so the receiver is active only while the
        // fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, new IntentFilter("updateCurriculaProgress"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes precedence over the arguments, so a query or category changed before
        // recreation is kept.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(HomePageViewModel.class);
        // A keyword left in recent searches overrides the restored query once and is then cleared,
        // so it is not applied again.
        String recentKeyword = RecentSearches.getSearchKeyword();
        if (!StringUtils.isNullOrEmpty(recentKeyword)) {
            state.query = recentKeyword;
        }
        RecentSearches.clearSearchKeyword();
        viewModel.getLoadingFirstPage().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getLoadingNextPage().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }
                // While the next page loads, a decoration with extra bottom space is added at
                // index 2 to make room for the spinner. When loading ends, index 2 is removed only
                // if it exists, which relies on the divider and spacing holding indexes 0 and 1.
                if (isLoading) {
                    SpacingItemDecoration itemDecoration2 = new SpacingItemDecoration(SchooxUtils.dpToPx(10), SchooxUtils.dpToPx(50));
                    curriculaList.addItemDecoration(itemDecoration2, 2);
                    moreProgressBar.setVisibility(ProgressBar.VISIBLE);
                } else {
                    if (curriculaList.getItemDecorationCount() > 2) {
                        curriculaList.removeItemDecorationAt(2);
                    }
                    moreProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        viewModel.getEmptyState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show == null) {
                    return;
                }
                // Unlike initViews, the search prompt appears here only while the query is empty.
                // A search-only list whose query found nothing says there are no curricula.
                String emptyText = state.searchOnly && TextUtils.isEmpty(state.query)
                        ? SchooxUtils.translate("Please use the search field to find curricula in ") + getString(StringIds.app_name) :
                        SchooxUtils.translate("No curricula to show");
                emptyButton.setText(emptyText);
                emptyButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getShowError().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isError) {
                if (isError == null) {
                    return;
                }
                if (isError) {
                    SchooxUtils.showNetworkError(getSchooxActivity());
                }
            }
        });
        viewModel.getItems().observe(this, new Observer<List<Curriculum>>() {
            @Override
            public void onChanged(List<Curriculum> curricula) {
                // Each delivered page is appended to the list that fetchPage(0) reset, so rows
                // follow the order in which pages arrive.
                state.items.addAll(curricula);
                adapter.setItems(state.items);
            }
        });
        viewModel.getToggleStatus().observe(this, new Observer<Pair<Long, Boolean>>() {
            @Override
            public void onChanged(@Nullable Pair<Long, Boolean> pair) {
                if (pair == null) {
                    return;
                }
                // A subList over the full range is a view, so the set calls below write straight
                // into state.items.
                List<Curriculum> items = state.items.subList(0, state.items.size());
                for (int ix = 0; ix < items.size(); ix++) {
                    Curriculum curriculum = items.get(ix);
                    // pair.first is unboxed for the comparison with the long id.
                    if (curriculum.getId() == pair.first) {
                        // The matched row is replaced by a clone instead of being edited, so the
                        // adapter sees a different object at that position. On failure the clone's
                        // flag is cleared and a snackbar appears; on success an enroll event is
                        // logged from the original's fields.
                        Curriculum copy = SerializationUtils.clone(curriculum);
                        copy.setEnrolled(pair.second);
                        items.set(ix, copy);
                        if (!pair.second) {
                            copy.setFlagged(false);
                            SchooxUtils.showSnackbar(getSchooxActivity(), SchooxUtils.translate("Failed to enroll in curriculum"));
                        } else {
                            Bundle b = new Bundle();
                            b.putString("asset_name", curriculum.getTitle());
                            b.putLong("asset_id", curriculum.getId());
                            b.putLong("asset_author", curriculum.getInstructorId());
                            AnalyticsLogger.logEvent("trainingPlan_enroll", b);
                        }
                    }
                }
                adapter.setItems(items);
            }
        });
        // Resets the view model's loading state before startFetch begins the filter-then-page
        // sequence.
        viewModel.resetLoading();
        startFetch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters declared on the layout's root are
        // not applied.
        View view = inflater.inflate(LayoutIds.fragment_curricula, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that restoreState reads.
        outState.putSerializable("state", state);
    }

    @Override
    public void onBlockCategoryChanged(ContentItem item, Category category, int itemId) {
        super.onBlockCategoryChanged(item, category, itemId);
        state.categoryId = category.getId();
        state.categoryName = category.getName();
        state.packageId = item.getId();
        rebuildDisplayItems();
        fetchPage(0);
    }

    @Override
    public String getDialogTitle() {
        return "curricula";
    }

    /**
     * Serializable state of the curricula list
     */

    public static class ListState implements Serializable {
        /**
         * 2 turns on the action button and the mine argument.
         */
        public final int mode;
        public final long accountId;
        public final Academy academy;
        /**
         * Loaded rows in display order. The constructors leave it null, and it is created by the
         * first fetchPage(0).
         */
        public List<Curriculum> items;
        public boolean searchOnly;
        /**
         * Current keyword; an empty string means no keyword filter.
         */
        public String query;
        /**
         * 0 means no category, and then no category chip is shown.
         */
        public int categoryId;
        public int packageId;
        public String categoryName;

        /**
         * Defaults to a list that is not search-only and starts with an empty query.
         */
        public ListState(Academy academy, long accountId, int mode) {
            this(academy, accountId, mode, false, "");
        }

        public ListState(Academy academy, long accountId, int mode, boolean searchOnly, String query) {
            this.academy = academy;
            this.accountId = accountId;
            this.mode = mode;
            this.query = query;
            this.searchOnly = searchOnly;
        }
    }
}
