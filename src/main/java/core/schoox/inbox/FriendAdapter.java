/*
 * Binds recipient rows for the new-message picker: each row shows a name, an avatar loaded from
 * the model's comment URL, and a checkbox drawn from the model's completed flag. Tapping a row
 * flips that flag on the shared model object and reports the new state through SelectionListener,
 * and the activity keeps the selected ids. The adapter is also Filterable by case-insensitive name
 * substring. The first filter pass snapshots the full list into allItems, and later passes swap
 * the displayed list against that snapshot.
 */
package core.schoox.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> implements Filterable {

    /**
     * Called after the row's flag has already been flipped, so the model passed in carries its new
     * state.
     */
    interface SelectionListener {
        void onRecipientSelected(TrainingEvaluation model);

        void onRecipientDeselected(TrainingEvaluation model);
    }

    private SelectionListener listener;
    Filter filter;

    /**
     * Stays null until the first filter pass, then holds a copy of the original list for every
     * later pass.
     */
    private List<TrainingEvaluation> allItems;
    /**
     * This is the list currently displayed; publishResults replaces it with each filter result.
     */
    private List<TrainingEvaluation> items;

    FriendAdapter(List<TrainingEvaluation> people, SelectionListener listener) {
        this.items = people;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        // Rows are recycled, so the position tag is reset on every bind for the click handler to
        // look up its item.
        holder.rowView.setTag(position);
        holder.checkBox.setChecked(items.get(position).isCompleted());
        SchooxUtils.setHtmlTextLinked(holder.nameView, items.get(position).getName());
        // Picasso shows the avatar placeholder until the image from this URL has loaded.
        Picasso.get().load(items.get(position).getComment()).placeholder(DrawableIds.avatar_placeholder).into(holder.avatarView);
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LayoutIds.item_recipient, null);
        return new FriendViewHolder(v);
    }

    @Override
    public Filter getFilter() {

        // The filter is created once and reused for every call.
        if (filter == null) {
            filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<TrainingEvaluation> FilteredArray = new ArrayList<>();
                    // Copying keeps the full list intact after items is replaced by a narrower
                    // result.
                    if (allItems == null) {
                        allItems = new ArrayList<>(items);
                    }
                    // A null or empty constraint restores the whole snapshot.
                    if (constraint == null || constraint.length() == 0) {
                        results.count = allItems.size();
                        results.values = allItems;
                    } else {
                        // Matching is a lowercase substring test; for example, "An" becomes "an"
                        // and matches both "Anna" and "Joan".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < allItems.size(); i++) {
                            String data = allItems.get(i).getName().toLowerCase();
                            String cons = constraint.toString().toLowerCase();
                            if (data.toLowerCase().contains(cons)) {
                                FilteredArray.add(allItems.get(i));
                            }
                        }
                        results.count = FilteredArray.size();
                        results.values = FilteredArray;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs on the UI thread; the whole list is redrawn because rows may have
                    // been added or removed anywhere.
                    items = (ArrayList<TrainingEvaluation>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private CheckBox checkBox;
        private View rowView;
        private ImageView avatarView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            nameView = (TextView) itemView.findViewById(ViewIds.recipient_name);
            nameView.setTypeface(SchooxUtils.typeface);
            checkBox = (CheckBox) itemView.findViewById(ViewIds.recipient_checkbox);
            avatarView = (ImageView) itemView.findViewById(ViewIds.recipient_avatar);
            rowView.setOnClickListener(this);
        }


        @Override
        public void onClick(final View v) {
            int pos = (int) v.getTag();
            // The model objects are the ones the activity handed over, so the tick stays on the
            // object across filtering and redraws.
            items.get(pos).setCompleted(!items.get(pos).isCompleted());
            notifyDataSetChanged();
            if (items.get(pos).isCompleted()) {
                listener.onRecipientSelected(items.get(pos));
            } else {
                listener.onRecipientDeselected(items.get(pos));
            }
        }
    }
}
