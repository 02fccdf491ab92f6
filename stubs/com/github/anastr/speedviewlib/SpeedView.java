/*
 * Stand-in for com.github.anastr.speedviewlib.SpeedView of SpeedView (com.github.anastr:speedviewlib),
 * which the build does not take from a registry. Only the members the app calls: a gauge drawn as an arc from
 * 0 to 100 with a needle at the speed.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12f * density);
        needlePaint.setColor(Color.rgb(0xEE, 0x55, 0x55));
        needlePaint.setStrokeWidth(3f * density);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(18f * density);
    }

    /** Moves the needle at once to the speed, kept between the minimum and maximum. */
    public void setSpeedAt(float speed) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    public void setMinMaxSpeed(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = Math.max(minSpeed + 1f, maxSpeed);
        setSpeedAt(speed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= stroke) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - stroke / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Three bands over the thirds of the range: low, middle, high.
        int[] colors = {Color.rgb(0x00, 0xBC, 0xD4), Color.rgb(0xFF, 0xEB, 0x3B), Color.rgb(0xF4, 0x43, 0x36)};
        for (int i = 0; i < 3; i++) {
            arcPaint.setColor(colors[i]);
            canvas.drawArc(oval, START_ANGLE + SWEEP / 3f * i, SWEEP / 3f, false, arcPaint);
        }
        float fraction = (speed - minSpeed) / (maxSpeed - minSpeed);
        double angle = Math.toRadians(START_ANGLE + SWEEP * fraction);
        float needle = radius - stroke;
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * needle, cy + (float) Math.sin(angle) * needle, needlePaint);
        canvas.drawCircle(cx, cy, needlePaint.getStrokeWidth() * 2f, needlePaint);
        canvas.drawText(Math.round(speed) + "", cx, cy + radius * 0.6f, textPaint);
    }
}
