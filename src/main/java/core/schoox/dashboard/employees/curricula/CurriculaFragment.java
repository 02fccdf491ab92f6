/*
 * Shows a paged, searchable list of curricula for the current academy, with category and sort
 * filters and a report export. Every reload and every next page goes through loadPage into
 * CurriculaViewModel, and the view model's static LiveData feeds results back into showResults, so
 * the fragment never holds a task itself. The adapter is built lazily on the first page emitted
 * after each onCreateView. The search, scroll and broadcast handlers all funnel into the same
 * loadPage call. initSortings must run before the first loadPage, since every request reads the
 * first two sortings by position.
 */
package core.schoox.dashboard.employees.curricula;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

/**
 * Implements both dialog listeners: CurriculumFilterDialog reports sort changes through
 * onFiltersApplied, and ItemListDialog reports a category id through onRateSelected; both then
 * restart the list from offset 0.
 */
public class CurriculaFragment extends Fragment implements CurriculumFilterDialog.SortChangeListener, ItemListDialog.OnRateSelectedListener {


    /**
     * Receives the curriculum whose row was tapped; the fragment only hands it to the adapter
     * through setData and never calls it itself.
     */
    public interface OnCurriculumSelectedListener {
        void onCurriculumSelected(Curriculum curriculum);
    }

    /**
     * Mirrors the last page's loadMore flag; it is cleared on an empty page or a failure so that
     * scrolling stops requesting further pages.
     */
    private boolean hasMore;
    private Application_Schoox app;
    private View rootView;
    /**
     * Rows currently shown; the first page's list replaces it on a reload, and later offsets are
     * appended to it.
     */
    private List<Curriculum> curricula = new ArrayList<Curriculum>();
    /**
     * Reset in onCreateView so that each new view hierarchy gets a fresh adapter on the first
     * emitted page.
     */
    private boolean adapterCreated = false;
    private CurriculaViewModel viewModel;
    /**
     * 0 means no category filter; set by onRateSelected.
     */
    private int categoryId = 0;
    private ProgressBar progressBar;
    private EditText searchField;
    private Button emptyButton;
    /**
     * Same object as this; set in onCreateView and passed to the dialogs as their listener.
     */
    private CurriculaFragment fragment;
    /**
     * Deadline in milliseconds after which a pending search may fire; each qualifying keystroke
     * pushes it 2000 ms ahead.
     */
    private long lastSearchTime;
    private ImageView sortButton;
    private CurriculumAdapter adapter;
    private OnCurriculumSelectedListener listener;
    private RelativeLayout emptyView;
    private int academyId;
    private ImageView categoriesButton;
    private RecyclerView recyclerView;
    private Handler handler;
    private List<S_Sorting> sortings;
    private boolean tabletMode;
    private boolean showReportAction;

    /**
     * Any local broadcast with action updateCurriculumListing restarts the list from offset 0 with
     * the loading indicator, keeping the current search, category and sort.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPage(0, true);
        }
    };

    /**
     * Sends one request for the page starting at offset start. Membership type is fixed to 3,
     * sortings[0] supplies the sort order, sortings[1] supplies the status filter, and the search
     * text is trimmed. reload becomes the view model's showLoading flag, so only full reloads show
     * the progress bar. The academy id comes from the application object, not from the acadId
     * argument.
     */
    private void loadPage(int start, boolean reload) {
        viewModel.loadCurricula(app.getAcademy().getId(), categoryId, 3, sortings.get(0).getOrder(), sortings.get(1).getOrder(), start, searchField.getText().toString().trim(), reload);
    }

    /**
     * Name sorting goes first and the status entry second; loadPage and exportReport read these by
     * position, so the order of the two adds matters.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0));
        sortings.add(1, new S_Sorting(1, "status", 1));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered in onCreate and removed in onDestroy, matching the fragment's lifetime rather
        // than its view's.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(updateReceiver, new IntentFilter("updateCurriculumListing"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Requests the next page starting at offset size, unless a footer request is already showing
     * or the last page reported nothing more. The footer also acts as the in-flight guard: it
     * stays set until showResults clears it, so repeated scroll events don't issue duplicate
     * requests.
     */
    private void loadMoreCurricula(int size) {
        if (!adapter.getShowFooter() && hasMore) {
            adapter.setShowFooter(true);
            adapter.updateFooter();
            loadPage(size, false);
        }
    }

    /**
     * The listener is stored directly on the instance rather than in the arguments bundle, and the
     * export action starts enabled.
     */
    public static CurriculaFragment newInstance(String type, int acadId, boolean tabletMode, OnCurriculumSelectedListener listener) {
        CurriculaFragment fragment = new CurriculaFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        args.putBoolean("tabletMode", tabletMode);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.showReportAction = true;
        return fragment;
    }

    /**
     * start is the offset of the page that produced result. Offset 0 replaces the list and
     * switches between list and empty view; a later offset appends. For example, with 20 rows
     * shown, a page for start 20 with 10 items leaves 30 rows. An empty page for start 20 only
     * hides the footer and sets hasMore to false, keeping the 20 rows.
     */
    private void showResults(CurriculaPage result, int start) {
        if (result == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            adapter.setShowFooter(false);
            adapter.updateFooter();
            if (start == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            hasMore = result.isLoadMore();
            if (result.getCurricula() != null && !result.getCurricula().isEmpty()) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setShowFooter(false);
                if (start == 0) {
                    // Keeps a reference to the page's own list, which later pages are then
                    // appended into.
                    curricula = result.getCurricula();
                } else {
                    curricula.addAll(result.getCurricula());
                }
                // Passes the whole list each time, not only the new rows.
                adapter.setData(getActivity(), curricula, listener, tabletMode);
            } else {
                hasMore = false;
                if (start == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    adapter.setShowFooter(false);
                    adapter.updateFooter();
                }
            }
        }
    }

    @Override
    public void onRateSelected(int id) {
        categoryId = id;
        // The button is marked selected whenever any category other than 0 is chosen.
        categoriesButton.setSelected(!(id == 0));
        loadPage(0, true);
        if (id == 0) {
            categoriesButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_default)));
        } else {
            SchooxUtils.setTint(categoriesButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }


    @Override
    public void onFiltersApplied(List<S_Sorting> sorting, boolean defaultSorting) {
        sortButton.setSelected(!defaultSorting);
        // Copied into a new list, so later changes to the dialog's list don't alter the sort that
        // loadPage reads.
        sortings = new ArrayList<>(sorting);
        loadPage(0, true);
        if (defaultSorting) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_default)));
        } else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by others so that only the export action appears; its icon is tinted
        // to the app text color.
        menu.clear();
        inflater.inflate(MenuResources.menu_export, menu);
        menu.findItem(ViewIds.action_export).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.ic_export, SchooxUtils.getTextColor()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        fragment = this;
        adapterCreated = false;
        rootView = inflater.inflate(LayoutIds.fragment_curricula_dashboard, container, false);
        handler = new Handler();
        // academyId and tabletMode are read back from the arguments set in newInstance.
        academyId = getArguments().getInt("acadId");
        tabletMode = getArguments().getBoolean("tabletMode");
        sortButton = (ImageView) rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.curricula_list);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        emptyView = (RelativeLayout) rootView.findViewById(ViewIds.empty_view);
        searchField = (EditText) rootView.findViewById(ViewIds.search_field);
        String translation = SchooxUtils.translate("Search Curricula");
        searchField.setHint(translation);
        sortButton.setOnClickListener(sortClickListener);
        emptyButton = (Button) rootView.findViewById(ViewIds.empty_button);
        emptyButton.setText(SchooxUtils.translate("No curricula to show"));
        categoriesButton = (ImageView) rootView.findViewById(ViewIds.categories_button);
        categoriesButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        categoriesButton.setOnClickListener(categoriesClickListener);
        app = (Application_Schoox) getActivity().getApplication();
        viewModel = ViewModelProviders.of(this).get(CurriculaViewModel.class);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Requests the next page once the last visible position is within 5 of the item count. For
        // example, with 20 items and position 15 visible, 20 <= 20, so a request for offset 20 is
        // made.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int size = layoutManager.getItemCount();
                if (size <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!adapter.getShowFooter()) {
                        loadMoreCurricula(size);
                    }
                }
            }
        });
        initSortings();
        loadPage(0, true);
        // The LiveData is static on CurriculaViewModel, so every instance shares it, and a newly
        // observing view immediately receives the latest page already posted. The offset is read
        // from viewModel.getPage(), which the view model sets from the task's start just before
        // posting.
        CurriculaViewModel.curriculaLiveData.observe(getViewLifecycleOwner(), new Observer<CurriculaPage>() {
            @Override
            public void onChanged(CurriculaPage result) {
                if (!adapterCreated) {
                    adapter = new CurriculumAdapter();
                    recyclerView.setAdapter(adapter);
                    adapterCreated = true;
                }
                showResults(result, viewModel.getPage());
                // In tablet mode the list's margins are cleared on every page delivered.
                if (tabletMode) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                    recyclerView.setLayoutParams(mlp);
                }
            }
        });
        // Any error from a list task shows a network error; the posted value carries no detail and
        // the list is left as it is.
        CurriculaViewModel.errorLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });
        // While a reload is in flight, the list and the empty view are hidden. When it ends, only
        // the spinner is hidden, and showResults decides which of the two becomes visible again.
        CurriculaViewModel.loadingLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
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

            public void onTextChanged(final CharSequence text, int start, int before, int after) {
                // Searches only once the text is empty or longer than 3 characters, and not before
                // the first page has created the adapter.
                if (adapter != null && (text.length() > 3 || text.length() == 0)) {
                    // Debounce: each keystroke pushes the deadline 2000 ms ahead and schedules a
                    // check 2000 ms later, so a check from an earlier keystroke finds the deadline
                    // moved and does nothing. Typing at t=0 and t=500 sets the deadline to 2500,
                    // so the check at t=2000 skips and only the one from t=500 can reload.
                    lastSearchTime = (System.currentTimeMillis() + 2000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() > lastSearchTime) {
                                loadPage(0, true);
                            }
                        }
                    }, 2000);
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int optionsItemID = item.getItemId();
        if (optionsItemID == ViewIds.action_export && showReportAction) {
            exportReport();
            // Export is allowed once per fragment instance; once it is queued, later taps fall
            // through to the default handling.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Exports only when write-storage permission is granted. The membership type 3 and the status
     * from sortings[1] match the list request, but the category, sort order and search are not
     * sent. Without permission it requests it with code 1 and does nothing else here.
     */
    public void exportReport() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            viewModel.exportCurricula(3, app.getAcademy().getId(), app.getAcademy().getName(), sortings.get(1).getOrder());
            showReportAction = false;
            SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("The report is on the way! Please check your downloads"));
        } else {
            PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1);
        }
    }

    private View.OnClickListener categoriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the category picker with the current category preselected; the pick comes back
            // through onRateSelected.
            ItemListDialog.newInstance("curricula", categoryId, fragment).show(getActivity().getSupportFragmentManager(), "dialogCurriculumDashboardCategories");
        }
    };

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the sort dialog with the current sortings; the result comes back through
            // onFiltersApplied.
            CurriculumFilterDialog.newInstance(sortings, fragment).show(getActivity().getSupportFragmentManager(), "dialogCurriculumDashboardSorting");
        }
    };

}
