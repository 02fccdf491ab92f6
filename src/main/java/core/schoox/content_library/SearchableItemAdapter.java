/*
 * Shows categories as a filterable checklist, with child rows (positive parent id) indented and
 * top-level rows in bold. pickedItems holds the current picks and lockedItems a fixed set. In
 * normal mode locked rows are greyed and ignore taps; in preselect mode locked rows start picked
 * and can be unpicked like any other. Each tap toggles the row in pickedItems, redraws and reports
 * onItemSelected or onItemDeselected. applyFilter narrows visibleItems by a name search on a
 * worker thread, and items are compared by id throughout.
 */
package core.schoox.content_library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchableItemAdapter extends RecyclerView.Adapter<SearchableItemAdapter.ItemViewHolder> {
    private Context context;
    /**
     * allItems is the full source list and is only read here; visibleItems is the filtered list
     * that adapter positions refer to.
     */
    private ArrayList<Category> allItems, visibleItems, pickedItems, lockedItems;
    private SearchableItemAdapter self;
    private final boolean preselectMode;
    /**
     * Each applyFilter call increments it, and the UI-thread callback compares it, so a result is
     * applied only if no newer filter has started.
     */
    private int filterGeneration;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The holder is the tag, so the position is read at click time. NO_POSITION, meaning
            // the row is not currently laid out in the adapter, is ignored.
            int position = ((ItemViewHolder) v.getTag()).getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            if (!preselectMode) {
                // Locked rows cannot be toggled in normal mode.
                if (containsItem(lockedItems, visibleItems.get(position)))
                    return;
                if (containsItem(pickedItems, visibleItems.get(position))) {
                    // visibleItems.get(position) still refers to the same row after the removal,
                    // because only pickedItems changed.
                    removeById(visibleItems.get(position).getId());
                    self.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemDeselected(visibleItems.get(position));
                    }
                } else {
                    // A tap cannot add a duplicate, since containsItem has already checked for the
                    // id.
                    pickedItems.add(visibleItems.get(position));
                    self.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(visibleItems.get(position));
                    }
                }
            } else {
                // Preselect mode has no locked check, so locked items that were picked at
                // construction can be deselected.
                if (containsItem(pickedItems, visibleItems.get(position))) {
                    removeById(visibleItems.get(position).getId());
                    self.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemDeselected(visibleItems.get(position));
                    }
                } else {
                    pickedItems.add(visibleItems.get(position));
                    self.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(visibleItems.get(position));
                    }
                }
            }
        }
    };
    private PickerListener listener;

    /**
     * visibleItems starts as a copy, so filtering never alters the caller's list. In preselect
     * mode every locked item is picked and reported through onItemSelected during construction.
     * locked must be non-null, since the constructor reads it in preselect mode and binding reads
     * it in normal mode.
     */
    public SearchableItemAdapter(Context c, ArrayList<Category> items, ArrayList<Category> locked, PickerListener listener, boolean isPreselected) {
        context = c;
        allItems = items;
        visibleItems = new ArrayList<>(items);
        lockedItems = locked;
        self = this;
        preselectMode = isPreselected;
        this.listener = listener;
        pickedItems = new ArrayList<>();
        if (isPreselected) {
            for (Category item : locked) {
                pickedItems.add(item);
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        }
    }

    /**
     * Linear scan on getId, so two distinct objects with the same id count as the same item.
     */
    private boolean containsItem(ArrayList<Category> target, Category item) {
        for (int i = 0; i < target.size(); i++) {
            if (target.get(i).getId() == item.getId())
                return true;
        }
        return false;
    }

    /**
     * Matches by id, the same way containsItem does.
     */
    private void removeById(int id) {
        for (int i = 0; i < pickedItems.size(); i++) {
            if (pickedItems.get(i).getId() == id) {
                pickedItems.remove(i);
            }
        }
    }

    /**
     * Example: the text " Ma " trims to "ma", length 2. "Math" (lowercased "math") matches, while
     * "M" fails the length test before the contains check runs.
     */
    public void applyFilter(final String text) {
        // Stops a query longer than a name from being tested; the comparison uses the trimmed
        // length.
        final int length = text.trim().length();
        // Only the worker thread adds to targets; the UI thread reads it after the loop has
        // finished.
        final List<Category> targets = new ArrayList<>();
        final int generation = ++filterGeneration;

        // Filtering runs on a background thread, and visibleItems is swapped for a new list on the
        // UI thread so the UI never sees it half-built; results of an older query are dropped.
        // Context must be an Activity so results can be posted to the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty or all-blank query has length 0 and matches every item.
                for (int i = 0; i < allItems.size(); i++) {
                    if (length <= allItems.get(i).getName().length() && allItems.get(i).getName().toLowerCase().trim().contains(text.toLowerCase().trim())) {
                        targets.add(allItems.get(i));
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != filterGeneration)
                            return;
                        visibleItems = new ArrayList<>(targets);
                        if (listener != null)
                            listener.onEmptyStateChanged(visibleItems.isEmpty());
                        notifyDataSetChanged();
                    }
                });
            }
        });
        t.start();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder h, int pos) {

        // Type 0 is a child row with its title indented by four spaces. Both branches follow the
        // same checkbox rules and differ only in the grey shade of the text.
        if (getItemViewType(pos) == 0) {
            ((CategoryHolder) h).titleView.setTypeface(SchooxUtils.typeface);
            ((CategoryHolder) h).titleView.setText("    " + visibleItems.get(pos).getName());
            ((CategoryHolder) h).itemView.setTag(h);
            ((CategoryHolder) h).itemView.setOnClickListener(clickListener);
            // In normal mode the locked check comes first, giving a disabled box and lighter text
            // ahead of the picked state.
            if (!preselectMode) {
                if (containsItem(lockedItems, visibleItems.get(pos))) {
                    ((CategoryHolder) h).iconView.setImageResource(DrawableIds.checkboxDisabled);
                    ((CategoryHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((CategoryHolder) h).titleView.setTextColor(Color.parseColor("#bcbcbc"));
                } else if (containsItem(pickedItems, visibleItems.get(pos))) {
                    ((CategoryHolder) h).iconView.setImageResource(DrawableIds.checkboxChecked);
                    ((CategoryHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((CategoryHolder) h).titleView.setTextColor(Color.parseColor("#5a5a5a"));
                } else {
                    ((CategoryHolder) h).iconView.setImageResource(DrawableIds.checkboxUnchecked);
                    ((CategoryHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((CategoryHolder) h).titleView.setTextColor(Color.parseColor("#5a5a5a"));
                }
            } else {
                // Preselect mode ignores lockedItems when drawing.
                if (containsItem(pickedItems, visibleItems.get(pos))) {
                    ((CategoryHolder) h).iconView.setImageResource(DrawableIds.checkboxChecked);
                    ((CategoryHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((CategoryHolder) h).titleView.setTextColor(Color.parseColor("#5a5a5a"));
                } else {
                    ((CategoryHolder) h).iconView.setImageResource(DrawableIds.checkboxUnchecked);
                    ((CategoryHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((CategoryHolder) h).titleView.setTextColor(Color.parseColor("#5a5a5a"));
                }
            }
        } else {
            ((ItemHolder) h).titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            ((ItemHolder) h).titleView.setText(visibleItems.get(pos).getName());
            ((ItemHolder) h).itemView.setTag(h);
            ((ItemHolder) h).itemView.setOnClickListener(clickListener);
            if (!preselectMode) {
                if (containsItem(lockedItems, visibleItems.get(pos))) {
                    ((ItemHolder) h).iconView.setImageResource(DrawableIds.checkboxDisabled);
                    ((ItemHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((ItemHolder) h).titleView.setTextColor(Color.parseColor("#bcbcbc"));
                } else if (containsItem(pickedItems, visibleItems.get(pos))) {
                    ((ItemHolder) h).iconView.setImageResource(DrawableIds.checkboxChecked);
                    ((ItemHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((ItemHolder) h).titleView.setTextColor(Color.parseColor("#2e2e2e"));
                } else {
                    ((ItemHolder) h).iconView.setImageResource(DrawableIds.checkboxUnchecked);
                    ((ItemHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((ItemHolder) h).titleView.setTextColor(Color.parseColor("#2e2e2e"));
                }
            } else {
                if (containsItem(pickedItems, visibleItems.get(pos))) {
                    ((ItemHolder) h).iconView.setImageResource(DrawableIds.checkboxChecked);
                    ((ItemHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((ItemHolder) h).titleView.setTextColor(Color.parseColor("#2e2e2e"));
                } else {
                    ((ItemHolder) h).iconView.setImageResource(DrawableIds.checkboxUnchecked);
                    ((ItemHolder) h).titleView.setBackgroundColor(Color.WHITE);
                    ((ItemHolder) h).titleView.setTextColor(Color.parseColor("#2e2e2e"));
                }
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        // View type 0 inflates the subcategory layout and any other type the category layout,
        // matching getItemViewType.
        if (i == 0) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.pickerSubcategoryItem, null, false);
            return new CategoryHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(LayoutIds.pickerCategoryItem, null, false);
            return new ItemHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Any positive parent id means a child row, and a parent id of -1, 0 or any other non-positive
     * value means a top-level row.
     */
    @Override
    public int getItemViewType(int position) {
        Category item = visibleItems.get(position);
        if (item.getParentId() > 0)
            return 0;
        return 1;
    }

    public interface PickerListener {
        void onEmptyStateChanged(boolean isEmpty);

        void onItemSelected(Category selected);

        void onItemDeselected(Category deselected);
    }

    /**
     * Both holder types look up the same two views in different layouts, and onBindViewHolder
     * casts to the one that matches the view type.
     */
    class CategoryHolder extends ItemViewHolder {
        ImageView iconView;
        TextView titleView;
        View itemView;

        public CategoryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(ViewIds.checkIcon);
            titleView = (TextView) itemView.findViewById(ViewIds.titleText);
        }
    }

    class ItemHolder extends ItemViewHolder {
        ImageView iconView;
        TextView titleView;
        View itemView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(ViewIds.checkIcon);
            titleView = (TextView) itemView.findViewById(ViewIds.titleText);
        }
    }

    /**
     * Common base type, so onCreateViewHolder can return either holder and clickListener can read
     * it from the row's tag.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {


        public ItemViewHolder(View itemView) {
            super(itemView);

        }
    }
}
