package core.schoox.offline.course_card;

import static org.junit.Assert.assertEquals;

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
 * Part offline, job offline-3: progress that an offline player queued (OfflineSyncManager.saveLecture, as the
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
}
