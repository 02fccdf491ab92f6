/*
 * Plays a video in a full-screen VideoView and, for course lectures, reports viewing progress
 * through OfflinePlayerViewModel. onCreate reads its arguments from saved state or the intent
 * extras, computes the resume point, records one view on first open, wires the prepared,
 * completion and error listeners, and sets the source chosen by resolveSource. Once the video is
 * prepared, startPlayback starts it along with a main-thread runnable that runs every 500 ms and
 * tracks maxPositionReached. onPause stops that runnable and saves partial progress, and onResume
 * restarts playback. onSaveInstanceState writes the reached position back as lecture_time, so a
 * recreated screen resumes there.
 */
package core.schoox.players;

import static core.schoox.utils.SchooxUtils.logDebug;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.db.offline.OfflineLecture;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

/**
 * Video player of a lecture (online or downloaded) or of a video shared on the wall. It is the
 * video counterpart of Player_Audio and takes the same extras: a lecture resumes at lecture_time
 * seconds, the furthest position reached is saved as the lecture's progress on pause, completion
 * and leaving, and with fast_forward off the viewer cannot seek past what was already watched.
 * A video without a lecture and course (the "url" extra) is only played.
 */
public class Player extends SchooxActivity implements AlertDialogFragment.OnDialogListener {

    /**
     * This is the interval of positionCheck. Combined with its 2000 ms allowance, a seek more than
     * about 2 s past the watched part is caught within half a second.
     */
    private static final int POSITION_CHECK_MS = 500;

    private VideoView videoView;
    private ProgressBar loadingProgress;
    private OfflinePlayerViewModel viewModel;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int lectureId, lectureIndex, courseId;
    private float lectureTime;
    private String lectureTitle, lectureUrl, offlinePath, videoUrl;
    /**
     * trackProgress is switched off when there is no course, and that skips every progress save.
     */
    private boolean fastForward, isOffline, trackProgress = true;
    private long userId;

    /**
     * All three values are in ms. playbackDuration stays 0 until the media is prepared, and
     * onResume relies on that to tell whether playback can start.
     */
    private int startPosition, maxPositionReached, playbackDuration;
    /**
     * This holds the wall-clock ms when playback last started, or 0 when no session is open.
     * sessionSeconds reads it and resets it.
     */
    private double playStartTime;

    /** Keeps the furthest position reached and, without fast-forward, pulls a seek back to it. */
    private final Runnable positionCheck = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                // The allowance is 2000 ms past the later of the watched part and the resume
                // point, so normal play between checks always falls into the else branch. Example:
                // with maxPositionReached 30000 and startPosition 0, a jump to 45000 is 15000 past
                // and is pulled back to 30000. Jumps backwards are never refused.
                if (!fastForward && position - Math.max(maxPositionReached, startPosition) > 2000) {
                    logDebug("seek past the watched part refused");
                    videoView.seekTo(Math.max(maxPositionReached, startPosition));
                } else if (position > maxPositionReached) {
                    maxPositionReached = position;
                }
            }
            // The runnable reposts itself even while paused, so tracking resumes when the media
            // controller plays again. It stops only through removeCallbacks.
            handler.postDelayed(this, POSITION_CHECK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(OfflinePlayerViewModel.class);

        // Saved state takes priority, so a recreated screen uses the values written in
        // onSaveInstanceState, including the updated lecture_time. An empty bundle gives 0, null
        // and false for everything except fast_forward, which defaults to true.
        Bundle args = savedInstanceState != null ? savedInstanceState
                : (getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        courseId = args.getInt("courseid");
        fastForward = args.getBoolean("fast_forward", true);
        lectureId = args.getInt("lecture_id");
        lectureUrl = args.getString("lecture_url");
        lectureTime = args.getFloat("lecture_time");
        lectureIndex = args.getInt("lecture_index");
        lectureTitle = args.getString("lecture_title");
        offlinePath = args.getString("path");
        isOffline = args.getBoolean("isOffline");
        userId = args.getLong("userId");
        videoUrl = args.getString("url");
        // maxPositionReached exists only in saved state; on a first open it starts at 0.
        if (savedInstanceState != null) {
            maxPositionReached = savedInstanceState.getInt("maxPositionReached");
        }

        // A lecture resumes where it was left (lecture_time is in seconds); other videos start
        // at the beginning and are not tracked.
        if (lectureId > 0 && courseId != 0) {
            // Example: a lecture_time of 12.5 gives 12500 ms.
            startPosition = (int) (lectureTime * 1000);
        } else {
            startPosition = 0;
        }
        if (courseId == 0)
            trackProgress = false;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingProgress = new ProgressBar(this);
        root.addView(loadingProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        setActionBarTitle(lectureId > 0 ? SchooxUtils.translate("Lecture") + " " + lectureIndex
                : (lectureTitle != null ? lectureTitle : SchooxUtils.translate("Wall")));

        if (trackProgress) {
            // The stored record's duration replaces lectureTime. That value is what gets saved on
            // recreation when nothing has been watched yet.
            viewModel.observeProgress(lectureId, courseId, userId).observe(this, new Observer<OfflineLecture>() {
                @Override
                public void onChanged(OfflineLecture offlineLecture) {
                    if (offlineLecture != null) {
                        lectureTime = (float) offlineLecture.getDuration();
                    }
                }
            });
            // Opening the lecture counts as one view.
            if (savedInstanceState == null)
                saveProgress(1, -1.0, -1.0, -1.0);
        }

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingProgress.setVisibility(View.GONE);
                // This is the duration in ms. The check below compares whole seconds, so with
                // 60500 ms a resume point of 60000 gives 60 vs 60 and the video starts from 0.
                playbackDuration = mp.getDuration();
                // A resume point at the very end starts again from the beginning.
                if (startPosition > 0 && startPosition / 1000 < playbackDuration / 1000)
                    videoView.seekTo(startPosition);
                startPlayback();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (trackProgress) {
                    // Completion saves the full duration in seconds at 100%, plus the session
                    // time. Setting maxPositionReached to the duration afterwards makes
                    // savePartialProgress skip later saves and stops positionCheck from pulling
                    // seeks back.
                    saveProgress(0, playbackDuration / 1000.0, 100.0, sessionSeconds());
                }
                maxPositionReached = playbackDuration;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingProgress.setVisibility(View.GONE);
                // Whatever was watched before the failure is saved. Returning true marks the error
                // as handled, so VideoView shows no error dialog of its own.
                savePartialProgress();
                // No dialog appears while the screen is finishing; the dialog's OK closes the
                // player through onDialogAction.
                if (!isFinishing()) {
                    new AlertDialogFragment.Builder()
                            .setId("exitDialog")
                            .setOkText(SchooxUtils.translate("OK"))
                            .setMessage(SchooxUtils.translate("This video is unavailable at this time. Please try again later"))
                            .build().show(getSupportFragmentManager(), "exitDialog");
                }
                return true;
            }
        });

        String source = resolveSource();
        // With no usable source, the spinner is hidden, the network error is shown and the screen
        // stays open without playback.
        if (TextUtils.isEmpty(source)) {
            loadingProgress.setVisibility(View.GONE);
            SchooxUtils.showNetworkError(this);
            return;
        }
        videoView.setVideoURI(Uri.parse(source));
    }

    /** A downloaded lecture plays from its file, an online one from its url, a wall video from "url". */
    private String resolveSource() {
        // The downloaded file is preferred when offline mode is requested or the device has no
        // connection. An absolute path becomes a file uri; anything else is used as it is.
        if ((isOffline || !SchooxUtils.isOnline()) && !TextUtils.isEmpty(offlinePath))
            return offlinePath.startsWith("/") ? Uri.fromFile(new java.io.File(offlinePath)).toString() : offlinePath;
        if (lectureId > 0 && !TextUtils.isEmpty(lectureUrl))
            return lectureUrl;
        if (!TextUtils.isEmpty(videoUrl))
            return videoUrl;
        // As a last fallback it returns the offline path, else the lecture url. That url may be
        // empty, and then onCreate shows the network error.
        return !TextUtils.isEmpty(offlinePath) ? offlinePath : lectureUrl;
    }

    private void startPlayback() {
        videoView.start();
        playStartTime = System.currentTimeMillis();
        // Removing before posting keeps a single positionCheck scheduled when playback restarts
        // from onResume.
        handler.removeCallbacks(positionCheck);
        handler.post(positionCheck);
    }

    /** Seconds watched since playback last started; 0 when no start was recorded. */
    private double sessionSeconds() {
        // Example: a start at 1000000 ms read at 1045000 ms gives 45.0 s. The reset to 0 keeps the
        // same session from being counted twice.
        double seconds = playStartTime != 0 ? (System.currentTimeMillis() - playStartTime) / 1000.0 : 0;
        playStartTime = 0;
        return seconds;
    }

    /**
     * Saves the furthest position reached as a percentage of the duration, with the same bounds
     * as the audio player: nothing is saved before the start, at the end, or outside 0.1-105%.
     */
    private void savePartialProgress() {
        // Nothing is saved when untracked, when nothing was watched, when the duration is unknown,
        // or when the end was reached, since the completion save already covers the end.
        if (!trackProgress || maxPositionReached == 0 || playbackDuration <= 0 || maxPositionReached >= playbackDuration)
            return;
        double watched = maxPositionReached * 1.0;
        // Example: 45000 ms reached out of 180000 ms gives 25%, saved as 45 s watched at 25%.
        double percent = watched / playbackDuration * 100;
        if (percent <= .1 || percent >= 105)
            return;
        saveProgress(0, watched / 1000, Math.min(percent, 100), sessionSeconds());
    }

    /**
     * Every save goes through the view model tagged "video", with watch and session times in
     * seconds.
     */
    private void saveProgress(long viewCount, double watchTime, double completed, double sessionTime) {
        viewModel.saveProgress(lectureId, courseId, userId, viewCount, watchTime, completed, sessionTime, "video");
    }

    @Override
    protected void onPause() {
        // Pausing before saving stops the position from moving. Removing positionCheck stops it
        // from running while the screen is hidden.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        savePartialProgress();
        handler.removeCallbacks(positionCheck);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only once the media is prepared; before that, onPrepared starts it
        // itself.
        if (playbackDuration > 0 && !videoView.isPlaying())
            startPlayback();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(positionCheck);
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseid", courseId);
        outState.putBoolean("fast_forward", fastForward);
        outState.putInt("lecture_id", lectureId);
        outState.putString("lecture_url", lectureUrl);
        outState.putInt("lecture_index", lectureIndex);
        // The furthest position reached, in seconds, becomes the resume point after recreation.
        // With nothing watched, the current lectureTime is kept.
        outState.putFloat("lecture_time", maxPositionReached > 0 ? maxPositionReached / 1000f : lectureTime);
        outState.putString("lecture_title", lectureTitle);
        outState.putString("path", offlinePath);
        outState.putBoolean("isOffline", isOffline);
        outState.putLong("userId", userId);
        outState.putString("url", videoUrl);
        outState.putInt("maxPositionReached", maxPositionReached);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogAction(String id, boolean ok, Serializable data) {
        // Only OK on the error dialog closes the player.
        if ("exitDialog".equals(id) && ok)
            finish();
    }
}
