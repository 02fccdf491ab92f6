/*
 * Binds prerequisite items into rows of a load-more RecyclerView list. Each row is styled as an
 * event, a course or a curriculum depending on the item's icon or type. That choice decides the
 * placeholder image, the type label and colour, and whether the progress bar, event details and
 * action view show. Taps go through one shared click listener that reads the row position from the
 * view tag and passes the item to the ItemClickListener. updateProgress changes one item in place
 * and redraws the list.
 */
package core.schoox.prerequisites;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class PrerequisitesAdapter extends LoadMoreAdapter<Prerequisite> {
	protected interface ItemClickListener {
		void onItemClick(Prerequisite prerequisite);
	}

	/**
	 * The same list object passed to the base class, cast to ArrayList, so callers must pass an
	 * ArrayList or the constructor throws ClassCastException.
	 */
	private ArrayList<Prerequisite> items2;
	private ItemClickListener listener;
	private Context context;
	private boolean canOpen;
	/**
	 * canOpen and readOnly only affect the action view of course rows.
	 */
	private boolean readOnly;

	/**
	 * listener goes to the base class for load-more; listener2 receives item taps.
	 */
	public PrerequisitesAdapter( RecyclerView recyclerView, List<Prerequisite> data, LoadMoreListView.LoadMoreListener listener, ItemClickListener listener2, boolean canOpen, boolean readOnly) {
		super(recyclerView, data, listener);

		context = recyclerView.getContext();
		items2 = (ArrayList<Prerequisite>) data;
		this.listener = listener2;
		this.canOpen = canOpen;
		this.readOnly = readOnly;
	}

	/**
	 * Fills the details line with the event's date range.
	 */
	private void bindDateRange(ViewHolder holder, Prerequisite event) {
		holder.detailsText.setText(SchooxUtils.formatDateRange(event.getStartTime(), event.getEndTime(), event.isShowHour(), event.isSameDate()));

	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;

		// Only the last row shows the bottom divider: with five items, that is position 4.
		int lastItemIndex = items2.size() - 1;

		if (position == lastItemIndex) {
			holder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			holder.bottomDivider.setVisibility(View.GONE);
		}

		// Tag and listener are set on every bind because a recycled view may hold another row's
		// position, or a null listener left by an event row without a link.
		holder.rootView.setTag(position);
		holder.rootView.setOnClickListener(clickListener);

		Prerequisite prerequisite = items2.get(position);
		int defaultImageId;

		holder.titleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
		holder.detailsText.setTypeface(SchooxUtils.typeface);

		holder.titleText.setText(prerequisite.getTitle());

		// Either icon or type may mark a row as an event, and this check runs first, so an item
		// with icon Course and type Event is drawn as an event.
		if ((prerequisite.getIcon() != null && prerequisite.getIcon().equalsIgnoreCase("Event"))
				|| (prerequisite.getType() != null && prerequisite.getType().equalsIgnoreCase("Event"))) {
			holder.progressBar.setVisibility(View.GONE);
			holder.eventLayout.setVisibility(View.VISIBLE);

			defaultImageId = DrawableIds.coursePlaceholder;

			// Any context other than iltEvents is shown as a live session.
			if (prerequisite.getContext().equals("iltEvents")) {
				holder.typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.inClassTrainingIcon, 0, 0, 0);

				String type = SchooxUtils.translate("In-Class Training");

				// A bundle gets the multiple-offer text appended after a space.
				if (prerequisite.isBundle()) {
					type = String.format("%s %s", type, SchooxUtils.translate("- Multiple Offer"));
				}

				holder.typeText.setText(type);
			} else {
				holder.typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.liveSessionIcon, 0, 0, 0);

				String type = SchooxUtils.translate("Live Session");

				if (prerequisite.isBundle()) {
					type = String.format("%s %s", type, SchooxUtils.translate("- Multiple Offer"));
				}

				holder.typeText.setText(type);
			}

			// Events without a link cannot be opened
			if (prerequisite.getUrl().equals("#")) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.rootView.setOnClickListener(null);
			} else {
				holder.actionView.setVisibility(View.GONE);
			}

			holder.typeText.setTextColor(ContextCompat.getColor(context, ColorIds.eventTypeColor));

			bindDateRange(holder, prerequisite);
		} else if ((prerequisite.getIcon() != null && prerequisite.getIcon().equalsIgnoreCase("Course"))
				|| (prerequisite.getType() != null && prerequisite.getType().equalsIgnoreCase("Course"))) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.eventLayout.setVisibility(View.GONE);

			defaultImageId = DrawableIds.coursePlaceholder;

			holder.typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.courseIcon, 0, 0, 0);
			holder.typeText.setText(SchooxUtils.translate("Course"));

			// Shown only when the list is editable, opening is allowed and the user is not
			// enrolled; a read-only list hides it for every course.
			holder.actionView.setVisibility((!readOnly && canOpen && !prerequisite.isEnrolled()) ? View.VISIBLE : View.GONE);

			holder.typeText.setTextColor(ContextCompat.getColor(context, ColorIds.typeColor));
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.eventLayout.setVisibility(View.GONE);

			defaultImageId = DrawableIds.curriculumPlaceholder;

			holder.typeText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.curriculumIcon, 0, 0, 0);
			holder.typeText.setText(SchooxUtils.translate("Curriculum"));

			holder.actionView.setVisibility(View.GONE);

			holder.typeText.setTextColor(ContextCompat.getColor(context, ColorIds.typeColor));
		}

		// Set for every row, events included, even though their bar is hidden.
		holder.progressBar.setProgress(prerequisite.getProgress());

		// Picasso shows the placeholder chosen by the branch above until the image loads.
		Picasso.get()
				.load(prerequisite.getImage())
				.placeholder(defaultImageId)
				.into(holder.photo);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		View trainingPlanItemView = inflater.inflate(LayoutIds.prerequisiteItem, parent, false);

		return new ViewHolder(trainingPlanItemView);
	}

	/**
	 * One instance serves all rows; it does nothing when no item listener was given.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				int position = (int) v.getTag();

				Prerequisite prerequisite = items2.get(position);

				listener.onItemClick(prerequisite);
			}
		}
	};

	/**
	 * Replaces only this adapter's own reference, not the list given to the base class, and does
	 * not redraw; the cast requires an ArrayList.
	 */
	public void setItems(List<Prerequisite> data) {
		items2 = (ArrayList<Prerequisite>) data;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		RoundedImageView photo;
		ImageView icon;
		TextView detailsText;
		TextView titleText;
		ProgressBar progressBar;
		View dividerView;
		View bottomDivider;
		View actionView;
		TextView typeText;
		RelativeLayout eventLayout;

		public ViewHolder(View view) {
			super(view);

			rootView = view;

			photo = (RoundedImageView) view.findViewById(ViewIds.photo);
			icon = (ImageView) view.findViewById(ViewIds.icon);
			detailsText = (TextView) view.findViewById(ViewIds.detailsText);
			titleText = (TextView) view.findViewById(ViewIds.titleText);
			progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
			dividerView = (View) view.findViewById(ViewIds.divider);
			bottomDivider = (View) view.findViewById(ViewIds.bottomDivider);
			actionView = (View) view.findViewById(ViewIds.actionView);
			typeText = (TextView) view.findViewById(ViewIds.typeText);
			eventLayout = (RelativeLayout) view.findViewById(ViewIds.eventLayout);
		}
	}

	/**
	 * Changes the item's progress in place and redraws the whole list; index must be within
	 * items2.
	 */
	public void updateProgress(int index, int progress) {
		Prerequisite prerequisite = items2.get(index);
		prerequisite.setProgress(progress);

		notifyDataSetChanged();
	}
}
