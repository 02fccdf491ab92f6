/*
 * An image view that clips all of its drawing to a rounded rectangle covering the whole view,
 * using the static cornerRadius for both corner radii.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    Path clipPath;
    /**
     * This is static, so every instance shares it and a change takes effect on each view's next
     * draw. Its value is in canvas units.
     */
    public static float cornerRadius = 8;
    RectF bounds;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = null;
        clipPath = new Path();
    }
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bounds = null;
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds come from the current size; a 100 by 50 view clips to the rectangle from 0,0 to
        // 100,50.
        bounds = new RectF(0f, 0f, getWidth(), getHeight());
        // The path is reset on each draw, so the clip always matches the current size.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the image drawing is confined to it.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
