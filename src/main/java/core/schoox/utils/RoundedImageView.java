package core.schoox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose content is clipped to a rectangle with rounded corners. The corner radius is
 * given in dp (8 by default) and kept per instance.
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float DEFAULT_RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        init(DEFAULT_RADIUS_DP);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(DEFAULT_RADIUS_DP);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(DEFAULT_RADIUS_DP);
    }

    /**
     * Sets the corner radius in dp; subclasses call it with their own radius.
     */
    protected void init(float radiusDp) {
        cornerRadius = radiusDp * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the corner radius in pixels and redraws the view.
     */
    public void setCornerRadius(float radiusPx) {
        cornerRadius = radiusPx;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so it always matches the current size.
        clipPath.reset();
        bounds.set(0f, 0f, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
