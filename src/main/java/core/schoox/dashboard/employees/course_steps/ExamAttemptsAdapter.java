/*
 * Binds exams to rows that summarise a member's attempts. With no attempts, only the title and a
 * no-attempts status show; otherwise the row shows the best attempt, the best score, the attempt
 * count and a pass or fail marker. Tapping any row opens Activity_ExamAttempts for that exam,
 * passing the member id, the dashboard flag and the exam's pass and full scores as extras. Every
 * visibility is set on each bind, because holders are reused between exams with and without
 * attempts.
 */
package core.schoox.dashboard.employees.course_steps;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.exams.Activity_ExamAttempts;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class ExamAttemptsAdapter extends RecyclerView.Adapter<ExamAttemptsAdapter.ExamAttemptViewHolder> {

	private View.OnClickListener placeholderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private Context context;
	private List<Exam> items;
	private boolean myDashboard;
	private long userId;

	public ExamAttemptsAdapter(Context context, List<Exam> items, long userId, boolean myDashboard) {
		this.items = items;
		this.context = context;
		this.userId = userId;
		this.myDashboard = myDashboard;
	}

	@Override
	public void onBindViewHolder(ExamAttemptViewHolder viewHolder, int position) {
		// Declaring the exam final lets the click listener below read it.
		final Exam course = items.get(position);
		// The divider is hidden under the last row only.
		if (position == items.size() - 1) {
			viewHolder.actionLayout.setVisibility(View.GONE);
		}else{
			viewHolder.actionLayout.setVisibility(View.VISIBLE);
		}
		viewHolder.position = position;
		viewHolder.titleView.setTypeface(SchooxUtils.typeface);
		viewHolder.titleView.setText(course.getName());

		// With zero attempts, the attempt label is reused for the exam's no-attempts status text,
		// and every other detail view is hidden, including the icon.
		if (course.getAttempts() == 0) {
			viewHolder.attemptLabel.setText(course.getNoAttemptsStatus());

			viewHolder.attemptValue.setVisibility(View.GONE);
			viewHolder.scoreLabel.setVisibility(View.GONE);
			viewHolder.scoreValue.setVisibility(View.GONE);
			viewHolder.resultIcon.setVisibility(View.GONE);
			viewHolder.resultText.setVisibility(View.GONE);
			viewHolder.attemptsCount.setVisibility(View.GONE);
			viewHolder.iconView.setVisibility(View.GONE);
		} else {


			// Shows again each view that the zero-attempts branch hides, in case this holder last
			// displayed such an exam.
			viewHolder.attemptValue.setVisibility(View.VISIBLE);
			viewHolder.scoreLabel.setVisibility(View.VISIBLE);
			viewHolder.scoreValue.setVisibility(View.VISIBLE);
			viewHolder.resultIcon.setVisibility(View.VISIBLE);
			viewHolder.resultText.setVisibility(View.VISIBLE);
			viewHolder.attemptsCount.setVisibility(View.VISIBLE);
			viewHolder.iconView.setVisibility(View.VISIBLE);


			viewHolder.attemptLabel.setTypeface(SchooxUtils.typeface);
			String attemptLabel = SchooxUtils.translate("Best Attempt:");
			viewHolder.attemptLabel.setText(attemptLabel);

			viewHolder.attemptValue.setTypeface(SchooxUtils.typeface);
			viewHolder.attemptValue.setText(course.getBestAttempt());

			viewHolder.scoreLabel.setTypeface(SchooxUtils.typeface);
			String score = SchooxUtils.translate("Best Score:");
			viewHolder.scoreLabel.setText(score);

			viewHolder.scoreValue.setTypeface(SchooxUtils.typeface);
			// The points arrive as strings, and the literal text "null" on either side means there
			// is no score, so the value shows a dash. Otherwise, for example, 8 of 10 points with
			// a score of 80 gives "8/10 - 80%".
			if (!course.getPointsAll().equalsIgnoreCase("null") && !course.getPointsGet().equalsIgnoreCase("null")) {
				viewHolder.scoreValue.setVisibility(View.VISIBLE);
				viewHolder.scoreValue.setText(course.getPointsGet() + "/" + course.getPointsAll() + " - " + course.getScore() + "%");
			} else {
				viewHolder.scoreValue.setText("-");
			}

			viewHolder.attemptsCount.setText(String.valueOf(course.getAttempts()));

			viewHolder.resultText.setText(course.getStatusText());
			// Status "1" gets the done icon and the positive colour, and "-1" gets the failed icon
			// and the negative colour; any other status hides the icon and the text but keeps
			// their space.
			if (course.getStatus().equals("1")) {
				viewHolder.resultIcon.setVisibility(View.VISIBLE);
				viewHolder.resultText.setVisibility(View.VISIBLE);
				viewHolder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.status_done));
				viewHolder.resultText.setTextColor(ContextCompat.getColor(context, ColorIds.positive_status));
			} else if (course.getStatus().equals("-1")) {
				viewHolder.resultIcon.setVisibility(View.VISIBLE);
				viewHolder.resultText.setVisibility(View.VISIBLE);
				viewHolder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.status_failed));
				viewHolder.resultText.setTextColor(ContextCompat.getColor(context, ColorIds.negative_status));
			} else {
				viewHolder.resultIcon.setVisibility(View.INVISIBLE);
				viewHolder.resultText.setVisibility(View.INVISIBLE);
			}
		}
		// A new listener is set on each bind, so a click acts on the exam this row shows now, not
		// on one the holder displayed earlier.
		viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goToAttemps = new Intent(context, Activity_ExamAttempts.class);
				goToAttemps.putExtra("examId", course.getId());
				goToAttemps.putExtra("myDashboard", myDashboard);
				goToAttemps.putExtra("userId", userId);
				// passScore and pointsAll come from the exam's pass score and full score, not from
				// the points shown in the row.
				goToAttemps.putExtra("passScore", course.getPassScore());
				goToAttemps.putExtra("pointsAll", course.getFullScore());
				context.startActivity(goToAttemps);
			}
		});
	}

	@Override
	public ExamAttemptViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(context).inflate(core.schoox.R.layout.job_exam_attempt_item, viewGroup, false);
		return new ExamAttemptViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The row's views are looked up once when the row is inflated and reused on every bind.
	 */
	public class ExamAttemptViewHolder extends RecyclerView.ViewHolder {

		int position;
		TextView titleView, attemptLabel, attemptValue, resultText, attemptsCount, scoreLabel, scoreValue;
		ImageView resultIcon, iconView;
		LinearLayout detailsLayout, actionLayout, rootLayout;

		public ExamAttemptViewHolder(View view) {
			super(view);

			rootLayout = (LinearLayout) view.findViewById(ViewIds.root_layout);
			titleView = (TextView) view.findViewById(ViewIds.title);
			attemptLabel = (TextView) view.findViewById(ViewIds.attempt_label);
			attemptValue = (TextView) view.findViewById(ViewIds.attempt_value);
			resultIcon = (ImageView) view.findViewById(ViewIds.status_icon);
			resultText = (TextView) view.findViewById(ViewIds.status_text);
			attemptsCount = (TextView) view.findViewById(ViewIds.attempts_count);
			iconView = (ImageView) view.findViewById(ViewIds.icon);
			scoreLabel = (TextView) view.findViewById(ViewIds.score_label);
			scoreValue = (TextView) view.findViewById(ViewIds.score_value);

			detailsLayout = (LinearLayout) view.findViewById(ViewIds.content_layout);
			actionLayout = (LinearLayout) view.findViewById(ViewIds.divider);

		}
	}
}
