/*
 * Passes every touch on a plain View to a GestureDetector and forwards taps to at most one
 * DoubleTapListener: onDoubleTap for double taps and onSingleTap for tap-ups.
 */
package core.schoox.players;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapView extends View {

    GestureDetector detector;
    DoubleTapListener listener;

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result returned here decides whether the view keeps receiving the rest of the
        // gesture.
        return detector.onTouchEvent(event);
    }

    public void setOnDoubleTapListener(DoubleTapListener listener) {
        this.listener = listener;
    }

    public interface DoubleTapListener {
        void onDoubleTap();

        void onSingleTap();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event, so the detector still gets the later events it
            // needs to recognise single and double taps.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            // Before a listener is set, taps are consumed but reported to no one.
            if (listener != null) {
                listener.onDoubleTap();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (listener != null) {
                listener.onSingleTap();
            }
            return super.onSingleTapUp(e);
        }
    }
}
