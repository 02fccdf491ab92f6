/*
 * Renders the items inside one curriculum group as courses, polls or events, chosen by two flags,
 * with a view type and holder for each. getItemViewType maps the flags, the enrollment status and
 * the event count to types 0–4. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it and decides whether the lock overlay covers the item. A tap on an item
 * goes through itemClickListener, which decodes the kind and position from the container tag and
 * calls the matching listener method. A tap on a lock overlay goes through stepClickListener,
 * which shows a dialog explaining why the item is locked.
 */
package core.schoox.curricula;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.Course;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.QuizSummary;
import core.schoox.course_card.SelectionItem;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CurriculumItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The progress argument picks one of two variants: the progress bar is shown and the enroll
	 * button hidden, or the other way round. Date, material, badge and action views start hidden,
	 * and the bind step reveals them as needed.
	 */
	private static class CourseViewHolder extends RecyclerView.ViewHolder {
		ImageView dateBadge, dateIcon;
		TextView dateView;
		RelativeLayout materialLayout;
		TextView materialLabel, materialText;
		Button enrollButton;
		ProgressBar progressBar;
		ViewGroup container;
		ImageView thumbnail;
		TextView titleView;
		TextView stepsView;
		View footer;
		TextView subtitleView;

		CourseViewHolder(View v, boolean progress) {
			super(v);
			this.container = v.findViewById(ViewIds.item_container);
			this.thumbnail = v.findViewById(ViewIds.course_image);
			this.titleView = v.findViewById(ViewIds.course_title);
			this.stepsView = v.findViewById(ViewIds.steps_count);
			this.stepsView.setTypeface(SchooxUtils.typeface);
			this.footer = v.findViewById(ViewIds.lock_overlay);
			// The lock_overlay view acts as the lock cover. Binding decides when it shows and
			// attaches stepClickListener to it.
			this.footer.setVisibility(View.GONE);
			this.subtitleView = v.findViewById(ViewIds.subtitle);
			this.subtitleView.setTypeface(SchooxUtils.typeface);
			this.enrollButton = v.findViewById(ViewIds.enroll_button);
			this.progressBar = v.findViewById(ViewIds.course_progress);
			if (progress) {
				v.findViewById(ViewIds.course_progress).setVisibility(View.VISIBLE);
				v.findViewById(ViewIds.enroll_button).setVisibility(View.GONE);
			} else {
				v.findViewById(ViewIds.course_progress).setVisibility(View.GONE);
				v.findViewById(ViewIds.enroll_button).setVisibility(View.VISIBLE);
			}

			v.findViewById(ViewIds.course_badge)
					.setVisibility(View.GONE);
			v.findViewById(ViewIds.course_actions).setVisibility(View.GONE);

			this.dateBadge = v.findViewById(ViewIds.date_badge);
			this.dateBadge.setVisibility(View.GONE);
			this.dateIcon = v.findViewById(ViewIds.date_icon);
			this.dateIcon.setVisibility(View.GONE);
			this.dateView = v.findViewById(ViewIds.date_text);
			this.dateView.setVisibility(View.GONE);
			materialLayout = v.findViewById(ViewIds.material_layout);
			this.materialLayout.setVisibility(View.GONE);

			materialLabel = v.findViewById(ViewIds.material_label);
			materialText = v.findViewById(ViewIds.material_text);
		}
	}

	/**
	 * The offer argument picks the icons: true gives the in-class training ones, false the live
	 * session ones. Details, status and action views are always hidden, and the content margins
	 * are cleared.
	 */
	private static class EventViewHolder extends RecyclerView.ViewHolder {
		ViewGroup container;
		TextView typeLabel;
		ImageView icon;
		TextView titleView;
		TextView subtitleView;
		View separator;
		LinearLayout contentLayout;

		public EventViewHolder(View v, boolean offer) {
			super(v);
			this.container = v.findViewById(ViewIds.item_container);
			this.typeLabel = v.findViewById(ViewIds.event_type);
			this.icon = v.findViewById(ViewIds.event_image);
			this.titleView = v.findViewById(ViewIds.event_title);
			this.subtitleView = v.findViewById(ViewIds.subtitle);
			this.titleView.setTypeface(SchooxUtils.typeface);
			this.subtitleView.setTypeface(SchooxUtils.typeface);
			this.separator = v.findViewById(ViewIds.lock_overlay);
			this.separator.setVisibility(View.GONE);

			if (!offer) {
				this.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_live_session_small, 0, 0, 0);
				this.icon.setImageResource(DrawableIds.ic_live_session);
			} else {
				this.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_in_class_training_small, 0, 0, 0);
				this.icon.setImageResource(DrawableIds.ic_in_class_training);
			}

			v.findViewById(ViewIds.event_details).setVisibility(View.GONE);
			v.findViewById(ViewIds.event_status).setVisibility(View.GONE);
			v.findViewById(ViewIds.event_actions).setVisibility(View.GONE);

			this.contentLayout = v.findViewById(ViewIds.event_content);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			// This assumes the content view sits in a RelativeLayout; any other parent type would
			// make the cast above throw.
			params.setMargins(0, 0, 0, 0);
			contentLayout.setLayoutParams(params);
		}
	}

	/**
	 * The questions label set here is a default; binding replaces it with a singular or plural
	 * form based on the question count.
	 */
	private static class PollViewHolder extends RecyclerView.ViewHolder {
		protected RelativeLayout container;
		private ImageView thumbnail;
		private TextView titleView;
		private TextView countView;
		private TextView questionsLabel;
		private TextView statusView;
		private ImageView statusIcon;
		View separator;

		public PollViewHolder(View v) {
			super(v);
			this.container = v.findViewById(ViewIds.poll_container);
			this.titleView = v.findViewById(ViewIds.poll_title);
			this.titleView.setTypeface(SchooxUtils.typeface);
			this.countView = v.findViewById(ViewIds.question_count);
			this.countView.setTypeface(SchooxUtils.typeface);
			this.questionsLabel = v.findViewById(ViewIds.questions_label);
			this.questionsLabel.setTypeface(SchooxUtils.typeface);
			this.questionsLabel.setText(SchooxUtils.translate("Questions") + " |");
			this.statusView = v.findViewById(ViewIds.poll_status);
			this.statusView.setTypeface(SchooxUtils.typeface);
			this.statusIcon = v.findViewById(ViewIds.poll_status_icon);
			this.thumbnail = v.findViewById(ViewIds.poll_image);
			this.separator = v.findViewById(ViewIds.lock_overlay);
			this.separator.setVisibility(View.GONE);
		}
	}


	/**
	 * Only one of the three lists is used per adapter, chosen by showCourses first and then
	 * showPolls. If both are false, the events list is used.
	 */
	private List<Course> courses;
	private List<SelectionItem> events;
	private List<QuizSummary> polls;
	private boolean showCourses, showPolls;
	private int enrollmentStatus;
	private Application_Schoox app;
	private CurriculumDetailFragment2.CurriculumCourseListener listener;
	private SchooxActivity activity;
	private boolean prerequisitesMet = true;
	private boolean enrolled = false;

	CurriculumItemAdapter(Application_Schoox app, List<Course> sessions, List<SelectionItem> courses,
						  List<QuizSummary> cards, boolean showCourses, boolean showPolls,
						  int enrollmentStatus, CurriculumDetailFragment2.CurriculumCourseListener listener, SchooxActivity activity, boolean preReqList, boolean enrolled) {
		// Parameters are stored crosswise: sessions become courses, courses become events and
		// cards become polls. Callers such as CurriculumGroupAdapter pass arguments in that order.
		this.courses = sessions;
		this.events = courses;
		this.polls = cards;
		this.showCourses = showCourses;
		this.showPolls = showPolls;
		this.enrollmentStatus = enrollmentStatus;
		this.activity = activity;
		this.listener = listener;
		this.app = app;
		this.prerequisitesMet = preReqList;
		this.enrolled = enrolled;
	}

	@Override
	public int getItemCount() {
		// The count comes from whichever list the flags select, using the same precedence as
		// getItemViewType, so the two always agree on the list being read.
		return showCourses ? courses.size() : showPolls ? polls.size() : events.size();
	}

	/**
	 * Type 0 is a course with the enroll variant, used when enrollmentStatus is 1. Type 1 is a
	 * course with a progress bar. Type 4 is a poll. For events, a count of 0 gives type 2
	 * (in-class training) and any other count gives type 3 (live session).
	 */
	@Override
	public int getItemViewType(final int position) {
		if (showCourses) {
			if (this.enrollmentStatus == 1)
				return 0;
			else
				return 1;
		} else if (this.showPolls) {
			return 4;
		} else {
			if (this.events.get(position).getCount() == 0)
				return 2;
			else
				return 3;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The type is recomputed rather than taken from the holder. It matches because it comes
		// from the same flags and item.
		final int viewType = this.getItemViewType(position);
		Context context;
		if (viewType == 0 || viewType == 1) {
			context = holder.itemView.getContext();
			CourseViewHolder viewHolder = (CourseViewHolder) holder;
			// The tag "courseLLL" plus the position is what itemClickListener parses to find this
			// course again.
			viewHolder.container.setTag("courseLLL" + position);
			viewHolder.container.setOnClickListener(itemClickListener);
			// The overlay is reset to INVISIBLE first, because a recycled holder may still show it
			// from an earlier item.
			viewHolder.footer.setVisibility(View.INVISIBLE);

			final Course course = this.courses.get(position);
			Picasso.get().load(course.getImageURL()).placeholder(DrawableIds.course_placeholder).into(viewHolder.thumbnail);
			viewHolder.stepsView.setText(
					(String.valueOf(course.getCompletedLectures()) + " " + ((course.getCompletedLectures() == 1) ? SchooxUtils.translate("Step") : SchooxUtils.translate("Steps"))));

			viewHolder.subtitleView.setText(course.getInstructorName());
			viewHolder.subtitleView.setVisibility(View.INVISIBLE);
			viewHolder.titleView.setText(course.getTitle());
			viewHolder.titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

			// The material row is shown unless the author name is "0" or "null", ignoring case.
			// The same text fills the row below.
			viewHolder.materialLayout.setVisibility(!"0".equalsIgnoreCase(course.getAuthorName()) && !"null".equalsIgnoreCase(course.getAuthorName()) ? View.VISIBLE : View.GONE);
			viewHolder.materialLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// A curriculum with enrollmentStatus 1 blocks the material until the user
					// enrolls. Otherwise the tap goes to onSessionAction.
					if (enrollmentStatus == 1 && !enrolled) {
						new AlertDialogFragment.Builder().setMessage(
										SchooxUtils.translate("Enroll this curriculum to access its content"))
								.setOkText(SchooxUtils.translate("OK")).build().show(activity.getSupportFragmentManager(), "dialog");
					} else {
						listener.onSessionAction(course);
					}
				}
			});
			viewHolder.materialLabel.setText(SchooxUtils.translate("Supplemental Material"));

			viewHolder.materialText.setText(course.getAuthorName());
			// The overlay's minimum height is 130dp when the material row is visible and 100dp
			// otherwise, so that it covers the taller card.
			final int dpToPx = SchooxUtils.dpToPx((viewHolder.materialLayout.getVisibility() == View.VISIBLE) ? 130 : 100);
			viewHolder.footer.setMinimumHeight(dpToPx);
			if (viewType == 1) {
				// Progress is scaled by 10 and truncated; for example, 4.56 becomes 45 on the bar.
				viewHolder.progressBar.setProgress((int) (course.getProgress() * 10));
				// On progress cards, the overlay appears when the course is rated or prerequisites
				// are unmet.
				if (course.isRated() || !prerequisitesMet) {
					viewHolder.footer.setVisibility(View.VISIBLE);
					viewHolder.footer.setOnClickListener(stepClickListener);
				}

				viewHolder.enrollButton.setVisibility(View.GONE);
			} else {
				viewHolder.enrollButton.setText(SchooxUtils.translate("Enroll"));
				viewHolder.enrollButton.setVisibility(View.GONE);
				// For enroll-variant cards, the net result in every case is that the overlay shows
				// only when the course is rated. With prerequisites unmet, it is shown and then
				// set to GONE if the course is not rated. With prerequisites met, it stays
				// INVISIBLE unless the course is rated.
				if (!prerequisitesMet) {
					viewHolder.footer.setVisibility(View.VISIBLE);
					viewHolder.footer.setOnClickListener(stepClickListener);
					if (!course.isRated()) {
						viewHolder.footer.setVisibility(View.GONE);
						viewHolder.footer.setOnClickListener(stepClickListener);
					}
				} else if (course.isRated()) {
					viewHolder.footer.setVisibility(View.VISIBLE);
					viewHolder.footer.setOnClickListener(stepClickListener);
				}
			}

			// stepClickListener reads this tag to choose the lock message shown for this course.
			viewHolder.footer.setTag(course);

			// Brand indexes 2 and 3 keep the instructor subtitle hidden.
			if (SchooxUtils.getBrandIndex(activity) == 3 ||
					SchooxUtils.getBrandIndex(activity) == 2) {
				viewHolder.subtitleView.setVisibility(View.INVISIBLE);
			}

			// The date views are reset before the checks below, so a recycled holder does not keep
			// the badge of an earlier course.
			viewHolder.dateBadge.setVisibility(View.GONE);
			viewHolder.dateIcon.setVisibility(View.GONE);
			viewHolder.dateView.setVisibility(View.GONE);

			// The timestamp is multiplied by 1000 as if it were in seconds before formatting.
			// Sponsored courses get the highlighted date icon.
			if (course.getLastUpdated() > 0) {
				viewHolder.dateView.setText(SchooxUtils.formatTimestamp(course
								.getLastUpdated() * 1000,
						"MMM d, yyyy"));
				viewHolder.dateIcon.setImageDrawable((course.isSponsored()) ?
						ContextCompat.getDrawable(context, DrawableIds.ic_date_highlighted) : ContextCompat.getDrawable(context, DrawableIds.ic_date));
				viewHolder.dateIcon.setVisibility(View.VISIBLE);
				viewHolder.dateBadge.setVisibility(View.VISIBLE);
				viewHolder.dateView.setVisibility(View.VISIBLE);

			} else if (course.isDeleted()) {
				viewHolder.dateView.setText(SchooxUtils.translate("Required"));
				viewHolder.dateIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_required));
				viewHolder.dateIcon.setVisibility(View.VISIBLE);
				viewHolder.dateBadge.setVisibility(View.VISIBLE);
				viewHolder.dateView.setVisibility(View.VISIBLE);
			}

		} else if (viewType == 4) {
			final QuizSummary slide = polls.get(position);
			context = holder.itemView.getContext();
			PollViewHolder pollViewHolder = (PollViewHolder) holder;
			pollViewHolder.container.setTag("pollLLL" + position);
			pollViewHolder.container.setOnClickListener(itemClickListener);

			int count = slide.getQuestionCount();
			// The label is singular for one question or fewer and plural above that; for example,
			// 1 gives "Question | " and 3 gives "Questions | ".
			pollViewHolder.questionsLabel.setText((count > 1 ?
					SchooxUtils.translate("Questions") : SchooxUtils.translate("Question")) + " | ");

			Picasso.get()
					.load(this.polls.get(position).getImage())
					.fit().centerCrop()
					.placeholder(DrawableIds.poll_placeholder)
					.error(DrawableIds.poll_placeholder)
					.into(pollViewHolder.thumbnail);
			pollViewHolder.titleView.setText(slide.getTitle());
			pollViewHolder.countView.setText(String.valueOf(slide.getQuestionCount()));
			String statusText = slide.isCompleted() ? SchooxUtils.translate("Completed")
					: SchooxUtils.translate("Pending");
			pollViewHolder.statusView.setText(statusText);
			// Completed and pending polls get different colours and icons. A completed poll whose
			// stats can be viewed also gets " - View Results" appended.
			int color = slide.isCompleted() ? ColorIds.status_completed :
					ColorIds.status_pending;
			pollViewHolder.statusView.setTextColor(context.getResources().getColor(color));
			if (slide.isCompleted() && slide.canViewStats())
				pollViewHolder.statusView
						.setText(pollViewHolder.statusView.getText() + " - " + SchooxUtils.translate("View Results"));
			pollViewHolder.statusIcon.setImageResource(slide.isCompleted() ?
					DrawableIds.ic_status_completed : DrawableIds.ic_status_pending);

			// Enrolled users never see the poll overlay. Otherwise it covers polls that are locked
			// or whose prerequisites are unmet.
			if (!enrolled && (slide.isLocked() || !prerequisitesMet)) {
				pollViewHolder.separator.setVisibility(View.VISIBLE);
				pollViewHolder.separator.setOnClickListener(stepClickListener);
			} else {
				pollViewHolder.separator.setVisibility(View.INVISIBLE);
			}

		} else {
			SelectionItem event = this.events.get(position);
			EventViewHolder viewHolder = (EventViewHolder) holder;
			viewHolder.container.setTag("eventLLL" + position);
			viewHolder.container.setOnClickListener(itemClickListener);

			viewHolder.titleView.setText(event.getTitle());

			String type;
			// Type 2 is labelled in-class training and type 3 live session. Active events get the
			// "Multiple Offer" form, and the final else is never reached through getItemViewType.
			if (viewType == 2) {
				if (event.isActive())
					type = SchooxUtils.translate("In-Class Training - Multiple Offer");
				else
					type = SchooxUtils.translate("In-Class Training");
			} else if (viewType == 3) {
				if (event.isActive())
					type = SchooxUtils.translate("Live Session - Multiple Offer");
				else
					type = SchooxUtils.translate("Live Session");
			} else type = "";
			viewHolder.typeLabel.setText(type);
			// The image URL comes from getLabel(). The placeholder matches the event type.
			Picasso.get()
					.load(event.getLabel())
					.placeholder(viewType == 2 ? DrawableIds.ic_in_class_training : DrawableIds.ic_live_session)
					.into(viewHolder.icon);

			// The overlay rule for events mirrors the one for polls, with isOptional in place of
			// isLocked.
			if (!enrolled && (event.isOptional() || !prerequisitesMet)) {
				viewHolder.separator.setVisibility(View.VISIBLE);
				viewHolder.separator.setOnClickListener(stepClickListener);
			} else {
				viewHolder.separator.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// getItemViewType only returns 0 to 4, so every type it produces has a case below.
		RecyclerView.ViewHolder viewHolder = null;
		View view;
		switch (viewType) {
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(
						LayoutIds.item_curriculum_course, null, false);
				viewHolder = new CourseViewHolder(view, false);
				break;
			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(
						LayoutIds.item_curriculum_course, null, false);
				viewHolder = new CourseViewHolder(view, true);
				break;
			case 2:
				view = LayoutInflater.from(parent.getContext()).inflate(
						LayoutIds.item_curriculum_event, null, false);
				viewHolder = new EventViewHolder(view, true);
				break;
			case 3:
				view = LayoutInflater.from(parent.getContext()).inflate(
						LayoutIds.item_curriculum_event, null, false);
				viewHolder = new EventViewHolder(view, false);
				break;
			case 4:
				view = LayoutInflater.from(parent.getContext()).inflate(
						LayoutIds.item_curriculum_poll, null, false);
				viewHolder = new PollViewHolder(view);
				break;
		}

		return viewHolder;
	}

	// Item tags have the form "<type>LLL<position>"
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Like the material row, items are blocked with an enroll dialog when enrollmentStatus
			// is 1 and the user is not enrolled.
			if (enrollmentStatus == 1 && !enrolled) {
				new AlertDialogFragment.Builder().setMessage(
								SchooxUtils.translate("Enroll this curriculum to access its content"))
						.setOkText(SchooxUtils.translate("OK")).build().show(activity.getSupportFragmentManager(), "dialog");
			} else {
				// For example, "pollLLL3" splits into "poll" and "3", which leads to
				// onCourseCardSelected(polls.get(3)). Any prefix other than "course" or "poll" is
				// treated as an event.
				int position = Integer.parseInt(v.getTag().toString().split("LLL")[1]);
				if (v.getTag().toString().split("LLL")[0].equals("course")) {
					listener.onSessionSelected(courses.get(position));
				} else if (v.getTag().toString().split("LLL")[0].equals("poll")) {
					listener.onCourseCardSelected(polls.get(position));
				} else listener.onCourseSelected(events.get(position));
			}
		}
	};

	private View.OnClickListener stepClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is cast to Course, so only views tagged with a Course, or with none, can
			// reach the messages below.
			Course course = (Course) v.getTag();
			String message;

			// Messages are checked in order. Unmet prerequisites without enrollment come first.
			// Next is a missing course or empty details text, which gives the previous-steps
			// message. Otherwise the course's own details text is shown.
			if ((!prerequisitesMet && !enrolled))
				message = SchooxUtils.translate("You must complete all prerequisites in order to have access in this step!");
			else if (course == null || course.getDetailsValue().equals(""))
				message = SchooxUtils.translate("You have to complete previous steps");
			else message = course.getDetailsValue();

			new AlertDialogFragment.Builder().setMessage(message)
					.setOkText(SchooxUtils.translate("OK")).build().show(activity.getSupportFragmentManager(), "dialog");
		}
	};
}
