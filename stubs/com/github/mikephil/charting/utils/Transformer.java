/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.utils;

/** Turns chart values into pixels of the content rectangle. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float xMin = 0f, xRange = 1f, yMin = 0f, yRange = 1f;
    private boolean horizontal = false;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value window shown in the content rectangle. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0 ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0 ? 1f : deltaY;
    }

    /** With horizontal set, x values run down the vertical axis and y values to the right. */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /** Converts pairs of (x, y) values into pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float fx = (pts[i] - xMin) / xRange;
            float fy = (pts[i + 1] - yMin) / yRange;
            if (horizontal) {
                pts[i] = mViewPortHandler.contentLeft() + fy * mViewPortHandler.contentWidth();
                pts[i + 1] = mViewPortHandler.contentTop() + fx * mViewPortHandler.contentHeight();
            } else {
                pts[i] = mViewPortHandler.contentLeft() + fx * mViewPortHandler.contentWidth();
                pts[i + 1] = mViewPortHandler.contentBottom() - fy * mViewPortHandler.contentHeight();
            }
        }
    }

    /** The x value under a pixel column (a pixel row for horizontal charts). */
    public float valueXForPixel(float px, float py) {
        float f = horizontal
                ? (py - mViewPortHandler.contentTop()) / Math.max(1f, mViewPortHandler.contentHeight())
                : (px - mViewPortHandler.contentLeft()) / Math.max(1f, mViewPortHandler.contentWidth());
        return xMin + f * xRange;
    }
}
