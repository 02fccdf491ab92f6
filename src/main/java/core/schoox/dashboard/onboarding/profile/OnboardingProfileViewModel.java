package core.schoox.dashboard.onboarding.profile;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.onboarding.OnBoardingRepository;
import core.schoox.dashboard.onboarding.model.ActivityFeed;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.job_training_new.TrainingLists;
import core.schoox.utils.SchooxUtils;

/**
 * Each request LiveData feeds a switchMap, so a new request replaces the previous source and only
 * the latest result is delivered. The loading flags are cleared as results pass through.
 */
public class OnboardingProfileViewModel extends AndroidViewModel {
    private final MutableLiveData<ProfileRequest> profileRequests = new MutableLiveData<>();
    private final MutableLiveData<ActivityRequest> activityRequests = new MutableLiveData<>();
    private final MutableLiveData<Boolean> initialLoading = new MutableLiveData<>();
    private final MutableLiveData<TrainingRequest> trainingRequests = new MutableLiveData<>();
    private LiveData<OnboardingProfile> profileData;
    private LiveData<ActivityFeed> activityData;
    private LiveData<TrainingLists> trainingData;
    private final MutableLiveData<Boolean> refreshing;

    public OnboardingProfileViewModel(Application application) {
        super(application);
        // Starts as initial loading, so the first profile result clears initialLoading rather than
        // refreshing.
        initialLoading.setValue(Boolean.TRUE);
        refreshing = new MutableLiveData<>();
        refreshing.postValue(Boolean.FALSE);
        profileData = Transformations.switchMap(profileRequests, new Function<ProfileRequest, LiveData<OnboardingProfile>>() {
            @Override
            public LiveData<OnboardingProfile> apply(ProfileRequest input) {
                LiveData<OnboardingProfile> profile = OnBoardingRepository.getProfileDashboard(input.profileId, input.overdueOnly, input.sortOrder, input.memberStatus, input.departmentId, input.directManagerId, input.searchProfileName, input.sortBy, input.profileName,
                        input.showWithoutPlan, input.dayHour);
                return Transformations.map(profile, new Function<OnboardingProfile, OnboardingProfile>() {
                    @Override
                    public OnboardingProfile apply(OnboardingProfile input) {
                        // The first result after an init request ends initial loading; later
                        // results end a refresh.
                        if (initialLoading.getValue()) {
                            initialLoading.postValue(Boolean.FALSE);
                        } else {
                            refreshing.postValue(Boolean.FALSE);

                        }
                        return input;
                    }
                });
            }
        });
        activityData = Transformations.switchMap(activityRequests, new Function<ActivityRequest, LiveData<ActivityFeed>>() {
            @Override
            public LiveData<ActivityFeed> apply(ActivityRequest input) {
                LiveData<ActivityFeed> activity = OnBoardingRepository.getDashboard(input.profileId, input.pendingOnly, input.achievementId, input.certificationId, input.jobTitleId, input.employerId, input.directManagerTitle, input.accountManagerTitle, input.location,
                        input.sortBy, input.parentId, input.type);
                return Transformations.map(activity, new Function<ActivityFeed, ActivityFeed>() {
                    @Override
                    public ActivityFeed apply(ActivityFeed input) {
                        // Attaches the feed to the current profile. Any failure, such as no
                        // profile loaded yet, is swallowed so the feed is still delivered.
                        try {
                            profileData.getValue().setEmployees(input);
                        } catch (Throwable ignore) {
                        }
                        refreshing.postValue(Boolean.FALSE);
                        return input;
                    }
                });
            }
        });

        trainingData = Transformations.switchMap(trainingRequests, new Function<TrainingRequest, LiveData<TrainingLists>>() {
            @Override
            public LiveData<TrainingLists> apply(TrainingRequest input) {
                // Fields are passed by TrainingRequest's names, which differ from
                // requestTraining's parameter names (for example memberStatus fills employerId).
                LiveData<TrainingLists> activity = OnBoardingRepository.getDropdowns(input.profileId, input.lastName, input.employerId, input.locationId, input.departmentId, input.teamId, input.directManagerId, input.pendingOnly);
                return Transformations.map(activity, new Function<TrainingLists, TrainingLists>() {
                    @Override
                    public TrainingLists apply(TrainingLists input) {
                        refreshing.postValue(Boolean.FALSE);
                        return input;
                    }
                });
            }
        });
    }

    public LiveData<TrainingLists> getTrainingData() {
        return trainingData;
    }

    public void requestTraining(long profileId, String searchProfileName, int memberStatus, int sortOrder, int groupId,
                                int departmentId, int sortBy, boolean supportEmployment) {
        trainingRequests.setValue(new TrainingRequest(profileId, searchProfileName, memberStatus, sortOrder,
                groupId, departmentId, sortBy, supportEmployment));
    }

    public MutableLiveData<Boolean> getInitialLoading() {
        return initialLoading;
    }

    public MutableLiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    public void requestActivity(long profileId, boolean overdueOnly, int sortOrder, int groupId, int locationId, int teamId, String searchProfileName, int filterSortOrder, String lastNames, int filterType, String parentId, int type) {
        activityRequests.setValue(new ActivityRequest(profileId, overdueOnly, sortOrder, groupId, locationId, teamId, searchProfileName, filterSortOrder, lastNames, filterType, parentId, type));
        // Marks a refresh until the activity feed maps through.
        refreshing.postValue(Boolean.TRUE);
    }

    public LiveData<ActivityFeed> getActivityData() {
        return activityData;
    }

    public LiveData<OnboardingProfile> getProfileData() {
        return profileData;
    }

    /**
     * With init true, initial loading is shown and refreshing is cleared; otherwise only
     * refreshing is set.
     */
    public void requestProfile(long profileId, boolean overdueOnly, int sortOrder, int groupId, int locationId, int teamId, String searchProfileName, int filterSortOrder, String lastNames, int filterType, int dayHour, boolean init) {
        SchooxUtils.logDebug("initLoading " + init);
        if (init) {
            initialLoading.postValue(Boolean.TRUE);
            refreshing.postValue(Boolean.FALSE);
        } else
            refreshing.postValue(Boolean.TRUE);

        // The arguments are stored positionally, so ProfileRequest's field names, not this
        // method's parameter names, decide what reaches the repository.
        profileRequests.setValue(new ProfileRequest(profileId, overdueOnly, sortOrder, groupId,
                locationId, teamId, searchProfileName, filterSortOrder, lastNames, filterType, dayHour));
    }

    private class ProfileRequest {
        private final long profileId;
        final boolean overdueOnly;
        final int sortOrder;
        final int memberStatus;
        final int departmentId;
        final int directManagerId;
        final String searchProfileName;
        final int sortBy;
        final int dayHour;
        final String profileName;
        final int showWithoutPlan;

        ProfileRequest(long profileId, boolean overdueOnly, int sortOrder, int memberStatus, int departmentId,
                       int directManagerId, String searchProfileName, int sortBy,
                       String profileName, int showWithoutPlan, int dayHour) {
            this.profileId = profileId;
            this.overdueOnly = overdueOnly;
            this.sortOrder = sortOrder;
            this.memberStatus = memberStatus;
            this.departmentId = departmentId;
            this.directManagerId = directManagerId;
            this.searchProfileName = searchProfileName;
            this.sortBy = sortBy;
            this.profileName = profileName;
            this.showWithoutPlan = showWithoutPlan;
            this.dayHour = dayHour;
        }
    }

    private class ActivityRequest {
        final long profileId;
        final boolean pendingOnly;
        final int achievementId;
        final int certificationId;
        final int jobTitleId;
        final int employerId;
        final String directManagerTitle;
        final int accountManagerTitle;
        final String location;
        final int sortBy;
        final String parentId;
        final int type;

        ActivityRequest(long profileId, boolean pendingOnly, int achievementId, int certificationId, int jobTitleId, int employerId, String directManagerTitle, int accountManagerTitle,
                        String location, int sortBy, String parentId, int type) {
            this.profileId = profileId;
            this.pendingOnly = pendingOnly;
            this.achievementId = achievementId;
            this.certificationId = certificationId;
            this.jobTitleId = jobTitleId;
            this.employerId = employerId;
            this.directManagerTitle = directManagerTitle;
            this.accountManagerTitle = accountManagerTitle;
            this.location = location;
            this.sortBy = sortBy;
            this.parentId = parentId;
            this.type = type;
        }
    }

    private class TrainingRequest {
        final long profileId;
        final String lastName;
        final int directManagerId;
        final int employerId;
        final int locationId;
        final int departmentId;
        final int teamId;
        final boolean pendingOnly;

        /**
         * The constructor order differs from requestTraining's arguments; the values are matched
         * by position.
         */
        public TrainingRequest(long profileId, String lastName, int employerId, int locationId, int departmentId,
                               int teamId, int directManagerId, boolean pendingOnly) {
            this.profileId = profileId;
            this.lastName = lastName;
            this.directManagerId = directManagerId;
            this.employerId = employerId;
            this.locationId = locationId;
            this.departmentId = departmentId;
            this.teamId = teamId;
            this.pendingOnly = pendingOnly;
        }
    }
}
