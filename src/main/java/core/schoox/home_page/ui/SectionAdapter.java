/*
 * Feeds a horizontal list of course cards to a RecyclerView, adding one trailing show-more card
 * when the section has more. getItemCount, getItemViewType and onBindViewHolder all apply the same
 * test, so the last position maps to view type 1 and the section, and every other position maps to
 * a course. Each bind copies the listener into the holder. Course cards route clicks through the
 * shared itemClickListener using the CourseItem stored as the view's tag, and the show-more card
 * calls onShowMoreClick.
 */
package core.schoox.home_page.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.BaseViewHolder>{

    /**
     * SectionFragment implements these and receives every card click.
     */
    interface CardListener {
        void onCourseClick(CourseItem item);
        void onShowMoreClick(CourseSection section);
    }

    private List<CourseItem> items;
    private CourseSection section;
    private CardListener listener;
    /**
     * One instance is shared by all course cards. It finds the course through the tag set in bind,
     * so a recycled view reports the course it currently shows.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseItem item = (CourseItem) v.getTag();
            if (item != null) {
                listener.onCourseClick(item);
            }
        }
    };

    /**
     * The listener must be set before any click arrives. SectionFragment sets its listener field
     * to itself before building this adapter.
     */
    public SectionAdapter(List<CourseItem> items, CourseSection section, SectionFragment listener) {
        this.items = items;
        this.section = section;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.listener = this.listener;
        // Example: 3 courses with hasMore give a count of 4. Position 3 binds the section and
        // positions 0–2 bind courses, so items.get is never called with 3.
        if (section.isHasMore() && position == getItemCount() - 1) {
            holder.bind(section);
        } else {
            holder.bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.showMoreCard, null));
        } else {
            return new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.courseCard, null));
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the show-more card, which exists only when hasMore is true.
        return items.size() + (section.isHasMore() ? 1 : 0);
    }

    // The extra last position holds the "show more" card
    @Override
    public int getItemViewType(int position) {
        return (section.isHasMore() && position == getItemCount() - 1) ? 1 : 0;
    }

    /**
     * The default bind does nothing. onBindViewHolder calls bind without a type argument, so the
     * holder created for a view type must match the object bound at that position.
     */
    class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * Set again on every bind, so a recycled holder always uses the adapter's current
         * listener.
         */
        CardListener listener;

        BaseViewHolder(View view) {
            super(view);
        }

        public void bind(T item) {

        }
    }

    class CourseViewHolder extends BaseViewHolder<CourseItem> {

        TextView nameView;
        ImageView thumbView;
        ProgressBar progressBar;
        ImageView statusIcon;
        TextView progressLabel;
        LinearLayout progressLayout;

        public CourseViewHolder(View courseCard) {
            super(courseCard);
            thumbView = courseCard.findViewById(ViewIds.cardImage);
            nameView = courseCard.findViewById(ViewIds.cardTitle);
            progressBar = courseCard.findViewById(ViewIds.cardProgress);
            statusIcon = courseCard.findViewById(ViewIds.dueDateIcon);
            progressLabel = courseCard.findViewById(ViewIds.dueDateText);
            progressLayout = courseCard.findViewById(ViewIds.dueDateLayout);
        }

        @Override
        public void bind(CourseItem item) {
            nameView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            nameView.setText(item.getName());
            Picasso.get().load(StringUtils.isNullOrEmpty(item.getPhoto()) ? null : item.getPhoto()).fit().centerCrop().into(thumbView);

            // Expects progress to hold a number. The fraction is dropped, so "42.7" draws as 42.
            int progress = (int) Double.parseDouble(item.getProgress());
            // The tag is what itemClickListener reads to find the clicked course.
            itemView.setTag(item);
            itemView.setOnClickListener(itemClickListener);
            // A hidden progress hides both the bar and the due-date row. When progress is shown,
            // the row appears only if dueDateStr is non-empty.
            if (!item.isHideProgress()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (!StringUtils.isNullOrEmpty(item.getDueDateStr())) {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressLabel.setText(item.getDueDateStr());
                    // The overdue flag chooses between the overdue icon and the normal due icon.
                    statusIcon.setImageDrawable(item.isOverdue() ? ContextCompat.getDrawable(itemView.getContext(), DrawableIds.overdueIcon) : ContextCompat.getDrawable(itemView.getContext(), DrawableIds.dueIcon));
                } else {
                    // INVISIBLE keeps the row's space in the layout, unlike GONE.
                    progressLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    class HeaderViewHolder extends  BaseViewHolder<CourseSection> {
        TextView titleView;

        HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.cardTitle);
        }

        @Override
        public void bind(CourseSection section) {
            // A new click listener is made on each bind so it captures the section currently
            // bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShowMoreClick(section);
                }
            });
            titleView.setText(section.getMoreTitle());
            titleView.setGravity(Gravity.CENTER);
        }
    }
}
