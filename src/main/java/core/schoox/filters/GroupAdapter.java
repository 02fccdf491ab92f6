/*
 * Shows a vertical list of filter groups, each row holding a nested RecyclerView. Sorting groups
 * are bound to a SortAdapter and all other groups to an OptionAdapter keyed by the group id. The
 * adapter reads the current SearchFilter attributes to preselect options and to mark the active
 * sort direction. It acts as the listener for both nested adapter types and forwards their
 * selections unchanged to its own GroupListener.
 */
package core.schoox.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder>
        implements SortAdapter.SortListener, OptionAdapter.OptionListener {

    private GroupListener listener;
    private List<FilterGroup> groups;
    private SearchFilter state;

    public GroupAdapter(GroupListener listener, SearchFilter state) {
        this.listener = listener;
        this.state = state;
    }

    /**
     * Picks the option recorded in the state attributes under this group's id. A first pass
     * prefers an option whose id and subTypeId both match the "sub_type_id" attribute; a second
     * pass takes the first id match. With no match, a new empty FilterOption is returned. Example:
     * options ("5","a") and ("5","b") with sub_type_id "b" returns the second; without sub_type_id
     * it returns the first.
     */
    private FilterOption findSelectedOption(FilterGroup group) {
        FilterOption selected = new FilterOption();
        HashMap<String, String> stateAttributes = state.getAttributes();
        if (stateAttributes != null && !stateAttributes.isEmpty()) {
            String selectedId = stateAttributes.get(group.getId());
            for (FilterOption option : group.getOptions()) {
                if (option.getId().equalsIgnoreCase(selectedId) && !StringUtils.isNullOrEmpty(option.getSubTypeId()) && stateAttributes.containsKey("sub_type_id")) {
                    String selectedSubTypeId = stateAttributes.get("sub_type_id");
                    if (option.getSubTypeId().equalsIgnoreCase(selectedSubTypeId)) {
                        return option;
                    }
                }
            }
            for (FilterOption option : group.getOptions()) {
                if (option.getId().equalsIgnoreCase(selectedId)) {
                    return option;
                }
            }
        }
        return selected;
    }

    /**
     * Skips an option only when its id equals the previous kept option's id, ignoring case. So ids
     * [name, name, date] become [name, date], but [name, date, name] keep all three. The kept
     * option matching the "sortBy" attribute gets position 1 when "sort" is "ASC" and 0 otherwise;
     * this changes the group's own option objects.
     */
    private List<FilterOption> uniqueOptions(FilterGroup group) {
        List<FilterOption> newOptions = new ArrayList<>();
        List<FilterOption> options = group.getOptions();
        List<FilterOption> unique = new ArrayList<>();
        String lastId = "";
        for (int i = 0; options.size() > i; i++) {
            if (!lastId.equalsIgnoreCase(options.get(i).getId())) {
                lastId = options.get(i).getId();
                if (state.getAttributes() != null && (lastId).equalsIgnoreCase(state.getAttributes().get("sortBy"))) {
                    options.get(i).setPosition(
                            "ASC".equalsIgnoreCase(state.getAttributes().get("sort")) ? 1 : 0);
                }
                unique.add(options.get(i));
            }
        }
        return unique;
    }

    @Override
    public void onSortSelected(FilterOption selection) {
        listener.onSortSelected(selection);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Each bind creates a fresh nested adapter and layout manager, so nested selection state
        // comes only from the group data and the SearchFilter.
        if (holder instanceof GroupHolder) {
            FilterGroup group = groups.get(position);
            Context context = holder.itemView.getContext();
            if ("sorting".equalsIgnoreCase(group.getType())) {
                SortAdapter sortAdapter = new SortAdapter(this);
                holder.recycler.setAdapter(sortAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                holder.recycler.setLayoutManager(layoutManager);
                sortAdapter.setItems(uniqueOptions(group));
                sortAdapter.notifyDataSetChanged();
            } else {
                OptionAdapter optionsAdapter = new OptionAdapter(this, group.getId());
                holder.recycler.setAdapter(optionsAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                holder.recycler.setLayoutManager(layoutManager);
                optionsAdapter.setOptions(group.getOptions());
                FilterOption selected = findSelectedOption(group);
                // Must be set before the options adapter binds rows, because OptionAdapter
                // compares every row against the selected option.
                optionsAdapter.setSelected(selected);
                optionsAdapter.notifyDataSetChanged();
            }
        }
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(LayoutIds.filter_group_item, parent, false);
        return new GroupHolder(view);
    }

    public void setGroups(List<FilterGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Does not rebind the rows; the new state is read only the next time a group is bound.
     */
    public void setState(SearchFilter state) {
        this.state = state;
    }

    @Override
    public void onOptionSelected(FilterOption pOption, String pFilterKey) {
        listener.onOptionSelected(pOption, pFilterKey);
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        RecyclerView recycler;

        public GroupHolder(@NonNull View pView) {
            super(pView);
            recycler = pView.findViewById(ViewIds.group_recycler);
        }
    }

    /**
     * Requires setGroups to have been called first, since groups starts out null.
     */
    @Override
    public int getItemCount() {
        return groups.size();
    }

    public interface GroupListener {
        void onSortSelected(FilterOption selection);

        void onOptionSelected(FilterOption pOption, String pFilterKey);
    }
}
