package core.schoox.course_card;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading and error state sit in static LiveData, so every instance of this view model and every
 * observer share the same values.
 */
@SuppressWarnings("unchecked")
public class CourseViewModel extends AndroidViewModel {
    private List<AsyncTask> runningTasks = new ArrayList<>();
    public final static MutableLiveData<Integer> completedEvent = new MutableLiveData<>();
    public final static MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public final static MutableLiveData<CourseConfigurator> courseLiveData = new MutableLiveData<>();
    public final static MutableLiveData<Integer> errorCode = new MutableLiveData<>();


    private UploadCallback<CourseConfigurator, Object> courseCallback = new UploadCallback<CourseConfigurator, Object>() {
        @Override
        public void onError(AsyncTask task, Object result) {
            untrackTask(task, true);
            // An error posts 0 on completedEvent; the LiveData is never cleared, so a new observer
            // gets the last value again.
            completedEvent.l(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            untrackTask(task, true);
        }


        @Override
        public void onSuccess(AsyncTask task, CourseConfigurator result) {
            untrackTask(task, true);
            courseLiveData.l(result);
        }
    };


    public CourseViewModel(Application application) {
        super(application);
    }

    private void trackTask(AsyncTask task, Boolean updateState) {
        this.runningTasks.add(task);
        if (updateState) {
            updateLoading();
        }
    }

    /**
     * loadingState is posted only when it changes or has never been set, so observers don't get
     * the same state twice.
     */
    private void updateLoading() {
        boolean isLoading = !runningTasks.isEmpty();
        if (loadingState.getValue() == null) {
            loadingState.l(isLoading);
        }else {
            if (loadingState.getValue() != isLoading) {
                loadingState.l(isLoading);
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
        // The load task is tracked without refreshing the loading state, so starting it does not
        // show loading, but finishing it does recompute loading.
        trackTask(task.execute(), false);
    }

    private AccessCallback<String, Object> statusCallback = new AccessCallback<String, Object>() {
        @Override
        public void onError(AsyncTask task, Object result) {
            untrackTask(task, true);
            completedEvent.l(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            untrackTask(task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, String result) {
            untrackTask(task, true);
            // A null response or unparseable JSON reports -1; a valid response without a "status"
            // key posts nothing.
            final int errorValue = -1;
            if (result == null) {
                errorCode.l(errorValue);
                return;
            }

            try {
            JSONObject jResponse = new JSONObject(result);
                if (jResponse.has("status")) {
                    errorCode.l(jResponse.getInt("status"));
                }
            } catch (JSONException ex) {
                SchooxUtils.logError(ex);
                errorCode.l(errorValue);
            }
        }
    };
    public void saveCourseInfo(int courseKey, CourseConfigurator courseConfigurator) {
        CourseSaveTask saveTask = new CourseSaveTask(courseKey, courseConfigurator, this.statusCallback);
        trackTask(saveTask.execute(), true);
    }
}
