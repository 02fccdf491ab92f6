/*
 * Runs two loads for one screen and joins their results: loadData pushes a FetchRequest and a
 * PollRequest, each switchMap turns its request into a fresh PollDataLoader call, and the combined
 * mediator listens to both results. The arrival flags, reset by loadData, make combined emit a
 * PollPair only after both halves have answered the latest call, and the loading flag drops to
 * false at that point. loadPolls drives a separate polls stream that never touches combined or
 * loading.
 */
package core.schoox.polls;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

public class PollViewModel extends AndroidViewModel {
	public MutableLiveData<Boolean> getLoading() {
		return loading;
	}

	private final MutableLiveData<PollRequest> statsRequest = new MutableLiveData<>();
	/**
	 * Built in a field initializer, so it exists before the constructor registers it with
	 * combined; each new statsRequest drops the previous load's source.
	 */
	private LiveData<Poll> statsPoll =  Transformations.switchMap(statsRequest, new Function<PollRequest, LiveData<Poll>>() {
		@Override
		public LiveData<Poll> apply(PollRequest input) {
			LiveData<Poll> pollDropdowns = PollDataLoader.loadStats(input.id,input.status,input.pageSize);

			// The map passes every value through unchanged and only wraps the loader's LiveData.
			return Transformations.map(pollDropdowns, new Function<Poll, Poll>() {
				@Override
				public Poll apply(Poll output) {
					return output;
				}
			});
		}
	});
	private final MutableLiveData<FetchRequest> fetchRequest = new MutableLiveData<>();
	private LiveData<PollDropdowns> summary;

	public LiveData<Poll> getPolls() {
		return polls;
	}

	private LiveData<Poll> polls = new MutableLiveData<>();
	private final MutableLiveData<PollRequest> pollRequest = new MutableLiveData<>();

	public PollViewModel(Application appContext) {
		super(appContext);

		polls = Transformations.switchMap(pollRequest, new Function<PollRequest, LiveData<Poll>>() {
			@Override
			public LiveData<Poll> apply(PollRequest input) {


				LiveData<Poll> pollDropdowns = PollDataLoader.loadStats(input.id,input.status,input.pageSize);

				return Transformations.map(pollDropdowns, new Function<Poll, Poll>() {
					@Override
					public Poll apply(Poll output) {
						return output;
					}
				});

			}


		});

		// Assigned here, before the addSource call below that registers it with combined.
		summary = Transformations.switchMap(fetchRequest, new Function<FetchRequest, LiveData<PollDropdowns>>() {
			@Override
			public LiveData<PollDropdowns> apply(FetchRequest input) {
				LiveData<PollDropdowns> pollDropdowns = PollDataLoader.loadDropdowns(input.id, input.type, input.title, input.mode, input.page, input.pageSize, input.sort, input.flag);

				return Transformations.map(pollDropdowns, new Function<PollDropdowns, PollDropdowns>() {
					@Override
					public PollDropdowns apply(PollDropdowns output) {
						return output;
					}
				});
			}
		});

		// combined is declared further down but, as a field initializer, is already set when the
		// constructor body runs.
		combined.addSource(statsPoll,new Observer<Poll>() {
			@Override
			public void onChanged(Poll v) {
				statsArrived = true;

				PollPair pollPair = combine(summary,statsPoll,managed);

				if(pollPair != null) {
					// Loading clears only when a pair exists; until then null is posted, so
					// observers of combined must accept null.
					loading.postValue(false);
				}

				combined.postValue(pollPair);

			}
		});

		combined.addSource(summary,new Observer<PollDropdowns>() {
			@Override
			public void onChanged(PollDropdowns v) {
				summaryArrived = true;

				PollPair pollPair = combine(summary,statsPoll,managed);

				if(pollPair != null) {
					loading.postValue(false);
				}

				combined.postValue(pollPair);

			}
		});

	}

	// Yields a pair only once both sources hold a value
	private PollPair combine(LiveData<PollDropdowns> summary,LiveData<Poll> stats,boolean managed){
		// Either source still empty or not yet answered for the latest request means no pair; the
		// summary is the first element of the pair.
		if(!summaryArrived || !statsArrived || summary.getValue() == null || stats.getValue() == null) return null;

		return new PollPair(summary.getValue(),stats.getValue());
	}

	private final MediatorLiveData<PollPair> combined = new MediatorLiveData<>();
	private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
	private boolean managed;
	private boolean summaryArrived;
	private boolean statsArrived;


	public MediatorLiveData<PollPair> getCombined() {
		return combined;
	}

	/**
	 * Must run on the main thread because it uses setValue. The flags are reset before the
	 * requests go out, so a pair forms only once both sources emit again: if the summary answers
	 * first, combine sees statsArrived false and posts null, and loading stays true until the
	 * stats arrive.
	 */
	public void loadData(long id, int type, String title, int mode, int page, int pageSize, int sort, boolean flag,int status,boolean managed) {
		loading.postValue(true);
		summaryArrived = false;
		statsArrived = false;

		FetchRequest request = new FetchRequest(id, type, title, mode, page, pageSize, sort, flag);
		fetchRequest.setValue(request);
		this.managed = managed;


		PollRequest pollRequest = new PollRequest(id,status,pageSize);
		statsRequest.setValue(pollRequest);
	}

	private class FetchRequest {
		private final long id;
		private final int type;
		private final String title;
		private final int mode;
		private final int page;
		private final int pageSize;
		private final int sort;
		private final boolean flag;

		public FetchRequest(long id, int type, String title, int mode, int page, int pageSize, int sort, boolean flag) {
			this.id = id;
			this.type = type;
			this.title = title;
			this.mode = mode;
			this.page = page;
			this.pageSize = pageSize;
			this.sort = sort;
			this.flag = flag;
		}
	}

	/**
	 * Shared by the stats stream and the polls stream.
	 */
	private class PollRequest {
		private final long id;
		private final int status;
		private final int pageSize;

		public PollRequest(long id, int status, int pageSize) {
			this.id = id;
			this.status = status;
			this.pageSize = pageSize;
		}
	}

	/**
	 * Feeds only the polls stream; combined, loading and the arrival flags are left as they are.
	 */
	public void loadPolls(long id, int pageSize, int status) {
		PollRequest request = new PollRequest(id,status,pageSize);
		pollRequest.setValue(request);
	}
}
