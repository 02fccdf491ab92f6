/*
 * Binds each TileItem to a grid cell showing its title and an icon chosen from the tile's
 * internalUrl, and forwards taps to an OnTileClickListener. On every bind the item is stored as
 * the cell view's tag, and one shared click listener reads it back. A recycled cell therefore
 * always reports the tile it currently shows. The adapter keeps a reference to the list it is
 * given rather than a copy of it.
 */
package core.schoox.home_page.tiles;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.List;

public class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileViewHolder> {

    /**
     * Implemented by HomeFragment, which decides what a tapped tile opens.
     */
    interface OnTileClickListener {

        void onTileClick(TileItem item);
    }

    private List<TileItem> items;

    private Context context;

    private OnTileClickListener listener;

    /**
     * Shared by all cells; a view with no tag is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TileItem item = (TileItem) v.getTag();
            if (item != null) {
                listener.onTileClick(item);
            }
        }
    };

    public TileAdapter(Context context, List<TileItem> items, OnTileClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(LayoutIds.item_home_tile, parent, false);
        return new TileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        final TileItem item = items.get(position);

        String name = item.getTitle();

        holder.title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        switch (item.getInternalUrl()) {
            case "my-training":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_course));
                break;
            case "course":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_course));
                break;

            case "curriculum":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_curriculum));
                break;

            case "library":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_library));
                break;

            case "new":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_new));
                break;

            case "help":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_help));
                break;

            case "my-content":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_library));
                break;

            case "start":
                if (item.getUrl().contains("tpId")) {
                    holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_curriculum));
                } else {
                    holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_default));
                }
                break;

            case "reporting":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_reporting));
                break;

            case "empty":
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_default));
                break;

            default:
                holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_tile_default));
        }


        holder.title.setText(name);

        if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
            holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorIds.tile_text_alternate));

        } else {
            holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorIds.tile_text));

        }

        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this.clickListener);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every cell uses the same layout, so a single view type is returned.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds the icon and title views, looked up once per inflated cell so binding does not repeat
     * the lookup.
     */
    public class TileViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView title;

        public TileViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(ViewIds.tile_icon);
            this.title = itemView.findViewById(ViewIds.tile_title);
        }
    }

}
