/*
 * Shows a horizontal row of course cards in a RecyclerView, binding each CourseCard's name, photo,
 * completion progress and due date into a cached view holder. The adapter reads the list reference
 * it was given, so changes to that list only show after the caller notifies the adapter. Taps go
 * through one shared click listener, which reads the card from the item view's tag and forwards it
 * to the CourseClickListener passed to the constructor; CoursesFragment implements that listener
 * to open the course.
 */
package core.schoox.home_page.course;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private List<CourseCard> courses;
    private Context context;

    private CourseClickListener listener;


    /**
     * Shared by every item. It works only because onBindViewHolder stores the bound CourseCard as
     * the item view's tag, and it calls listener directly, so a listener must be given to the
     * constructor.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseCard curriculum = (CourseCard) v.getTag();
            if(curriculum != null){
                listener.onCourseClick(curriculum);
            }
        }
    };

    public CourseAdapter(Context context, List<CourseCard> releases, CourseClickListener listener) {
        this.courses = releases;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {

        CourseCard course = courses.get(position);

        holder.title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.title.setText(course.getName());
        // Empty or null photo paths are passed as null because Picasso rejects an empty path but
        // treats a null one as a request that only shows the placeholder.
        Picasso.get().load(StringUtils.isNullOrEmpty(course.getPhoto()) ? null : course.getPhoto()).placeholder(DrawableIds.defaultCourseImage).into(holder.image);

        String completedLabel = SchooxUtils.translate(" Completed:");

        holder.completedLabel.setText(completedLabel);
        holder.completedLabel.setTypeface(SchooxUtils.typeface);

        // The percent is converted through Double and then truncated by the int cast, so a value
        // of 42.7 shows 42. Any failure, such as a non-numeric value, sets the bar to 0 instead of
        // keeping a recycled holder's old progress.
        try {
            int percent = (int) Double.valueOf(course.getCompletion().getPercent()).doubleValue();
            holder.progressBar.setProgress(percent);
        }catch (Exception e){
            holder.progressBar.setProgress(0);
        }

        holder.completedCount.setText(course.getCompletion().getDone() + "");
        holder.completedCount.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.separator.setText("/");
        holder.separator.setTypeface(SchooxUtils.typeface);
        holder.completedCount.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.totalCount.setText(course.getCompletion().getAll() + "");
        holder.totalCount.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        holder.coursesLabel.setText(SchooxUtils.translate("Courses"));
        holder.coursesLabel.setTypeface(SchooxUtils.typeface);

        // The tag is what clickListener reads back, so it is reset on every bind for a recycled
        // view to report the right card.
        holder.itemView.setTag(course);
        holder.itemView.setOnClickListener(clickListener);

        // Both branches set visibility because holders are recycled and would otherwise keep the
        // previous card's due row. INVISIBLE rather than GONE keeps the row's space in the layout.
        if(!StringUtils.isNullOrEmpty(course.getDueDate())){
            holder.dueLayout.setVisibility(View.VISIBLE);
            holder.dueText.setText(course.getDueDate());

            if(course.isOverdue()){
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.overdueIcon)); //overdue icon

            } else {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.dueDateIcon)); //due icon
            }
        } else {
            holder.dueLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(LayoutIds.courseCardItem, parent, false);

        return new CourseViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Looks up each child view once, when the holder is created, so binding does not repeat
     * findViewById for every item shown.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView completedLabel;
        TextView completedCount;
        TextView totalCount;
        TextView separator;
        TextView coursesLabel;
        ImageView icon;
        TextView dueText;
        LinearLayout dueLayout;
        ProgressBar progressBar;

        public CourseViewHolder(View itemView) {

            super(itemView);

            image = (ImageView) itemView.findViewById(ViewIds.courseImage);
            title = (TextView) itemView.findViewById(ViewIds.courseTitle);
            completedLabel = (TextView) itemView.findViewById(ViewIds.completedLabel);
            completedCount = (TextView) itemView.findViewById(ViewIds.completedCount);
            totalCount = (TextView) itemView.findViewById(ViewIds.totalCount);
            separator = (TextView) itemView.findViewById(ViewIds.countSeparator);
            coursesLabel = (TextView) itemView.findViewById(ViewIds.coursesLabel);
            icon = (ImageView) itemView.findViewById(ViewIds.dueIcon);
            dueText = (TextView) itemView.findViewById(ViewIds.dueText);
            dueLayout = (LinearLayout) itemView.findViewById(ViewIds.dueLayout);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.courseProgress);

        }
    }

    /**
     * Implemented by CoursesFragment, which passes itself to the adapter and opens the tapped
     * course.
     */
    interface CourseClickListener {

        void onCourseClick(CourseCard course);

    }

}
