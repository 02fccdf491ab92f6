/*
 * Shows a list of recipients, each as a name with an optional round photo, and reports taps on the
 * photo to a ClickListener by recipient id. The owner passes the list in through setItems. The
 * adapter keeps that reference and reads it on every count and bind, so the list must be set
 * before the RecyclerView first asks for items.
 */
package core.schoox.announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.StringUtils;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.ViewHolder> {

    private ClickListener listener;
    private List<Recipient> items;

    interface ClickListener {
        void onThumbnailClick(long id);
    }

    public AnnouncementAdapter(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference and sends no change notification, so the owner decides when the
     * RecyclerView redraws.
     */
    public void setItems(List<Recipient> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemRecipient, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Recipient recipient = items.get(position);
        holder.titleView.setText(recipient.getName());
        // Holders are recycled, so both branches set visibility. Without the GONE branch, a holder
        // reused from a recipient with a photo would keep showing that old image.
        if (!StringUtils.isNullOrEmpty(recipient.getPhoto())) {
            Picasso.get()
                    .load(recipient.getPhoto())
                    .error(DrawableIds.defaultRecipientImage)
                    .into(holder.thumbnailView);
            holder.thumbnailView.setVisibility(View.VISIBLE);
            // The click handler reads the id from the view's tag, so it always gets the recipient
            // the holder currently shows.
            holder.thumbnailView.setTag((recipient.getId()));
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long id = (long) v.getTag();
                    // The listener is null when the no-argument constructor was used, and then
                    // taps do nothing.
                    if (listener!=null)  listener.onThumbnailClick(id);
                }
            });
        }else holder.thumbnailView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AnnouncementAdapter() {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RoundedImageView thumbnailView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.recipientTitle);
            thumbnailView = view.findViewById(ViewIds.recipientImage);
        }
    }
}
