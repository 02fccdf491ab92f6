/*
 * Turns the activity's load and cancel calls into LiveData streams. Each call posts a parameter
 * object to a trigger. switchMap then calls PendingRequestsApi with those parameters and moves
 * observers onto the new result, dropping any earlier one. loadingState turns true when a load is
 * requested and false when its result passes through the map.
 */
package core.schoox.credits.pending_requests;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

public class PendingRequestsViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>() ;

    public PendingRequestsViewModel(Application application) {
        super(application);
    }

    private final MutableLiveData<LoadCreditsParams>
            loadTrigger = new MutableLiveData<>();

    /**
     * switchMap and map run their functions only while credits has an active observer, so a load
     * starts only once the activity observes getCredits.
     */
    private LiveData<PendingRequestsResponse> credits = Transformations.switchMap(loadTrigger, new Function<LoadCreditsParams, LiveData<PendingRequestsResponse>>() {
        @Override
        public LiveData<PendingRequestsResponse> apply(LoadCreditsParams params) {

            return Transformations.map(PendingRequestsApi.loadCredits(params.acadId,params.cycle,params.userId), new Function<PendingRequestsResponse,PendingRequestsResponse>()
            {
                @Override
                public PendingRequestsResponse apply(PendingRequestsResponse input) {
                    // Runs when the API result arrives, whether it is a response or null, so the
                    // loading flag is cleared in both cases.
                    loadingState.postValue(false);
                    return input;
                }
            });

        }
    });

    private final MutableLiveData<CancelRequestParams> cancelTrigger = new MutableLiveData<>();

    /**
     * An active observer on getCancelResult is required, because without one apply is never run
     * and no cancel reaches the server.
     */
    private LiveData<Boolean> cancelResult = Transformations.switchMap(cancelTrigger, new Function<CancelRequestParams, LiveData<Boolean>>() {
        @Override
        public LiveData<Boolean> apply(CancelRequestParams params) {
            return PendingRequestsApi.cancelPendingRequest(params.acadId,params.userId,params.sourceId);
        }
    });

    public void cancelRequest(long acadId,long userId,long sourceId) {
        // postValue delivers on the main thread. If two posts arrive before delivery, only the
        // last one is kept.
        cancelTrigger.postValue(new CancelRequestParams(acadId, userId, sourceId)) ;
    }

    public LiveData<Boolean> getCancelResult() {
        return cancelResult;
    }

    public void loadCredits(long acadId,int cycle,long userId) {
        // Set to true before the trigger so that the loading indicator can show before the result
        // arrives.
        loadingState.postValue(true);
        loadTrigger.postValue(new LoadCreditsParams(acadId, cycle, userId)) ;
    }

    public LiveData<PendingRequestsResponse> getCredits() {
        return credits;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    private static class CancelRequestParams
    {
        final long acadId ;
        final long userId ;
        final long sourceId ;

        public CancelRequestParams(long acadId, long userId, long sourceId) {
            this.acadId = acadId;
            this.userId = userId;
            this.sourceId = sourceId;
        }
    }

    private static class LoadCreditsParams
    {
        final long acadId ;
        final int cycle ;
        final long userId ;

        public LoadCreditsParams(long acadId, int cycle, long userId) {
            this.acadId = acadId;
            this.cycle = cycle;
            this.userId = userId;
        }
    }


}
