/*
 * Shows one onboarding's schedule. onCreate recovers the onboarding id and title from the
 * launching intent or the saved state, observes the view model's profile, shows a loading header
 * and asks the view model to load the profile by id. When the profile arrives, showProfile fills
 * the statistics rows and hands the activity list and duration to a ProfileSectionsAdapter, which
 * draws the day grid. Clicks on grid cells travel back up through the adapters to onItemClick. The
 * id and title are written back in onSaveInstanceState so a recreated activity reloads the same
 * onboarding.
 */
package core.schoox.my_onboarding;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingDetailBinding;
import core.schoox.dashboard.onboarding.profile.ActivityDetailsDialog;
import core.schoox.profile.ProfileInfoDialog;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.DateUtils;

import java.text.DecimalFormat;

public class Activity_MyOnBoardingProfile extends SchooxActivity implements ProfileSectionsAdapter.ProfileClickListener {
    private OnboardingDetailBinding binding;
    private OnboardingViewModel viewModel;
    private ProfileSectionsAdapter sectionsAdapter;
    private String boardingId;
    private String boardingTitle;
    /**
     * Prints at most two decimals and drops trailing zeros, so 66.666 shows as 66.67 and 50.0 as
     * 50.
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.##");
    private boolean isActive = false;

    /**
     * Sets the placeholder state shown until the profile arrives: spinner visible, statistics row
     * hidden and default label texts. showProfile later overwrites the two date labels with labels
     * taken from the profile.
     */
    private void bindHeader() {
        setToolbarTitle(boardingTitle);
        binding.loadingBar.setVisibility(View.VISIBLE);
        binding.toolbarRow.setVisibility(View.GONE);
        int brandIndex = SchooxUtils.getBrandIndex(Application_Schoox.getInstance());
        // A brand index of 5 swaps the page title wording; every other brand index gets the
        // onboarding wording.
        if (brandIndex == 5) {
            binding.titleView.setText(SchooxUtils.translate("Transitions Schedule"));
        } else {
            binding.titleView.setText(SchooxUtils.translate("Onboarding Schedule"));
        }
        binding.profilesLabel.setText(SchooxUtils.translate("Statistics"));
        binding.trainingLabel.setText(SchooxUtils.translate("Assignment Date:"));
        binding.assessmentLabel.setText(SchooxUtils.translate("Current Day:"));
    }

    /**
     * Called on every emission of the view model's profile. A null profile is treated as a failed
     * load, so the spinner hides and a network error is shown instead of any data.
     */
    private void showProfile(OnboardingProfile profile) {
        binding.loadingBar.setVisibility(View.GONE);
        if (profile == null) {
            SchooxUtils.showNetworkError(this);
            return;
        }
        isActive = profile.hasMoreActivities();
        binding.toolbarRow.setVisibility(View.VISIBLE);
        binding.transitionLabel.setText((profile.getCurrentDayValue()));
        binding.assessmentLabel.setText(profile.getCurrentDayLabel() + ":");
        // The assignment date arrives as a yyyy-MM-dd string and is shown in MMM dd, yyyy form.
        binding.onTimeTitle.setText(DateUtils.reformatDate(profile.getAssignmentDate(), "yyyy-MM-dd", "MMM dd, yyyy"));
        binding.trainingLabel.setText(profile.getAssignmentDateLabel() + ":");
        // When assessments are hidden, the whole assessment row and both its progress bars are
        // hidden together.
        if (profile.shouldShowAssessments()) {
            binding.completionRow.setVisibility(View.VISIBLE);
            binding.progressFour.setVisibility(View.VISIBLE);
            binding.progressThree.setVisibility(View.VISIBLE);
            // Without a completed activity the percentage text is replaced by dashes, but the bar
            // below is still set from the same value.
            if (profile.hasCompletedActivity()) {
                binding.metricLabel.setText(SchooxUtils.translate("Metric Assessment") + " " + percentFormat.format(profile.getRequestAssessmentCompleted()) + "%");
            } else {
                binding.metricLabel.setText(SchooxUtils.translate("Metric Assessment --"));
            }
            // The cast truncates, so 66.67 percent fills the bar to 66.
            binding.progressFour.setProgress((int) profile.getRequestAssessmentCompleted());
        } else {
            binding.completionRow.setVisibility(View.GONE);
            binding.progressFour.setVisibility(View.GONE);
            binding.progressThree.setVisibility(View.GONE);
        }
        binding.dayLabel.setVisibility(View.VISIBLE);
        // The on-time and delayed breakdown appears only while some activity is in progress.
        // Otherwise completion shows dashes and both breakdown labels hide.
        if (profile.hasInProgressActivity()) {
            binding.averageTimeLabel.setVisibility(View.VISIBLE);
            binding.onTimeLabel.setVisibility(View.VISIBLE);
            binding.dayLabel.setText(SchooxUtils.translate("Training Completion") + " " + percentFormat.format(profile.getTrainingCompleted()) + "%");
            binding.averageTimeLabel.setText(SchooxUtils.translate("On Time") + ": " + percentFormat.format(profile.getTrainingOnTimeCompleted()) + "%");
            binding.onTimeLabel.setText(SchooxUtils.translate("Delayed") + ": " + percentFormat.format(profile.getTrainingDelayed()) + "%");
        } else {
            binding.dayLabel.setText(SchooxUtils.translate("Training Completion --"));
            binding.averageTimeLabel.setVisibility(View.GONE);
            binding.onTimeLabel.setVisibility(View.GONE);
        }
        binding.progressTwo.setProgress((int) profile.getTrainingCompleted());
        // A new adapter is built on each emission, so a refreshed profile replaces the whole grid
        // rather than updating it.
        sectionsAdapter = new ProfileSectionsAdapter();
        binding.recyclerView.setAdapter(sectionsAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.recyclerView.setNestedScrollingEnabled(true);
        // The duration is passed as the day count; it becomes the number of day columns.
        sectionsAdapter.setData(
                profile.getActivities(),
                profile.getDuration(),
                this
        );
    }

    /**
     * The dialog takes the dashboard package's activity model, not this package's, so onItemClick
     * copies the data it needs across. ProfileInfoDialog's tag names the fragment in the manager.
     */
    private void showDetailDialog(core.schoox.dashboard.onboarding.model.OnboardingActivity activity) {
        ActivityDetailsDialog
                .newInstance(activity)
                .show(getSupportFragmentManager(), ProfileInfoDialog.TAG);
    }

    /**
     * Receives clicks forwarded from any grid cell. The dialog model built here carries only the
     * activity title, set as its message, and no other field.
     */
    @Override
    public void onItemClick(OnboardingActivity activity) {
        // Only announcements open the details dialog
        if (activity.getType() == 3) {
            core.schoox.dashboard.onboarding.model.OnboardingActivity cast = new core.schoox.dashboard.onboarding.model.OnboardingActivity();
            cast.setMessage(activity.getTitle());
            showDetailDialog(cast);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before bindHeader or any observer callback touches it.
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_my_onboarding_profile);
        viewModel = ViewModelProviders.of(this).get(OnboardingViewModel.class);
        // On a fresh start the launching intent must carry extras, since getExtras is dereferenced
        // directly. After recreation the values saved in onSaveInstanceState are used and the
        // intent is not read. Missing keys fall back to an empty string.
        if (savedInstanceState == null) {
            boardingTitle = getIntent().getExtras().getString("onBoardingTitle", "");
            boardingId = getIntent().getExtras().getString("onBoardingId", "");
        } else {
            boardingTitle = savedInstanceState.getString("onBoardingTitle", "");
            boardingId = savedInstanceState.getString("onBoardingId", "");
        }
        // The observer is tied to this activity's lifecycle, so updates arrive only while it is
        // started and stop once it is destroyed.
        viewModel.getProfile().observe(this, new Observer<OnboardingProfile>() {
            @Override
            public void onChanged(OnboardingProfile profile) {
                showProfile(profile);
            }
        });
        // bindHeader runs before loadProfile so the spinner is visible while the request is
        // pending. loadProfile runs again after every recreation, even though the view model
        // survives it.
        bindHeader();
        viewModel.loadProfile(boardingId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the two values that onCreate restores.
        super.onSaveInstanceState(outState);
        outState.putString("onBoardingTitle", boardingTitle);
        outState.putString("onBoardingId", boardingId);
    }
}
