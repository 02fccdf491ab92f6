/*
 * Puts the removed member back into the adapter's list at its former index, using the index and
 * item stored in UndoSnackbarCallback, then refreshes the list.
 */
package core.schoox.profile;

import java.util.List;

class UndoRestoreRunnable implements Runnable {

    final UndoSnackbarCallback callback;

    UndoRestoreRunnable(UndoSnackbarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        List<MemberItem> items = callback.activity.memberAdapter.getItems();
        items.add(callback.index, callback.item);
        callback.activity.memberAdapter.notifyDataSetChanged();
    }
}
