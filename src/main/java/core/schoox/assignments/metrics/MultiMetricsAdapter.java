/*
 * Shows selectable metric rows, each with a checkbox and an info icon, and reports every choice to
 * a MetricSelectionListener. The adapter never edits selectedMetrics itself: a checkbox, a row tap
 * or selectAll only calls selectMetric or deselectMetric. The checked state set on rebind follows
 * the list held here, so it reflects the listener's changes only if the listener updates that list
 * or passes a new one through setSelectedMetrics. After each single change it reports whether
 * every loaded metric is now selected. Its owner can turn the last row into a loading footer.
 */
package core.schoox.assignments.metrics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class MultiMetricsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public interface MetricSelectionListener{
        public void selectMetric(MetricsItem metric);
        public void onAllSelectionChanged(boolean allSelected);
        public void deselectMetric(MetricsItem metric);
        public void onMetricInfoClicked(MetricsItem metric);
    }

    private ArrayList<MetricsItem> metrics = new ArrayList<>();
    private ArrayList<MetricsItem> selectedMetrics = new ArrayList<>();
    private MetricSelectionListener listener;
    private boolean footerVisible;

    MultiMetricsAdapter(MetricSelectionListener listener){
        this.listener = listener;
    }

    /**
     * Returns true for an empty list; the first unselected metric ends the scan.
     */
    private boolean areAllSelected(ArrayList<MetricsItem> metrics){
        for(MetricsItem metric : metrics){
            if(!isSelected(metric)){
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by id, not by object, and an entry counts only while isActive is true, so an
     * inactive entry with the same id leaves the row unchecked.
     */
    private boolean isSelected(MetricsItem metric){
        for(MetricsItem selectedMetric : this.selectedMetrics){
            if(metric.getId() == selectedMetric.getId() && selectedMetric.isActive()){
                return true;
            }
        }
        return false;
    }

    public boolean isFooterVisible(){
        return footerVisible;
    }

    /**
     * The listener gets one call per loaded metric; onAllSelectionChanged is not called here.
     */
    public void selectAll(boolean isChecked){
        for(MetricsItem metric : metrics){
            if(isChecked){
                listener.selectMetric(metric);
            }else {
                listener.deselectMetric(metric);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Both lists are kept by reference, so entries the listener adds to the passed selection list
     * show on the next redraw.
     */
    public void setMetrics(ArrayList<MetricsItem> metrics, ArrayList<MetricsItem> selectedMetrics){
        this.metrics = metrics;
        this.selectedMetrics = selectedMetrics;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the owner must redraw for the footer row to appear or disappear.
     */
    public void setFooterVisible(boolean newState){
        footerVisible = newState;
    }

    public void setSelectedMetrics(ArrayList<MetricsItem> selectedMetrics){
        this.selectedMetrics = selectedMetrics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return metrics.size();
    }

    // The last row becomes a loading footer while more metrics are fetched
    @Override
    public int getItemViewType(int position) {
        return footerVisible && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof MetricRowHolder){

            final MetricRowHolder metricRow = (MetricRowHolder)holder;
            final MetricsItem metric = metrics.get(position);

            metricRow.titleText.setText(metric.getName());
            metricRow.subtitleText.setText(metric.getType());

            if(SchooxUtils.nullIfEmpty(metric.getDescription()) != null){
                metricRow.iconView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                // not a description exists.
                metricRow.iconView.setVisibility(View.INVISIBLE);
            }

            // The old listener is removed before setChecked, so restoring a recycled row's state
            // does not report a change for the metric it showed before.
            metricRow.checkBox.setOnCheckedChangeListener(null);
            metricRow.checkBox.setTag(metric);
            metricRow.checkBox.setChecked(isSelected(metric));
            final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    MetricsItem metric = (MetricsItem)buttonView.getTag();

                    // The direction comes from the selection list, not from isChecked, so the
                    // listener is told to flip whatever the list currently holds.
                    if (isSelected( metric )) {
                        listener.deselectMetric( metric );
                    } else {
                        listener.selectMetric( metric );
                    }
                    // metrics here is the adapter's whole list, so the flag covers every loaded
                    // row, not just the visible ones.
                    listener.onAllSelectionChanged( areAllSelected(metrics) );
                }
            };
            metricRow.checkBox.setOnCheckedChangeListener(checkListener);

            metricRow.itemView.setOnClickListener(null);
            // Tags are reset on each bind, so clicks on a recycled row act on the metric it now
            // shows.
            metricRow.itemView.setTag(metric);
            metricRow.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    MetricsItem metric = (MetricsItem)v.getTag();

                    // The checkbox listener is detached around setChecked so a row tap selects or
                    // deselects once and calls onAllSelectionChanged once.
                    metricRow.checkBox.setOnCheckedChangeListener(null);
                    if (isSelected( metric )) {
                        metricRow.checkBox.setChecked( false );
                        listener.deselectMetric( metric );
                    } else {
                        metricRow.checkBox.setChecked( true );
                        listener.selectMetric( metric );
                    }
                    // The listener object made for this bind is reattached, so later taps on the
                    // checkbox itself still report changes.
                    metricRow.checkBox.setOnCheckedChangeListener(checkListener);
                    listener.onAllSelectionChanged( areAllSelected(metrics) );
                }
            });

            metricRow.iconView.setTag(metric);
            metricRow.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MetricsItem metric = (MetricsItem)v.getTag();
                    listener.onMetricInfoClicked(metric);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.selectableMetricItem : LayoutIds.loadingFooter, parent, false);
        return viewType == 0 ? new MetricRowHolder(view) : new MultiFooterHolder(view);
    }

    public class MetricRowHolder extends RecyclerView.ViewHolder{
        private TextView titleText, subtitleText;
        private ImageView iconView;
        private CheckBox checkBox;

        public MetricRowHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.metricTitle);
            subtitleText = (TextView) itemView.findViewById(ViewIds.metricSubtitle);
            iconView = (ImageView) itemView.findViewById(ViewIds.infoIcon);
            checkBox = (CheckBox) itemView.findViewById(ViewIds.checkBox);
        }
    }

    public class MultiFooterHolder extends RecyclerView.ViewHolder{
        public MultiFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
