/*
 * Starts a MemberDataLoader main dashboard task for each request and routes its callbacks to three
 * LiveData. onStart publishes the placeholder to selectedMember, onSuccess sends the reply to
 * members, and onFailure posts the code 0 to resultCode. Running tasks are kept in a list from
 * their start until success, failure or cancel removes them; no loading flag is derived from that
 * list here.
 */
package core.schoox.dashboard.employees.member;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.MainDashboardResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads pages of the members dashboard list. selectedMember gets the placeholder response when a
 * request starts (so the asking list can show its loading state), members the reply.
 */
public class MemberListViewModel extends AndroidViewModel {

    /**
     * Holds each task from loadMembers until one of its end callbacks removes it.
     */
    private final List<AsyncTask> tasks = new ArrayList<>();

    public MutableLiveData<MainDashboardResponse> selectedMember = new MutableLiveData<>();
    public MutableLiveData<MainDashboardResponse> members = new MutableLiveData<>();
    public MutableLiveData<Integer> resultCode = new MutableLiveData<>();

    private final MemberDataLoader.MainDashboardCallback<MainDashboardResponse, Object> callback = new MemberDataLoader.MainDashboardCallback<MainDashboardResponse, Object>() {
        @Override
        public void onSuccess(AsyncTask task, MainDashboardResponse result) {
            tasks.remove(task);
            members.setValue(result);
        }

        @Override
        public void onFailure(AsyncTask task, Object error) {
            tasks.remove(task);
            resultCode.setValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            tasks.remove(task);
        }

        @Override
        public void onStart(MainDashboardResponse result) {
            // Unlike the end callbacks, onStart receives no task and leaves the list as it is.
            selectedMember.setValue(result);
        }
    };

    public MemberListViewModel(Application application) {
        super(application);
    }

    public void loadMembers(MemberListFragment fragment, int academyId, String sUnit, String sJob, int offset, String search,
                            boolean includeFlag, int order, int sortingType, String sorting, int acadMembersStatus,
                            String sType, String sAboveUnit) {
        MemberDataLoader.MainDashboardTask task = new MemberDataLoader.MainDashboardTask(fragment, academyId, sUnit, sJob,
                offset, search, includeFlag, order, sortingType, sorting, acadMembersStatus, sType, sAboveUnit, callback);
        // Added before execute, so the task is already listed when any callback for it arrives.
        tasks.add(task);
        task.execute();
    }
}
