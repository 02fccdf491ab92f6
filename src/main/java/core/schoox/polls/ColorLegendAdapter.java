/*
 * Draws a legend in which row i gets palette color i and the name of answer i. The list therefore
 * must not be longer than the palette array. Each row's swatch is its color view's background,
 * which is mutated once when the holder is built so that each row can be tinted on its own.
 */
package core.schoox.polls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ColorPalette;

import java.util.List;

/**
 * Legend adapter that matches each palette color with its answer label.
 */
class ColorLegendAdapter extends RecyclerView.Adapter<ColorLegendAdapter.ColorViewHolder> {

    private List<Answer> items;
    private Context context;

    ColorLegendAdapter(List<Answer> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Color is chosen by position, not by answer, so reordering the list recolors the entries.
        holder.swatch.setColor(ColorPalette.PALETTE_COLORS[position]);
        holder.labelView.setText(items.get(position).getName());
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.color_legend_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;
        TextView labelView;
        GradientDrawable swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(ViewIds.color_view);
            labelView = (TextView) itemView.findViewById(ViewIds.color_label);
            // mutate() gives this view its own drawable state, so setColor does not change other
            // rows that share the same background resource. The background must be a
            // GradientDrawable for the cast to succeed.
            swatch = (GradientDrawable) colorView.getBackground().mutate();
        }
    }
}
