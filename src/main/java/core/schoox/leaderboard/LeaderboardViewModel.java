/*
 * Backs the main leaderboard screen: each load method derives the view and filter strings from its
 * ids and starts a LeaderboardTask with one of three callbacks. The main and secondary callbacks
 * maintain runningTasks and the loading flag, while load-more tasks toggle only loadingMore. Main
 * and load-more results both land in leaderboardData, and the learner board goes to
 * secondaryLeaderboardData.
 */
package core.schoox.leaderboard;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardViewModel extends AndroidViewModel {
    private List<AsyncTask> runningTasks = new ArrayList<>();

    public MutableLiveData<LeaderboardData> leaderboardData = new MutableLiveData<>();
    public MutableLiveData<LeaderboardData> secondaryLeaderboardData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingMore = new MutableLiveData<>();
    public MutableLiveData<Integer> errorState = new MutableLiveData<>();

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

    /**
     * Removes its task without calling updateLoading, so loading keeps its value; a result is
     * posted to leaderboardData, the same LiveData the main load uses.
     */
    private AsyncTaskCallback<LeaderboardData, Object> loadMoreCallback = new AsyncTaskCallback<LeaderboardData, Object>() {
        @Override
        public void onStarted(AsyncTask task) {
            runningTasks.remove(task);
            loadingMore.postValue(false);
        }

        @Override
        public void onError(AsyncTask task, Object result) {
            runningTasks.remove(task);
            loadingMore.postValue(false);
            errorState.postValue(0);
        }

        @Override
        public void onResult(AsyncTask task, LeaderboardData result) {
            runningTasks.remove(task);
            loadingMore.postValue(false);
            leaderboardData.postValue(result);
        }

    };

    private AsyncTaskCallback<LeaderboardData, Object> secondaryCallback = new AsyncTaskCallback<LeaderboardData, Object>() {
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
            secondaryLeaderboardData.postValue(result);
        }
    };

    public LeaderboardViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        updateLoading();
    }

    /**
     * Posts only when the flag has never been set or differs from the value getValue reports.
     */
    private void updateLoading() {
        boolean isLoading = runningTasks.size() > 0;

        if (loading.getValue() == null) {
            loading.postValue(isLoading);
        } else if (loading.getValue() != isLoading) {
            loading.postValue(isLoading);

        }
    }

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoading();
    }

    public void loadLearnerLeaderboard(long leaderboardId, long academyId, long userId, long unitId) {
        String filter;
        // unitId -1 selects the academy-wide filter; categoryId -1 is sent as "0" by
        // LeaderboardTask and unitId -1 is not sent at all.
        if (unitId == -1) {
            filter = "academy";
        } else {
            filter = "perUnit";
        }
        addTask(new LeaderboardTask(leaderboardId, academyId, userId, "learner", "categories", "all", -1, filter, 0, unitId, secondaryCallback).execute());
    }

    public void loadLeaderboard(long leaderboardId, long academyId, long userId, long categoryId, long aboveId, long unitId, String type, String period) {
        String viewType = "categories";
        // categoryId 5 with unitId -1 gives view categories and filter academy; categoryId -1 with
        // unitId 3 gives view general and filter perUnit. A unitId of 0 still selects perUnit, but
        // LeaderboardTask does not send it.
        if (categoryId == -1) {
            viewType = "general";
        }
        String filter;
        if (unitId == -1) {
            filter = "academy";
        } else {
            filter = "perUnit";
        }

        addTask(new LeaderboardTask(leaderboardId, academyId, userId, type, viewType, period, categoryId, filter, aboveId, unitId, mainCallback).execute());
    }

    public void loadMoreLeaderboard(long leaderboardId, long academyId, long userId, long categoryId, long aboveId, long unitId, String type, String period) {
        String viewType = "categories";
        if (categoryId == -1) {
            viewType = "general";
        }
        String filter;
        if (unitId == -1) {
            filter = "academy";
        } else {
            filter = "perUnit";
        }
        // The task joins runningTasks without updateLoading, so loading is not raised; if a main
        // task ends while this one runs, the list is not empty and loading stays true.
        runningTasks.add(new LeaderboardTask(leaderboardId, academyId, userId, type, viewType, period, categoryId, filter, aboveId, unitId, loadMoreCallback).execute());
        loadingMore.postValue(true);
    }


}
