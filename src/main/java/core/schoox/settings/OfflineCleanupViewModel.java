/*
 * Clears offline content. clearOfflineContent asks the repository for a list of relative paths
 * through deleteOfflineFiles. It starts an asynchronous delete for each path and then posts true
 * to cleanupDone.
 */
package core.schoox.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.MediaFileUtils;

import java.util.List;

public class OfflineCleanupViewModel extends AndroidViewModel {

    private OfflineRepository offlineStore;

    /**
     * Exposed as read-only LiveData but built as a MutableLiveData, so the callback can cast it
     * and post. postValue works from whatever thread the callback runs on.
     */
    public LiveData<Boolean> cleanupDone = new MutableLiveData<>();

    public OfflineCleanupViewModel(Application application) {
        super(application);
        // The DAO comes from the application-wide database instance, not from the Application
        // passed in.
        offlineStore = new OfflineRepository(Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao());
    }

    public void clearOfflineContent() {
        offlineStore.deleteOfflineFiles(new OfflineRepository.FilesCallback() {
            @Override
            public void onResult(List<String> relativePaths) {
                for (String path : relativePaths) {
                    MediaFileUtils.deleteFileAsync(path);
                }
                ((MutableLiveData<Boolean>)cleanupDone).postValue(true);
            }
        });
    }
}
