/*
 * Keeps one member's dashboard state for the screen. loadGeneralDashboard builds a URL with query
 * parameters and starts a MemberDataLoader item task, and the shared callback publishes either the
 * result or a failure code. Each started load stays in tasks until its callback fires. loading is
 * derived from whether that list is empty, so overlapping loads keep it true until the last one
 * ends. exportMembers bypasses this bookkeeping and hands its URL straight to the file download
 * helper.
 */
package core.schoox.dashboard.employees.member;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.ItemResponse;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one member's general dashboard (the summary of all sections) and exports the member's
 * report. loading is true while a load runs; resultCode gets a value when a load fails.
 */
public class MemberDashboardViewModel extends AndroidViewModel {

    /**
     * Running loads. addTask and removeTask are the only writers, so loading stays in step with
     * the list's size.
     */
    private final List<AsyncTask> tasks = new ArrayList<>();

    public MutableLiveData<ItemResponse> dashboardData = new MutableLiveData<>();
    public MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private final MemberDataLoader.ItemLoadCallback<ItemResponse, Object> callback = new MemberDataLoader.ItemLoadCallback<ItemResponse, Object>() {
        @Override
        public void onSuccess(AsyncTask task, ItemResponse result) {
            removeTask(task);
            dashboardData.setValue(result);
        }

        @Override
        public void onFailure(AsyncTask task, Object error) {
            removeTask(task);
            // Every failure posts 0. setValue notifies observers even when the value is already 0,
            // so each repeated failure is seen.
            resultCode.setValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            removeTask(task);
        }
    };

    public MemberDashboardViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
        updateLoading();
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        updateLoading();
    }

    private void updateLoading() {
        boolean isLoading = !tasks.isEmpty();
        // Only a real change is posted: the first call replaces the initial null, and later calls
        // skip the update when the value already matches.
        if (loading.getValue() == null || loading.getValue() != isLoading)
            loading.setValue(isLoading);
    }

    /**
     * Loads the member's dashboard summary for the given status ("active", ...), search text and
     * page offset.
     */
    public void loadGeneralDashboard(int academyId, long memberId, String status, String search, int offset, int acadMembersStatus) {
        // Status and search are percent-encoded and the numbers are appended as they are; for
        // example, status "active", search "a b" and offset 20 give
        // &status=active&search=a%20b&offset=20.
        String url = SchooxUtils.mobileApiUrl + "ajax/employeeDashboard/actions.php?action=getUserDashboard&page=dashboard"
                + "&academyId=" + academyId
                + "&userId=" + memberId
                + "&status=" + Uri.encode(status)
                + "&search=" + Uri.encode(search)
                + "&offset=" + offset
                + "&acadMembersStatus=" + acadMembersStatus;
        // execute returns the same task, so the running task itself is recorded and later matched
        // by removeTask.
        addTask(new MemberDataLoader.ItemLoadTask(0, callback).execute(url));
    }

    /** Downloads the member's report (an xlsx file) of the given members type. */
    public void exportMembers(int membersType, int academyId, long memberId, long userId, boolean retired) {
        String url = SchooxUtils.mobileApiUrl + "common/exports/exportsHandler.php?membersType=" + membersType
                + "&action=getUserDashboard&page=dashboard&academyId=" + academyId
                + "&memberId=" + memberId + "&userId=" + userId + "&retired=" + retired;
        // The export is not tracked in tasks, so loading does not change; for member 42 the file
        // is named 42_Dashboard with the xlsx extension.
        SchooxUtils.downloadFile(Application_Schoox.getInstance(), url, memberId + "_Dashboard", "xlsx", true);
    }
}
