/*
 * Binds AttachmentFile objects to attachment_item rows that show the original name, a readable
 * size and a Remove link. A click on the link hands that row's file to OnFileRemovedListener; the
 * adapter never changes the list itself, so the listener's owner removes the file and notifies the
 * adapter.
 */
package core.schoox.course_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The files attached to an announcement, each row with a remove action. The list is kept by
 * reference, so removals from the caller's list show after notifyDataSetChanged.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.AttachmentViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setFiles is called.
     */
    private List<AttachmentFile> files = new ArrayList<>();
    private final OnFileRemovedListener listener;

    public AttachmentsAdapter(OnFileRemovedListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored as given and no notify call is made here, so the caller must notify the
     * adapter after setting it.
     */
    public void setFiles(List<AttachmentFile> files) {
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.attachment_item, viewGroup, false);
        return new AttachmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        AttachmentFile file = files.get(position);
        Context c = holder.itemView.getContext();
        holder.iconView.setImageDrawable(SchooxUtils.tintDrawable(c, DrawableIds.ic_file, ContextCompat.getColor(c, ColorIds.icon_color)));
        holder.titleView.setText(file.originalName);
        // The size arrives as text: a number such as "2048" goes through
        // MediaFileUtils.formatFileSize, and any text that does not parse as a long is shown
        // unchanged.
        try {
            holder.sizeView.setText(MediaFileUtils.formatFileSize(Long.parseLong(file.size)));
        } catch (NumberFormatException e) {
            holder.sizeView.setText(file.size);
        }
        holder.removeView.setText(SchooxUtils.translate("Remove"));
        holder.removeView.setTextColor(ContextCompat.getColor(c, ColorIds.link_color));
        // The file is kept as the view's tag so the click hands over the file bound to this row at
        // click time, even after the holder is reused for another position.
        holder.removeView.setTag(file);
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a click does nothing.
                if (listener != null) {
                    listener.onFileRemoved((AttachmentFile) v.getTag());
                }
            }
        });
    }

    static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView sizeView;
        private final TextView removeView;
        private final ImageView iconView;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.file_name);
            sizeView = (TextView) itemView.findViewById(ViewIds.file_size);
            // The Remove link is the row's download_button view.
            removeView = (TextView) itemView.findViewById(ViewIds.download_button);
            iconView = (ImageView) itemView.findViewById(ViewIds.file_icon);
        }
    }

    public interface OnFileRemovedListener {
        void onFileRemoved(AttachmentFile file);
    }
}
