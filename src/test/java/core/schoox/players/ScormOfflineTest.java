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

import core.schoox.Academy;
import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.Course;
import core.schoox.ViewIds;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineContent;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineDao;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.offline.course_card.OfflineDownloadTest;
import core.schoox.utils.Application_Schoox;

/**
 * Job players-7: a downloaded SCORM lecture opens from Training > Available Offline in the offline SCORM player on
 * its local package; the results that the package's page hands over at its end are kept for the next sync, and
 * opening the lecture again first warns of them. The package is laid out as the download leaves it (offline-5's
 * SCORM path ends at the SCORM engine's player and configuration, outside hosts); the JVM runs no page script, so
 * the test hands over what the page's script would return.
 */
@RunWith(RobolectricTestRunner.class)
public class ScormOfflineTest {

    static View row(Activity_Home home) {
        RecyclerView list = home.findViewById(ViewIds.offline_recycler_view);
        if (list == null) return null;
        for (View row : AppDriver.rows(list)) {
            if (row.findViewById(ViewIds.x) != null && AppDriver.texts(row).contains("Safety drill")) return row;
        }
        return null;
    }

    @Test
    public void downloadedScormLectureOpensOfflineAndKeepsItsResults() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Academy academy = Application_Schoox.getInstance().getAcademy();
        Course course = OfflineDownloadTest.scormCourse();
        OfflineDao dao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
        OfflineCourse offline = OfflineCourse.fromCourse(course, academy.getAcademyId(), Application_Schoox.getInstance().getMemberId());
        // the download's end: the package unzipped beside its archive's name, the engine's configuration.js in it
        OfflineContent content = offline.getLectures().get(0).getOfflineInfo();
        content.setDownloadStatus(100);
        File dir = new File(content.getLocalPath().replace(".zip", "") + "/course");
        dir.mkdirs();
        Files.writeString(new File(dir, "modern.html").toPath(), "<html><body>Safety drill</body></html>");
        Files.writeString(new File(dir, "configuration.js").toPath(), "var configuration = {};");
        OfflineDownloadTest.off(() -> { dao.insertLectureSync(content); return null; });
        new OfflineRepository(dao).refreshCourse(offline, true);
        AppDriver.settle();

        // Training > Available Offline (the drawer lists it once the home screen has found offline courses at its start)
        core.schoox.utils.StorageUploadTest.drawerItem(home, 16);
        RecyclerView list = home.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> AppDriver.rows(list).size() > 0);
        AppDriver.rows(list).get(0).performClick(); // the course's row opens its lectures
        AppDriver.await(() -> row(home) != null);
        row(home).performClick();
        Player_ScormOffline player = AppDriver.next(Player_ScormOffline.class);
        WebView web = player.findViewById(ViewIds.webView);
        assertEquals("file:///" + dir + "/modern.html?playerConfUrl=configuration.js", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(AppDriver.shows(player, "Lecture 1"));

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
        AppDriver.await(() -> {
            row(home).performClick();
            return AppDriver.shows(home, "There is unsubmitted progress for this lecture.");
        });
    }
}
