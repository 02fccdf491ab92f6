/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart with an x axis and left and right y axes. When more x values exist than the visible
 * range allows, the content scrolls sideways with a drag.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<?>> extends Chart<T> {
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    /**
     * These pinch-zoom, double-tap-zoom, y-scaling and drag-highlight flags are only stored in
     * this stub and never read. MPAndroidChart's touch handling uses them. Here touch only scrolls
     * the x window or selects a value on lift.
     */
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;
    /** Left end of the visible x range when it is narrower than the data. */
    protected float mVisibleXMin = Float.NaN;
    private float mLastTouchX;
    private boolean mDragging;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected final Paint mYLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        // init() runs from Chart's constructor, before this class's field initializers
        mGridBackgroundPaint = new Paint();
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    /** At most this many x units are shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // MPAndroidChart meets this limit by capping the zoom of the view port; this stub instead
        // keeps a window of fixed width that a sideways drag shifts.
        mVisibleXRangeMaximum = maxXRange;
        mVisibleXMin = Float.NaN;
        invalidate();
    }

    @Override
    protected void calculateOffsets() {
        float pad = Utils.convertDpToPixel(8f);
        float labelSpace = Utils.convertDpToPixel(mXAxis.getTextSize()) * 2f + pad;
        float rotation = Math.abs(mXAxis.getLabelRotationAngle());
        if (rotation > 0f) {
            labelSpace += Utils.convertDpToPixel(mXAxis.getTextSize()) * 2f * (float) Math.sin(Math.toRadians(rotation)) * 2f;
        }
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean bottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP && mXAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE;
        // Y label width is estimated here as three text sizes, whereas MPAndroidChart measures the
        // widest formatted label of each axis.
        float yLabelWidth = Utils.convertDpToPixel(mAxisLeft.getTextSize()) * 3f;
        float left = pad + (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled() ? yLabelWidth : 0f) + mExtraLeftOffset;
        float right = pad + (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled() ? yLabelWidth : 0f) + mExtraRightOffset;
        float top = pad + (xLabels && !bottom ? labelSpace : 0f) + mExtraTopOffset;
        float bottomOffset = pad + (xLabels && bottom ? labelSpace : 0f) + mExtraBottomOffset;
        mViewPortHandler.restrainViewPort(left, top, right, bottomOffset);
    }

    /** The x range drawn: the whole data range, or a window of the visible maximum. */
    protected float[] visibleXRange() {
        float min = mXAxis.mAxisMinimum;
        float max = mXAxis.mAxisMaximum;
        if (max - min > mVisibleXRangeMaximum) {
            if (Float.isNaN(mVisibleXMin)) {
                mVisibleXMin = min;
            }
            mVisibleXMin = Math.max(min, Math.min(mVisibleXMin, max - mVisibleXRangeMaximum));
            return new float[]{mVisibleXMin, mVisibleXMin + mVisibleXRangeMaximum};
        }
        return new float[]{min, max};
    }

    /** Extra x space at both ends so bars are not cut in half. */
    protected float xSpace() {
        return 0f;
    }

    protected void prepareTransformers() {
        mXAxis.computeAxis(mData.getXMin() - xSpace(), mData.getXMax() + xSpace());
        // Both y axes here always reach down to at least zero and span every data set.
        // MPAndroidChart instead sizes each axis from the sets bound to it and pads its bottom by
        // a percentage, unless a minimum is set.
        float yMin = Math.min(0f, mData.getYMin());
        mAxisLeft.computeAxis(yMin, mData.getYMax());
        mAxisRight.computeAxis(yMin, mData.getYMax());
        float[] range = visibleXRange();
        mLeftAxisTransformer.prepareMatrixValuePx(range[0], range[1] - range[0],
                mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(range[0], range[1] - range[0],
                mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum, mAxisRight.mAxisMinimum);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calculateOffsets();
        prepareTransformers();
        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);
        mXAxisRenderer.renderGridLines(canvas);
        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        canvas.restoreToCount(save);
        mXAxisRenderer.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
    }

    protected void drawYAxis(Canvas canvas, YAxis axis, Transformer trans, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        Paint line = mXAxisRenderer.getPaintAxisLine();
        Paint grid = mXAxisRenderer.getPaintGrid();
        float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), line);
        }
        mYLabelPaint.setColor(axis.getTextColor());
        mYLabelPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        mYLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float pad = Utils.convertDpToPixel(4f);
        float[] pts = new float[2];
        for (int i = 0; i < axis.mEntries.length; i++) {
            float value = axis.mEntries[i];
            pts[0] = 0f;
            pts[1] = value;
            trans.pointValuesToPixel(pts);
            float y = pts[1];
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, grid);
            }
            boolean top = i == axis.mEntries.length - 1;
            if (axis.isDrawLabelsEnabled() && !(top && !axis.isDrawTopYLabelEntryEnabled())) {
                canvas.drawText(axis.getFormattedLabel(value), left ? x - pad : x + pad,
                        y + mYLabelPaint.getTextSize() / 3f, mYLabelPaint);
            }
        }
    }

    /** Draws the data sets inside the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        float xValue = mLeftAxisTransformer.valueXForPixel(x, y);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<?> set = mData.getDataSetByIndex(s);
            if (set == null) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = Math.abs(e.getX() - xValue);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    float[] pts = {e.getX(), e.getY()};
                    getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
                    best = new Highlight(e.getX(), e.getY(), s);
                    best.setDraw(pts[0], pts[1]);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchEnabled && !isEmpty() && mXAxis.mAxisMaximum - mXAxis.mAxisMinimum > mVisibleXRangeMaximum) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = event.getX();
                    mDragging = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - mLastTouchX;
                    if (mDragging || Math.abs(dx) > Utils.convertDpToPixel(8f)) {
                        mDragging = true;
                        float unitsPerPixel = mVisibleXRangeMaximum / Math.max(1f, mViewPortHandler.contentWidth());
                        mVisibleXMin -= dx * unitsPerPixel;
                        mLastTouchX = event.getX();
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mDragging) {
                        mDragging = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
