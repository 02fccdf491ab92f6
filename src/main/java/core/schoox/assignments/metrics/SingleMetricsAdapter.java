/*
 * Shows metrics as a radio-style list in which the row whose id equals selectedMetric's is
 * checked, and filters them by name. A row tap records the new selection, tells the listener and
 * redraws every row so the old mark clears. setMetrics keeps the caller's list as the displayed
 * one and a copy as the full set that filter rebuilds from.
 */
package core.schoox.assignments.metrics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SingleMetricsAdapter extends RecyclerView.Adapter<SingleMetricsAdapter.SingleMetricHolder> {

    /**
     * The displayed list; it is the caller's own list, and filter clears and refills it in place.
     */
    private List<NamedItem> metrics;
    private OnMetricSelectedListener listener;
    /**
     * Copy taken in setMetrics; filter always searches this list, never the displayed one.
     */
    private  List<NamedItem> allMetrics;
    private List<NamedItem> filteredMetrics;
    private NamedItem selectedMetric;

    public interface OnMetricSelectedListener{
        public void onMetricSelected(NamedItem metric);
    }

    public SingleMetricsAdapter(OnMetricSelectedListener listener){
        this.listener = listener;
    }

    public List<NamedItem> getMetrics(){
        return metrics;
    }

    @Override
    public void onBindViewHolder(SingleMetricHolder holder, int position) {
        final NamedItem metric = metrics.get(position);

        // selectedMetric must be set before rows are bound, since its id is read for every row.
        holder.radioButton.setChecked(metric.getId() == selectedMetric.getId());

        SchooxUtils.setHtmlTextLinked(holder.titleText, metric.getName());

        holder.container.setTag(position);
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The metric is captured at bind time; notifyDataSetChanged rebinds all rows so
                // only the new choice stays checked.
                setSelectedMetric(metric);
                if(listener != null){
                    listener.onMetricSelected(metric);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public SingleMetricHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.singleMetricItem, parent, false);
        return new SingleMetricHolder(view);
    }

    public void filter(String newQuery){

        // filteredMetrics is the same object as metrics, so clearing it empties the displayed list
        // too, and matches are written straight back into it.
        filteredMetrics = getMetrics();
        String query = newQuery.toLowerCase(Locale.getDefault());
        filteredMetrics.clear();

        if(allMetrics == null){
            return;
        }

        if (query.isEmpty()) {
            filteredMetrics.addAll(allMetrics);
        } else {
            // Matching is a case-insensitive substring test: with "Speed" and "Safety" loaded, the
            // query "SA" becomes "sa" and keeps only "Safety".
            for (NamedItem metric : allMetrics) {
                String itemName = metric.getName().toLowerCase(Locale.getDefault());
                if (itemName.contains(query)) {
                    filteredMetrics.add(metric);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setMetrics(List<NamedItem> metrics) {
        this.metrics = metrics;
        // Does not notify; callers redraw themselves. The separate copy lets later filters bring
        // back items that an earlier filter removed from the displayed list.
        allMetrics = new ArrayList<>();
        allMetrics.addAll(metrics);
    }

    public void setSelectedMetric(NamedItem metric){
        selectedMetric = metric;
    }

    @Override
    public int getItemCount() {
        return metrics.size();
    }

    class SingleMetricHolder extends RecyclerView.ViewHolder{

        RadioButton radioButton;
        TextView titleText;
        LinearLayout rowLayout;
        FrameLayout container;

        public SingleMetricHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(ViewIds.radioButton);
            titleText = (TextView) itemView.findViewById(ViewIds.nameText);
            container = (FrameLayout) itemView.findViewById(ViewIds.radioContainer);
            rowLayout = (LinearLayout) itemView.findViewById(ViewIds.rowLayout);
        }

    }
}
