package core.schoox.offline.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.db.offline.LectureSync;
import core.schoox.db.offline.OfflineSyncManager;
import core.schoox.utils.Application_Schoox;

/**
 * Progress that an offline player queued (OfflineSyncManager.saveLecture, as the
 * offline video player saves it) is sent to mobile/course_card.php set_lecture_progress_batch when the
 * Available Offline screen resumes (the drawer shows it once a course is kept for offline use), and the stand-in keeps it
 * in the learner's record of the lecture (playerLectureProgress).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    @Test
    public void progressMadeOfflineIsSentOnResume() throws Exception {
        // the drawer lists Available Offline once a course card has kept its course for offline use
        OfflineDownloadTest.card();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        LectureSync watched = new LectureSync();
        watched.setLectureId(90062);
        watched.setCourseId(5006);
        watched.setUserId(Application_Schoox.getInstance().getMemberId());
        watched.setType("video");
        watched.setProgress(80);
        watched.setCurrentTime(48);
        watched.setAdditionalRealTime(48);
        watched.setAdditionalViewCount(1);
        OfflineSyncManager.getInstance().saveLecture(watched);
        AppDriver.settle();

        AppDriver.clickMenu(home, "Training");
        AppDriver.clickMenu(home, "Available Offline");
        // the stand-in keeps it in the learner's record of the lecture, the one that the players and the card read
        AppDriver.await(() -> !AppDriver.server().store().where("playerLectureProgress", o -> o.get("lectureId").getAsLong() == 90062).isEmpty());
        List<JsonObject> sent = AppDriver.server().store().where("playerLectureProgress", o -> o.get("lectureId").getAsLong() == 90062);
        assertEquals(1, sent.size());
        assertEquals(80, sent.get(0).get("progress").getAsInt());
        assertEquals(48.0, sent.get(0).get("seconds").getAsDouble(), 0.01);
        assertEquals("1001", sent.get(0).get("userId").getAsString());
    }

    /**
     * From the card: the downloaded document lecture is read in the pdf player (the JVM has no PDF renderer, so
     * its reading is the time it stays open) and the card syncs it on its return; the learner's record holds the progress
     * that the players' request gives the same time (its part of the lecture's length), and the row no longer reads
     * "No progress".
     */
    @Test
    public void documentReadOfflineKeepsItsProgressAfterTheSync() throws Exception {
        core.schoox.course_card.Activity_CourseCard card = OfflineDownloadTest.card();
        core.schoox.pdfPlayer.Activity_PdfPlayer player = openDownloaded(card, "Where the exits are", core.schoox.pdfPlayer.Activity_PdfPlayer.class);
        AppDriver.pass(java.time.Duration.ofSeconds(6));
        player.finish();
        OfflineDownloadTest.back(card);
        keepsItsProgress(card, 90061, "Where the exits are");
    }

    /**
     * The downloaded image lecture opens in the offline viewer, which shows the downloaded picture,
     * and the time it stays open is synced on the card's return as a document's is.
     */
    @Test
    public void imageReadOfflineIsShownAndKeepsItsProgressAfterTheSync() throws Exception {
        core.schoox.course_card.Activity_CourseCard card = OfflineDownloadTest.card();
        core.schoox.course_card.image_viewer.Activity_OfflineImageViewer viewer = openDownloaded(card, "Assembly point map",
                core.schoox.course_card.image_viewer.Activity_OfflineImageViewer.class);
        android.graphics.Bitmap file = android.graphics.BitmapFactory.decodeFile(OfflineDownloadTest.content(90063).getLocalPath());
        AppDriver.await(() -> core.schoox.profile.ProfileTest.holds(viewer.findViewById(core.schoox.ViewIds.photoImage), file));
        AppDriver.pass(java.time.Duration.ofSeconds(6));
        viewer.finish();
        OfflineDownloadTest.back(card);
        keepsItsProgress(card, 90063, "Assembly point map");
    }

    /** Downloads the lecture on the card's Downloads, comes back to the card and opens the lecture by touch: its offline viewer. */
    private static <T extends android.app.Activity> T openDownloaded(core.schoox.course_card.Activity_CourseCard card, String title, Class<T> viewer) {
        Activity_CourseCardDownloads downloads = OfflineDownloadTest.openDownloads(card);
        OfflineDownloadTest.download(downloads, title);
        downloads.finish();
        OfflineDownloadTest.back(card);
        core.schoox.players.CourseLectures.tap(card, title);
        return AppDriver.next(viewer);
    }

    /** The card's sync kept the lecture's time in the learner's record with its part of the lecture's length as progress, which the row shows. */
    private static void keepsItsProgress(core.schoox.course_card.Activity_CourseCard card, long lectureId, String title) {
        AppDriver.await(() -> AppDriver.server().store().find("playerLectureProgress", "lectureId", lectureId) != null
                && AppDriver.server().store().find("playerLectureProgress", "lectureId", lectureId).get("seconds").getAsDouble() > 0);
        JsonObject p = AppDriver.server().store().find("playerLectureProgress", "lectureId", lectureId);
        double length = AppDriver.server().store().find("courseSteps", "id", lectureId).get("durationSeconds").getAsDouble();
        assertEquals(Math.min(100.0, p.get("seconds").getAsDouble() * 100.0 / length), p.get("progress").getAsDouble(), 0.01);
        String seconds = String.format(java.util.Locale.US, "%.2f", p.get("seconds").getAsDouble());
        AppDriver.await(() -> AppDriver.texts(core.schoox.players.CourseLectures.row(card, title)).contains(seconds));
        List<String> row = AppDriver.texts(core.schoox.players.CourseLectures.row(card, title));
        assertTrue(row.toString(), row.contains("Progress: ") && !row.contains("No progress "));
    }
}
