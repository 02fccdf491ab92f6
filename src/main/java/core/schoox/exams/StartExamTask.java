/*
 * Sends the start request for one exam with the given action on a background thread. It passes the
 * reply string, or null when the request throws, to the callback together with the resume flag.
 * The password is added only when requirePassword is true, and the dropdown option only when it is
 * non-empty.
 */
package core.schoox.exams;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class StartExamTask extends AsyncTask<String, Void, String> {

    private final int examId;
    private final String action;
    private final ExamStartCallback callback;
    private final boolean isResume;
    private final boolean requirePassword;
    private final String password;
    private final String dropdownOption;

    StartExamTask(int examId, String action, ExamStartCallback callback, boolean isResume, boolean requirePassword, String password, String dropdownOption) {
        this.examId = examId;
        this.callback = callback;
        this.action = action;
        this.isResume = isResume;
        this.requirePassword = requirePassword;
        this.password = password;
        this.dropdownOption = dropdownOption;
    }

    @Override
    protected String doInBackground(String... params) {
        // A resume always sends "resume", whatever action was given.
        String action = isResume ? "resume" : this.action;
        String url = SchooxUtils.mobileApiUrl +
                "mobile/exams2.php?action=start_exam&exam_id=" + examId + "&exam_action=" + action;
        try {
            HashMap<String,String> args = new HashMap<>();
            if (requirePassword) {
                args.put("exam_password", password);
            }
            if (dropdownOption != null && dropdownOption.length() > 0) {
                args.put("dropdownOption", dropdownOption);
            }
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, args, null, true);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onExamStartResponse(result, isResume);
    }
}
