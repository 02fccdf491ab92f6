package core.schoox.players;

/**
 * Receives what the audio service reports about playback: the duration once the media is ready,
 * the position every second, and each change of state (0 playing, 1 paused, 2 stopped,
 * 3 completed, 4 playback stopped by the user).
 */
public abstract class PlaybackCallback {

    public static String stateName(int state) {
        switch (state) {
            case 0:
                return "playing";
            case 1:
                return "paused";
            case 2:
                return "stopped";
            case 3:
                return "completed";
            case 4:
                return "playback stopped";
            default:
                return "unknown(" + state + ")";
        }
    }

    /** The media is prepared; its duration follows right after. */
    public abstract void onReady();

    /** The media is prepared; duration in milliseconds. */
    public abstract void onDurationSet(int duration);

    public abstract void onStateChanged(int state);

    /** Current position in milliseconds. */
    public abstract void onPositionChanged(int position);

    /** The end of the media was reached; the state change to 3 is reported as well. */
    public void onCompleted() {
    }

    /** The player failed; the service stops itself after a delay. */
    void onError() {
    }
}
