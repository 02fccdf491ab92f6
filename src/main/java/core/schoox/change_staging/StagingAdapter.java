/*
 * Shows each server environment as a row labelled with its base URL, and highlights the selected
 * one by setting the row container's selected state. The activity fills the modes, the selected
 * mode and the click listener before attaching the adapter. Each view holder keeps the environment
 * it last bound, so a tap reports that row's environment to the listener.
 */
package core.schoox.change_staging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class StagingAdapter extends RecyclerView.Adapter<StagingAdapter.StagingViewHolder> {

    private List<ServerEnvironment>  modes = new ArrayList<>();
    private OnModeClickListener clickListener;
    /**
     * Must be set before any row is bound, because bind reads its baseUrl; taps do not change it.
     */
    private ServerEnvironment selected = null;


    public interface OnModeClickListener {
        void onModeClick(ServerEnvironment mode);
    }

    class StagingViewHolder extends RecyclerView.ViewHolder {

        ServerEnvironment mode;
        LinearLayout container;
        TextView label;

        StagingViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(ViewIds.stagingContainer);
            label = (TextView) view.findViewById(ViewIds.stagingLabel);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onModeClick(mode);
                }
            });



        }

        void bind(ServerEnvironment mode) {
            this.mode = mode;


            label.setText( mode.baseUrl);

            // Rows are matched by base URL ignoring case, so two environments sharing a URL would
            // both appear selected.
            container.setSelected(mode.baseUrl.equalsIgnoreCase(selected.baseUrl));


        }
    }

    @Override
    public void onBindViewHolder(StagingViewHolder holder, int position) {
        holder.bind(modes.get(position));
    }

    @Override
    public StagingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StagingViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.stagingListItem, parent, false));
    }

    public void setModes(List<ServerEnvironment> modes) {
        // No redraw is requested here, so a list set after attachment shows only once the
        // RecyclerView rebinds.
        this.modes = modes;
    }

    public void setOnModeClickListener(OnModeClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectedMode(ServerEnvironment mode){
        this.selected = mode;
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }
}
