/*
 * Binds a list of trainees into rows that show a name, an avatar and two task counters, one for
 * the trainee's open tasks and one for the trainer's, plus an optional loading footer. setData
 * supplies the context, the list and the listener and rebinds everything. setHasMore turns the
 * last position into the footer view type. Tapping a row reports that trainee to the
 * EmployeeListener, and tapping the avatar opens the trainee's profile.
 */
package core.schoox.dashboard.employees.job_training;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class EmployeesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Must be set through setData before the adapter is queried, because getItemCount reads it
     * directly.
     */
    private List<TrainingTrainee> employees;

    private EmployeeListener listener;

    /**
     * When true, the last list element is drawn as the footer instead of as a trainee. For
     * example, a list of 11 shows 10 trainee rows and 1 footer.
     */
    private boolean hasMore;

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the loading footer and type 0 is a trainee row; onCreateViewHolder inflates a
        // layout by the same codes.
        if (hasMore && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setData(Context context, List<TrainingTrainee> list, EmployeeListener listener) {
        this.context = context;
        this.employees = list;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * No notify call is made here, so the change shows only after the next rebind.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmployeeViewHolder) {
            TrainingTrainee item = employees.get(position);
            EmployeeViewHolder employeeViewHolder = (EmployeeViewHolder) holder;

            employeeViewHolder.nameText.setText(item.getName());
            // A zero open count swaps the counter for the done icon. Otherwise the counter reads
            // open/all, for example 3 open of 8 gives "3/8".
            if (item.getTraineeOpen() == 0) {
                employeeViewHolder.traineeTasksText.setVisibility(View.GONE);
                employeeViewHolder.traineeDoneIcon.setVisibility(View.VISIBLE);

            } else {
                employeeViewHolder.traineeTasksText.setVisibility(View.VISIBLE);
                employeeViewHolder.traineeDoneIcon.setVisibility(View.GONE);
                String traineeTasks = item.getTraineeOpen() + "/" + item.getTraineeAll();
                employeeViewHolder.traineeTasksText.setText(traineeTasks);
            }

            if (item.getTrainerOpen() == 0) {
                employeeViewHolder.trainerTasksText.setVisibility(View.GONE);
                employeeViewHolder.trainerDoneIcon.setVisibility(View.VISIBLE);
            } else {
                employeeViewHolder.trainerTasksText.setVisibility(View.VISIBLE);
                employeeViewHolder.trainerDoneIcon.setVisibility(View.GONE);
                String trainerTasks = item.getTrainerOpen() + "/" + item.getTrainerAll();
                employeeViewHolder.trainerTasksText.setText(trainerTasks);
            }

            // The placeholder is set before loading so a recycled row does not keep the previous
            // person's picture. An empty photo string is passed to Picasso as null.
            employeeViewHolder.avatarImage.setImageResource(DrawableIds.avatar_placeholder);
            Picasso.get().load(TextUtils.isEmpty(item.getPhoto()) ? null : item.getPhoto()).error(DrawableIds.avatar_placeholder).into(employeeViewHolder.avatarImage);
            // Both click listeners read this position tag back to find the trainee. It is the
            // position at bind time.
            employeeViewHolder.avatarImage.setTag(position);
            employeeViewHolder.avatarImage.setOnClickListener(avatarClickListener);

            employeeViewHolder.itemView.setTag(position);
            employeeViewHolder.itemView.setOnClickListener(rowClickListener);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds.item_job_training_employee : LayoutIds.item_loading_footer, parent, false);
        return viewType == 0 ? new EmployeeViewHolder(view) : new EmployeesFooterViewHolder(view);
    }

    /**
     * One listener is shared by all rows. It clears itself on the tapped row while the callback
     * and the full rebind run, then puts itself back.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SchooxUtils.logDebug("employee pressed");
            view.setOnClickListener(null);
            if (listener != null) {
                listener.onEmployeeSelected(employees.get((int) view.getTag()));
            }
            notifyDataSetChanged();
            view.setOnClickListener(rowClickListener);
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TrainingTrainee item = employees.get((int) view.getTag());
            // The profile is opened with the context given to setData and the trainee's id.
            ProfileLauncher.launchProfile(context, item.getId());
        }
    };

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        private RoundedImageView avatarImage;

        private TextView traineeLabel;

        private TextView trainerLabel;

        private TextView traineeTasksText;

        private TextView trainerTasksText;

        private ImageView traineeDoneIcon;

        private ImageView trainerDoneIcon;

        public EmployeeViewHolder(View view) {
            super(view);
            nameText = view.findViewById(ViewIds.item_title);
            avatarImage = view.findViewById(ViewIds.item_avatar);
            traineeLabel = view.findViewById(ViewIds.trainee_open_tasks_label);
            // The labels are translated once, when the holder is created, not on each bind.
            traineeLabel.setText(SchooxUtils.translate("Trainee's open tasks"));
            trainerLabel = view.findViewById(ViewIds.trainer_open_tasks_label);
            trainerLabel.setText(SchooxUtils.translate("Trainer's open tasks"));
            traineeTasksText = view.findViewById(ViewIds.trainee_open_tasks_count);
            trainerTasksText = view.findViewById(ViewIds.trainer_open_tasks_count);
            traineeDoneIcon = view.findViewById(ViewIds.trainee_done_icon);
            trainerDoneIcon = view.findViewById(ViewIds.trainer_done_icon);
        }
    }

    /**
     * Receives the trainee whose row was tapped; it may be absent, since the row listener checks
     * for null.
     */
    public interface EmployeeListener {
        void onEmployeeSelected(TrainingTrainee item);
    }

    /**
     * Has no views to fill; onBindViewHolder skips any holder that is not an EmployeeViewHolder.
     */
    public class EmployeesFooterViewHolder extends RecyclerView.ViewHolder {
        public EmployeesFooterViewHolder(View view) {
            super(view);
        }
    }
}
