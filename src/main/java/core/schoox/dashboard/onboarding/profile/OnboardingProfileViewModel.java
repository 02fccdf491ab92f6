/*
 * Serves the onboarding profile screen with three request-driven LiveData streams and two loading
 * flags. Each request method wraps its arguments in an immutable request object and sets it on a
 * MutableLiveData; Transformations.switchMap turns the newest request into the repository's
 * LiveData, so results of an older request stop flowing once a new one is set. Each result passes
 * through a map step that clears the loading flags, and activity results are also attached to the
 * current profile. The switch only runs while the output LiveData is observed, and the request
 * methods use setValue, so they must be called on the main thread.
 */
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

public class OnboardingProfileViewModel extends AndroidViewModel {
    /**
     * Each request holder feeds one switchMap; the value set last decides which repository load
     * the matching output follows.
     */
    private final MutableLiveData<ProfileRequest> profileRequests = new MutableLiveData<>();
    private final MutableLiveData<ActivityRequest> activityRequests = new MutableLiveData<>();
    /**
     * True until the first profile result after an init request; refreshing covers every later
     * load.
     */
    private final MutableLiveData<Boolean> initialLoading = new MutableLiveData<>();
    private final MutableLiveData<TrainingRequest> trainingRequests = new MutableLiveData<>();
    private LiveData<OnboardingProfile> profileData;
    private LiveData<ActivityFeed> activityData;
    private LiveData<TrainingLists> trainingData;
    private final MutableLiveData<Boolean> refreshing;

    public OnboardingProfileViewModel(Application application) {
        // initialLoading is set with setValue so it already holds TRUE when the first profile
        // result reads and unboxes it.
        super(application);
        initialLoading.setValue(Boolean.TRUE);
        refreshing = new MutableLiveData<>();
        // refreshing is posted, so its FALSE arrives on the main thread later rather than at
        // construction.
        refreshing.postValue(Boolean.FALSE);
        // Called for each new ProfileRequest; the returned LiveData replaces the previous
        // repository source.
        profileData = Transformations.switchMap(profileRequests, new Function<ProfileRequest, LiveData<OnboardingProfile>>() {
            @Override
            public LiveData<OnboardingProfile> apply(ProfileRequest input) {
                LiveData<OnboardingProfile> profile = OnBoardingRepository.getProfileDashboard(input.academyId, input.allTime, input.type, input.aboveUnit, input.unit, input.job, input.memberId, input.membersStatus, input.searchName,
                        input.offset, input.period);
                return Transformations.map(profile, new Function<OnboardingProfile, OnboardingProfile>() {
                    @Override
                    public OnboardingProfile apply(OnboardingProfile input) {
                        // With init true requestProfile posts initialLoading TRUE, and the result
                        // posts it FALSE; with init false it posts refreshing TRUE and the result
                        // posts refreshing FALSE.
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
        // Activity feeds use the same switch, with the activity id and type as extra query
        // parameters.
        activityData = Transformations.switchMap(activityRequests, new Function<ActivityRequest, LiveData<ActivityFeed>>() {
            @Override
            public LiveData<ActivityFeed> apply(ActivityRequest input) {
                LiveData<ActivityFeed> activity = OnBoardingRepository.getDashboard(input.academyId, input.allTime, input.type, input.aboveUnit, input.unit, input.job, input.memberId, input.membersStatus, input.searchName,
                        input.offset, input.activityId, input.activityType);
                return Transformations.map(activity, new Function<ActivityFeed, ActivityFeed>() {
                    @Override
                    public ActivityFeed apply(ActivityFeed input) {
                        try {
                            // Attaches the feed to the profile currently held; if no profile is
                            // loaded, or setEmployees throws, the error is dropped and the feed is
                            // still returned and refreshing cleared.
                            profileData.getValue().setEmployees(input);
                        } catch (Throwable ignore) {
                        }
                        refreshing.postValue(Boolean.FALSE);
                        return input;
                    }
                });
            }
        });

        // Dropdown data for a page; unlike the other two streams its request does not raise
        // refreshing first, so only the result clears it.
        trainingData = Transformations.switchMap(trainingRequests, new Function<TrainingRequest, LiveData<TrainingLists>>() {
            @Override
            public LiveData<TrainingLists> apply(TrainingRequest input) {
                LiveData<TrainingLists> activity = OnBoardingRepository.getDropdowns(input.academyId, input.page, input.type, input.aboveUnit, input.unit, input.job, input.membersType, input.init);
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

    /**
     * Only delivers after requestTraining has set a request and something observes it.
     */
    public LiveData<TrainingLists> getTrainingData() {
        return trainingData;
    }

    public void requestTraining(long academyId, String page, int type, int aboveUnit, int unit,
                                int job, int membersType, boolean init) {
        trainingRequests.setValue(new TrainingRequest(academyId, page, type, aboveUnit,
                unit, job, membersType, init));
    }

    public MutableLiveData<Boolean> getInitialLoading() {
        return initialLoading;
    }

    public MutableLiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    /**
     * Sets the request first, then posts refreshing TRUE for the result to clear.
     */
    public void requestActivity(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String memberId, int membersStatus, String searchName, int offset, String activityId, int activityType) {
        activityRequests.setValue(new ActivityRequest(academyId, allTime, type, aboveUnit, unit, job, memberId, membersStatus, searchName, offset, activityId, activityType));
        refreshing.postValue(Boolean.TRUE);
    }

    public LiveData<ActivityFeed> getActivityData() {
        return activityData;
    }

    public LiveData<OnboardingProfile> getProfileData() {
        return profileData;
    }

    /**
     * init selects which flag the coming result clears, as the map step in the constructor shows.
     * memberId follows job and period comes last, matching ProfileRequest's constructor.
     */
    public void requestProfile(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String memberId, int membersStatus, String searchName, int offset, int period, boolean init) {
        SchooxUtils.logDebug("initLoading " + init);
        if (init) {
            initialLoading.postValue(Boolean.TRUE);
            refreshing.postValue(Boolean.FALSE);
        } else
            refreshing.postValue(Boolean.TRUE);

        // A new request object every time, so even unchanged parameters make switchMap ask the
        // repository again.
        profileRequests.setValue(new ProfileRequest(academyId, allTime, type, aboveUnit,
                unit, job, memberId, membersStatus, searchName, offset, period));
    }

    /**
     * Snapshot of one profile query, read field by field into getProfileDashboard.
     */
    private class ProfileRequest {
        private final long academyId;
        final boolean allTime;
        final int type;
        final int aboveUnit;
        final int unit;
        final int job;
        final String memberId;
        final int membersStatus;
        final int period;
        final String searchName;
        final int offset;

        ProfileRequest(long academyId, boolean allTime, int type, int aboveUnit, int unit,
                       int job, String memberId, int membersStatus,
                       String searchName, int offset, int period) {
            this.academyId = academyId;
            this.allTime = allTime;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.memberId = memberId;
            this.membersStatus = membersStatus;
            this.searchName = searchName;
            this.offset = offset;
            this.period = period;
        }
    }

    /**
     * Snapshot of one activity query; activityId and activityType are the values passed from the
     * clicked section item.
     */
    private class ActivityRequest {
        final long academyId;
        final boolean allTime;
        final int type;
        final int aboveUnit;
        final int unit;
        final int job;
        final String memberId;
        final int membersStatus;
        final String searchName;
        final int offset;
        final String activityId;
        final int activityType;

        ActivityRequest(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String memberId, int membersStatus,
                        String searchName, int offset, String activityId, int activityType) {
            this.academyId = academyId;
            this.allTime = allTime;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.memberId = memberId;
            this.membersStatus = membersStatus;
            this.searchName = searchName;
            this.offset = offset;
            this.activityId = activityId;
            this.activityType = activityType;
        }
    }

    /**
     * Snapshot of one dropdown query; the constructor takes membersType after job, the same place
     * getDropdowns receives it.
     */
    private class TrainingRequest {
        final long academyId;
        final String page;
        final int membersType;
        final int type;
        final int aboveUnit;
        final int unit;
        final int job;
        final boolean init;

        public TrainingRequest(long academyId, String page, int type, int aboveUnit, int unit,
                               int job, int membersType, boolean init) {
            this.academyId = academyId;
            this.page = page;
            this.membersType = membersType;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.init = init;
        }
    }
}
