/*
 * Holds a member's career-path course list and a loading flag for the screen that observes them.
 * Each loadCourses call pushes a request into a switchMap, which stops listening to the previous
 * load and subscribes to a new one from the member data loader. The mapped result passes through
 * unchanged but clears the loading flag on the way. The filter is read when a request is applied,
 * not when loadCourses is called, so setFilter has to come first to affect that load.
 */
package core.schoox.dashboard.employees.member.career_path;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.dashboard.employees.member.MemberDataLoader;

public class CareerPathViewModel extends AndroidViewModel {

    private final MutableLiveData<LoadRequest> requests = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Built once in the constructor and never reassigned; the switchMap only runs while something
     * observes this LiveData.
     */
    private LiveData<CareerPathCoursesResponse> results;
    private int filter;

    public CareerPathViewModel(Application app) {
        super(app);

        // Each new request starts a fresh load; the loading flag is cleared once its data arrives
        this.results = Transformations.switchMap(requests, new Function<LoadRequest, LiveData<CareerPathCoursesResponse>>() {

            @Override
            public LiveData<CareerPathCoursesResponse> apply(LoadRequest input) {
                return Transformations.map(MemberDataLoader.loadCareerPath(input.memberId, input.courseId, input.showAll, input.status, filter), new Function<CareerPathCoursesResponse, CareerPathCoursesResponse>() {
                    @Override
                    public CareerPathCoursesResponse apply(CareerPathCoursesResponse data) {
                        loading.postValue(false);
                        return data;
                    }
                });
            }
        });
    }

    public void loadCourses(long memberId, long courseId, boolean showAll, int status, boolean updateUi) {
        // setValue has to run on the main thread, while the flag uses postValue. A caller passing
        // updateUi false still gets the data, and the flag is still posted false when the data
        // arrives, without ever having turned true.
        requests.setValue(new LoadRequest(memberId, courseId, showAll, status));
        if (updateUi) {
            loading.postValue(true);
        }
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<CareerPathCoursesResponse> getResults() {
        return results;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    private class LoadRequest {
        private final long memberId;
        private final long courseId;
        private final boolean showAll;
        private final int status;

        public LoadRequest(long memberId, long courseId, boolean showAll, int status) {
            this.memberId = memberId;
            this.courseId = courseId;
            this.showAll = showAll;
            this.status = status;
        }
    }
}
