/*
 * Loads an exam's info with a GET request for the exam id given at construction and passes the raw
 * response string, which may be null, to the listener on the main thread. With a null listener the
 * result is dropped.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class ExamInfoLoader extends AsyncTask<Void, Void, String> {

    private int examId;
    private ExamInfoListener listener;

    ExamInfoLoader(int examId, ExamInfoListener listener) {
        this.examId = examId;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = SchooxUtils.mobileApiUrl + "mobile/exams2.php?action=get_info&exam_id=" + examId;
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String s) {
        if (listener != null) {
            listener.onExamLoaded(s);
        }
    }
}
