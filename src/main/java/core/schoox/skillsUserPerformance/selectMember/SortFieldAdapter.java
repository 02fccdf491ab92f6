/*
 * Lists sort fields as rows with a label and ascending and descending buttons, and shows each
 * field's current direction as the pressed button. Taps go to a SortChangeListener as the field's
 * title with order 1 for ascending or 0 for descending. The field list must be supplied through
 * setSortFields before the adapter is asked for its size.
 */
package core.schoox.skillsUserPerformance.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

/**
 * A {@link RecyclerView} adapter that displays each possible sort field and its sort direction
 */

public class SortFieldAdapter extends RecyclerView.Adapter<SortFieldAdapter.SortFieldViewHolder> {
    private SortChangeListener listener;
    private List<SortField> sortFields;

    public SortFieldAdapter(SortChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SortFieldViewHolder holder, int position) {
        holder.bind(sortFields.get(position));
    }

    /**
     * The button handlers are set once per holder and read holder.field when tapped, so after
     * rebinding they report the field that row now shows.
     */
    @Override
    public SortFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final SortFieldViewHolder holder = new SortFieldViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.sort_field_row, parent, false));
        holder.ascButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSortOrderChanged(holder.field.title, 1);
            }
        });
        holder.descButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSortOrderChanged(holder.field.title, 0);
            }
        });

        return holder;
    }

    /**
     * Keeps the given list itself; the adapter must be notified after later changes to it.
     */
    public void setSortFields(List<SortField> fields) {
        sortFields = fields;
    }

    @Override
    public int getItemCount() {
        return sortFields.size();
    }

    interface SortChangeListener {
        void onSortOrderChanged(String name, int sortOrder);
    }

    public static class SortFieldViewHolder extends RecyclerView.ViewHolder {
        ImageButton ascButton;
        ImageButton descButton;
        TextView labelText;
        SortField field;

        public SortFieldViewHolder(View itemView) {
            super(itemView);
            ascButton = (ImageButton) itemView.findViewById(ViewIds.ascending_button);
            descButton = (ImageButton) itemView.findViewById(ViewIds.descending_button);
            labelText = (TextView) itemView.findViewById(ViewIds.sort_field_label);
        }

        /**
         * A sortOrder of -1 leaves neither button pressed. The label shows the field's key, while
         * clicks report its title.
         */
        public void bind(SortField field) {
            this.field = field;
            ascButton.setPressed(field.sortOrder == 1);
            descButton.setPressed(field.sortOrder == 0);
            labelText.setText(field.key);
        }
    }
}
