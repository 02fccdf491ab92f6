package core.schoox.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineDao;
import core.schoox.db.offline.OfflineSyncManager;
import core.schoox.offline.course_card.OfflineDownloadTest;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

/**
 * A downloaded SCORM lecture opens from its step on the course card, without a network, and from
 * Training > Available Offline, in the offline SCORM player on its local package; the results that the package's page
 * hands over at its end are kept, and opening the lecture again first warns of them; the sync sends them to the SCORM
 * engine (its stand-in keeps them with the registration), and the lecture opened again takes the registration's
 * configuration anew from the engine, with those results. The package comes down from the card's Downloads and is
 * unpacked, with the engine's player and configuration beside it; the JVM runs no page
 * script, so the test hands over what the page's script would return (a WebView gives it as JSON).
 */
@RunWith(RobolectricTestRunner.class)
public class ScormOfflineTest {

    static View row(Activity_Home home) {
        RecyclerView list = home.findViewById(ViewIds.offline_recycler_view);
        if (list == null) return null;
        for (View row : AppDriver.shownRows(list)) {
            if (row.findViewById(ViewIds.x) != null && AppDriver.texts(row).contains("Safety drill")) return row;
        }
        return null;
    }

    /** The Available Offline list is left and shown again, as when the user comes back to it from a player. */
    static void backOnTheList(Activity_Home home) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof core.schoox.offline.course_card.OfflineCourseCardFragment) {
                f.onPause();
                f.onResume();
            }
        }
    }

    /**
     * Without a network, the card's step opens the downloaded lecture (Activity_CourseCard.openOfflineScorm) on the
     * engine's player page that came down with it into the package's course folder; the page.
     */
    public static String opensOffline(Activity_CourseCard card, File dir) {
        OfflineDownloadTest.back(card);
        ShadowConnectivityManager network = org.robolectric.Shadows.shadowOf((ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE));
        android.net.NetworkInfo online = ((ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        CourseLectures.tap(card, "Safety drill");
        Player_ScormOffline fromCard = AppDriver.next(Player_ScormOffline.class);
        String page = "file:///" + dir + "/modern.html?playerConfUrl=configuration.js";
        assertEquals(page, org.robolectric.Shadows.shadowOf((WebView) fromCard.findViewById(ViewIds.webView)).getLastLoadedUrl());
        assertTrue(AppDriver.shows(fromCard, "Lecture 3"));
        fromCard.finish();
        network.setActiveNetworkInfo(online);
        return page;
    }

    @Test
    public void downloadedScormLectureOpensOfflineAndItsResultsReachTheEngine() throws Exception {
        Activity_CourseCard card = OfflineDownloadTest.card();
        File dir = new File(OfflineDownloadTest.downloadScorm(card), "course");

        String page = opensOffline(card, dir);

        // Training > Available Offline (the drawer lists it once the home screen has found offline courses at its start)
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.courses.CoursesTest.training(home, "Available Offline");
        RecyclerView list = home.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> AppDriver.rows(list).size() > 0);
        AppDriver.touch(AppDriver.shownRows(list).iterator().next()); // the course's row opens its lectures
        AppDriver.await(() -> row(home) != null);
        AppDriver.touch(row(home));
        Player_ScormOffline player = AppDriver.next(Player_ScormOffline.class);
        WebView web = player.findViewById(ViewIds.webView);
        assertEquals(page, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(AppDriver.shows(player, "Lecture 3"));

        // the package's last page: its script hands over the runtime data, which is kept for the next sync
        String results = "\"<runtime completion=\\\"completed\\\"/>\"";
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///" + dir + "/offline-results.html");
        org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(results);
        assertTrue(player.isFinishing());
        OfflineDao dao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
        AppDriver.await(() -> OfflineDownloadTest.off(() -> dao.getLecturesForUser(SchooxUtils.getUserId(), 0)).stream()
                .anyMatch(s -> s.getLectureId() == 4406 && results.equals(s.getExtraData())));

        // back on the list, the sync sends what it can; while the engine is out of reach (its address
        // a closed port here) the results stay unsent, the row, bound anew with them, tells of them, and a touch on it warns first
        String engine = SchooxUtils.scormSyncUrl;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            SchooxUtils.scormSyncUrl = "https://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        backOnTheList(home);
        AppDriver.await(() -> !OfflineSyncManager.getInstance().isSyncing() && AppDriver.texts(row(home)).contains("Pending progress sync"));
        AppDriver.touch(row(home));
        AppDriver.awaitText(home, "There is unsubmitted progress for this lecture.");
        AppDriver.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));

        // with the engine in reach, the next sync sends the results to it, which keeps them with the registration
        SchooxUtils.scormSyncUrl = engine;
        backOnTheList(home);
        JsonObject registration = AppDriver.server().store().find("scormPackages", "registrationId", "registration-4406-1001");
        AppDriver.await(() -> registration.has("results"));
        assertEquals("<runtime completion=\"completed\"/>", registration.get("results").getAsString());

        // opened again, the lecture takes the registration's configuration anew from the engine (the sync marked it to),
        // with the results
        AppDriver.await(() -> !AppDriver.texts(row(home)).contains("Pending progress sync"));
        AppDriver.touch(row(home));
        AppDriver.next(Player_ScormOffline.class);
        AppDriver.await(() -> !new File(dir, "schooxExpiration.txt").exists());
        String configuration = Files.readString(new File(dir, "configuration.js").toPath());
        assertTrue(configuration, configuration.contains("\"registration\":\"") && configuration.contains("completed"));
    }

    /** Results whose submission fails while online (the engine out of reach) are kept for the sync, not lost. */
    @Test
    public void resultsThatFailToSubmitAreKept() throws Exception {
        Activity_CourseCard card = OfflineDownloadTest.card();
        File dir = new File(OfflineDownloadTest.downloadScorm(card), "course");
        OfflineDownloadTest.back(card);
        ShadowConnectivityManager network = org.robolectric.Shadows.shadowOf((ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE));
        android.net.NetworkInfo online = ((ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        CourseLectures.tap(card, "Safety drill");
        Player_ScormOffline player = AppDriver.next(Player_ScormOffline.class);
        network.setActiveNetworkInfo(online);
        String engine = SchooxUtils.scormEngineUrl;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            SchooxUtils.scormEngineUrl = "https://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            WebView web = player.findViewById(ViewIds.webView);
            String results = "\"<runtime completion=\\\"completed\\\"/>\"";
            org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///" + dir + "/offline-results.html");
            org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(results);
            OfflineDao dao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
            AppDriver.await(() -> OfflineDownloadTest.off(() -> dao.getLecturesForUser(SchooxUtils.getUserId(), 0)).stream()
                    .anyMatch(s -> s.getLectureId() == 4406 && results.equals(s.getExtraData())));
        } finally {
            SchooxUtils.scormEngineUrl = engine;
        }
    }
}
