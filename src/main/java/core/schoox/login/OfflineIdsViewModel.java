/*
 * Exposes, as LiveData, the distinct course ids of offline courses loaded from the local offline
 * database for a chosen id. Each setSelectedId posts a new value, which switchMap turns into a
 * fresh repository query and stops observing the previous one. Each result list is reduced to
 * unique course ids in first-seen order.
 */
package core.schoox.login;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

public class OfflineIdsViewModel extends AndroidViewModel {

    private OfflineRepository repository;
    private final MutableLiveData<Long> selectedId = new MutableLiveData<>();
    /**
     * The switchMap function reads repository only when a value arrives, after the constructor has
     * assigned it; ids emits nothing until setSelectedId is first called.
     */
    public final LiveData<List<Long>> ids = Transformations.switchMap(selectedId, new Function<Long, LiveData<List<Long>>>() {
        @Override
        public LiveData<List<Long>> apply(Long input) {
            return Transformations.map(repository.loadUserCourses(null, input),
                    new Function<List<OfflineCourse>, List<Long>>() {
                        @Override
                        public List<Long> apply(List<OfflineCourse> userContents) {
                            List<Long> ids = new ArrayList<>();
                            for (OfflineCourse course : userContents) {
                                // The contains check keeps only the first occurrence; for example,
                                // course ids 4, 9, 4 give [4, 9].
                                if (!ids.contains(course.getCourseId())) {
                                    ids.add(course.getCourseId());
                                }
                            }
                            return ids;
                        }
                    });
        }
    });

    public OfflineIdsViewModel(Application app) {
        super(app);
        this.repository = new OfflineRepository(Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao());
    }

    public void setSelectedId(long selectedId) {
        // postValue makes this callable from any thread, with the switch applied later on the main
        // thread.
        this.selectedId.postValue(selectedId);
    }

}
