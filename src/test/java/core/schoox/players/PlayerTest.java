package core.schoox.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import core.schoox.AppDriver;

/** A video and an audio lecture of the course card, played from the stand-in's file (a SCORM lecture: ScormOfflineTest). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The screen's video view; under Robolectric its shadow stands for the phone's player. */
    static ShadowVideoView videoOf(Player screen) {
        return org.robolectric.Shadows.shadowOf(AppDriver.find(screen.getWindow().getDecorView(), VideoView.class));
    }

    /** The media at the url as the phone's player finds it: one minute long, ready to play. */
    static MediaPlayer media(String url) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        mp.prepare();
        return mp;
    }

    /** The lecture resumes where it was left; without fast-forward a seek past the watched part is pulled back; played to its end, the card shows it whole. */
    @Test
    public void videoResumesAndRefusesSeekingAhead() throws Exception {
        // the course's video lecture, 10 s watched; the course does not let it be fast-forwarded
        core.schoox.course_card.Activity_CourseCard card = CourseLectures.card();
        CourseLectures.tap(card, "Lifting, the long version");
        Player screen = AppDriver.next(Player.class);
        String url = AppDriver.server().baseUrl() + "players/files/4403.mp4";
        ShadowVideoView shadow = videoOf(screen);
        VideoView video = AppDriver.find(screen.getWindow().getDecorView(), VideoView.class);
        assertEquals(url, shadow.getVideoURIString());
        shadow.getOnPreparedListener().onPrepared(media(url));
        AppDriver.settle();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(10000, video.getCurrentPosition());

        // the viewer drags ahead to 50 s: the next check pulls it back to where it was
        video.seekTo(50000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(10000, video.getCurrentPosition());

        playToEnd(card, screen, url);
    }

    /** A video lecture paused with its controller and then left keeps, after the card's sync, the furthest part watched. */
    @Test
    public void videoPausedAndLeftKeepsWhatWasWatched() throws Exception {
        core.schoox.course_card.Activity_CourseCard card = CourseLectures.card();
        CourseLectures.tap(card, "Lifting, the long version");
        Player screen = AppDriver.next(Player.class);
        String url = AppDriver.server().baseUrl() + "players/files/4403.mp4";
        videoOf(screen).getOnPreparedListener().onPrepared(media(url));
        AppDriver.settle();
        // watched on from 10 s to 20 s, paused with the controller, and left with back
        VideoView video = AppDriver.find(screen.getWindow().getDecorView(), VideoView.class);
        for (int at = 11000; at <= 20000; at += 1000) {
            video.seekTo(at);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        video.pause();
        screen.onBackPressed();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        core.schoox.offline.course_card.OfflineDownloadTest.back(card);
        AppDriver.await(() -> AppDriver.server().store().find("playerLectureProgress", "lectureId", 4403).get("seconds").getAsDouble() == 20.0);
    }

    /** The video lecture "Lifting, the long version" plays to its end; back on the card, which syncs the player's record, the lecture's bar is full. */
    static void playToEnd(core.schoox.course_card.Activity_CourseCard card, Player screen, String url) throws Exception {
        videoOf(screen).getOnCompletionListener().onCompletion(media(url));
        screen.finish();
        core.schoox.offline.course_card.OfflineDownloadTest.back(card);
        AppDriver.await(() -> {
            android.widget.ProgressBar bar = CourseLectures.row(card, "Lifting, the long version").findViewById(core.schoox.ViewIds.progress_bar);
            return bar.getProgress() == bar.getMax();
        });
    }

    /**
     * A video lecture played to its end returns through the offline sync; its row reads the time that the
     * store keeps of it, a second touch plays it again (not in the document viewer), and the card opened anew reads the same time.
     */
    @Test
    public void videoLectureKeepsItsTimeAndKindAfterTheSync() throws Exception {
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.course_card.Activity_CourseCard card = CourseLectures.card(home, CourseLectures.COURSE);
        CourseLectures.tap(card, "Lifting, the long version");
        Player screen = AppDriver.next(Player.class);
        String url = AppDriver.server().baseUrl() + "players/files/4403.mp4";
        videoOf(screen).getOnPreparedListener().onPrepared(media(url));
        AppDriver.settle();
        playToEnd(card, screen, url);
        // the one record of the lecture holds the minute played, and the row reads it
        com.google.gson.JsonObject p = AppDriver.server().store().find("playerLectureProgress", "lectureId", 4403);
        assertEquals(60.0, p.get("seconds").getAsDouble(), 0.01);
        String seconds = String.format(java.util.Locale.US, "%.2f", p.get("seconds").getAsDouble());
        assertEquals(seconds, timeOf(card, "Lifting, the long version"));
        // a second touch plays the video again
        CourseLectures.tap(card, "Lifting, the long version");
        AppDriver.next(Player.class).finish();
        card.finish();
        core.schoox.course_card.Activity_CourseCard again = CourseLectures.card(home, CourseLectures.COURSE);
        assertEquals(seconds, timeOf(again, "Lifting, the long version"));
    }

    /** The time that the card's row of the lecture reads. */
    static String timeOf(core.schoox.course_card.Activity_CourseCard card, String title) {
        return String.valueOf(((android.widget.TextView) CourseLectures.row(card, title).findViewById(core.schoox.ViewIds.lecture_price)).getText());
    }

    /** A video lecture that the learner finished before its card opened may be sought ahead, though the course forbids it. */
    @Test
    public void finishedVideoMaySeekAhead() throws Exception {
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.server().store().find("playerLectureProgress", "lectureId", 4403).addProperty("progress", 100.0);
        CourseLectures.tap(CourseLectures.card(home, CourseLectures.COURSE), "Lifting, the long version");
        Player screen = AppDriver.next(Player.class);
        String url = AppDriver.server().baseUrl() + "players/files/4403.mp4";
        videoOf(screen).getOnPreparedListener().onPrepared(media(url));
        AppDriver.settle();
        VideoView video = AppDriver.find(screen.getWindow().getDecorView(), VideoView.class);
        video.seekTo(50000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(50000, video.getCurrentPosition());
    }

    /** A video the player cannot play shows the code's message. */
    @Test
    public void unplayableVideoShowsTheMessage() throws Exception {
        CourseLectures.open("Lifting, the long version");
        Player screen = AppDriver.next(Player.class);
        String url = AppDriver.server().baseUrl() + "players/files/4403.mp4";
        videoOf(screen).getOnErrorListener().onError(media(url), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppDriver.await(() -> AppDriver.dialog(screen, "exitDialog") != null);
        assertTrue(AppDriver.shows(screen, "This video is unavailable at this time. Please try again later"));
    }

    /** An audio lecture streams through the app's playback service; its info, play and a refused seek ahead. */
    @Test
    public void audioLecturePlaysAndRefusesSeekingAhead() throws Exception {
        core.schoox.course_card.Activity_CourseCard card = CourseLectures.card();
        String url = AppDriver.server().baseUrl() + "players/files/4405.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the system starts the bound playback service, as on a phone
        Service_Player_Audio service = org.robolectric.Robolectric.buildService(Service_Player_Audio.class).create().get();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), Service_Player_Audio.class),
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), Service_Player_Audio.class)));
        // the course's audio lecture (Activity_CourseCard.playAudioLecture)
        CourseLectures.tap(card, "Safety talk, audio");
        Player_Audio screen = AppDriver.next(Player_Audio.class);
        AppDriver.awaitText(screen, "Safety talk, audio");
        AppDriver.await(service::isPlaying);

        android.widget.SeekBar bar = screen.findViewById(core.schoox.ViewIds.seek_bar);
        AppDriver.await(() -> bar.getMax() > 0);
        // a finger's tap on the bar's middle asks for 30 s, ahead of what was listened to
        AppDriver.touch(bar);
        java.lang.reflect.Field player = Service_Player_Audio.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        int at = ((MediaPlayer) player.get(service)).getCurrentPosition();
        assertTrue("at " + at, at < 5000);
    }
}
