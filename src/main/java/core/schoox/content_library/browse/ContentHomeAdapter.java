/*
 * Builds the vertical list of the content-library home screen: one row per content section, then a
 * single collapsible categories row. setData removes any incoming section titled "Browse
 * Categories", appends a fresh placeholder at the end and stores the category data.
 * getItemViewType gives the last position type 1, which becomes a CategoriesRowHolder; every
 * earlier row becomes a RecentRowHolder with a horizontal SectionAdapter. onBindViewHolder gives
 * each holder the shared SectionListener before binding, and the holders pass it on to their
 * nested adapters. Whether categories are expanded is kept in the adapter field showCategories,
 * which a tap on the title toggles.
 */
package core.schoox.content_library.browse;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentHomeAdapter extends RecyclerView.Adapter<ContentHomeAdapter.SectionRowHolder> {
    /**
     * Rows in display order; after setData the last entry is the categories placeholder, whose
     * only role is to occupy the final position.
     */
    private List<ContentSection> sections = new ArrayList<ContentSection>();
    /**
     * Source of the category list for the last row; setData replaces it and does not copy it.
     */
    private core.schoox.content_library.ContentItem browseData = new core.schoox.content_library.ContentItem();
    /**
     * Kept on the adapter rather than the holder so the expanded state survives rebinding and
     * recycling; starts expanded.
     */
    private boolean showCategories = true;
    private SectionAdapter.SectionListener sectionListener;

    public ContentHomeAdapter(SectionAdapter.SectionListener listener) {
        sectionListener = listener;
    }

    @NonNull
    @Override
    public SectionRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same layout and differ only in how the holder sets up its
        // inner RecyclerView.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.content_library_section_item, null);

            return new RecentRowHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.content_library_section_item, null);

        return new CategoriesRowHolder(v);
    }

    /**
     * kind is 0 or 1, so onBindViewHolder can cast to the matching subclass; listener is assigned
     * on each bind, not at construction.
     */
    class SectionRowHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView recyclerView;
        SectionAdapter.SectionListener listener;
        Button emptyButton;
        final int kind;

        SectionRowHolder(@NonNull View itemView, int kind) {
            super(itemView);

            this.kind = kind;

            titleView = itemView.findViewById(ViewIds.title);
            recyclerView = itemView.findViewById(ViewIds.recycler_view);
            emptyButton = itemView.findViewById(ViewIds.empty_button);
        }
    }

    class RecentRowHolder extends SectionRowHolder {
        SectionAdapter sectionAdapter;

        public RecentRowHolder(@NonNull View itemView) {
            super(itemView, 0);

            // One SectionAdapter is created per holder and reused when the holder is recycled;
            // bindSection only swaps its section and listener.
            sectionAdapter = new SectionAdapter();

            recyclerView.setAdapter(sectionAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext()
                    , LinearLayoutManager.HORIZONTAL
                    , false);

            recyclerView.setLayoutManager(layoutManager);
        }

        public void bindSection(ContentSection section) {
            // The listener is handed to the inner adapter before setSection triggers its refresh,
            // so cells bound after the refresh carry the current listener.
            sectionAdapter.setItemAdapter(listener);

            titleView.setText(section.getTitle());

            sectionAdapter.setSection(section);

            // With no resources, the placeholder button replaces the strip; INVISIBLE keeps the
            // strip's space, so the row keeps its height.
            if (section.getResources().isEmpty()) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyButton.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            // Default icon and message apply to every id other than -3, -4 and -8; for example, a
            // section with id -4 gets the most-viewed icon and message.
            int icon = DrawableIds.ic_recent;
            String text = SchooxUtils.translate("Your recently seen items will be shown here");

            if (section.getId() == -3) {
                icon = DrawableIds.ic_favourites;
                text = SchooxUtils.translate("Add your first item to favourites to see it here");
            } else if (section.getId() == -4) {
                icon = DrawableIds.ic_most_viewed;
                text = SchooxUtils.translate("Most viewed items will be here in a while");
            } else if (section.getId() == -8) {
                icon = DrawableIds.ic_promoted;
                text = SchooxUtils.translate("Promoted item will be shown here");
            }

            // mutate keeps the tint from changing other drawables loaded from the same resource.
            Drawable categoryIcon = ContextCompat.getDrawable(itemView.getContext(), icon).mutate();

            categoryIcon = DrawableCompat.wrap(categoryIcon);

            DrawableCompat.setTint(DrawableCompat.unwrap(categoryIcon), ContextCompat.getColor(itemView.getContext(), ColorIds.secondary_text));

            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableCompat.wrap(categoryIcon), null, null, null);

            emptyButton.setText(text);

            Drawable actualIcon = ContextCompat.getDrawable(itemView.getContext(), DrawableIds.ic_empty);

            // Alpha 80 out of 255 fades the empty-state icon.
            actualIcon.setAlpha(80);

            emptyButton.setCompoundDrawablesWithIntrinsicBounds(null, actualIcon, null, null);
        }
    }

    /**
     * Hosts a vertical ItemListAdapter with a divider between category rows.
     */
    class CategoriesRowHolder extends SectionRowHolder {
        ItemListAdapter itemAdapter;

        public CategoriesRowHolder(@NonNull View itemView) {
            super(itemView, 1);

            itemAdapter = new ItemListAdapter();

            recyclerView.setAdapter(itemAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext()
                    , LinearLayoutManager.VERTICAL
                    , false);

            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()
                    , LinearLayoutManager.VERTICAL
                    , false));

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(itemView.getContext(), layoutManager.getOrientation());

            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(itemView.getContext(), DrawableIds.divider));

            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        // Returns a copy without the first entry whose id is -1000.
        private List<Category> withoutHiddenItems(List<Category> list) {
            // Works on a copy so the caller's category list keeps its -1000 entry; the loop breaks
            // right after the removal, so the iterator is not advanced past a structural change.
            List<Category> copy = new ArrayList<Category>();

            copy.addAll(list);

            if (!copy.isEmpty()) {
                for (Category x : copy) {
                    if (x.getId() == -1000) {
                        copy.remove(x);
                        break;
                    }
                }
            }

            return copy;
        }

        /**
         * Rebuilds the inner list on every bind, so toggling showCategories also re-sends the
         * filtered categories.
         */
        public void bindCategories(core.schoox.content_library.ContentItem data) {
            itemAdapter.setListener(listener);

            titleView.setText(SchooxUtils.translate("Browse Categories"));

            itemAdapter.setItems(withoutHiddenItems(data.getCategories()));

            // GONE removes the list's space entirely, leaving only the title when collapsed.
            recyclerView.setVisibility(showCategories ? View.VISIBLE : View.GONE);

            // The end arrow shows ic_expand while collapsed and ic_collapse while expanded.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_browse_categories, 0, !showCategories ? DrawableIds.ic_expand : DrawableIds.ic_collapse, 0);

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the shared flag and calling notifyDataSetChanged rebinds this row,
                    // which reapplies visibility and arrow.
                    showCategories = !showCategories;

                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Changes the caller's list: the last section titled "Browse Categories", ignoring case, is
     * removed. For example, [A, browse categories, B] becomes [A, B, placeholder]. Because
     * sections is a subList view of list, the placeholder added below also lands in the caller's
     * list.
     */
    public void setData(List<ContentSection> list, core.schoox.content_library.ContentItem categories) {
        ContentSection target = null;

        for (ContentSection x : list) {
            if ("Browse Categories".equalsIgnoreCase(x.getTitle())) {
                target = x;
            }
        }

        if (target != null) {
            list.remove(target);
        }

        sections = list.subList(0, list.size());

        // The categories row is always the last one.
        ContentSection cats = new ContentSection();

        cats.setTitle(SchooxUtils.translate("Browse Categories"));

        sections.add(cats);

        browseData = categories;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SectionRowHolder holder, int position) {
        // Set before binding because both bind methods pass this listener to their inner adapters.
        holder.listener = sectionListener;

        if (holder.kind == 0) {
            ((RecentRowHolder) holder).bindSection(sections.get(position));
        } else {
            ((CategoriesRowHolder) holder).bindCategories(browseData);
        }
    }

    @Override
    public int getItemCount() {
        // Includes the categories row; before setData the list is empty and nothing is shown.
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the categories row; for five entries, position 4 is type 1
        // and positions 0 to 3 are type 0.
        if (position == getItemCount() - 1) {
            return 1;
        }

        return 0;
    }
}
