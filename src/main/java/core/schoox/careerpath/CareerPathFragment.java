/*
 * Shows the user's career-path screen: the selected job's strength, scores and skills, the academy
 * and store ranks, and a drop-down list for switching between path jobs. onCreate reads a
 * CareerPathState from the arguments and subscribes to a StatsViewModel, and creating the view
 * wires the widgets and triggers loadRanks. The ranks result either hands off to the choose-path
 * screen when there are no path jobs, or fills the screen with the first job. Picking a job,
 * unfollowing, or an "updateView" local broadcast calls back into the view model, and its
 * observers update state and redraw through showPaths and showJob.
 */
package core.schoox.careerpath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.career_path.choose.Activity_ChooseCareerPath;
import core.schoox.career_path.choose.ChooseCareerPathFragment;
import core.schoox.career_path.preview_path.Activity_PreviewPath;
import core.schoox.career_path.preview_path.PreviewPathFragment;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.CircleProgress;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class CareerPathFragment extends CategoryFragment {

    private CircleProgress progressCircle;

    /**
     * Shared by every handler and observer: the academy and user ids for each request, the last
     * loaded data and the job on screen. onCreate must set it before onCreateView, since initViews
     * reads it.
     */
    private CareerPathState state;

    private RecyclerView pathsList, managerScoresList, trainingScoresList;

    private JobListAdapter jobsAdapter;
    private SkillListAdapter managerScoresAdapter, trainingScoresAdapter;

    private FrameLayout loadingFrame, expandArea, choicePanel;
    private RelativeLayout contentLayout, managerRow, academyRow;
    private ImageView headerImage;
    /**
     * managerScoreText shows the academy rank, while managerScore and managerName show the first
     * store's rank and name, as set in showPaths; yourScoreText shows the average percentage.
     */
    private TextView jobTitle, primaryLabel, strengthLabel, progressText, managerScoreText, academyName, managerScore, managerName, averageLabel, yourScoreText, managersLabel, managersScoreText, trainingLabel, trainingScoreText, chooseLabel;
    private LinearLayout scoresRow;
    private FloatingActionButton chooseFab;

    private Button viewPathButton, unfollowButton;

    /**
     * Reloads ranks on the "updateView" local broadcast registered in onAttach; it reads state and
     * viewModel, which onCreate sets.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.loadRanks(state.academy.getAcademyId(), state.userId);
        }
    };

    /**
     * Serializable so newInstance can put it into the arguments bundle; academy and userId are
     * fixed for the screen, while paths and selectedJob are filled in as data loads.
     */
    public static class CareerPathState implements Serializable {
        final Academy academy;
        final long userId;
        CareerPathData paths;
        CareerJob selectedJob;

        public CareerPathState(Academy academy, long userId) {
            this.academy = academy;
            this.userId = userId;
        }
    }

    /**
     * Scoped to this fragment, so it outlives configuration changes and hands its latest values to
     * the observers registered in onCreate.
     */
    private StatsViewModel viewModel;

    /**
     * Runs from onCreateView, after onCreate has set state and viewModel: binds the widgets, sets
     * translated labels, attaches the three adapters and click handlers, and ends by starting the
     * first ranks load.
     */
    private void initViews(View v) {
        Context ctx = getContext();

        strengthLabel = v.findViewById(ViewIds.jobStrengthTitle);
        strengthLabel.setText(SchooxUtils.translate("Your Job Strength"));
        progressCircle = v.findViewById(ViewIds.jobStrengthProgress);
        progressText = v.findViewById(ViewIds.jobStrengthValue);
        viewPathButton = v.findViewById(ViewIds.viewPathButton);
        viewPathButton.setText(SchooxUtils.translate("View Path"));
        unfollowButton = v.findViewById(ViewIds.unfollowPathButton);
        unfollowButton.setText(SchooxUtils.translate("Unfollow Path"));
        managerScoreText = v.findViewById(ViewIds.academyRank);
        academyName = v.findViewById(ViewIds.academyName);
        academyRow = v.findViewById(ViewIds.academyRankRow);
        managerRow = v.findViewById(ViewIds.storeRankRow);
        scoresRow = v.findViewById(ViewIds.ranksLayout);
        managerScore = v.findViewById(ViewIds.storeRank);
        managerName = v.findViewById(ViewIds.storeName);
        averageLabel = v.findViewById(ViewIds.averageScoreTitle);
        averageLabel.setText(SchooxUtils.translate("Average Score"));
        yourScoreText = v.findViewById(ViewIds.averageScoreValue);
        managersLabel = v.findViewById(ViewIds.managersScoreTitle);
        managersLabel.setText(SchooxUtils.translate("From My Managers"));
        managersScoreText = v.findViewById(ViewIds.managersScoreValue);
        trainingLabel = v.findViewById(ViewIds.trainingScoreTitle);
        trainingLabel.setText(SchooxUtils.translate("From Online Training"));
        trainingScoreText = v.findViewById(ViewIds.trainingScoreValue);
        chooseLabel = v.findViewById(ViewIds.chooseCareerPathLabel);
        chooseLabel.setText(SchooxUtils.translate("Choose a new career path"));
        chooseFab = v.findViewById(ViewIds.chooseCareerPathFab);

        loadingFrame = v.findViewById(ViewIds.loadingLayout);
        contentLayout = v.findViewById(ViewIds.contentLayout);
        headerImage = v.findViewById(ViewIds.jobSelectorArrow);
        jobTitle = v.findViewById(ViewIds.selectedJobName);
        primaryLabel = v.findViewById(ViewIds.selectedJobPrimaryLabel);
        expandArea = v.findViewById(ViewIds.jobSelector);
        pathsList = v.findViewById(ViewIds.jobsList);
        choicePanel = v.findViewById(ViewIds.jobsListLayout);
        managerScoresList = v.findViewById(ViewIds.managersSkillsList);
        trainingScoresList = v.findViewById(ViewIds.trainingSkillsList);

        jobsAdapter = new JobListAdapter();
        managerScoresAdapter = new SkillListAdapter();
        // Both skill adapters later receive the same skill list from showJob; this flag makes the
        // manager list show manual scores and the training list automated scores.
        managerScoresAdapter.setShowYourScore(true);
        trainingScoresAdapter = new SkillListAdapter();
        trainingScoresAdapter.setShowYourScore(false);
        // With nested scrolling off, the two skill lists do not scroll on their own and move with
        // the enclosing layout instead.
        managerScoresList.setNestedScrollingEnabled(false);
        trainingScoresList.setNestedScrollingEnabled(false);

        // Content stays hidden and the job drop-down closed until ranks arrive; the down arrow
        // marks the closed state.
        contentLayout.setVisibility(View.INVISIBLE);
        headerImage.setBackgroundResource(DrawableIds.arrowDown);
        choicePanel.setVisibility(View.GONE);

        pathsList.setAdapter(jobsAdapter);
        pathsList.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        managerScoresList.setAdapter(managerScoresAdapter);
        managerScoresList.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        trainingScoresList.setAdapter(trainingScoresAdapter);
        trainingScoresList.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));

        jobsAdapter.setOnJobClickListener(new JobListAdapter.OnJobSelectedListener() {
            @Override
            public void onJobSelected(CareerJob job) {
                // selectedJob is set before loadDetails so the unfollow and view-path buttons use
                // this job's id; the job's cached fields show at once while fresh details load.
                state.selectedJob = job;
                viewModel.loadDetails(state.academy.getAcademyId(), state.userId, state.selectedJob.getJobId());
                TransitionManager.beginDelayedTransition(expandArea);
                choicePanel.setVisibility(View.GONE);
                headerImage.setBackgroundResource(DrawableIds.arrowDown);
                showJob(job);
            }
        });

        choicePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(expandArea);
                choicePanel.setVisibility(View.GONE);
                headerImage.setBackgroundResource(DrawableIds.arrowDown);
            }
        });

        expandArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one job or none there is nothing to switch to, so the drop-down stays shut;
                // state.paths is only set once ranks have loaded.
                if (state.paths.getPaths().getJobs().size() <= 1)
                    return;
                TransitionManager.beginDelayedTransition(expandArea);
                // Opens or closes the panel, and the arrow points up only while the panel is
                // visible.
                choicePanel.setVisibility(choicePanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                headerImage.setBackgroundResource(choicePanel.getVisibility() == View.VISIBLE ? DrawableIds.arrowUp : DrawableIds.arrowDown);
            }
        });

        chooseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), Activity_ChooseCareerPath.class);
                Bundle b = new Bundle();
                // The choose screen gets every job from "allJobs", not only the path jobs.
                b.putSerializable("allJobs", new ChooseCareerPathFragment.CareerPathData(state.academy.getAcademyId(), state.userId, state.paths.getJobs()));
                in.putExtras(b);
                startActivity(in);
            }
        });

        unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfollow's result arrives in getUnfollowDone.
                viewModel.unfollowPath(state.academy.getAcademyId(), state.userId, state.selectedJob.getJobId());
                // The button and panel hide at once, before the server answers.
                unfollowButton.setVisibility(View.GONE);
                choicePanel.setVisibility(View.GONE);
            }
        });

        viewPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getSchooxActivity(), Activity_PreviewPath.class);
                Bundle b = new Bundle();
                core.schoox.career_path.preview_path.JobInfo job = new core.schoox.career_path.preview_path.JobInfo();
                // Only id, name and the primary flag are copied into the preview screen's own job
                // type.
                job.setId(state.selectedJob.getJobId());
                job.setName(state.selectedJob.getName());
                job.setMyJob(state.selectedJob.isMyJob());
                b.putSerializable("state", new PreviewPathFragment.PreviewArgs(false, state.academy.getAcademyId(), state.userId, job, -1));
                in.putExtras(b);
                startActivity(in);
            }
        });

        // This first load feeds the rank-loading and ranks observers set up in onCreate.
        viewModel.loadRanks(state.academy.getAcademyId(), state.userId);
    }

    public static CareerPathFragment newInstance(CareerPathState state) {
        Bundle arguments = new Bundle();
        // Stored under "state", the key restoreState reads.
        arguments.putSerializable("state", state);
        CareerPathFragment fragment = new CareerPathFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void restoreState(Bundle b) {
        state = (CareerPathState) b.getSerializable("state");
    }

    /**
     * Stores the data in state and redraws the job list, its height and the rank rows; the details
     * observer also calls it after replacing one job.
     */
    private void showPaths(CareerPathData data) {
        this.state.paths = data;

        List<CareerJob> jobs = data.getPaths().getJobs();
        jobsAdapter.setJobs(jobs);
        headerImage.setVisibility(jobs.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        // One 56dp row per job, capped at five and a half rows
        double rows = jobs.size() > 5 ? 5.5d : (double) jobs.size();
        // The row count is multiplied before the int cast: 3 jobs give 3 × 56 = 168dp, while 8
        // jobs give 5.5 × 56 = 308dp, so half of the sixth row shows at the bottom.
        int height = SchooxUtils.dpToPxForContext(getContext(), (int) (rows * 56d));
        ViewGroup.LayoutParams params = pathsList.getLayoutParams();
        params.height = height;
        pathsList.setLayoutParams(params);

        RankItem academy = data.getPaths().getAcademy();
        academyName.setText(academy.getName());
        // Both rank rows show only when ranking is enabled for the academy, and the store row
        // shows only the first store.
        if (state.academy.isRankingEnabled()) {
            academyRow.setVisibility(View.VISIBLE);
            managerScoreText.setText(StringUtils.ordinal(academy.getRank()));
            if (data.getPaths().getStores() == null || data.getPaths().getStores().isEmpty()) {
                managerRow.setVisibility(View.GONE);
            } else {
                managerRow.setVisibility(View.VISIBLE);
                RankItem store = data.getPaths().getStores().get(0);
                managerName.setText(store.getName());
                managerScore.setText(StringUtils.ordinal(store.getRank()));
                // Ranks of 0 for both the academy and the first store hide the whole ranks row;
                // with no stores this row's visibility is left as it was.
                if (academy.getRank() == 0 && store.getRank() == 0)
                    scoresRow.setVisibility(View.GONE);
                else
                    scoresRow.setVisibility(View.VISIBLE);
            }
        } else {
            managerRow.setVisibility(View.GONE);
            academyRow.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header, strength circle and score area from one job and gives its skills to both
     * skill lists; the unfollow button shows only for a job that is not the user's primary job.
     */
    private void showJob(CareerJob job) {
        this.state.selectedJob = job;

        jobTitle.setText(job.getName());
        primaryLabel.setText(SchooxUtils.translate("Primary Job"));
        primaryLabel.setVisibility(job.isMyJob() ? View.VISIBLE : View.GONE);
        progressCircle.setProgress(job.getYourSkill());
        progressText.setText(job.getYourSkill() + "%");
        unfollowButton.setVisibility(job.isMyJob() ? View.GONE : View.VISIBLE);

        int score = job.getScores().getAverage();
        int tScore = job.getScores().getAutomated();
        int mScore = job.getScores().getManual();
        // A score of 0 shows "-" instead of a percentage: 72 shows "72%", 0 shows "-".
        yourScoreText.setText(score == 0 ? "-" : (score + "%"));
        trainingScoreText.setText(tScore == 0 ? "-" : (tScore + "%"));
        managersScoreText.setText(mScore == 0 ? "-" : (mScore + "%"));

        managerScoresAdapter.setSkills(job.getSkills());
        trainingScoresAdapter.setSkills(job.getSkills());
    }

    /**
     * The receiver stays registered while the fragment is attached; onDetach unregisters the same
     * instance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        IntentFilter filters = new IntentFilter();
        filters.addAction("updateView");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver, filters);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state is read from the arguments, which the framework keeps across recreation.
        restoreState(getArguments());

        viewModel = ViewModelProviders.of(CareerPathFragment.this).get(StatsViewModel.class);

        // true hides the content and shows the loading frame; false leaves both as they are, since
        // the ranks observer switches them when it draws data.
        viewModel.getRankLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                if (loading == null) {
                    return;
                }
                contentLayout.setVisibility(loading ? View.INVISIBLE : contentLayout.getVisibility());
                loadingFrame.setVisibility(loading ? View.VISIBLE : loadingFrame.getVisibility());
            }
        });

        // A details load only raises the loading frame over the content; the details observer
        // hides it again when a job arrives.
        viewModel.getDetailLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                if (loading == null) {
                    return;
                }
                loadingFrame.setVisibility(loading ? View.VISIBLE : loadingFrame.getVisibility());
            }
        });

        viewModel.getRanks().observe(this, new Observer<CareerPathData>() {
            @Override
            public void onChanged(@Nullable CareerPathData careerPathData) {
                // null means the request failed or its body did not parse.
                if (careerPathData == null) {
                    SchooxUtils.showNetworkError(getSchooxActivity());
                    return;
                }

                // With no path jobs, the choose screen is added over this hidden fragment, and the
                // transaction goes on the back stack as "myCareer" so back returns here. Otherwise
                // the first path job is shown, replacing any earlier selection.
                if (careerPathData.getPaths().getJobs().isEmpty()) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    ChooseCareerPathFragment fragment = ChooseCareerPathFragment.newInstance(new ChooseCareerPathFragment.CareerPathData(state.academy.getAcademyId(), state.userId, careerPathData.getJobs()));
                    transaction.addToBackStack("myCareer");
                    transaction.hide(CareerPathFragment.this);
                    transaction.add(ViewIds.fragmentContainer, fragment);
                    transaction.commit();
                } else {
                    showPaths(careerPathData);
                    showJob(careerPathData.getPaths().getJobs().get(0));
                    contentLayout.setVisibility(View.VISIBLE);
                    loadingFrame.setVisibility(View.INVISIBLE);
                }
            }
        });

        viewModel.getDetails().observe(this, new Observer<CareerJob>() {
            @Override
            public void onChanged(@Nullable CareerJob job) {
                if (job == null) {
                    SchooxUtils.showNetworkError(getSchooxActivity());
                    return;
                }

                // The fresh job replaces the entry with the same id in the path list, so switching
                // back to it later shows the new data; if no id matches, the list is unchanged but
                // the job is still shown.
                List<CareerJob> jobs = state.paths.getPaths().getJobs();
                for (int i = 0 ; i < jobs.size() ; i++) {
                    if (jobs.get(i).getJobId() == job.getJobId()) {
                        jobs.set(i, job);
                        break;
                    }
                }
                showPaths(state.paths);
                showJob(job);
                loadingFrame.setVisibility(View.INVISIBLE);
            }
        });

        viewModel.getUnfollowDone().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean done) {
                if (done == null) {
                    SchooxUtils.showNetworkError(getSchooxActivity());
                    return;
                }

                // done is true when the server reported success and false for any other answer.
                // Path jobs with the selected id take that value as their myJob flag, the button
                // shows again only on false, and ranks reload to redraw the screen.
                for (CareerJob j : state.paths.getPaths().getJobs()) {
                    if (j.getJobId() == state.selectedJob.getJobId())
                        j.setMyJob(done);
                }

                unfollowButton.setVisibility(done ? View.GONE : View.VISIBLE);
                viewModel.loadRanks(state.academy.getAcademyId(), state.userId);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.careerPathFragment, null);

        initViews(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(updateReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
