/*
 * Backs a course screen: it runs the tasks that load and save a course configuration, reports
 * their results through LiveData, and connects the course to the offline store and the offline
 * sync manager. Each started task goes into runningTasks, and each callback removes it and
 * recomputes the loading flag before posting its result. The four static LiveData values are
 * shared by every instance, while the offline values belong to one instance.
 */
package core.schoox.course_card;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import core.schoox.Academy;
import core.schoox.Course;
import core.schoox.db.offline.CourseDetails;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.db.offline.OfflineSyncManager;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class CourseViewModel extends AndroidViewModel {
    /**
     * Tasks started by loadCourse or saveCourseInfo that have not yet reported back; the loading
     * flag is true while this list is non-empty.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();
    /**
     * Being static, these keep their last value across instances; completedEvent receives 0 when a
     * load or save fails.
     */
    public final static MutableLiveData<Integer> completedEvent = new MutableLiveData<>();
    public final static MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public final static MutableLiveData<CourseConfigurator> courseLiveData = new MutableLiveData<>();
    public final static MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    /** The server's answer to the course's offline progress once it has been sent. */
    public final MutableLiveData<CourseDetails> courseDetailsLiveData = new MutableLiveData<>();
    /** The course's offline copy, each time it has been stored again. */
    public final MediatorLiveData<OfflineCourse> offlineCourseLiveData = new MediatorLiveData<>();
    /** The course's lectures kept for offline use, by lecture id. */
    public final MediatorLiveData<Map<Long, OfflineLecture>> offlineProgressLiveData = new MediatorLiveData<>();
    private OfflineRepository offlineRepository;


    /**
     * Receives loadCourse's result: success posts the configuration to courseLiveData, an error
     * posts 0 to completedEvent, and each outcome first untracks the task and refreshes the
     * loading flag.
     */
    private UploadCallback<CourseConfigurator, Object> courseCallback = new UploadCallback<CourseConfigurator, Object>() {
        @Override
        public void onError(AsyncTask task, Object result) {
            untrackTask(task, true);
            completedEvent.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            untrackTask(task, true);
        }


        @Override
        public void onSuccess(AsyncTask task, CourseConfigurator result) {
            untrackTask(task, true);
            courseLiveData.postValue(result);
        }
    };


    public CourseViewModel(Application application) {
        super(application);
        offlineRepository = new OfflineRepository(Database_Offline.getInstance(application).offlineDao());
    }

    /**
     * Loads the user's offline copy of the course into offlineProgressLiveData, then sends the
     * course's progress made offline to the server; the answer arrives in courseDetailsLiveData.
     */
    public void loadOfflineCourse(Academy academy, Course course, long memberId) {
        final LiveData<List<OfflineCourse>> source = offlineRepository.loadCourses(course, academy.getAcademyId(), memberId);
        // The observer removes itself on its first change, so only the first list the repository
        // emits is used and later database changes are not followed.
        offlineProgressLiveData.addSource(source, new Observer<List<OfflineCourse>>() {
            @Override
            public void onChanged(List<OfflineCourse> courses) {
                offlineProgressLiveData.removeSource(source);
                // Lecture maps of all matching courses are merged; when two copies hold the same
                // lecture id, the later one in the list wins. A null list gives an empty map.
                Map<Long, OfflineLecture> lectures = new HashMap<>();
                if (courses != null) {
                    for (OfflineCourse offlineCourse : courses) {
                        lectures.putAll(offlineCourse.getLectureMap());
                    }
                }
                offlineProgressLiveData.setValue(lectures);
            }
        });
        OfflineSyncManager syncManager = OfflineSyncManager.getInstance();
        syncManager.setSyncParams(course.getParentKey(), new OfflineSyncManager.SyncResultListener() {
            @Override
            public void onResult(CourseDetails item) {
                courseDetailsLiveData.postValue(item);
            }
        });
        // A sync only starts when the manager reports pending items; with a count of 0 nothing is
        // sent.
        if (syncManager.getPendingCount() > 0) {
            syncManager.sync();
        }
    }

    /** Stores the course as it now stands on the server as the user's offline copy. */
    public void refreshOfflineCourse(Academy academy, Course course, long memberId) {
        final LiveData<OfflineCourse> source = offlineRepository.refreshCourse(OfflineCourse.fromCourse(course, academy.getAcademyId(), memberId), true);
        // As in loadOfflineCourse, the observer removes itself after the first stored copy
        // arrives, so one call yields one value.
        offlineCourseLiveData.addSource(source, new Observer<OfflineCourse>() {
            @Override
            public void onChanged(OfflineCourse offlineCourse) {
                offlineCourseLiveData.removeSource(source);
                offlineCourseLiveData.setValue(offlineCourse);
            }
        });
    }

    @Override
    protected void onCleared() {
        OfflineSyncManager.getInstance().clearSyncParams();
        super.onCleared();
    }

    private void trackTask(AsyncTask task, Boolean updateState) {
        this.runningTasks.add(task);
        if (updateState) {
            updateLoading();
        }
    }

    /**
     * Posts the flag only when it differs from the current value or none is set. postValue applies
     * later on the main thread, so getValue may still hold the older value.
     */
    private void updateLoading() {
        boolean isLoading = !runningTasks.isEmpty();
        if (loadingState.getValue() == null) {
            loadingState.postValue(isLoading);
        }else {
            if (loadingState.getValue() != isLoading) {
                loadingState.postValue(isLoading);
            }
        }
    }

    private void untrackTask(AsyncTask task, Boolean updateState) {
        this.runningTasks.remove(task);
        if (updateState) {
            updateLoading();
        }
    }

    public void loadCourse(int courseKey) {
        ConfiguratorTask task = new ConfiguratorTask(courseKey, this.courseCallback);
        // The load is tracked without updating the loading flag, so starting it shows no loading;
        // its callback still recomputes the flag when it finishes.
        trackTask(task.execute(), false);
    }

    /**
     * Posts a code to errorCode: a null or non-JSON answer posts -1, {"status":3} posts 3, and
     * JSON without a status posts nothing; a failed task posts 0 to completedEvent instead.
     */
    private AccessCallback<String, Object> statusCallback = new AccessCallback<String, Object>() {
        @Override
        public void onError(AsyncTask task, Object result) {
            untrackTask(task, true);
            completedEvent.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            untrackTask(task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, String result) {
            untrackTask(task, true);
            final int errorValue = -1;
            if (result == null) {
                errorCode.postValue(errorValue);
                return;
            }

            try {
            JSONObject jResponse = new JSONObject(result);
                if (jResponse.has("status")) {
                    errorCode.postValue(jResponse.getInt("status"));
                }
            } catch (JSONException ex) {
                SchooxUtils.logError(ex);
                errorCode.postValue(errorValue);
            }
        }
    };
    public void saveCourseInfo(int courseKey, CourseConfigurator courseConfigurator) {
        CourseSaveTask saveTask = new CourseSaveTask(courseKey, courseConfigurator, this.statusCallback);
        // Unlike loadCourse, the save updates the loading flag as soon as it starts.
        trackTask(saveTask.execute(), true);
    }
}
