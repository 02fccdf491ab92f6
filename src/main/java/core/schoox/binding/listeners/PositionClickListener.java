/*
 * Turns a view click into a callback that also gets a position fixed when the listener is built,
 * so one callback can serve many rows and tell them apart by that captured position.
 */
package core.schoox.binding.listeners;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    final PositionClickCallback callback;
    final int position;

    public interface PositionClickCallback {
        void onItemClick(int position, View view);
    }

    public PositionClickListener(PositionClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.callback.onItemClick(this.position, v);
    }
}
