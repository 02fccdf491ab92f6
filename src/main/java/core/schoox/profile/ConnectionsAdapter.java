/*
 * Lists MemberItem rows with a photo, name and email, plus an optional remove button, and adds a
 * loading-footer row at the end while footerEnabled is set. View type 0 is a member row and type 1
 * is the footer. getItemCount reserves the footer slot only when at least one item exists, and
 * getItemViewType builds on that count. Row taps and remove taps go to the ConnectionListener
 * given at construction, carrying the bound item. The setters change state without notifying the
 * RecyclerView, so callers must refresh it themselves.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ConnectionListener listener;
    /**
     * Starts as an empty list so that getItemCount works before setItems is called.
     */
    private List<MemberItem> items = new ArrayList<>();
    private boolean showActions, footerEnabled;

    ConnectionsAdapter(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the held list itself, so changes made through it affect what the adapter shows.
     */
    public List<MemberItem> getItems() {
        return items;
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setItems(List<MemberItem> items) {
        this.items = items;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    @Override
    public int getItemCount() {
        int items = this.items.size();
        // The footer slot is added only when items exist. For example, 5 items with the footer on
        // give 6 rows, while 0 items give 0 rows and no footer on its own.
        if (items > 0 && footerEnabled) items += 1;
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        final int s = getItemCount();
        // The footer is always the last row. With 6 rows, position 5 is type 1 and positions 0 to
        // 4 are type 0.
        return s > 0 && footerEnabled && position == s - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // Footer rows have nothing to bind. Member rows always fall at positions below
        // items.size(), so items.get(pos) is in range.
        if (getItemViewType(pos) == 0) {
            final ItemViewHolder h = (ItemViewHolder) holder;
            final MemberItem item = items.get(pos);
            com.squareup.picasso.Picasso.get().load(item.getImage()).placeholder(DrawableIds.memberPhotoPlaceholder).into(h.photo);
            h.nameText.setText(item.getName());
            h.subtitleText.setText(item.getEmail());
            // Visibility is set on every bind because holders are recycled between rows.
            h.removeButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
            h.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRemoveClick(item);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 inflates the loading footer.
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.memberItem, parent, false);
            return new ItemViewHolder(view);
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.loadingFooter, parent, false);
        return new FooterViewHolder(view);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView photo;
        private TextView nameText, subtitleText;
        private ImageView removeButton;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(ViewIds.memberPhoto);
            nameText = itemView.findViewById(ViewIds.memberName);
            subtitleText = itemView.findViewById(ViewIds.memberSubtitle);
            removeButton = itemView.findViewById(ViewIds.memberRemove);
        }
    }

    /**
     * Callbacks for a tap on a member row and a tap on its remove button. Each receives the
     * MemberItem bound to that row.
     */
    interface ConnectionListener {
        void onItemClick(MemberItem item);

        void onRemoveClick(MemberItem item);
    }
}
