package core.schoox.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineContent;
import core.schoox.db.offline.OfflineDao;
import core.schoox.offline.course_card.Activity_CourseCardDownloads;
import core.schoox.offline.course_card.OfflineDownloadTest;
import core.schoox.utils.Application_Schoox;

/**
 * Job players-7: a downloaded SCORM lecture opens from its step on the course card, and from Training > Available
 * Offline, in the offline SCORM player on its local package; the results that the package's page hands over at its
 * end are kept for the next sync, and opening the lecture again first warns of them. The package comes down from the
 * card's Downloads and is unpacked (offline-5's SCORM path); the SCORM engine's player and configuration that go beside
 * it lie at outside hosts, so the test lays those two files out as the engine would and marks the download done; the
 * JVM runs no page script, so the test hands over what the page's script would return.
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

    @Test
    public void downloadedScormLectureOpensOfflineAndKeepsItsResults() throws Exception {
        Activity_CourseCard card = OfflineDownloadTest.card();
        Activity_CourseCardDownloads downloads = OfflineDownloadTest.openDownloads(card);
        File dir = new File(OfflineDownloadTest.downloadScorm(downloads), "course");
        Files.writeString(new File(dir, "modern.html").toPath(), "<html><body>Safety drill</body></html>");
        Files.writeString(new File(dir, "configuration.js").toPath(), "var configuration = {};");
        OfflineDao dao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
        OfflineContent content = OfflineDownloadTest.content(4406);
        content.setDownloadStatus(100);
        OfflineDownloadTest.off(() -> { dao.insertLectureSync(content); return null; });
        downloads.finish();

        // the card's step opens the downloaded lecture (Activity_CourseCard.openOfflineScorm)
        OfflineDownloadTest.back(card);
        CourseLectures.tap(card, "Safety drill");
        Player_ScormOffline fromCard = AppDriver.next(Player_ScormOffline.class);
        String page = "file:///" + dir + "/modern.html?playerConfUrl=configuration.js";
        assertEquals(page, org.robolectric.Shadows.shadowOf((WebView) fromCard.findViewById(ViewIds.webView)).getLastLoadedUrl());
        assertTrue(AppDriver.shows(fromCard, "Lecture 3"));
        fromCard.finish();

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
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file:///" + dir + "/offline-results.html");
        org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("<runtime completion=\"completed\"/>");
        assertTrue(player.isFinishing());
        AppDriver.await(() -> OfflineDownloadTest.off(() -> dao.getLecturesForUser(core.schoox.utils.SchooxUtils.getUserId(), 0)).stream()
                .anyMatch(s -> s.getLectureId() == 4406 && "<runtime completion=\"completed\"/>".equals(s.getExtraData())));

        // players-7's rule: back on the list, the sync sends what it can (the SCORM engine is out of reach here, so the
        // results stay unsent); opening the lecture again then warns first
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof core.schoox.offline.course_card.OfflineCourseCardFragment) {
                f.onPause();
                f.onResume();
            }
        }
        // the row, bound anew with the kept results, tells of them; a touch on it warns first
        AppDriver.await(() -> AppDriver.texts(row(home)).contains("Pending progress sync"));
        AppDriver.touch(row(home));
        AppDriver.awaitText(home, "There is unsubmitted progress for this lecture.");
    }
}
