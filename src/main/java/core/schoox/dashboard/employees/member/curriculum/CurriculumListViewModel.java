/*
 * Loads the past completions of one curriculum for a member through PastCurriculumCompletionsTask
 * and exposes them as members. Failures post 0 to resultCode. loading follows the set of
 * unfinished tasks in runningTasks. Unlike CurriculumActionViewModel, loading is updated both when
 * a task starts and when it finishes.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberCompletion;
import core.schoox.dashboard.employees.member.MemberDataLoader;

import java.util.ArrayList;
import java.util.List;

public class CurriculumListViewModel extends AndroidViewModel {
    private List<AsyncTask> runningTasks = new ArrayList<>();
    public MutableLiveData<List<MemberCompletion>> members = new MutableLiveData<>();
    public MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private MemberDataLoader.CompletionsCallback<List<MemberCompletion>, Object>
            taskCallback = new MemberDataLoader.CompletionsCallback<List<MemberCompletion>, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object result) {
            removeTask(task);
            // Failure posts 0 to resultCode; cancel only drops the task, so observers see loading
            // turn false with no result.
            resultCode.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, List<MemberCompletion> members) {
            removeTask(task);
            CurriculumListViewModel.this.members.postValue(members);
        }
    };

    public CurriculumListViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        updateLoading();
    }

    /**
     * Posts only when loading has no value yet or the task count crosses zero; two overlapping
     * loads keep it true until both finish.
     */
    private void updateLoading() {
        boolean hasTasks = !runningTasks.isEmpty();

        if(this.loading.getValue() == null) {
            this.loading.postValue(hasTasks);
        } else if(this.loading.getValue() != hasTasks) {
            this.loading.postValue(hasTasks);
        }
    }

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoading();
    }

    /**
     * type is passed to the task ahead of userId, unlike this method's own parameter order.
     */
    public void loadMembers(int academyId, long userId, int curriculumId, int type) {
        MemberDataLoader.PastCurriculumCompletionsTask task = new MemberDataLoader.PastCurriculumCompletionsTask(
                academyId, type, userId, curriculumId, taskCallback);
        addTask(task.execute());
    }
}
