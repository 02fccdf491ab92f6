/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base of all charts: holds the data, the description and legend, the selection and its marker,
 * and the animation phase. Subclasses lay out the content and draw the data.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected OnChartValueSelectedListener mSelectionListener;
    protected IMarker mMarker;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected Highlight mHighlight;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected float mExtraTopOffset = 0f;
    protected float mExtraBottomOffset = 0f;
    protected float mExtraLeftOffset = 0f;
    protected float mExtraRightOffset = 0f;
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Recomputes axes and offsets after the data changed. */
    public void notifyDataSetChanged() {
        calculateOffsets();
        invalidate();
    }

    /** Sets the content rectangle of the view port. */
    protected void calculateOffsets() {
        float pad = Utils.convertDpToPixel(8f);
        mViewPortHandler.restrainViewPort(pad + mExtraLeftOffset, pad + mExtraTopOffset,
                pad + mExtraRightOffset, pad + mExtraBottomOffset);
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        // Only the text, enabled flag, colour and size are copied into the chart's own
        // description, and null is ignored. MPAndroidChart keeps the given object itself.
        if (description != null) {
            mDescription.setText(description.getText());
            mDescription.setEnabled(description.isEnabled());
            mDescription.setTextColor(description.getTextColor());
            mDescription.setTextSize(description.getTextSize());
        }
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setExtraTopOffset(float offsetDp) {
        mExtraTopOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraBottomOffset(float offsetDp) {
        mExtraBottomOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraLeftOffset(float offsetDp) {
        mExtraLeftOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setExtraRightOffset(float offsetDp) {
        mExtraRightOffset = Utils.convertDpToPixel(offsetDp);
    }

    // ------------------------------------------------------------------ animation

    private void animate(int durationX, int durationY, final Easing.EasingOption easingX, final Easing.EasingOption easingY) {
        if (durationX > 0) {
            ValueAnimator ax = ValueAnimator.ofFloat(0f, 1f);
            ax.setDuration(durationX);
            ax.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    mPhaseX = easingX != null ? easingX.getInterpolation(t) : t;
                    invalidate();
                }
            });
            mPhaseX = 0f;
            ax.start();
        }
        if (durationY > 0) {
            ValueAnimator ay = ValueAnimator.ofFloat(0f, 1f);
            ay.setDuration(durationY);
            ay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    mPhaseY = easingY != null ? easingY.getInterpolation(t) : t;
                    invalidate();
                }
            });
            mPhaseY = 0f;
            ay.start();
        }
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, 0, null, null);
    }

    public void animateY(int durationMillis) {
        animate(0, durationMillis, null, null);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(0, durationMillis, null, easing);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animate(durationMillisX, durationMillisY, null, null);
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        animate(durationMillisX, durationMillisY, easingX, easingY);
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    // ------------------------------------------------------------------ layout and drawing

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A chart holds no child views; everything is drawn in onDraw.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        notifyDataSetChanged();
    }

    protected boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        drawChart(canvas);
        drawDescription(canvas);
        drawMarker(canvas);
    }

    /** Draws axes and data. */
    protected abstract void drawChart(Canvas canvas);

    protected void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled() || mDescription.getText() == null || mDescription.getText().isEmpty()) {
            return;
        }
        mDescPaint.setColor(mDescription.getTextColor());
        mDescPaint.setTextSize(Utils.convertDpToPixel(mDescription.getTextSize()));
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        float pad = Utils.convertDpToPixel(4f);
        canvas.drawText(mDescription.getText(), getWidth() - pad, getHeight() - pad, mDescPaint);
    }

    protected void drawMarker(Canvas canvas) {
        if (mMarker == null || mHighlight == null) {
            return;
        }
        Entry e = entryForHighlight(mHighlight);
        if (e == null) {
            return;
        }
        mMarker.refreshContent(e, mHighlight);
        mMarker.draw(canvas, mHighlight.getDrawX(), mHighlight.getDrawY());
    }

    protected Entry entryForHighlight(Highlight h) {
        if (mData == null) {
            return null;
        }
        IDataSet<?> set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            // An entry must match both x and y exactly here, whereas MPAndroidChart picks the
            // entry closest to the highlighted x.
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    /** The value under a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Any lift with highlight-per-tap on counts as a tap here, even after a drag.
        // MPAndroidChart uses a gesture detector that tells taps from drags.
        if (event.getAction() == MotionEvent.ACTION_UP && mHighlightPerTapEnabled) {
            highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()));
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the value at x of a data set (for pie and radar charts: the entry at index x). */
    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(highlightForX(x, dataSetIndex));
    }

    /** The selection of the entry at x of a data set, or null. */
    protected Highlight highlightForX(float x, int dataSetIndex) {
        if (mData == null) {
            return null;
        }
        IDataSet<?> set = mData.getDataSetByIndex(dataSetIndex);
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == x) {
                Highlight h = new Highlight(x, e.getY(), dataSetIndex);
                // This stub places the marker at the middle of the view, whereas MPAndroidChart
                // places it at the entry's pixel position.
                h.setDraw(getWidth() / 2f, getHeight() / 2f);
                return h;
            }
        }
        return null;
    }

    /** Selects a value (null clears the selection) and tells the listener. */
    public void highlightValue(Highlight h) {
        Entry e = h != null ? entryForHighlight(h) : null;
        mHighlight = e != null ? h : null;
        if (mSelectionListener != null) {
            if (e != null) {
                mSelectionListener.onValueSelected(e, h);
            } else {
                mSelectionListener.onNothingSelected();
            }
        }
        invalidate();
    }

    protected void drawValueText(Canvas canvas, String text, float x, float y, int color, float sizeDp) {
        mValuePaint.setColor(color);
        mValuePaint.setTextSize(Utils.convertDpToPixel(sizeDp));
        canvas.drawText(text, x, y, mValuePaint);
    }
}
