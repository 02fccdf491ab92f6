/*
 * Exposes the home page response as LiveData that reloads whenever load is given a new time range,
 * and exposes a loading flag next to it. load sets loading to true and pushes a Range into
 * request. switchMap swaps result over to a fresh HomePageLoader.fetchHomePage source for that
 * range. The map around that source clears loading each time the source emits.
 */
package core.schoox.home_page;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;

public class HomePageViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loading        = new MutableLiveData<>();

    private final MutableLiveData<Range> request;
    private LiveData<HomePageResponse> result;

    public HomePageViewModel(Application app) {
        super(app);
        // Starts false, so observers see no spinner before the first load.
        loading.setValue(false);
        request = new MutableLiveData<>();
        // switchMap drops the previous fetch source when a new Range arrives, so only the latest
        // request can reach result. The fetch starts only while result has an active observer.
        result = Transformations.switchMap(request,
                new Function<Range, LiveData<HomePageResponse>>() {
                    @Override
                    public LiveData<HomePageResponse> apply(Range input) {
                        return Transformations.map(
                                HomePageLoader.fetchHomePage(input.end, input.start),
                                new Function<HomePageResponse, HomePageResponse>() {
                                    @Override
                                    public HomePageResponse apply(HomePageResponse output) {
                                        // Runs on every emission of the fetch source, including a
                                        // null response, so loading clears even when parsing
                                        // failed.
                                        loading.postValue(false);
                                        return output;
                                    }
                                });
                    }
                });
    }

    /**
     * request.setValue must be called on the main thread under LiveData's rules, so load has to be
     * called from there, although loading itself is posted.
     */
    public void load(long startTime,long endTime) {
        loading.postValue(true);
        request.setValue(new Range(startTime,endTime));
    }

    public LiveData<HomePageResponse> getResult() {
        return result;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    private class Range {
        private final long start, end;

        Range(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
