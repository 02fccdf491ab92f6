/*
 * Draws a row of page dots along the bottom of a horizontal RecyclerView and slides a highlighted
 * dot as the user swipes. getItemOffsets reserves a bottom strip under every item, and onDrawOver
 * paints into that strip after the children are drawn. It first draws one inactive dot per adapter
 * item, then one active dot placed by the first visible position plus how far that item has
 * scrolled off the left. Both draw steps share one Paint, and each step sets its own colour before
 * drawing.
 */
package core.schoox.utils.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;

public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {

    private int activeColor = 0xDE000000;
    private int inactiveColor = 0x33000000;
    /**
     * Uses the system display density, so these dp sizes ignore any density override on the passed
     * context.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int bottomMargin;
    private final Interpolator interpolator;
    private final Paint paint;
    private final float strokeWidth;
    private final float dotSize;
    private final float dotSpacing;
    private Context context;

    public PageIndicatorDecoration(Context context) {
        bottomMargin = (int) (16 * density);
        strokeWidth = 4 * density;
        dotSize = 4 * density;
        dotSpacing = 8 * density;
        interpolator = new AccelerateDecelerateInterpolator();
        paint = new Paint();
        // With STROKE style, the 4 dp stroke is centred on a 2 dp radius and fills the ring in, so
        // each dot looks solid and about 8 dp wide.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the same bottom offset, and that offset is the strip the dots are drawn
        // into.
        outRect.bottom = bottomMargin;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Example at density 1 with 3 items in a 360 px wide list: the dots take 12, the gaps take
        // 16, the total is 28, so the first dot centre is at 166 and the last is at 190.
        int dotCount = parent.getAdapter().getItemCount();
        int width = parent.getWidth();
        int height = parent.getHeight();

        // center horizontally, calculate width and subtract half from center
        float totalLength = dotSize * dotCount;
        // Math.max keeps the gap count at zero when the adapter is empty.
        float paddingBetweenItems = Math.max(0, dotCount - 1) * dotSpacing;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        float indicatorStartX = (width - indicatorTotalWidth) / 2f;

        // Places the dots in the middle of the reserved strip, half the margin up from the
        // bottom edge.
        float indicatorPosY = height - bottomMargin / 2f;

        drawInactiveDots(canvas, indicatorStartX, indicatorPosY, dotCount);

        // The parent must use a LinearLayoutManager, or this cast throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        // With no visible item, only the inactive dots are drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width2 = activeChild.getWidth();
        activeChild.getRight();

        // Progress is the share of the first visible item's width that has scrolled past the left
        // edge, eased by the interpolator. Example: left -180 on a 360 px item gives 0.5, and the
        // accelerate-decelerate curve maps 0.5 to 0.5.
        float progress = interpolator.getInterpolation(left * -1 / (float) width2);
        drawActiveDot(canvas, indicatorStartX, indicatorPosY, activePosition, progress);
    }

    private void drawInactiveDots(Canvas canvas, float indicatorStartX, float indicatorPosY, int itemCount) {
        // width of item indicator including padding
        float itemWidth = dotSize + dotSpacing;

        float start = indicatorStartX;
        paint.setColor(ContextCompat.getColor(context, ColorIds.indicator_inactive));
        for (int i = 0; i < itemCount; i++) {
            // draw a dot for every item
            canvas.drawCircle(start, indicatorPosY, dotSize / 2f, paint);
            start += itemWidth;
        }
    }

    private void drawActiveDot(Canvas canvas, float indicatorStartX, float indicatorPosY, int highlightPosition, float progress) {
        // width of item indicator including padding
        paint.setColor(ContextCompat.getColor(context, ColorIds.indicator_active));
        float itemWidth = dotSize + dotSpacing;

        // At zero progress the dot sits exactly on its page. Otherwise it moves right toward the
        // next page by progress times one dot pitch, e.g. 0.5 × 12 = 6 px at density 1.
        if (progress == 0f) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            canvas.drawCircle(highlightStart, indicatorPosY, dotSize / 2f, paint);
        } else {
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            // calculate partial highlight
            float partialLength = itemWidth * progress;

            // draw the highlight shifted by the swipe progress
            canvas.drawCircle(highlightStart + partialLength, indicatorPosY, dotSize / 2f, paint);
        }
    }
}
