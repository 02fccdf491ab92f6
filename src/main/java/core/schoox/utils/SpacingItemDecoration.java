/*
 * Adds top spacing above the first adapter item and bottom spacing below the last one, and leaves
 * every other item with zero offsets.
 */
package core.schoox.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int topSpacing;
    private final int bottomSpacing;

    public SpacingItemDecoration(int topSpacing, int bottomSpacing) {
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // This check runs first, so a list with a single item gets only the top spacing, not the
        // bottom.
        if (position == 0) {
            // First item
            outRect.top = topSpacing;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            // Last item
            outRect.bottom = bottomSpacing;
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
