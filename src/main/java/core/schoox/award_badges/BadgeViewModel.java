/*
 * Holds the LiveData of raw badge replies, so it outlives activity recreation. Each load starts a
 * new BadgeFetchTask that posts into that same LiveData.
 */
package core.schoox.award_badges;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class BadgeViewModel extends AndroidViewModel {

    private MutableLiveData<String> results;

    public BadgeViewModel(Application application) {
        super(application);
        results = new MutableLiveData<>();
    }

    public MutableLiveData<String> getResults() {
        return results;
    }

    public void loadBadges(String search, int start, int type, long academyId) {
        // A new task is started per call, and earlier tasks are not cancelled.
        new BadgeFetchTask(results, search,start, type, academyId).execute();
    }
}
