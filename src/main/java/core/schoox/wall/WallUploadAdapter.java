/*
 * Lists uploads for the wall and lets the user cancel or delete each one. onBindViewHolder picks
 * one of three looks by the element's type: type 8 shows the title and file size with Delete, type
 * 3 shows Failed with delete, and any other type shows the upload progress with Cancel. The action
 * text's tag records which action applies. A click reads that tag and calls the matching
 * UploadActionListener method with the bound element.
 */
package core.schoox.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Colors;
import core.schoox.Drawables;
import core.schoox.Ids;
import core.schoox.Layouts;
import core.schoox.content_library.ContentElementData;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * Adapter for showing upload information
 */
public class WallUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private ArrayList<ContentElementData> items;
    private UploadActionListener listener;

    public WallUploadAdapter(UploadActionListener listener) {
        items = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy and rebinds every row. Later changes to
     * that list show up only after another notify call.
     */
    public void setItems(ArrayList<ContentElementData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof UploadViewHolder) {
            final ContentElementData element = items.get(position);
            Context context = holder.itemView.getContext();
            final UploadViewHolder viewH = (UploadViewHolder) holder;
            viewH.progressText.setText("");
            // For this type, getImageUrl supplies the title and getRating supplies the size, which
            // formatFileSize turns into readable text.
            if(element.getType() == 8) { // uploaded already
                viewH.titleText.setText(element.getImageUrl());
                viewH.titleText.setTextColor(ContextCompat.getColor(context, Colors.titleText));
                viewH.progressText.setText(MediaFileUtils.formatFileSize(element.getRating()));
                viewH.progressText.setTextColor(ContextCompat.getColor(context, Colors.fileSizeText));
                viewH.actionText.setText(SchooxUtils.translate("Delete"));
                viewH.actionText.setTextColor(ContextCompat.getColor(context, Colors.alertText));
                viewH.actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(Drawables.deleteIcon, 0, 0, 0);
                viewH.actionText.setTag("delete");
            } else if(element.getType() == 3){ // upload failed
                // The progress text was blanked above, so a recycled holder shows no text from an
                // earlier bind.
                viewH.titleText.setText(SchooxUtils.translate("Failed"));
                viewH.titleText.setTextColor(ContextCompat.getColor(context, Colors.alertText));
                viewH.actionText.setText(SchooxUtils.translate("delete"));
                viewH.actionText.setTextColor(ContextCompat.getColor(context, Colors.alertText));
                viewH.actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(Drawables.deleteIcon, 0, 0, 0);
                viewH.actionText.setTag("delete");
            } else { // uploading
                // For example, a status of 45 gives the translated word followed by "...45%".
                viewH.titleText.setText(SchooxUtils.translate("Uploading")+"..." + element.getStatus() + "%");
                viewH.titleText.setTextColor(ContextCompat.getColor(context, Colors.titleText));
                viewH.actionText.setText(SchooxUtils.translate("Cancel"));
                viewH.actionText.setTextColor(ContextCompat.getColor(context, Colors.cancelText));
                viewH.actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                viewH.actionText.setTag("cancel");
            }
            // A new listener is attached on each bind so it captures this position's element. The
            // tag set above, not the listener, decides between cancel and delete.
            viewH.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getTag().equals("cancel")) {
                        listener.onCancelUpload(element);
                    } else {
                        // Blanks the size text at once, without waiting for the list to be
                        // replaced.
                        listener.onDeleteUpload(element);
                        viewH.progressText.setText("");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with no parent, so the item root's layout parameters are not applied by this
        // call.
        View v = inflater.inflate(Layouts.uploadItem, null);
        RecyclerView.ViewHolder holder = new UploadViewHolder(v);
        return holder;
    }

    /**
     * Holds the three text views that every bind rewrites.
     */
    public class UploadViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, progressText, actionText;
        public UploadViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(Ids.uploadTitle);
            progressText = itemView.findViewById(Ids.uploadProgress);
            actionText = itemView.findViewById(Ids.uploadAction);
        }
    }

    //Listener
    public interface UploadActionListener {
        void onCancelUpload(ContentElementData element);
        void onDeleteUpload(ContentElementData element);
    }
}
