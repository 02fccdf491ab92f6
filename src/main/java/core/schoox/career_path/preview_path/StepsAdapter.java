/*
 * Shows the ordered steps of a career path, one row per course, with its photo, name, time
 * progress, the user's skill percent, impact factor and step number. Rows do not change their own
 * state. Taps on the skills toggle or the course area go to a StepActionListener; the fragment's
 * listener flips the step's expanded flag and calls setSteps, or opens the course. An expanded row
 * shows either a loading spinner or a nested list of skill metrics, depending on whether the
 * step's skills have loaded.
 */
package core.schoox.career_path.preview_path;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CircleProgress;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepViewHolder> {

	private List<PreviewPath> steps = new ArrayList<>();
	/**
	 * The row click handlers call this directly, so it must be set before any row can be tapped.
	 */
	private StepActionListener listener;

	@Override
	public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
		holder.bind(steps.get(position));
	}

	@NonNull
	@Override
	public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching keeps the row's root layout params, so
		// the row gets its declared sizing.
		View rowView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.pathStepItem, parent, false);
		StepViewHolder holder = new StepViewHolder(rowView);
		return holder;
	}

	/**
	 * Holds the given list itself; the fragment passes args.steps, so the adapter and the fragment
	 * share the same step objects.
	 */
	public void setSteps(List<PreviewPath> steps) {
		this.steps = steps;
		notifyDataSetChanged();
	}

	public void setListener(StepActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return steps.size();
	}

	/**
	 * onToggleStep fires from a row's skills toggle area and onOpenCourse from its course area.
	 */
	public interface StepActionListener {

		void onToggleStep(PreviewPath path);

		void onOpenCourse(PreviewPath path);

	}

	class StepViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The step bound last; the click handlers read it at tap time, so a recycled holder
		 * reports whichever step it currently shows.
		 */
		PreviewPath step;

		ImageView iconView;
		TextView titleView;
		ProgressBar progressBar;
		AppCompatTextView progressLabel;

		TextView impactFactorLabel;
		TextView subtitleView;
		CircleProgress circleProgress;
		TextView percentText;

		TextView jobStrengthLabel;
		TextView stepNumberText;

		TextView improveLabel;
		LinearLayout skillsLayout, skillsContainer;
		TextView averageLabel, managersLabel, trainingLabel;
		ImageView statusIcon;
		ProgressBar skillsLoading;

		RecyclerView skillsList;

		RelativeLayout toggleLayout;

		RelativeLayout courseLayout;

		StepViewHolder(View rowView) {
			super(rowView);

			Context context = rowView.getContext();

			iconView = (ImageView) rowView.findViewById(ViewIds.stepImage);
			titleView = (TextView) rowView.findViewById(ViewIds.stepTitle);
			progressBar = (ProgressBar) rowView.findViewById(ViewIds.stepProgressBar);
			progressLabel = (AppCompatTextView) rowView.findViewById(ViewIds.stepProgressText);

			impactFactorLabel = (TextView) rowView.findViewById(ViewIds.impactFactorLabel);
			subtitleView = (TextView) rowView.findViewById(ViewIds.impactFactorText);
			circleProgress = (CircleProgress) rowView.findViewById(ViewIds.jobStrengthProgress);
			percentText = (TextView) rowView.findViewById(ViewIds.jobStrengthPercent);

			jobStrengthLabel = (TextView) rowView.findViewById(ViewIds.jobStrengthLabel);
			stepNumberText = (TextView) rowView.findViewById(ViewIds.stepNumber);

			improveLabel = (TextView) rowView.findViewById(ViewIds.improveLabel);
			toggleLayout = (RelativeLayout) rowView.findViewById(ViewIds.skillsToggle);
			skillsLayout = (LinearLayout) rowView.findViewById(ViewIds.skillsSection);
			skillsLoading = (ProgressBar) rowView.findViewById(ViewIds.skillsProgress);
			averageLabel = (TextView) rowView.findViewById(ViewIds.averageText);
			managersLabel = (TextView) rowView.findViewById(ViewIds.managersText);
			trainingLabel = (TextView) rowView.findViewById(ViewIds.trainingText);
			skillsList = (RecyclerView) rowView.findViewById(ViewIds.recyclerView);
			statusIcon = (ImageView) rowView.findViewById(ViewIds.toggleIcon);
			skillsContainer = (LinearLayout) rowView.findViewById(ViewIds.skillsContent);
			courseLayout = (RelativeLayout) rowView.findViewById(ViewIds.courseLayout);

			impactFactorLabel.setText(SchooxUtils.translate("Impact Factor"));
			jobStrengthLabel.setText(SchooxUtils.translate("Your Course Job Strength"));
			averageLabel.setText(SchooxUtils.translate("Average"));
			managersLabel.setText(SchooxUtils.translate("From My Managers"));
			trainingLabel.setText(SchooxUtils.translate("From Online Training"));
			improveLabel.setText(SchooxUtils.translate("To improve following metrics:"));

			// Listeners are attached once per holder, not once per bind, and look up the current
			// step through the field.
			toggleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onToggleStep(step);
				}
			});

			courseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onOpenCourse(step);
				}
			});
		}

		void bind(PreviewPath path) {
			this.step = path;

			Context context = itemView.getContext();

			// Picasso loads the photo cropped to fit the icon; the course placeholder shows while
			// loading and on error.
			Picasso.get()
					.load(step.getPhoto())
					.fit()
					.centerCrop()
					.placeholder(DrawableIds.coursePlaceholder)
					.error(DrawableIds.coursePlaceholder)
					.into(iconView);

			titleView.setText(step.getName());

			// With no time text, the bar and its label are hidden but keep their space, since
			// INVISIBLE is used rather than GONE.
			if(TextUtils.isEmpty(step.getTime())) {
				progressBar.setVisibility(View.INVISIBLE);
				progressLabel.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressLabel.setVisibility(View.VISIBLE);
				progressBar.setProgress(step.getProgress());
				progressLabel.setText(step.getTime());
			}

			// The same value drives the circle and its label: 40 draws the circle at 40 and shows
			// "40%".
			int yourSkill = step.getYourSkill();
			circleProgress.setProgress(yourSkill);
			percentText.setText(yourSkill + "%");

			subtitleView.setText(step.getImpactFactor());
			// The 1-based step number that CareerPath assigns, for example "Step 3".
			stepNumberText.setText(SchooxUtils.translate("Step") + " " + step.getStepNumber());

			// The toggle icon and the skills section follow the step's expanded flag, which the
			// fragment flips before calling setSteps.
			if(!step.isExpanded()) {
				statusIcon.setBackgroundResource(DrawableIds.stepCollapsed);
				skillsLayout.setVisibility(View.GONE);
			} else {
				statusIcon.setBackgroundResource(DrawableIds.stepExpanded);
				skillsLayout.setVisibility(View.VISIBLE);
				// skills are fetched lazily; null means they are still loading
				if(step.getSkills() == null) {
					skillsLoading.setVisibility(View.VISIBLE);
					skillsContainer.setVisibility(View.GONE);
				} else {
					skillsLoading.setVisibility(View.GONE);
					skillsContainer.setVisibility(View.VISIBLE);

					// A new metrics adapter and layout manager are set on every bind of an
					// expanded row with loaded skills, so a recycled row shows only the current
					// step's skills.
					SkillMetricsAdapter adapter = new SkillMetricsAdapter();
					skillsList.setAdapter(adapter);
					skillsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

					adapter.setSkills(step.getSkills());
				}
			}

			itemView.invalidate();
		}

	}

}
