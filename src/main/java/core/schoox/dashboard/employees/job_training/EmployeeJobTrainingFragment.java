/*
 * Shows a paged, searchable list of on-the-job trainings for the current academy, filtered by a
 * category and a two-entry sorting list, and offers report downloads from the options menu. Every
 * reload goes through loadTrainings into the view model. Results come back through the totals
 * LiveData, whose observer builds the adapter once and hands each page to handleListResult, which
 * replaces or extends the trainings list. Scrolling near the end, debounced search text, the sort
 * dialog and the category dialog all call loadTrainings. In compact mode with a download listener,
 * the download item opens an action sheet, and a confirm dialog must accept the choice before
 * anything runs.
 */
package core.schoox.dashboard.employees.job_training;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives results from the sorting dialog, the category dialog, the download action sheet and the
 * confirm dialog, all of which this fragment opens itself.
 */
public class EmployeeJobTrainingFragment extends CategoryFragment implements JobTrainingStatusDialog.StatusListener, ItemListDialog.OnRateSelectedListener, ActionsBottomSheet.ActionListener, AlertDialogFragment.OnDialogListener {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Backs the adapter: a first page replaces the reference with the response's own list, and
     * later pages are appended to that list.
     */
    private List<JobTrainingItem> trainings;
    private ImageView sortButton, categoriesButton;
    private JobTrainingAdapter adapter;
    /**
     * A category of 0 means no category filter, as onRateSelected treats id 0 as the default
     * state; status seeds the second sorting entry in initSortings.
     */
    private int acadId, category = 0, status = 0;
    private EditText searchField;
    private ProgressBar progressBar;
    private Button emptyButton;
    private RelativeLayout emptyLayout;
    /**
     * adapterCreated makes sure the adapter is built once per view, on the first totals result
     * after the view is created, and not again on later pages or reloads.
     */
    private boolean hasMore, adapterCreated, compact;
    /**
     * Holds two entries once initSortings has run: index 0 keyed "name" and index 1 keyed
     * "status". loadTrainings and the download paths read both indexes directly.
     */
    private List<S_Sorting> sortings;
    private Application_Schoox app;
    private DashboardTrainingsViewModel viewModel;
    /**
     * Set from outside through setDownloadListener. When present in compact mode, the download
     * menu opens an action sheet, and this listener receives the signatures and home assignments
     * downloads.
     */
    private JobTrainingDashboardFragment downloadListener;
    /**
     * The same object as this, set in onCreateView and passed to the dialogs as their listener.
     */
    private EmployeeJobTrainingFragment dashboardFragment;
    /**
     * Debounce deadline for search; each qualifying keystroke moves it 2000 ms into the future.
     */
    private long lastSearchTime;
    private Handler handler;
    /**
     * Starts true only when the fragment is built through newInstance, and is cleared after the
     * first report request. So the menu and the confirm dialog start a report at most once per
     * instance.
     */
    private boolean downloadOnMenuSelection;
    /**
     * Latest totals result; its isBackgroundReport flag chooses between emailing and downloading
     * the report.
     */
    private TrainingsResponse listResponse;
    /**
     * Passed to the adapter with each page so that row taps reach the caller.
     */
    private TrainingSelectionListener listener;

    public EmployeeJobTrainingFragment() {
        // Required empty public constructor
        this.trainings = new ArrayList<>();
        this.adapterCreated = false;
    }

    /**
     * Only pageType and acadId go into the arguments bundle. compact, listener, status and the
     * download flag are plain fields, so they exist only on the instance built here.
     */
    public static EmployeeJobTrainingFragment newInstance(String pageType, int acadId, boolean compact, int status, TrainingSelectionListener onTrainingSelectionListener) {
        EmployeeJobTrainingFragment fragment = new EmployeeJobTrainingFragment();
        Bundle args = new Bundle();
        args.putString("type", pageType);
        args.putInt("acadId", acadId);
        fragment.setArguments(args);
        fragment.compact = compact;
        fragment.listener = onTrainingSelectionListener;
        fragment.downloadOnMenuSelection = true;
        fragment.status = status;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the download item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by other menus so that only the download action is shown.
        menu.clear();
        inflater.inflate(MenuResources.menu_download, menu);
        menu.findItem(ViewIds.action_download).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.ic_download, SchooxUtils.getTextColor()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Three outcomes are possible. In compact mode with a download listener, the action sheet
        // opens. Otherwise, once a totals result exists and no report has been requested yet, the
        // report is emailed or downloaded as listResponse says. Any other state falls through to
        // the superclass.
        if ((item.getItemId() == ViewIds.action_download)) {
            if (compact) {
                if (downloadListener != null) {
                    ArrayList<IconTextItem> actions = new ArrayList<>();
                    actions.add(new IconTextItem(DrawableIds.ic_download_home_assignments, SchooxUtils.translate("Download all Home Assignments"), "downloadHomeAssignments"));
                    actions.add(new IconTextItem(DrawableIds.ic_download_signatures, SchooxUtils.translate("Download all Signatures"), "downloadSignatures"));
                    actions.add(new IconTextItem(DrawableIds.ic_download_report, SchooxUtils.translate("Download On the Job Training report"), "downloadReport"));
                    // This branch falls through to the superclass call below; the work happens
                    // only after the sheet's choice is confirmed in onDialogAction.
                    showDialog(ActionsBottomSheet.newInstance(actions));
                } else if (downloadOnMenuSelection && listResponse != null) {
                    // listResponse is set only by the totals observer, so a tap before the first
                    // result has arrived does nothing.
                    if (listResponse.isBackgroundReport()) {
                        sendReportByEmail();
                    } else {
                        downloadReport();
                    }
                    downloadOnMenuSelection = false;
                    return true;
                }
            } else if (downloadOnMenuSelection && listResponse != null) {
                if (listResponse.isBackgroundReport()) {
                    sendReportByEmail();
                } else {
                    downloadReport();
                }
                downloadOnMenuSelection = false;
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SchooxUtils.logDebug("onCreateView");

        dashboardFragment = this;

        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutIds.fragment_employee_job_training, container, false);
        // Reset for each new view, so the totals observer attaches a fresh adapter to the new
        // RecyclerView.
        adapterCreated = false;

        // Created on the main thread here, so the search runnables posted to it run on the UI
        // thread.
        handler = new Handler();

        // acadId comes from the arguments, while loads take the academy id from the application
        // object.
        acadId = getArguments().getInt("acadId");

        sortButton = (ImageView) rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        sortButton.setOnClickListener(onSortClick);

        categoriesButton = (ImageView) rootView.findViewById(ViewIds.categories_button);
        categoriesButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        categoriesButton.setOnClickListener(onCategoryClick);

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        emptyLayout = (RelativeLayout) rootView.findViewById(ViewIds.empty_layout);
        emptyButton = (Button) rootView.findViewById(ViewIds.empty_button);
        emptyButton.setText(SchooxUtils.translate("No On the Job Training to show"));

        searchField = (EditText) rootView.findViewById(ViewIds.search_field);
        String hint = SchooxUtils.translate("Search");
        hint += " " + SchooxUtils.translate("On the Job Trainings");
        searchField.setHint(hint);


        app = (Application_Schoox) getActivity().getApplication();

        // Scoped to this fragment, so the view model outlives a view recreation and its LiveData
        // re-delivers the last value to the new observers.
        viewModel = ViewModelProviders.of(this).get(DashboardTrainingsViewModel.class);


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);

                int pastVisibleItems = layoutManager.getItemCount();
                // Requests the next page when the last visible row is within five of the end and
                // no footer is showing. With 20 rows and row 15 visible, 20 <= 20, so
                // loadMoreTrainings(20) runs with the row count as the offset. The listener
                // dereferences adapter, so it relies on the first result having built it.
                if (pastVisibleItems <= (layoutManager.findLastVisibleItemPosition() + 5) && !adapter.isShowFooter()) {
                    // End of the list
                    loadMoreTrainings(pastVisibleItems);
                }
            }
        });

        // Must run before loadTrainings, which reads sortings indexes 0 and 1. With a non-zero
        // status it also marks and tints the sort button and issues a load of its own.
        initSortings();

        // Offset 0 with the spinner shown starts the first page.
        loadTrainings(0, true);

        // Observed with the view lifecycle owner, so these observers are dropped with the view and
        // added again by the next onCreateView.
        viewModel.totals.observe(getViewLifecycleOwner(), new Observer<TrainingsResponse>() {
            @Override
            public void onChanged(@Nullable TrainingsResponse data) {
                listResponse = data;
                if (!adapterCreated) {
                    adapter = new JobTrainingAdapter();
                    recyclerView.setAdapter(adapter);
                    adapterCreated = true;
                }

                progressBar.setVisibility(View.GONE);
                // The view model's total count decides whether this page replaces the list (count
                // 0) or is appended to it.
                handleListResult(listResponse, viewModel.getTotalCount());

                // In compact mode the list's margins are zeroed on every result.
                if (compact) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    marginParams.setMargins(0, 0, 0, 0);
                    recyclerView.setLayoutParams(marginParams);
                }
            }
        });

        viewModel.failure.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer errorCode) {
                // Hiding the footer after a failure lets the scroll listener ask for the same page
                // again.
                SchooxUtils.showNetworkError(getActivity());
                if (adapter != null) {
                    adapter.setShowFooter(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        viewModel.academyTrainings.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                if (msg != null) {
                    SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("The report is on the way! Please check your email"));
                    // Clearing the value keeps the snackbar from reappearing when an observer
                    // re-attaches, because LiveData re-delivers its last value.
                    viewModel.academyTrainings.postValue(null);
                }
            }
        });

        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                    // While loading, both the list and the empty view are hidden. When loading
                    // ends only the spinner is hidden, and handleListResult decides which of the
                    // other two to show.
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });


        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Searches only when the text is longer than three characters or has been cleared,
                // and only once the first result has built the adapter.
                if (adapter != null && (s.length() > 3 || s.length() == 0)) {

                    // Each keystroke pushes the deadline 2000 ms ahead and posts a runnable with
                    // the same delay. A runnable whose keystroke was followed by a later one finds
                    // the deadline moved past it and does nothing, so a burst of typing gives at
                    // most one reload.
                    lastSearchTime = System.currentTimeMillis() + 2000;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() > lastSearchTime) {
                                // A new search always restarts from offset 0.
                                loadTrainings(0, true);
                            }
                        }
                    }, 2000);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    private View.OnClickListener onSortClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the sorting dialog with the current sortings and the academy's dashboard
            // settings; the choice returns through onStatusFilterApplied.
            JobTrainingStatusDialog.newInstance(sortings, dashboardFragment, app.getAcademy().getDashboardSettings()).show(getActivity().getSupportFragmentManager(), "dialogCourseDashboardSorting");
        }
    };

    private View.OnClickListener onCategoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the category list with the current category marked; the pick returns through
            // onRateSelected.
            ItemListDialog.newInstance("courses", category, dashboardFragment).show(getActivity().getSupportFragmentManager(), "dialogJobTrainingDashboardCategories");
        }
    };

    /**
     * When initial is true (the dialog's default choice), the button is unselected and gets the
     * neutral tint. Otherwise it is selected and takes the academy theme color. In both cases the
     * list reloads from offset 0.
     */
    @Override
    public void onStatusFilterApplied(List<S_Sorting> sorting, boolean initial) {
        sortButton.setSelected(!initial);

        // Copied into a new list, so later changes to the dialog's list don't alter the stored
        // sort state.
        this.sortings = new ArrayList<>(sorting);

        loadTrainings(0, true);

        if (initial) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_default_tint)));
        } else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    /**
     * An id of 0 clears the category filter and restores the default tint; any other id filters by
     * that category and tints the button with the theme color.
     */
    @Override
    public void onRateSelected(int id) {
        category = id;
        categoriesButton.setSelected(id != 0);

        loadTrainings(0, true);

        if (id == 0) {
            categoriesButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_default_tint)));
        } else {
            SchooxUtils.setTint(categoriesButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    /**
     * Sends the academy id, the category, the orders of both sortings, the offset and the trimmed
     * search text. showLoading chooses between the full-screen spinner and a quiet page load.
     */
    private void loadTrainings(int offset, boolean showLoading) {
        viewModel.loadTotals(app.getAcademy().getId(), category, sortings.get(0).getOrder(), sortings.get(1).getOrder(), offset, searchField.getText().toString().trim(), showLoading);
    }

    /**
     * A null result counts as a failed load: paging stops, and the empty view appears if nothing
     * is listed yet. A non-empty page is stored and re-sent to the adapter. An empty page stops
     * paging and shows the empty view only when the list is still empty.
     */
    private void handleListResult(TrainingsResponse result, int currentCount) {
        if (result == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            if (currentCount == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            hasMore = result.isLoadMore();
            if (result.getTrainings() != null && !result.getTrainings().isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setShowFooter(false);
                if (currentCount == 0) {
                    // The response's list itself becomes the backing list, so later appends modify
                    // it.
                    trainings = result.getTrainings();
                } else {
                    trainings.addAll(result.getTrainings());
                }
                adapter.setData(getActivity(), trainings, listener, compact);
            } else {
                hasMore = false;
                if (currentCount == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                } else {
                    adapter.setShowFooter(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Both checks are needed: the footer check blocks a second request while one is pending, and
     * hasMore stops requests after the last page. Showing the footer first also keeps further
     * scroll events from calling in again.
     */
    private void loadMoreTrainings(int offset) {
        if (!adapter.isShowFooter() && hasMore) {
            adapter.setShowFooter(true);
            adapter.notifyDataSetChanged();
            loadTrainings(offset, false);
        }
    }

    private void initSortings() {
        sortings = new ArrayList<>();
        // Both entries start from fixed values, except that index 1 takes the status given to
        // newInstance.
        sortings.add(0, new S_Sorting(1, "name", 0));
        sortings.add(1, new S_Sorting(status, "status", 1));

        if (status != 0) {
            onStatusFilterApplied(sortings, false);
        }
    }

    /**
     * Exports only when storage permission is granted. Without it, the method requests the
     * permission with request code 1 and exports nothing, so the user has to trigger the download
     * again.
     */
    public void downloadReport() {
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            viewModel.exportTrainings(3, app.getAcademy().getId(), String.valueOf(app.getAcademy().getUserId()), sortings.get(0).getOrder(), searchField.getText().toString().trim());
            SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("The report is on the way! Please check your downloads"));
        } else {
            PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1);
        }
    }

    /**
     * Used when the result says the report runs in the background; the academyTrainings observer
     * shows the email snackbar once the view model posts a message.
     */
    public void sendReportByEmail() {
        viewModel.loadAcademyTrainings(app.getAcademy().getId(), searchField.getText().toString().trim(), sortings.get(0).getOrder(), false);
    }

    /**
     * Every action from the sheet is confirmed first, and the action id is reused as the dialog id
     * and fragment tag.
     */
    @Override
    public void onActionSelected(String id, Serializable data) {
        showConfirmDialog(id);
    }

    private void showConfirmDialog(String id) {
        String message = "";
        switch (id) {
            case "downloadSignatures":
                message = SchooxUtils.translate("All Signatures will be downloaded. Continue?");
                break;
            case "downloadHomeAssignments":
                message = SchooxUtils.translate("All Home Assignments will be downloaded. Continue?");
                break;
            case "downloadReport":
                message = SchooxUtils.translate("A report for all On the Job Trainings will be prepared. Continue?");
                break;
        }
        // The id given to setId comes back in onDialogAction and selects the action to run.
        new AlertDialogFragment.Builder()
                .setId(id)
                .setMessage(SchooxUtils.translate(message))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .build()
                .show(getChildFragmentManager(), id);
    }

    @Override
    public void onDialogAction(String id, boolean success, Serializable data) {
        // Cancel does nothing. The report case keeps the same once-only check as the menu path.
        // Signatures and home assignments go to downloadListener, and the sheet offering them only
        // opens when that listener is set.
        if (success) {
            switch (id) {
                case "downloadReport":
                    if (downloadOnMenuSelection && listResponse != null) {
                        if (listResponse.isBackgroundReport()) {
                            sendReportByEmail();
                        } else {
                            downloadReport();
                        }
                        downloadOnMenuSelection = false;
                    }
                    break;
                case "downloadSignatures":
                    downloadListener.downloadSignatures();
                    break;
                case "downloadHomeAssignments":
                    downloadListener.downloadHomeAssignments();
                    break;
            }
        }
    }

    public void setDownloadListener(JobTrainingDashboardFragment dashboardListener) {
        downloadListener = dashboardListener;
    }

    /**
     * Implemented by the caller of newInstance and handed to the adapter with each page, which
     * reports the tapped training through it.
     */
    public interface TrainingSelectionListener {
        void onTrainingSelected(JobTrainingItem trainingItem);
    }
}
