/*
 * Shows a content section's items as rows, optionally followed by one "show more" cell. When the
 * ContentSection reports more items, one extra position is added at the end with view type 1; it
 * creates a ShowMoreViewHolder bound to the section. Every other position uses type 0 and a
 * ResourceViewHolder bound to a ContentItem. Each click ends in a ResourceCallbacks method
 * supplied to the constructor.
 */
package core.schoox.home_page.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

/*
Views for the artifacts section
 */
public class ResourcesAdapter extends RecyclerView.Adapter<ResourcesAdapter.BaseViewHolder> {

    /**
     * Shared by all rows: the tapped item comes from the view's tag. The callback receives the
     * opposite of the item's current favorite flag together with the item's id.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentItem resource = (ContentItem) v.getTag();
            if (resource != null) {
                callbacks.onFavoriteChanged(!resource.isFavorite(), resource.getId());
            }
        }
    };
    /**
     * The download and view listeners likewise read their item from the tag set in
     * ResourceViewHolder.bind, and ignore views with no tag.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentItem selected = (ContentItem) v.getTag();
            if (selected != null)
                callbacks.onDownload(selected);
        }
    };
    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentItem selected = (ContentItem) v.getTag();
            if (selected != null)
                callbacks.onView(selected);
        }
    };
    private ResourceCallbacks callbacks;
    private Context context;
    private List<ContentItem> resources;
    private ContentSection section;

    public ResourcesAdapter(Context context, List<ContentItem> resources, ContentSection section, ResourceCallbacks resourceCallbacks) {
        this.context = context;
        this.resources = resources;
        this.section = section;
        this.callbacks = resourceCallbacks;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        // The callbacks are reassigned on every bind, so a recycled holder calls the current
        // callbacks.
        baseViewHolder.section = callbacks;
        // Mirrors getItemViewType. With five resources and more available, the count is six:
        // position five binds the section, and positions zero to four bind items.
        if (section.isHasMore() && i == getItemCount() - 1) {
            baseViewHolder.bind(section);
        } else {
            ContentItem item = resources.get(i);
            baseViewHolder.bind(item);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The int here is the view type returned by getItemViewType, not a position.
        if (i == 1) {
            return new ShowMoreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.showMoreItem, null));
        } else {
            return new ResourceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.resourceItem, null));
        }
    }

    /**
     * Replaces the list and redraws every row, since the new list may differ at any position.
     */
    public void setResources(List<ContentItem> resources) {
        this.resources = resources;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // An empty resource list with more available still yields one position, holding only the
        // show-more cell.
        return resources.size() + (section.isHasMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return (section.isHasMore() && position == getItemCount() - 1) ? 1 : 0;
    }

    interface ResourceCallbacks {
        void onFavoriteChanged(boolean favorite, long id);

        void onDownload(ContentItem contentItem);

        void onView(ContentItem contentItem);

        void onShowMore(ContentSection contentSection);
    }

    /**
     * The base bind does nothing. onBindViewHolder calls it through the raw type with either a
     * ContentSection or a ContentItem, and each subclass overrides it for its own type.
     */
    class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * Holds the adapter's callbacks; onBindViewHolder sets it before bind runs.
         */
        ResourceCallbacks section;

        BaseViewHolder(View view) {
            super(view);
        }

        public void bind(T object) {
        }
    }

    class ShowMoreViewHolder extends BaseViewHolder<ContentSection> {

        TextView titleText;


        ShowMoreViewHolder(View view) {
            super(view);
            titleText = view.findViewById(ViewIds.itemTitle);
        }

        @Override
        public void bind(final ContentSection contentSection) {

            // The listener captures this bind's section, so it is replaced on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    section.onShowMore(contentSection);

                }
            });
            titleText.setText(contentSection.getMoreTitle());
            titleText.setGravity(Gravity.CENTER);
            titleText.setTypeface(SchooxUtils.typeface);

        }
    }

    class ResourceViewHolder extends BaseViewHolder<ContentItem> {


        ImageView thumbnail;

        TextView title, countText;
        FrameLayout favoriteContainer, downloadContainer, viewContainer;
        ImageView iconView;


        public ResourceViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.resourceThumbnail);
            title = view.findViewById(ViewIds.itemTitle);
            favoriteContainer = view.findViewById(ViewIds.favoriteContainer);
            iconView = view.findViewById(ViewIds.favoriteIcon);
            downloadContainer = view.findViewById(ViewIds.downloadContainer);
            countText = view.findViewById(ViewIds.viewCount);
            viewContainer = view.findViewById(ViewIds.viewContainer);
        }

        @Override
        public void bind(ContentItem object) {

            title.setText(object.getTitle());
            Picasso.get().load(object.getImage()).fit().centerCrop().into(thumbnail);
            // INVISIBLE keeps the count's space in the layout when view counts are hidden. The
            // favorite control is likewise hidden without collapsing when favoriting is not
            // allowed.
            countText.setVisibility(object.isViewsCountHidden() ? View.INVISIBLE : View.VISIBLE);
            countText.setText(String.valueOf(object.getViewCount()));
            favoriteContainer.setVisibility(object.isCanFavorite() ? View.VISIBLE : View.INVISIBLE);
            // Shows the filled or empty favorite drawable from the item's current flag. The
            // drawable changes after the fragment updates the item and calls setResources.
            iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, object.isFavorite() ? DrawableIds.favoriteFilled : DrawableIds.favoriteEmpty));
            favoriteContainer.setOnClickListener(favoriteClickListener);
            favoriteContainer.setTag(object);

            downloadContainer.setOnClickListener(downloadClickListener);
            downloadContainer.setTag(object);

            viewContainer.setOnClickListener(viewClickListener);
            viewContainer.setTag(object);

        }
    }
}
