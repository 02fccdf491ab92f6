/*
 * Runs vignette loads as MemberDataLoader.VignettesTask instances and reports results through
 * three LiveData fields: errors, loading and pages. Each started task is kept in runningTasks, and
 * loading means that list is non-empty. keepLoading is set by each call and decides whether
 * starting a task shows loading, so paged loads with keepLoading false run without it. On success
 * the offset the loader reports is stored before the page is posted, and the fragment reads it
 * when that page arrives.
 */
package core.schoox.dashboard.employees.member.vignette;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberDataLoader;

import java.util.ArrayList;
import java.util.List;

public class MemberVignetteViewModel extends AndroidViewModel {


    private List<AsyncTask> runningTasks;


    private int     offset;

    private boolean keepLoading;


    // Live data views.
    public MutableLiveData<Integer>                         errors;
    public MutableLiveData<Boolean>                         loading;
    public MutableLiveData<VignettePage> pages;




    public MemberVignetteViewModel(Application app) {
        super(app);
        this.runningTasks = new ArrayList<AsyncTask>();
        this.errors = new MutableLiveData<Integer>();
        this.loading = new MutableLiveData<Boolean>();

        this.pages = new MutableLiveData<VignettePage>();
    }


    private void trackTask(AsyncTask task) {
        this.runningTasks.add(task);
        if (this.keepLoading) {
            updateLoading();
        }
    }


    /**
     * Posts only when loading has no value yet or the value changes, so repeated calls with the
     * same state don't notify observers again.
     */
    private void updateLoading() {
        boolean modelBasedLoading = !this.runningTasks.isEmpty();

        if (this.loading.getValue() == null) {
            this.loading.postValue(modelBasedLoading);
        } else if (this.loading.getValue() != modelBasedLoading) {
            this.loading.postValue(modelBasedLoading);
        }
    }


    private void untrackTask(AsyncTask task) {
        this.runningTasks.remove(task);
        updateLoading();
    }

    private MemberDataLoader.VignettesCallback<VignettePage, Object> callback = new MemberDataLoader.VignettesCallback<VignettePage, Object>() {
        @Override
        public void onFailure(AsyncTask task, Object e) {
            untrackTask(task);
            // Always posts 0; the failure object is not passed on.
            errors.postValue(0);
        }

        @Override
        public void onSuccess(AsyncTask task, VignettePage page, int offset) {
            // Unlike failure and cancel, success refreshes the loading state only when keepLoading
            // is set or loading is currently shown, so a paged load finishing never posts loading
            // on its own.
            runningTasks.remove(task);
            if (keepLoading || Boolean.TRUE.equals(loading.getValue())) {
                updateLoading();
            }

            setOffset(offset);
            pages.postValue(page);
        }

        @Override
        public void onCancel(AsyncTask task) {
            untrackTask(task);
        }
    };

    /**
     * Stores keepLoading before tracking, so trackTask uses this call's value. Earlier tasks keep
     * running, and each success posts its page.
     */
    public void loadVignettes(int academyId, long memberId, int status, String sort, String sortBy, String key, int offset, int membersType, boolean past, boolean myDashboard, boolean keepLoading) {
        this.keepLoading = keepLoading;


        AsyncTask task = new MemberDataLoader.VignettesTask(academyId, membersType, memberId, status, past, this.callback, myDashboard, offset, key, sort, sortBy)
            .execute();
        trackTask(task);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }



}
