/*
 * Binds a list of Course objects to a RecyclerView, drawing each as a card with title, image,
 * enrolled count, publishing date and a completion or compliance percentage, plus an optional
 * loading footer. setup must be called before the list is shown, because getItemCount reads the
 * course list that setup stores. Clicking a card either marks it as the only selected course and
 * tells the CourseSelectListener, or, when the adapter is not selectable, opens
 * Activity_CourseDashboardMembersListing for that course. updateScore and selectCourse change
 * courses in place and redraw the whole list.
 */
package core.schoox.dashboard.employees.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Course> courses;
    private CourseListFragment.CourseSelectListener listener;
    private Context context;
    /**
     * 0 shows completion rates and is passed on as 0; any other value shows compliant rates.
     */
    private int complianceDashboard;
    /**
     * When true, a click selects the card in place and calls the listener; when false, it opens
     * the members screen.
     */
    private boolean selectable;

    private boolean showFooter;

    CoursesAdapter() {
        super();
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount counts only courses, so with the footer on, the last course position is
        // drawn as the footer: with 10 courses, positions 0 to 8 are courses and 9 is the footer.
        return (showFooter && position == getItemCount() - 1) ? 1 : 0;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setShowFooter(boolean showFooter) {
        // Does not call notifyDataSetChanged, so the change appears only on the next rebind.
        this.showFooter = showFooter;
    }

    public void setup(Context c, List<Course> courses, CourseListFragment.CourseSelectListener listener, int complianceDashboard, boolean selectable) {
        this.context = c;
        this.courses = courses;
        this.listener = listener;
        this.selectable = selectable;
        this.complianceDashboard = complianceDashboard;
        notifyDataSetChanged();

    }

    /**
     * The loop does not stop at a match, so a repeated id resolves to its last occurrence. The
     * score is truncated to an int ("87.9" becomes 87), and the list redraws even when no course
     * matches; a non-numeric score throws NumberFormatException.
     */
    public void updateScore(int courseId, String score) {
        int scoreI = -1;

        for (int i = 0; i < courses.size(); i++) {
            if (courses.get(i).getId() == courseId) {
                scoreI = i;
            }
        }

        if (scoreI != -1) {

            courses.get(scoreI).setAverageProgress((int) Double.parseDouble(score));
        }
        notifyDataSetChanged();

    }

    public void selectCourse(int position) {
        // Clearing every loaded flag first keeps at most one course highlighted.
        clearSelection();
        selectItem(position);
        notifyDataSetChanged();
    }

    private void clearSelection() {
        for (Course c : courses) {
            c.setLoaded(false);
        }
    }

    private void selectItem(int position) {
        courses.get(position).setLoaded(true);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CourseViewHolder) {
            final Course course = courses.get(position);
            CourseViewHolder courseHolder = (CourseViewHolder) holder;

            courseHolder.titleView.setText(course.getName());
            /* Picasso */
            Picasso.get().load(course.getPhoto()).placeholder(DrawableIds.coursePlaceholderImage).error(DrawableIds.courseDefaultImage).into(courseHolder.imageView);
            courseHolder.countView.setText(String.format("%s", Integer.toString(course.getEnrolled())));

            // A null publishing value, or the text null, counts as no date.
            if (course.getPublishing() != null && !course.getPublishing().equals("null")) {
                // A publishing date that does not match "MMMM d, yyyy" in US English is logged and
                // the date row is hidden.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                Date d = null;
                try {
                    d = simpleDateFormat.parse(course.getPublishing());
                } catch (ParseException e) {
                    SchooxUtils.logError(e);
                }

                // When parsing fails, dateLayout is hidden as for a missing date.
                if (d != null) {
                    // The parsed date is shown with the month abbreviated, so a full US month name
                    // becomes its three-letter form.
                    String date = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(d);
                    courseHolder.dateLayout.setVisibility(View.VISIBLE);
                    courseHolder.dateView.setText(date);
                } else {
                    // INVISIBLE, unlike GONE, keeps the row's space in the card layout.
                    courseHolder.dateLayout.setVisibility(View.INVISIBLE);
                }


            } else {
                courseHolder.dateLayout.setVisibility(View.INVISIBLE);
            }


            if (complianceDashboard == 0) {
                // The %% escape prints a literal percent sign, so a rate of 75 shows as 75%.
                courseHolder.percentView.setText(String.format("%s%%", Integer.toString(course.getCompletionRates())));
            } else {
                courseHolder.percentView.setText(String.format("%s%%", Integer.toString(course.getCompliantRate())));
            }


            // isLoaded is the selection flag set by selectCourse; both branches set a colour so a
            // recycled view never keeps a stale highlight.
            if (course.isLoaded()) {
                courseHolder.backgroundLayout.setBackgroundColor(
                        ContextCompat.getColor(context, ColorIds.selectedItemBackground));
            } else {
                courseHolder.backgroundLayout.setBackgroundColor(
                        ContextCompat.getColor(context, ColorIds.itemBackground));
            }


            courseHolder.itemView.setTag(course);
            courseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time and is used to select the
                    // course; the view's tag supplies the course for the launch intent.
                    if (selectable) {
                        selectCourse(position);
                        listener.onCourseSelected(course);
                    } else {

                        Course c = (Course) v.getTag();
                        Intent intent = new Intent(context, Activity_CourseDashboardMembersListing.class);
                        Bundle bundle = new Bundle();
                        // These extra keys match the ones Activity_CourseDashboardMembersListing
                        // reads in onCreate.
                        bundle.putInt("courseId", c.getId());
                        bundle.putString("courseName", c.getName());
                        bundle.putInt("complianceDashboard", complianceDashboard);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }

                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a course card and any other type inflates the loading footer;
        // onBindViewHolder leaves footers untouched.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds.courseDashboardItem : LayoutIds.loadingFooter, parent, false);

        return viewType == 0 ? new CourseViewHolder(view) : new FooterViewHolder(view);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dateView;
        private ImageView imageView;
        private TextView percentView, countView;
        private RelativeLayout backgroundLayout;
        private LinearLayout dateLayout;

        public CourseViewHolder(View view) {
            super(view);

            titleView = view.findViewById(ViewIds.courseTitle);
            dateView = view.findViewById(ViewIds.courseDate);
            imageView = view.findViewById(ViewIds.courseImage);
            percentView = view.findViewById(ViewIds.coursePercent);
            countView = view.findViewById(ViewIds.courseEnrolled);
            backgroundLayout = view.findViewById(ViewIds.courseBackground);
            dateLayout = view.findViewById(ViewIds.courseDateLayout);
        }
    }
}
