/*
 * Binds a member's exam list to a RecyclerView, with an optional footer row after the last exam.
 * getItemViewType gives exam rows type 0 and the footer type 1, and onCreateViewHolder inflates
 * the matching layout and holder. Binding fills the title, status, best score, points and photo
 * from each Exam and its general data. A tap on a row opens Activity_ExamAttempts with that exam's
 * id and scores.
 */
package core.schoox.dashboard.employees.member.exams;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.exams.Activity_ExamAttempts;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class ExamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ExamListener listener;
	/**
	 * setExams must be called before the list is laid out, because getItemCount reads the size of
	 * this list.
	 */
	private List<Exam> exams;
	private boolean showFooter;
	private boolean myDashboard;
	private long userId;

	public ExamsAdapter(Context context, long userId, boolean myDashboard, ExamListener listener) {
		this.context = context;
		this.listener = listener;
		this.userId = userId;
		this.myDashboard = myDashboard;
	}

	public boolean isShowFooter() {
		return showFooter;
	}

	public void setExams(List<Exam> exams) {
		this.exams = exams;
		notifyDataSetChanged();
	}

	/**
	 * Unlike setExams, this does not notify the adapter. The footer row appears or disappears only
	 * after the next notify.
	 */
	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	@Override
	public int getItemCount() {
		// For example, 10 exams with the footer on give 11 rows: positions 0 to 9 are exams and
		// position 10 is the footer.
		return exams.size() + (showFooter ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// While showFooter is true the footer is an extra row after the last exam.
		return showFooter && position == getItemCount() - 1 ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The footer holder needs no binding, so only exam rows are filled.
		if (holder instanceof ExamViewHolder) {
			ExamViewHolder examHolder = (ExamViewHolder) holder;
			// The tap passes the exam id, the dashboard flag, the member id, and the general score
			// and points as extras.
			examHolder.row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Activity_ExamAttempts.class);
					intent.putExtra("examId", exams.get(position).getId());
					intent.putExtra("myDashboard", myDashboard);
					intent.putExtra("userId", userId);
					intent.putExtra("passScore", exams.get(position).getGeneral().getScore());
					intent.putExtra("pointsAll", exams.get(position).getGeneral().getPoints());
					context.startActivity(intent);
				}
			});
			examHolder.title.setText(exams.get(position).getName());
			examHolder.title.setTypeface(SchooxUtils.typeface);

			examHolder.statusLabel.setText(SchooxUtils.translate("Status:"));
			examHolder.statusLabel.setTypeface(SchooxUtils.typeface);

			String status;
			// Status "1" shows the status text in the passed colour. "-1" shows the status text in
			// the default colour. Any other value shows the no-attempts text in the default
			// colour.
			if (exams.get(position).getGeneral().getStatus().equals("1")) {
				examHolder.status.setTextColor(context.getResources().getColor(ColorIds.statusPassed));
				status = exams.get(position).getGeneral().getStatusText();
			} else {
				examHolder.status.setTextColor(context.getResources().getColor(ColorIds.statusDefault));
				if (exams.get(position).getGeneral().getStatus().equals("-1")) {
					status = exams.get(position).getGeneral().getStatusText();
				} else
					status = exams.get(position).getNoAttemptsStatus();
			}
			examHolder.status.setText(status);
			examHolder.status.setTypeface(SchooxUtils.typeface);

			examHolder.bestScoreLabel.setText(SchooxUtils.translate("Best Score:"));
			examHolder.bestScoreLabel.setTypeface(SchooxUtils.typeface);
			examHolder.bestScore.setText(exams.get(position).getGeneral().getScore());
			examHolder.bestScore.setTypeface(SchooxUtils.typeface);

			examHolder.pointsLabel.setText(SchooxUtils.translate("Points:"));
			examHolder.pointsLabel.setTypeface(SchooxUtils.typeface);
			examHolder.points.setText(exams.get(position).getGeneral().getPoints());
			examHolder.points.setTypeface(SchooxUtils.typeface);

			// The placeholder shows while the photo loads and stays if loading fails.
			Picasso.get().load(exams.get(position).getPhoto()).placeholder(DrawableIds.examPlaceholder).error(DrawableIds.examPlaceholder)
					.into(examHolder.photo);

			// The bottom divider shows only on the last exam row and the top divider only on the
			// first. With a single exam, both show.
			if (position == exams.size() - 1) {
				examHolder.bottomDivider.setVisibility(View.VISIBLE);
			} else {
				examHolder.bottomDivider.setVisibility(View.GONE);
			}

			if (position == 0) {
				examHolder.topDivider.setVisibility(View.VISIBLE);
			} else {
				examHolder.topDivider.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 0 inflates the exam row layout. Any other type inflates the footer layout.
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.examItem : LayoutIds.listFooter, parent, false);

		return viewType == 0 ? new ExamViewHolder(view) : new FooterViewHolder(view);
	}

	public interface ExamListener {
	}

	public class ExamViewHolder extends RecyclerView.ViewHolder {
		View row;
		ImageView photo;
		TextView title;
		TextView bestScoreLabel;
		TextView bestScore;
		TextView pointsLabel;
		TextView points;
		TextView statusLabel;
		TextView status;
		LinearLayout topDivider;
		LinearLayout bottomDivider;

		public ExamViewHolder(View view) {
			super(view);
			row = view.findViewById(ViewIds.examRow);
			photo = (ImageView) view.findViewById(ViewIds.examPhoto);
			title = (TextView) view.findViewById(ViewIds.examTitle);
			bestScoreLabel = (TextView) view.findViewById(ViewIds.examBestScoreLabel);
			bestScore = (TextView) view.findViewById(ViewIds.examBestScore);
			pointsLabel = (TextView) view.findViewById(ViewIds.examPointsLabel);
			points = (TextView) view.findViewById(ViewIds.examPoints);
			statusLabel = (TextView) view.findViewById(ViewIds.examStatusLabel);
			status = (TextView) view.findViewById(ViewIds.examStatus);
			topDivider = (LinearLayout) view.findViewById(ViewIds.examTopDivider);
			bottomDivider = (LinearLayout) view.findViewById(ViewIds.examBottomDivider);
		}

	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {

		public FooterViewHolder(View view) {
			super(view);
		}
	}
}
