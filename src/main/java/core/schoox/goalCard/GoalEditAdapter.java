/*
 * Shows one editable list of goal resources, files, links or courses, chosen by the editType
 * string fixed at construction. getItemCount and getItemViewType both switch on that string, so
 * every row shares a single view type and only the matching list is counted and bound, even though
 * setItems replaces all three. Row taps and remove taps are passed to the EditActionListener; the
 * adapter never changes its lists itself, so a host that removes an item has to call setItems
 * again for the row to go.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.goalListing.Attachment;
import core.schoox.goalListing.CourseLink;
import core.schoox.goalListing.GoalLink;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

/**
 * Adapter that renders editable goal resource items (files, links, or courses)
 * in a RecyclerView with remove and click actions.
 */
public class GoalEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * ViewHolder for a goal course-link row (edit mode).
	 */
	public class CourseViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout row;
		private RoundedImageView thumbnail;
		private TextView titleView;
		private ImageView removeButton;

		public CourseViewHolder(View itemView) {
			super(itemView);

			row = itemView.findViewById(ViewIds.rowMain);
			thumbnail = itemView.findViewById(ViewIds.ivThumb);
			titleView = itemView.findViewById(ViewIds.tvText);
			removeButton = itemView.findViewById(ViewIds.ivRemove);
		}
	}
	/**
	 * ViewHolder for a goal link row (edit mode).
	 */
	public class LinkViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout row;
		private TextView titleView;
		private ImageView removeButton;

		public LinkViewHolder(View itemView) {
			super(itemView);

			row = itemView.findViewById(ViewIds.rowMain);
			titleView = itemView.findViewById(ViewIds.tvTitle);
			removeButton = itemView.findViewById(ViewIds.ivRemoveLink);
		}
	}

	/**
	 * ViewHolder for a goal file row (edit mode).
	 */
	public class FileViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout row;
		private TextView titleView;
		private ImageView removeButton;

		public FileViewHolder(View itemView) {
			super(itemView);

			row = itemView.findViewById(ViewIds.rowMain);
			titleView = itemView.findViewById(ViewIds.tvFileText);
			removeButton = itemView.findViewById(ViewIds.ivRemoveFile);
		}
	}

	/**
	 * Only the list named by editType is read; the other two are kept but never shown.
	 */
	private ArrayList<Attachment> fileItems;
	private ArrayList<CourseLink> courseItems;

	private ArrayList<GoalLink> linkItems;

	private EditActionListener listener;

	/**
	 * One of "edit_files", "edit_links" or "edit_courses"; any other value gives an empty list.
	 */
	private String editType;

	GoalEditAdapter(String editType, EditActionListener listener) {
		fileItems = new ArrayList<>();
		linkItems = new ArrayList<>();
		courseItems = new ArrayList<>();
		this.editType = editType;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null editType makes this string switch throw a NullPointerException.
		switch (editType) {
			case "edit_files":
				return fileItems.size();
			case "edit_links":
				return linkItems.size();
			case "edit_courses":
				return courseItems.size();
		}
		// An unknown editType gives zero rows, so the -1 view type below never reaches
		// onCreateViewHolder.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on editType, not on position: files 0, links 1, courses 2.
		switch (editType) {
			case "edit_files":
				return 0;
			case "edit_links":
				return 1;
			case "edit_courses":
				return 2;
		}
		return -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Context context = holder.itemView.getContext();
		if (holder instanceof FileViewHolder) {
			final Attachment attachment = fileItems.get(position);

			FileViewHolder fvh = (FileViewHolder) holder;

			// A selected attachment shows progress after its name, for example name "notes.pdf"
			// with index 40 reads "notes.pdf...40%".
			fvh.titleView.setText(attachment.isSelected() ? attachment.getFileName() + "..." + attachment.getIndex() + "%" : attachment.getFileName());
			fvh.row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps are ignored while the attachment is selected, that is while progress is
					// shown.
					if (!attachment.isSelected()) listener.onFileClicked(attachment);
				}
			});
			// INVISIBLE rather than GONE keeps the icon's space in the row whether or not the item
			// can be removed.
			fvh.removeButton.setVisibility(attachment.isCanEdit() ? View.VISIBLE : View.INVISIBLE);
			fvh.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removal is left to the listener; the row stays until the host passes new
					// lists to setItems.
					listener.onFileRemoved(attachment);
				}
			});
		} else if (holder instanceof LinkViewHolder) {
			final GoalLink link = linkItems.get(position);

			LinkViewHolder lvh = (LinkViewHolder) holder;
			lvh.titleView.setText(link.getLink());
			lvh.row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onLinkClicked(link);
				}
			});
			lvh.removeButton.setVisibility(link.isCanEdit() ? View.VISIBLE : View.INVISIBLE);
			lvh.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onLinkRemoved(link);
				}
			});
		} else if (holder instanceof CourseViewHolder) {
			final CourseLink course = courseItems.get(position);

			CourseViewHolder cvh = (CourseViewHolder) holder;
			cvh.titleView.setText(course.getCourseTitle());
			// Picasso shows the default course image until the thumbnail loads into the view.
			com.squareup.picasso.Picasso.get()
				.load(course.getImage())
				.placeholder(DrawableIds.courseDefaultImage)
				.into(cvh.thumbnail);
			cvh.row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onCourseClicked(course);
				}
			});
			// Same rule as files and links: the remove icon keeps its space when the course cannot
			// be removed.
			cvh.removeButton.setVisibility(course.isCanEdit() ? View.VISIBLE : View.INVISIBLE);
			cvh.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onCourseRemoved(course);
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;
		switch (viewType) {
			case 0: {
				// Views are inflated without a parent; type 0 gives file rows, 1 link rows and 2
				// course rows.
				view = inflater.inflate(LayoutIds.itemEditFile, null);
				FileViewHolder fvh = new FileViewHolder(view);
				holder = fvh;
				break;
			}
			case 1: {
				view = inflater.inflate(LayoutIds.itemEditLink, null);
				LinkViewHolder lvh = new LinkViewHolder(view);
				holder = lvh;
				break;
			}
			case 2: {
				view = inflater.inflate(LayoutIds.itemEditCourse, null);
				CourseViewHolder cvh = new CourseViewHolder(view);
				holder = cvh;
				break;
			}
		}
		return holder;
	}

	/**
	 * Replaces all item lists and notifies dataset changed.
	 */
	public void setItems(ArrayList<Attachment> fileItems, ArrayList<GoalLink> linkItems, ArrayList<CourseLink> courseItems) {
		// Lists are kept by reference, and the one matching editType must not be null, since
		// getItemCount reads its size.
		this.fileItems = fileItems;
		this.linkItems = linkItems;
		this.courseItems = courseItems;

		// Rebinds everything, as the active list may have changed completely.
		notifyDataSetChanged();
	}

	/**
	 * Click callbacks open an item; removed callbacks come from the remove icons.
	 */
	public interface EditActionListener {
		void onLinkClicked(GoalLink link);
		void onFileClicked(Attachment attachment);
		void onCourseClicked(CourseLink course);
		void onFileRemoved(Attachment attachment);
		void onLinkRemoved(GoalLink link);
		void onCourseRemoved(CourseLink course);
	}
}
