/*
 * Feeds a RecyclerView with course rows plus an optional trailing loading footer. While
 * loadingMore is true, getItemCount and getItemViewType add one extra footer position.
 * onCreateViewHolder builds a CourseViewHolder or FooterViewHolder from the view type, and
 * onBindViewHolder binds only course rows. CourseViewHolder.bind sets each part of a row from a
 * Course, then calls bindAccess to style the access label by the course's ribbon string. Taps on
 * the row and on the action button go to the ItemListener set by the owner.
 */
package core.schoox.courses;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that populates a RecyclerView with courses.
 */
public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so the adapter reports zero rows before setCourses is called; positions below
     * courses.size() map one-to-one to list indices.
     */
    private List<Course> courses = new ArrayList<>();
    /**
     * When true, one footer row is appended after the last course.
     */
    private boolean loadingMore;
    private ItemListener listener;
    private long sectionId;

    /**
     * View-type values returned by getItemViewType and matched again in onCreateViewHolder to pick
     * the layout and the holder.
     */
    static final int ITEM_TYPE = 0;
    static final int LOADING_TYPE = 1;

    /**
     * Method to set the value of {@link #loadingMore} variable.
     *
     * @param loadingMore flag to indicate whether more data loading is in progress
     */
    public void setLoadingMore(boolean loadingMore) {
        // Only stores the flag; getItemCount and getItemViewType read it on their next call, and
        // no notify method is called here.
        this.loadingMore = loadingMore;
    }

    /**
     * Method to set the courses list.
     *
     * @param courses -the list of courses to be displayed
     */
    public void setCourses(List<Course> courses) {
        // The given list is kept by reference rather than copied, and notifyDataSetChanged redraws
        // every row.
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Method to set the listener for course listing item click actions
     *
     * @param listener - object of {@link ItemListener}
     */
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Method to set the sectionId.
     *
     * @param id - sectionId in long
     */
    public void setSectionId(long id) {
        this.sectionId = id;
    }

    @Override
    public int getItemCount() {
        // Example: 3 courses with loadingMore true give 4 items, with positions 0-2 for courses
        // and 3 for the footer.
        return courses.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(final int position) {
        // Only the last position is the footer, and only while loadingMore is true; with
        // loadingMore false every position is a course.
        return (loadingMore && position == getItemCount() - 1) ? LOADING_TYPE : ITEM_TYPE;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders need no data, so only course holders are bound, and courses.get(position)
        // is reached only for course positions.
        if (holder instanceof CourseViewHolder) {
            final Course course = courses.get(position);
            CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
            courseViewHolder.bind(course);

            // Listeners are reassigned on each bind because holders are recycled and the captured
            // course changes with the position.
            courseViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A course waiting for enrollment approval ignores taps on its "Pending"
                    // button.
                    if (course.isWaitingEnrollApproval()) {
                        return;
                    }
                    listener.onCourseClick(course);
                }
            });

            courseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row itself reports onInfoClick whatever the enrollment state;
                    // taps on the action button go to the listener above.
                    listener.onInfoClick(course);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // ITEM_TYPE inflates the course row layout; any other type inflates the loading footer
        // layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == CourseAdapter.ITEM_TYPE ? LayoutIds.course_item : LayoutIds.loading_footer, null);
        return viewType == CourseAdapter.ITEM_TYPE ?
                new CourseViewHolder(view) : new FooterViewHolder(view);
    }

    /**
     * Method to get the value of {@link #loadingMore} variable.
     *
     * @return true if more data loading is in progress
     * else false
     */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Finds the row's child views once in the constructor and rebinds them for each course in
     * bind.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {
        /*Course thumbnail*/
        ImageView thumbnail;
        /*Course title*/
        TextView title;
        /*Course instructor*/
        TextView instructor;
        /*Progress indicator*/
        ProgressBar progressBar;
        /*Enroll / pending button*/
        AppCompatButton actionButton;
        /*Course duration*/
        TextView durationText;
        /*Course access type*/
        TextView accessLabel;
        /*Course steps*/
        TextView stepsText;
        /*Course due date icon*/
        ImageView timeIcon;
        /*Course due date status icon*/
        ImageView statusIcon;
        /*Course due date*/
        TextView timeText;
        /*Indicates if the course is archived*/
        LinearLayout archivedContainer;
        /*Text indicating that the course is archived*/
        TextView archivedLabel;

        public CourseViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(ViewIds.course_title);
            thumbnail = (ImageView) itemView.findViewById(ViewIds.course_thumbnail);
            instructor = (TextView) itemView.findViewById(ViewIds.course_instructor);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.course_progress);
            actionButton = (AppCompatButton) itemView.findViewById(ViewIds.course_action_button);
            durationText = (TextView) itemView.findViewById(ViewIds.course_total_time);
            accessLabel = (TextView) itemView.findViewById(ViewIds.course_access);
            stepsText = (TextView) itemView.findViewById(ViewIds.course_steps);
            timeIcon = (ImageView) itemView.findViewById(ViewIds.due_date_icon);
            statusIcon = (ImageView) itemView.findViewById(ViewIds.due_status_icon);
            timeText = (TextView) itemView.findViewById(ViewIds.due_date_text);
            archivedContainer = (LinearLayout) itemView.findViewById(ViewIds.archived_container);
            archivedLabel = (TextView) itemView.findViewById(ViewIds.archived_label);
        }

        void bind(final Course course) {
            final Context context = itemView.getContext();

            // Picasso shows the placeholder until the course image has loaded into the thumbnail.
            Picasso.get()
                    .load(course.getImage())
                    .placeholder(DrawableIds.course_placeholder)
                    .into(thumbnail);

            title.setText(course.getTitle());
            title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            final String duration = SchooxUtils.translate("Total time:")
                    + " " + course.getTotalTime();
            durationText.setText(duration);
            instructor.setText(course.getInstructor().getName());

            // The button's look depends only on whether enrollment awaits approval: pending
            // styling and text if so, enroll styling and text otherwise.
            if (course.isWaitingEnrollApproval()) {
                actionButton.setBackgroundResource(DrawableIds.pending_button_background);
                actionButton.setText(SchooxUtils.translate("Pending"));
                actionButton.setTextColor(ContextCompat.getColor(context, ColorIds.pending_text));
            } else {
                actionButton.setBackgroundResource(DrawableIds.enroll_button_background);
                actionButton.setText(SchooxUtils.translate("Enroll"));
                actionButton.setTextColor(ContextCompat.getColor(context, ColorIds.enroll_text));
            }
            ViewCompat.setElevation(actionButton, 0);

            // The singular label is used only for exactly one step, e.g. 1 gives "1 Step" while 0
            // or 5 give "0 Steps" or "5 Steps" (translated).
            final int steps = course.getSteps();
            stepsText.setText(steps + " "
                    + SchooxUtils.translate(steps == 1 ? "Step" : "Steps"));
            // Reset
            statusIcon.setVisibility(View.GONE);
            // These views are hidden first because a recycled holder may still show a previous
            // course's due-date views; they stay hidden when the course has neither a due date nor
            // a required flag.
            timeIcon.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);

            // Due date indicator
            if (course.getDueDate() > 0) {
                // A positive due date wins over the required marker; hasExpired picks the expired
                // or pending status icon, and all three indicator views are then shown.
                timeText.setText(SchooxUtils.formatLogDate(course.getDueDate()));
                if (course.hasExpired()) {
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.due_date_expired));
                } else {
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.due_date_pending));
                }
                statusIcon.setVisibility(View.VISIBLE);
                timeIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            } else if (course.showRequired()) {
                // Reached only when there is no positive due date; the same three views show a
                // "Required" label with its own icon.
                timeText.setText(SchooxUtils.translate("Required"));
                statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.required_icon));
                statusIcon.setVisibility(View.VISIBLE);
                timeIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
            }

            // For enrolled courses
            if (course.isEnrolled()) {
                // Enrolled courses swap the action button for duration and progress; INVISIBLE
                // keeps the button's space in the layout.
                actionButton.setVisibility(View.INVISIBLE);
                durationText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Progress is scaled by 10 before it reaches the bar, e.g. a value of 7 sets the
                // bar to 70.
                progressBar.setProgress(course.getProgress() * 10);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                durationText.setVisibility(View.INVISIBLE);
                // An unenrolled course that is archived hides the enroll button too.
                actionButton.setVisibility(course.isArchived() ? View.INVISIBLE : View.VISIBLE);
            }

            // Archived status
            archivedLabel.setText(SchooxUtils.translate("Archived"));
            // The archived look applies only when the ribbon is not "purchased" (ignoring case);
            // the archived box then shows and the thumbnail is hidden but keeps its space.
            archivedContainer.setVisibility(course.isArchived()
                    && !course.getRibbon().equalsIgnoreCase("purchased")
                    ? View.VISIBLE : View.GONE);
            thumbnail.setVisibility(course.isArchived()
                    && !course.getRibbon().equalsIgnoreCase("purchased")
                    ? View.INVISIBLE : View.VISIBLE);
            // A restricted course gets a disabled action button, whatever visibility was set
            // above.
            actionButton.setEnabled(!course.isRestricted());

            //hide the instructor name for some brands
            if (SchooxUtils.getBrandIndex(context) == 2 || SchooxUtils.getBrandIndex(context) == 3) {
                instructor.setVisibility(View.INVISIBLE);
            }

            //bindAccess
            bindAccess(course);
        }

        /**
         * Styles the access label from the ribbon string: picks a text, a tint color and whether
         * the generic access icon appears, then applies that color to the background, icon and
         * text.
         */
        void bindAccess(final Course course) {
            int color;
            // Defaults to the access icon; the "purchased", "public" and "private" cases set it to
            // 0 so that no icon is drawn.
            int icon = DrawableIds.access_icon;
            final Context context = itemView.getContext();
            final Drawable bgBase = ContextCompat.getDrawable(context, DrawableIds.access_label_background);

            switch (course.getRibbon()) {
                case "purchased":
                    color = ContextCompat.getColor(context, ColorIds.purchased_label);
                    accessLabel.setText(SchooxUtils.translate("By") + " " + course.getAcademy().getName());
                    icon = 0;
                    break;
                case "restrict acad":
                    color = ContextCompat.getColor(context, ColorIds.restricted_label);
                    accessLabel.setText(SchooxUtils.translate("Restricted"));
                    break;
                // "public" and "private" fall through to their "acad" variants, so they share the
                // color and text but lose the icon; e.g. "public acad" keeps the icon and "public"
                // does not.
                case "public":
                    icon = 0;
                    // falls through
                case "public acad":
                    color = ContextCompat.getColor(context, ColorIds.public_label);
                    accessLabel.setText(SchooxUtils.translate("Public"));
                    break;
                case "private":
                    icon = 0;
                    // falls through
                case "private acad":
                    color = ContextCompat.getColor(context, ColorIds.private_label);
                    accessLabel.setText(SchooxUtils.translate("Private"));
                    break;
                case "retired":
                    color = ContextCompat.getColor(context, ColorIds.retired_label);
                    accessLabel.setText(SchooxUtils.translate("Retired"));
                    break;
                // Any other ribbon leaves color at 0 and does not set the label text; that 0 is
                // still used below for the tint and the text color.
                default:
                    color = 0;
                    break;
            }

            // mutate gives this view its own drawable state, so tinting does not change other
            // views that load the same background resource.
            Drawable bg = DrawableCompat.wrap(bgBase.mutate());
            DrawableCompat.setTint(bg, color);
            accessLabel.setBackground(bg);
            // Any icon left from a previous bind is cleared first, so the label has no icon unless
            // the check below adds one.
            accessLabel.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0
            );

            // The icon is drawn only when this ribbon keeps one and the current academy does not
            // hide access icons; it gets the same tint as the text.
            if (icon != 0 && !Application_Schoox.getInstance().getAcademy().hideAccessIcons()) {
                Drawable iconBase = ContextCompat.getDrawable(context, icon);
                Drawable iconDrawable = DrawableCompat.wrap(iconBase.mutate());
                DrawableCompat.setTint(iconDrawable, color);
                accessLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, null, null, null);
            }
            accessLabel.setTextColor(color);
        }
    }

    /*
     * ViewHolder for footer view
     * */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row callbacks: onCourseClick comes from the action button and is skipped while approval is
     * pending; onInfoClick comes from taps on the row.
     */
    interface ItemListener {
        void onCourseClick(Course course);

        void onInfoClick(Course course);
    }
}
