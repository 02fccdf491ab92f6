/*
 * Lists library folders as thumbnail cards with titles and marks one of them as selected with a
 * border and an icon. A tap reads the position stored in the card's tag, makes that folder the
 * selection and tells the FolderListener. It then redraws every row so the old highlight clears.
 * All cards share one click listener instance.
 */
package core.schoox.content_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class ContentThumbAdapter extends RecyclerView.Adapter<ContentThumbAdapter.ThumbHolder> {
    private Context context;
    private ArrayList<ContentItem> items;
    /**
     * Must be non-null whenever rows are bound, since every row compares itself to it.
     */
    private ContentItem selected;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position set at the last bind.
            int position = (Integer)v.getTag();
            selected = items.get(position);
            listener.onFolderSelected(items.get(position));
            notifyDataSetChanged();
        }
    };
    private FolderListener listener;

    interface FolderListener {
        void onFolderSelected(ContentItem folder);
    }

    ContentThumbAdapter(Context context, ArrayList<ContentItem> items, ContentItem selected, FolderListener listener) {
        this.items = items;
        this.selected = selected;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ThumbHolder h, int pos) {
        ContentItem item = items.get(pos);
        // A card with a null or empty URL hides its whole thumbnail area instead of showing a
        // placeholder.
        if (item.getUrl() == null || item.getUrl().isEmpty()) {
            h.thumbContainer.setVisibility(View.GONE);
        } else {
            h.thumbContainer.setVisibility(View.VISIBLE);
            h.thumbnail.setVisibility(View.VISIBLE);
            // The placeholder is set before loading, so a recycled card does not keep the previous
            // folder's image while Picasso fetches the new one.
            h.thumbnail.setImageResource(DrawableIds.thumbnailPlaceholder);
            Picasso.get().load(item.getUrl()).into(h.thumbnail);
        }
        h.titleView.setText(item.getTitle());

        h.rootLayout.setTag(pos);
        h.rootLayout.setOnClickListener(clickListener);

        // A folder counts as selected only if its id matches and its permanent link matches
        // case-insensitively. INVISIBLE rather than GONE keeps the space, so the card size does
        // not change with selection.
        if (item.getId() == selected.getId() && item.getPermanentLink().equalsIgnoreCase(selected.getPermanentLink())) {
            h.selectionBorder.setVisibility(View.VISIBLE);
            h.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            h.selectionBorder.setVisibility(View.INVISIBLE);
            h.selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup vg, int i) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.libraryThumbItem, null, false);
        return new ThumbHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id changes whenever the list order changes.
        return position;
    }

    /**
     * The title typeface is set once when the holder is created rather than on every bind.
     */
    static class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        FrameLayout thumbContainer;
        TextView titleView;
        RelativeLayout rootLayout;
        ImageView selectedIcon;
        View selectionBorder;

        public ThumbHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView)itemView.findViewById(ViewIds.thumbnail);
            thumbContainer = (FrameLayout) itemView.findViewById(ViewIds.thumbnailContainer);
            titleView = (TextView) itemView.findViewById(ViewIds.nameText);
            selectionBorder = itemView.findViewById(ViewIds.selectionBorder);
            selectedIcon = (ImageView) itemView.findViewById(ViewIds.selectedIcon);
            rootLayout = (RelativeLayout) itemView.findViewById(ViewIds.rootLayout);
            titleView.setTypeface(SchooxUtils.typeface);
        }
    }
}
