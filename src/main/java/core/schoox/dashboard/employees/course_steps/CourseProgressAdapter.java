/*
 * Binds a list of lectures to progress rows, each showing the name, the time, a progress bar with
 * a percentage, an attempt count and a by-admin label. Tapping a row's progress container reports
 * the lecture, its position and a fixed status of 1 to the ProgressActionListener. updateProgress
 * writes a completion result back into the list, which the adapter holds by the reference it was
 * given, and then redraws every row.
 */
package core.schoox.dashboard.employees.course_steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CourseProgressAdapter extends RecyclerView.Adapter<CourseProgressAdapter.ProgressViewHolder> {

    private List<Lecture> items;

    private ProgressActionListener listener;
    private boolean readOnly;
    private boolean hideActions;
    private Context context;
    /**
     * One listener serves all rows; the row index comes from the tag set on the progress container
     * at bind time, so it follows the holder's current position after recycling.
     */
    private View.OnClickListener tapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = ((Integer) v.getTag()).intValue();
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onItemAction(items.get(pos), pos, 1);
            }
        }
    };

    public CourseProgressAdapter(Context context, List<Lecture> items, boolean readOnly, ProgressActionListener listener, boolean hideActions) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;
        this.hideActions = hideActions;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder viewHolder, int position) {
        Lecture lecture = items.get(position);
        // The divider is hidden only on the last row and is set visible on every other row,
        // because recycled holders keep their old visibility.
        if (position == items.size() - 1) {
            viewHolder.actionLayout.setVisibility(View.GONE);
        } else {
            viewHolder.actionLayout.setVisibility(View.VISIBLE);
        }
        viewHolder.position = position;
        viewHolder.titleView.setTypeface(SchooxUtils.typeface);
        viewHolder.titleView.setText(lecture.getName());

        viewHolder.progressContainer.setTag(Integer.valueOf(position));
        viewHolder.progressContainer.setOnClickListener(tapListener);

        viewHolder.subtitleView.setTypeface(SchooxUtils.typeface);
        viewHolder.subtitleView.setText(lecture.getTime());

        viewHolder.percentText.setTypeface(SchooxUtils.typeface);

        String percentage = "0";
        // Progress arrives as text. A null or empty value shows 0%; otherwise it is parsed as a
        // double and truncated, so "45.7" sets the bar to 45 and the label to "45%". The text must
        // be numeric for the parse to succeed.
        if (lecture.getProgress() != null && !lecture.getProgress().equals("")) {
            int progress = (int) Double.parseDouble(lecture.getProgress());
            viewHolder.progressBar.setProgress(progress);
            percentage = String.valueOf(progress);
        } else {
            viewHolder.progressBar.setProgress(0);
        }
        percentage += "%";

        viewHolder.percentText.setText(percentage);

        viewHolder.detailsText.setTypeface(SchooxUtils.typeface);

        // A missing or empty attempts value shows 0.
        if (lecture.getAttempts() != null && !lecture.getAttempts().equals("")) {
            viewHolder.detailsText.setText(lecture.getAttempts());
        } else {
            viewHolder.detailsText.setText(String.valueOf(0));
        }

        viewHolder.adminLabel.setTypeface(SchooxUtils.typeface);
        viewHolder.adminLabel.setText(SchooxUtils.translate("by admin"));
        // INVISIBLE rather than GONE keeps the label's space, so rows stay aligned whether or not
        // the lecture was completed by an admin.
        if (lecture.isCompleteByAdmin()) {
            viewHolder.adminLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.adminLabel.setVisibility(View.INVISIBLE);
        }
        // The tappable progress container appears only when all four conditions hold: the lecture
        // is not the member's own, the adapter is not read-only, actions are not hidden, and the
        // lecture allows settings.
        if (!lecture.isSelf() && !readOnly && !hideActions && lecture.isShowSettings()) {
            viewHolder.progressContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progressContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(core.schoox.R.layout.progress_item, viewGroup, false);
        return new ProgressViewHolder(view);
    }

    /**
     * The result's index must be a valid position in the list. The lecture gets the new progress
     * and is flagged as completed by admin, then all rows are rebound so the bar and the label
     * update.
     */
    public void updateProgress(LectureCompleteResult result) {
        items.get(result.getIndex()).setProgress(result.getProgressLecture());
        items.get(result.getIndex()).setCompleteByAdmin(true);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * From this adapter, the popupStatus argument is always 1.
     */
    public interface ProgressActionListener {
        void onItemAction(Lecture item, int position, int popupStatus);
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout, actionLayout;
        FrameLayout progressContainer;
        TextView titleView, subtitleView, percentText, detailsText, adminLabel;
        ProgressBar progressBar;
        int position;

        public ProgressViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(ViewIds.title);
            progressContainer = (FrameLayout) view.findViewById(ViewIds.progress_container);
            subtitleView = (TextView) view.findViewById(ViewIds.subtitle);
            progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
            percentText = (TextView) view.findViewById(ViewIds.percent_text);
            detailsText = (TextView) view.findViewById(ViewIds.attempts_count);
            adminLabel = (TextView) view.findViewById(ViewIds.admin_label);
            rowLayout = (LinearLayout) view.findViewById(ViewIds.content_layout);
            actionLayout = (LinearLayout) view.findViewById(ViewIds.divider);
        }
    }
}
