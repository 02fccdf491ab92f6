/*
 * Binds training steps to numbered rows, each with a title and a check mark for completed steps,
 * and sends taps to a StepClickListener. Binding writes each step's 1-based display order into the
 * model itself. A click passes that stored order, not the adapter position.
 */
package core.schoox.dashboard.employees.course_steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepViewHolder> {

	private final StepClickListener listener;
	private View.OnClickListener placeholderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private Context context;
	private List<JobTraining> items;

	public StepsAdapter(Context context, List<JobTraining> items, StepClickListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(StepViewHolder viewHolder, int position) {
		JobTraining jobTraining = items.get(position);
		// The display order is the position plus one, so the first row is step 1. It is set only
		// for rows that have been bound, and a row is always bound before it can be clicked.
		jobTraining.setDisplayOrder(position + 1);
		if (position == items.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		// The check icon is shown for completed steps and removed from the layout otherwise; it is
		// reset on each bind for recycled holders.
		if (jobTraining.isCompleted()) {
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkIcon.setVisibility(View.GONE);
		}
		viewHolder.position = position;
		viewHolder.titleView.setTypeface(SchooxUtils.typeface);
		viewHolder.titleView.setText(jobTraining.getName());
		// The step travels as the view's tag, so the listener reads the step this view currently
		// shows.
		viewHolder.itemView.setTag(jobTraining);
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JobTraining tag = (JobTraining) view.getTag();
				// If the listener or the tag is null, the tap does nothing.
				if (listener != null && tag != null) {
					listener.onStepClick(tag, tag.getDisplayOrder());
				}
			}
		});

	}

	@Override
	public StepViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(context).inflate(core.schoox.R.layout.step_item, viewGroup, false);
		return new StepViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface StepClickListener {
		void onStepClick(JobTraining step, int position);
	}

	public class StepViewHolder extends RecyclerView.ViewHolder {

		LinearLayout contentLayout;
		int position;
		TextView titleView;
		LinearLayout divider;
		ImageView checkIcon;

		public StepViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(ViewIds.title);
			contentLayout = (LinearLayout) view.findViewById(ViewIds.content_layout);
			divider = (LinearLayout) view.findViewById(ViewIds.divider);
			checkIcon = (ImageView) view.findViewById(ViewIds.check_icon);
		}
	}
}
