/*
 * Shows Language entries as rows with a toggle icon and writes each toggle back to the entry's
 * required flag. onBindViewHolder tags the row with its position and sets the icon's selected
 * state from isRequired. A single shared click listener reads that tag to find the matching entry.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Entries are changed in place, so anyone holding this list sees the updated required flags.
     */
    public ArrayList<Language> items;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view flips first and its new state is copied to the entry: tapping an unrequired
            // entry makes it selected and required, with no rebind needed.
            v.setSelected(!v.isSelected());
            int pos = (int) v.getTag();
            items.get(pos).setRequired(v.isSelected());
        }
    };

    SelectableAdapter(ArrayList<Language> items){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableViewHolder multSelectHolder = (SelectableViewHolder) holder;
        multSelectHolder.container.setTag(position);
        multSelectHolder.label.setText(items.get(position).getName());
        multSelectHolder.icon.setSelected(items.get(position).isRequired());
        // The tag is reset on every bind because recycled views move between positions.
        multSelectHolder.icon.setTag(position);
        multSelectHolder.icon.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_selectable, parent, false);
        return new SelectableAdapter.SelectableViewHolder(view);
    }

    private class SelectableViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout container;
        private TextView label;
        private ImageView icon;

        SelectableViewHolder(View v){
            super(v);
            container = (LinearLayout) v.findViewById(ViewIds.item_container);
            label = (TextView) v.findViewById(ViewIds.item_label);
            label.setTypeface(SchooxUtils.typeface);
            icon = (ImageView) v.findViewById(ViewIds.select_icon);
        }
    }
}
