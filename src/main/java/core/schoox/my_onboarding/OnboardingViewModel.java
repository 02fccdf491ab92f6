/*
 * Holds the LiveData for the onboarding summary and for a single profile, created once per view
 * model so it outlives view recreation. loadSummary and loadProfile each start a new task that
 * posts into the matching LiveData.
 */
package core.schoox.my_onboarding;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class OnboardingViewModel extends AndroidViewModel {

    private MutableLiveData<OnboardingSummary> summaryLiveData;
    private MutableLiveData<OnboardingProfile> profileLiveData;

    public OnboardingViewModel(Application application) {
        super(application);
        summaryLiveData = new MutableLiveData<>();
        profileLiveData = new MutableLiveData<>();
    }

    public void loadSummary() {
        new FetchAllOnboardingsTask(summaryLiveData).execute();
    }

    public LiveData<OnboardingSummary> getSummary() {
        return summaryLiveData;
    }

    /**
     * Each call starts another task; earlier tasks keep running.
     */
    public void loadProfile(String onBoardingId) {
        new FetchOneOnboardingTask(profileLiveData, onBoardingId).execute();
    }

    public LiveData<OnboardingProfile> getProfile() {
        return profileLiveData;
    }
}
