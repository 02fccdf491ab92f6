/*
 * Shows a full-screen dialog listing filter groups through GroupAdapter and edits a SearchFilter
 * whose attributes map each group id to its chosen option id, plus sub_type_id, sortBy and sort.
 * Adapter callbacks update that map, then refreshFilterOptions either starts a FiltersSettingsTask
 * for a group marked refresh, whose response in onFiltersLoaded replaces, reorders and reconciles
 * the groups, or in announcements mode adds or removes a local priority group. Submit passes the
 * state and groups to a listener taken from the parent fragment or, failing that, the activity.
 */
package core.schoox.filters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SortingFilterDialog extends AppCompatDialogFragment implements GroupAdapter.GroupListener, FiltersLoadListener {
    public interface OnFiltersSubmitListener {
        void onFiltersSubmitted(SearchFilter state, ArrayList<FilterGroup> groupArrayList);
    }

    /**
     * The displayed groups in display order; the list is replaced wholesale when refreshed
     * settings arrive.
     */
    private ArrayList<FilterGroup> filters = new ArrayList();
    /**
     * Shared with the adapter; its attributes map is the selection sent back on Submit and sent
     * with each refresh request.
     */
    private SearchFilter state = new SearchFilter();
    private Button btnSubmit;
    private GroupAdapter adapter;
    private OnFiltersSubmitListener listener;
    private RecyclerView recyclerView;
    private LinearLayout layout;
    /**
     * type, categoryId, mine and search are passed through to each FiltersSettingsTask.
     */
    private String type, categoryId = "", mine;
    /**
     * When true, selections never reach the server; only the local priority group is toggled.
     */
    private boolean announcements = false;
    private String search = "";

    /**
     * Orders groups as sorting first, type_id next and city last, each by swapping rather than
     * shifting, so displaced groups trade places. Example: [a, type_id, sorting, city, b] becomes
     * [sorting, type_id, a, city, b], then [sorting, type_id, a, b, city].
     */
    private void moveSortingToFront() {
        boolean sortingExists = false;
        int sortingIndex = -1;

        for (FilterGroup group : filters) {
            if ("sorting".equalsIgnoreCase(group.getType())) {
                sortingExists = true;
                sortingIndex = filters.indexOf(group);
                break;
            }
        }

        if (sortingExists) {
            Collections.swap(filters, sortingIndex, 0);
            // type_id goes to index 1 when a sorting group now holds index 0, otherwise to index
            // 0.
            moveTypeToPosition(true);
        }else
            moveTypeToPosition(false);
    }

    // Keeps the current selection where the new groups still offer it, otherwise falls back to each group's first option
    private void saveFilterSelections(ArrayList<FilterGroup> groups) {
        // Builds a fresh map that replaces the attributes of state at the end, so any key not tied
        // to a current group, apart from sub_type_id, sortBy and sort, is dropped; state and its
        // attributes map must already exist.
        HashMap<String, String> filterSelections = new HashMap<>();

        for (FilterGroup group : groups) {

            if ("sort".equalsIgnoreCase(group.getId()))
                continue;

            if (state.getAttributes().containsKey(group.getId())) {
                boolean matchFound = false;

                for (FilterOption option : group.getOptions()) {
                    if (option.getId().equalsIgnoreCase(state.getAttributes().get(group.getId()))) {
                        matchFound = true;
                        filterSelections.put(group.getId(), state.getAttributes().get(group.getId()));

                        // sub_type_id survives only when the matched option has that same
                        // sub-type.
                        if (!StringUtils.isNullOrEmpty(option.getSubTypeId()) && option.getSubTypeId().equalsIgnoreCase(state.getAttributes().get("sub_type_id"))) {
                            filterSelections.put("sub_type_id", state.getAttributes().get("sub_type_id"));
                        }
                    }
                }

                if (!matchFound) {
                    filterSelections.put(group.getId(), group.getOptions().get(0).getId());

                    if (!StringUtils.isNullOrEmpty(group.getOptions().get(0).getSubTypeId()) && group.getOptions().get(0).getSubTypeId().equalsIgnoreCase(state.getAttributes().get("sub_type_id")))
                        filterSelections.put("sub_type_id", group.getOptions().get(0).getSubTypeId());
                }
            } else {
                filterSelections.put(group.getId(), group.getOptions().get(0).getId());

                if (!StringUtils.isNullOrEmpty(group.getOptions().get(0).getSubTypeId()) && group.getOptions().get(0).getSubTypeId().equalsIgnoreCase(state.getAttributes().get("sub_type_id")))
                    filterSelections.put("sub_type_id", group.getOptions().get(0).getSubTypeId());
            }
        }

        // Sort settings are copied as they stand, null when never chosen, since the sort group is
        // skipped above.
        filterSelections.put("sortBy", state.getAttributes().get("sortBy"));
        filterSelections.put("sort", state.getAttributes().get("sort"));

        state.setAttributes(filterSelections);
    }


    /**
     * Opens with an empty search string and announcements off.
     */
    public static SortingFilterDialog newInstance(SearchFilter state, ArrayList<FilterGroup> groups, String type, String category_id, String mine) {
        return newInstanceWithSearch(state, groups, type, category_id, mine, "");
    }

    public static SortingFilterDialog newInstanceWithSearch(SearchFilter state, ArrayList<FilterGroup> groups, String type, String category_id, String mine, String q) {
        SortingFilterDialog dialog = new SortingFilterDialog();
        Bundle b = new Bundle();
        b.putSerializable("state", state);
        b.putSerializable("filters", groups);
        b.putString("type", type);
        b.putString("category_id", category_id);
        b.putString("mine", mine);
        b.putString("search", q);
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * No search string is stored, so onCreateDialog reads it as "" for this form.
     */
    public static SortingFilterDialog newInstanceWithAnnouncements(SearchFilter state, ArrayList<FilterGroup> groups, String type, String category_id, String mine, boolean announcements) {
        SortingFilterDialog dialog = new SortingFilterDialog();
        Bundle b = new Bundle();
        b.putSerializable("state", state);
        b.putSerializable("filters", groups);
        b.putString("type", type);
        b.putString("category_id", category_id);
        b.putString("mine", mine);
        b.putBoolean("announcements", announcements);
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Called with the id of the group just changed, or "sort" after a sort choice, so a sort
     * change refetches only if a group with id "sort" has its refresh flag set.
     */
    private void refreshFilterOptions(String id) {
        if(!announcements) {
            for (FilterGroup filter : filters) {
                if (id.equalsIgnoreCase(filter.getId()) && filter.isRefresh()) {
                    // Submit stays disabled until onFiltersLoaded runs, so groups about to be
                    // replaced cannot be submitted.
                    btnSubmit.setEnabled(false);
                    // The category goes only with the library type, and a search containing "tag:"
                    // is sent as empty text; the task copies the attribute map before dropping its
                    // sort keys.
                    FiltersSettingsTask task = new FiltersSettingsTask(type, this, mine, type.equalsIgnoreCase("library") ? categoryId : "", state != null ? state.getAttributes() : null, search.contains("tag:") ? "" : search);
                    task.execute();
                }
            }
        }else{
            boolean shouldRefresh = false;
            for (FilterGroup filter : filters)
                if (id.equalsIgnoreCase(filter.getId()) && filter.isRefresh())
                    shouldRefresh = true;

            // Announcements: a "High Priority" filter is shown only while the first filter's value is "1"
            if(shouldRefresh && filters != null && !filters.isEmpty()) {
                // Example: a single group whose value is "1" gains a priority group with options
                // false (All) and true (High Priority), preselected to false; with two groups and
                // a first value other than "1", the second group and its priority entry are
                // removed.
                if (filters.size() == 1 && state.getAttributes().get(filters.get(0).getId()).equalsIgnoreCase("1")) {
                    FilterGroup group = new FilterGroup();
                    group.setName("High Priority");
                    group.setId("priority");
                    group.setType("dropdown");
                    group.setRefresh(false);
                    ArrayList<FilterOption> options = new ArrayList<>();
                    FilterOption option = new FilterOption();
                    option.setId("false");
                    option.setName("All");
                    option.setSubTypeId("");

                    options.add(option);

                    option = new FilterOption();
                    option.setId("true");
                    option.setName("High Priority");
                    option.setSubTypeId("");
                    options.add(option);

                    group.setOptions(options);
                    filters.add(group);
                    state.getAttributes().put("priority", "false");

                    adapter.notifyDataSetChanged();
                } else if (filters.size() == 2 && !state.getAttributes().get(filters.get(0).getId()).equalsIgnoreCase("1")) {
                    filters.remove(1);
                    state.getAttributes().remove("priority");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Swaps the first group with id city into the last slot; a lone or already last city stays
     * put.
     */
    private void moveCityToEnd() {
        boolean cityExists = false;
        int cityIndex = -1;

        for (FilterGroup group : filters) {
            if ("city".equalsIgnoreCase(group.getId())) {
                cityExists = true;
                cityIndex = filters.indexOf(group);
                break;
            }
        }

        if (cityExists)
            Collections.swap(filters, cityIndex, filters.size() - 1);
    }

    /**
     * Puts the first type_id group at index 1 when exist is true, meaning a sorting group holds
     * index 0, else at index 0, then moves city to the end in either case.
     */
    private void moveTypeToPosition(boolean exist) {
        boolean typeExists = false;
        int typeIndex = -1;

        for (FilterGroup group : filters) {
            if ("type_id".equalsIgnoreCase(group.getId())) {
                typeExists = true;
                typeIndex = filters.indexOf(group);
                break;
            }
        }

        if (typeExists)
            Collections.swap(filters, typeIndex, exist ? 1 : 0);

        moveCityToEnd();
    }


    @Override
    public void onSortSelected(FilterOption option) {
        String id = option.getId();
        String value = option.getPosition() == 1 ? "ASC" : "DESC";

        if (state.getAttributes() != null && !state.getAttributes().isEmpty()) {
            if (state.getAttributes().containsKey("sortBy"))
                state.getAttributes().remove("sortBy");
            state.getAttributes().put("sortBy", id);

            if (state.getAttributes().containsKey("sort"))
                state.getAttributes().remove("sort");
            state.getAttributes().put("sort", value);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("sortBy", id);
            map.put("sort", value);
            state.setAttributes(map);
        }

        refreshFilterOptions("sort");
    }


    @Override
    public void onOptionSelected(FilterOption option, String id) {
        if (state.getAttributes() != null && !state.getAttributes().isEmpty()) {
            if (state.getAttributes().containsKey(id))
                state.getAttributes().remove(id);
            state.getAttributes().put(id, option.getId());

            // An option with a sub-type overwrites sub_type_id; one without leaves any earlier
            // sub_type_id untouched.
            if (!StringUtils.isNullOrEmpty(option.getSubTypeId())) {
                if (state.getAttributes().containsKey("sub_type_id"))
                    state.getAttributes().remove("sub_type_id");
                state.getAttributes().put("sub_type_id", option.getSubTypeId());
            }
        } else {
            // With no existing selection, a new map holds just this group's choice and its
            // sub-type if any.
            HashMap<String, String> map = new HashMap<>();
            map.put(id, option.getId());
            state.setAttributes(map);

            if (!StringUtils.isNullOrEmpty(option.getSubTypeId()))
                state.getAttributes().put("sub_type_id", option.getSubTypeId());
        }

        refreshFilterOptions(id);
    }

    @Override
    public void onFiltersLoaded(String response) {
        btnSubmit.setEnabled(true);
        FiltersResponse resp = FiltersResponse.parseFiltersResponse(response);
        if (resp != null) {
            ArrayList<FilterGroup> newGroups = resp.getFilters();
            filters = newGroups;

            // The selection is reconciled before reordering; the order of groups does not affect
            // which values are kept.
            saveFilterSelections(filters);
            moveSortingToFront();

            if (adapter != null) {
                // The adapter is handed the state again and then the group list, since filters now
                // refers to a new list.
                adapter.setState(state);
                adapter.setGroups(filters);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(listener != null)
            return;

        Fragment fragment = getParentFragment();

        if (fragment != null) {
            try {
                listener = (OnFiltersSubmitListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(fragment.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (OnFiltersSubmitListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.sortingFilterDialog, null);

        // Reads arguments on first creation and the saved bundle after recreation, using the same
        // keys that onSaveInstanceState writes.
        state = (SearchFilter) (savedInstanceState == null ? getArguments().getSerializable("state") : savedInstanceState.getSerializable("state"));
        filters = (ArrayList) (savedInstanceState == null ? getArguments().getSerializable("filters") : savedInstanceState.getSerializable("filters"));
        type = savedInstanceState == null ? getArguments().getString("type", "") : savedInstanceState.getString("type", "");
        categoryId = savedInstanceState == null ? getArguments().getString("category_id", "") : savedInstanceState.getString("category_id", "");
        mine = savedInstanceState == null ? getArguments().getString("mine", "") : savedInstanceState.getString("mine", "");
        search = savedInstanceState == null ? getArguments().getString("search", "") : savedInstanceState.getString("search", "");
        announcements = savedInstanceState == null ? getArguments().getBoolean("announcements", false) : savedInstanceState.getBoolean("announcements", false);
        
        btnSubmit = (Button) dialogView.findViewById(ViewIds.submitButton);
        btnSubmit.setText(SchooxUtils.translate("Submit"));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the same state object and group list the dialog has been editing, not
                // copies.
                listener.onFiltersSubmitted(state, filters);
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(dialogView);
        // Taps on the root view, and any touch in the outside area, dismiss without submitting.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layout = (LinearLayout) dialogView.findViewById(ViewIds.outsideArea);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so no default dialog background shows behind the
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        recyclerView = (RecyclerView) dialogView.findViewById(ViewIds.filtersList);
        adapter = new GroupAdapter(this, state);
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // Groups are reordered before the adapter first receives them, so sorting shows on top.
        moveSortingToFront();

        adapter.setGroups(filters);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row so the list reflects the current state when the dialog resumes.
        if(recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Every field read in onCreateDialog is saved, so a recreated dialog keeps choices not yet
        // submitted.
        outState.putSerializable("state", state);
        outState.putSerializable("filters", filters);
        outState.putSerializable("type", type);
        outState.putSerializable("category_id", categoryId);
        outState.putSerializable("mine", mine);
        outState.putSerializable("search", search);
        outState.putBoolean("announcements", announcements);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is stretched to match its parent in both directions once the dialog
            // starts, making it full screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
