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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

/** Draws each entry as a bar rising from zero, with its value above (or inside) it. */
public class BarChart extends BarLineChartBase<BarData> {
    protected final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mFitBars = false;
    protected boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getBarData() {
        return mData;
    }

    /** With fit set, half a bar of space is added at both ends so no bar is cut. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected float xSpace() {
        return mFitBars && mData != null ? mData.getBarWidth() / 2f : 0f;
    }

    /** The rectangle of a bar in pixels. */
    protected RectF barRect(Entry e, float barWidth) {
        float[] pts = {e.getX() - barWidth / 2f, e.getY() * mPhaseY, e.getX() + barWidth / 2f, 0f};
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
        return new RectF(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
    }

    @Override
    protected void drawData(Canvas canvas) {
        float barWidth = mData.getBarWidth();
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                RectF bar = barRect(e, barWidth);
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler)
                            : String.valueOf(e.getY());
                    drawBarValue(canvas, text, bar, set.getValueTextColor(), set.getValueTextSize());
                }
            }
        }
    }

    protected void drawBarValue(Canvas canvas, String text, RectF bar, int color, float sizeDp) {
        float gap = Utils.convertDpToPixel(4f);
        float y = mDrawValueAboveBar ? bar.top - gap : bar.top + Utils.convertDpToPixel(sizeDp) + gap;
        drawValueText(canvas, text, bar.centerX(), y, color, sizeDp);
    }
}
