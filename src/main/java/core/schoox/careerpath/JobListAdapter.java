/*
 * Shows the path jobs as tappable rows, each with the job name and a "Primary Job" label that is
 * visible only when the job is the user's own. setJobs keeps the caller's list itself and redraws
 * all rows. A tap hands the job last bound to that row to the one listener registered through
 * setOnJobClickListener, which has to be set before any row is tapped.
 */
package core.schoox.careerpath;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {

    private List<CareerJob> jobs = new ArrayList<>();
    private OnJobSelectedListener listener;

    public void setOnJobClickListener(OnJobSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public JobListAdapter.JobViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.careerJobItem, viewGroup, false);
        return new JobListAdapter.JobViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(JobListAdapter.JobViewHolder viewHolder, int viewPosition) {
        viewHolder.bind(jobs.get(viewPosition));
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * The list is kept by reference, not copied; the fragment swaps elements of this same list,
     * and those changes show only after the next notify.
     */
    public void setJobs(List<CareerJob> paths) {
        this.jobs = paths;
        notifyDataSetChanged();
    }

    public interface OnJobSelectedListener {
        void onJobSelected(CareerJob job);
    }

    class JobViewHolder extends RecyclerView.ViewHolder {

        CareerJob job;
        TextView titleView, statusView;

        JobViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder and reads the job field at tap time, so a
            // recycled holder reports the job it was most recently bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onJobSelected(job);
                }
            });
            titleView = itemView.findViewById(ViewIds.jobItemName);
            statusView = itemView.findViewById(ViewIds.jobItemPrimaryLabel);
        }

        public void bind(CareerJob job) {
            this.job = job;
            titleView.setText(job.getName());
            statusView.setText(SchooxUtils.translate("Primary Job"));
            statusView.setVisibility(job.isMyJob() ? View.VISIBLE : View.GONE);
        }
    }
}
