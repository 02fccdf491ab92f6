/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x axis: its line, grid lines and labels. */
public class XAxisRenderer extends AxisRenderer {
    protected final XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
    }

    private boolean atBottom() {
        return mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        // For BOTH_SIDED this stub draws only the bottom line; MPAndroidChart draws one at the top
        // and one at the bottom.
        float y = atBottom() ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, getPaintAxisLine());
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        float[] pts = new float[2];
        for (float value : mXAxis.mEntries) {
            pts[0] = value;
            pts[1] = 0f;
            mTrans.pointValuesToPixel(pts);
            if (pts[0] < mViewPortHandler.contentLeft() - 1 || pts[0] > mViewPortHandler.contentRight() + 1) {
                continue;
            }
            // Grid colour and width stay fixed here; MPAndroidChart takes them from the axis.
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), getPaintGrid());
        }
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isDrawLabelsEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        Paint paint = getPaintAxisLabels();
        paint.setTextAlign(Paint.Align.CENTER);
        float offset = Utils.convertDpToPixel(4f);
        boolean bottom = atBottom();
        // BOTTOM_INSIDE labels sit below the content here, as for BOTTOM, and BOTH_SIDED labels go
        // only below; MPAndroidChart draws inside labels within the content and BOTH_SIDED labels
        // on both sides.
        float y = bottom ? mViewPortHandler.contentBottom() + offset : mViewPortHandler.contentTop() - offset - paint.getTextSize();
        MPPointF anchor = bottom ? MPPointF.getInstance(0.5f, 0f) : MPPointF.getInstance(0.5f, 1f);
        float[] pts = new float[2];
        for (float value : mXAxis.mEntries) {
            pts[0] = value;
            pts[1] = 0f;
            mTrans.pointValuesToPixel(pts);
            if (pts[0] < mViewPortHandler.contentLeft() - 1 || pts[0] > mViewPortHandler.contentRight() + 1) {
                continue;
            }
            drawLabel(c, mXAxis.getFormattedLabel(value), pts[0], y, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint paint = getPaintAxisLabels();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(formattedLabel);
        float height = metrics.descent - metrics.ascent;
        if (angleDegrees != 0f) {
            FSize rotated = Utils.getSizeOfRotatedRectangleByDegrees(width, height, angleDegrees);
            int save = c.save();
            c.translate(x, y + rotated.height * (0.5f - anchor.y) + rotated.height / 2f);
            c.rotate(angleDegrees);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(formattedLabel, 0, -metrics.ascent - height / 2f, paint);
            c.restoreToCount(save);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            c.drawText(formattedLabel, x - width * anchor.x, y - height * anchor.y - metrics.ascent, paint);
        }
    }
}
