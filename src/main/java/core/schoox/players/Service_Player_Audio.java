/*
 * Runs audio playback in a bound Android service around a single MediaPlayer and reports progress
 * to a PlaybackCallback. Clients bind through LocalBinder, set the listener and metadata, then
 * call load, which prepares the player asynchronously; the prepared callback runs handlePrepared
 * to report the duration and seek to the saved start position. play starts the player, takes a
 * Wi-Fi lock, audio focus and the noisy-audio receiver, and starts one-second position reports on
 * a scheduler thread. Completion, errors and stopPlayback arm a 30-second delayed stop, which
 * DelayedStopHandler skips if playback has resumed.
 */
package core.schoox.players;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import core.schoox.utils.SchooxUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Service_Player_Audio extends Service implements AudioPlayerControls, AudioManager.OnAudioFocusChangeListener {
    public final String tag = this.getClass().getSimpleName();
    /**
     * This handler is cancelled and re-armed with a 30-second delayed message after completion,
     * error or stopPlayback. play cancels it, so a service that starts playing again is not
     * stopped.
     */
    private final DelayedStopHandler stopHandler = new DelayedStopHandler(this);
    private final IBinder binder = new LocalBinder();
    private Context appContext;
    private MediaPlayer mediaPlayer;
    private PlaybackCallback listener;
    /**
     * Created in onCreate as non-reference-counted, so one release frees it however many times
     * play acquired it.
     */
    private WifiManager.WifiLock wifiLock;
    private NotificationManager_Audio notificationManager;
    private String mediaTitle;
    private String mediaArtist;
    private String mediaUrl;
    private int startPosition;
    private boolean noisyRegistered;
    private AudioManager audioManager;
    private Runnable progressTask;
    private ScheduledExecutorService scheduler;
    /**
     * Pauses when audio output is about to become noisy, such as when headphones are unplugged.
     * play registers it and releaseResources unregisters it, and noisyRegistered prevents a second
     * registration.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }
    };

    /**
     * Runs on the scheduler's thread every second, so the listener receives positions off the main
     * thread. Nothing is sent while the player is paused.
     */
    private void reportPosition() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            if (listener != null)
                listener.onPositionChanged(currentPosition);
        }
    }

    /**
     * Creates the MediaPlayer only once, until releasePlayer nulls it; later loads reuse the same
     * instance and its listeners.
     */
    private void preparePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Passing true also reports position 0 to the listener, if updates were
                    // running.
                    stopProgressUpdates(true);

                    // Completion reports state 3, then schedules the delayed stop and keeps the
                    // notification up. All of this is skipped when no listener is set.
                    if (listener != null) {
                        listener.onStateChanged(3);
                        listener.onCompleted();
                        stopHandler.removeCallbacksAndMessages(null);
                        stopHandler.sendEmptyMessageDelayed(0, 30000);
                        notificationManager.showNotification(mediaTitle, mediaArtist);
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    handlePrepared(startPosition);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // stop the service in 30 seconds, completely.
                    stopHandler.removeCallbacksAndMessages(null);
                    stopHandler.sendEmptyMessageDelayed(0, 30000);
                    if (listener != null)
                        listener.onError();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
        }
    }

    private void requestAudioFocus() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Each call creates the executor if needed and schedules another fixed-rate run with no
     * initial delay and a one-second period.
     */
    private void startProgressUpdates() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        if (progressTask == null) {
            progressTask = new Runnable() {
                public void run() {
                    reportPosition();
                }
            };
        }
        scheduler.scheduleAtFixedRate(progressTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow cancels the repeating task. The executor and task are dropped so that the next
     * startProgressUpdates builds fresh ones.
     */
    private void stopProgressUpdates(boolean reset) {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
            progressTask = null;
            if (reset) {
                if (listener != null)
                    listener.onPositionChanged(0);
            }
        }
    }

    @Override
    public void pause() {
        // Only acts while playing: it reports state 1 and refreshes the notification. Progress
        // updates keep running but send nothing while paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null)
                listener.onStateChanged(1);
            updateNotification();
        }
    }

    @Override
    public void stop() {
        // reset returns the player to its idle state, and load then sets the same URL and prepares
        // it again from position 0 so that play works afterwards. The listener gets state 2 and
        // position 0.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            load(mediaUrl, 0);

            if (listener != null)
                listener.onStateChanged(2);

            if (wifiLock.isHeld()) {
                wifiLock.release();
            }

            stopProgressUpdates(true);
        }
    }

    @Override
    public void setMetadata(String title, String artist) {
        mediaTitle = title;
        mediaArtist = artist;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void play() {
        // Ignored when no player exists or it is already playing. Otherwise it reports state 0 and
        // cancels any pending delayed stop.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (listener != null)
                listener.onStateChanged(0);
            wifiLock.acquire();
            // Registered when playback starts, as a service that is only bound never gets onStartCommand.
            if (!noisyRegistered) {
                getApplicationContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                noisyRegistered = true;
            }
            requestAudioFocus();
            startProgressUpdates();
            stopHandler.removeCallbacksAndMessages(null);
            updateNotification();
        }
    }

    @Override
    public void seekTo(int time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * Stores the URL and start position for handlePrepared, which runs from the prepared listener
     * once prepareAsync finishes. A failing setDataSource or prepareAsync is only logged.
     */
    @Override
    public void load(String url, int startingPosition) {
        mediaUrl = url;
        startPosition = startingPosition;
        preparePlayer();

        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }

        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        SchooxUtils.logDebug(String.valueOf(focusChange));
        // Focus gain resumes playback, any loss pauses it, and ducking lowers both channels to 0.4
        // for five seconds. audioManager is non-null only once requestAudioFocus has run.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                play();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (audioManager != null) {
                    mediaPlayer.setVolume(0.4f, 0.4f);
                    restoreVolumeLater();
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();

        SchooxUtils.logDebug("onCreate()");

        WifiManager wifiMgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "schoox_lock");
        wifiLock.setReferenceCounted(false);

        // A failure to build the notification manager becomes an IllegalStateException, so the
        // service cannot be created without it.
        try {
            notificationManager = new NotificationManager_Audio(this);
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        releaseResources();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SchooxUtils.logDebug("onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    /**
     * Unlike pause, this stops the player and reports state 4. It also schedules the 30-second
     * delayed stop and removes foreground status together with its notification.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (listener != null)
                listener.onStateChanged(4);

            stopHandler.removeCallbacksAndMessages(null);
            stopHandler.sendEmptyMessageDelayed(0, 30000);
            stopForeground(true);
        }
    }

    /**
     * Called both by onDestroy and by DelayedStopHandler. Cancelling the stopHandler messages
     * keeps a later delayed stop from running again.
     */
    public void releaseResources() {
        notificationManager.removeNotification();
        stopHandler.removeCallbacksAndMessages(null);

        if (audioManager != null)
            audioManager.abandonAudioFocus(this);

        if (noisyRegistered) {
            getApplicationContext().unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
    }

    /**
     * Reports readiness and duration, then places the playhead, comparing positions in whole
     * seconds. With start 95400 and duration 95900 both give 95, so no seek happens and position 1
     * is reported. A start of 40000 seeks there, and a start of 0 seeks to 1 ms. Any exception is
     * only printed.
     */
    public void handlePrepared(int start_position) {
        try {
            int duration = mediaPlayer.getDuration();

            if (listener != null) {
                listener.onReady();
                listener.onDurationSet(duration);
                if (start_position / 1000 == duration / 1000) {
                    // still on the ending screen.
                    listener.onPositionChanged(1);
                } else if (start_position != 0) {
                    seekTo(start_position);
                    listener.onPositionChanged(start_position);

                } else {
                    seekTo(1);
                    listener.onPositionChanged(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateNotification() {
        notificationManager.showNotification(mediaTitle, mediaArtist);
    }

    /**
     * Nulling the player lets the next load build a new one through preparePlayer.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Posted to the main looper, this restores full volume after 5000 ms if a player still exists.
     */
    public void restoreVolumeLater() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mediaPlayer != null)
                    mediaPlayer.setVolume(1f, 1f);
            }
        }, 5000);
    }

    public class LocalBinder extends Binder {
        Service_Player_Audio getService() {
            return Service_Player_Audio.this;
        }
    }

    /**
     * Holds the service weakly so that a pending delayed message does not keep it reachable.
     */
    private static class DelayedStopHandler extends Handler {
        private final WeakReference<Service_Player_Audio> serviceRef;
        private String tagName = DelayedStopHandler.class.getCanonicalName();

        private DelayedStopHandler(Service_Player_Audio service) {
            serviceRef = new WeakReference<Service_Player_Audio>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            Service_Player_Audio service = serviceRef.get();
            if (service != null && service.mediaPlayer != null) {
                if (service.isPlaying()) {
                    SchooxUtils.logDebug("Ignoring delayed stop since the media player is in use.");
                    return;
                }
                SchooxUtils.logDebug("Stopping service with delay handler.");
                service.stopSelf();
                service.releaseResources();
            }
        }
    }
}
