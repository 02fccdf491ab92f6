/*
 * Binds a member's course enrolments into a list, with an optional footer row after the last
 * course. setItems replaces the list and redraws it, and setFooterVisible toggles the extra row
 * that getItemCount and getItemViewType both derive from. setItems has to be called before the
 * list is laid out, since the item count reads the list. Row taps and action-button taps go
 * through two shared click listeners that read the row position from the tapped view's tag and
 * hand the course to the CourseActionListener. updateScore changes one course's progress in place
 * and redraws.
 */
package core.schoox.dashboard.employees.member.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CourseItem> items;
    private boolean footerVisible;
    private CourseActionListener listener;
    /**
     * When true, the settings action button is hidden on every row, whatever the course allows.
     */
    private boolean readOnly;

    /**
     * Shared by every row's action button. The position comes from the tag set at bind time, so it
     * indexes the list as it stood at the last bind.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            if (listener != null) {
                listener.onItemAction(items.get(position), position);
            }
        }
    };

    /**
     * Same pattern as the action listener, for taps on the whole row.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            if (listener != null) {
                listener.onItemClick(items.get(position), position);
            }
        }
    };

    public CourseAdapter(Context context, CourseActionListener listener, boolean readOnly) {
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;
    }

    /**
     * Counts the course items, plus one footer row while the footer is shown.
     */
    @Override
    public int getItemCount() {
        return items.size() + (footerVisible ? 1 : 0);
    }

    /**
     * While the footer is shown, the extra last list position gets the footer layout.
     */
    @Override
    public int getItemViewType(int position) {
        // The last row is a footer while the footer is shown
        return footerVisible && position == (getItemCount() - 1) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer rows are created with a view but hold no data, so binding them does nothing.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            CourseItem item = items.get(position);

            itemViewHolder.title.setText(item.getName());
            itemViewHolder.title.setTypeface(SchooxUtils.typeface);
            itemViewHolder.avatar.setVisibility(item.isReassigned() ? View.VISIBLE : View.GONE);
            itemViewHolder.progressBar.setProgress(item.getProgress());
            // A progress of 45 shows as 45%; %% writes a literal percent sign.
            itemViewHolder.progressText.setText(String.format("%d%%", item.getProgress()));
            itemViewHolder.progressText.setTypeface(SchooxUtils.typeface);
            itemViewHolder.countText.setText(String.format("%d", item.getCompletionsCount()));
            itemViewHolder.countText.setTypeface(SchooxUtils.typeface);

            // Picasso shows the placeholder while loading and the error drawable if the photo
            // can't be loaded.
            Picasso.get().load(item.getPhoto()).placeholder(DrawableIds.coursePlaceholder).error(DrawableIds.courseImageError).into(itemViewHolder.thumbnail);

            // The button shows only when the course allows settings and the adapter is not
            // read-only. Its listener and tag are set again on each bind because holders are
            // recycled.
            itemViewHolder.actionButton.setVisibility(item.isCanSeeSettings() && !readOnly ? View.VISIBLE : View.GONE);
            itemViewHolder.actionButton.setOnClickListener(actionClickListener);
            itemViewHolder.actionButton.setTag(position);

            // The bottom divider shows only under the last course, not under the footer, and the
            // top divider only above the first; with a single course both show.
            if (position == items.size() - 1) {
                itemViewHolder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.bottomDivider.setVisibility(View.GONE);
            }

            if (position == 0) {
                itemViewHolder.topDivider.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.topDivider.setVisibility(View.GONE);
            }

            itemViewHolder.statusText.setTypeface(SchooxUtils.typeface);
            // The label is hidden with INVISIBLE, keeping its space, unless one of three
            // completion flags is set. Equivalent wins over admin when both hold. A course marked
            // only with the maintain-progress flag shows the label with empty text.
            if (!item.isCompleteByAdmin() && !item.isCompleteAsEquivalent() && !item.isCompleteByAdminAsMaintainProgress()) {
                itemViewHolder.statusText.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.statusText.setVisibility(View.VISIBLE);
                String status = "";
                if (item.isCompleteAsEquivalent()) {
                    status = SchooxUtils.translate("as equivalent");
                } else if (item.isCompleteByAdmin()) {
                    status = SchooxUtils.translate("by admin");
                }
                itemViewHolder.statusText.setText(status);
            }

            // Timestamps are in seconds and are multiplied by 1000 to get milliseconds; the L
            // keeps the product a long, so 1600000000 becomes 1600000000000 without overflowing
            // int.
            itemViewHolder.startDate.setText(DateUtils.formatTimestamp(item.getDateEnrollmentTimestamp() * 1000L, "MMM dd, yyyy"));

            // Visibility is decided by the end-date text, but the shown date comes from the
            // timestamp; due courses get the flagged icon.
            if (StringUtils.isNullOrEmpty(item.getEndDate())) {
                itemViewHolder.endDate.setVisibility(View.GONE);
            } else {
                itemViewHolder.endDate.setVisibility(View.VISIBLE);
                itemViewHolder.endDate.setText(DateUtils.formatTimestamp(item.getEndTimestamp() * 1000L, "MMM dd, yyyy"));
                if (item.isDue()) {
                    itemViewHolder.endDate.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.endDateFlaggedIcon, 0, 0, 0);
                } else {
                    itemViewHolder.endDate.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.endDateIcon, 0, 0, 0);
                }
            }

            itemViewHolder.typeText.setText(item.getType());

            // Same pattern as the end date: the text decides visibility and the timestamp gives
            // the shown date.
            if (StringUtils.isNullOrEmpty(item.getDateDue())) {
                itemViewHolder.dueDate.setVisibility(View.GONE);
            } else {
                itemViewHolder.dueDate.setVisibility(View.VISIBLE);
                itemViewHolder.dueDate.setText(DateUtils.formatTimestamp(item.getDateDueTimestamp() * 1000L, "MMM dd, yyyy"));
            }

            itemViewHolder.root.setOnClickListener(rowClickListener);
            itemViewHolder.root.setTag(position);

            itemViewHolder.archivedLabel.setText(SchooxUtils.translate("Archived"));
            // INVISIBLE keeps the label's space for active courses as well as archived ones.
            itemViewHolder.archivedLabel.setVisibility(item.isArchived() ? View.VISIBLE : View.INVISIBLE);



        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a course row, and 1, the only other type returned, is the footer.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.courseItem : LayoutIds.listFooter, parent, false);
        return viewType == 0 ? new ItemViewHolder(view) : new FooterViewHolder(view);
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public void setItems(List<CourseItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * There is no notify call here, so the footer row appears or disappears only on the next
     * redraw, such as the one setItems triggers.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    /**
     * Finds the course whose string id equals the given numeric id, keeping the last match if
     * several share it, and sets its progress to the integer part of the score: "87.6" becomes 87.
     * A score that isn't a number throws NumberFormatException. With no match, only the redraw
     * happens.
     */
    public void updateScore(int id, String score) {
        int index1 = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(String.valueOf(id))) {
                index1 = i;
            }
        }

        if (index1 != -1) {
            items.get(index1).setProgress((int) Double.parseDouble(score));
        }
        notifyDataSetChanged();
    }

    public interface CourseActionListener {
        void onItemAction(CourseItem item, int position);

        void onItemClick(CourseItem item, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View root;
        ImageView thumbnail;
        TextView title;
        CircleImageView avatar;
        ProgressBar progressBar;
        TextView progressText;
        TextView countText;
        LinearLayout actionButton;
        TextView extraText;
        LinearLayout bottomDivider;
        LinearLayout topDivider;
        TextView statusText;
        TextView startDate;
        TextView endDate;
        TextView typeText;
        TextView dueDate;
        TextView archivedLabel;

        public ItemViewHolder(View root) {
            super(root);

            this.root = root;
            thumbnail = (ImageView) root.findViewById(ViewIds.courseThumbnail);
            title = (TextView) root.findViewById(ViewIds.courseTitle);
            avatar = (CircleImageView) root.findViewById(ViewIds.courseAvatar);
            progressBar = (ProgressBar) root.findViewById(ViewIds.courseProgressBar);
            progressText = (TextView) root.findViewById(ViewIds.courseProgressText);
            countText = (TextView) root.findViewById(ViewIds.courseCountText);
            actionButton = (LinearLayout) root.findViewById(ViewIds.courseActionButton);
            extraText = (TextView) root.findViewById(ViewIds.courseExtraText);
            bottomDivider = (LinearLayout) root.findViewById(ViewIds.courseBottomDivider);
            topDivider = (LinearLayout) root.findViewById(ViewIds.courseTopDivider);
            statusText = (TextView) root.findViewById(ViewIds.courseStatusText);
            startDate = (TextView) root.findViewById(ViewIds.courseStartDate);
            endDate = (TextView) root.findViewById(ViewIds.courseEndDate);
            typeText = (TextView) root.findViewById(ViewIds.courseTypeText);
            dueDate = (TextView) root.findViewById(ViewIds.courseDueDate);
            archivedLabel = (TextView) root.findViewById(ViewIds.courseArchivedLabel);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View root) {
            super(root);
        }
    }
}
