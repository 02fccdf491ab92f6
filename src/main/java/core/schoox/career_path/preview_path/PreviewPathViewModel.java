/*
 * Exposes a career path preview, the course skills of one step, and follow and unfollow actions to
 * the UI as LiveData. Each public action method wraps its ids in a PathQuery and sets it on its
 * own trigger. A switchMap turns each new trigger value into a fresh PathRepository call and drops
 * the previous call's source, so only the latest request feeds its output. Results flow only while
 * the matching getter's LiveData is observed, because transformation chains stay inactive without
 * observers. The loading flag is raised by loadPreview and cleared when the preview fetch emits.
 */
package core.schoox.career_path.preview_path;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.core.util.Pair;

import java.util.List;

public class PreviewPathViewModel extends AndroidViewModel {

    /**
     * Immutable set of ids for one repository request; stepId is read only by the skills request
     * and is 0 for the others.
     */
    private class PathQuery {
        private final long academyId;
        private final long userId;
        private final long jobId;
        private final long stepId;

        PathQuery(long academyId, long userId, long jobId, long stepId) {
            this.academyId = academyId;
            this.userId = userId;
            this.jobId = jobId;
            this.stepId = stepId;
        }
    }

    private final MutableLiveData<PathQuery> previewTrigger = new MutableLiveData<>();
    private final MutableLiveData<PathQuery> unfollowTrigger = new MutableLiveData<>();
    private final MutableLiveData<PathQuery> followTrigger = new MutableLiveData<>();
    private final MutableLiveData<PathQuery> skillsTrigger = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private LiveData<CareerPath> preview;
    private LiveData<Boolean> unfollowResult;
    private LiveData<FollowResult> followResult;
    private LiveData<Pair<Long, List<PreviewSkill>>> skills;

    public PreviewPathViewModel(Application application) {
        super(application);



        loading.setValue(false);

        // The repository takes userId before academyId, the reverse of the public methods' order;
        // PathQuery names the fields, so the reordering happens here and in the other chains.
        preview = Transformations.switchMap(previewTrigger, new Function<PathQuery, LiveData<CareerPath>>() {
            @Override
            public LiveData<CareerPath> apply(PathQuery input) {
                return Transformations.map(PathRepository.fetchCareerPath(input.userId, input.academyId, input.jobId), new Function<CareerPath, CareerPath>() {
                    @Override
                    public CareerPath apply(CareerPath input) {
                        // Clears the flag raised in loadPreview once the fetch emits; postValue
                        // can be called from any thread, unlike setValue.
                        loading.postValue(false);
                        return input;
                    }
                });
            }
        });




        skills = Transformations.switchMap(skillsTrigger, new Function<PathQuery, LiveData<Pair<Long, List<PreviewSkill>>>>() {
            @Override
            public LiveData<Pair<Long, List<PreviewSkill>>> apply(PathQuery input) {
                // The mapping returns its input unchanged, so skills emits exactly what
                // fetchCourseSkills delivers: a Pair of a Long and the skill list.
                return Transformations.map(PathRepository.fetchCourseSkills(input.userId, input.academyId, input.jobId, input.stepId), new Function<Pair<Long, List<PreviewSkill>>, Pair<Long, List<PreviewSkill>>>() {
                    @Override
                    public Pair<Long, List<PreviewSkill>> apply(Pair<Long, List<PreviewSkill>> input) {
                        return input;
                    }
                });
            }
        });





        unfollowResult = Transformations.switchMap(unfollowTrigger, new Function<PathQuery, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(PathQuery input) {
                return Transformations.map(PathRepository.unfollowPath(input.userId, input.academyId, input.jobId), new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean input) {
                        return input;
                    }
                });
            }
        });



        followResult = Transformations.switchMap(followTrigger, new Function<PathQuery, LiveData<FollowResult>>() {
            @Override
            public LiveData<FollowResult> apply(PathQuery input) {
                // The fourth argument is fixed at 0 for every follow request made through this
                // view model.
                return Transformations.map(PathRepository.followPath(input.userId, input.academyId, input.jobId, 0), new Function<FollowResult, FollowResult>() {
                    @Override
                    public FollowResult apply(FollowResult input) {
                        return input;
                    }
                });
            }
        });

    }

    public LiveData<FollowResult> getFollowResult() {
        return followResult;
    }

    public LiveData<CareerPath> getPreview() {
        return preview;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public LiveData<Boolean> getUnfollowResult() {
        return unfollowResult;
    }

    public LiveData<Pair<Long, List<PreviewSkill>>> getSkills() {
        return skills;
    }

    /**
     * The Boolean result is exposed through getUnfollowResult.
     */
    public void unfollowPath(long academyId, long userId, long jobId) {
        // setValue must run on the main thread; each call creates a new query, so even the same
        // ids restart the unfollow request.
        unfollowTrigger.setValue(new PathQuery(academyId, userId, jobId, 0L));
    }

    public void followPath(long academyId, long userId, long jobId) {
        followTrigger.setValue(new PathQuery(academyId, userId, jobId, 0L));
    }

    public void loadSkills(long academyId, long userId, long jobId, long stepId) {
        skillsTrigger.setValue(new PathQuery(academyId, userId, jobId, stepId));
    }


    public void loadPreview(long academyId, long userId, long jobId) {
        // postValue raises the flag asynchronously while the trigger below is set at once; the
        // flag returns to false only when the preview chain, which must be observed, receives the
        // fetch's value.
        loading.postValue(true);

        previewTrigger.setValue(new PathQuery(academyId, userId, jobId, 0L));
    }


}
