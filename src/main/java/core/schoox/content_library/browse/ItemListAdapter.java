/*
 * Shows categories as a two-level tree in which top-level rows (parent id -1) can expand to reveal
 * their children. setItems stores the full list, collects every positive parent id into
 * categoryIds, then applyFilter rebuilds visibleItems, the only list the RecyclerView reads.
 * Tapping a row's expand frame toggles its id in selectedIds and reruns setItems with the same
 * list, which refreshes the filter and arrows. Tapping elsewhere on the row reports the Category
 * to the SectionListener set by setListener.
 */
package core.schoox.content_library.browse;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    /**
     * Full list kept by reference from setItems; never filtered in place.
     */
    private List<Category> allItems = new ArrayList();
    private List<Category> visibleItems = new ArrayList();
    private SectionAdapter.SectionListener listener;

    /**
     * Ids of expanded rows; setItems does not clear it, so expansion survives a refresh.
     */
    private List<Integer> selectedIds = new ArrayList();
    /**
     * Ids that at least one item names as its parent, rebuilt on each setItems.
     */
    private List<Integer> categoryIds = new ArrayList();

    public void setListener(SectionAdapter.SectionListener _listener) {
        this.listener = _listener;
    }

    // Shows top-level items, children of expanded parents and items that have children.
    private void applyFilter() {
        visibleItems.clear();

        for (Category option : allItems) {
            Integer parent = option.getParentId();
            Integer id = option.getId();

            // Example: item 7 has parent -1 and item 12 has parent 7. Collapsed, only 7 shows;
            // once 7 is in selectedIds, both 7 and 12 show, in allItems order.
            if (parent == -1 || selectedIds.contains(parent) || categoryIds.contains(id)) {
                visibleItems.add(option);
            }
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.content_library_category_item, null);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(visibleItems.get(position));
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public void setItems(List<Category> items) {
        allItems = items;

        categoryIds.clear();

        for (Category x : items) {
            Integer parentId = x.getParentId();

            // Values of zero or below, including -1, are never recorded, and each parent id is
            // stored once.
            if (parentId > 0 && !categoryIds.contains(parentId)) {
                categoryIds.add(parentId);
            }
        }

        applyFilter();
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        FrameLayout selectFrame;
        ImageView selectIcon;
        Category item;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.title);
            iconView = itemView.findViewById(ViewIds.icon);
            selectFrame = itemView.findViewById(ViewIds.expand_frame);
            selectIcon = itemView.findViewById(ViewIds.expand_icon);

            itemView.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is the Category most recently bound to this holder.
                    listener.onItemClicked(item);
                }
            });

            selectFrame.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer id = item.getId();

                    // id is an Integer, so remove drops the value rather than treating it as an
                    // index.
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id);
                    } else {
                        selectedIds.add(id);
                    }

                    // Rerunning setItems with the same list recomputes visibility and notifies the
                    // RecyclerView.
                    setItems(allItems);
                }
            });
        }

        public void bind(Category _item) {
            item = _item;

            titleView.setText(item.getName());

            int parent = item.getParentId();

            // Child rows get no expand control, a hidden icon that still takes its space, and
            // secondary text colour.
            if (parent != -1) {
                selectFrame.setVisibility(View.GONE);
                iconView.setVisibility(View.INVISIBLE);
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), ColorIds.secondary_text));
            } else {
                // Top-level rows show the expand frame only if they have children, with
                // ic_collapse when expanded.
                selectIcon.setBackgroundResource(!selectedIds.contains(item.getId()) ? DrawableIds.ic_expand : DrawableIds.ic_collapse);
                selectFrame.setVisibility(categoryIds.contains(item.getId()) ? View.VISIBLE : View.GONE);
                iconView.setVisibility(View.VISIBLE);
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), ColorIds.primary_text));
            }

            // Id 0 and any id not listed keep ic_category; for example, id -6 maps to
            // ic_section_other.
            int icon = DrawableIds.ic_category;

            if (item.getId() == 0) {
                icon = DrawableIds.ic_category;
            } else if (item.getId() == -5) {
                icon = DrawableIds.ic_recent;
            } else if (item.getId() == -3) {
                icon = DrawableIds.ic_favourites;
            } else if (item.getId() == -4) {
                icon = DrawableIds.ic_most_viewed;
            } else if (item.getId() == -6) {
                icon = DrawableIds.ic_section_other;
            } else if (item.getId() == -8) {
                icon = DrawableIds.ic_promoted;
            }

            // Mutated before tinting so other users of the same icon resource keep their colour.
            Drawable categoryIcon = ContextCompat.getDrawable(itemView.getContext(), icon).mutate();

            categoryIcon = DrawableCompat.wrap(categoryIcon);
            DrawableCompat.setTint(DrawableCompat.unwrap(categoryIcon), ContextCompat.getColor(itemView.getContext(), ColorIds.secondary_text));

            iconView.setBackground(categoryIcon);
        }
    }
}
