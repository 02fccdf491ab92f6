/*
 * RecyclerView adapter that binds TrainingItems to rows showing a round avatar and a title, and
 * reports row taps to an ItemClickListener. It keeps the list it is given by reference, so
 * getItemCount and binding always reflect that same list object. Avatars are loaded with Picasso,
 * and a placeholder drawable is used when the photo URL is unusable or the load fails.
 */
package core.schoox.home_page.training;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CircleImageView;

import java.util.List;

public class TrainingItemsAdapter
        extends RecyclerView.Adapter<TrainingItemsAdapter.TrainingItemViewHolder> {


    /**
     * Package-private and shared with the caller's list, so changes to that list need a notify
     * call to show up.
     */
    List<TrainingItem> items;
    private Context context;
    private ItemClickListener listener;

    public
    TrainingItemsAdapter(Context context, List<TrainingItem> items, ItemClickListener clickListener) {
        this.context = context;
        this.items=items;
        this.listener= clickListener;
    }

    @Override
    public
    void onBindViewHolder(final TrainingItemViewHolder holder, int position) {
        final TrainingItem item = items.get(position);

        Context c = holder.itemView.getContext();
        // Null, empty, or the literal text "null" in any letter case all count as no photo, so
        // "NULL" shows the placeholder without a network request.
        if (item.getPhotoUrl()!=null && !"".equalsIgnoreCase(item.getPhotoUrl()) && !"null".equalsIgnoreCase(item.getPhotoUrl())) {
            Picasso.get()
                     .load(item.getPhotoUrl())
                     .placeholder(DrawableIds.trainingPlaceholder)
                     .error(DrawableIds.trainingPlaceholder)
                     .into(holder.avatarView);
        } else {
            holder.avatarView.setImageDrawable(ContextCompat.getDrawable(c, DrawableIds.trainingPlaceholder));
        }

        holder.titleView.setText(item.getName());
        // The listener is set again on each bind because holders are recycled. Each new listener
        // captures the item for the current position.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                listener.onItemClicked(item);
            }
        });
    }

    @Override
    public
    TrainingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent supplies its layout parameters, and false leaves attaching the row to
        // RecyclerView.
        View view = LayoutInflater.from(this.context)
                                  .inflate(LayoutIds.trainingListItem, parent, false);
        return new TrainingItemViewHolder(view);
    }

    @Override
    public
    int getItemCount() {
        return items.size();
    }

    public
    class TrainingItemViewHolder
            extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView titleView;
        private LinearLayout containerView;

        public
        TrainingItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(ViewIds.itemAvatar);
            titleView = (TextView) itemView.findViewById(ViewIds.itemTitle);
             containerView = (LinearLayout) itemView.findViewById(ViewIds.itemContainer);
        }
    }

    /**
     * Package-private callback, implemented by TrainingFragment to open a tapped training.
     */
    interface ItemClickListener {
        public void onItemClicked(TrainingItem item);
    }
}
