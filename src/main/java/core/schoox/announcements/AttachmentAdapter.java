/*
 * Feeds a RecyclerView with one attachment_item row per AnnouncementFile, showing the file's name
 * and a translated Download label. setItems swaps the list and redraws it. Each bind hands the
 * row's file to the AttachmentListener given at construction.
 */
package core.schoox.announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files attached to an announcement by name; "Download" on a row hands the file to the
 * listener.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.FileHolder> {

    private final AttachmentListener listener;
    private List<AnnouncementFile> items = new ArrayList<>();

    public interface AttachmentListener {
        void onDownloadClick(AnnouncementFile announcementFile);
    }

    public AttachmentAdapter(AttachmentListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AnnouncementFile> items) {
        // A null list becomes an empty one; any other list is kept as given, not copied, so later
        // changes to it show only after another setItems or a notify call.
        this.items = items == null ? new ArrayList<AnnouncementFile>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.attachment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        final AnnouncementFile file = items.get(position);
        holder.nameText.setText(file.getName());
        // The size view is hidden on every row, since no size is bound.
        holder.sizeText.setVisibility(View.GONE);
        holder.downloadButton.setText(SchooxUtils.translate("Download"));
        // One listener serves both the button and the whole row, so either tap sends the same
        // file.
        View.OnClickListener download = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the taps do nothing.
                if (listener != null)
                    listener.onDownloadClick(file);
            }
        };
        holder.downloadButton.setOnClickListener(download);
        holder.itemView.setOnClickListener(download);
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        TextView nameText, sizeText, downloadButton;

        FileHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.file_name);
            sizeText = itemView.findViewById(ViewIds.file_size);
            downloadButton = itemView.findViewById(ViewIds.download_button);
        }
    }
}
