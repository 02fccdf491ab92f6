/*
 * Shows one job's career path: a header with the job name, follow or unfollow buttons, and a list
 * of course steps whose skill metrics load when a step is expanded. onCreate reads the PreviewArgs
 * and registers observers on a PreviewPathViewModel, onCreateView inflates and wires the views,
 * and onStart shows the job from the args and asks the view model for the path, so the data
 * reloads on each start. Observer results write back into the shared args: loaded steps replace
 * args.steps, and loaded skills are attached to the matching step before the adapter is refreshed.
 * Follow and unfollow results go out as local broadcasts.
 */
package core.schoox.career_path.preview_path;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DimenIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.career_path.choose.ChooseCareerPathFragment;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.List;

public class PreviewPathFragment extends CategoryFragment {

	private FrameLayout progressFrame;
	private FrameLayout loadingFrame;
	private LinearLayout contentLayout;
	private TextView titleView, primaryJobView;
	private AppCompatButton followButton;
	private AppCompatButton unfollowButton;
	private RecyclerView stepsList;
	private StepsAdapter stepsAdapter;
	private Button emptyButton;

	private PreviewPathViewModel viewModel;

	/**
	 * Shared by the click handlers and the observers; its steps list is the one the adapter shows
	 * and the skills observer updates.
	 */
	private PreviewArgs args;

	/**
	 * Must run after onCreate has set args, since it reads args to choose which buttons to show.
	 */
	private void bindViews(View rootView) {
		Context context = getContext();

		titleView = (TextView) rootView.findViewById(ViewIds.jobTitle);
		primaryJobView = (TextView) rootView.findViewById(ViewIds.primaryJobLabel);

		unfollowButton = (AppCompatButton) rootView.findViewById(ViewIds.unfollowButton);

		followButton = (AppCompatButton) rootView.findViewById(ViewIds.followButton);

		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.contentLayout);
		progressFrame = (FrameLayout) rootView.findViewById(ViewIds.jobFrame);
		loadingFrame = (FrameLayout) rootView.findViewById(ViewIds.loadingFrame);

		stepsList = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
		emptyButton = (Button) rootView.findViewById(ViewIds.emptyButton);

		stepsAdapter = new StepsAdapter();
		stepsList.setAdapter(stepsAdapter);
		stepsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

		followButton.setText(SchooxUtils.translate("Follow Path"));
		unfollowButton.setText(SchooxUtils.translate("Unfollow Path"));
		emptyButton.setText(SchooxUtils.translate("No Course Suggestions"));

		ViewCompat.setElevation(rootView.findViewById(ViewIds.jobFrame), getResources().getDimension(DimenIds.jobFrameDimen));

		// In preview mode only Follow is offered; otherwise Unfollow is shown unless the job is
		// the user's own job, which gets no Unfollow button.
		if(args.previewMode) {
			followButton.setVisibility(View.VISIBLE);
			unfollowButton.setVisibility(View.GONE);
		} else {
			followButton.setVisibility(View.GONE);
			unfollowButton.setVisibility(args.job.isMyJob() ? View.GONE : View.VISIBLE);
		}

		unfollowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unfollow button calls unfollowPath, and the unfollow observer below closes
				// the screen.
				viewModel.unfollowPath(args.academyId, args.userId, args.job.getId());
				// Disabling blocks a second request while one is pending; only the failure path of
				// the unfollow observer enables it again.
				unfollowButton.setEnabled(false);
			}
		});

		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The follow button calls followPath, and the follow observer below swaps the
				// buttons and enables Follow again.
				viewModel.followPath(args.academyId, args.userId, args.job.getId());
				// Disabled so a second tap cannot send another request while the first is pending.
				followButton.setEnabled(false);
			}
		});

		stepsAdapter.setListener(new StepsAdapter.StepActionListener() {
			@Override
			public void onToggleStep(PreviewPath path) {
				// The expanded state lives on the PreviewPath itself, so rebinding the whole list
				// from args.steps redraws this row with its new state.
				path.setExpanded(!path.isExpanded());
				stepsAdapter.setSteps(args.steps);
				// Skills are requested each time a step expands, never on collapse; until they
				// arrive, a step with no skills shows a spinner.
				if(path.isExpanded())
					viewModel.loadSkills(args.academyId, args.userId, args.job.getId(), path.getId());
			}

			@Override
			public void onOpenCourse(PreviewPath path) {
				openCourse(path);
			}
		});
	}

	/**
	 * Stores the args in the fragment arguments under "state", the key restoreArgs reads back.
	 */
	public static PreviewPathFragment newInstance(PreviewArgs args) {
		Bundle args1 = new Bundle();
		args1.putSerializable("state", args);

		PreviewPathFragment fragment = new PreviewPathFragment();
		fragment.setArguments(args1);

		return fragment;
	}

	private void openCourse(PreviewPath path) {
		Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
		Bundle bun = new Bundle();
		// The id is narrowed to int to match the int extra.
		bun.putInt("courseId", (int) path.getId());
		bun.putString("courseTitle", path.getName());
		bun.putString("imageUrl", path.getPhoto());
		bun.putInt("progress", path.getProgress());
		intent.putExtras(bun);
		startActivity(intent);
	}

	private void restoreArgs(Bundle bundle) {
		args = (PreviewArgs) bundle.getSerializable("state");
	}

	/**
	 * An empty step list swaps the list for the "No Course Suggestions" button and leaves the
	 * adapter's old data in place.
	 */
	private void showSteps(List<PreviewPath> steps) {
		if(steps.isEmpty()) {
			emptyButton.setVisibility(View.VISIBLE);
			stepsList.setVisibility(View.GONE);
		} else {
			emptyButton.setVisibility(View.GONE);
			stepsList.setVisibility(View.VISIBLE);
			stepsAdapter.setSteps(steps);
		}
	}

	private void showJob(JobInfo job) {
		titleView.setText(job.getName());
		primaryJobView.setText(SchooxUtils.translate("Primary Job"));
		// The label text is always set, but the label is visible only when the job is the user's
		// own job.
		primaryJobView.setVisibility(job.isMyJob() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads "state" from the arguments, which the framework keeps across recreation.
		Bundle bundle = getArguments();
		restoreArgs(bundle);

		viewModel = ViewModelProviders.of(this).get(PreviewPathViewModel.class);
		// While loading, the header and list become invisible and the loading frame is shown. When
		// loading ends, the loading frame keeps its current visibility; the preview observer hides
		// it.
		viewModel.isLoading().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isLoading) {
				if(isLoading == null)
					return;
				loadingFrame.setVisibility(isLoading ? View.VISIBLE : loadingFrame.getVisibility());
				progressFrame.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
				stepsList.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
			}
		});

		viewModel.getPreview().observe(this, new Observer<CareerPath>() {
			@Override
			public void onChanged(CareerPath path) {
				// A null path is the repository's failure value; the screen keeps whatever it
				// showed before.
				if(path == null) {
					SchooxUtils.showNetworkError(getSchooxActivity());
					return;
				}
				// Saving the steps into args lets the toggle handler and the skills observer work
				// on the same list objects the adapter displays.
				args.steps = path.getSteps();
				showJob(path.getJob());
				showSteps(path.getSteps());

				loadingFrame.setVisibility(View.INVISIBLE);
				stepsList.setVisibility(View.VISIBLE);
				progressFrame.setVisibility(View.VISIBLE);
			}
		});

		viewModel.getUnfollowResult().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean completed) {
				if(completed == null) {
					SchooxUtils.showNetworkError(getSchooxActivity());
					unfollowButton.setEnabled(true);
					return;
				}

				// Any non-null result, true or false, ends the flow: the fragment broadcasts
				// "updateView" and closes the activity.
				Intent intent = new Intent("updateView");
				intent.putExtra("update", true);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

				getSchooxActivity().finish();
			}
		});

		viewModel.getFollowResult().observe(this, new Observer<FollowResult>() {
			@Override
			public void onChanged(FollowResult result) {
				if(result == null) {
					SchooxUtils.showNetworkError(getSchooxActivity());
					followButton.setEnabled(true);
					return;
				}

				// On success Follow is swapped for Unfollow; on a false result Follow stays
				// visible, so the user can try again.
				unfollowButton.setVisibility(result.isSuccess() ? View.VISIBLE : View.GONE);
				followButton.setVisibility(result.isSuccess() ? View.GONE : View.VISIBLE);
				followButton.setEnabled(true);

				Intent intent = new Intent("updateView");
				intent.putExtra("update", true);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

				// A second broadcast, sent with ChooseCareerPathFragment's update action, carries
				// args.position rather than the position in the result.
				Intent intent2 = new Intent(ChooseCareerPathFragment.updatePathAction);
				intent2.putExtra("position", args.position);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
			}
		});

		viewModel.getSkills().observe(this, new Observer<Pair<Long, List<PreviewSkill>>>() {
			@Override
			public void onChanged(Pair<Long, List<PreviewSkill>> skills) {
				// A null answer is ignored, so after a failed skills request that step's skills
				// stay null and its expanded row keeps showing the spinner.
				if(skills == null)
					return;
				// attach the loaded skills to the step of the same course
				for (PreviewPath step : args.steps) {
					if(skills.first == step.getId()) {
						step.setSkills(skills.second);
						break;
					}
				}
				stepsAdapter.setSteps(args.steps);
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds.fragmentPreviewPath, null);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The header is filled from the args first, then replaced by the job in the loaded path
		// once it arrives.
		showJob(args.job);
		viewModel.loadPreview(args.academyId, args.userId, args.job.getId());
	}

	/**
	 * Serializable so it can be stored in a Bundle. Every field but steps is fixed at
	 * construction, and steps stays null until the path loads.
	 */
	public static class PreviewArgs implements Serializable {

		final long academyId, userId;
		final JobInfo job;
		/**
		 * A list position passed in by the caller and sent back in the update broadcast after a
		 * follow.
		 */
		final int position;
		List<PreviewPath> steps;
		final boolean previewMode;

		public PreviewArgs(boolean previewMode, long academyId, long userId, JobInfo job, int position) {
			this.previewMode = previewMode;
			this.academyId = academyId;
			this.userId = userId;
			this.job = job;
			this.position = position;
		}

	}
}
