package core.schoox.offline.course_card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Academy;
import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.Course;
import core.schoox.ViewIds;
import core.schoox.course_card.LessonDetails;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineContent;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

/**
 * Issue 33 and part offline: a lecture's file kept by the storage stand-in comes down through the AWS
 * SDK (TransferUtility from bucket files.example) when its row is tapped on the course's offline screen,
 * and is listed as available offline after (offline-1, -4, -5); before that a tap on it opens nothing, after
 * it the pdf player opens on the local file (offline-2); the menu's download fetches the others (offline-6);
 * a later visit lets one be removed from offline use (offline-8).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    /**
     * The course as the course card keeps it for offline use (Activity_CourseCard stores it through
     * CourseViewModel.refreshOfflineCourse when it loads): a pdf lecture that may be downloaded.
     */
    static Course offlineCourse() {
        Course course = new Course();
        course.setParentKey(3001);
        course.setTitle("Safety Basics");
        course.setActive(true);
        LessonDetails lecture = new LessonDetails();
        lecture.setStepId(5001);
        lecture.setTitle("Safety at work");
        lecture.setIncrementedIndex(1);
        lecture.setHidden(true);
        lecture.setDownloadable(true);
        lecture.setLabel("pdf");
        lecture.setIconUrl("");
        lecture.setLessonCount(5001);
        lecture.setCode("lecture5001_safety.pdf");
        lecture.setIconUrl2("lecture5001_safety.pdf");
        lecture.setPageCount(3);
        course.addEnrollment(lecture);
        LessonDetails video = new LessonDetails();
        video.setStepId(5002);
        video.setTitle("Using the tools");
        video.setIncrementedIndex(2);
        video.setHidden(true);
        video.setDownloadable(true);
        video.setLabel("video");
        video.setIconUrl("");
        video.setLessonCount(5002);
        video.setCode("lecture5002_tools.mp4");
        video.setIconUrl2("lecture5002_tools.mp4");
        course.addEnrollment(video);
        return course;
    }

    /** A course with one SCORM lecture (a lesson flagged SCORM), as the course card keeps it for offline use. */
    public static Course scormCourse() {
        Course course = new Course();
        course.setParentKey(3002);
        course.setTitle("Safety Drills");
        course.setActive(true);
        LessonDetails lecture = new LessonDetails();
        lecture.setStepId(4406);
        lecture.setTitle("Safety drill");
        lecture.setIncrementedIndex(1);
        lecture.setHidden(true);
        lecture.setDownloadable(true);
        lecture.setEnabled2(true);
        lecture.setLabel("scorm");
        lecture.setIconUrl("");
        lecture.setLessonCount(4406);
        lecture.setCode("package4406.zip");
        lecture.setIconUrl2("package4406.zip");
        course.addEnrollment(lecture);
        return course;
    }

    /**
     * Keeps the course for offline use as the course card does when it loads (CourseViewModel.refreshOfflineCourse),
     * then opens the card's Downloads menu (Activity_CourseCard.showDownloads).
     */
    static Activity_CourseCardDownloads openDownloads(Activity_Home home, Course course) {
        Academy academy = Application_Schoox.getInstance().getAcademy();
        new OfflineRepository(Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao())
                .refreshCourse(OfflineCourse.fromCourse(course, academy.getAcademyId(), Application_Schoox.getInstance().getMemberId()), true);
        AppDriver.settle();
        home.startActivity(new Intent(home, Activity_CourseCardDownloads.class)
                .putExtra("state", new Activity_CourseCardDownloads.SavedState(academy, course, SchooxUtils.getUserId())));
        return AppDriver.next(Activity_CourseCardDownloads.class);
    }

    static View lectureRow(RecyclerView list) {
        return lectureRow(list, "Safety at work");
    }

    static View lectureRow(RecyclerView list, String title) {
        for (View row : AppDriver.rows(list)) {
            if (row.findViewById(ViewIds.x) != null && AppDriver.texts(row).toString().contains(title)) return row;
        }
        return null;
    }

    /** Runs a query of the offline database off the main thread, as Room asks. */
    public static <T> T off(java.util.concurrent.Callable<T> query) {
        java.util.concurrent.ExecutorService thread = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return thread.submit(query).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            thread.shutdown();
        }
    }

    @Test
    public void lectureDownloadedFromStorageIsListedOffline() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Course course = offlineCourse();
        Activity_CourseCardDownloads downloads = openDownloads(home, course);
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list) != null);
        // offline-2's rule: a lecture not yet downloaded does not open
        lectureRow(list).performClick();
        AppDriver.settle();
        assertEquals(null, org.robolectric.Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity());
        lectureRow(list).findViewById(ViewIds.x).performClick();

        // the file came down from the storage stand-in; the row shows it downloaded in this session, its
        // progress not yet synced (state 2, the sync icon)
        AppDriver.await(() -> {
            View row = lectureRow(list);
            return row != null && row.findViewById(ViewIds.i6).getVisibility() == View.VISIBLE;
        });
        OfflineContent content = off(() -> Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao()
                .getLectureSyncsForCourse(5001).get(0));
        assertEquals(100, content.getDownloadStatus());
        byte[] expected = AppDriver.server().store().list("storageFiles").get(0).getAsJsonObject().get("text").getAsString()
                .getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(expected, Files.readAllBytes(new File(content.getLocalPath()).toPath()));

        // offline-6: the menu's "Offline download" fetches the lectures not downloaded yet (the video)
        org.robolectric.Shadows.shadowOf(downloads).clickMenuItem(ViewIds.offline_download);
        AppDriver.await(() -> {
            View row = lectureRow(list, "Using the tools");
            return row != null && row.findViewById(ViewIds.i6).getVisibility() == View.VISIBLE;
        });
        OfflineContent video = off(() -> Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao()
                .getLectureSyncsForCourse(5002).get(0));
        assertArrayEquals("video of the tools, lecture 2".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(video.getLocalPath()).toPath()));

        // offline-2, players-6: the downloaded pdf lecture opens in the pdf player on its local file (the JVM has no
        // PDF renderer, so the player reports the file unreadable in the code's words, as a phone does for a broken file)
        lectureRow(list).performClick();
        core.schoox.pdfPlayer.Activity_PdfPlayer player = AppDriver.next(core.schoox.pdfPlayer.Activity_PdfPlayer.class);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Loading file"));
        AppDriver.awaitText(player, "Cannot show file");
        player.finish();

        // offline-8: on a later visit a lecture downloaded before the last one counts as synced (state 5, the remove
        // button over the row's overlay; the last one reported stays unsynced in this session); removing it asks first, then the lecture
        // is no longer kept (state 3)
        downloads.finish();
        Activity_CourseCardDownloads again = openDownloads(home, course);
        RecyclerView list2 = again.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> {
            View row = lectureRow(list2, "Safety at work");
            return row != null && row.findViewById(ViewIds.Y9).getVisibility() == View.VISIBLE;
        });
        lectureRow(list2, "Safety at work").findViewById(ViewIds.x).performClick();
        AppDriver.awaitText(again, "Lecture won’t be available for offline usage. Continue?");
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (confirm instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppDriver.await(() -> {
            View row = lectureRow(list2, "Safety at work");
            return row != null && row.findViewById(ViewIds.wb).getVisibility() == View.VISIBLE;
        });
        again.finish();

        // home's Training > Available Offline lists the course with its lecture
        core.schoox.utils.StorageUploadTest.drawerItem(home, 16);
        RecyclerView offline = home.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> offline != null && AppDriver.rows(offline).stream().anyMatch(r -> AppDriver.texts(r).contains("Safety Basics")));
    }

    /**
     * offline-7: while the stand-in answers nothing, the lecture's row shows its download running (state 4); a tap on it
     * pauses the transfer, which then stays unfinished; the menu's download resumes it and the file comes down.
     */
    /** The pdf lecture's download record. */
    static OfflineContent safety() {
        return off(() -> Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao().getLectureSyncsForCourse(5001).get(0));
    }

    @Test
    public void runningDownloadIsPausedAndResumed() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_CourseCardDownloads downloads = openDownloads(home, offlineCourse());
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list) != null);
        int transfer;
        synchronized (AppDriver.server().store()) { // the stand-in answers no request while this is held
            lectureRow(list).findViewById(ViewIds.x).performClick();
            AppDriver.await(() -> lectureRow(list) != null && lectureRow(list).findViewById(ViewIds.zb).getVisibility() == View.VISIBLE);
            transfer = safety().getRetryCount();
            lectureRow(list).findViewById(ViewIds.x).performClick();
            // the paused transfer's request ends when the SDK gives up waiting (about 15 s)
            AppDriver.await(() -> core.schoox.utils.TransferManager.getInstance().isTransferPaused(transfer));
        }
        AppDriver.settle();
        assertTrue(safety().getDownloadStatus() < 100);
        org.robolectric.Shadows.shadowOf(downloads).clickMenuItem(ViewIds.offline_download);
        AppDriver.await(() -> safety().getDownloadStatus() == 100);
    }

    /**
     * offline-5's SCORM branch: the platform tells where the package lies (get_scorm_download_info), the package comes
     * down from storage (bucket scorm.example) and is unpacked; the SCORM engine's player that goes beside it lies at a
     * fixed outside host of the code (scorm-player.example), out of reach here, so the row then shows the download failed.
     */
    @Test
    public void scormPackageIsUnpackedThenNeedsTheEnginesPlayer() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_CourseCardDownloads downloads = openDownloads(home, scormCourse());
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list, "Safety drill") != null);
        lectureRow(list, "Safety drill").findViewById(ViewIds.x).performClick();
        File content = Application_Schoox.getInstance().getDir("offline-content", 0);
        AppDriver.await(() -> {
            File[] unpacked = content.listFiles(f -> f.getName().startsWith("4406_") && new File(f, "course/index.html").exists());
            View row = lectureRow(list, "Safety drill");
            return unpacked != null && unpacked.length == 1 && row != null && row.findViewById(ViewIds.Me).getVisibility() == View.VISIBLE;
        });
    }
}
