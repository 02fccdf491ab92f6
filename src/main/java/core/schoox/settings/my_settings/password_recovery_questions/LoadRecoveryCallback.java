/*
 * Receives a recovery-question load's result, error or cancellation from the task.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

import android.os.AsyncTask;

public interface LoadRecoveryCallback<Data, Error> {
    void onSuccess(AsyncTask task, Data data);

    void onError(AsyncTask task, Error error);

    void onCancelled(AsyncTask task);
}
