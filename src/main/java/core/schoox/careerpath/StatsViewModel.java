/*
 * Turns three request streams (ranks, job details, unfollow) into result streams that call the
 * repository each time a new request is set. Callers observe getRanks, getDetails or
 * getUnfollowDone, then trigger loadRanks, loadDetails or unfollowPath. Through switchMap, each
 * new trigger replaces the previous repository source. The rank and detail loading flags are
 * raised when a load starts and lowered when the matching result is emitted.
 */
package core.schoox.careerpath;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

public class StatsViewModel extends AndroidViewModel {

    /**
     * Each holds the latest request; a new value makes the matching switchMap drop the previous
     * repository LiveData and subscribe to a fresh one.
     */
    private final MutableLiveData<Request> rankRequests;
    private final MutableLiveData<Request> detailRequests;
    private final MutableLiveData<Request> unfollowRequests;
    private LiveData<CareerPathData> rankResult;
    private LiveData<CareerJob> detailResult;
    private LiveData<Boolean> unfollowResult;
    /**
     * Both start false, are set true by loadRanks/loadDetails and go back to false inside the
     * result mapping, so they only clear while the matching result LiveData has an active
     * observer.
     */
    private final MutableLiveData<Boolean> rankLoading;
    private final MutableLiveData<Boolean> detailLoading;

    public StatsViewModel(Application application) {
        super(application);

        this.rankRequests = new MutableLiveData<>();
        this.detailRequests = new MutableLiveData<>();
        this.unfollowRequests = new MutableLiveData<>();

        rankLoading = new MutableLiveData<>();
        rankLoading.setValue(false);

        detailLoading = new MutableLiveData<>();
        detailLoading.setValue(false);

        // switchMap and map are lazy: the repository is called only while getRanks has an active
        // observer, and the latest request is applied once observation starts; the detail and
        // unfollow chains work the same way.
        rankResult = Transformations.switchMap(rankRequests, new Function<Request, LiveData<CareerPathData>>() {
            @Override
            public LiveData<CareerPathData> apply(Request input) {
                return Transformations.map(CareerPathRepository.fetchCareerPaths(input.userId, input.academyId), new Function<CareerPathData, CareerPathData>() {
                    @Override
                    public CareerPathData apply(CareerPathData input) {
                        // Clearing the flag is a side effect of each emitted result; the value
                        // itself passes through unchanged.
                        rankLoading.postValue(false);
                        return input;
                    }
                });
            }
        });

        detailResult = Transformations.switchMap(detailRequests, new Function<Request, LiveData<CareerJob>>() {
            @Override
            public LiveData<CareerJob> apply(Request input) {
                return Transformations.map(CareerPathRepository.setJob(input.userId, input.academyId, input.jobId), new Function<CareerJob, CareerJob>() {
                    @Override
                    public CareerJob apply(CareerJob input) {
                        detailLoading.postValue(false);
                        return input;
                    }
                });
            }
        });

        unfollowResult = Transformations.switchMap(unfollowRequests, new Function<Request, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(Request input) {
                // Unlike ranks and details, unfollow has no loading flag; the result is passed
                // through unchanged.
                return Transformations.map(CareerPathRepository.unfollowPath(input.userId, input.academyId, input.jobId), new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean input) {
                        return input;
                    }
                });
            }
        });

    }

    public void loadRanks(long academyId, long userId) {
        // postValue queues the true value for the main thread, while setValue below dispatches the
        // request at once and must itself be called on the main thread.
        rankLoading.postValue(true);
        // Ranks are not tied to a job, so jobId is always 0 here.
        rankRequests.setValue(new Request(academyId, userId, 0L));
    }

    public LiveData<CareerPathData> getRanks() {
        return rankResult;
    }

    public LiveData<Boolean> getRankLoading() {
        return rankLoading;
    }

    public LiveData<Boolean> getDetailLoading() {
        return detailLoading;
    }

    public LiveData<CareerJob> getDetails() {
        return detailResult;
    }

    public LiveData<Boolean> getUnfollowDone() {
        return unfollowResult;
    }

    public void loadDetails(long academyId, long userId, long jobId) {
        detailLoading.postValue(true);
        // The new Request makes the switchMap call CareerPathRepository.setJob for these ids;
        // detailLoading stays true until that LiveData emits.
        detailRequests.setValue(new Request(academyId, userId, jobId));
    }

    public void unfollowPath(long academyId, long userId, long jobId) {
        // Uses setValue, so it must run on the main thread; each call starts a new repository
        // unfollow request.
        unfollowRequests.setValue(new Request(academyId, userId, jobId));
    }

    /**
     * Holds the three ids that the trigger methods pass to the repository calls inside the
     * switchMap functions.
     */
    private class Request {
        private final long academyId;
        private final long userId;
        private final long jobId;

        Request(long academyId, long userId, long jobId) {
            this.academyId = academyId;
            this.userId = userId;
            this.jobId = jobId;
        }
    }
}
