/*
 * Binds questionnaires to rows that show the title and an answered or not-answered state. The
 * icon, the text and the colour are all chosen from the questionnaire's status. The adapter
 * renders the list it was given, held by reference.
 */
package core.schoox.dashboard.employees.course_steps;

import android.content.Context;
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
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder> {

	private View.OnClickListener placeholderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private Context context;
	private List<Poll> items;

	public QuestionsAdapter(Context context, List<Poll> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public void onBindViewHolder(QuestionViewHolder viewHolder, int position) {
		Poll questionnaire = items.get(position);
		// The divider is hidden on the last row only; every other row sets it visible again,
		// because holders are recycled.
		if (position == items.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		viewHolder.position = position;
		viewHolder.titleView.setTypeface(SchooxUtils.typeface);
		viewHolder.titleView.setText(questionnaire.getTitle());
		// Only status 0 counts as not answered and gets the pending icon and the negative colour.
		// Every other value, including negatives, shows as answered in the positive colour.
		if (questionnaire.getStatus() == 0) {
			viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.status_pending));
			viewHolder.statusText.setText(SchooxUtils.translate("Not answered yet"));
			viewHolder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.negative_status));
		} else {
			viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.status_done));
			viewHolder.statusText.setText(SchooxUtils.translate("Answered"));
			viewHolder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.positive_status));
		}
		viewHolder.statusText.setTypeface(SchooxUtils.typeface);
	}

	@Override
	public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(context).inflate(core.schoox.R.layout.course_questionnaire_item, viewGroup, false);
		return new QuestionViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The row's views are looked up once when the row is inflated; each bind only updates them.
	 */
	public class QuestionViewHolder extends RecyclerView.ViewHolder {
		LinearLayout contentLayout;
		int position;
		TextView titleView, statusText;
		ImageView iconView;
		LinearLayout divider;

		public QuestionViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(ViewIds.status_icon);
			titleView = (TextView) view.findViewById(ViewIds.title);
			statusText = (TextView) view.findViewById(ViewIds.status_text);
			contentLayout = (LinearLayout) view.findViewById(ViewIds.content_layout);
			divider = (LinearLayout) view.findViewById(ViewIds.divider);
		}
	}
}
