/*
 * Feeds a RecyclerView with AnnouncementAttachment rows in the same attachment_item layout that
 * AttachmentAdapter uses. Each row shows the attachment's getOriginal name, and both the size view
 * and the download button are hidden, so only a tap on the row acts. setItems swaps the list and
 * redraws it.
 */
package core.schoox.announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attachments of a message by their original file names; a tap on one hands it to the
 * listener.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.AttachmentHolder> {

    private final GroupListener listener;
    private List<AnnouncementAttachment> items = new ArrayList<>();

    public interface GroupListener {
        void onGroupClick(AnnouncementAttachment group);
    }

    public GroupAdapter(GroupListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AnnouncementAttachment> items) {
        // Null becomes an empty list; otherwise the given list is kept without copying, so edits
        // to it appear only after another setItems.
        this.items = items == null ? new ArrayList<AnnouncementAttachment>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.attachment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {
        final AnnouncementAttachment attachment = items.get(position);
        holder.nameText.setText(attachment.getOriginal());
        holder.sizeText.setVisibility(View.GONE);
        // With the button hidden, the row itself is the only tap target.
        holder.downloadButton.setVisibility(View.GONE);
        // A new listener is made on each bind to capture this row's attachment; a null listener
        // makes the tap do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onGroupClick(attachment);
            }
        });
    }

    static class AttachmentHolder extends RecyclerView.ViewHolder {
        TextView nameText, sizeText, downloadButton;

        AttachmentHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.file_name);
            sizeText = itemView.findViewById(ViewIds.file_size);
            downloadButton = itemView.findViewById(ViewIds.download_button);
        }
    }
}
