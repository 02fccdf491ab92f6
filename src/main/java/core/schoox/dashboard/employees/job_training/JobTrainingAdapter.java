/*
 * Binds job training items into cards and can show a loading footer in the last position. Each
 * card shows the name, an optional course badge, a thumbnail, the enrolled and task counts, and a
 * selection highlight. In selection mode a tap highlights only that item and reports it to the
 * TrainingSelectionListener. Otherwise a tap opens Activity_JobTrainingDashboardMembersListing,
 * passing the item's id, name, task count, course id and type as extras. Selection is stored on
 * the items themselves, so it stays on the list passed to setData.
 */
package core.schoox.dashboard.employees.job_training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class JobTrainingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Null until setData is called; getItemCount reads it directly.
     */
    private List<JobTrainingItem> trainings;

    private EmployeeJobTrainingFragment.TrainingSelectionListener listener;

    /**
     * When true, the last list element is drawn as the footer instead of as a training.
     * setShowFooter does not notify.
     */
    private boolean showFooter;

    /**
     * Chooses between highlighting and reporting an item, and launching the members screen for it.
     */
    private boolean selectionMode;

    JobTrainingAdapter() {}

    @Override
    public int getItemCount() {
        return trainings.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showFooter && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setData(Context context, List<JobTrainingItem> list, EmployeeJobTrainingFragment.TrainingSelectionListener listener, boolean selectionMode) {
        this.context = context;
        this.trainings = list;
        this.listener = listener;
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    private void clearSelection() {
        for (JobTrainingItem item : trainings) {
            item.setSelected(false);
        }
    }

    private void selectItem(int position) {
        trainings.get(position).setSelected(true);
    }

    /**
     * Leaves at most one item selected. For example, with item 1 highlighted, selectAt(3) clears
     * all items, marks item 3 and rebinds everything.
     */
    public void selectAt(int position) {
        clearSelection();
        selectItem(position);
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof JobTrainingItemViewHolder) {
            JobTrainingItem item = trainings.get(position);
            JobTrainingItemViewHolder jobTrainingItemViewHolder = (JobTrainingItemViewHolder) holder;
            jobTrainingItemViewHolder.titleText.setText(item.getName());
            // The badge is hidden whenever SchooxUtils.nullIfEmpty returns null for the course.
            if (SchooxUtils.nullIfEmpty(item.getCourse()) != null) {
                jobTrainingItemViewHolder.badgeText.setText(item.getCourse());
                jobTrainingItemViewHolder.badgeText.setVisibility(View.VISIBLE);
            } else {
                jobTrainingItemViewHolder.badgeText.setVisibility(View.GONE);
            }
            String imageLink;
            // A missing thumb or any thumb containing "http" is used as is; otherwise it is
            // treated as relative to the mobile API base.
            if (item.getThumb() == null || item.getThumb().contains("http")) {
                imageLink = item.getThumb();
            } else {
                // For example, a thumb of "images/a.png" becomes mobileApiUrl followed by
                // "images/a.png".
                imageLink = SchooxUtils.mobileApiUrl + item.getThumb();
            }
            Picasso.get().load(imageLink).placeholder(DrawableIds.job_training_placeholder).error(DrawableIds.job_training_placeholder).into(jobTrainingItemViewHolder.imageView);
            // openTasksText is bound to item_enrolled_count and shows the enrolled count.
            // completedText is bound to item_tasks_count and shows the tasks count.
            jobTrainingItemViewHolder.openTasksText.setText(String.format("%s", Integer.toString(item.getEnrolledCount())));
            jobTrainingItemViewHolder.completedText.setText(String.format("%s", Integer.toString(item.getTasksCount())));
            // The highlight comes from the item's own flag, so it survives rebinds and recycling.
            if (item.isSelected()) {
                jobTrainingItemViewHolder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, ColorIds.selected_item_background));
            } else {
                jobTrainingItemViewHolder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, ColorIds.item_background));
            }
            // The item is tagged so the launch path can read it back from the clicked view.
            jobTrainingItemViewHolder.itemView.setTag(item);
            // A new listener is made on every bind and captures that bind's position; selectAt
            // then rebinds every card.
            jobTrainingItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionMode) {
                        selectAt(position);
                        listener.onTrainingSelected(item);
                    } else {
                        JobTrainingItem job = (JobTrainingItem) view.getTag();
                        Intent intent = new Intent(context, Activity_JobTrainingDashboardMembersListing.class);
                        Bundle bundle = new Bundle();
                        // These keys, including "jtType", are the ones
                        // Activity_JobTrainingDashboardMembersListing reads in onCreate.
                        bundle.putInt("jobTrainingId", job.getId());
                        bundle.putString("jobTrainingName", job.getName());
                        bundle.putInt("jobTrainingTasks", job.getTasksCount());
                        bundle.putLong("courseId", job.getCourseId());
                        bundle.putInt("jtType", job.getJobTrainingType());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds.item_job_training : LayoutIds.item_loading_footer, parent, false);
        return viewType == 0 ? new JobTrainingItemViewHolder(view) : new JobTrainingFooterViewHolder(view);
    }

    /**
     * Looks up each card view once so that binds do not search the layout again.
     */
    public class JobTrainingItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView badgeText;
        private ImageView imageView;
        private TextView openTasksText;
        private TextView completedText;
        private LinearLayout statusLayout;

        public JobTrainingItemViewHolder(View view) {
            super(view);
            titleText = view.findViewById(ViewIds.item_title);
            badgeText = view.findViewById(ViewIds.item_course);
            imageView = view.findViewById(ViewIds.item_image);
            openTasksText = view.findViewById(ViewIds.item_enrolled_count);
            completedText = view.findViewById(ViewIds.item_tasks_count);
            statusLayout = view.findViewById(ViewIds.item_selection_background);
        }
    }

    /**
     * Has no views to fill; onBindViewHolder skips any holder that is not a
     * JobTrainingItemViewHolder.
     */
    public class JobTrainingFooterViewHolder extends RecyclerView.ViewHolder {
        public JobTrainingFooterViewHolder(View view) {
            super(view);
        }
    }
}
