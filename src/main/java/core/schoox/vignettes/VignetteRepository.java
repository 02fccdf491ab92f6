/*
 * Runs the vignette attempt API calls off the main thread and hands results back through LiveData.
 * Each public static method creates an empty MutableLiveData, starts one AsyncTask that posts form
 * fields to the attempts endpoint, and returns the LiveData at once; the value arrives later.
 * Every task parses the JSON reply with ApiResponse.parse into its model type, or none, then posts
 * it from onPostExecute. A network or JSON error is logged and posted as null, so observers must
 * handle both a null value and a response whose data is null.
 */
package core.schoox.vignettes;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VignetteRepository {

    /**
     * Posts the academy, user and vignette ids to the attempt_init action; the reply's data object
     * is parsed into VignetteInit.
     */
    public static LiveData<ApiResponse<VignetteInit>> initAttempt(long academyId, long userId, long vid) {
        MutableLiveData<ApiResponse<VignetteInit>> data = new MutableLiveData<>();
        new InitTask(academyId, userId, vid, data).execute();
        return data;
    }

    /**
     * Posts the academy id, vignette id and attempt id to get_report, with no user id; the reply's
     * data becomes a VignetteReport.
     */
    public static LiveData<ApiResponse<VignetteReport>> fetchReport(long academyId, long vid, long attemptId) {
        MutableLiveData<ApiResponse<VignetteReport>> data = new MutableLiveData<>();
        new ReportTask(academyId, vid, attemptId, data).execute();
        return data;
    }

    /**
     * The action string is appended to the endpoint's action parameter as given, so the caller
     * chooses which server action runs. The password is put into the form fields as passed, even
     * when null.
     */
    public static LiveData<ApiResponse<VignetteData>> sendAttemptAction(long academyId, long userId, long vid, String action, String password) {
        MutableLiveData<ApiResponse<VignetteData>> data = new MutableLiveData<>();
        new AttemptActionTask(academyId, userId, vid, action, data, password).execute();
        return data;
    }

    /**
     * index selects the section; the reply's data is parsed into SectionResponse, whose section is
     * null when the reply has no section object.
     */
    public static LiveData<ApiResponse<SectionResponse>> fetchSection(long academyId, long userId, long vid, long index) {
        MutableLiveData<ApiResponse<SectionResponse>> data = new MutableLiveData<>();
        new SectionTask(academyId, userId, vid, index, data).execute();
        return data;
    }

    /**
     * No model class is passed to parse, so the posted response always has null data; only status
     * and message report the outcome. answers maps each question id to its chosen answer, and sec
     * is sent as the sec field.
     */
    public static LiveData<ApiResponse> saveProgress(long academyId, long userId, long vid, long sectionIndex, Map<Integer, Integer> answers, long sec) {
        MutableLiveData<ApiResponse> data = new MutableLiveData<>();
        new SaveProgressTask(academyId, userId, vid, sectionIndex, answers, sec, data).execute();
        return data;
    }


    /**
     * Sends only the academy and vignette ids; as with saveProgress, the result carries status and
     * message but null data.
     */
    public static LiveData<ApiResponse> finishAttempt(long academyId, long vid) {
        MutableLiveData<ApiResponse> data = new MutableLiveData<>();
        new FinishTask(academyId, vid, data).execute();
        return data;
    }

    /**
     * Background half of finishAttempt; its target is the same LiveData the caller received and is
     * written once, when the task completes.
     */
    static class FinishTask extends AsyncTask<String, Void, ApiResponse> {

        private final long academyId;
        private final long vid;
        private final MutableLiveData<ApiResponse> target;

        /**
         * Instance initializer: the URL is built from the base URL as it stands when the task is
         * constructed.
         */
        String url = SchooxUtils.mobileApiUrl + "academies/vignette/actions/attempts.php?action=attempt_finish";

        public FinishTask(long academyId, long vid, MutableLiveData<ApiResponse> target) {
            this.academyId = academyId;
            this.vid = vid;
            this.target = target;
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("academyId", String.valueOf(academyId));
            postData.put("vid", String.valueOf(vid));

            try {
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postData, null, true);

                // A reply that is not JSON makes this constructor throw; the catch below logs it
                // and the task returns null.
                JSONObject out = new JSONObject(response);
                return ApiResponse.parse(out, null);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;

        }

        @Override
        protected void onPostExecute(ApiResponse returnedVal) {
            this.target.postValue(returnedVal);
        }
    }

    /**
     * Background half of saveProgress. It keeps the caller's answers map by reference and iterates
     * it in doInBackground, so changing the map while the task runs could break that iteration.
     */
    static class SaveProgressTask extends AsyncTask<String, Void, ApiResponse> {

        private final long academyId;
        private final long userId;
        private final long vid;
        private final long sectionIndex;
        private final MutableLiveData<ApiResponse> target;
        private final Map<Integer, Integer> answers;
        private final long seconds;

        String url = SchooxUtils.mobileApiUrl + "academies/vignette/actions/attempts.php?action=save_progress";

        public SaveProgressTask(long academyId, long userId, long vid, long sectionIndex, Map<Integer, Integer> answers, long seconds, MutableLiveData<ApiResponse> target) {
            this.academyId = academyId;
            this.userId = userId;
            this.vid = vid;
            this.sectionIndex = sectionIndex;
            this.answers = answers;
            this.seconds = seconds;
            this.target = target;
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("academyId", String.valueOf(academyId));
            postData.put("userId", String.valueOf(userId));
            postData.put("vid", String.valueOf(vid));
            postData.put("sectionIndex", String.valueOf(sectionIndex));
            postData.put("sec", String.valueOf(seconds));

            // Each entry becomes two fields sharing one running index, in the map's iteration
            // order. For entries 12→3 then 15→0, index 0 carries id 12 and answer 3, and index 1
            // carries id 15 and answer 0. An empty map sends no answer fields.
            int index = 0;

            for (Map.Entry<Integer, Integer> answerEntry : answers.entrySet()) {
                postData.put("userAnswers[" + index + "][id]=", String.valueOf(answerEntry.getKey()));
                postData.put("userAnswers[" + index + "][answer]=", String.valueOf(answerEntry.getValue()));
                index++;
            }

            try {
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postData, null, true);

                JSONObject out = new JSONObject(response);
                return ApiResponse.parse(out, null);

            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse returnedVal) {
            this.target.postValue(returnedVal);
        }
    }

    /**
     * Background half of fetchSection; its result type lets observers read the SectionResponse
     * without casting.
     */
    static class SectionTask extends AsyncTask<String, Void, ApiResponse<SectionResponse>> {

        private final long academyId;
        private final long userId;
        private final long vid;
        private final long index;
        private final MutableLiveData<ApiResponse<SectionResponse>> target;

        String url = SchooxUtils.mobileApiUrl + "academies/vignette/actions/attempts.php?action=get_section";

        public SectionTask(long academyId, long userId, long vid, long index, MutableLiveData<ApiResponse<SectionResponse>> target) {
            this.academyId = academyId;
            this.userId = userId;
            this.vid = vid;
            this.index = index;
            this.target = target;
        }

        @Override
        protected ApiResponse<SectionResponse> doInBackground(String... params) {
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("academyId", String.valueOf(academyId));
            postData.put("userId", String.valueOf(userId));
            postData.put("vid", String.valueOf(vid));
            postData.put("index", String.valueOf(index));

            try {
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postData, null, true);

                JSONObject out = new JSONObject(response);
                // SectionResponse reads from the reply's data object; if data is missing, its
                // constructor receives null and throws, and parse catches that, so the posted
                // response has null data.
                return ApiResponse.parse(out, SectionResponse.class);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse<SectionResponse> returnedVal) {
            this.target.postValue(returnedVal);
        }
    }

    /**
     * Background half of sendAttemptAction; its url ends in "action=", and the action value
     * completes it.
     */
    static class AttemptActionTask extends AsyncTask<String, Void, ApiResponse<VignetteData>> {
        private final String action;
        private final long academyId;
        private final long userId;
        private final long vid;
        private final String password;
        private final MutableLiveData<ApiResponse<VignetteData>> target;

        String url = SchooxUtils.mobileApiUrl + "academies/vignette/actions/attempts.php?action=";

        public AttemptActionTask(long academyId, long userId, long vid, String action, MutableLiveData<ApiResponse<VignetteData>> target, String password) {
            this.action = action;
            this.academyId = academyId;
            this.userId = userId;
            this.vid = vid;
            this.password = password;
            this.target = target;
        }

        @Override
        protected ApiResponse<VignetteData> doInBackground(String... params) {
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("academyId", String.valueOf(academyId));
            postData.put("userId", String.valueOf(userId));
            postData.put("vid", String.valueOf(vid));
            postData.put("password", password);

            try {
                // An action string A yields a request to the attempts endpoint with action=A.
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url + action, 1, postData, null, true);

                JSONObject out = new JSONObject(response);
                // VignetteData builds Attempt and Story from the attempt and story entries of the
                // data object; if either is missing, its constructor throws, parse catches it, and
                // the response carries null data.
                return ApiResponse.parse(out, VignetteData.class);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse<VignetteData> returnedVal) {
            this.target.postValue(returnedVal);
        }
    }

    /**
     * Background half of fetchReport.
     */
    static class ReportTask extends AsyncTask<String, Void, ApiResponse<VignetteReport>> {
        private final long academyId;
        private final long vid;
        private final long attemptId;
        private final MutableLiveData<ApiResponse<VignetteReport>> target;

        String url = SchooxUtils.mobileApiUrl + "academies/vignette/actions/attempts.php?action=get_report";

        public ReportTask(long academyId, long vid, long attemptId, MutableLiveData<ApiResponse<VignetteReport>> target) {
            this.academyId = academyId;
            this.vid = vid;
            this.attemptId = attemptId;
            this.target = target;
        }

        @Override
        protected ApiResponse<VignetteReport> doInBackground(String... params) {
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("academyId", String.valueOf(academyId));
            postData.put("vid", String.valueOf(vid));
            postData.put("attemptId", String.valueOf(attemptId));

            try {
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postData, null, true);

                JSONObject out = new JSONObject(response);
                // VignetteReport accepts missing vignette, extra, stats and updateVignette
                // entries, but needs settings and both score objects inside stats.
                return ApiResponse.parse(out, VignetteReport.class);

            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse<VignetteReport> returnedVal) {
            this.target.postValue(returnedVal);
        }
    }

    /**
     * Background half of initAttempt.
     */
    static class InitTask extends AsyncTask<String, Void, ApiResponse<VignetteInit>> {

        private final long academyId;
        private final long userId;
        private final long vid;
        private final MutableLiveData<ApiResponse<VignetteInit>> target;

        String url = SchooxUtils.mobileApiUrl + "academies/vignette/actions/attempts.php?action=attempt_init";

        public InitTask(long academyId, long userId, long vid, MutableLiveData<ApiResponse<VignetteInit>> target) {
            this.academyId = academyId;
            this.userId = userId;
            this.vid = vid;
            this.target = target;
        }

        @Override
        protected ApiResponse<VignetteInit> doInBackground(String... params) {
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("academyId", String.valueOf(academyId));
            postData.put("userId", String.valueOf(userId));
            postData.put("vid", String.valueOf(vid));

            try {
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postData, null, true);

                JSONObject out = new JSONObject(response);
                // VignetteInit hands its vignette and extra entries to their constructors without
                // a null check.
                return ApiResponse.parse(out, VignetteInit.class);
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse<VignetteInit> returnedVal) {
            this.target.postValue(returnedVal);
        }

    }
}
