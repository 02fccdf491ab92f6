/*
 * Shows a list of languages as rows, each with a label, a subtitle and a progress bar filled to
 * the language's level. The constructor stores the caller's list and there is no setter. Changes
 * the caller makes to that list show only once the caller notifies the adapter.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ProgressViewHolder> {

    private List<Language> items;

    ProgressAdapter(List<Language> items){

        this.items = items;

    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getLabel());
        holder.subtitleView.setText(items.get(position).getSubtitle());
        // The level goes straight to setProgress, so it is measured against the bar's configured
        // maximum.
        holder.progressBar.setProgress(items.get(position).getLevel());
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_progress, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.progress_title);
            subtitleView = itemView.findViewById(ViewIds.progress_subtitle);
            progressBar = itemView.findViewById(ViewIds.progress_bar);
        }
    }
}
