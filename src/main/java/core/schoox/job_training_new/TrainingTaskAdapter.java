/*
 * Lists the employees under job training in an ArrayAdapter, one row per JobTrainingSummary, with
 * a name, an avatar and the trainee's and trainer's open-task counts. getView inflates a row once,
 * keeps its views in a TaskViewHolder stored as the row's tag, and on every call rebinds that
 * holder to the summary at the given position. A single shared click listener finds the tapped
 * summary through the holder's stored position, passes it to OnTaskSelectedListener and then
 * refreshes the list.
 */
package core.schoox.job_training_new;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class TrainingTaskAdapter extends ArrayAdapter<JobTrainingSummary> {

    private LayoutInflater inflater;
	private Context context;
    private List<JobTrainingSummary> items;
	/**
	 * Holds this adapter so the anonymous click listener, where this means the listener, can call
	 * notifyDataSetChanged.
	 */
	private TrainingTaskAdapter adapter;
	private OnTaskSelectedListener listener;

    /**
     * Points at the holder bound most recently; getView fills its fields through this reference
     * right after setting it.
     */
    TaskViewHolder currentHolder;


	/**
	 * The same list is given to the superclass and kept in items, so getCount and the click lookup
	 * see the rows the superclass was given.
	 */
	public TrainingTaskAdapter(Context context, List<JobTrainingSummary> objects, OnTaskSelectedListener listener) {
		super(context, 0, objects);
		this.context = context;
        this.items = objects;
		this.listener = listener;
		adapter = this;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Every row uses the same layout, so one view type lets any recycled row be reused for any
	 * position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            // Inflated without a parent, so the row's own root layout params are not applied
            // against the list.
            convertView = inflater.inflate(LayoutIds.trainingEmployeeItem, null);
            TaskViewHolder holder = new TaskViewHolder();
            holder.rootView = convertView;
			holder.nameText = convertView.findViewById(ViewIds.employeeName);
			holder.nameText.setTypeface(SchooxUtils.typeface);

            holder.avatar = convertView.findViewById(ViewIds.employeeAvatar);
            holder.traineeTasksText = convertView.findViewById(ViewIds.traineeTasksLabel);
            holder.traineeTasksText.setTypeface(SchooxUtils.typeface);
            holder.traineeTasksText.setText(SchooxUtils.translate("Trainee's open tasks"));
            holder.trainerTasksText = convertView.findViewById(ViewIds.trainerTasksLabel);

            holder.trainerTasksText.setTypeface(SchooxUtils.typeface);
            holder.trainerTasksText.setText(SchooxUtils.translate("Trainer's open tasks"));
            holder.traineeCountText = convertView.findViewById(ViewIds.traineeTasksCount);
            holder.traineeCountText.setTypeface(SchooxUtils.typeface);
            holder.trainerCountText = convertView.findViewById(ViewIds.trainerTasksCount);
            holder.trainerCountText.setTypeface(SchooxUtils.typeface);
            holder.traineeIcon = convertView.findViewById(ViewIds.traineeDoneIcon);
            holder.trainerIcon = convertView.findViewById(ViewIds.trainerDoneIcon);

            convertView.setTag(holder);
        }


        JobTrainingSummary summary = items.get(position);
        TaskViewHolder holder = (TaskViewHolder) convertView.getTag();
        currentHolder = holder;

        // Saved in the holder so the shared click listener can map a tapped row back to its
        // summary.
        holder.position = position;

        holder.nameText.setText(summary.getName());



		// No open tasks shows the done icon instead of a count; otherwise the count reads open
		// over all, e.g. 3 open of 7 gives "3/7".
		if (summary.getTraineeOpen() == 0) {
            currentHolder.traineeCountText.setVisibility(View.GONE);
            currentHolder.traineeIcon.setVisibility(View.VISIBLE);
        } else {
            currentHolder.traineeCountText.setVisibility(View.VISIBLE);
            currentHolder.traineeIcon.setVisibility(View.GONE);

            StringBuilder tasksStr = new StringBuilder()
					.append(summary.getTraineeOpen())
					.append("/")
					.append(summary.getTraineeAll());
            currentHolder.traineeCountText.setText(tasksStr.toString());
        }

		if (summary.getTrainerOpen() == 0) {
            currentHolder.trainerCountText.setVisibility(View.GONE);
            currentHolder.trainerIcon.setVisibility(View.VISIBLE);
        } else {
            currentHolder.trainerCountText.setVisibility(View.VISIBLE);
            currentHolder.trainerIcon.setVisibility(View.GONE);
            StringBuilder tasksStr = new StringBuilder()
					.append(summary.getTrainerOpen())
					.append("/")
					.append(summary.getTrainerAll());
            currentHolder.trainerCountText.setText(tasksStr.toString());
        }

        // The default avatar is set first so a recycled row does not show the previous employee's
        // photo while the new one loads.
        currentHolder.avatar.setImageResource(DrawableIds.defaultAvatar);

        // An empty photo string is passed as null because Picasso rejects an empty path; the error
        // drawable covers a failed load.
        Picasso.get()
				.load(TextUtils.isEmpty(summary.getPhoto()) ? null : summary.getPhoto())
				.error(DrawableIds.defaultAvatar)
				.into(currentHolder.avatar);

        // rootView is the row itself, whose tag is the holder, which is how the click listener
        // gets the position.
        currentHolder.rootView.setOnClickListener(clickListener);
        convertView.setTag(currentHolder);
        return convertView;
	}

	/**
	 * The listener is removed while it runs so the same view cannot fire again mid-handling, and
	 * it is put back after the list refresh.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchooxUtils.logDebug("employee pressed");
            v.setOnClickListener(null);

            if (listener != null) {
                JobTrainingSummary summary = items.get(((TaskViewHolder) v.getTag()).position);
                listener.onTaskSelected(summary);
                SchooxUtils.logDebug("position" + ((TaskViewHolder) v.getTag()).position);
            }

            adapter.notifyDataSetChanged();

            v.setOnClickListener(clickListener);
        }
    };

    public interface OnTaskSelectedListener {
        void onTaskSelected(JobTrainingSummary summary);
    }

    /**
     * Fields are package-visible so getView and the click listener read them directly; position is
     * rewritten on every bind.
     */
    public class TaskViewHolder {
        View rootView;
        TextView nameText;
        RoundedImageView avatar;
        TextView traineeTasksText;
        TextView trainerTasksText;
        TextView traineeCountText;
        TextView trainerCountText;
        ImageView traineeIcon;
        ImageView trainerIcon;

        int position;

	}
}
