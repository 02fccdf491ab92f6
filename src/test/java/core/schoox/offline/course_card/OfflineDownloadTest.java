package core.schoox.offline.course_card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

/**
 * The course card of a course kept for offline use shows Downloads in its menu,
 * whose screen lists the course's lectures; a lecture's file kept by the storage stand-in comes down through the AWS
 * SDK (TransferUtility from bucket files.example) when its row is tapped, and is listed as available offline after;
 * before that a tap on it opens nothing, after it the pdf player opens on the local file;
 * the menu's download fetches the others; a later visit lets one be removed from offline use.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    static final String COURSE = "Fire Drill Refresher";

    /** The card of the learner's course that may be kept offline, from the home page's courses in progress. */
    public static Activity_CourseCard card() {
        return core.schoox.players.CourseLectures.card(COURSE);
    }

    /** The card's menu shows Downloads once the card has kept its lectures for offline use; it opens their screen. */
    public static Activity_CourseCardDownloads openDownloads(Activity_CourseCard card) {
        AppDriver.await(() -> ((androidx.appcompat.widget.Toolbar) card.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.action_downloads).isVisible());
        tapMenu(card, ViewIds.action_downloads, "Downloads");
        return AppDriver.next(Activity_CourseCardDownloads.class);
    }

    /** Taps the toolbar's menu item as a finger does: its action on the toolbar, or else its row in the overflow menu. */
    public static void tapMenu(android.app.Activity screen, int itemId, String title) {
        AppDriver.settle();
        View action = screen.findViewById(itemId);
        if (action == null || !action.isShown()) {
            View more = null;
            for (View v : screen.getWindow().getDecorView().getTouchables()) {
                if ("More options".contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()) more = v;
            }
            if (more == null) throw new AssertionError("the toolbar shows neither " + title + " nor the overflow menu");
            AppDriver.touch(more);
            AppDriver.frames();
            android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
            for (String name : windows.getViewRootNames()) {
                View root = windows.getRootView(name);
                if (root != screen.getWindow().getDecorView() && core.schoox.StartShellTest.withText(root, title) != null) {
                    action = core.schoox.StartShellTest.withText(root, title);
                }
            }
            if (action == null) throw new AssertionError("the overflow menu shows no " + title);
        }
        AppDriver.touch(action);
        AppDriver.frames();
    }

    /** The screen is left for another and shown again, as when the user comes back to it. */
    public static void back(android.app.Activity screen) {
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(screen);
        phone.callActivityOnStop(screen);
        phone.callActivityOnRestart(screen);
        phone.callActivityOnStart(screen);
        phone.callActivityOnResume(screen);
        AppDriver.settle();
    }

    /** The download record of the lecture. */
    public static OfflineContent content(long lectureId) {
        return off(() -> Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao().getLectureSyncsForCourse(lectureId).get(0));
    }

    static View lectureRow(RecyclerView list) {
        return lectureRow(list, "Where the exits are");
    }

    static View lectureRow(RecyclerView list, String title) {
        for (View row : AppDriver.rows(list)) {
            if (row.findViewById(ViewIds.x) != null && AppDriver.texts(row).toString().contains(title)) return row;
        }
        return null;
    }

    /** The lecture's row as it stands on the screen, scrolled into the list's sight, for a finger to touch. */
    static View shownLecture(RecyclerView list, String title) {
        return AppDriver.row(list, title);
    }

    /** Taps the lecture's download on its row and waits until the row shows it downloaded (state 2, the sync icon). */
    public static void download(Activity_CourseCardDownloads downloads, String title) {
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list, title) != null);
        AppDriver.touch(shownLecture(list, title).findViewById(ViewIds.x));
        AppDriver.await(() -> lectureRow(list, title) != null && lectureRow(list, title).findViewById(ViewIds.i6).getVisibility() == View.VISIBLE);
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
        Activity_CourseCard card = card();
        Activity_CourseCardDownloads downloads = openDownloads(card);
        assertTrue(AppDriver.shows(downloads, "Available Offline"));
        // the card's Downloads and this screen's download stand on their toolbars as shapes, not squares
        assertTrue(core.schoox.wall.WallTest.apart(card.findViewById(ViewIds.action_downloads)) && core.schoox.wall.WallTest.apart(downloads.findViewById(ViewIds.offline_download)));
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list) != null && lectureRow(list, "Using an extinguisher") != null && lectureRow(list, "Safety drill") != null);
        // a lecture not yet downloaded does not open
        AppDriver.touch(shownLecture(list, "Where the exits are"), "Where the exits are");
        assertEquals(null, org.robolectric.Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity());
        // the file comes down from the storage stand-in; the row shows it downloaded in this session, its
        // progress not yet synced (state 2, the sync icon)
        download(downloads, "Where the exits are");
        OfflineContent pdf = content(90061);
        assertEquals(100, pdf.getDownloadStatus());
        byte[] expected = AppDriver.server().store().list("storageFiles").get(0).getAsJsonObject().get("text").getAsString()
                .getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(expected, Files.readAllBytes(new File(pdf.getLocalPath()).toPath()));

        // the menu's "Offline download" fetches the lectures not downloaded yet (the video)
        tapMenu(downloads, ViewIds.offline_download, "Offline download");
        AppDriver.await(() -> downloaded(list, "Using an extinguisher"));
        assertArrayEquals("video of the extinguisher, lecture 2".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(content(90062).getLocalPath()).toPath()));
        Activity_CourseCardDownloads shown = scormDone(card, downloads);
        RecyclerView done = shown.findViewById(ViewIds.offline_recycler_view);

        // the downloaded pdf lecture opens in the pdf player on its local file (the JVM has no
        // PDF renderer, so the player reports the file unreadable in the code's words, as a phone does for a broken file)
        AppDriver.touch(shownLecture(done, "Where the exits are"), "Where the exits are");
        core.schoox.pdfPlayer.Activity_PdfPlayer player = AppDriver.next(core.schoox.pdfPlayer.Activity_PdfPlayer.class);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Loading file"));
        AppDriver.awaitText(player, "Cannot show file");
        player.finish();

        // on a later visit a lecture downloaded before the last one counts as synced (state 5, the remove
        // button over the row's overlay; the last one reported stays unsynced in this session); removing it asks first, then the lecture
        // is no longer kept (state 3)
        shown.finish();
        Activity_CourseCardDownloads again = openDownloads(card);
        RecyclerView list2 = again.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> {
            View row = lectureRow(list2);
            return row != null && row.findViewById(ViewIds.Y9).getVisibility() == View.VISIBLE;
        });
        AppDriver.touch(shownLecture(list2, "Where the exits are").findViewById(ViewIds.x));
        AppDriver.awaitText(again, "Lecture won’t be available for offline usage. Continue?");
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.touch(confirm.findViewById(android.R.id.button1));
        AppDriver.await(() -> {
            View row = lectureRow(list2);
            return row != null && row.findViewById(ViewIds.wb).getVisibility() == View.VISIBLE;
        });
        again.finish();

        // home's Training > Available Offline lists the course with its lecture
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Training");
        AppDriver.clickMenu(home, "Available Offline");
        RecyclerView offline = home.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> offline != null && AppDriver.rows(offline).stream().anyMatch(r -> AppDriver.texts(r).contains(COURSE)));
        // its toolbar's edit action shows a shape too
        assertTrue(core.schoox.wall.WallTest.apart(home.findViewById(ViewIds.offline_edit)));
        // there, a tap on the course lists its lectures; a tap on the downloaded video opens the player on its file;
        // the course's mark, a shape on a clear ground, turns as its lectures open
        String closed = core.schoox.wall.WallTest.outline(AppDriver.row(offline, COURSE).findViewById(ViewIds.ze));
        assertTrue(core.schoox.wall.WallTest.apart(AppDriver.row(offline, COURSE).findViewById(ViewIds.ze)));
        AppDriver.touch(AppDriver.row(offline, COURSE), COURSE);
        AppDriver.await(() -> lectureRow(offline, "Using an extinguisher") != null);
        View opened = AppDriver.row(offline, COURSE).findViewById(ViewIds.ze);
        assertTrue(core.schoox.wall.WallTest.apart(opened) && !closed.equals(core.schoox.wall.WallTest.outline(opened)));
        readable(lectureRow(offline, "Using an extinguisher"), "Lecture 2 | " + stored("lecture90062_extinguisher.mp4") + " B | ");
        AppDriver.touch(shownLecture(offline, "Using an extinguisher"), "Using an extinguisher");
        core.schoox.players.Player video = AppDriver.next(core.schoox.players.Player.class);
        assertEquals(content(90062).getLocalPath(), video.getIntent().getStringExtra("path"));
    }

    /**
     * While the stand-in answers nothing, the lecture's row shows its download running (state 4); a tap on it
     * pauses the transfer, which then stays unfinished; the menu's download resumes it and the file comes down.
     */
    @Test
    public void runningDownloadIsPausedAndResumed() throws Exception {
        Activity_CourseCard card = card();
        Activity_CourseCardDownloads downloads = openDownloads(card);
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list) != null);
        int transfer;
        synchronized (AppDriver.server().store()) { // the stand-in answers no request while this is held
            AppDriver.touch(shownLecture(list, "Where the exits are").findViewById(ViewIds.x));
            AppDriver.await(() -> lectureRow(list) != null && lectureRow(list).findViewById(ViewIds.zb).getVisibility() == View.VISIBLE);
            transfer = content(90061).getRetryCount();
            AppDriver.touch(shownLecture(list, "Where the exits are").findViewById(ViewIds.x));
            // the paused transfer's request ends when the SDK gives up waiting (about 15 s)
            AppDriver.await(() -> core.schoox.utils.TransferManager.getInstance().isTransferPaused(transfer));
        }
        AppDriver.settle();
        assertTrue(content(90061).getDownloadStatus() < 100);
        tapMenu(downloads, ViewIds.offline_download, "Offline download");
        AppDriver.await(() -> content(90061).getDownloadStatus() == 100);
        scormDone(card, downloads);
    }

    /**
     * A download whose transfer fails (the stand-in answers nothing until the SDK gives up) shows the
     * error icon on its row; a tap on it downloads the lecture anew, to the end. A SCORM download that fails while the
     * engine is out of reach (its addresses a closed port) reads Failed on its row; with the engine back, a tap on the
     * row downloads its package anew, which is unpacked to its end, and the lecture opens offline.
     */
    @Test
    public void failedDownloadShowsItsErrorAndDownloadsAnew() throws Exception {
        Activity_CourseCard card = card();
        Activity_CourseCardDownloads downloads = openDownloads(card);
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list) != null);
        synchronized (AppDriver.server().store()) { // the stand-in answers no request while this is held
            AppDriver.touch(shownLecture(list, "Where the exits are").findViewById(ViewIds.x));
            AppDriver.await(() -> content(90061).getDownloadStatus() == -1);
        }
        AppDriver.await(() -> lectureRow(list) != null && lectureRow(list).findViewById(ViewIds.Me).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, lectureRow(list).findViewById(ViewIds.zb).getVisibility());
        AppDriver.touch(shownLecture(list, "Where the exits are").findViewById(ViewIds.x));
        AppDriver.await(() -> content(90061).getDownloadStatus() == 100
                && lectureRow(list) != null && lectureRow(list).findViewById(ViewIds.i6).getVisibility() == View.VISIBLE);

        String player = SchooxUtils.scormPlayerUrl, engine = SchooxUtils.scormEngineUrl;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            SchooxUtils.scormPlayerUrl = SchooxUtils.scormEngineUrl = "https://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            AppDriver.touch(shownLecture(list, "Safety drill").findViewById(ViewIds.x));
            AppDriver.await(() -> lectureRow(list, "Safety drill") != null && AppDriver.texts(lectureRow(list, "Safety drill")).contains("Failed"));
        } finally {
            SchooxUtils.scormPlayerUrl = player;
            SchooxUtils.scormEngineUrl = engine;
        }
        AppDriver.touch(shownLecture(list, "Safety drill").findViewById(ViewIds.x));
        scormDone(card, downloads).finish();
        File[] unpacked = Application_Schoox.getInstance().getDir("offline-content", 0).listFiles(f -> f.getName().startsWith("4406_") && new File(f, "course/configuration.js").exists());
        core.schoox.players.ScormOfflineTest.opensOffline(card, new File(unpacked[0], "course"));
    }

    /**
     * "Offline download" touched again as soon as the first touch's SCORM package has come
     * down (its record at 100), before the rows are redrawn with it; the lecture ends at its done mark on the package
     * the first touch unpacked, and opens offline.
     */
    @Test
    public void offlineDownloadTouchedTwiceEndsDone() throws Exception {
        Activity_CourseCard card = card();
        Activity_CourseCardDownloads downloads = openDownloads(card);
        AppDriver.await(() -> lectureRow(downloads.findViewById(ViewIds.offline_recycler_view), "Safety drill") != null);
        View download = downloads.findViewById(ViewIds.offline_download);
        AppDriver.press(download);
        AppDriver.await(() -> off(() -> Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao().getLectureSyncsForCourse(4406))
                .stream().anyMatch(c -> c.getDownloadStatus() == 100));
        AppDriver.press(download);
        scormDone(card, downloads).finish();
        File[] unpacked = Application_Schoox.getInstance().getDir("offline-content", 0).listFiles(f -> f.getName().startsWith("4406_") && new File(f, "course/configuration.js").exists());
        core.schoox.players.ScormOfflineTest.opensOffline(card, new File(unpacked[0], "course"));
    }

    /**
     * The Downloads screen's lecture rows read: their texts stand out from the row's background, and a lecture's
     * subtitle tells the size of its file as storage keeps it.
     */
    @Test
    public void downloadRowsAreReadableAndTellTheFilesSize() throws Exception {
        RecyclerView list = openDownloads(card()).findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list) != null && lectureRow(list, "Using an extinguisher") != null);
        readable(lectureRow(list), "Lecture 1 | " + stored("lecture90061_exits.pdf") + " B | ");
        readable(lectureRow(list, "Using an extinguisher"), "Lecture 2 | " + stored("lecture90062_extinguisher.mp4") + " B | ");
    }

    /** The size in bytes of the file that storage keeps under the key. */
    static int stored(String key) {
        return AppDriver.server().store().find("storageFiles", "key", key).get("text").getAsString().getBytes(StandardCharsets.UTF_8).length;
    }

    /** The lecture row's title, subtitle and time have a contrast of at least 4.5 on the row's background; its subtitle starts so. */
    static void readable(View row, String subtitle) {
        String shown = ((TextView) row.findViewById(ViewIds.fl)).getText().toString();
        assertTrue(shown, shown.startsWith(subtitle));
        for (int id : new int[]{ViewIds.Wk, ViewIds.fl, ViewIds.Xk}) {
            TextView text = row.findViewById(id);
            int background = Color.WHITE; // the window's, where no view under the text has a colour of its own
            for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getBackground() instanceof ColorDrawable) {
                    background = ((ColorDrawable) v.getBackground()).getColor();
                    break;
                }
            }
            int colour = text.getCurrentTextColor();
            assertTrue(text.getText() + String.format(" #%08x on #%08x", colour, background), ColorUtils.calculateContrast(colour, background) >= 4.5);
        }
    }

    /**
     * The SCORM lecture's download (the menu's, or its row's) reaches its end, its player's configuration written; the
     * screen, left and opened again from the card (its rows are read afresh on each return; the SCORM's end, which writes
     * no record, may come last), shows it downloaded: the sync icon if its download was the last one reported, else, as
     * any lecture downloaded before it, the remove button (state 5); either needs its configuration at its path. The
     * screen opened again.
     */
    static Activity_CourseCardDownloads scormDone(Activity_CourseCard card, Activity_CourseCardDownloads downloads) {
        File content = Application_Schoox.getInstance().getDir("offline-content", 0);
        AppDriver.await(() -> {
            File[] done = content.listFiles(f -> f.getName().startsWith("4406_") && new File(f, "course/configuration.js").exists());
            return done != null && done.length == 1;
        });
        downloads.finish();
        Activity_CourseCardDownloads again = openDownloads(card);
        RecyclerView list = again.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> downloaded(list, "Safety drill"));
        return again;
    }

    /**
     * The lecture's row shows it downloaded: the sync icon if the screen's session was told of its download's end, else
     * (of downloads ending together it is told only the last) the remove button (state 5) of a lecture downloaded before;
     * either needs a file's record at 100, a SCORM package's configuration at its path.
     */
    static boolean downloaded(RecyclerView list, String title) {
        View row = lectureRow(list, title);
        return row != null && (row.findViewById(ViewIds.i6).getVisibility() == View.VISIBLE || row.findViewById(ViewIds.Y9).getVisibility() == View.VISIBLE);
    }

    /**
     * The download's SCORM branch: the platform tells where the package lies (get_scorm_download_info), the package comes
     * down from storage (bucket scorm.example) and is unpacked; beside it come the SCORM engine's player (its page
     * modern.html) and the registration's configuration, which names the registration and the package's local folder.
     */
    @Test
    public void scormPackageComesDownWithTheEnginesPlayer() throws Exception {
        File course = new File(downloadScorm(card()), "course");
        assertTrue(new File(course, "modern.html").exists());
        String configuration = Files.readString(new File(course, "configuration.js").toPath());
        assertTrue(configuration, configuration.contains("registration-4406-1001") && configuration.contains(course + "/index.html"));
    }

    /** Downloads the SCORM lecture from its row on the card's Downloads: its package is unpacked and the row shows it done; the unpacked folder. */
    public static File downloadScorm(Activity_CourseCard card) {
        Activity_CourseCardDownloads downloads = openDownloads(card);
        RecyclerView list = downloads.findViewById(ViewIds.offline_recycler_view);
        AppDriver.await(() -> lectureRow(list, "Safety drill") != null);
        AppDriver.touch(shownLecture(list, "Safety drill").findViewById(ViewIds.x));
        File content = Application_Schoox.getInstance().getDir("offline-content", 0);
        File[][] unpacked = new File[1][];
        AppDriver.await(() -> {
            unpacked[0] = content.listFiles(f -> f.getName().startsWith("4406_") && new File(f, "course/index.html").exists());
            return unpacked[0] != null && unpacked[0].length == 1;
        });
        scormDone(card, downloads).finish();
        return unpacked[0][0];
    }
}
