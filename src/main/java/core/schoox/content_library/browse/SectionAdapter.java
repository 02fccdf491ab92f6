/*
 * Feeds one horizontal strip of a content section: a card for each ContentItem2 in the section's
 * resources, plus a trailing "View All" cell when the section reports more. setSection swaps in
 * the section and its items. getItemCount, getItemViewType and onBindViewHolder all check
 * isHasMore, so the extra cell sits at the last position. Each holder receives the listener stored
 * by setItemAdapter on every bind. Click handlers forward favourite, info, download-toggle and
 * view-all events through SectionListener, the interface the other adapters in this package also
 * take.
 */
package core.schoox.content_library.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentItem2;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHolder> {
    /**
     * Starts as an empty section so counts can be computed before setSection is first called.
     */
    private ContentSection viewAllSection = new ContentSection();
    private List<ContentItem2> items = new ArrayList<>();

    /**
     * Despite its name, this holds the SectionListener handed to every holder.
     */
    private SectionListener itemAdapter;

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType only for the trailing View All position.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.content_library_view_all_item, null);

            return new ViewAllHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.content_library_resource_item, null);

        return new MediaItemHolder(v);
    }

    /**
     * bind does nothing by default; onBindViewHolder uses the raw type so a single call reaches
     * either subclass.
     */
    class SectionHolder<T> extends RecyclerView.ViewHolder {
        SectionListener listener;

        SectionHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(T object) {
        }
    }

    class ViewAllHolder extends SectionHolder<ContentSection> {
        TextView titleView;

        ContentSection section;

        ViewAllHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.title);
        }


        @Override
        public void bind(final ContentSection section1) {
            section = section1;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the section captured when this holder was last bound.
                    listener.onViewAllClicked(section1);
                }
            });

            titleView.setText(SchooxUtils.translate("View All"));
        }
    }

    class MediaItemHolder extends SectionHolder<ContentItem2> {
        ImageView thumbView;
        ImageView statusIcon;
        TextView titleView;
        ContentItem2 media;
        FrameLayout selectFrame;
        TextView sizeLabel;
        ImageView favIcon;
        FrameLayout infoFrame;

        public MediaItemHolder(@NonNull View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(ViewIds.thumbnail);
            statusIcon = itemView.findViewById(ViewIds.status_icon);
            titleView = itemView.findViewById(ViewIds.title);
            selectFrame = itemView.findViewById(ViewIds.select_frame);
            sizeLabel = itemView.findViewById(ViewIds.size_label);
            infoFrame = itemView.findViewById(ViewIds.info_frame);
            favIcon = itemView.findViewById(ViewIds.favourite_icon);
        }

        @Override
        public void bind(final ContentItem2 _media) {
            media = _media;

            titleView.setText(media.getTitle());

            // fit and centerCrop scale the image to the thumbnail view's measured size.
            Picasso.get().load(media.getImageUrl()).fit().centerCrop().into(thumbView);

            // The bookmark drawable is chosen for every item, but the icon and select frame appear
            // only for archived items.
            statusIcon.setBackground(ContextCompat.getDrawable(itemView.getContext(), media.isBookmarked() ? DrawableIds.ic_bookmarked : DrawableIds.ic_not_bookmarked));
            statusIcon.setVisibility(media.isArchived() ? View.VISIBLE : View.INVISIBLE);

            selectFrame.setVisibility(media.isArchived() ? View.VISIBLE : View.INVISIBLE);

            selectFrame.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the inverse of the current bookmark flag as the archive argument; for
                    // example, a bookmarked item sends false.
                    listener.onDownloadToggled(!media.isBookmarked(), media.getItemId());
                }
            });

            thumbView.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail, not the whole card, reports a favourite click.
                    listener.onFavouriteClicked(media);
                }
            });

            // Hidden when the item is not visible; the text is the item's version passed through
            // StringUtils.formatCount.
            sizeLabel.setVisibility(!media.isVisible() ? View.INVISIBLE : View.VISIBLE);
            sizeLabel.setText(StringUtils.formatCount(media.getVersion()));

            infoFrame.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onInfoClicked(media);
                }
            });
        }
    }

    public void setSection(ContentSection section) {
        viewAllSection = section;
        // Items are taken by reference from the section.
        items = section.getResources();

        notifyDataSetChanged();
    }

    public void setItemAdapter(SectionListener _listener) {
        itemAdapter = _listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        holder.listener = itemAdapter;

        // Example: with five items and more available, the count is 6; position 5 binds the
        // section and positions 0 to 4 bind items. The cast relies on getItemViewType pairing each
        // position with the right holder.
        if (viewAllSection.isHasMore() && position == getItemCount() - 1) {
            holder.bind(viewAllSection);
        } else {
            holder.bind((ContentItem2) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is added only when the section reports more items.
        return items.size() + (viewAllSection.isHasMore() ? 1 : 0);
    }

    // The trailing "View All" cell uses view type 1.
    @Override
    public int getItemViewType(int position) {
        if (viewAllSection.isHasMore() && position == getItemCount() - 1) {
            return 1;
        }

        return 0;
    }

    /**
     * Callbacks shared by all three adapters; the implementation is supplied through their
     * constructors or setters.
     */
    interface SectionListener {
        void onFavouriteClicked(ContentItem2 item);

        void onInfoClicked(ContentItem2 item);

        void onItemClicked(Category item);

        void onDownloadToggled(boolean archive, long itemId);

        void onViewAllClicked(ContentSection section);
    }
}
