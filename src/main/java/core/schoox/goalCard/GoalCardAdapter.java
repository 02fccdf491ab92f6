/*
 * Lists goals in a RecyclerView, optionally followed by one loading row at the end. The loading
 * flag adds that row to the count and marks the last position as view type 1, which
 * onCreateViewHolder inflates as a loading layout; type 0 rows bind a GoalItem from items.
 * setLoading only changes the flag, so the row appears or disappears at the next notification,
 * such as the one setItems sends. Edit, delete and sign-off taps are passed to the
 * GoalCardListener given at construction.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * Adapter for rendering goal items and loading state in a RecyclerView.
 */
public class GoalCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Caches each view of a goal row once, so binding does no lookups.
	 */
	public class GoalViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView descriptionView;
		private TextView dueLabel;
		private TextView dueDateView;
		private TextView statusView;
		private TextView completedDateView;
		private TextView editLabel;
		private TextView deleteLabel;
		private ImageView signOffIcon;
		private RelativeLayout editButton;
		private RelativeLayout deleteButton;
		private LinearLayout editContainer;
		private LinearLayout deleteContainer;

		public GoalViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(ViewIds.tvGoalTitle);
			descriptionView = itemView.findViewById(ViewIds.tvDescription);
			dueLabel = itemView.findViewById(ViewIds.tvDueLabel);
			dueDateView = itemView.findViewById(ViewIds.tvDueDate);
			statusView = itemView.findViewById(ViewIds.tvStatus);
			completedDateView = itemView.findViewById(ViewIds.tvCompletedDate);
			editLabel = itemView.findViewById(ViewIds.tvEditLabel);
			deleteLabel = itemView.findViewById(ViewIds.tvDeleteLabel);
			signOffIcon = itemView.findViewById(ViewIds.ivSignOff);
			editButton = itemView.findViewById(ViewIds.rlEdit);
			deleteButton = itemView.findViewById(ViewIds.rlDelete);
			editContainer = itemView.findViewById(ViewIds.llEdit);
			deleteContainer = itemView.findViewById(ViewIds.llDelete);
		}
	}
	/**
	 * Holds the loading row, which needs no binding.
	 */
	public class LoadingViewHolder extends RecyclerView.ViewHolder {

		public LoadingViewHolder(View itemView) {
			super(itemView);

		}
	}
	private boolean loading;

	private ArrayList<GoalItem> items;

	private GoalCardListener listener;

	/**
	 * Creates a new adapter with a listener for item actions.
	 */
	GoalCardAdapter(GoalCardListener listener) {
		items = new ArrayList<>();
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// For example 5 goals with loading on give 6 rows, the last being the loading row.
		return items.size() + (loading ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// With 5 goals and loading on, only position 5 is type 1; with loading off every position
		// is type 0.
		return loading && position == getItemCount() - 1 ? 1 : 0;
	}

	/**
	 * Returns whether the loading indicator is currently visible.
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Replaces the adapter items and notifies dataset change.
	 */
	public void setItems(ArrayList<GoalItem> items) {
		// The list is kept as given rather than copied, so later changes by the caller show at the
		// next bind.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Enables or disables the trailing loading row.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The loading row has nothing to bind.
		if (holder instanceof GoalViewHolder) {
			final GoalItem item = items.get(position);
			Context context = holder.itemView.getContext();
			GoalViewHolder gh = (GoalViewHolder) holder;
			gh.titleView.setText(item.getTitle());
			// An empty value or the text "null" in any case counts as absent: the description is
			// blanked and the due date shows "-".
			gh.descriptionView.setText("".equalsIgnoreCase(item.getDescription()) || "null".equalsIgnoreCase(item.getDescription()) ? "" : item.getDescription());
			gh.dueDateView.setText("".equalsIgnoreCase(item.getDueDate()) || "null".equalsIgnoreCase(item.getDueDate()) ? "-" : item.getDueDate());

			gh.dueLabel.setText(SchooxUtils.translate("Due:"));
			gh.editLabel.setText(SchooxUtils.translate("Edit"));
			gh.deleteLabel.setText(SchooxUtils.translate("Delete"));

			// Delete visibility also follows canEdit; there is no separate delete permission.
			gh.editContainer.setVisibility(item.isCanEdit() ? View.VISIBLE : View.GONE);
			gh.deleteContainer.setVisibility(item.isCanEdit() ? View.VISIBLE : View.GONE);

			// Any completed value other than empty or "null" marks the goal completed and is shown
			// as its date; otherwise it is pending.
			if (!"".equalsIgnoreCase(item.getCompleted()) && !"null".equalsIgnoreCase(item.getCompleted())) {
				gh.signOffIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.icCompleted));

				gh.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorIds.colorCompleted));

				gh.statusView.setText(SchooxUtils.translate("Completed:"));

				gh.completedDateView.setText(item.getCompleted());

				gh.statusView.setVisibility(View.VISIBLE);
				gh.completedDateView.setVisibility(View.VISIBLE);

			} else {
				gh.signOffIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.icPending));

				// Clears a date left by a recycled row that last showed a completed goal.
				gh.completedDateView.setText("");

				gh.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorIds.colorPending));

				gh.statusView.setText(SchooxUtils.translate("Pending"));

				gh.statusView.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the date's space in the row, unlike GONE.
				gh.completedDateView.setVisibility(View.INVISIBLE);
			}

			// Listeners are reset on every bind so a recycled row acts on its current item.
			gh.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onEdit(item);
				}
			});
			gh.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the position captured when this row was bound.
					listener.onDelete(item, position);
				}
			});

			// The icon is shown and tappable only when the user may sign off; otherwise it is
			// removed from the layout.
			if (item.isCanSignOff()) {
				gh.signOffIcon.setVisibility(View.VISIBLE);
				gh.signOffIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onSignOff(item);
					}
				});
			} else gh.signOffIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Type 0 inflates a goal row and any other type a loading row.
		View view = inflater.inflate(viewType == 0 ? LayoutIds.itemGoal : LayoutIds.itemLoading, null);
		holder = viewType == 0 ? new GoalViewHolder(view) : new LoadingViewHolder(view);
		return holder;
	}

	public interface GoalCardListener {
		void onEdit(GoalItem item);
		void onDelete(GoalItem item, int position);

		void onSignOff(GoalItem item);
	}
}
