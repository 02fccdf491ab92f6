package core.schoox.profile;

import com.google.android.material.snackbar.Snackbar;

class UndoSnackbarCallback extends Snackbar.Callback {

    final Activity_MemberList activity;
    final int index;
    final MemberItem item;

    UndoSnackbarCallback(Activity_MemberList activity, int index, MemberItem item) {
        this.activity = activity;
        this.index = index;
        this.item = item;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // Only the action, timeout, swipe and replacement events are handled. A manual dismiss
        // leaves the row removed locally without any server delete.
        switch (event) {
            case DISMISS_EVENT_ACTION:
                activity.runOnUiThread(new UndoRestoreRunnable(this));
                break;
            case DISMISS_EVENT_SWIPE:
            case DISMISS_EVENT_CONSECUTIVE:
            case DISMISS_EVENT_TIMEOUT:
                activity.addTask(activity.new DeleteFriendTask(activity.academyId, activity.userId, item.getId()).execute());
                break;
        }
    }
}
