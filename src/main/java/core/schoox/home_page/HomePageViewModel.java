package core.schoox.home_page;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.p;

import b.b.a.c.a_2;

/**
 * Holds the home page result as a chain: each new Range posted to request triggers a fresh fetch,
 * and loading tracks whether one is in flight.
 */
public class HomePageViewModel extends AndroidViewModel {

    private final p<Boolean> loading        = new p<>();

    private final p<Range> request;
    private LiveData<HomePageResponse> result;

    public HomePageViewModel(Application app) {
        super(app);
        loading.n(false);
        request = new p<>();
        result = Transformations.b(request,
                new a_2<Range, LiveData<HomePageResponse>>() {
                    @Override
                    public LiveData<HomePageResponse> apply(Range input) {
                        // fetchHomePage takes the end time first, then the start time; keep this
                        // order when changing Range or the loader.
                        return Transformations.a(
                                HomePageLoader.fetchHomePage(input.end, input.start),
                                new a_2<HomePageResponse, HomePageResponse>() {
                                    @Override
                                    public HomePageResponse apply(HomePageResponse output) {
                                        // Loading is cleared when each fetched value passes
                                        // through, so it only flips back once a result arrives and
                                        // something observes result.
                                        loading.l(false);
                                        return output;
                                    }
                                });
                    }
                });
    }

    /**
     * Sets loading before posting the range so observers see true before the fetch starts.
     */
    public void load(long startTime,long endTime) {
        loading.l(true);
        request.n(new Range(startTime,endTime));
    }

    public LiveData<HomePageResponse> getResult() {
        return result;
    }

    public p<Boolean> getLoading() {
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
