/*
 * Binds a list of Curriculum items to RecyclerView rows. Each row shows the image, title,
 * instructor, total time, course count, a due date or required marker, either progress or an
 * enroll button, and a privacy label. setItems swaps in a new list and redraws every row.
 * onBindViewHolder passes the drawing to CourseViewHolder.bind and wires row and enroll clicks to
 * the CourseClickListener. That listener must be set before any row can be clicked.
 */
package core.schoox.courses2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setItems is called; after that it holds the
     * caller's own list object, not a copy.
     */
    private List<Curriculum> items = new ArrayList<>();
    private long acadId;
    private CourseClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so layout params from the item's root XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.curriculum_list_item, parent, false);
        return new CourseViewHolder(view);
    }

    public void setAcadId(long acadId) {
        this.acadId = acadId;
    }

    /**
     * The list must not be null, because getItemCount calls size() on it. Changes the caller later
     * makes to the same list appear only after another notify call.
     */
    public void setItems(List<Curriculum> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(CourseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so both click listeners are set again on every bind. Each one
        // captures this position's curriculum, which replaces the item a reused holder pointed at
        // before.
        Curriculum curriculum = items.get(position);
        CourseViewHolder cvh = (CourseViewHolder) holder;
        cvh.bind(curriculum);
        cvh.enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the field directly, so a click before setListener throws a
                // NullPointerException.
                listener.onEnrollClick(curriculum);
            }
        });
        cvh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(curriculum);
            }
        });
    }

    interface CourseClickListener {
        void onItemClick(Curriculum curriculum);
        void onEnrollClick(Curriculum curriculum);
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView, timeView, privateLabel, countView;
        ImageView imageView, iconView;
        ProgressBar progressBar;
        AppCompatButton enrollButton;
        TextView dateView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.curriculum_title);
            imageView = itemView.findViewById(ViewIds.curriculum_image);
            subtitleView = itemView.findViewById(ViewIds.instructor_name);
            progressBar = itemView.findViewById(ViewIds.curriculum_progress);
            enrollButton = itemView.findViewById(ViewIds.enroll_button);
            timeView = itemView.findViewById(ViewIds.total_time);
            privateLabel = itemView.findViewById(ViewIds.privacy_label);
            countView = itemView.findViewById(ViewIds.total_courses);
            iconView = itemView.findViewById(ViewIds.due_date_icon);
            dateView = itemView.findViewById(ViewIds.due_date);
        }

        void bind(Curriculum curriculum) {
            Context c = this.itemView.getContext();
            String image = curriculum.getImage();
            // A blank or whitespace-only URL becomes null, so Picasso shows the placeholder
            // instead of rejecting an empty path.
            Picasso.get().load(image == null || image.trim().isEmpty() ? null : image).placeholder(DrawableIds.curriculum_placeholder).into(imageView);
            titleView.setText(curriculum.getTitle());
            titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            timeView.setText(SchooxUtils.translate("Total time:") + " " +
                    StringUtils.formatDuration(curriculum.getTotalTime()));

            subtitleView.setText(curriculum.getInstructorName());
            enrollButton.setText(SchooxUtils.translate("Enroll"));
            ViewCompat.setElevation(enrollButton, 0f);
            int totalCurricula = curriculum.getTotalCourses();
            // Only a count of exactly 1 takes the singular, so 0 gives "0 Courses" and 1 gives "1
            // Course".
            String curriculumText = SchooxUtils.translate(totalCurricula == 1 ? "Course" : "Courses");
            countView.setText(totalCurricula + " " + curriculumText);
            // Both due-date views are hidden first, because a recycled holder may still show the
            // previous item's date or marker. They are shown again only by one of the two branches
            // below.
            iconView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);

            long dueDateInMillis;
            // A positive due date takes precedence, so a required item that has a due date shows
            // the date, not "Required".
            if (curriculum.getDueDate() > 0) {
                // The due date is treated as seconds and scaled to milliseconds, so 1,000 becomes
                // 1,000,000.
                dueDateInMillis = curriculum.getDueDate() * 1000;
                dateView.setText(SchooxUtils.formatTimestamp(dueDateInMillis, "MMM d, yyyy"));
                iconView.setImageDrawable(curriculum.isDueDatePassed() ?
                        ContextCompat.getDrawable(c, DrawableIds.due_date_overdue) : ContextCompat.getDrawable(c, DrawableIds.due_date_upcoming));
                iconView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
            } else if (curriculum.isRequired()) {
                dateView.setText(SchooxUtils.translate("Required"));
                iconView.setImageDrawable(ContextCompat.getDrawable(c, DrawableIds.required_icon));
                iconView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
            }

            if (curriculum.isEnrolled()) {
                // INVISIBLE rather than GONE keeps the views' space, so enrolled and unenrolled
                // rows keep the same layout.
                enrollButton.setVisibility(View.INVISIBLE);
                timeView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The progress is scaled by ten and the int cast truncates it, so 45.57 becomes
                // 455 on the bar.
                progressBar.setProgress((int) (curriculum.getProgress() * 10.0));
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                timeView.setVisibility(View.INVISIBLE);
                enrollButton.setVisibility(View.VISIBLE);
            }


            // A flagged curriculum keeps its enroll button visible but disabled.
            enrollButton.setEnabled(!curriculum.isFlagged());
            // For brand index 2 or 3 the instructor line is hidden but keeps its space.
            if (SchooxUtils.getBrandIndex(c) == 2 || SchooxUtils.getBrandIndex(c) == 3)
                subtitleView.setVisibility(View.INVISIBLE);

            bindPrivacy(curriculum);
        }

        void bindPrivacy(Curriculum curriculum) {
            Context context = itemView.getContext();
            if (!curriculum.isPublic()) {
                int color = ContextCompat.getColor(context, ColorIds.private_label_color);
                privateLabel.setText(SchooxUtils.translate("Private"));
                privateLabel.setVisibility(View.VISIBLE);

                Drawable backgroundDrawable =
                        ContextCompat.getDrawable(context, DrawableIds.private_label_background);
                DrawableCompat.setTint(backgroundDrawable, color);
                privateLabel.setBackground(backgroundDrawable);

                // Clears any absolute compound drawables, then places the lock at the start side,
                // which follows the layout direction. The label text, background and icon all
                // share one tint colour.
                privateLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Drawable privacyIcon = ContextCompat.getDrawable(context, DrawableIds.lock_icon);
                DrawableCompat.setTint(privacyIcon, color);
                privateLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        privacyIcon, null, null, null);
                privateLabel.setTextColor(color);
            } else {
                // Public items hide the label but keep its space, so titles line up across rows.
                privateLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

}
