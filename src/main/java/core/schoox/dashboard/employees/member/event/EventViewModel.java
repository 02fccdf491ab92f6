/*
 * Runs event-list requests in the background and publishes their results through LiveData.
 * loadEvents records the offset, starts a MemberDataLoader.UserEventsTask with the shared
 * taskCallback, and tracks that task in tasks. The callback removes the task when it succeeds,
 * fails or is cancelled. loading reflects whether tracked tasks remain, events carries each
 * successful response, and status keeps the status of the last success.
 */
package core.schoox.dashboard.employees.member.event;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.employees.member.MemberDataLoader;

import java.util.ArrayList;
import java.util.List;

public class EventViewModel extends AndroidViewModel {
	/**
	 * Holds the tasks that have started and not yet reported back. Whether this list is empty
	 * decides the value posted to loading.
	 */
	private List<AsyncTask> tasks = new ArrayList<AsyncTask>();
	public MutableLiveData<Integer> progress = new MutableLiveData<Integer>();
	public MutableLiveData<Boolean> loading = new MutableLiveData<Boolean>();
	public MutableLiveData<EventsResponse> events = new MutableLiveData<EventsResponse>();
	private int status;
	// Offset of the last requested page: 0 for a first page
	private int offset;

	public EventViewModel(Application application) {
		super(application);
	}

	/**
	 * The task is tracked even when showLoading is false. A silent request therefore still keeps
	 * loading true on later recomputes until it reports back.
	 */
	private void addTask(AsyncTask task, boolean showLoading) {
		tasks.add(task);
		if (showLoading) {
			updateLoading();
		}
	}

	/**
	 * Posts only on the first call or when the value changes. postValue is delivered later on the
	 * main thread, so getValue can lag behind a post that is still pending.
	 */
	private void updateLoading() {
		boolean isLoading = !tasks.isEmpty();
		if (loading.getValue() == null) {
			loading.postValue( isLoading);
		} else {
			if (loading.getValue() != isLoading) {
				loading.postValue( isLoading);
			}
		}
	}

	private void removeTask(AsyncTask task) {
		tasks.remove(task);
		updateLoading();
	}

	private MemberDataLoader.UserEventsCallback<EventsResponse, Object> taskCallback = new MemberDataLoader.UserEventsCallback<EventsResponse, Object>() {

		@Override
		public void onFailure(AsyncTask task, Object param) {
				removeTask(task);
			// A failure resets progress to 0. Nothing is posted to events, so observers keep the
			// previous response.
			progress.postValue( 0);
		}

		@Override
		public void onCancel(AsyncTask task) {
				removeTask(task);
		}

		// The task is always removed here, but the loading state is recomputed only when the
		// request asked to drive the indicator or no task is left running.
		@Override
		public void onSuccess(AsyncTask task, EventsResponse response, int status, boolean isLoading) {
			tasks.remove(task);
			if (isLoading || tasks.isEmpty()) {
				updateLoading();
			}
			setStatus(status);
			events.postValue( response);

		}
	};

	public void loadEvents(int academyId, int categoryId, long userId, String sort, String sortBy, String key, int offset,
			int membersType, boolean past, boolean isMyDashboard, boolean isLoading) {
		// Stored when the request starts, so getOffset returns the offset of the latest request
		// even if an earlier response arrives later.
		this.offset = offset;
		addTask(new MemberDataLoader.UserEventsTask(academyId, categoryId, membersType, userId, past, taskCallback, isMyDashboard, offset, isLoading, key,
				sort, sortBy).execute(), isLoading);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOffset() {
		return offset;
	}
}
