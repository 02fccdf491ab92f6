/*
 * Shows the calendar's color labels as rows, each with a title over a background tinted by that
 * label's color. The grid stays empty until setItems supplies the list and the context used to
 * load the background drawable.
 */
package core.schoox.home_page.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CalendarColor> items = new ArrayList<>();
    private Context context;

    /**
     * Replaces the list wholesale and redraws all rows; this call also provides the context that
     * onBindViewHolder needs.
     */
    public void setItems(Context context, List<CalendarColor> items) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LabelHolder) {
            final LabelHolder labelHolder = (LabelHolder) holder;
            CalendarColor item = items.get(position);

            labelHolder.label.setText(item.getTitle());

            Drawable background = androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.labelBackground);
            if (background != null) {
                // mutate keeps one row's tint from changing the shared drawable used by the other
                // rows. A malformed color string makes Color.parseColor throw.
                background = background.mutate();
                background.setTint(Color.parseColor(item.getBgColor()));
            }

            labelHolder.background.setBackground(background);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.calendarLabelItem, null);
        return new LabelHolder(v);
    }

    public class LabelHolder extends RecyclerView.ViewHolder {
        private View background;
        private TextView label;

        public LabelHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(ViewIds.labelBackground);
            label = itemView.findViewById(ViewIds.labelText);
        }
    }
}
