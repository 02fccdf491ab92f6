package core.schoox.skillsUserPerformance;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RotatedLabelXAxisRenderer extends XAxisRenderer {

    private static Rect textBounds = new Rect();
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    public RotatedLabelXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public static float[] drawMultilineText(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {

        // pre measure
        float fontLineSpacing = paint.getFontMetrics(fontMetrics);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float width = textBounds.width();
        float textHeight = fontLineSpacing;
        float drawOffsetX = 0.f - textBounds.left;
        float drawOffsetY = -fontMetrics.ascent + 0.f;

        final float translateX;
        float translateY;

        // lines are drawn right-aligned; the previous alignment is restored at the end
        Paint.Align doTextAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.RIGHT);


        if (angleDegrees != 0.f) {
            translateX = drawOffsetX - textBounds.width();
            translateY = drawOffsetY - fontLineSpacing;

            // handle the text alignment
            if (anchor.x != 0.5f || anchor.y != 0.5f) {

                // calculate the OBB in original size
                FSize rotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(textBounds.width(), textHeight, angleDegrees);

                x += rotatedSize.width * (anchor.x + 0.5f);
                y -= rotatedSize.height * (anchor.y + 0.5f);

                FSize.recycleInstance(rotatedSize);
            }

            c.save();
            c.translate(x, y);
            c.rotate(angleDegrees);

            String[] lines = text.split("\n");
            for (String line : lines) {

                c.drawText(line, translateX, translateY, paint);
                translateY += paint.descent() - paint.ascent();
            }

            c.restore();
        } else {
            if (anchor.x != 0.f || anchor.y != 0.f) {
                width = textBounds.width();

                drawOffsetX -= width * anchor.x;
                drawOffsetY -= textHeight * anchor.y;
            }

            translateX = drawOffsetX + x;
            translateY = drawOffsetY + y;

            String[] lines = text.split("\n");
            for (String line : lines) {

                c.drawText(line, translateX, translateY, paint);
                translateY += paint.descent() - paint.ascent();
            }
        }
        paint.setTextAlign(doTextAlign);
        return new float[]{translateX, translateY, textBounds.width()};

    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        if (TextUtils.isEmpty(formattedLabel))
            return;
        float[] dimension = drawMultilineText(c, formattedLabel, x, y, getPaintAxisLabels(), anchor, angleDegrees);
        // tick mark below the label, skipped for labels carrying the marker character
        if (!formattedLabel.contains("\u0003"))
            c.drawLine(x + dimension[2] * 0.35f, mViewPortHandler.contentBottom(), x + dimension[2] * 0.35f, mViewPortHandler.contentBottom() + 20f, getPaintAxisLine());
    }

    @Override
    public void renderAxisLine(Canvas c) {
        super.renderAxisLine(c);
        if (mXAxis.getPosition() != XAxis.XAxisPosition.BOTTOM && mXAxis.getPosition() != XAxis.XAxisPosition.BOTTOM_INSIDE && mXAxis.getPosition() != XAxis.XAxisPosition.BOTH_SIDED)
            return;
        // tick marks at both ends of the bottom axis
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom() + 20f, getPaintAxisLine());
        c.drawLine(mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom() + 20f, getPaintAxisLine());
    }

}
