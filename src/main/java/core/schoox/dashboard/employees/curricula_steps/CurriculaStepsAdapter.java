/*
 * Fills the inner list of one curriculum section card with rows of a single kind: courses, polls
 * or events. Two constructor flags pick the kind; the courses flag takes priority over the polls
 * flag, and events is the fallback. That choice decides the item count, the view type and which
 * list is read. Course rows show name, time, progress and how the course was completed, and a tap
 * is passed to the CourseClickListener. Poll and event rows only display their data.
 */
package core.schoox.dashboard.employees.curricula_steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CurriculaStepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public interface CourseClickListener {
        void onCourseClick(CurriculumCourse course);
    }

    private List<CurriculumCourse> sections;
    private List<CurriculumPoll> polls;
    private List<CurriculumEvent> events;
    private boolean isPollsMode;
    private boolean isSectionsMode;

    private CourseClickListener listener;

    /**
     * Only the list matching the chosen mode is read, so that one must be non-null; the other two
     * are never read.
     */
    public CurriculaStepsAdapter(List<CurriculumCourse> sections,
                                 List<CurriculumEvent> events,
                                 List<CurriculumPoll> polls,
                                 boolean isSectionsMode,
                                 boolean isPollsMode,
                                 CourseClickListener listener) {
        this.sections = sections;
        this.events = events;
        this.polls = polls;
        this.isSectionsMode = isSectionsMode;
        this.isPollsMode = isPollsMode;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // Example: with isSectionsMode and isPollsMode both true, courses are counted, since the
        // courses check comes first.
        if (isSectionsMode) {
            return sections.size();
        } else if (isPollsMode) {
            return polls.size();
        } else {
            return events.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same view type, derived from the mode alone: 0 for courses, 2 for
        // polls, 1 for events; onCreateViewHolder and onBindViewHolder rely on these same numbers.
        if (isSectionsMode) {
            return 0;
        } else if (isPollsMode) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);
        Context context = holder.itemView.getContext();
        if (itemViewType == 0) {
            SectionRowHolder viewHolder = (SectionRowHolder) holder;

            final CurriculumCourse d = sections.get(position);

            viewHolder.titleView.setText(d.getName());
            viewHolder.subtitleView.setText(d.getTime());
            viewHolder.progressBar.setProgress(d.getProgress());
            // A progress of 75 is shown as "75%".
            viewHolder.percentView.setText(d.getProgress() + "%");


            // With neither flag the status text is cleared, so a recycled row does not keep the
            // text it showed before.
            if (d.isAsEquivalent()) {
                // "as equivalent" is checked first, so a course with both flags shows only that
                // label.
                viewHolder.statusView.setText(SchooxUtils.translate("as equivalent"));
            } else if (d.isByAdmin()) {
                viewHolder.statusView.setText(SchooxUtils.translate("by admin"));
            } else {
                viewHolder.statusView.setText("");
            }

            // A new listener is set on each bind and captures this row's course, so a recycled row
            // reports the course it now shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCourseClick(d);
                }
            });

        } else if (itemViewType == 2) {
            PollRowHolder viewHolder = (PollRowHolder) holder;
            final CurriculumPoll p = polls.get(position);
            viewHolder.titleView.setText(p.getTitle());

            // Each branch sets the visibility of both the admin label and the status view, so a
            // recycled row never keeps the other branch's state.
            if (p.isCompleteByAdminAsMaintainProgress()) {
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.adminLabel.setVisibility(View.VISIBLE);
                viewHolder.adminLabel.setText(SchooxUtils.translate("by admin"));
            } else {
                viewHolder.adminLabel.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.VISIBLE);

                // Status 0 means not answered yet; any other value is shown as answered, each with
                // its own colour.
                if (p.getStatus() == 0) {
                    viewHolder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.colorNotAnswered));
                    viewHolder.statusView.setText(SchooxUtils.translate("Not answered yet"));
                } else {
                    viewHolder.statusView.setTextColor(ContextCompat.getColor(context, ColorIds.colorAnswered));
                    viewHolder.statusView.setText(SchooxUtils.translate("Answered"));
                }
            }
        } else {
            EventRowHolder viewHolder = (EventRowHolder) holder;
            final CurriculumEvent e = events.get(position);
            viewHolder.titleView.setText(e.getTitle());

            // Without time data the date view becomes INVISIBLE rather than GONE, so it keeps its
            // space in the row.
            if (e.getTimeData() != null) {
                viewHolder.dateView.setVisibility(View.VISIBLE);
                // Start, end, the show-hour flag and the same-date flag all come from the event's
                // time data and are combined by SchooxUtils.formatDateRange.
                viewHolder.dateView.setText(SchooxUtils.formatDateRange(e.getTimeData().getStartTime(), e.getTimeData().getEndTime(), e.getTimeData().isShowHour(), e.getTimeData().isSameDate()));
            } else {
                viewHolder.dateView.setVisibility(View.INVISIBLE);
            }

            // The status is a string here and is shown as given.
            if (e.getStatus() != null) {
                viewHolder.detailView.setText(e.getStatus());
                viewHolder.detailView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.detailView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The layout follows the viewType from getItemViewType: 0 inflates a course row, 2 a poll
        // row, and any other value an event row.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemCurriculaSection, null, false);
            viewHolder = new SectionRowHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemCurriculaPoll, null, false);
            viewHolder = new PollRowHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemCurriculaEvent, null, false);
            viewHolder = new EventRowHolder(itemView);
        }

        return viewHolder;
    }


    private static class SectionRowHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        ProgressBar progressBar;
        TextView percentView;
        TextView statusView;

        SectionRowHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.titleView);
            subtitleView = (TextView) itemView.findViewById(ViewIds.subtitleView);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.progressBar);
            percentView = (TextView) itemView.findViewById(ViewIds.percentView);
            statusView = (TextView) itemView.findViewById(ViewIds.statusView);
        }
    }

    /**
     * In the event layout the date fills the view with the subtitle id, and the status text fills
     * the view with the status id.
     */
    private static class EventRowHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView detailView;


        public EventRowHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.titleView);
            dateView = (TextView) itemView.findViewById(ViewIds.subtitleView);
            detailView = (TextView) itemView.findViewById(ViewIds.statusView);

        }
    }

    private static class PollRowHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView statusView;
        TextView adminLabel;

        public PollRowHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.titleView);
            statusView = (TextView) itemView.findViewById(ViewIds.statusView);
            adminLabel = (TextView) itemView.findViewById(ViewIds.adminLabel);
        }
    }
}
