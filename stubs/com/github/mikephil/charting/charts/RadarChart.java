/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.Utils;

/** Draws one spoke per entry, a web of rings and each data set as a shape over it. */
public class RadarChart extends PieRadarChartBase<RadarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private float mWebLineWidth = 2.5f;
    private float mInnerWebLineWidth = 1.5f;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private int mWebAlpha = 150;
    private final Paint mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        mInnerWebLineWidth = width;
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
    }

    @Override
    protected void calculateOffsets() {
        float pad = Utils.convertDpToPixel(8f) + Utils.convertDpToPixel(mXAxis.getTextSize()) * 3f;
        mViewPortHandler.restrainViewPort(pad, pad, pad, pad);
    }

    private float spokeAngle(int index, int count) {
        return mRotationAngle + 360f / count * index;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        int count = mData.getMaxEntryCount();
        if (count == 0) {
            return;
        }
        mYAxis.computeAxis(Math.min(0f, mData.getYMin()), mData.getYMax());
        float min = mYAxis.mAxisMinimum;
        float range = mYAxis.mAxisMaximum - min;
        float radius = getRadius();
        float cx = centerX();
        float cy = centerY();

        mWebPaint.setStyle(Paint.Style.STROKE);
        mWebPaint.setColor(mWebColor);
        mWebPaint.setAlpha(mWebAlpha);
        mWebPaint.setStrokeWidth(Utils.convertDpToPixel(mWebLineWidth));
        for (int i = 0; i < count; i++) {
            double a = Math.toRadians(spokeAngle(i, count));
            canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * radius, cy + (float) Math.sin(a) * radius, mWebPaint);
        }
        mWebPaint.setColor(mWebColorInner);
        mWebPaint.setAlpha(mWebAlpha);
        mWebPaint.setStrokeWidth(Utils.convertDpToPixel(mInnerWebLineWidth));
        for (float value : mYAxis.mEntries) {
            float r = (value - min) / range * radius;
            Path ring = new Path();
            for (int i = 0; i < count; i++) {
                double a = Math.toRadians(spokeAngle(i, count));
                float x = cx + (float) Math.cos(a) * r;
                float y = cy + (float) Math.sin(a) * r;
                if (i == 0) {
                    ring.moveTo(x, y);
                } else {
                    ring.lineTo(x, y);
                }
            }
            ring.close();
            canvas.drawPath(ring, mWebPaint);
        }

        // This stub never writes values beside the shapes, even for sets that have value drawing
        // turned on; the library's radar renderer draws them.
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IRadarDataSet set = mData.getDataSetByIndex(s);
            Path shape = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float r = (set.getEntryForIndex(i).getY() * mPhaseY - min) / range * radius;
                double a = Math.toRadians(spokeAngle(i, count));
                float x = cx + (float) Math.cos(a) * r;
                float y = cy + (float) Math.sin(a) * r;
                if (i == 0) {
                    shape.moveTo(x, y);
                } else {
                    shape.lineTo(x, y);
                }
            }
            shape.close();
            if (set instanceof RadarDataSet && ((RadarDataSet) set).isDrawFilledEnabled()) {
                mShapePaint.setStyle(Paint.Style.FILL);
                mShapePaint.setColor(((RadarDataSet) set).getFillColor());
                mShapePaint.setAlpha(((RadarDataSet) set).getFillAlpha());
                canvas.drawPath(shape, mShapePaint);
            }
            mShapePaint.setStyle(Paint.Style.STROKE);
            mShapePaint.setColor(set.getColor());
            mShapePaint.setStrokeWidth(Utils.convertDpToPixel(set instanceof RadarDataSet ? ((RadarDataSet) set).getLineWidth() : 1f));
            canvas.drawPath(shape, mShapePaint);
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setColor(mXAxis.getTextColor());
            mLabelPaint.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            float lr = radius + Utils.convertDpToPixel(mXAxis.getTextSize());
            for (int i = 0; i < count; i++) {
                double a = Math.toRadians(spokeAngle(i, count));
                canvas.drawText(mXAxis.getFormattedLabel(i), cx + (float) Math.cos(a) * lr,
                        cy + (float) Math.sin(a) * lr + mLabelPaint.getTextSize() / 3f, mLabelPaint);
            }
        }
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setColor(mYAxis.getTextColor());
            mLabelPaint.setTextSize(Utils.convertDpToPixel(mYAxis.getTextSize()));
            mLabelPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < mYAxis.mEntries.length; i++) {
                if (i == mYAxis.mEntries.length - 1 && !mYAxis.isDrawTopYLabelEntryEnabled()) {
                    continue;
                }
                float value = mYAxis.mEntries[i];
                float r = (value - min) / range * radius;
                double a = Math.toRadians(mRotationAngle);
                canvas.drawText(mYAxis.getFormattedLabel(value), cx + (float) Math.cos(a) * r + 4f,
                        cy + (float) Math.sin(a) * r, mLabelPaint);
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        int count = mData != null ? mData.getMaxEntryCount() : 0;
        if (count == 0 || distanceToCenter(x, y) > getRadius()) {
            return null;
        }
        float step = 360f / count;
        int index = Math.round(angleForPoint(x, y) / step) % count;
        IRadarDataSet set = mData.getDataSetByIndex(0);
        if (set == null || index >= set.getEntryCount()) {
            return null;
        }
        Entry e = set.getEntryForIndex(index);
        Highlight h = new Highlight(index, e.getY(), 0);
        float min = mYAxis.mAxisMinimum;
        float range = mYAxis.mAxisMaximum - min;
        float r = (e.getY() - min) / (range == 0 ? 1f : range) * getRadius();
        double a = Math.toRadians(spokeAngle(index, count));
        h.setDraw(centerX() + (float) Math.cos(a) * r, centerY() + (float) Math.sin(a) * r);
        return h;
    }

    @Override
    protected Highlight highlightForX(float x, int dataSetIndex) {
        int count = mData != null ? mData.getMaxEntryCount() : 0;
        Entry e = count > 0 ? entryForHighlight(new Highlight(x, 0f, dataSetIndex)) : null;
        if (e == null) {
            return null;
        }
        Highlight h = new Highlight(x, e.getY(), dataSetIndex);
        float min = mYAxis.mAxisMinimum;
        float range = mYAxis.mAxisMaximum - min;
        float r = (e.getY() - min) / (range == 0 ? 1f : range) * getRadius();
        double a = Math.toRadians(spokeAngle((int) x, count));
        h.setDraw(centerX() + (float) Math.cos(a) * r, centerY() + (float) Math.sin(a) * r);
        return h;
    }

    @Override
    protected Entry entryForHighlight(Highlight h) {
        IRadarDataSet set = mData != null ? mData.getDataSetByIndex(h.getDataSetIndex()) : null;
        int index = (int) h.getX();
        return set != null && index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }
}
