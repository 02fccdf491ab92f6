/*
 * Shows a post's file attachments in a RecyclerView, one row per WallReply, each with a file icon,
 * the file name, a readable size and a download link. setItems swaps in a new list and redraws
 * every row. onCreateViewHolder builds a row and onBindViewHolder fills it from the reply at that
 * position. A download tap hands the bound reply to the AttachmentClickListener given at
 * construction, which does the download itself. Each reply carries the file name in its photo
 * field and the byte size, as text, in its name field.
 */
package core.schoox.wall;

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

public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before setItems is called; setItems must not be
     * given null, since getItemCount calls size() on whatever list is stored.
     */
    private ArrayList<WallReply> items = new ArrayList<>();
    private AttachmentClickListener listener;
    public AttachmentAdapter(AttachmentClickListener listener) {
        this.listener = listener;
    }
    public void setItems(ArrayList<WallReply> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof AttachmentViewHolder) {
            AttachmentViewHolder v = (AttachmentViewHolder) holder;
            WallReply a = items.get(i);
            Context c = holder.itemView.getContext();
            // File size, any fractional part dropped
            long size = a.getName().contains(".") ? Long.parseLong(a.getName().substring(0, a.getName().indexOf("."))) : Long.parseLong(a.getName());
            v.iconView.setImageDrawable(SchooxUtils.tintDrawable(c, DrawableIds.ic_file, ContextCompat.getColor(c, ColorIds.icon_color)));
            v.sizeView.setText(MediaFileUtils.formatFileSize(size));
            v.titleView.setText(a.getPhoto());
            v.titleView.setTextColor(ContextCompat.getColor(c, ColorIds.text_color));

            v.downloadView.setText(SchooxUtils.translate("Download File"));
            v.downloadView.setTextColor(ContextCompat.getColor(c, ColorIds.link_color));
            v.downloadView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_download, 0, 0, 0);
            // The reply rides on the view's tag, so the click code reads whichever reply this
            // recycled row holds now.
            v.downloadView.setTag(a);
            v.downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownloadClick((WallReply) v.getTag());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.attachment_item, null);
        return new AttachmentViewHolder(v);
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        
        private TextView titleView;
        private TextView sizeView;
        private TextView downloadView;
        private ImageView iconView;
        public AttachmentViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ViewIds.file_name);
            this.sizeView = (TextView) itemView.findViewById(ViewIds.file_size);
            this.downloadView = (TextView) itemView.findViewById(ViewIds.download_button);
            this.iconView = (ImageView) itemView.findViewById(ViewIds.file_icon);
        }
    }
    /**
     * Receives the reply whose download link was tapped.
     */
    public interface AttachmentClickListener {
        void onDownloadClick(WallReply a);
    }
}
