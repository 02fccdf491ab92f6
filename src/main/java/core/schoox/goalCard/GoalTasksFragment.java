/*
 * Shows the tasks of one goal in a vertical list, backed by a GoalCardViewModel obtained from the
 * host activity. The view model's tasks LiveData feeds either showTasks, which replaces the list
 * on a reload, or appendTasks, which adds a further page as the user scrolls; the tasksReload flag
 * picks which. A sort choice from the dialog clears the list and reloads from offset 0. Create,
 * edit, delete with undo and sign-off all act on the one tasks list, and changes in the task count
 * go out as a local broadcast.
 */
package core.schoox.goalCard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.binding.GoalCardsBinding;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public class GoalTasksFragment extends CategoryFragment implements GoalCardAdapter.GoalCardListener, SortingFilterDialog.OnFiltersSubmitListener {

    /**
     * Set in onAttach, so it is ready before onCreateView binds it and registers observers.
     */
    private GoalCardViewModel viewModel;
    private View rootView;
    private GoalCardsBinding binding;
    /**
     * Changes made to this list reach the screen only when followed by setItems or
     * updateEmptyState.
     */
    private ArrayList<GoalItem> tasks;
    private GoalCardAdapter taskAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Taken from the latest page received; the scroll listener requests another page only while it
     * is true.
     */
    private boolean more;
    /**
     * removedTask and removedIndex record the last delete sent to the server, so the taskDeleted
     * observer can put the task back if that delete is refused or fails.
     */
    private GoalItem removedTask;
    private int removedIndex;
    /**
     * Sort attributes sortBy and sort, sent with every load; built by setupSortOptions and
     * replaced on each dialog submit.
     */
    private SearchFilter sortParams;
    private ArrayList<FilterGroup> sortOptions = new ArrayList<>();
    /**
     * Options currently selected by sortParams, shown as labels above the list.
     */
    private ArrayList<FilterOption> sortFields = new ArrayList<>();


    private LabelAdapter sortAdapter;

    /**
     * Must run after binding is inflated, as onCreateView does. It resets tasks to an empty list
     * and builds the sort state, so the scroll listener and the sort button find sortParams
     * already set.
     */
    private void setupViews() {
        tasks = new ArrayList<>();
        taskAdapter = new GoalCardAdapter(this);
        binding.tasksList.setAdapter(taskAdapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        binding.tasksList.setLayoutManager(layoutManager);

        // One column, with 10 dp of spacing converted to pixels for this context.
        GridSpacingDecoration gridDecoration = new GridSpacingDecoration(1, SchooxUtils.dpToPxForContext(getContext(), 10), true);
        binding.tasksList.addItemDecoration(gridDecoration);

        binding.tasksList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page when the end of the list is near
                int last = layoutManager.getItemCount();
                // For example, with 20 items and the last visible at position 15, 20 <= 21, so the
                // next page is requested at offset 20.
                if (last <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!taskAdapter.isLoading() && more) {
                        // Marking the adapter as loading first stops later scroll events from
                        // sending the same request again until appendTasks clears it.
                        taskAdapter.setLoading(true);
                        taskAdapter.notifyDataSetChanged();
                        // The current item count is the offset, so pages join up only while the
                        // sort attributes stay the same.
                        viewModel.loadMoreTasks(last, sortParams.getAttributes());
                    }
                }
            }
        });

        binding.createTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateTask();
            }
        });

        SchooxUtils.setTint(binding.sortButton, Application_Schoox.getInstance().getAcademy().getMainColor());
        binding.sortButton.setVisibility(View.VISIBLE);
        setupSortOptions();
        if (binding.sortButton != null) {
            binding.sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sortParams != null && sortOptions != null) {
                        // The dialog gets sortParams.copy() and a new list of the groups; its
                        // choices come back only through onFiltersSubmitted.
                        showDialog(SortingFilterDialog.newInstance(sortParams.copy(), new ArrayList<>(sortOptions), "", "", ""));
                    }
                }
            });
        }
    }

    /**
     * Handles a further page. It clears the loading state in every case, updates more only when a
     * page arrived, and adds the page's tasks after the existing ones. A null or empty page just
     * refreshes the adapter so the cleared loading state shows.
     */
    private void appendTasks(GoalTaskPage page) {

        taskAdapter.setLoading(false);

        if (page != null) {
            more = page.isMore();
            if (page.getTasks() != null && !page.getTasks().isEmpty()) {
                tasks.addAll(page.getTasks());

                taskAdapter.setItems(tasks);
            } else {
                taskAdapter.notifyDataSetChanged();
            }
        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets an empty argument bundle; the goal id comes from the view model, not from the
     * arguments.
     */
    public static GoalTasksFragment newInstance() {
        GoalTasksFragment goalTasksFragment = new GoalTasksFragment();
        goalTasksFragment.setArguments(new Bundle());
        return goalTasksFragment;
    }

    /**
     * Builds one sorting group with four options, title and due date each in ascending and
     * descending order. It starts with empty sortBy and sort values, then shows labels for
     * whatever those values select.
     */
    private void setupSortOptions() {
        FiltersResponse filtersResponse = new FiltersResponse();

        ArrayList<FilterGroup> filters = new ArrayList<>();
        FilterGroup sort = new FilterGroup();
        sort.setTitle("Sorting");
        sort.setKey("sort");
        sort.setType("sorting");

        ArrayList<FilterOption> sortingOptions = new ArrayList<>();

        // Options for the same field share key and field and differ only by the value ASC or DESC.
        FilterOption titleAsc = new FilterOption();
        titleAsc.setKey("title");
        titleAsc.setTitle("Title");
        titleAsc.setValue("ASC");
        titleAsc.setField("title");
        titleAsc.setDescription("");
        sortingOptions.add(titleAsc);

        FilterOption titleDesc = new FilterOption();
        titleDesc.setKey("title");
        titleDesc.setTitle("Title");
        titleDesc.setValue("DESC");
        titleDesc.setField("title");
        titleDesc.setDescription("");
        sortingOptions.add(titleDesc);

        FilterOption dueDateAsc = new FilterOption();
        dueDateAsc.setKey("dueDate");
        dueDateAsc.setTitle("Due Date");
        dueDateAsc.setValue("ASC");
        dueDateAsc.setField("dueDate");
        dueDateAsc.setDescription("");
        sortingOptions.add(dueDateAsc);

        FilterOption dueDateDesc = new FilterOption();
        dueDateDesc.setKey("dueDate");
        dueDateDesc.setTitle("Due Date");
        dueDateDesc.setValue("DESC");
        dueDateDesc.setField("dueDate");
        dueDateDesc.setDescription("");
        sortingOptions.add(dueDateDesc);

        sort.setOptions(sortingOptions);
        filters.add(sort);
        filtersResponse.setFilters(filters);

        SearchFilter params = new SearchFilter();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sortBy", "");
        paramsMap.put("sort", "");
        params.setAttributes(paramsMap);
        filtersResponse.setSearchFilter(params);

        sortOptions = filtersResponse.getFilters();
        sortParams = filtersResponse.getSearchFilter();

        refreshSortFields();
    }

    /**
     * Starts task creation for the view model's goal. The result returns to onActivityResult under
     * request code 957, the same code onEdit uses, and the editable extra tells the two apart.
     */
    private void openCreateTask() {
        Intent intent = new Intent(getActivity(), Activity_CreateTask.class);
        Bundle params = new Bundle();
        params.putLong("goal_id", viewModel.getGoalId());
        intent.putExtras(params);
        startActivityForResult(intent, 957);
    }

    /**
     * Sets a new LabelAdapter and layout manager on each call, so the label row always matches the
     * latest sortFields. With nothing selected, the row and its divider are hidden.
     */
    private void showSortFields() {

        if (sortFields != null && !sortFields.isEmpty()) {
            binding.sortLabelsList.setVisibility(View.VISIBLE);
            binding.sortLabelsDivider.setVisibility(View.VISIBLE);
            sortAdapter = new LabelAdapter();
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            binding.sortLabelsList.setNestedScrollingEnabled(false);
            binding.sortLabelsList.setLayoutManager(horizontalLayoutManager);
            binding.sortLabelsList.setAdapter(sortAdapter);
            sortAdapter.setLabels(sortFields);
        } else {
            binding.sortLabelsList.setVisibility(View.GONE);
            binding.sortLabelsDivider.setVisibility(View.GONE);
        }
    }

    @SuppressLint("RestrictedApi")
    private void showTasks(GoalTaskPage page) {
        if (page != null) {
            binding.createTaskButton.setVisibility(page.isCanEdit() ? View.VISIBLE : View.GONE);
            more = page.isMore();

            if (page.getTasks() != null && !page.getTasks().isEmpty()) {
                binding.tasksList.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
                binding.tasksHeader.setVisibility(View.VISIBLE);
                tasks = page.getTasks();
                taskAdapter.setItems(tasks);
            } else {
                binding.emptyView.setVisibility(View.VISIBLE);
                binding.tasksList.setVisibility(View.GONE);
            }
        } else {
            SchooxUtils.showNetworkError(getActivity());
            binding.createTaskButton.setVisibility(View.GONE);
            binding.tasksList.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshSortFields() {
        sortFields = FilterGroup.getSelectedOptions(sortParams.getAttributes(), sortOptions);
        showSortFields();
    }

    /**
     * Sends the new count with the goal id as a local broadcast named updateNumberOfTasks, so
     * listeners in the app can match the count to its goal.
     */
    private void broadcastTaskCount(int taskNumber) {
        Intent i = new Intent("updateNumberOfTasks");
        i.putExtra("numberTasks", taskNumber);
        i.putExtra("goalId", viewModel.getGoalId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    @Override
    public void onFiltersSubmitted(SearchFilter params, ArrayList<FilterGroup> filters) {
        sortParams = params;

        if (tasks != null && taskAdapter != null) {
            tasks.clear();
            taskAdapter.setItems(tasks);
        }

        refreshSortFields();
        binding.emptyView.setVisibility(View.GONE);
        viewModel.loadTasks(0, sortParams.getAttributes());
    }

    /**
     * Refreshes the adapter after in-place changes to tasks, then shows the empty view or the
     * header depending on the list size. Any exception is logged instead of thrown.
     */
    public void updateEmptyState() {
        try {

            if (binding.tasksList.getAdapter() != null) {
                ((GoalCardAdapter) binding.tasksList.getAdapter()).notifyDataSetChanged();
            }

            if (tasks.size() == 0) {
                binding.emptyView.setVisibility(View.VISIBLE);
                binding.tasksHeader.setVisibility(View.GONE);
            } else {
                binding.emptyView.setVisibility(View.GONE);
                binding.tasksHeader.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    @Override
    public void onEdit(GoalItem task) {
        Intent intent = new Intent(getActivity(), Activity_CreateTask.class);
        Bundle params = new Bundle();
        params.putSerializable("task", task);
        params.putLong("goal_id", task.getGoalId());
        intent.putExtras(params);
        startActivityForResult(intent, 957);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 957) {
                if (data != null && data.getExtras() != null) {
                    GoalItem task = (GoalItem) data.getExtras().getSerializable("editable_task");
                    boolean isEditable = data.getExtras().getBoolean("editable", false);

                    if (task != null) {
                        if (isEditable) {
                            for (GoalItem task1 : tasks) {
                                // Only the first task with a matching id is updated; an id not
                                // found in the list is ignored.
                                if (task1.getId().equalsIgnoreCase(task.getId())) {
                                    task1.setTitle(task.getTitle());
                                    task1.setDescription(task.getDescription());
                                    task1.setDueDate(task.getDueDate());
                                    task1.setCompleted(task.getCompleted());
                                    updateEmptyState();
                                    break;
                                }
                            }
                        } else {
                            // A new task goes to the top, and the count is broadcast; an edit
                            // leaves the count unchanged, so nothing is sent for it.
                            tasks.add(0, task);
                            taskAdapter.setItems(tasks);

                            if (tasks.size() > 0) {
                                binding.emptyView.setVisibility(View.GONE);
                                binding.tasksList.setVisibility(View.VISIBLE);
                                binding.tasksHeader.setVisibility(View.VISIBLE);
                            }
                            broadcastTaskCount(tasks.size());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoping to the activity shares this view model with other fragments of the same
        // activity; it must be set before onCreateView binds it.
        viewModel = ViewModelProviders.of(requireActivity()).get(GoalCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (GoalCardsBinding) DataBindingUtil.inflate(inflater, LayoutIds.fragment_goal_tasks, container, false);
        rootView = binding.getRoot();
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        viewModel.getTasks().observe(getViewLifecycleOwner(), new Observer<GoalTaskPage>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onChanged(GoalTaskPage page) {
                // tasksReload decides how a page is used. True goes to showTasks and is then set
                // back to false, so further pages append. False goes to appendTasks. Null shows
                // only the empty view and hides the loading view.
                if (viewModel.getTasksReload().getValue() != null) {
                    if (viewModel.getTasksReload().getValue()) {
                        viewModel.getTasksReload().postValue(false);
                        showTasks(page);
                    } else {
                        appendTasks(page);
                    }
                } else {
                    binding.createTaskButton.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                    binding.loadingView.setVisibility(View.GONE);
                }
            }
        });

        viewModel.getTaskDeleted().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSignedOff) {
                // false means the server refused the delete, so the task returns to its old
                // position. null means the request failed, so an error is shown and the task also
                // returns. The count is broadcast for true and false alike.
                if (isSignedOff != null) {
                    if (!isSignedOff) {
                        // Math.min keeps the index valid; for example, removedIndex 5 with only 3
                        // tasks left inserts at 3, the end.
                        tasks.add(Math.min(removedIndex, tasks.size()), removedTask);
                        updateEmptyState();
                    }
                    broadcastTaskCount(tasks.size());
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                    tasks.add(Math.min(removedIndex, tasks.size()), removedTask);
                    updateEmptyState();
                }
            }
        });

        viewModel.getSignedOffTask().observe(getViewLifecycleOwner(), new Observer<GoalItem>() {
            @Override
            public void onChanged(GoalItem task) {
                // A successful sign-off returns the updated task, whose fields are copied onto the
                // task with the same id; null is treated as a failure.
                if (task != null) {
                    for (GoalItem task1 : tasks) {
                        if (task1.getId().equalsIgnoreCase(task.getId())) {
                            task1.setTitle(task.getTitle());
                            task1.setDescription(task.getDescription());
                            task1.setDueDate(task.getDueDate());
                            task1.setCompleted(task.getCompleted());
                            updateEmptyState();
                            break;
                        }
                    }
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        setupViews();
        return rootView;
    }

    /**
     * Removes the task from the list at once and offers Undo. The server delete runs after 3600 ms
     * only if this delete was not undone by then; removedTask and removedIndex are set just before
     * that request so a failed delete can put it back.
     */
    @Override
    public void onDelete(final GoalItem task, final int position) {
        // A one-element array lets the Undo listener and the delayed runnable share a flag owned
        // by this call alone, so undoing one delete leaves other pending deletes untouched.
        final boolean[] undoneHere = {false};
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(ViewIds.main_container), SchooxUtils.translate("Element deleted"), Snackbar.LENGTH_SHORT).setAction(SchooxUtils.translate("Undo"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoneHere[0] = true;
                // Undo reinserts at the original position, clamped to the list size in case other
                // tasks were removed in the meantime.
                tasks.add(Math.min(position, tasks.size()), task);
                updateEmptyState();
            }
        });
        snackbar.show();
        // Removed by equality, not by position; the position is kept for putting the task back
        // later.
        tasks.remove(task);
        updateEmptyState();

        // The deletion is sent to the server only if it was not undone in the meantime
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!undoneHere[0]) {
                    removedTask = task;
                    removedIndex = position;
                    viewModel.deleteTask(task.getGoalId(), task.getId());
                }
            }
        }, 3600);
    }

    @Override
    public void onSignOff(GoalItem task) {
        viewModel.signOffTask(task.getGoalId(), task.getId());
    }
}
