package core.schoox.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.R;

/** A website lecture, a PDF that its page links, and a Limelight video lecture that may not be skipped ahead. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteViewTest {

    /** The website lecture 4401, from its row on the course card (Activity_CourseCard.openWebsiteLecture). */
    static WebsiteViewLollipop openWebsiteLecture() {
        CourseLectures.open("Safety at the workplace");
        return AppDriver.next(WebsiteViewLollipop.class);
    }

    /**
     * The lecture's page, opened from the card that the course list opened; pausing sends its progress, leaving it
     * ends its attempt (end_step_attempt); the course's progress and time, computed from its 10 steps (this lecture done, one
     * done before, a video watched 10 s, a sixth of it, and one 20 s, a third of it), reach the course list's row.
     */
    @Test
    public void websiteLectureShowsThePageAndSendsProgress() throws Exception {
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.courses.CoursesTest.training(home, "Courses");
        AppDriver.awaitText(home, "Cash Handling");
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(core.schoox.ViewIds.courseList);
        AppDriver.touch(core.schoox.courses.CoursesTest.row(list, "Leading a Shift"));
        core.schoox.course_card.Activity_CourseCard card = AppDriver.next(core.schoox.course_card.Activity_CourseCard.class);
        AppDriver.awaitText(card, "Leading a Shift");
        CourseLectures.tap(card, "Safety at the workplace");
        WebsiteViewLollipop screen = AppDriver.next(WebsiteViewLollipop.class);
        String url = AppDriver.server().baseUrl() + "players/pages/4401.html";
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals(url, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("website", screen.getIntent().getStringExtra("lecture_type"));

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        AppDriver.await(() -> AppDriver.server().store().find("playerLectureProgress", "lectureId", 4401) != null);
        JsonObject p = AppDriver.server().store().find("playerLectureProgress", "lectureId", 4401);
        assertEquals("1001", p.get("userId").getAsString());
        assertEquals(100.0, p.get("progress").getAsDouble(), 0.01);

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        AppDriver.await(() -> p.has("attempts") && p.get("attempts").getAsInt() == 1);
        AppDriver.await(() -> AppDriver.texts(core.schoox.courses.CoursesTest.row(list, "Leading a Shift")).contains("Total time: 00:00:30"));
        assertEquals(25, AppDriver.server().store().where("memberCourseRecords", e -> e.get("userId").getAsString().equals("1001")
                && e.get("courseId").getAsInt() == 5004).get(0).get("progress").getAsInt());
        // back on the card, the lecture's row shows the progress that the player reported, its bar full
        screen.finish();
        AppDriver.await(() -> AppDriver.texts(CourseLectures.row(card, "Safety at the workplace")).contains("Progress: "));
        android.widget.ProgressBar bar = CourseLectures.row(card, "Safety at the workplace").findViewById(core.schoox.ViewIds.progress_bar);
        assertEquals(bar.getMax(), bar.getProgress());
        // and the lecture's time as the card reads it when opened (the learner's seconds on the page), not "0.00"
        android.widget.TextView time = CourseLectures.row(card, "Safety at the workplace").findViewById(core.schoox.ViewIds.lecture_price);
        assertEquals(String.format(java.util.Locale.US, "%.2f", p.get("seconds").getAsDouble()), String.valueOf(time.getText()));
        // its kind kept too: a tap opens the page again
        CourseLectures.tap(card, "Safety at the workplace");
        assertEquals("website", AppDriver.next(WebsiteViewLollipop.class).getIntent().getStringExtra("lecture_type"));
    }

    /** A PDF that the page downloads comes from the stand-in into the PDF view; a failed one says so and the page stays. */
    @Test
    public void pdfLinkedFromThePageOpensInTheViewer() {
        WebsiteViewLollipop screen = openWebsiteLecture();
        WebView web = screen.findViewById(R.id.web_view);
        android.webkit.DownloadListener page = org.robolectric.Shadows.shadowOf(web).getDownloadListener();

        page.onDownloadStart(AppDriver.server().baseUrl() + "players/files/missing.pdf", "", "", "application/pdf", -1);
        AppDriver.awaitText(screen, "Download failed. Please try again");
        assertEquals(android.view.View.VISIBLE, web.getVisibility());

        page.onDownloadStart(AppDriver.server().baseUrl() + "players/files/90012.pdf", "", "", "application/pdf", -1);
        android.view.View pdf = screen.findViewById(R.id.pdf_view);
        AppDriver.await(() -> pdf.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, web.getVisibility());
    }

    /** The course card's limelight lecture without fast-forward; a seek past the furthest point jumps back, pausing saves that point. */
    @Test
    public void limelightLectureCannotBeSkippedAhead() {
        // the course's limelight lecture, 20 s watched (the learner's playerLectureProgress), which the course does not let be fast-forwarded (Activity_CourseCard.openLimelightLecture)
        core.schoox.course_card.Activity_CourseCard card = CourseLectures.card();
        CourseLectures.tap(card, "Lifting a box, on video");
        String url = AppDriver.server().baseUrl() + "players/pages/4402.html";
        WebsiteViewLollipopPreventFF screen = AppDriver.next(WebsiteViewLollipopPreventFF.class);
        WebView web = screen.findViewById(R.id.website_view);
        assertEquals(url, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());

        // the player reports through its bridge: the length, then a jump to 45 s
        screen.handleJS("duration:60000");
        screen.handleJS("time:21000");
        screen.handleJS("time:45000");
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascript().contains("LimelightPlayer.doSeekToSecond(21)"));

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        JsonObject p = AppDriver.server().store().find("playerLectureProgress", "lectureId", 4402);
        AppDriver.await(() -> p.get("seconds").getAsDouble() == 21.0);
        assertEquals(35.0, p.get("progress").getAsDouble(), 0.01);
        // back on the card, the lecture's row reads its time as the player's answer gives it (21 s, as the card reads it when opened), not "0.00"
        screen.finish();
        String seconds = String.format(java.util.Locale.US, "%.2f", p.get("seconds").getAsDouble());
        AppDriver.await(() -> seconds.contentEquals(((android.widget.TextView) CourseLectures.row(card, "Lifting a box, on video")
                .findViewById(core.schoox.ViewIds.lecture_price)).getText()));
    }

    /** The page's back message comes on the bridge's own thread, which goes on serving the page; two seconds on, the page is cleared on the screen's thread. */
    @Test
    public void limelightBackMessageClearsThePageOnTheScreensThread() throws Exception {
        CourseLectures.tap(CourseLectures.card(), "Lifting a box, on video");
        WebsiteViewLollipopPreventFF screen = AppDriver.next(WebsiteViewLollipopPreventFF.class);
        WebView web = screen.findViewById(R.id.website_view);
        android.os.HandlerThread bridge = new android.os.HandlerThread("JavaBridge");
        bridge.start();
        java.util.concurrent.CountDownLatch delivered = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch served = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(bridge.getLooper()).post(() -> {
            screen.handleJS("ajax:true");
            delivered.countDown();
            try { served.await(); } catch (InterruptedException e) { }
        });
        delivered.await();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertEquals("about:blank", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        served.countDown();
        bridge.quitSafely();
    }

    /** The limelight lecture left for the home screen, which puts its page away as it stops, and returned to: the page shows again. */
    @Test
    public void limelightLectureShowsItsPageAgainOnReturn() {
        CourseLectures.tap(CourseLectures.card(), "Lifting a box, on video");
        WebsiteViewLollipopPreventFF screen = AppDriver.next(WebsiteViewLollipopPreventFF.class);
        WebView web = screen.findViewById(R.id.website_view);
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        // the page answers the back script that the stop sent
        org.robolectric.Shadows.shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
        android.view.ViewGroup container = screen.findViewById(R.id.website_view_container);
        WebView shown = null;
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof WebView) shown = (WebView) container.getChildAt(i);
        assertNotNull("the lecture shows no page", shown);
        assertEquals(AppDriver.server().baseUrl() + "players/pages/4402.html", org.robolectric.Shadows.shadowOf(shown).getLastLoadedUrl());
        assertTrue(!org.robolectric.Shadows.shadowOf(shown).wasDestroyCalled());
    }

    /** The limelight lecture whose page is on another host: the page opens without the app's sign-in header. */
    @Test
    public void limelightLectureOnAnotherHostGetsNoSignInHeader() {
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.server().store().find("courseSteps", "id", 4402).addProperty("url", "https://videos.example/4402.html");
        core.schoox.course_card.Activity_CourseCard card = CourseLectures.card(home, CourseLectures.COURSE);
        CourseLectures.tap(card, "Lifting a box, on video");
        WebsiteViewLollipopPreventFF screen = AppDriver.next(WebsiteViewLollipopPreventFF.class);
        WebView web = screen.findViewById(R.id.website_view);
        assertEquals("https://videos.example/4402.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        java.util.Map<String, String> headers = org.robolectric.Shadows.shadowOf(web).getLastAdditionalHttpHeaders();
        assertTrue(headers == null || !headers.containsKey("Authorization"));
        // nor a link that the page follows on its own host
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://videos.example/next.html");
        assertEquals("https://videos.example/next.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        headers = org.robolectric.Shadows.shadowOf(web).getLastAdditionalHttpHeaders();
        assertTrue(headers == null || !headers.containsKey("Authorization"));
    }

    /** The website lecture whose page is on another host: the page opens without the app's sign-in header. */
    @Test
    public void websiteLectureOnAnotherHostGetsNoSignInHeader() {
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.server().store().find("courseSteps", "id", 4401).addProperty("url", "https://pages.example/4401.html");
        core.schoox.course_card.Activity_CourseCard card = CourseLectures.card(home, CourseLectures.COURSE);
        CourseLectures.tap(card, "Safety at the workplace");
        WebsiteViewLollipop screen = AppDriver.next(WebsiteViewLollipop.class);
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals("https://pages.example/4401.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(!org.robolectric.Shadows.shadowOf(web).getLastAdditionalHttpHeaders().containsKey("Authorization"));
    }
}
