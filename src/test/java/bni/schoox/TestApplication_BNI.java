package bni.schoox;

import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

/**
 * Robolectric runs this in place of the manifest's Application_BNI. It installs no content providers,
 * so this first does what the manifest's FirebaseInitProvider and Picasso's provider do on a device before the
 * application starts. Robolectric also makes a new application for each test in the same class loader, where a
 * phone starts a new process: what the last test's process kept in static fields is let go first (each field goes
 * back to the value it had when the first test began).
 */
public class TestApplication_BNI extends Application_BNI {

    private static final String[][] PER_PROCESS = {
            {"core.schoox.utils.UploadManager", "instance"},
            {"core.schoox.utils.TransferManager", "instance"},
            // the prefs that the app caches on first use: this application's at once, as in a new process (a late
            // thread of the last test never finds them unset, to cache the last application's)
            {"core.schoox.utils.SchooxUtils", "authPrefs", "schooxAuth"},
            {"core.schoox.utils.SchooxUtils", "cfaPrefs", "cfacookies"},
            {"core.schoox.HomeNavigator", "prefs", "schooxAuth"},
            {"core.schoox.db.offline.Database_Offline", "instance"},
            {"core.schoox.db.offline.OfflineSyncManager", "instance"},
            {"core.schoox.offline.course_card.OfflineDownloadManager", "instance"},
            {"core.schoox.offline.course_card.CourseCardViewModel", "unzippingIds"},
            {"core.schoox.offline.course_card.CourseCardViewModel", "progressCallback"},
            {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
            // the one snackbar shown at a time: a snackbar that the last test left showing would hold back the next
            {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"},
    };
    /** The app's static LiveData, a process's too: each test's starts as a new one, with no value and no observer. */
    private static final String[][] LIVE_DATA = {
            {"core.schoox.job_training_new.JobTrainingViewModel", "progress"},
            {"core.schoox.job_training_new.TrainingViewModel", "countData"},
            {"core.schoox.job_training_new.TrainingViewModel", "loadingData"},
            {"core.schoox.job_training_new.TrainingViewModel", "taskData"},
            {"core.schoox.job_training_new.TrainingViewModel", "membersData"},
    };
    private static final java.util.Map<String, Object> FIRST = new java.util.HashMap<>();

    @Override
    public void onCreate() {
        // the last test's process ends before this one starts: its background work (which may still
        // reach for the static fields below, with the last application) finishes first
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000; (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (String[] field : PER_PROCESS) {
            try {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                String key = field[0] + "." + field[1];
                if (!FIRST.containsKey(key)) FIRST.put(key, f.get(null));
                f.set(null, field.length > 2 ? getSharedPreferences(field[2], MODE_PRIVATE) : FIRST.get(key));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String[] field : LIVE_DATA) {
            try {
                Object live = Class.forName(field[0]).getField(field[1]).get(null);
                Object fresh = new androidx.lifecycle.MutableLiveData<>();
                for (java.lang.reflect.Field f : androidx.lifecycle.LiveData.class.getDeclaredFields()) {
                    if ((f.getModifiers() & (java.lang.reflect.Modifier.STATIC | java.lang.reflect.Modifier.FINAL)) != 0) continue;
                    f.setAccessible(true);
                    f.set(live, f.get(fresh));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        core.schoox.utils.ActivityTracker.reset();
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this);
        new PicassoProvider().attachInfo(this, new ProviderInfo());
        super.onCreate();
    }
}
