/*
 * Binds a list of JobTraining items to rows in a RecyclerView and, while the footer flag is set,
 * adds one extra loading row after them. View type 0 is an item row and 1 is the footer, and
 * onCreateViewHolder picks both the layout and the holder class from that number. setItems
 * replaces the list and refreshes. setShowFooter only changes the count and view type, so the
 * caller must call notifyDataSetChanged afterwards, as the fragment does. Clicking a row hands the
 * item's id, title, type and trainer flag to the registered listener.
 */
package core.schoox.lessonlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Job Training elements with an optional loading footer.
 */
public class JobTrainingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used to load the default drawable while
     * binding, so it is null until the first holder is created.
     */
    private Context context;
    private boolean showFooter;
    private List<JobTraining> items = new ArrayList<>();
    private JobTraining selectedItem;
    private OnItemClickListener listener;

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setItems(List<JobTraining> lst) {
        items = lst;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener cb) {
        listener = cb;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        // With 4 items and the footer shown this returns 5, and the extra slot at position 4 is
        // the footer.
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes type 1, and only while the footer is shown. With 4 items
        // plus the footer, position 4 is the footer and positions 0 to 3 are items.
        return (showFooter && position == getItemCount() - 1) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int position) {
        if (mHolder instanceof ItemViewHolder) {
            selectedItem = items.get(position);
            ItemViewHolder holder = (ItemViewHolder) mHolder;
            
            // Image Loading
            if (selectedItem.getImageUrl() != null) {
                Picasso.get()
                    .load(selectedItem.getImageUrl())
                    .placeholder(DrawableIds.defaultTrainingImage)
                    .error(DrawableIds.defaultTrainingImage)
                    .into(holder.avatar);
            } else {
                // Holders are recycled, so a Picasso request started for an earlier item is
                // cancelled. Otherwise it could finish later and replace the default image with
                // the wrong picture.
                Picasso.get().cancelRequest(holder.avatar);
                holder.avatar.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.defaultTrainingImage));
            }
            
            // Title
            holder.titleView.setText(selectedItem.getTitle());
            
            // Task Count
            String taskText = selectedItem.getTaskCount() + (selectedItem.getTaskCount() == 1 ? " task" : " tasks");
            // The suffix is singular only for exactly 1, so 0 shows "0 tasks" and 3 shows "3
            // tasks".
            holder.taskCountView.setText(taskText);
            
            // Course label/name
            if (SchooxUtils.nullIfEmpty(selectedItem.getCourseName()) != null) {
                String coursePrefixTranslated = SchooxUtils.translate("For the course:");
                holder.courseLabel.setText(coursePrefixTranslated);
                holder.courseView.setText(selectedItem.getCourseName());
                holder.courseView.setVisibility(View.VISIBLE);
            } else {
                String standaloneTranslated = SchooxUtils.translate("Standalone");
                holder.courseLabel.setText(standaloneTranslated);
                holder.courseView.setVisibility(View.GONE);
            }

            // The item travels on the view's tag, so the click handler reads the item bound to
            // that row at click time.
            holder.itemContainer.setTag(selectedItem);
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JobTraining item = (JobTraining) v.getTag();
                    listener.onItemClick(item.getId(), item.getTitle(), item.getJtType(), item.isTrainer());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        context = parent.getContext();
        // The parameter named position receives the view type from getItemViewType. 0 inflates an
        // item row and any other value inflates the loading footer.
        View v = LayoutInflater.from(parent.getContext()).inflate(position == 0 ? LayoutIds.jobTrainingItem : LayoutIds.loadingFooter, null);
        return position == 0 ? new ItemViewHolder(v) : new FooterViewHolder(v);
    }

    interface OnItemClickListener {
        void onItemClick(long id, String title, int jtType, boolean isTrainer);
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private CircleImageView avatar;
        private TextView titleView;
        private TextView taskCountView;
        private TextView courseLabel;
        private TextView courseView;

        public ItemViewHolder(View v) {
            super(v);
            itemContainer = v.findViewById(ViewIds.itemContainer);
            avatar = v.findViewById(ViewIds.avatar);
            titleView = v.findViewById(ViewIds.title);
            taskCountView = v.findViewById(ViewIds.taskCount);
            courseLabel = v.findViewById(ViewIds.courseLabel);
            courseView = v.findViewById(ViewIds.courseName);
        }
    }
}
