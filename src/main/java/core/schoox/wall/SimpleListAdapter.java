/*
 * Lists the names of IdNamePair items in a RecyclerView, one text row per pair, ignoring the ids.
 * The list is null until setItems is called, and getItemCount calls size() on it, so setItems must
 * run before the RecyclerView asks for a count. Each setItems call redraws every row.
 */
package core.schoox.wall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

public class SimpleListAdapter extends RecyclerView.Adapter<SimpleListAdapter.PairViewHolder> {
    class PairViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public PairViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(ViewIds.item_text);
        }
    }

    private List<IdNamePair> items;

    @Override
    public void onBindViewHolder(PairViewHolder vh, int pos) {
        IdNamePair p = items.get(pos);
        vh.textView.setText(p.getName());
    }

    @Override
    public PairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the row's layout parameters and
        // leaves attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.simple_text_item, parent, false);
        return new PairViewHolder(v);
    }

    public void setItems(List<IdNamePair> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
