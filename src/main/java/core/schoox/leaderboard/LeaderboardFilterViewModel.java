/*
 * Drives the leaderboard filter screen. It starts LeaderboardTask and LeaderboardFilterTask,
 * tracks them in runningTasks to derive the loading flag, and exposes results, errors and the
 * chosen filter state as LiveData. Each callback removes its task first, so loading turns false
 * once the last task ends, whether by result, error or cancellation.
 */
package core.schoox.leaderboard;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFilterViewModel extends AndroidViewModel {
    /**
     * Stores the references execute() returns, which are the same task objects the callbacks later
     * receive, so remove() finds them.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();

    public MutableLiveData<LeaderboardData> leaderboardData = new MutableLiveData<>();
    public MutableLiveData<LeaderboardDropdowns> dropdownData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Both callbacks post 0 here on failure; no other value is posted.
     */
    public MutableLiveData<Integer> errorState = new MutableLiveData<>();
    public MutableLiveData<Activity_Leaderboard.LeaderboardState> filters = new MutableLiveData<>();

    private AsyncTaskCallback<LeaderboardData, Object> mainCallback = new AsyncTaskCallback<LeaderboardData, Object>() {
        @Override
        public void onStarted(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onError(AsyncTask task, Object result) {
            removeTask(task);
            errorState.postValue(0);
        }

        @Override
        public void onResult(AsyncTask task, LeaderboardData result) {
            removeTask(task);
            leaderboardData.postValue(result);
        }
    };

    private AsyncTaskCallback<LeaderboardDropdowns, Object> dropdownCallback = new AsyncTaskCallback<LeaderboardDropdowns, Object>() {
        @Override
        public void onStarted(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onError(AsyncTask task, Object result) {
            removeTask(task);
            errorState.postValue(0);
        }

        @Override
        public void onResult(AsyncTask task, LeaderboardDropdowns result) {
            removeTask(task);
            dropdownData.postValue(result);
        }
    };

    public LeaderboardFilterViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        updateLoading();
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread; callbacks arrive there from
     * onPostExecute and onCancelled, so loadLeaderboard must be called on the main thread too.
     */
    private void updateLoading() {
        if (runningTasks.size() > 0) {
            loading.setValue(true);
        } else {
            loading.setValue(false);
        }
    }

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoading();
    }

    /**
     * An academyId of 0 requests the month period and any other value the all period; academyId 0
     * starts one task, while academyId 7 starts two, the board and the dropdowns.
     */
    public void loadLeaderboard(long leaderboardId, long academyId, long userId, String type) {
        boolean monthPeriod = (academyId == 0);
        String period = monthPeriod ? "month" : "all";
        addTask(new LeaderboardTask(leaderboardId, academyId, userId, type, "general", period, 0, "academy", 0, 0, mainCallback).execute());
        if (academyId > 0) {
            addTask(new LeaderboardFilterTask(academyId, dropdownCallback).execute());
        }
    }

    public void loadForUser(long userId, long academyId, String tab) {
        applyFilters(userId, academyId, tab, -1, -1, "");
    }

    public void applyFilters(long userId, long academyId, String tab, long skillId, long localId, String localName) {
        Activity_Leaderboard.LeaderboardState state = new Activity_Leaderboard.LeaderboardState();
        // The state names these values as Activity_Leaderboard passes them on to its view model:
        // groupId and courseId are the two ids in the order of loadLeaderboard here, role is the
        // tab and groupName the local board's name.
        state.groupId = userId;
        state.courseId = academyId;
        state.skillId = skillId;
        state.localId = localId;
        state.groupName = localName;
        state.role = tab;
        // The period is reset to all on every call; postValue lets this run from any thread.
        state.sortPeriod = "all";
        filters.postValue(state);
    }

}
