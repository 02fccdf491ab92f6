/*
 * Turns dashboard filter parameters into a stream of onboarding dashboard data plus a loading
 * flag. Each loadDashboard call stores new parameters. switchMap then requests infographics from
 * the repository for them and follows only the newest request. A map step on that request clears
 * the loading flag when its result passes through.
 */
package core.schoox.dashboard.onboarding;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.dashboard.onboarding.model.OnboardingData;

public class OnBoardingDashboardViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<DashboardParams> dashboardParams = new MutableLiveData<>();
    private LiveData<OnboardingData> dashboard;

    public OnBoardingDashboardViewModel(Application application) {
        super(application);

        // Starts as loading before any parameters arrive.
        loading.setValue(true);

        // When the parameters change, switchMap drops the previous source, so the result of an
        // older request is no longer delivered through dashboard.
        dashboard = Transformations.switchMap(dashboardParams, new Function<DashboardParams, LiveData<OnboardingData>>() {
            @Override
            public LiveData<OnboardingData> apply(DashboardParams arg) {
                return Transformations.map(OnBoardingRepository.getInfographics(arg.academyId, arg.type, arg.aboveUnit, arg.unit, arg.job), new Function<OnboardingData, OnboardingData>() {
                    @Override
                    public OnboardingData apply(OnboardingData input) {
                        // Runs for every value, null included, so a failed request also clears the
                        // flag.
                        loading.postValue(false);
                        return input;
                    }
                });
            }
        });
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<OnboardingData> getDashboard() {
        return dashboard;
    }

    public void loadDashboard(long academyId, int type, int aboveUnit, int unit, int job) {
        loading.postValue(true);
        // A new params object on each call, and setValue notifies even when the values are equal,
        // so every call starts a fresh request.
        dashboardParams.setValue(new DashboardParams(academyId, type, aboveUnit, unit, job));
    }

    /**
     * Immutable holder for one set of filters.
     */
    private class DashboardParams {
        private final long academyId;
        private final int type;
        private final int aboveUnit;
        private final int unit;
        private final int job;

        DashboardParams(long academyId, int type, int aboveUnit, int unit, int job) {
            this.academyId = academyId;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
        }
    }
}
