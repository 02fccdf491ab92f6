/*
 * Lists the current academy's exams with search, sorting, a category filter, endless scrolling and
 * a report export. Requests go through loadExams to an ExamMembersViewModel. Results come back
 * through its class-level LiveData fields memberResults, loading and progress, all observed in
 * onCreateView. handleExamResult then replaces or extends the exams list and passes it to an
 * ExamsAdapter together with the ExamSelectListener. The sort and category dialogs call back into
 * onFilterApplied and onRateSelected, and both restart the list from offset 0 with the current
 * search text.
 */
package core.schoox.dashboard.employees.exam;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import core.schoox.MenuResources;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamListFragment extends Fragment implements StatusFilterDialog.FilterListener, ItemListDialog.OnRateSelectedListener {
    private ImageView sortButton, categoryButton;
    private List<ExamItem> exams = new ArrayList<>();
    private RecyclerView recyclerView;
    private ExamsAdapter adapter;
    /**
     * hasMore gates paging. exportPending is set in newInstance and cleared after the first export
     * from the menu.
     */
    private boolean hasMore, exportPending;
    private EditText searchField;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private Application_Schoox app;
    private List<S_Sorting> sortingOptions;
    /**
     * Points to this fragment so that the anonymous click listeners can hand it to the dialogs as
     * their callback.
     */
    private ExamListFragment self;
    private ExamMembersViewModel viewModel;
    private ExamSelectListener listener;
    /**
     * A categoryId of 0 means no category filter.
     */
    private int categoryId = 0, acadId;
    /**
     * adapterReady is reset in every onCreateView, so the first result for a new view builds a new
     * adapter.
     */
    private boolean singleSelection, adapterReady = false;
    private View rootView;
    private Button noExamsButton;
    private Handler handler;
    /**
     * Earliest time a queued search may run; each qualifying keystroke moves it two seconds ahead.
     */
    private long lastSearchTime;

    private void loadExams(int offset, boolean search) {
        // Sends the academy id, the category, the order of sorting entries 0 and 1, the offset and
        // the trimmed search text. sortingOptions must therefore hold at least two entries, which
        // initSorting provides by default.
        viewModel.loadMembers(app.getAcademy().getId(), categoryId, 3, sortingOptions.get(0).getOrder(), sortingOptions.get(1).getOrder(), offset, searchField.getText().toString().trim(), search);
    }

    private void initSorting() {
        // Entry 0 sorts by name and entry 1 by status, at the indexes that loadExams reads.
        sortingOptions = new ArrayList<>();
        sortingOptions.add(0, new S_Sorting(1, "name", 0));
        sortingOptions.add(1, new S_Sorting(0, "status", 1));
    }

    private void loadMoreExams(int offset) {
        // The loader check blocks repeat requests while a page is pending. handleExamResult hides
        // the loader again once an empty or non-empty page arrives.
        if (!adapter.isLoaderVisible() && hasMore) {
            adapter.setLoaderVisible(true);
            adapter.notifyDataSetChanged();
            loadExams(offset, false);
        }
    }

    /**
     * singleSelection, listener and exportPending are plain fields. Only type and acadId are kept
     * in the arguments bundle.
     */
    public static ExamListFragment newInstance(String type, int academyId, boolean singleSelection, ExamSelectListener listener) {

        ExamListFragment exams = new ExamListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", academyId);
        exams.setArguments(args);
        exams.singleSelection = singleSelection;
        exams.listener = listener;
        exams.exportPending = true;
        return exams;
    }

    private void handleExamResult(ExamListResponse response, int offset) {
        // A null response shows a network error and stops paging. On the first page the empty view
        // replaces the list.
        if (response == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            if (offset == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }

        // hasMore follows the response's isLoadMore flag, but a null or empty exam list ends
        // paging whatever the flag says.
        hasMore = response.isLoadMore();
        if (response.getExams() == null || response.getExams().isEmpty()) {
            hasMore = false;
            if (offset == 0) {
                // No exams found at all
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // No more data to load
                adapter.setLoaderVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setLoaderVisible(false);

        // Offset 0 takes the response's list as the new list, and other offsets append to it, e.g.
        // 20 exams plus 10 more gives 30.
        if (offset == 0) {
            this.exams = response.getExams();
        } else {
            this.exams.addAll(response.getExams());
        }
        // The listener and singleSelection are passed along with the data on every call.
        adapter.setData(getActivity(), this.exams, listener, singleSelection);
    }

    public void exportReport() {
        // Export needs write permission for external storage. With it, the export starts and a
        // snackbar is shown. Without it, the permission is requested with request code 1 and
        // nothing is exported in this call.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            viewModel.exportExams(3, app.getAcademy().getId(), String.valueOf(app.getAcademy().getUserId()));
            SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("The report is on the way! Please check your downloads"));
        } else {
            PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1);
        }
    }

    @Override
    public void onRateSelected(int id) {
        // An id of 0 clears the filter, leaving the button unselected with the inactive tint. Any
        // other id selects it with the academy theme color. In both cases the list reloads from
        // offset 0.
        categoryId = id;
        categoryButton.setSelected(categoryId != 0);

        loadExams(0, true);
        if (categoryId == 0) {
            categoryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filterInactiveTint)));
        } else {
            SchooxUtils.setTint(categoryButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    @Override
    public void onFilterApplied(List<S_Sorting> sorting, boolean hasChanges) {
        // hasChanges is true for the default pair (name ascending, status 0), so the default shows
        // unselected with the inactive tint and any other sort selected with the theme color.
        sortButton.setSelected(!hasChanges);

        // Builds a new list from the dialog's entries, and loadExams reads its first two entries.
        sortingOptions = new ArrayList<>(sorting);

        loadExams(0, true);
        if (hasChanges) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filterInactiveTint)));
        } else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatusFilterDialog dialog = StatusFilterDialog.newInstance(sortingOptions, self, app.getAcademy().getDashboardMode());
            dialog.show(getActivity().getSupportFragmentManager(), "dialogExamDashboardSorting");
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ItemListDialog dialog = ItemListDialog.newInstance("courses", categoryId, self);
            dialog.show(getActivity().getSupportFragmentManager(), "dialogExamDashboardCategories");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu, then inflates the export menu and tints its icon with the text color.
        menu.clear();
        inflater.inflate(MenuResources.exportMenu, menu);
        // Get the MenuItem by its resource ID
        MenuItem menuItem = menu.findItem(ViewIds.menuExport);
        menuItem.setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.exportIcon, SchooxUtils.getTextColor()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menuExport) {
            // Export runs only while exportPending is true, and the flag is cleared after the
            // first run. Later taps fall through to the base handler.
            if(exportPending) {
                exportReport();
                exportPending = false;
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        self = this;
        adapterReady = false;
        rootView = inflater.inflate(LayoutIds.fragmentExamList, container, false);
        // The handler is used by the search field to delay searches on the main thread.
        handler = new Handler();
        acadId = getArguments().getInt("acadId");
        sortButton = (ImageView) rootView.findViewById(ViewIds.sortButton);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filterButtonBackground));
        sortButton.setOnClickListener(sortClickListener);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar);
        categoryButton = (ImageView) rootView.findViewById(ViewIds.categoryButton);
        categoryButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filterButtonBackground));
        categoryButton.setOnClickListener(categoryClickListener);
        emptyView = (RelativeLayout) rootView.findViewById(ViewIds.emptyLayout);
        searchField = (EditText) rootView.findViewById(ViewIds.searchField);
        noExamsButton = (Button) rootView.findViewById(ViewIds.noExamsButton);
        noExamsButton.setText(SchooxUtils.translate("No exams to show"));
        String appended = SchooxUtils.translate("Search") + " " + SchooxUtils.translate("Exams");
        searchField.setHint(appended);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int totalItems = layoutManager.getItemCount();
                final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Same threshold as the employee list: with 20 items and item 15 the last visible,
                // 20 <= 20, so loading more starts at offset 20.
                if (totalItems <= lastVisibleItem + 5) {
                    if (!adapter.isLoaderVisible()) {
                        loadMoreExams(totalItems);
                    }
                }
            }
        });
        app = (Application_Schoox) getActivity().getApplication();
        viewModel = ViewModelProviders.of(this).get(ExamMembersViewModel.class);
        initSorting();
        // The first page is requested at offset 0 with the default sorting as soon as the view is
        // built.
        loadExams(0, true);
        ExamMembersViewModel.memberResults.observe(getViewLifecycleOwner(), new Observer<ExamListResponse>() {
            @Override
            public void onChanged(ExamListResponse response) {
                // The adapter is created only when the first result arrives, so scrolling and
                // searching do nothing before that.
                if (!adapterReady) {
                    adapter = new ExamsAdapter();
                    recyclerView.setAdapter(adapter);
                    adapterReady = true;
                }
                progressBar.setVisibility(View.GONE);
                // The view model's result code is passed as the offset, so 0 replaces the list and
                // any other value appends to it.
                handleExamResult(response, viewModel.getResultCode());
                if (singleSelection) {
                    // In single selection the list's margins are set to zero.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    recyclerView.setLayoutParams(params);
                }
            }
        });
        ExamMembersViewModel.progress.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // Any value posted to progress is shown as a network error; the value itself is
                // not read.
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        ExamMembersViewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // While loading, the list and the empty view are hidden. The false branch hides
                // only the progress bar, so handleExamResult brings back the list or the empty
                // view.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Only a text length of 0 or more than 3 starts a search. For example, typing "ab"
                // does nothing, while clearing the field reloads the unfiltered list.
                if (adapter != null) {
                    if ((s.length() > 3) || (s.length() == 0)) {
                        // Debounce: keystrokes at 0 ms and 500 ms set the time to 2500. The first
                        // runnable wakes near 2000, sees an earlier time and skips, so only the
                        // one from 500 ms searches.
                        lastSearchTime = System.currentTimeMillis() + 2000;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() > lastSearchTime) {
                                    loadExams(0, true);
                                }
                            }
                        }, 2000);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Passed to the adapter, which reports the chosen exam through it.
     */
    public interface ExamSelectListener {
        void onExamSelected(ExamItem item);
    }
}
