/*
 * Shows metric groups as tappable name rows and hands the tapped group to the listener given at
 * construction. A footer flag turns the last row into a loading footer. The owner toggles that
 * flag around page loads and must call notifyDataSetChanged itself, since setFooterVisible does
 * not.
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

public class GroupMetricsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MetricsGroup> groups = new ArrayList<>();
    private boolean footerVisible;
    private OnGroupSelectedListener listener;

    public interface OnGroupSelectedListener{
        void onGroupSelected(MetricsGroup metricsGroup);
    }

    GroupMetricsAdapter(OnGroupSelectedListener listener){
        this.listener = listener;
    }

    public boolean isFooterVisible(){
        return footerVisible;
    }

    public void setGroups(ArrayList<MetricsGroup> groups){
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean newState){
        footerVisible = newState;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    // The last row becomes a loading footer while more groups are fetched
    @Override
    public int getItemViewType(int position) {
        // Example: with 20 groups and the footer on, position 19 gets type 1, so that row is built
        // as a GroupFooterHolder and onBindViewHolder skips it.
        return footerVisible && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof GroupHolder){
            final GroupHolder groupHolder = (GroupHolder)holder;
            final MetricsGroup group = groups.get(position);
            groupHolder.nameText.setText(group.getName());

            groupHolder.itemView.setOnClickListener(null);
            // The group is read back from the tag at click time, so a recycled row always reports
            // the group it currently shows.
            groupHolder.itemView.setTag(group);
            groupHolder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    MetricsGroup group = (MetricsGroup)v.getTag();
                    listener.onGroupSelected(group);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent and false gives the row the RecyclerView's layout params without
        // attaching it; view type 0 is a group row and 1 the footer.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.metricGroupItem : LayoutIds.loadingFooter, parent, false);
        return viewType == 0 ? new GroupHolder(view) : new GroupFooterHolder(view);
    }

    public class GroupHolder extends RecyclerView.ViewHolder{

        private TextView nameText;

        public GroupHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(ViewIds.groupName);
        }
    }

    public class GroupFooterHolder extends RecyclerView.ViewHolder{
        public GroupFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
