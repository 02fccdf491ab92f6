/*
 * Draws a circular progress ring. Every constructor calls init to set up two stroke paints: a grey
 * track, and an accent-coloured arc with round caps. setProgress clamps the value, stores it and
 * calls invalidate, so the next onDraw fits the largest square inside the padding, draws the full
 * track, and then draws the progress arc over it.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress indicator: a grey ring with an arc over it, drawn clockwise from the top, for a
 * progress from 0 to 100.
 */
public class CircleProgress extends View {

    private static final float STROKE_DP = 4f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgress(Context context) {
        super(context);
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The 4dp stroke is converted to pixels, so a density of 2 gives an 8px stroke.
        float stroke = STROKE_DP * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // The arc takes the theme's accent colour.
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            progressPaint.setColor(value.data);
        } else {
            progressPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        }
    }

    /**
     * Sets the progress in percent; values outside 0..100 are brought into that range.
     */
    public void setProgress(int progress) {
        // The value is clamped, so 150 becomes 100 and -5 becomes 0. The view redraws even when
        // the value is unchanged.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2f;
        // The ring is sized by the shorter padded side, and the offsets below centre it along the
        // longer side.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The oval is inset by half the stroke width so the stroke's outer edge is not clipped at
        // the square's border.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0f, 360f, false, trackPaint);
        // Drawing starts at -90°, the top. The sweep is 360 × progress / 100, so 25 sweeps 90° and
        // ends at the right.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, progressPaint);
    }
}
