/*
 * Lets rows be dragged up and down, never swiped, and forwards each move and the end of each drag
 * to a DragListener. Long-press dragging is off, so a drag starts only when code calls startDrag.
 */
package core.schoox.course_card;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class StepDragCallback extends ItemTouchHelper.Callback {

    private DragListener listener;

    public StepDragCallback(DragListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean isLongPressDragEnabled()
    {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Idle means the row has been released, so the listener recomputes once per drag instead
        // of on each swap.
        if(actionState == ItemTouchHelper.ACTION_STATE_IDLE){
            listener.onDragFinished();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    /**
     * Passes the adapter positions of the dragged row and of the row it crossed. Returning true
     * tells ItemTouchHelper the move happened, so it keeps tracking the row at its new position.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        listener.onItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Alpha falls as the row moves sideways: a row moved half the list's width is drawn at
        // 0.5.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1f - Math.abs(dX) / (float) recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface DragListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onDragFinished();
    }
}
