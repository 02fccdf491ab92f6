/*
 * Shows a list of strings as plain text rows, all of one view type.
 */
package core.schoox.content_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.TextHolder>{
    private Context context;
    private ArrayList<String> values;

    /**
     * The list is kept by reference, so the caller's later changes show once the caller notifies
     * the adapter.
     */
    public StringListAdapter(Context c, ArrayList<String> v) {
        context = c;
        values = v;
    }

    @Override
    public void onBindViewHolder(TextHolder h, int pos) {
       h.titleView.setText(values.get(pos));
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup vg, int i) {
        // Every row uses the same text layout and is inflated without a parent view.
        View view = LayoutInflater.from(context).inflate(LayoutIds.textRowItem, null, false);
        return new TextHolder(view);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class TextHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View itemView;

        public TextHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Only the nameText view is looked up, once per holder.
            titleView = (TextView) itemView.findViewById(ViewIds.nameText);
        }
    }
}
