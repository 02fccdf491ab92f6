/*
 * Tracks exam member list loads for the dashboard: loadMembers starts an ExamListTask and records
 * it, and the shared callback removes it and publishes the outcome. The LiveData fields are
 * static, so every instance of this model and every observer share the same progress, loading and
 * results values. The loading flag is derived from whether any recorded task remains.
 */
package core.schoox.dashboard.employees.exam;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamMembersViewModel extends AndroidViewModel {

    private int resultCode;
    public static final MutableLiveData<Integer> progress = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public static final MutableLiveData<ExamListResponse> memberResults = new MutableLiveData<>();
    public static final MutableLiveData<ExamListResponse> memberSelections = new MutableLiveData<>();
    /**
     * Tasks started and not yet reported back; whether it is empty decides the loading value.
     */
    private List<AsyncTask> tasks = new ArrayList<>();
    private boolean showLoading;
    private ExamListCallback<ExamListResponse, Object> taskListener = new ExamListCallback<ExamListResponse, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            progress.setValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, ExamListResponse result, int resultCode) {
            removeTask(task);
            // The code is stored before the result is published, so an observer reading
            // getResultCode while handling the new value sees the matching code.
            setResultCode(resultCode);
            memberResults.setValue(result);
        }
    };

    public ExamMembersViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
        if (showLoading)
            updateLoading();
    }

    /**
     * Sets the value only when it is unset or differs, so observers are not notified again for the
     * same state; setValue requires the main thread.
     */
    private void updateLoading() {
        boolean isLoading = !tasks.isEmpty();
        if(loading.getValue()==null){
            loading.setValue(isLoading);
        } else if(loading.getValue() != isLoading) {
            loading.setValue(isLoading);
        }

    }

    private void removeTask(AsyncTask task) {
        // Loading is updated when the latest load asked for it or while loading is still shown;
        // the flag is taken from the most recent loadMembers call.
        tasks.remove(task);
        if (showLoading || Boolean.TRUE.equals(loading.getValue()))
            updateLoading();
    }

    public void exportExams(int membersType, int academyId, String userId){
        // The export file name is built from the user id, for example "42" gives "42_Exams".
        final String fileName = userId +"_Exams";
        String url = SchooxUtils.mobileApiUrl + "common/exports/exportsHandler.php?membersType="+membersType+"&action=getExams&page=dashboard&academyId=" + academyId;
        SchooxUtils.downloadFile(Application_Schoox.getInstance(), url, fileName, "xlsx", true);
    }

    /**
     * Each call replaces showLoading for all pending tasks. Calls are not merged: two calls run
     * two tasks, and each success publishes its own result in completion order.
     */
    public void loadMembers(int academyId, int categoryId, int membersType, int sortBy, int compliance, int start, String search, boolean showLoading) {
        this.showLoading = showLoading;
        ExamListTask examListTask = new ExamListTask(academyId, categoryId, membersType, sortBy, compliance, start, search, taskListener);
        addTask(examListTask.execute());
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
