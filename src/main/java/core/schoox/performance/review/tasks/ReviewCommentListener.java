package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

/**
 * Callback for an AsyncTask whose success reports the data together with an int comment type.
 */
public interface ReviewCommentListener<Data, Error> {
    void onSuccess(AsyncTask sender, Data data, int commentType);

    void onFailure(AsyncTask sender, Error error);
    void onCancel(AsyncTask sender);
}
