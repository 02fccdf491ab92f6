/*
 * Loads a member's completions for one course and saves a past certificate, each as a tracked
 * background task whose outcome reaches observers through LiveData. Every task start and end
 * re-evaluates loading, so it stays true while either operation is in flight. Completions go to
 * items and save results to saveStatus. A failure of either operation posts 0 to progress.
 */
package core.schoox.dashboard.employees.member.course;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberCompletion;
import core.schoox.dashboard.employees.member.MemberDataLoader;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberGeneralDashboardViewModel extends AndroidViewModel {

    /**
     * Running tasks; an empty list means loading is false. Each callback path removes its own
     * task.
     */
    private List<AsyncTask> tasks = new ArrayList<>();


    public MemberGeneralDashboardViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
        updateLoading();
    }

    /**
     * Posts only when the value is first set or flips, so overlapping tasks produce a single true
     * and a single false.
     */
    private void updateLoading() {
        boolean loading = !tasks.isEmpty();
        if (this.loading.getValue() == null) {
            this.loading.postValue(loading);
        } else if (this.loading.getValue() != loading) {
            this.loading.postValue(loading);
        }
    }

    private void removeTask(AsyncTask task) {
        this.tasks.remove(task);
        updateLoading();
    }

    public MutableLiveData<List<MemberCompletion>> items = new MutableLiveData<>();
    public MutableLiveData<Integer> saveStatus = new MutableLiveData<>();
    public MutableLiveData<Integer> progress = new MutableLiveData<>();

    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * On failure items keeps its last list, and the failure is signalled only by 0 on progress.
     */
    private MemberDataLoader.CompletionsCallback<List<MemberCompletion>, Object> completionsCallback = new MemberDataLoader.CompletionsCallback<List<MemberCompletion>, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object param) {
            removeTask(task);
            progress.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, List<MemberCompletion> result) {
            removeTask(task);
            items.postValue(result);
        }
    };

    private MemberDataLoader.SavePastCertificateCallback<Integer, Object> saveCallback = new MemberDataLoader.SavePastCertificateCallback<Integer, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object param) {
            removeTask(task);
            // Failure of the save also reports through progress, not saveStatus.
            progress.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Integer result) {
            removeTask(task);
            saveStatus.postValue(result);
        }
    };


    /**
     * The URL ends at the acadId= parameter name with no value. The academy id and the other ids
     * go to the task's constructor alongside it.
     */
    public void loadCompletions(int academyId, long userId, int courseId, int membersType) {
        String url = SchooxUtils.mobileApiUrl + "mobile/dashboard.php?action=get_member_general_dashboard&acadId=";
        addTask(new MemberDataLoader.CompletionsTask(academyId, membersType, userId, courseId, completionsCallback).execute(url));
    }


    /**
     * A successful save posts its Integer result to saveStatus through saveCallback. Cancelling
     * only clears the task from tracking.
     */
    public void savePastCertificate(int academyId, long userId, int membersType, int courseId, int completionId, String certificateId) {
        addTask(new MemberDataLoader.SavePastCertificateTask(academyId, userId, membersType, courseId, completionId, certificateId, saveCallback).execute());
    }

}
