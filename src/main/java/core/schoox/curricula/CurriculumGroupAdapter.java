/*
 * Shows a curriculum's steps as collapsible groups in a paged RecyclerView, and each group holds a
 * nested vertical list built by CurriculumItemAdapter. On each bind, the step's flags set the
 * header label, icon and progress. The same isFinished and isMandatory flags also tell the child
 * adapter which of its three lists to show. Expansion state is stored in each step through
 * setHidden, so a rebind restores it. setEnrolled and setPrerequisitesMet store a flag and rebind
 * every group, which rebuilds each child adapter with the new value.
 */
package core.schoox.curricula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class CurriculumGroupAdapter extends LoadMoreAdapter<CurriculumStep> {

	/**
	 * Receives the adapter position when a collapsed group is opened by a header tap. It is not
	 * called when a group closes.
	 */
	public interface GroupExpandListener {
		void onGroupOpened(int position);
	}

	private CurriculumDetailFragment2.CurriculumCourseListener itemListener;
	private ArrayList<CurriculumStep> groups;
	private Context context;
	private Curriculum fragment;
	private int enrollmentStatus;
	private Application_Schoox app;
	private SchooxActivity activity;
	private GroupExpandListener expandListener;
	/**
	 * Both flags go to every child adapter built in bindItemViewHolder, so a change only reaches
	 * the items after a rebind.
	 */
	private boolean prerequisitesMet = true;
	private boolean enrolled = false;


	public CurriculumGroupAdapter(final RecyclerView recyclerView,
								  final List<CurriculumStep> groups,
								  Curriculum fragment, int enrollmentStatus, Application_Schoox app, LoadMoreListView.LoadMoreListener loadMoreListener,
								  CurriculumDetailFragment2.CurriculumCourseListener listener, SchooxActivity activity, GroupExpandListener expandListener) {
		super(recyclerView, groups, loadMoreListener);
		this.context = recyclerView.getContext();
		// The list passed in must be an ArrayList, or this cast throws ClassCastException.
		this.groups = (ArrayList<CurriculumStep>) groups;
		this.fragment = fragment;
		this.enrollmentStatus = enrollmentStatus;
		this.app = app;
		this.itemListener = listener;
		this.activity = activity;
		this.expandListener = expandListener;
	}


	@Override
	public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final GroupViewHolder group = (GroupViewHolder) holder;
		group.titleView.setTypeface(SchooxUtils.typeface);
		group.percentView.setTypeface(SchooxUtils.typeface);

		CurriculumStep curriculumStep = groups.get(position);

		// A step whose isHidden() is true gets its child list shown and the expanded icon. The
		// header click stores the state the same way.
		group.childList.setVisibility(curriculumStep.isHidden() ? View.VISIBLE : View.GONE);
		group.expandIcon.setImageDrawable(curriculumStep.isHidden() ?
				ContextCompat.getDrawable(context, DrawableIds.ic_group_expanded) :
				ContextCompat.getDrawable(context, DrawableIds.ic_group_collapsed));

		// The header matches what the child adapter will show. A finished step lists courses, with
		// "Courses" as the title if it is unlocked and its own title otherwise. An unfinished
		// mandatory step lists polls, and any other step lists events. Only the courses case shows
		// progress.
		if (curriculumStep.isFinished()) {
			if (curriculumStep.isUnlocked()) {
				group.titleView.setText(SchooxUtils.translate("Courses"));
				group.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_courses));
			} else {
				group.titleView.setText(curriculumStep.getTitle());
				group.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_step));
			}
			group.progressBar.setVisibility(View.VISIBLE);
			group.percentView.setVisibility(View.VISIBLE);
		} else {

			if (curriculumStep.isMandatory()) {
				group.titleView.setText(SchooxUtils.translate("Polls"));
				group.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_polls));
				group.progressBar.setVisibility(View.GONE);
				group.percentView.setVisibility(View.GONE);
			} else {
				group.titleView.setText(SchooxUtils.translate("Events"));
				group.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_events));
				group.progressBar.setVisibility(View.GONE);
				group.percentView.setVisibility(View.GONE);
			}
		}

		// The step order is used as the percentage for both views; for example, 40 gives the text
		// "40 %" and a bar at 40.
		group.percentView.setText(curriculumStep.getStepOrder() + " %");
		group.progressBar.setProgress(curriculumStep.getStepOrder());

		LinearLayoutManager mManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
		group.childList.setLayoutManager(mManager);
		// A fresh child adapter is built on every bind, so it always carries the current
		// enrollment status, prerequisitesMet and enrolled values.
		group.childList.setAdapter(new CurriculumItemAdapter(app, curriculumStep.getSessions(),
				curriculumStep.getCourses(), curriculumStep.getCards(),
				curriculumStep.isFinished(), curriculumStep.isMandatory(),
				enrollmentStatus, itemListener, activity, prerequisitesMet, enrolled));

		GridSpacingDecoration itemDecorator = new GridSpacingDecoration(1,
				SchooxUtils.dpToPxForContext(context, 4), true);
		// Holders are recycled, so without this check each rebind would stack another spacing
		// decoration and the gaps would grow.
		if (group.childList.getItemDecorationCount() == 0) {
			group.childList.addItemDecoration(itemDecorator);
		}


		// The listener uses the position captured at bind time, both to notify expandListener and
		// to find the step whose state it updates.
		group.headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is checked before toggling, so the callback fires only when the group
				// goes from collapsed to open.
				if (expandListener != null && group.childList.getVisibility() == View.GONE) {
					expandListener.onGroupOpened(position);
				}
				group.childList.setVisibility(group.childList.getVisibility() == View.VISIBLE ?
						View.GONE : View.VISIBLE);
				CurriculumStep step = groups.get(position);
				// Saving the new visibility in the step lets a later rebind of this position
				// restore the same expanded or collapsed state.
				step.setHidden(group.childList.getVisibility() == View.VISIBLE);
				if (group.childList.getVisibility() == View.VISIBLE)
					group.expandIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_group_expanded));
				else group.expandIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_group_collapsed));

			}
		});
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_curriculum_group,
				parent, false);

		return new GroupViewHolder(view);
	}

	public class GroupViewHolder extends RecyclerView.ViewHolder {
		LinearLayout headerLayout;
		ImageView typeIcon;
		ProgressBar progressBar;
		TextView titleView;
		TextView percentView;
		ImageView expandIcon;
		RecyclerView childList;
		FrameLayout contentFrame;
		View rootView;


		public GroupViewHolder(View v) {
			super(v);
			rootView = v;
			headerLayout = v.findViewById(ViewIds.group_header);
			typeIcon = v.findViewById(ViewIds.group_icon);
			progressBar = v.findViewById(ViewIds.group_progress);
			titleView = v.findViewById(ViewIds.group_title);
			percentView = v.findViewById(ViewIds.group_percent);
			contentFrame = v.findViewById(ViewIds.group_frame);
			expandIcon = v.findViewById(ViewIds.group_expand_icon);
			childList = v.findViewById(ViewIds.group_items);
		}

	}

	public void setEnrolled(boolean enrolled) {
		this.enrolled = enrolled;
		// A full rebind is what pushes the new flag into the nested adapters, since each one is
		// rebuilt on bind.
		notifyDataSetChanged();
	}

	public void setPrerequisitesMet(boolean prerequisitesMet) {
		this.prerequisitesMet = prerequisitesMet;
		notifyDataSetChanged();
	}
}
