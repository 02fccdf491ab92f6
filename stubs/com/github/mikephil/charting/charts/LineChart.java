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

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/** Draws each data set as a line through its values, with optional circles and fill. */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            if (set.getEntryCount() == 0) {
                continue;
            }
            LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
            int count = Math.max(1, Math.round(set.getEntryCount() * mPhaseX));
            float[] pts = new float[count * 2];
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                pts[i * 2] = e.getX();
                pts[i * 2 + 1] = e.getY() * mPhaseY;
            }
            // Every set is mapped with the left-axis transformer here, while the library uses the
            // transformer of each set's own axis dependency.
            getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int i = 1; i < count; i++) {
                path.lineTo(pts[i * 2], pts[i * 2 + 1]);
            }
            if (line != null && line.isDrawFilledEnabled() && count > 1) {
                Path fill = new Path(path);
                // In this stub the fill always runs down to the bottom of the content area; the
                // library fills down to the line that its fill formatter returns.
                fill.lineTo(pts[(count - 1) * 2], mViewPortHandler.contentBottom());
                fill.lineTo(pts[0], mViewPortHandler.contentBottom());
                fill.close();
                mLinePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setColor(line.getFillColor());
                mLinePaint.setAlpha(line.getFillAlpha());
                canvas.drawPath(fill, mLinePaint);
                mLinePaint.setAlpha(255);
            }
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(line != null ? line.getLineWidth() : 1f));
            canvas.drawPath(path, mLinePaint);
            if (line == null || line.isDrawCirclesEnabled()) {
                float radius = Utils.convertDpToPixel(line != null ? line.getCircleRadius() : 4f);
                for (int i = 0; i < count; i++) {
                    mLinePaint.setStyle(Paint.Style.FILL);
                    mLinePaint.setColor(line != null ? line.getCircleColor() : set.getColor());
                    canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, mLinePaint);
                    if (line != null && line.isDrawCircleHoleEnabled()) {
                        // The hole here is always white and half the circle radius, where the
                        // library uses the set's circle hole colour and hole radius.
                        mLinePaint.setColor(Color.WHITE);
                        canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius / 2f, mLinePaint);
                    }
                }
            }
            if (set.isDrawValuesEnabled()) {
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler)
                            : String.valueOf(e.getY());
                    drawValueText(canvas, text, pts[i * 2], pts[i * 2 + 1] - Utils.convertDpToPixel(6f), set.getValueTextColor(), set.getValueTextSize());
                }
            }
        }
    }
}
