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
            {"core.schoox.utils.SchooxUtils", "authPrefs"},
            {"core.schoox.utils.SchooxUtils", "cfaPrefs"},
            {"core.schoox.HomeNavigator", "prefs"},
            {"core.schoox.db.offline.Database_Offline", "instance"},
            {"core.schoox.db.offline.OfflineSyncManager", "instance"},
            {"core.schoox.offline.course_card.OfflineDownloadManager", "instance"},
            {"core.schoox.offline.course_card.CourseCardViewModel", "unzippingIds"},
            {"core.schoox.offline.course_card.CourseCardViewModel", "progressCallback"},
            {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
            // the one snackbar shown at a time: a snackbar that the last test left showing would hold back the next
            {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"},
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
                f.set(null, FIRST.get(key));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // the prefs that the app caches on first use are this application's from the start, as in a new process:
        // a thread of the last test that outlived the wait above would otherwise cache the last application's
        core.schoox.utils.SchooxUtils.getAuthPrefs(this);
        core.schoox.utils.SchooxUtils.getCfaPrefs(this);
        core.schoox.HomeNavigator.hasUnreadNotifications(this);
        core.schoox.utils.ActivityTracker.reset();
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this);
        new PicassoProvider().attachInfo(this, new ProviderInfo());
        super.onCreate();
    }
}
