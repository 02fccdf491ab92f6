/*
 * Fetches an exam's progress from the mobile API off the main thread and, if the response parses
 * into ExamDetails, sends it as a local "update-exam" broadcast with the "examProgress" extra. The
 * ids are turned into strings once, in the constructor, and then used to build the query URL.
 */
package core.schoox.exams;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class ExamProgressSyncTask extends AsyncTask<Void, Void, ExamDetails> {
    String courseId;
    String examId;

    ExamProgressSyncTask(int courseId, int examId) {
        this.courseId = Integer.toString(courseId);
        this.examId = Integer.toString(examId);
    }

    @Override
    public ExamDetails doInBackground(Void... params) {
        // Both ids go into the query string as decimal text, so course 12 and exam 5 give
        // courseId=12&examId=5.
        String url = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=get_progress_exam&courseId=" + courseId + "&examId=" + examId;
        String result = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        SchooxUtils.logDebug("sync progress:" + result);
        return ExamDetails.fromJson(result);
    }

    @Override
    protected void onPostExecute(ExamDetails details) {
        super.onPostExecute(details);
        // A null from ExamDetails.fromJson sends no broadcast, so receivers keep their current
        // progress.
        if (details != null) {
            Intent intent = new Intent("update-exam");
            intent.putExtra("examProgress", details);
            LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
        }
    }
}
