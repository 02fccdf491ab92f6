/*
 * Shows Badge items as rows with image, title and details, and forwards a tapped row's Badge to a
 * GroupItemClickListener. The item list and the listener are both supplied through setters after
 * construction. The list starts empty, so getItemCount is zero until setItems is called.
 */
package core.schoox.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupItemsAdapter extends RecyclerView.Adapter<GroupItemsAdapter.GroupItemViewHolder> {

    private List<Badge> items=new ArrayList<>();
    private GroupItemClickListener listener;

    @Override
    public GroupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_badge, parent, false);
        return new GroupItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupItemViewHolder holder, int position) {
        final Badge badge=items.get(position);

        // The same placeholder covers both the loading state and a failed load.
        Picasso.get().load(badge.getUrlImage()).placeholder(DrawableIds.badge_placeholder).error(DrawableIds.badge_placeholder).into(holder.image);
        // Badges flagged by isOpacity are drawn at half alpha and all others fully opaque. Alpha
        // is set on every bind because holders are reused.
        holder.image.setAlpha(badge.isOpacity() ? 0.5f : 1.0f);
        holder.title.setText(badge.getTitle());
        holder.subtitle.setText(badge.getDetails());

        // The listener is read at click time, so it can be set after binding but must be set
        // before the first tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGroupClick(badge);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list without notifying. The caller must call a notify method for the change to
     * appear.
     */
    public void setItems(List<Badge> items) {
        this.items=items;
    }

    public void setItemClickListener(GroupItemClickListener listener) {
        this.listener=listener;
    }

    interface GroupItemClickListener {

        void onGroupClick(Badge group);
    }

    class GroupItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView subtitle;

        public GroupItemViewHolder(View view) {
            super(view);
            image=(ImageView)view.findViewById(ViewIds.badge_image);
            title=(TextView)view.findViewById(ViewIds.badge_title);
            title.setTypeface(SchooxUtils.typeface);
            subtitle=(TextView)view.findViewById(ViewIds.badge_details);
            subtitle.setTypeface(SchooxUtils.typeface);
        }
    }
}
