/*
 * Displays metrics as plain rows of name and type, with no click handling, footer or selection
 * state. setMetrics swaps in the caller's list by reference and redraws all rows.
 */
package core.schoox.assignments.metrics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class MetricsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<MetricsItem> metrics = new ArrayList<>();

    MetricsListAdapter(){
    }

    public void setMetrics(ArrayList<MetricsItem> metrics){
        this.metrics = metrics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return metrics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates MetricItemHolder, so this check always passes.
        if(holder instanceof MetricItemHolder){

            final MetricItemHolder metricHolder = (MetricItemHolder) holder;
            final MetricsItem metric = metrics.get(position);

            metricHolder.titleText.setText(metric.getName());
            metricHolder.subtitleText.setText(metric.getType());

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.metricItem, null);
        return new MetricItemHolder(view);
    }

    public class MetricItemHolder extends RecyclerView.ViewHolder{
        private TextView titleText, subtitleText;

        public MetricItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.metricTitle);
            subtitleText = (TextView) itemView.findViewById(ViewIds.metricSubtitle);
        }
    }
}
