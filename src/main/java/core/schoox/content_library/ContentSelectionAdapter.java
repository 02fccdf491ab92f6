/*
 * Shows a library's categories as a two-level expandable list, with top-level rows (parent id -1),
 * child rows and an optional loading footer at the end. Expansion lives in two id lists, and
 * rebuildVisible filters allItems into visibleItems from them. In a shared library, tapping a
 * top-level row toggles its checkbox and reports onItemChecked. Otherwise a tap makes the row the
 * selected item, reports onItemSelected, expands its parent through rebuildIds and redraws the
 * list.
 */
package core.schoox.content_library;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ContentItem library;
    private List<Category> visibleItems = new ArrayList<>();
    private SelectionListener listener;
    private Category selectedItem;
    private int folderId;

    /**
     * selectedIds holds the parent ids that are currently expanded. activeIds holds every positive
     * parent id that some category points to; it decides whether an expand button shows and also
     * keeps those parents visible.
     */
    private List<Integer> selectedIds = new ArrayList<>(), activeIds = new ArrayList<>();
    private boolean footerShown = false;
    private ArrayList<Category> checkedItems, allItems;
    /**
     * Lets the anonymous click listeners reach the adapter, since inside them this means the
     * listener.
     */
    private ContentSelectionAdapter self;
    private ItemHolder currentHolder;

    public ContentSelectionAdapter(final Context c, final ContentItem l, SelectionListener listener, Category selectedItem, int folderId, ArrayList<Category> checkedItems) {
        this.library =l;
        this.context =c;
        this.listener =listener;
        this.selectedItem =selectedItem;
        this.folderId =folderId;

        this.checkedItems = new ArrayList<>();
        this.checkedItems =checkedItems;


        self =this;
        allItems = l.getCategories();
        rebuildIds();
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    /**
     * Keeps the order of allItems. Example: with A (id 5, parent -1) and B (id 9, parent 5), A
     * always shows, while B shows only once 5 is in selectedIds.
     */
    private void rebuildVisible(){

        visibleItems.clear();
        for(Category item: allItems){
            Integer itemParent = item.getParentId();
            Integer itemId = item.getId();

            // A category that is itself a parent stays visible even when its own parent is
            // collapsed.
            if(itemParent == -1 || (selectedIds.contains(itemParent)) || (activeIds.contains(itemId))){
                visibleItems.add(item);
            }

        }
    }
    /**
     * Recomputes activeIds from scratch but only ever adds to selectedIds. The selected item's
     * parent is expanded if its id is positive, and parents the user expanded stay expanded. It
     * then refreshes visibleItems, but callers must still notify the adapter.
     */
    private void rebuildIds() {
        activeIds.clear();
        // selectedItem may be null here, as onBindViewHolder also allows; nothing is then expanded.
        Integer idToCompare = selectedItem != null ? selectedItem.getParentId() : -1;

        for (Category item : allItems){
            Integer parentId = item.getParentId();
            // Parent ids of -1 or 0 are never recorded, so such rows never get an expand button.
            if (parentId > 0 && !activeIds.contains(parentId)) {
                activeIds.add(parentId);
            }
            if (idToCompare > 0 && !selectedIds.contains(idToCompare)) {
                selectedIds.add(idToCompare);
            }
        }
        rebuildVisible();
    }

    /**
     * Recomputes ids and visible rows from allItems without sending a change notification, so the
     * caller must notify the adapter.
     */
    public void updateLibrary(ContentItem library) {
        rebuildIds();
    }

    /**
     * Only sets the flag; the caller must notify the adapter for the footer row to appear or
     * disappear.
     */
    public void setFooterShown(boolean shown) {
        footerShown = shown;

    }

    @Override
    public int getItemCount() {
        return visibleItems.size() + (footerShown ? 1 : 0);
    }

    /**
     * Type 2 is the footer at the last position, 0 is a child row with a positive parent id, and 1
     * is any other row; onCreateViewHolder inflates layouts by the same codes. Example: 3 visible
     * rows plus the footer give a count of 4, and position 3 is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (footerShown && position == getItemCount() - 1) {
            return 2;
        }
        Category item = visibleItems.get(position);

        return item.getParentId() > 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {

        // Footer holders have nothing to bind and are skipped.
        if (h instanceof ItemHolder) {
            currentHolder = (ItemHolder)h;
            ((ItemHolder)h).item = visibleItems.get(pos);
            ((ItemHolder)h).titleView.setTypeface(SchooxUtils.typeface,getItemViewType(pos) == 0 ? Typeface.NORMAL : Typeface.BOLD);
            ((ItemHolder)h).titleView.setText(visibleItems.get(pos).getName());


            ((ItemHolder)h).checkBox.setTag(pos);
            ((ItemHolder)h).itemView.setTag(((ItemHolder)h).checkBox);

            ((ItemHolder)h).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag is its checkbox and the checkbox's tag is the bound position,
                    // so a click resolves to the row as it was last bound.
                    CheckBox cb = (CheckBox) v.getTag();
                    int position = (Integer) cb.getTag();

                    // In a shared library only top-level rows respond, by toggling their checkbox;
                    // taps on child rows do nothing.
                    if (library.isShared()) {
                        if (visibleItems.get(position).getParentId() == -1) {
                            cb.setChecked(!cb.isChecked());
                            listener.onItemChecked(visibleItems.get(position), library.getAcademyId(), library, cb.isChecked());
                        }
                    }else {
                        // Recording the library id as folderId limits the pressed highlight to
                        // rows of this library. rebuildIds then expands the selected item's parent
                        // before the full redraw.
                        selectedItem = visibleItems.get(position);
                        folderId = library.getId();
                        listener.onItemSelected(selectedItem, library.getAcademyId(), library);
                        rebuildIds();
                        self.notifyDataSetChanged();
                    }
                }
            });
            // A row shows as pressed only when this library is the one recorded as folderId and
            // both its id and its parent id match the selected item.
            if (!library.isShared()) {
                if (selectedItem != null) {
                    ((ItemHolder)h).itemView.setPressed(
                            library.getId() == folderId &&
                                    selectedItem.getId() == ((ItemHolder)h).item.getId() &&
                                    selectedItem.getParentId() == ((ItemHolder)h).item.getParentId()
                    );
                } else {
                    ((ItemHolder)h).itemView.setPressed(false);
                }
            }

            ((ItemHolder)h).checkBox.setVisibility(library.isShared() ? View.VISIBLE : View.GONE);
            ((ItemHolder)h).checkBox.setChecked(false);

           // The checkbox is cleared first because holders are recycled. It is checked again if
           // any entry in checkedItems has the same id, which only happens in shared libraries,
           // where the box is visible.
           if (((ItemHolder)h).checkBox.getVisibility() == View.VISIBLE && checkedItems != null && !checkedItems.isEmpty()) {
                for (Category item : checkedItems) {
                    if (((ItemHolder)h).item.getId() == item.getId()) {
                        ((ItemHolder)h).checkBox.setChecked(true);
                        break;
                    }
                }
            }

            // Only top-level rows wire the expand button; a tap toggles the id in selectedIds,
            // rebuilds the visible rows and redraws. The arrow shows the expanded state, and the
            // button appears only if some category names this id as its parent.
            if (((ItemHolder)h).item.getParentId() == -1) {
                final Integer id = ((ItemHolder)h).item.getId();
                ((ItemHolder)h).expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // id is an Integer, so remove deletes that value rather than the element
                        // at that index.
                        if (selectedIds.contains(id)) selectedIds.remove(id);
                        else selectedIds.add(id);
                        rebuildVisible();
                        notifyDataSetChanged();
                    }
                });
                ((ItemHolder)h).statusIcon.setBackgroundResource(selectedIds.contains(id) ? DrawableIds.arrowExpanded : DrawableIds.arrowCollapsed);
                ((ItemHolder)h).expandButton.setVisibility(activeIds.contains(id) ? View.VISIBLE : View.GONE);
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        View v;
        // Both item layouts are inflated without a parent, and any view type other than 0 or 1
        // returns a footer holder.
        if (i == 0) {
            v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.subcategoryItem, null, false);
        } else if (i == 1) {
            v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.categoryItem, null, false);
        } else {
            View footer = LayoutInflater.from(vg.getContext()).inflate(LayoutIds.loadingFooter, null);
            return new FooterHolder(footer);
        }
        return new ItemHolder(v);
    }

    public interface SelectionListener {
        /**
         * The int argument receives library.getAcademyId() at both call sites.
         */
        public void onItemSelected(Category item, int academyId, ContentItem library);
        /**
         * isChecked carries the checkbox state after the toggle.
         */
        public void onItemChecked(Category item, int academyId, ContentItem library, boolean isChecked);
    }
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * item holds the category last bound to this holder, and the view lookups run once per holder
     * rather than on every bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView;
        FrameLayout expandButton;
        ImageView statusIcon;
        CheckBox checkBox;
        Category item;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(ViewIds.titleText);
            expandButton = (FrameLayout) itemView.findViewById(ViewIds.expandButton);
            statusIcon = (ImageView) itemView.findViewById(ViewIds.expandIcon);
            checkBox = (CheckBox) itemView.findViewById(ViewIds.checkBox);



        }
    }
}
