/*
 * Runs poll network requests on AsyncTasks and hands the results back on the main thread.
 * loadDropdowns and loadStats start a task and return a LiveData at once, which receives the
 * parsed result when the task finishes. DeleteAnswerTask reports through a TaskCallback instead,
 * echoing back the question and answer ids. Each task gathers its request input in its constructor
 * or onPreExecute, sends it in doInBackground and delivers the result in onPostExecute.
 */
package core.schoox.polls;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PollDataLoader {

    /**
     * The returned LiveData has no value until the request ends; it then gets null if the response
     * is null or cannot be parsed, as PollDropdowns.parse decides.
     */
    public static LiveData<PollDropdowns> loadDropdowns(long acadId, int membersType, String page, int sType, int aboveUnit, int sUnit, int sJob, boolean init) {
        MutableLiveData<PollDropdowns> acadIdData = new MutableLiveData<>();
        new DropdownsTask(acadId, membersType, page, sType, aboveUnit, sUnit, sJob, init, acadIdData).execute();

        return acadIdData;
    }


    /**
     * Sends the academy, page, members type, init flag and four selected dropdown ids as a
     * parameter map to the dropdowns endpoint.
     */
    static public class DropdownsTask extends AsyncTask<String, Void, PollDropdowns> {

        private String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/dropdowns.php";
        private HashMap<String, String> params = new HashMap<>();
        private MutableLiveData<PollDropdowns> result;
        private long academyId;
        private int membersType;
        private String page;
        private int sType;
        private int aboveUnit;
        private int sUnit;
        private int sJob;
        private boolean init;

        public DropdownsTask(long academyId, int membersType, String page, int sType, int aboveUnit, int sUnit, int sJob, boolean init, MutableLiveData<PollDropdowns> result) {
            this.academyId = academyId;
            this.membersType = membersType;
            this.page = page;
            this.sType = sType;
            this.aboveUnit = aboveUnit;
            this.sUnit = sUnit;
            this.sJob = sJob;
            this.init = init;
            this.result = result;
        }

        @Override
        protected PollDropdowns doInBackground(String... params) {
            // this.params selects the field map filled in onPreExecute, which runs before
            // doInBackground, not the varargs argument of the same name.
            return PollDropdowns.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true));
        }

        @Override
        protected void onPostExecute(PollDropdowns data) {
            result.postValue(data);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Every value goes in as a string, so an int 0 becomes "0" and init becomes "true" or
            // "false".
            this.params.put("academyId", String.valueOf(academyId));
            this.params.put("page", page);
            this.params.put("membersType", String.valueOf(membersType));
            this.params.put("sDropDowns[sType]", String.valueOf(sType));
            this.params.put("sDropDowns[sAboveUnit]", String.valueOf(aboveUnit));
            this.params.put("sDropDowns[sUnit]", String.valueOf(sUnit));
            this.params.put("sDropDowns[sJob]", String.valueOf(sJob));
            this.params.put("init", Boolean.toString(init));
        }

    }

    /**
     * Like loadDropdowns, this returns at once; the LiveData later receives the Poll parsed from
     * the stats response.
     */
    public static LiveData<Poll> loadStats(long acadId, int pollId, int unitId) {
        MutableLiveData<Poll> acadIdData = new MutableLiveData<>();
        new StatsTask(acadId, pollId, unitId, acadIdData).execute();

        return acadIdData;
    }

    public static class StatsTask extends AsyncTask<String, Void, Poll> {

        private long acadId;
        private int pollId;
        private int unitId;
        private MutableLiveData<Poll> result;
        private String url;

        /**
         * The url starts empty and is built only in onPreExecute, which AsyncTask runs on the main
         * thread before doInBackground reads it.
         */
        StatsTask(long acadId, int pollId, int unitId, MutableLiveData<Poll> result) {
            this.url = "";
            this.acadId = acadId;
            this.pollId = pollId;
            this.unitId = unitId;
            this.result = result;
        }

        @Override
        protected Poll doInBackground(String... params) {
            String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
            SchooxUtils.logDebug(response);
            return Poll.fromJson(response);
        }

        @Override
        protected void onPostExecute(Poll data) {
            result.postValue(data);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only pollId and unitId go into the query string, so pollId 7 and unitId 3 give
            // ...action=getStats&pollId=7&unitId=3.
            url = SchooxUtils.mobileApiUrl+"mobile/polls.php?action=getStats&pollId="+pollId+"&unitId="+unitId;
        }
    }

    /**
     * Sends a JSON body naming the action, academy, poll, question and answer, then reports the
     * outcome to the callback on the main thread.
     */
    public static class DeleteAnswerTask extends AsyncTask<String, String, String> {
        private final TaskCallback<String, Object> callback;
        private int questionId;
        private int answerId;
        private long acadId;
        private String action;
        private int pollId;

        public DeleteAnswerTask(TaskCallback callback, long acadId, String action, int pollId, int questionId, int answerId) {
            this.callback = callback;
            this.acadId = acadId;
            this.action = action;
            this.pollId = pollId;
            this.questionId = questionId;
            this.answerId = answerId;
        }

        /**
         * If a put fails, the error is logged and the object is returned holding only the fields
         * set before the failure.
         */
        private JSONObject buildRequestBody() {
            JSONObject object = new JSONObject();

            try {
                object.put("acadId", acadId);
                object.put("action", action);
                object.put("pollId", pollId);
                object.put("questionId", questionId);
                object.put("answerId", answerId);

            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }

            return object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "Polls/actions.php?";
            // Unlike DropdownsTask, no parameter map is passed; the request carries the JSON body
            // string instead.
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequestBody().toString(), true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null response goes to onError. Any other response goes to onSuccess along with
                // the ids, so the caller knows which answer to update.
                if (result != null) {
                    callback.onSuccess(this, result, questionId, answerId);
                } else {
                    callback.onError(this, null);
                }

            } catch (Exception e) {
                // An exception thrown inside the caller's onSuccess is also routed to onError, so
                // it does not escape onPostExecute.
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so this is the
            // only callback the caller receives in that case.
            callback.onCancelled(this);
            super.onCancelled();
        }

    }

    /**
     * Reusable interface for async calls.
     * Response types define what is being sent back to the caller
     */
    public interface TaskCallback<Data, Error> {

        void onCancelled(AsyncTask task);

        /**
         * questionId and answerId are the ids the task was built with, handed back so the caller
         * can act on that answer without keeping them itself.
         */
        void onSuccess(AsyncTask task, Data data, int questionId, int answerId);

        void onError(AsyncTask task, Error error);
    }
}
