/*
 * Shows the onboarding dashboard of one profile: a horizontal list of profile sections, a
 * horizontal list of period slots, a member-status filter and a button that opens the employee
 * list. A ProfileState from newInstance, or from saved state after recreation, holds every query
 * parameter; each user action changes that state and calls requestProfile or requestActivity on
 * the view model, and the LiveData observers set up in onCreateView push the results into the
 * adapters. Opening a section activity either shows ActivityDetailsDialog or requests activity
 * data, whose arrival clicks the action button to open Activity_Employees. A local "resetView"
 * broadcast drops the selected activity and reloads the profile.
 */
package core.schoox.dashboard.onboarding.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.ProfileBinding;
import core.schoox.dashboard.onboarding.employee.Activity_Employees;
import core.schoox.dashboard.onboarding.model.ActivityFeed;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.dashboard.onboarding.model.PeriodSlot;
import core.schoox.profile.ProfileInfoDialog;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class OnboardingProfileFragment extends CategoryFragment
        implements ActionsBottomSheet.ActionListener, ProfileSectionAdapter.ProfileSectionListener,
        ProfileSkillAdapter.ProfileSkillListener {

    private ProfileBinding binding;
    private View rootView;
    private RecyclerView activeRecycler;
    private ProfileSectionAdapter profileAdapter;
    private RecyclerView pastRecycler;
    private ProfileSkillAdapter activityAdapter;
    private Button actionButton;
    private LinearLayout filterLayout;
    private ArrayList<IconTextItem> statusOptions;
    private static final String STATE_KEY = "state";
    /**
     * Query parameters and current selection; set in onCreate before any view code reads it, and
     * written back in onSaveInstanceState.
     */
    private ProfileState state;
    /**
     * True while the employee list should be scoped to selectedActivity; it makes the action
     * button send period 0.
     */
    private boolean isActivitySelected;
    private OnboardingActivity selectedActivity;
    /**
     * Set only in onSectionItemOpen and cleared by the activity observer, so a feed value
     * delivered for any other reason, such as the last value being redelivered to the observer of
     * a new view, does not open the employee list.
     */
    private boolean activityRequested;


    /**
     * Serializable so it can travel in fragment arguments and saved state. The final fields fix
     * the query; memberStatus, selectedPeriod, selectedPeriodType and timestamp change with the
     * user's choices. The constructor leaves selectedPeriod and selectedPeriodType at 0, and a
     * selectedPeriod of 0 is treated as no period chosen.
     */
    public static class ProfileState implements Serializable {
        final long academyId;
        final boolean allTime;
        final int type;
        final int aboveUnit;
        final int unit;
        final int job;
        final String profileId;
        int memberStatus;
        final String searchName;
        final int offset;
        int selectedPeriod;
        int selectedPeriodType;
        long timestamp;

        public ProfileState(long academyId, boolean allTime, int type, int aboveUnit,
                            int unit, int job, String profileId, int memberStatus,
                            String searchName, int offset, long timestamp) {
            this.academyId = academyId;
            this.allTime = allTime;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.profileId = profileId;
            this.memberStatus = memberStatus;
            this.searchName = searchName;
            this.offset = offset;
            this.timestamp = timestamp;
        }
    }

    /**
     * The resetActivity extra defaults to true, so a broadcast without it also clears the selected
     * activity and reloads; only an explicit false leaves the screen as it is.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean showSections = intent.getBooleanExtra("resetActivity", true);
            if (showSections) {
                selectedActivity = null;
                isActivitySelected = false;
                viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, state.unit, state.job, state.profileId, state.memberStatus, state.searchName, state.offset, state.selectedPeriod, false);
            }
        }
    };
    private OnboardingProfileViewModel viewModel;

    /**
     * Builds the three filter options with ids 1, 2 and 4, in the order applyStatus indexes them;
     * when the brand index is 5 the first two labels use the transitioned wording.
     */
    private void initStatusOptions() {
        statusOptions = new ArrayList<>();
        statusOptions.add(new IconTextItem(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5 ? SchooxUtils.translate("Active transitioned employees") : SchooxUtils.translate("Active onboarding employees"), "1"));
        statusOptions.add(new IconTextItem(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5 ? SchooxUtils.translate("Past transitioned employees") : SchooxUtils.translate("Past onboarded employees"), "2"));
        statusOptions.add(new IconTextItem(SchooxUtils.translate("Past employees"), "4"));
    }

    /**
     * Needs state and viewModel from onCreate and a non-null binding. initStatusOptions has to run
     * before applyStatus, which reads statusOptions by index, and the closing requestProfile
     * passes init true so the view model raises initialLoading instead of refreshing.
     */
    private void setupViews(ProfileBinding binding) {
        activeRecycler = binding.itemsList;
        profileAdapter = new ProfileSectionAdapter();
        profileAdapter.setListener(this);
        activeRecycler.setAdapter(profileAdapter);
        activeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        activeRecycler.setNestedScrollingEnabled(true);

        binding.setProfile(viewModel);
        // The layout variables get the saved period type, period and timestamp straight from
        // state.
        binding.setCurrentIndex(state.selectedPeriodType);
        binding.setTotalCount(state.selectedPeriod);
        binding.setUserId(state.timestamp);

        pastRecycler = binding.commentsList;
        activityAdapter = new ProfileSkillAdapter();
        // Adds 10 dp to the left of the first period item only.
        pastRecycler.addItemDecoration(new SpacingItemDecoration(SchooxUtils.dpToPxForContext(getActivity(), 10)));
        pastRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        pastRecycler.setAdapter(activityAdapter);
        activityAdapter.setListener(this);

        filterLayout = binding.actionsContainer;
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(ActionsBottomSheet.newInstance(statusOptions));
            }
        });

        actionButton = binding.saveButton;
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_Employees.class);
                Bundle bundle = new Bundle();
                // Reads the current profile value; if no profile has loaded yet this is null and
                // the employee list is not opened.
                OnboardingProfile profileData = viewModel.getProfileData().getValue();
                if (profileData == null) {
                    return;
                }
                // The profile sent on carries the id from state, whatever id the loaded value had.
                profileData.setId(state.profileId);
                bundle.putSerializable("profile", profileData);
                bundle.putString("profileName", "");
                bundle.putInt("memberStatus", state.memberStatus);
                // With an activity selected the period is sent as 0 and the activity travels in
                // the bundle instead; for example period 3 with an activity chosen is sent as 0.
                bundle.putInt("selectedPeriod", isActivitySelected ? 0 : state.selectedPeriod);
                bundle.putInt("selectedPeriodType", state.selectedPeriodType);
                bundle.putBoolean("isActivitySelected", isActivitySelected);
                bundle.putSerializable("activity", selectedActivity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        initStatusOptions();
        // Sets the label for the saved status; a status other than 1, 2 or 4 leaves the label at
        // its layout default.
        applyStatus(String.valueOf(state.memberStatus));

        viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, state.unit, state.job, state.profileId, state.memberStatus, state.searchName, state.offset, state.selectedPeriod, true);
    }

    public static OnboardingProfileFragment newInstance(ProfileState state) {
        OnboardingProfileFragment fragment = new OnboardingProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(STATE_KEY, state);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle must hold a ProfileState under STATE_KEY; otherwise state becomes null.
     */
    private void restoreState(Bundle outState) {
        state = (ProfileState) outState.getSerializable(STATE_KEY);
    }

    /**
     * Maps a filter id to memberStatus and to the label at the matching option index, e.g. "4"
     * sets memberStatus 4 and the third label. Any other id changes nothing, so the reload that
     * follows in onActionSelected uses the old status.
     */
    private void applyStatus(String status) {
        switch (status) {
            case "1":
                state.memberStatus = 1;
                binding.memberStatusLabel.setText(statusOptions.get(0).title);
                break;
            case "2":
                state.memberStatus = 2;
                binding.memberStatusLabel.setText(statusOptions.get(1).title);
                break;
            case "4":
                state.memberStatus = 4;
                binding.memberStatusLabel.setText(statusOptions.get(2).title);
                break;
            default:
                break;
        }
    }

    private void showActivityDetails(OnboardingActivity activity) {
        ActivityDetailsDialog dialog = ActivityDetailsDialog.newInstance(activity);
        // Shown through the activity's fragment manager, tagged with ProfileInfoDialog.TAG.
        dialog.show(getActivity().getSupportFragmentManager(), ProfileInfoDialog.TAG);
    }

    @Override
    public void onSectionItemOpen(OnboardingActivity activity) {
        // Activities of types 3, 6 and 7 only open a details dialog
        if (activity.getType() == 3 || activity.getType() == 6 || activity.getType() == 7) {
            showActivityDetails(activity);
            return;
        }
        // All three fields are set before the request so the activity observer sees
        // activityRequested and the click handler sends isActivitySelected and selectedActivity.
        selectedActivity = activity;
        isActivitySelected = true;
        activityRequested = true;
        // The activity id goes into the activityId slot and its type into activityType; the result
        // reaches getActivityData, whose observer opens the employee list.
        viewModel.requestActivity(state.academyId, state.allTime, state.type, state.aboveUnit, state.unit, state.job, state.profileId, state.memberStatus, state.searchName, state.offset, activity.getId(), selectedActivity.getType());
    }

    /**
     * Clears the chosen period and activity and reloads with period 0; because selectedPeriod is
     * then 0, the profile observer also reloads the period list.
     */
    @Override
    public void onSkillReset() {
        state.selectedPeriod = 0;
        binding.setTotalCount(0);
        selectedActivity = null;
        isActivitySelected = false;
        activityAdapter.clearSelection();
        viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, state.unit, state.job, state.profileId, state.memberStatus, state.searchName, state.offset, state.selectedPeriod, false);
    }

    @Override
    public void onActionSelected(String selectedActionId, Serializable data) {
        applyStatus(selectedActionId);
        viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, state.unit, state.job, state.profileId, state.memberStatus, state.searchName, state.offset, state.selectedPeriod, false);
    }

    /**
     * The slot's position becomes selectedPeriod and its total becomes selectedPeriodType. For a
     * slot at position 3 the profile is requested with period 3, and since that is not 0 the
     * observer keeps the current period list and its selection instead of replacing it.
     */
    @Override
    public void onSkillSelected(PeriodSlot slot) {
        state.selectedPeriod = slot.getPosition();
        state.selectedPeriodType = slot.getTotal();
        binding.setTotalCount(state.selectedPeriod);
        binding.setCurrentIndex(state.selectedPeriodType);
        activityAdapter.clearSelection();
        activityAdapter.selectSkill(slot.getPosition());
        selectedActivity = null;
        isActivitySelected = false;
        viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, state.unit, state.job, state.profileId, state.memberStatus, state.searchName, state.offset, state.selectedPeriod, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(OnboardingProfileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragmentOnboardingProfile, container, false);
        rootView = binding.getRoot();
        binding.setLifecycleOwner(this);
        setupViews(binding);
        viewModel.getProfileData().observe(this, new Observer<OnboardingProfile>() {
            @Override
            public void onChanged(OnboardingProfile onboardingProfile) {
                if (onboardingProfile != null) {
                    // The adapter receives the single profile as a one-item list together with the
                    // current period.
                    profileAdapter.setSections(Arrays.asList(onboardingProfile), state.selectedPeriod);
                    if (state.selectedPeriod == 0)
                        activityAdapter.setSkills(onboardingProfile.getPeriods());
                    // Each loaded profile overwrites selectedPeriodType with the time unit from
                    // its settings, replacing the slot's total set in onSkillSelected.
                    state.selectedPeriodType = onboardingProfile.getSettings().getTimeUnit();
                    binding.setCurrentIndex(state.selectedPeriodType);
                }
            }
        });

        viewModel.getActivityData().observe(getViewLifecycleOwner(), new Observer<ActivityFeed>() {
            @Override
            public void onChanged(ActivityFeed activityFeed) {
                if (activityFeed != null && activityRequested) {
                    // A non-null activity feed that answers a request from onSectionItemOpen
                    // opens the employee list with the selected activity.
                    activityRequested = false;
                    isActivitySelected = true;
                    // The click runs the action button's listener, which returns without
                    // navigating if no profile has loaded.
                    actionButton.performClick();
                }
            }
        });
        // Registered on every view creation and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resetReceiver, new IntentFilter("resetView"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resetReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only ProfileState is saved; selectedActivity and isActivitySelected start over as null
        // and false after recreation.
        outState.putSerializable(STATE_KEY, state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSectionItemClose() {
        state.selectedPeriod = 0;
        binding.setTotalCount(0);
        selectedActivity = null;
        isActivitySelected = false;
        viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, state.unit, state.job, state.profileId, state.memberStatus, state.searchName, state.offset, state.selectedPeriod, false);
    }

    /**
     * Indents the period list by giving only the item at adapter position 0 a left offset; every
     * other item, and a view with no adapter position, gets none.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int leftPadding;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = leftPadding;
            }
        }

        private SpacingItemDecoration(int horizontalPadding) {
            this.leftPadding = horizontalPadding;
        }
    }
}
