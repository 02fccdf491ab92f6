/*
 * Renders LegendItem entries as rows, each with a colored swatch, a code and a name, and reports
 * taps by row position to a ColorListener. The items and the listener arrive only through setters
 * and have no defaults, so both must be set before the RecyclerView counts or binds rows. On each
 * bind, the swatch background drawable is tinted with the item's color, and the code text is drawn
 * in that same color.
 */
package core.schoox.profile;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {
    private List<LegendItem> items;
    private ColorListener listener;

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.colorLegendItem, parent, false);
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        final LegendItem item = items.get(position);
        // The swatch background is fetched on every bind and tinted with the item color. SRC_ATOP
        // keeps the drawable's shape and replaces its color.
        Drawable drawable = ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.colorSwatchBackground);
        drawable.setColorFilter(item.color, PorterDuff.Mode.SRC_ATOP);
        holder.swatch.setBackground(drawable);
        holder.codeText.setTextColor(item.color);
        holder.codeText.setText(item.code);
        holder.nameText.setText(item.name);
        // A new click handler is attached on each bind so that a recycled row reports its current
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position this holder was bound at, not the item itself.
                listener.onColorSelected(position);
            }
        });
    }

    /**
     * Replaces the list without notifying the RecyclerView, so a caller that swaps items after
     * display must notify the adapter itself.
     */
    public void setItems(List<LegendItem> items) {
        this.items = items;
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, codeText;
        private FrameLayout swatch;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            swatch = itemView.findViewById(ViewIds.colorSwatch);
            nameText = itemView.findViewById(ViewIds.colorName);
            codeText = itemView.findViewById(ViewIds.colorCode);
        }
    }

    /**
     * Receives the row position of a tapped color. The receiver looks up the item in the list it
     * passed to setItems.
     */
    interface ColorListener {
        void onColorSelected(int position);
    }
}
