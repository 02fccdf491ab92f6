/*
 * Starts curricula list tasks and exports, and publishes results, errors and the loading state
 * through static LiveData shared by all instances. Each loadCurricula call creates a
 * CurriculaListTask whose callback removes it from the tracking lists and then posts its page or
 * an error. Tasks started with showLoading are also counted in loadingTasks, and the loading flag
 * stays true while that list is non-empty.
 */
package core.schoox.dashboard.employees.curricula;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class CurriculaViewModel extends AndroidViewModel {
    /**
     * Every running list task; loadingTasks is the subset that drives the spinner.
     */
    private List<AsyncTask> tasks = new ArrayList<>();
    private List<AsyncTask> loadingTasks = new ArrayList<>();
    public static final MutableLiveData<Integer> errorLiveData = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    public static final MutableLiveData<CurriculaPage> curriculaLiveData = new MutableLiveData<>();
    public static final MutableLiveData<CurriculaPage> moreCurriculaLiveData = new MutableLiveData<>();
    private int page;
    /**
     * Flag from the latest loadCurricula call, read by addTask right after the task starts.
     */
    private boolean showLoading;

    private ListCallback<CurriculaPage, Object> taskCallback = new ListCallback<CurriculaPage, Object>() {
        @Override
        public void onSuccess(AsyncTask task, CurriculaPage data, int start) {
            removeTask(task);
            // Records the task's start offset before posting the page, so the observer reads the
            // matching offset through getPage.
            setPage(start);
            curriculaLiveData.postValue(data);
        }

        @Override
        public void onError(AsyncTask task, Object error) {
            removeTask(task);
            errorLiveData.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }
    };


    private void addTask(AsyncTask task) {
        tasks.add(task);
        // For example, a reload adds its task here and true is posted, while a load-more with
        // showLoading false is tracked in tasks only and never shows the spinner.
        if (showLoading) {
            loadingTasks.add(task);
            updateLoadingState();
        }
    }

    private void updateLoadingState() {
        // Posts only when no value is set yet or the state differs from the current value, so an
        // unchanged state is not posted again.
        boolean isLoading = !loadingTasks.isEmpty();
        if (loadingLiveData.getValue() == null) {
            loadingLiveData.postValue(isLoading);
        } else if (loadingLiveData.getValue().booleanValue() != isLoading) {
            loadingLiveData.postValue(isLoading);
        }
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        if (loadingTasks.remove(task)) {
            updateLoadingState();
        }
    }

    public CurriculaViewModel(Application application) {
        super(application);
    }

    /**
     * The download is named after the academy with _Curriculum appended and saved as xlsx; all
     * parameters travel in the query string.
     */
    public void exportCurricula(int usersType, int acadId, String acadName, int status) {
        String result = acadName + "_Curriculum";
        String apiLink = SchooxUtils.mobileApiUrl + "common/exports/exportsHandler.php?membersType=" + usersType + "&action=getCurricula&page=dashboard&status=" + status + "&academyId=" + acadId;
        SchooxUtils.downloadFile(Application_Schoox.getInstance(), apiLink, result, "xlsx", true);
    }

    public void loadCurricula(int acadId, int categoryId, int usersType, int sortOrderBy, int status, int start, String search, boolean showLoading) {
        this.showLoading = showLoading;
        // The task is already executing when it is added. Its completion callbacks run on the main
        // thread, so they can't run before this method returns and the task is tracked.
        AsyncTask task = new CurriculaListTask(acadId, categoryId, usersType, sortOrderBy, status, start, search, taskCallback).execute();
        addTask(task);
    }


    public int getPage() {
        return page;
    }


    public void setPage(int page) {
        this.page = page;
    }
}
