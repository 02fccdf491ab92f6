/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

/** Draws the entries as slices of a pie (or a doughnut, with a hole and centre text). */
public class PieChart extends PieRadarChartBase<PieData> {
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mDrawSliceText = true;
    private CharSequence mCenterText = "";
    private int mCenterTextColor = Color.BLACK;
    private float mCenterTextSize = 12f;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text != null ? text : "";
        invalidate();
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
        invalidate();
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    private float[] sliceAngles(IPieDataSet set) {
        float sum = mData.getYValueSum();
        float[] angles = new float[set.getEntryCount()];
        for (int i = 0; i < angles.length; i++) {
            angles[i] = sum > 0 ? set.getEntryForIndex(i).getY() / sum * 360f : 0f;
        }
        return angles;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        IPieDataSet set = mData.getDataSet();
        if (set == null) {
            return;
        }
        float radius = getRadius();
        float shift = set instanceof PieDataSet ? Utils.convertDpToPixel(((PieDataSet) set).getSelectionShift()) : 0f;
        float r = Math.max(1f, radius - shift);
        float cx = centerX();
        float cy = centerY();
        float[] angles = sliceAngles(set);
        float start = mRotationAngle;
        // This stub treats the slice space as degrees cut from each slice's sweep, while the
        // library takes it in dp as a gap between the slices.
        float spaceDeg = set instanceof PieDataSet ? ((PieDataSet) set).getSliceSpace() : 0f;
        for (int i = 0; i < angles.length; i++) {
            float sweep = angles[i] * mPhaseY;
            boolean selected = mHighlight != null && mHighlight.getX() == i;
            float offset = selected ? shift : 0f;
            double mid = Math.toRadians(start + sweep / 2f);
            float ox = (float) Math.cos(mid) * offset;
            float oy = (float) Math.sin(mid) * offset;
            RectF oval = new RectF(cx - r + ox, cy - r + oy, cx + r + ox, cy + r + oy);
            mSlicePaint.setStyle(Paint.Style.FILL);
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start + spaceDeg / 2f, Math.max(0f, sweep - spaceDeg), true, mSlicePaint);
            if (mDrawSliceText && set.getEntryForIndex(i) instanceof PieEntry) {
                String label = ((PieEntry) set.getEntryForIndex(i)).getLabel();
                if (label != null && !label.isEmpty()) {
                    float lr = mDrawHole ? r * (1f + mHoleRadiusPercent / 100f) / 2f : r * 0.6f;
                    drawValueText(canvas, label, cx + (float) Math.cos(mid) * lr, cy + (float) Math.sin(mid) * lr, Color.WHITE, 10f);
                }
            }
            start += sweep;
        }
        if (mDrawHole) {
            float hole = r * mHoleRadiusPercent / 100f;
            mSlicePaint.setColor(Color.WHITE);
            mSlicePaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, hole * 1.1f, mSlicePaint);
            mSlicePaint.setAlpha(255);
            canvas.drawCircle(cx, cy, hole, mSlicePaint);
            if (mDrawCenterText && mCenterText.length() > 0) {
                mCenterTextPaint.setColor(mCenterTextColor);
                mCenterTextPaint.setTextSize(Utils.convertDpToPixel(mCenterTextSize));
                mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
                // Only one line of plain text is drawn here, whereas the library lays the centre
                // text out with a StaticLayout, so line breaks and spans show there.
                canvas.drawText(mCenterText.toString(), cx, cy + mCenterTextPaint.getTextSize() / 3f, mCenterTextPaint);
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        IPieDataSet set = mData != null ? mData.getDataSet() : null;
        if (set == null || distanceToCenter(x, y) > getRadius()) {
            return null;
        }
        float angle = angleForPoint(x, y);
        float[] angles = sliceAngles(set);
        float acc = 0f;
        for (int i = 0; i < angles.length; i++) {
            acc += angles[i];
            if (angle <= acc) {
                Entry e = set.getEntryForIndex(i);
                Highlight h = new Highlight(i, e.getY(), 0);
                h.setDraw(x, y);
                return h;
            }
        }
        return null;
    }

    @Override
    protected Highlight highlightForX(float x, int dataSetIndex) {
        Entry e = entryForHighlight(new Highlight(x, 0f, dataSetIndex));
        if (e == null) {
            return null;
        }
        Highlight h = new Highlight(x, e.getY(), dataSetIndex);
        h.setDraw(centerX(), centerY());
        return h;
    }

    @Override
    protected Entry entryForHighlight(Highlight h) {
        IPieDataSet set = mData != null ? mData.getDataSet() : null;
        int index = (int) h.getX();
        return set != null && index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }
}
