/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;

/** A round chart: centre, radius and the angle of a touch point. */
public abstract class PieRadarChartBase<T extends ChartData<?>> extends Chart<T> {
    protected boolean mRotateEnabled = true;
    protected float mRotationAngle = 270f;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    protected float centerX() {
        return mViewPortHandler.getContentRect().centerX();
    }

    protected float centerY() {
        return mViewPortHandler.getContentRect().centerY();
    }

    public float getRadius() {
        return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
    }

    /** Angle of a point around the centre, clockwise from the chart's start angle, 0 to 360. */
    protected float angleForPoint(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        float a = (float) (angle - mRotationAngle);
        while (a < 0) {
            a += 360f;
        }
        return a % 360f;
    }

    protected float distanceToCenter(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
