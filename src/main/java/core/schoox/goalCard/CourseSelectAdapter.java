/*
 * Lists courses with thumbnails and checkboxes so several can be picked at once, with an optional
 * footer row last. updateCourses supplies both the full list and the currently selected courses,
 * and each bind sets the checkbox from the selected list by course id. Tapping a row flips its
 * checkbox and reports the change through CourseSelectListener. Keeping the selected list up to
 * date is left to the listener's owner.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.goalListing.CourseLink;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class CourseSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CourseLink> courses = new ArrayList<>();
    private ArrayList<CourseLink> selectedCourses = new ArrayList<>();
    private CourseSelectListener listener;
    private boolean showFooter;

    public CourseSelectAdapter(CourseSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan compared without regard to case, so "AB1" and "ab1" count as the same course; an
     * empty selection returns false.
     */
    private boolean isSelected(String id) {
        for (CourseLink course: selectedCourses) {
            if (course.getCourseId().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    /**
     * Both lists are kept by reference, so changes the owner makes to the selected list show up on
     * the next bind.
     */
    public void updateCourses(ArrayList<CourseLink> courses, ArrayList<CourseLink> selectedCourses) {
        this.selectedCourses = selectedCourses;
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Refreshes at once, so the footer row appears or disappears without waiting for new data.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int footer = showFooter ? 1 : 0;
        return courses.size() + footer;
    }

    // view type 1 is the footer row
    @Override
    public int getItemViewType(int position) {
        return showFooter && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CourseViewHolder) {
            final CourseLink course = courses.get(position);

            Context context = holder.itemView.getContext();

            final CourseViewHolder viewHolder = ((CourseViewHolder) holder);

            viewHolder.titleText.setText(course.getCourseTitle());

            // Cancels any load still pending for this recycled view, so an image requested for an
            // earlier course cannot land on this row.
            Picasso.get().cancelRequest(viewHolder.thumbnail);
            // A null or empty image URL shows the placeholder directly; a failed download falls
            // back to the same placeholder.
            if (course.getImage() == null || "".equalsIgnoreCase(course.getImage())) {
                viewHolder.thumbnail.setImageResource(DrawableIds.coursePlaceholder);
            } else {
                Picasso.get().load(course.getImage()).error(DrawableIds.coursePlaceholder).into(viewHolder.thumbnail);
            }

            // The handler reads the checkbox's current state, so each tap toggles it: a checked
            // box becomes unchecked with onCourseDeselected, otherwise it becomes checked with
            // onCourseSelected. With no listener the tap does nothing.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (viewHolder.checkBox.isChecked()) {
                            viewHolder.checkBox.setChecked(false);
                            listener.onCourseDeselected(course);
                        } else {
                            viewHolder.checkBox.setChecked(true);
                            listener.onCourseSelected(course);
                        }
                    }
                }
            });

            // Runs on every bind, so the box always shows the selection list's state; a tap that
            // was not recorded in that list is lost when the row rebinds.
            viewHolder.checkBox.setChecked(isSelected(course.getCourseId()));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0? LayoutIds.courseSelectItem : LayoutIds.listFooter , null);

        return viewType == 0 ? new CourseViewHolder(v) : new EmptyViewHolder(v);
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView thumbnail;
        private TextView titleText;
        private CheckBox checkBox;

        public CourseViewHolder(View v) {
            super(v);

            thumbnail = ((RoundedImageView) v.findViewById(ViewIds.courseImage));
            titleText = ((TextView) v.findViewById(ViewIds.courseTitle));
            checkBox = (CheckBox) v.findViewById(ViewIds.courseCheckBox);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Receives each toggle as it happens; this is the only way selection changes leave the
     * adapter.
     */
    public interface CourseSelectListener {
        void onCourseSelected(CourseLink course);
        void onCourseDeselected(CourseLink course);
    }
}
