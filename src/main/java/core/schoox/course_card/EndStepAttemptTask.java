/*
 * Reports the end of a lecture step attempt to the server in the background and parses the
 * response into a LectureProgress. On success, the result is sent as a local "update-lecture"
 * broadcast. On failure while offline, the request URL is queued for a later retry.
 */
package core.schoox.course_card;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.ApiClient;
import core.schoox.utils.OfflineRequestQueue;
import core.schoox.utils.SchooxUtils;

public class EndStepAttemptTask extends AsyncTask<Void, Void, LectureProgress> {
    String courseId;
    String lectureId;

    /**
     * Built in doInBackground and kept so onPostExecute can queue exactly the same URL.
     */
    private String requestUrl;

    private Context context;

    public EndStepAttemptTask(Context context, int courseId, int lectureId) {
        this.courseId = Integer.toString(courseId);
        this.lectureId = Integer.toString(lectureId);
        this.context = context;
    }

    /**
     * The ids are converted to strings in the constructor and added to the query. A null result
     * from fromJsonString is treated as failure in onPostExecute.
     */
    @Override
    public LectureProgress doInBackground(Void... params) {
        SchooxUtils.logDebug("SYNC PROGRESS");
        this.requestUrl = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=end_step_attempt&courseId=" + courseId + "&lectureId=" + lectureId;
        String response = ApiClient.INSTANCE.executeGet(context, this.requestUrl, true);
        SchooxUtils.logDebug("sync progress:" + response);
        return LectureProgress.fromJsonString(response);
    }

    @Override
    protected void onPostExecute(LectureProgress progress) {
        super.onPostExecute(progress);
        // A failed request is queued for a later retry only when no network was available; with a
        // network it is not queued.
        if (progress == null) {
            if (!SchooxUtils.hasNetwork(context))
                OfflineRequestQueue.saveUrl(requestUrl, false);
        }
        else {
            // Receivers registered for "update-lecture" get the parsed progress under the
            // "progressObject" extra.
            Intent intent = new Intent("update-lecture");
            intent.putExtra("progressObject", progress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
