/*
 * A SmoothProgressBar whose visibility changes through two Runnables that share flags and a start
 * timestamp with the view. The show task makes the bar visible and records the time, unless a stop
 * was requested. The hide task resets the timestamp and sets the view to GONE. Pending tasks are
 * cancelled when the view attaches and when it detaches.
 */
package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ContentLoadingSmoothProgressBar extends SmoothProgressBar {

    /**
     * The value -1 means the bar is not currently shown. Otherwise it holds the wall-clock time in
     * milliseconds when the show task made the bar visible.
     */
    private long startTimeMillis = -1;

    private boolean hideScheduled = false;
    private boolean showScheduled = false;

    /**
     * When this is true, a pending show task clears its flag but leaves the bar hidden.
     */
    private boolean stopRequested = false;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideScheduled = false;
            startTimeMillis = -1;
            setVisibility(View.GONE);
        }
    };

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showScheduled = false;
            if (!stopRequested) {
                startTimeMillis = System.currentTimeMillis();
                setVisibility(View.VISIBLE);
            }
        }
    };

    public ContentLoadingSmoothProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    private void removePendingCallbacks() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        removePendingCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops queued tasks from changing visibility after the view has left the
        // window.
        removePendingCallbacks();
    }
}
