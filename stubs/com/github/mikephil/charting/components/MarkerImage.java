/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.FSize;

/** A marker drawn from a drawable at the selected value, moved by an offset. */
public class MarkerImage implements IMarker {
    private final Drawable mDrawable;
    private FSize mSize = new FSize();
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    public MarkerImage(Context context, int drawableResourceId) {
        mDrawable = ContextCompat.getDrawable(context, drawableResourceId);
    }

    public void setSize(FSize size) {
        mSize = size != null ? size : new FSize();
    }

    public FSize getSize() {
        return mSize;
    }

    public void setOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The image does not depend on the value.
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        if (mDrawable == null) {
            return;
        }
        float width = mSize.width > 0 ? mSize.width : mDrawable.getIntrinsicWidth();
        float height = mSize.height > 0 ? mSize.height : mDrawable.getIntrinsicHeight();
        int save = canvas.save();
        canvas.translate(posX + mOffsetX, posY + mOffsetY);
        mDrawable.setBounds(0, 0, (int) width, (int) height);
        mDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }
}
