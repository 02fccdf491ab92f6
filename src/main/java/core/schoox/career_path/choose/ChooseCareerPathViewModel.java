/*
 * Turns ranking and follow requests into LiveData results. Each request method stores a
 * PathRequest in its trigger. switchMap then starts the matching network call, JobPathLoader for
 * rankings and PathRepository for follows, and exposes that call's LiveData as the result. Only
 * the call for the latest trigger feeds the result, so an earlier call that finishes later is not
 * delivered.
 */
package core.schoox.career_path.choose;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.career_path.preview_path.FollowResult;
import core.schoox.career_path.preview_path.PathRepository;

public class ChooseCareerPathViewModel extends AndroidViewModel {

    /**
     * Loads start only while the matching result has an active observer, because switchMap
     * subscribes to its trigger only then.
     */
    private final MutableLiveData<PathRequest> rankTrigger = new MutableLiveData<>();
    private final MutableLiveData<PathRequest> followTrigger = new MutableLiveData<>();
    private LiveData<JobPathResult> rankResult;
    private LiveData<FollowResult> followResult;

    public ChooseCareerPathViewModel(@NonNull Application application) {
        super(application);

        // The loaders take the user id before the academy id
        rankResult = Transformations.switchMap(rankTrigger, new Function<PathRequest, LiveData<JobPathResult>>() {
            @Override
            public LiveData<JobPathResult> apply(PathRequest params) {
                // Transformations.map with an identity function passes each loaded result through
                // unchanged.
                return Transformations.map(JobPathLoader.fetchJobPath(params.userId, params.academyId, params.jobId, params.position), new Function<JobPathResult, JobPathResult>() {
                    @Override
                    public JobPathResult apply(JobPathResult result) {
                        return result;
                    }
                });
            }
        });

        followResult = Transformations.switchMap(followTrigger, new Function<PathRequest, LiveData<FollowResult>>() {
            @Override
            public LiveData<FollowResult> apply(PathRequest params) {
                return Transformations.map(PathRepository.followPath(params.userId, params.academyId, params.jobId, params.position), new Function<FollowResult, FollowResult>() {
                    @Override
                    public FollowResult apply(FollowResult result) {
                        return result;
                    }
                });
            }
        });
    }

    /**
     * Uses setValue, so it has to be called on the main thread.
     */
    public void requestFollow(long academyId, long userId, long jobId, int position) {
        followTrigger.setValue(new PathRequest(academyId, userId, jobId, position));
    }

    public void requestRanking(long academyId, long userId, long jobId, int position) {
        rankTrigger.setValue(new PathRequest(academyId, userId, jobId, position));
    }

    public LiveData<FollowResult> getFollowResult() {
        return followResult;
    }

    public LiveData<JobPathResult> getRankResult() {
        return rankResult;
    }

    /**
     * Holds one request's parameters; the position travels along so the result can be matched back
     * to its row.
     */
    private class PathRequest {
        private final long academyId;
        private final long userId;
        private final long jobId;
        private final int position;

        PathRequest(long academyId, long userId, long jobId, int position) {
            this.academyId = academyId;
            this.userId = userId;
            this.jobId = jobId;
            this.position = position;
        }

    }

}
