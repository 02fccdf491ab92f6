/*
 * RecyclerView adapter that inflates one row layout per item and binds an IconTextItem's title and
 * icon into it. Taps on the title go to the ItemClickListener given at construction, which
 * receives the tapped item's subtitle. Items come only from setItems: onBindViewHolder and
 * getItemCount read that list by position and size. Each holder keeps its bound item so its click
 * handler can find it at tap time.
 */
package core.schoox.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {

    /**
     * Set only through setItems and held by reference; getItemCount reads its size directly, so it
     * must be set before the list is laid out.
     */
    private List<IconTextItem> items;

    private ItemClickListener listener;

    public ItemListAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.iconTextItemRow, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // Attached once per holder, not on each bind: the handler reads holder.item when tapped,
        // so after recycling it reports the subtitle of the item bound last.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.item.subtitle);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        IconTextItem item = items.get(position);
        holder.bind(item);
    }

    public void setItems(List<IconTextItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        IconTextItem item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.itemTitle);
            iconView = itemView.findViewById(ViewIds.itemIcon);
        }

        void bind(IconTextItem item) {
            this.item = item;
            titleView.setText(item.title);
            // Every branch sets gravity because holders are reused; otherwise the centred text of
            // a row without an icon would carry over to the next item bound there.
            if (item.hasIconRes()) {
                iconView.setBackgroundResource(item.iconRes);
                titleView.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
            } else if (item.icon != null) {
                iconView.setBackground(item.icon);
                titleView.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
            } else {
                iconView.setBackground(null);
                titleView.setCompoundDrawables(null, null, null, null);
                titleView.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    interface ItemClickListener {
        void onItemClick(String emailName);
    }
}
