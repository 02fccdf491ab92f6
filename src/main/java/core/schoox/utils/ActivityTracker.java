/*
 * Keeps a static FIFO of messages and one current message, all changed on the main thread through
 * a shared Handler. show queues a message, showNext takes the next one whose activity can still
 * host a view and arms its timer, and the timer's hideRunnable removes the band and moves on.
 * reset empties the queue and hides the current band.
 */
package core.schoox.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Short messages shown as a coloured band across the top of an activity, one at a time: each
 * stays for its Style's duration, then the next queued message shows. reset, clear and release
 * take down the shown message and drop every queued one.
 */
public class ActivityTracker {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final LinkedList<ActivityTracker> queue = new LinkedList<>();
    /**
     * Null when nothing shows; show starts the queue only then.
     */
    private static ActivityTracker current;

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private TextView view;

    /**
     * Runs after the style's duration: hides this band, then shows the next queued one.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
            showNext();
        }
    };

    private ActivityTracker(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        this.style = style != null ? style : new Style.StyleBuilder().build();
    }

    public static ActivityTracker makeText(Activity activity, CharSequence text, Style style) {
        return new ActivityTracker(activity, text, style);
    }

    /**
     * Queues the message; it shows at once when no other message is showing.
     */
    public void show() {
        // Even on the main thread the add is posted, so a message shows no sooner than the next
        // loop turn.
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.add(ActivityTracker.this);
                if (current == null) {
                    showNext();
                }
            }
        });
    }

    private static void showNext() {
        // Cleared first so that when every queued message is skipped, nothing counts as showing
        // and the next show starts at once.
        current = null;
        while (!queue.isEmpty()) {
            ActivityTracker next = queue.removeFirst();
            // A finishing activity, or one without a content view, is dropped and the next message
            // tried.
            if (next.activity.isFinishing()) {
                continue;
            }
            ViewGroup content = next.activity.findViewById(android.R.id.content);
            if (content == null) {
                continue;
            }
            current = next;
            next.attach(content);
            handler.postDelayed(next.hideRunnable, next.style.configuration.durationInMilliseconds);
            return;
        }
    }

    private void attach(ViewGroup content) {
        view = new TextView(activity);
        view.setText(text);
        view.setGravity(style.gravity);
        view.setBackgroundColor(style.backgroundColorValue);
        view.setTextColor(style.textColorValue);
        // A size of 0 or less keeps the TextView's default size.
        if (style.textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
        }
        view.setPadding(style.paddingInPixels, style.paddingInPixels, style.paddingInPixels, style.paddingInPixels);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(style.widthInPixels, style.heightInPixels);
        // Placed at the top of the content area, added last so it draws over the screen.
        params.gravity = android.view.Gravity.TOP;
        content.addView(view, params);
    }

    private void hide() {
        // Cancelling the timer keeps a band hidden early by reset from later calling showNext.
        handler.removeCallbacks(hideRunnable);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    /**
     * Takes down the shown message and drops the queued ones.
     */
    public static void reset() {
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                queue.clear();
                if (current != null) {
                    current.hide();
                    current = null;
                }
            }
        };
        // On the main thread the work runs at once, so the queue is empty on return; from other
        // threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel.run();
        } else {
            handler.post(cancel);
        }
    }

    public static void clear() {
        reset();
    }

    public static void release() {
        reset();
    }
}
