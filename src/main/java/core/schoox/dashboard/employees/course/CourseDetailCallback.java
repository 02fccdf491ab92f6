/*
 * Receives the outcome of a background course-detail request: a placeholder detail while loading,
 * then success, error or cancellation for the task that ran.
 */
package core.schoox.dashboard.employees.course;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CourseDetailCallback<Data, Error> {
    void onSuccess(@NonNull final AsyncTask task, @Nullable Data data);

    void onLoading(@Nullable CourseDetail detail);

    void onError(@NonNull final AsyncTask task, @Nullable Error error);

    void onCancelled(@NonNull final AsyncTask task);
}
