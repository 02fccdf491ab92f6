/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;

/** A bar chart whose bars grow to the right, one row per x value from the top. */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mLeftAxisTransformer.setHorizontal(true);
        mRightAxisTransformer.setHorizontal(true);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calculateOffsets();
        prepareTransformers();
        // Values may stand right of the longest bar, so the data is not clipped to the content.
        drawData(canvas);
        Paint line = mXAxisRenderer.getPaintAxisLine();
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), line);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), line);
        }
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
    }

    @Override
    protected void calculateOffsets() {
        float pad = Utils.convertDpToPixel(8f);
        mViewPortHandler.restrainViewPort(pad + mExtraLeftOffset, pad + mExtraTopOffset,
                pad + Utils.convertDpToPixel(40f) + mExtraRightOffset, pad + mExtraBottomOffset);
    }

    @Override
    protected RectF barRect(Entry e, float barWidth) {
        float[] pts = {e.getX() - barWidth / 2f, 0f, e.getX() + barWidth / 2f, e.getY() * mPhaseY};
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
        return new RectF(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
    }

    @Override
    protected void drawBarValue(Canvas canvas, String text, RectF bar, int color, float sizeDp) {
        float gap = Utils.convertDpToPixel(4f);
        mValuePaint.setTextAlign(Paint.Align.LEFT);
        drawValueText(canvas, text, mDrawValueAboveBar ? bar.right + gap : bar.left + gap,
                bar.centerY() + Utils.convertDpToPixel(sizeDp) / 3f, color, sizeDp);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }
}
