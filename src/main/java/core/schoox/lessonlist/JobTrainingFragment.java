/*
 * Shows a paged, searchable and filterable grid of job training elements and opens the matching
 * detail screen when one is tapped. onCreate restores a JobTrainingState, wires observers on the
 * LessonListViewModel and starts loading filter settings. Once onFiltersLoaded supplies a
 * SearchFilter, loadPage can send requests. Search text, submitted filters and category changes
 * all update the state and restart from page 0, while scrolling near the end requests the next
 * start index. Each page the view model delivers is appended to state.loadedItems, which is both
 * the adapter's list and part of the saved instance state.
 */
package core.schoox.lessonlist;

import android.content.Context;
import android.content.Intent;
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

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.DimenIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentItem;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.job_training_new.Activity_JobTrainingMembers;
import core.schoox.job_training_new.Activity_JobTrainingTasks;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Job Training listing fragment.
 */
public class JobTrainingFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener,
        FiltersLoadListener, SortingFilterDialog.OnFiltersSubmitListener {

    private RelativeLayout container;
    private ImageView bannerImage;
    private EditText searchField;
    private ProgressBar progressBar;
    private Button emptyButton;
    private LabelAdapter horizontalAdapter;
    private RecyclerView horizontalList, listView;

    private Handler handler;
    private JobTrainingAdapter adapter;
    private SearchFilter searchFilter;
    private ArrayList<FilterGroup> filterGroups;
    /**
     * Chips shown in the horizontal list: the options selected in the filter groups, plus the
     * category title when a category is active. rebuildItems fills this list.
     */
    private ArrayList<FilterOption> selectedOptions;
    private LessonListViewModel viewModel;
    /**
     * Holds everything needed to repeat the current query, along with the items loaded so far. It
     * arrives through the arguments and is written back on save.
     */
    private JobTrainingState state;
    /**
     * Start index of the last page requested. The scroll listener only asks for a start greater
     * than this, so the same start is not requested again while scrolling, until loadPage(0)
     * resets it.
     */
    private int requestedStart;

    /**
     * The state is stored under the "state" key, the same key onSaveInstanceState uses, so
     * restoreState reads it the same way from either bundle.
     */
    public static JobTrainingFragment newInstance(JobTrainingState state) {
        JobTrainingFragment f = new JobTrainingFragment();
        Bundle b = new Bundle();
        b.putSerializable("state", state);
        f.setArguments(b);
        return f;
    }

    private void restoreState(Bundle bundle) {
        state = (JobTrainingState) bundle.getSerializable("state");
    }

    private void loadPage(int start) {
        // Until the filter settings have loaded there is no SearchFilter to take attributes from,
        // so requests are dropped. The empty button and the search field can call this before that
        // point.
        if (searchFilter == null) {
            return;
        }
        requestedStart = start;
        // The chip row is refreshed on every request so it matches the filters this page is
        // fetched with.
        setupHorizontalList();
        // A new first page starts a fresh list and hands it to the adapter at once, which clears
        // the old rows before results arrive. The items observer appends later pages to this same
        // list.
        if (start == 0) {
            state.loadedItems = new ArrayList<>();
            adapter.setItems(state.loadedItems);
        }
        Academy userInfo = state.userInfo;
        // No page is returned here. The items observer set up in onCreate appends whatever the
        // view model publishes.
        viewModel.requestPage(
                state.userId,
                state.showMembers,
                start,
                state.searchQuery,
                state.filterType,
                userInfo.getAcademyId(),
                state.filterId,
                shouldShowActionButton() ? "1" : "",
                searchFilter.getAttributes(),
                state.categoryType
        );
    }

    private void setupViews(View v) {
        Context ctx = getContext();
        handler = new Handler();
        searchField = v.findViewById(ViewIds.searchField);
        if (searchField != null) {
            searchField.setHint(SchooxUtils.translate("Search"));
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke clears the pending delayed search, so only the last change
                    // within one second sends a request.
                    handler.removeCallbacksAndMessages(null);
                    // A query of three or more characters is trimmed and searched, and an emptied
                    // field searches with an empty query. One or two characters return early
                    // without rescheduling, so typing "ab" cancels any pending search and sends
                    // nothing.
                    if (s.length() >= 3) {
                        state.searchQuery = s.toString();
                        state.searchQuery = state.searchQuery.trim();
                    } else {
                        if (s.length() == 0) {
                            state.searchQuery = "";
                        } else {
                            return;
                        }
                    }

                    // After 1000 ms with no further change, the stored query is sent and the list
                    // restarts from page 0.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchJobTrainings(state.searchQuery);
                        }
                    }, 1000);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }

        bannerImage = v.findViewById(ViewIds.filterIcon);
        SchooxUtils.setTint(bannerImage, Application_Schoox.getInstance().getAcademy().getOtherSkinColor());
        progressBar = v.findViewById(ViewIds.progressBar);
        emptyButton = v.findViewById(ViewIds.emptyButton);
        emptyButton.setText(SchooxUtils.translate("No On the Job Training to show"));
        // Tapping the empty-state button retries from the first page.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(0);
            }
        });

        horizontalList = v.findViewById(ViewIds.selectedFilters);
        container = v.findViewById(ViewIds.container);
        androidx.core.view.ViewCompat.setElevation(container, getResources().getDimension(DimenIds.containerDimen));
        listView = v.findViewById(ViewIds.listView);
        adapter = new JobTrainingAdapter();
        listView.setAdapter(adapter);
        View secondCol = v.findViewById(ViewIds.secondColumn);
        // A layout that contains the second column view gets a two-column grid; any other layout
        // gets a single column.
        int columnCount = secondCol != null ? 2 : 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(ctx, columnCount);
        final int columns = columnCount;
        // The footer spans the whole row so the loading indicator is not squeezed into one grid
        // cell; every item takes one span.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.isShowFooter() && position == adapter.getItemCount() - 1) ? columns : 1;
            }
        });
        listView.setLayoutManager(layoutManager);
        int spacing = SchooxUtils.dpToPxForContext(getContext(), 6);
        GridSpacingDecoration decoration = new GridSpacingDecoration(columnCount, spacing, true);
        listView.addItemDecoration(decoration);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisible = layoutManager.getItemCount() - (adapter.isShowFooter() ? 1 : 0);
                // Loads again when the last visible row is within five rows of the end, using the
                // item count without the footer as the next start index, once per start index.
                if (lastVisible > requestedStart && lastVisible <= layoutManager.findLastVisibleItemPosition() + 5) {
                    // For example, with 20 items loaded after a request at 0, lastVisible is 20.
                    // Once the last visible position reaches 15 or more, loadPage(20) runs and
                    // requestedStart becomes 20, which blocks repeats.
                    loadPage(lastVisible);
                }
            }
        });
        if (bannerImage != null) {
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button does nothing until the filter settings have loaded. The dialog
                    // works on a copy of the filter and a new list of groups, and its choices come
                    // back through onFiltersSubmitted.
                    if (searchFilter != null && filterGroups != null) {
                        showDialog(SortingFilterDialog.newInstance(searchFilter.copy(), new ArrayList<>(filterGroups),
                                "ojt",
                                getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                                shouldShowActionButton() ? "1" : ""));
                    }
                }
            });
        }

        container.setVisibility(state.showMembers ? View.GONE : View.VISIBLE);
        adapter.setOnItemClickListener(new JobTrainingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(long id, String title, int jtType, boolean isTrainer) {
                String memberName = SchooxUtils.getAuthPrefs(getActivity()).getString("name", SchooxUtils.translate("Profile"));
                String profile = SchooxUtils.getAuthPrefs(getActivity()).getString("imageUrl", "");
                // A stored image of length 0 or 1, or one ending in a slash, is replaced by a
                // fixed placeholder image address. Spaces are then encoded as %20 so the value can
                // be used as a URL.
                if (profile.length() == 0 || profile.length() == 1 || profile.endsWith("/")) {
                    profile = "https://www.learning-portal.example/user/images/no-user-image_small.gif";
                }
                if (profile.contains(" ")) {
                    profile = profile.replace(" ", "%20");
                }
                Bundle b = new Bundle();
                Intent intent;
                // Trainers go to the members screen for the element. Other users go to the task
                // screen, which also gets the current member's id, name and photo and may see
                // evaluations.
                if (isTrainer) {
                    b.putString("actionBarTitle", title);
                    b.putString("jtTitle", title);
                    b.putInt("jtId", (int) id);
                    b.putInt("jtType", jtType);
                    intent = new Intent(getActivity(), Activity_JobTrainingMembers.class);
                } else {
                    b.putInt("jtId", (int) id);
                    b.putString("jtTitle", title);
                    b.putString("actionBarTitle", title);
                    b.putBoolean("canSeeEvaluation", true);
                    b.putLong("memberId", Application_Schoox.getInstance().getMemberId());
                    b.putString("memberName", memberName);
                    b.putString("memberPhoto", profile);
                    b.putInt("jtType", jtType);
                    intent = new Intent(getActivity(), Activity_JobTrainingTasks.class);
                }
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    private void setupHorizontalList() {
        // A new LabelAdapter is built on each call so the chip row matches selectedOptions; an
        // empty selection hides the row.
        if (!selectedOptions.isEmpty()) {
            horizontalList.setVisibility(View.VISIBLE);
            horizontalAdapter = new LabelAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            horizontalList.setNestedScrollingEnabled(false);
            horizontalList.setLayoutManager(layoutManager);
            horizontalList.setAdapter(horizontalAdapter);
            horizontalAdapter.setItems(selectedOptions);
        } else {
            horizontalList.setVisibility(View.GONE);
        }
    }

    private void rebuildItems() {
        // When a category filter is active (filterType other than "0") and has a title, that title
        // is inserted as the first chip, ahead of the filter selections.
        selectedOptions = FilterGroup.buildSelectedOptions(searchFilter.getAttributes(), filterGroups);
        if (!StringUtils.isNullOrEmpty(state.headerTitle) && !state.filterType.equalsIgnoreCase("0")) {
            FilterOption headerFilter = new FilterOption();
            headerFilter.setName(state.headerTitle);
            selectedOptions.add(0, headerFilter);
        }
    }

    public void searchJobTrainings(String query) {
        state.searchQuery = query;
        loadPage(0);
    }

    @Override
    public void onFiltersSubmitted(SearchFilter searchFilter, ArrayList<FilterGroup> filterGroups) {
        // Filters from the dialog replace the current ones, then the chips are rebuilt and the
        // list restarts from the first page.
        this.filterGroups = filterGroups;
        this.searchFilter = searchFilter;
        rebuildItems();
        loadPage(0);
    }

    @Override
    public void onFiltersLoaded(String settings) {
        // With no filter settings nothing can be requested, so the spinner is turned off and the
        // empty state is shown instead.
        if (settings == null || "".equalsIgnoreCase(settings)) {
            viewModel.getLoading().postValue(false);
            viewModel.getEmptyState().postValue(true);
            return;
        }
        FiltersResponse filterResponse = FiltersResponse.parseFiltersResponse(settings);
        filterGroups = filterResponse.getFilters();
        searchFilter = filterResponse.getValues();
        rebuildItems();
        loadPage(0);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // After recreation the bundle written by onSaveInstanceState is used instead of the one
        // set up by newInstance.
        restoreState(b != null ? b : getArguments());
        viewModel = ViewModelProviders.of(this).get(LessonListViewModel.class);
        // progressBar and the other views are assigned in onCreateView. These observers depend on
        // LiveData delivering values only once the fragment is started, after the views exist.
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) return;
                progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getLoadingMore().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loadingMore) {
                if (loadingMore == null) return;
                // The footer flag changes the item count, so a full refresh is needed for the
                // extra row to appear or disappear.
                adapter.setShowFooter(loadingMore);
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getEmptyState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean emptyState) {
                if (emptyState == null) return;
                emptyButton.setText(SchooxUtils.translate("No On the Job Training to show"));
                emptyButton.setVisibility(emptyState ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getErrorState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean errorState) {
                if (errorState != null && errorState) {
                    SchooxUtils.showNetworkError(getSchooxActivity());
                }
            }
        });

        // Each delivered page is appended to the list the adapter already holds. loadPage(0)
        // replaces that list first, so a new search does not mix with old results.
        viewModel.getItems().observe(this, new Observer<List<JobTraining>>() {
            @Override
            public void onChanged(List<JobTraining> items) {
                state.loadedItems.addAll(items);
                adapter.setItems(state.loadedItems);
            }
        });

        viewModel.hideLoading();

        // Filter settings load asynchronously and report back through onFiltersLoaded, which sends
        // the first page request. The spinner shows in the meantime.
        new FiltersSettingsTask("ojt", this, "", "").execute();
        viewModel.getLoading().postValue(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.jobTrainingFragment, null);
        setupViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Override
    public void onBlockCategoryChanged(ContentItem blockItem, Category category, int position) {
        super.onBlockCategoryChanged(blockItem, category, position);
        // For skills and grouped skills blocks, the filter type comes from the block item's
        // description. For any other block it is the selected category id.
        if (blockItem.getPermanentLink().equalsIgnoreCase("skills")) {
            state.filterType = blockItem.getDescription();
        } else if (blockItem.getPermanentLink().equalsIgnoreCase("grouped_skills")) {
            state.filterType = blockItem.getDescription();
        } else {
            state.filterType = String.valueOf(category.getId());
        }
        state.headerTitle = category.getName();
        // Any category change restarts from the first page, with the category title added as a
        // chip.
        state.filterId = blockItem.getId();
        state.categoryType = blockItem.getPermanentLink();
        rebuildItems();
        loadPage(0);
    }

    @Override
    public String getDialogTitle() {
        return "ojt";
    }

    /**
     * Serializable so it can pass through the arguments and the saved state. Every field it holds,
     * including the Academy and the loaded items, must be serializable too.
     */
    public static class JobTrainingState implements Serializable {
        public String searchQuery;
        /**
         * "0" means no category filter, and rebuildItems adds no title chip while the field holds
         * this value.
         */
        public String filterType = "0";
        public String headerTitle;
        public String categoryType = "";
        public boolean showMembers;
        public Academy userInfo;
        public int filterId;
        public List<JobTraining> loadedItems;
        public long userId;

        /**
         * Defaults to not showing members and an empty search query.
         */
        public JobTrainingState(Academy sUserInfo, long loggedInUserId) {
            this(sUserInfo, loggedInUserId, false, "");
        }

        public JobTrainingState(Academy sUserInfo, long loggedInUserId, boolean showMembers, String searchQuery) {
            userInfo = sUserInfo;
            userId = loggedInUserId;
            this.searchQuery = searchQuery;
            this.showMembers = showMembers;
        }
    }
}
