/*
 * Sends on-the-job-training actions to the mobile API and turns the replies into model objects or
 * plain strings. Each nested task follows the same AsyncTask lifecycle: onPreExecute collects the
 * request fields (for most tasks into a form map, for a few into a JSON body), doInBackground
 * posts to an ojt actions endpoint through ApiClient.INSTANCE, and onPostExecute sends the parsed
 * result to a ResultCallback or JobCallback. The static readers getStatus, getDate, getTimestamp,
 * getCompletedDetail and getCompletedValue pull single values out of a raw JSON reply, and several
 * tasks use them to fill in an UploadedFile before handing it back. Cancellation goes to the
 * callback's onCancel in place of onPostExecute.
 */
package core.schoox.job_training_new;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so each nested task carries its own request
 * fields and callback and can be created without an enclosing instance.
 */
public class JobTrainingResponseParser {

    /**
     * Reads data.task.completed from a raw reply, builds a TaskCompleted from it and returns its
     * getByStudentDate value. The result has three kinds: null when the input is null or parsing
     * throws, an empty string when the path is missing, otherwise the date string.
     */
    public static String getCompletedDetail(String data) {
        // A null reply maps to null rather than an empty string, so callers can tell a failed
        // request from a reply without the value.
        if (data == null)
            return null;
        try {
            JSONObject responseObject = new JSONObject(data);

            // Every step of the data.task.completed path is checked both for presence and for
            // being a JSON object, because optJSONObject returns null for a missing key or a value
            // of another type, and chaining a call on that null would throw.
            if (responseObject.has("data")
                    && responseObject.optJSONObject("data") != null
                    && responseObject.optJSONObject("data").has("task")
                    && responseObject.optJSONObject("data").optJSONObject("task") != null
                    && responseObject.optJSONObject("data").optJSONObject("task").has("completed")) {
                // "completed" can exist but hold a non-object such as null or a string; in that
                // case the code falls through to the empty-string return instead of building a
                // TaskCompleted.
                if (responseObject.optJSONObject("data").optJSONObject("task").optJSONObject("completed") != null) {
                    // The object is turned back into text and handed to TaskCompleted.fromJson;
                    // any exception thrown there is caught below and turns the whole result into
                    // null.
                    TaskCompleted taskCompleted = TaskCompleted.fromJson(responseObject.optJSONObject("data").optJSONObject("task").optJSONObject("completed").toString());
                    return taskCompleted.getByStudentDate();
                }
            }
            // An empty string means the reply parsed but had no usable completed object, for
            // example {"data":{"task":{}}}.
            return "";
        } catch (Exception e) {
            // Covers malformed JSON and any failure inside TaskCompleted, so this method never
            // throws to its caller.
            return null;
        }
    }

    /**
     * Returns the top-level "status" field of a raw reply as a decimal string, an empty string
     * when the field is absent, and null when the input is null or is not valid JSON.
     */
    public static String getStatus(String data) {
        if (data == null)
            return null;
        try {
            JSONObject responseObject = new JSONObject(data);

            if (responseObject.has("status")) {
                // optInt converts the value to an int before it becomes text: {"status":1} gives
                // "1", {"status":"3"} gives "3", and a value that cannot be read as a number, such
                // as "ok", gives "0".
                return String.valueOf(responseObject.optInt("status"));
            }
            // A reply such as {"data":{}} with no status reaches this line and yields "".
            return "";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts a performance value for one task of one user in a job training, and reports the
     * reply's status string through the callback.
     */
    public static class SetPerformanceTask extends AsyncTask<String, String, String> {
        /**
         * Filled once in onPreExecute and read in doInBackground; running the same instance twice
         * is not possible with AsyncTask, so the map is never reused.
         */
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<String, Object> callback;
        private long academyId;
        private long jobTrainingId;
        private long taskId;
        private int jobTrainingType;
        private long userId;
        /**
         * Sent under the "value" key as its decimal text.
         */
        private int performance;

        /**
         * The int ids for job training and task are widened into long fields; only their decimal
         * text reaches the request.
         */
        public SetPerformanceTask(long academyId, int jobTrainingId, long userId, int taskId, int performance, int jobTrainingType, ResultCallback<String, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.performance = performance;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The action and page are query parameters on a shared actions endpoint; only the
            // action name differs between most tasks in this class.
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=setPerformance&page=jobTrainings";
            // Runs on the background thread and returns the raw reply text, which may be null; it
            // passes the form map and no body string.
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                // A null reply goes straight to onError; any non-null reply counts as success even
                // when its status says otherwise, leaving that decision to the callback.
                if (data != null) {
                    // getStatus can still return null for unparseable text or "" for a reply
                    // without a status, so the callback must handle both along with a numeric
                    // string.
                    callback.onSuccess(this, JobTrainingResponseParser.getStatus(data));
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled in place of onPostExecute, so a cancelled task reports
            // only onCancel and never onSuccess or onError.
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every id is sent as decimal text; for example academyId 42 becomes "42".
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("value", String.valueOf(performance));
            params.put("jtType", String.valueOf(jobTrainingType));
        }
    }

    /**
     * Posts a score for one task and reports the reply's status string through the callback.
     */
    public static class SetScoreTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<String, Object> callback;
        private long academyId;
        private long jobTrainingId;
        private long taskId;
        private long userId;
        private int jobTrainingType;
        /**
         * Kept as text so the sentinel "-1" can be recognised and blanked before sending.
         */
        private String value;

        /**
         * The value must not be null, because onPreExecute calls equalsIgnoreCase on it.
         */
        public SetScoreTask(long academyId, int jobTrainingId, long userId, int taskId, String value, int jobTrainingType, ResultCallback<String, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.value = value;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=setScore&page=jobTrainings";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    callback.onSuccess(this, JobTrainingResponseParser.getStatus(data));
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // "-1" is sent as an empty string, any other value unchanged; for example "85" goes as
            // "85" and "-1" goes as "".
            params.put("value", value.equalsIgnoreCase("-1") ? "" : value);
            params.put("jtType", String.valueOf(jobTrainingType));
        }
    }

    /**
     * Posts a text comment for one task and reports the reply's status string through the
     * callback.
     */
    public static class SaveCommentTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<String, Object> callback;
        private long academyId;
        private long jobTrainingId;
        private long taskId;
        private long userId;
        private int jobTrainingType;
        private String comment;

        /**
         * The argument order differs from SetScoreTask: the comment comes before userId here.
         */
        public SaveCommentTask(long academyId, int jobTrainingId, int taskId, String comment, long userId, int jobTrainingType, ResultCallback<String, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.comment = comment;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=saveComment&page=jobTrainings";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    callback.onSuccess(this, JobTrainingResponseParser.getStatus(data));
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // The comment text is put into the map as given, with no trimming or escaping in this
            // class.
            params.put("comment", comment);
            params.put("jtType", String.valueOf(jobTrainingType));
        }
    }

    /**
     * Registers an already uploaded file as a task's evaluation document and returns the same
     * UploadedFile, updated from the reply, through the callback.
     */
    public static class SaveEvaluationDocumentTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<UploadedFile, Object> callback;
        /**
         * The caller's own object is changed in onPostExecute and passed back, so the caller sees
         * the new note and expiry without a copy.
         */
        private UploadedFile assignment;
        private int jobTrainingType;

        /**
         * Package-private, unlike most constructors here, so only code in this package can start
         * this task.
         */
        SaveEvaluationDocumentTask(UploadedFile assignment, int jobTrainingType, ResultCallback<UploadedFile, Object> callback) {
            this.callback = callback;
            this.assignment = assignment;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=saveEvaluationDocument&page=jobTrainings";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {

                    // The note is set from data.date and the expiry from data.timestamp; for a
                    // reply {"data":{"date":"Mon","timestamp":1700}} the note becomes "Mon" and
                    // the expiry 1700, while a reply without them gives "" and 0.
                    assignment.setNote(getDate(data));
                    assignment.setExpiresAt(getTimestamp((data)));
                    callback.onSuccess(this, assignment);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The ids for the request are read from the file object: acadId from getCreatedAt, jid
            // from getType, userId from getModifiedAt and tid from getVersion, so the UploadedFile
            // must carry those ids in these fields before the task runs.
            params.put("acadId", String.valueOf(assignment.getCreatedAt()));
            params.put("jid", String.valueOf(assignment.getType()));
            params.put("userId", String.valueOf(assignment.getModifiedAt()));
            params.put("tid", String.valueOf(assignment.getVersion()));
            // The stored file name and the original name are sent separately, so the server
            // receives both the stored key and the name the user saw.
            params.put("filename", assignment.getFileName());
            params.put("original", assignment.getOriginalName());
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }

    /**
     * Deletes a task's evaluation document and returns a StatusResponse parsed from the reply.
     */
    public static class DeleteEvaluationDocumentTask extends AsyncTask<String, String, StatusResponse> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<StatusResponse, Object> callback;
        private long academyId;
        private long taskId;
        private long jobTrainingId;
        private long userId;
        private int jobTrainingType;
        /**
         * Used only as the second argument to StatusResponse.parse and never sent to the server.
         */
        private int resultType;

        public DeleteEvaluationDocumentTask(long academyId, int jobTrainingId, long userId, int taskId, int resultType, int jobTrainingType, ResultCallback<StatusResponse, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.resultType = resultType;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }



        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=deleteEvaluationDocument&page=jobTrainings";
            // Parsing happens on the background thread, so onPostExecute only checks the parsed
            // object for null.
            return StatusResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true), resultType);
        }

        @Override
        protected void onPostExecute(StatusResponse data) {
            super.onPostExecute(data);
            try {
                // A null result covers both a failed request and a reply StatusResponse.parse
                // could not read; both reach onError with a null error.
                if (data != null) {
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }


    /**
     * Marks a task done or undone from the trainer side, with an optional score, and returns a
     * TaskDetail parsed from the reply and tagged with the score choice.
     */
    public static class MarkTaskAsTrainerTask extends AsyncTask<String, String, TaskDetail> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<TaskDetail, Object> callback;
        private long academyId;
        private long jobTrainingId;
        private long userId;
        private long taskId;
        private int jobTrainingType;
        private int score;
        /**
         * Sent as "true" or "false" under the "value" key.
         */
        private boolean value;
        /**
         * Passed only to TaskDetail.parse and not sent to the server.
         */
        private int evaluationType;

        /**
         * Package-private, unlike the matching student task, so only this package can create it.
         */
        MarkTaskAsTrainerTask(long academyId, int jobTrainingId, long userId, int taskId, boolean value, int score, int evaluationType, int jobTrainingType, ResultCallback<TaskDetail, Object> callback) {
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.userId = userId;
            this.taskId = taskId;
            this.score = score;
            this.callback = callback;
            this.value = value;
            this.evaluationType = evaluationType;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected TaskDetail doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=postMarkTaskAsTrainer&page=jobTrainings";
            return TaskDetail.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true), evaluationType);
        }

        @Override
        protected void onPostExecute(TaskDetail data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    // a score of -1 means no score was given
                    if (score == -1) {
                        // Code 1 tells the receiver no score accompanies this result; code 2 tells
                        // it a score was sent and stored in the count.
                        data.setCode(1);
                    } else {
                        data.setCode(2);
                        // For score 80 the result gets code 2 and count 80; with score -1 the
                        // count is left as TaskDetail.parse set it.
                        data.setCount(score);
                    }
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // String.valueOf on a boolean gives the lowercase words "true" or "false".
            params.put("value", String.valueOf(value));
            // The "score" key is left out entirely for -1, so the server gets no score field
            // rather than "-1".
            if (score != -1) {
                params.put("score", String.valueOf(score));
            }
            params.put("jtType", String.valueOf(jobTrainingType));


        }
    }

    /**
     * Same request as the trainer task but for the student action; it differs in how the count on
     * the result is set.
     */
    public static class MarkTaskAsStudentTask extends AsyncTask<String, String, TaskDetail> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<TaskDetail, Object> callback;
        private long academyId;
        private long jobTrainingId;
        private long userId;
        private long taskId;
        private int jobTrainingType;
        private int score;
        private boolean value;
        private int evaluationType;

        /**
         * Public, unlike MarkTaskAsTrainerTask, with the same argument order.
         */
        public MarkTaskAsStudentTask(long academyId, int jobTrainingId, long userId, int taskId, boolean value, int score, int evaluationType, int jobTrainingType, ResultCallback<TaskDetail, Object> callback) {
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.userId = userId;
            this.taskId = taskId;
            this.score = score;
            this.callback = callback;
            this.value = value;
            this.evaluationType = evaluationType;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected TaskDetail doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=postMarkTaskAsStudent&page=jobTrainings";
            return TaskDetail.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true), evaluationType);
        }

        @Override
        protected void onPostExecute(TaskDetail data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    // a score of -1 means no score was given
                    if (score == -1) {
                        data.setCode(1);
                    } else {
                        data.setCode(2);
                    }
                    // The count is set outside the branch, so with score -1 the result carries
                    // code 1 and count -1; with score 70 it carries code 2 and count 70.
                    data.setCount(score);
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // The boolean goes out as "true" or "false", the same as in the trainer task.
            params.put("value", String.valueOf(value));
            if (score != -1) {
                params.put("score", String.valueOf(score));
            }
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }

    /**
     * Registers an uploaded file as the user's home assignment for a task and returns the same
     * UploadedFile, updated with completion details from the reply.
     */
    public static class SaveHomeAssignmentTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<UploadedFile, Object> callback;
        private UploadedFile assignment;
        private int jobTrainingType;

        public SaveHomeAssignmentTask(UploadedFile assignment, int jobTrainingType, ResultCallback<UploadedFile, Object> callback) {
            this.callback = callback;
            this.jobTrainingType = jobTrainingType;
            this.assignment = assignment;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=saveHomeAssignment&page=jobTrainings";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {

                    // Unlike the evaluation and revised tasks, the note and expiry come from
                    // data.task.completed, by way of getCompletedDetail and getCompletedValue; a
                    // reply without that path leaves the note "" and the expiry 0, and unreadable
                    // JSON gives a null note and expiry 0.
                    assignment.setNote(getCompletedDetail(data));
                    assignment.setExpiresAt(getCompletedValue((data)));
                    callback.onSuccess(this, assignment);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The ids come from the file's getters as in SaveEvaluationDocumentTask: getCreatedAt,
            // getType, getModifiedAt and getVersion feed acadId, jid, userId and tid.
            params.put("acadId", String.valueOf(assignment.getCreatedAt()));
            params.put("jid", String.valueOf(assignment.getType()));
            params.put("userId", String.valueOf(assignment.getModifiedAt()));
            params.put("tid", String.valueOf(assignment.getVersion()));
            params.put("filename", assignment.getFileName());
            params.put("original", assignment.getOriginalName());
            params.put("jtType", String.valueOf(jobTrainingType));
        }
    }

    /**
     * Registers an uploaded file as a revised home assignment and returns the same UploadedFile
     * with the note and expiry read from data.date and data.timestamp.
     */
    public static class SaveRevisedHomeAssignmentTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<UploadedFile, Object> callback;
        private UploadedFile assignment;
        private int jobTrainingType;

        SaveRevisedHomeAssignmentTask(UploadedFile assignment, int jobTrainingType, ResultCallback<UploadedFile, Object> callback) {
            this.callback = callback;
            this.assignment = assignment;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=saveRevisedHomeAssignment&page=jobTrainings";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    // Reads the flat data.date and data.timestamp fields, the same as the
                    // evaluation task and not the nested completed path that
                    // SaveHomeAssignmentTask uses.
                    assignment.setNote(getDate(data));
                    assignment.setExpiresAt(getTimestamp((data)));
                    callback.onSuccess(this, assignment);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The ids come from the same UploadedFile getters as the other file-saving tasks, so
            // the same field layout is required.
            params.put("acadId", String.valueOf(assignment.getCreatedAt()));
            params.put("jid", String.valueOf(assignment.getType()));
            params.put("userId", String.valueOf(assignment.getModifiedAt()));
            params.put("tid", String.valueOf(assignment.getVersion()));
            params.put("filename", assignment.getFileName());
            params.put("original", assignment.getOriginalName());
            params.put("jtType", String.valueOf(jobTrainingType));
        }
    }

    /**
     * Fetches the user's past home assignments for a job training and returns them as a
     * TraineeTaskList.
     */
    public static class PastAssignmentsTask extends AsyncTask<String, String, TraineeTaskList> {
        /**
         * This is the one task in the class that reports through JobCallback instead of
         * ResultCallback; the two interfaces have the same methods but are distinct types.
         */
        private final JobCallback<TraineeTaskList, Object> callback;
        private int academyId, jobTrainingId, jobTrainingType;
        private long userId;

        /**
         * The constructor takes a raw JobCallback, so the Data type of the callback is not checked
         * when it is passed in.
         */
        public PastAssignmentsTask(JobCallback callback, int academyId, int jobTrainingId, long userId, int jobTrainingType) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected TraineeTaskList doInBackground(String... strings) {
            // This action is requested with page=dashboard, while the other actions in this class
            // use page=jobTrainings.
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getUserPastHomeAssignments&page=dashboard";
            // Passes no form map and sends the fields as a JSON body string; the reply is parsed
            // on the background thread.
            return TraineeTaskList.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequestBody().toString(), true));
        }

        @Override
        protected void onPostExecute(TraineeTaskList data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the JSON body with numeric values, for example
         * {"acadId":5,"jid":9,"userId":12,"jtType":1}.
         */
        private JSONObject buildRequestBody() {
            JSONObject returnObject = new JSONObject();
            try {
                returnObject.put("acadId", academyId);
                returnObject.put("jid", jobTrainingId);
                returnObject.put("userId", userId);
                returnObject.put("jtType", jobTrainingType);
            } catch (JSONException e) {
                // On a JSONException the error is logged and the object built so far is still
                // returned and sent.
                SchooxUtils.logError(e);
            }
            return returnObject;
        }
    }

    /**
     * Deletes the user's home assignment for a task and returns a StatusResponse parsed from the
     * reply.
     */
    public static class DeleteHomeAssignmentTask extends AsyncTask<String, String, StatusResponse> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<StatusResponse, Object> callback;
        private long academyId;
        private long taskId;
        private int resultType;
        private long userId;
        private long jobTrainingId;
        private int jobTrainingType;

        /**
         * The argument order differs from the other delete tasks: userId comes before
         * jobTrainingId here, so callers must follow this signature exactly.
         */
        public DeleteHomeAssignmentTask(long academyId, long userId, int jobTrainingId, int taskId, int resultType, int jobTrainingType, ResultCallback<StatusResponse, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.resultType = resultType;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=deleteHomeAssignment&page=jobTrainings";
            // resultType is handed to StatusResponse.parse and is not part of the request.
            return StatusResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true), resultType);
        }

        @Override
        protected void onPostExecute(StatusResponse data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // The request carries only the ids and job training type; no file name is sent for a
            // delete.
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }

    /**
     * Deletes a revised home assignment; the request fields and reply handling are the same as
     * DeleteHomeAssignmentTask, only the action name differs.
     */
    public static class DeleteRevisedHomeAssignmentTask extends AsyncTask<String, String, StatusResponse> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<StatusResponse, Object> callback;
        private long academyId;
        private long taskId;
        private int resultType;
        private long userId;
        private long jobTrainingId;
        private int jobTrainingType;

        public DeleteRevisedHomeAssignmentTask(long academyId, int jobTrainingId, long userId, int taskId, int resultType, int jobTrainingType, ResultCallback<StatusResponse, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.resultType = resultType;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=deleteRevisedHomeAssignment&page=jobTrainings";
            // Parses the reply on the background thread with the given resultType.
            return StatusResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true), resultType);
        }

        @Override
        protected void onPostExecute(StatusResponse data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }

    /**
     * Deletes one support document of a task, identified by supportDocumentId, and returns a
     * StatusResponse parsed from the reply.
     */
    public static class DeleteSupportDocumentTask extends AsyncTask<String, String, StatusResponse> {
        private HashMap<String, String> params = new HashMap<>();
        /**
         * Not final, unlike the callbacks of the other tasks, though it is only assigned in the
         * constructor.
         */
        private ResultCallback<StatusResponse, Object> callback;
        private long academyId;
        private long taskId;
        private int resultType;
        private long supportDocumentId;
        private long userId;
        private long jobTrainingId;
        private int jobTrainingType;

        public DeleteSupportDocumentTask(long academyId, int jobTrainingId, long userId, int taskId, int resultType, long supportDocumentId, int jobTrainingType, ResultCallback<StatusResponse, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.supportDocumentId = supportDocumentId;
            this.userId = userId;
            this.resultType = resultType;
            this.jobTrainingType = jobTrainingType;
        }



        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=deleteSupportDocument&page=jobTrainings";
            return StatusResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true), resultType);
        }

        @Override
        protected void onPostExecute(StatusResponse data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // The document id goes as decimal text alongside the task ids.
            params.put("supportDocumentId", String.valueOf(supportDocumentId));
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }

    /**
     * Posts free text for a task and returns the reply's status string wrapped in a TextHolder.
     */
    public static class SaveFreeTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<TextHolder, Object> callback;
        private long academyId;
        private long taskId;
        private long jobTrainingId;
        private int jobTrainingType;
        private String text;
        private long userId;

        public SaveFreeTask(long academyId, int jobTrainingId, int taskId, String text, long userId, int jobTrainingType, ResultCallback<TextHolder, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.text = text;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=saveFree&page=jobTrainings";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    // The wrapped status may be a number as text, "" when the reply has no status,
                    // or null when the reply is not valid JSON.
                    callback.onSuccess(this, new TextHolder(JobTrainingResponseParser.getStatus(data)));
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // Sent under the "text" key as given.
            params.put("text", text);
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }

    /**
     * Returns data.date from a raw reply: null for null input or unparseable JSON, "" when data or
     * date is missing, otherwise the value as text.
     */
    public static String getDate(String data) {
        if (data == null)
            return null;
        try {
            JSONObject responseObject = new JSONObject(data);

            // optJSONObject is checked for null first, because "data" may be present but hold a
            // non-object such as an array.
            if (responseObject.has("data") && responseObject.optJSONObject("data") != null && responseObject.optJSONObject("data").has("date")) {
                if (responseObject.optJSONObject("data").optString("date") != null) {
                    // optString converts a non-string value to its text, so {"data":{"date":20}}
                    // gives "20".
                    return responseObject.optJSONObject("data").optString("date", "");
                }
            }
            return "";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns data.timestamp as a long, with 0 for null input, unparseable JSON, or a missing
     * path; the callers store it as the file's expiry.
     */
    private static long getTimestamp(String data) {
        if (data == null)
            return 0;
        try {
            JSONObject responseObject = new JSONObject(data);

            if (responseObject.has("data") && responseObject.optJSONObject("data") != null && responseObject.optJSONObject("data").has("timestamp")) {
                // optLong gives 0 when the value cannot be read as a number, so
                // {"data":{"timestamp":"x"}} also yields 0.
                return responseObject.optJSONObject("data").optLong("timestamp");
            }
        } catch (Exception e) {

        }
        // Reached both after a caught exception and when the path is missing; callers cannot tell
        // these cases apart from a real timestamp of 0.
        return 0;
    }

    /**
     * Follows the same data.task.completed path as getCompletedDetail but returns
     * TaskCompleted.getByStudentTimestamp, with 0 in place of both null and "" for every failure
     * case.
     */
    private static long getCompletedValue(String data) {
        if (data == null)
            return 0;
        try {
            JSONObject responseObject = new JSONObject(data);

            if (responseObject.has("data")
                    && responseObject.optJSONObject("data") != null
                    && responseObject.optJSONObject("data").has("task")
                    && responseObject.optJSONObject("data").optJSONObject("task") != null
                    && responseObject.optJSONObject("data").optJSONObject("task").has("completed")) {
                if (responseObject.optJSONObject("data").optJSONObject("task").optJSONObject("completed") != null) {
                    // Any exception from TaskCompleted.fromJson is caught below and the method
                    // returns 0.
                    TaskCompleted taskCompleted = TaskCompleted.fromJson(responseObject.optJSONObject("data").optJSONObject("task").optJSONObject("completed").toString());
                    return taskCompleted.getByStudentTimestamp();
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Creates a support document for a task from an uploaded file and returns the new
     * TaskAttachment, or one that carries only the server's error message.
     */
    public static class CreateSupportDocumentTask extends AsyncTask<String, String, String> {
        private final ResultCallback<TaskAttachment, Object> callback;
        private UploadedFile assignment;
        private int jobTrainingType;

        /**
         * Package-private, so only code in this package can start it.
         */
        CreateSupportDocumentTask(UploadedFile assignment, int jobTrainingType, ResultCallback<TaskAttachment, Object> callback) {
            this.callback = callback;
            this.assignment = assignment;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=createSupportDocument&page=jobTrainings";
            // Sends the file details as a JSON body instead of a form map.
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequestBody().toString(), true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    // The whole reply is read here on the UI thread, not in doInBackground.
                    JSONObject jsonObject = new JSONObject(data);
                    // getJSONObject throws when "data" is missing or not an object; the catch
                    // below then reports onError.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    TaskAttachment taskAttachment = new TaskAttachment();
                    // Both parts must hold: data.status present and false, and a top-level
                    // non-empty message. For {"data":{"status":false},"message":"Too large"} the
                    // attachment gets only the content type "Too large"; for a false status with
                    // no message the code instead looks for data.supportDocument.
                    if ((dataObject.has("status") && !dataObject.optBoolean("status")) && (jsonObject.has("message") && !jsonObject.optString("message").isEmpty())) {
                        // The message is put into the content type field of an otherwise empty
                        // TaskAttachment, so the receiver has to look there to detect this case.
                        taskAttachment.setContentType(jsonObject.optString("message"));
                    } else {
                        // getJSONObject throws when supportDocument is missing, which ends in
                        // onError rather than onSuccess.
                        taskAttachment = TaskAttachment.fromJson(dataObject.getJSONObject("supportDocument"));
                    }
                    // onSuccess is used for both the real attachment and the message-only
                    // attachment.
                    callback.onSuccess(this, taskAttachment);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private JSONObject buildRequestBody() {
            JSONObject returnObject = new JSONObject();
            try {
                // The ids come from the same UploadedFile getters as the form-based tasks:
                // getCreatedAt for acadId, getType for jid, getVersion for tid and getModifiedAt
                // for userId.
                returnObject.put("acadId", assignment.getCreatedAt());
                returnObject.put("filename", assignment.getFileName());
                returnObject.put("jid", assignment.getType());
                returnObject.put("original", assignment.getOriginalName());
                // The file size is included here, unlike the form-based save tasks, which send no
                // size.
                returnObject.put("size", assignment.getFileSize());
                returnObject.put("tid", assignment.getVersion());
                returnObject.put("userId", assignment.getModifiedAt());
                returnObject.put("jtType", jobTrainingType);
            } catch (JSONException e) {
                // A JSONException is logged and the partial body is still sent.
                SchooxUtils.logError(e);
            }
            return returnObject;
        }
    }

    /**
     * Replaces the file behind an existing support document and returns the updated
     * TaskAttachment, handling the reply exactly like CreateSupportDocumentTask.
     */
    public static class UpdateSupportDocumentTask extends AsyncTask<String, String, String> {
        private final ResultCallback<TaskAttachment, Object> callback;
        private UploadedFile assignment;
        private long supportDocumentId;
        private int jobTrainingType;

        UpdateSupportDocumentTask(UploadedFile assignment, long supportDocumentId, int jobTrainingType, ResultCallback<TaskAttachment, Object> callback) {
            this.callback = callback;
            this.assignment = assignment;
            this.supportDocumentId = supportDocumentId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=updateSupportDocument&page=jobTrainings";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildRequestBody().toString(), true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    TaskAttachment taskAttachment = new TaskAttachment();
                    // Same rule as the create task: a false data.status together with a non-empty
                    // top-level message yields a message-only attachment.
                    if ((dataObject.has("status") && !dataObject.optBoolean("status")) && (jsonObject.has("message") && !jsonObject.optString("message").isEmpty())) {
                        taskAttachment.setContentType(jsonObject.optString("message"));
                    } else {
                        // Throws when supportDocument is absent, which sends the task to onError.
                        taskAttachment = TaskAttachment.fromJson(dataObject.getJSONObject("supportDocument"));
                    }
                    callback.onSuccess(this, taskAttachment);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private JSONObject buildRequestBody() {
            JSONObject returnObject = new JSONObject();
            try {
                returnObject.put("acadId", assignment.getCreatedAt());
                returnObject.put("filename", assignment.getFileName());
                returnObject.put("jid", assignment.getType());
                returnObject.put("jtType", jobTrainingType);
                returnObject.put("original", assignment.getOriginalName());
                returnObject.put("size", assignment.getFileSize());
                returnObject.put("tid", assignment.getVersion());
                returnObject.put("userId", assignment.getModifiedAt());
                // The only field that sets this body apart from the create body; it names which
                // document to update.
                returnObject.put("supportDocumentId", supportDocumentId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return returnObject;
        }
    }


    /**
     * Loads the tasks of one user in a job training and returns them as TrainingDetails.
     */
    public static class JobTrainingUserTasksTask extends AsyncTask<String, String, TrainingDetails> {
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<TrainingDetails, Object> callback;
        private long academyId;
        private long jobTrainingId;
        private long userId;
        private int jobTrainingType;

        /**
         * The argument order puts userId before jobTrainingId.
         */
        public JobTrainingUserTasksTask(long academyId, long userId, int jobTrainingId, int jobTrainingType, ResultCallback<TrainingDetails, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected TrainingDetails doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getJobTrainingUserTasks&page=jobTrainings";
            // The reply is parsed on the background thread; a null parse result ends in onError.
            return TrainingDetails.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true));
        }

        @Override
        protected void onPostExecute(TrainingDetails data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jobTrainingId));
            params.put("userId", String.valueOf(userId));
            // No task id is sent, because this request covers all of the user's tasks.
            params.put("jtType", String.valueOf(jobTrainingType));

        }
    }

    /**
     * Records the hours actually spent on a task and passes the raw reply text, not a parsed
     * status, to the callback.
     */
    public static class SetActualTimeSpentTask extends AsyncTask<String, String, String> {
        private final ResultCallback<String, Object> callback;
        private long academyId;
        private int taskId;
        private int jobTrainingId;
        private int jobTrainingType;
        private long userId;
        private String trackingHours;

        /**
         * Unlike the other tasks, the callback is the first constructor argument here.
         */
        public SetActualTimeSpentTask(ResultCallback<String, Object> callback, long academyId, int jobTrainingId, int taskId, String trackingHours, long userId, int jobTrainingType) {
            this.callback = callback;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.trackingHours = trackingHours;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
        }
        @Override
        protected String doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=setActualTimeSpent&page=jobTrainings";
            // Sends a JSON body built on the background thread from the fields.
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, this.buildRequestBody().toString(), true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (data != null) {
                    // The whole reply string is handed over, so the callback does its own parsing.
                    callback.onSuccess(this, data);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private JSONObject buildRequestBody() {
            JSONObject returnObject = new JSONObject();
            try {
                returnObject.put("acadId", this.academyId);
                returnObject.put("jid", this.jobTrainingId);
                returnObject.put("tid", this.taskId);
                // The hours value goes into the body as the string it was given, under the key
                // trackingTrainingHours.
                returnObject.put("trackingTrainingHours", this.trackingHours);
                // userId and jtType are put as strings while acadId, jid and tid are numbers, so
                // the body mixes JSON strings and numbers, for example "userId":"12" next to
                // "tid":3.
                returnObject.put("userId", String.valueOf(this.userId));
                returnObject.put("jtType", String.valueOf(this.jobTrainingType));
            } catch (JSONException e) {
                // A JSONException is logged and the partial body is still sent.
                SchooxUtils.logError(e);
            }

            return returnObject;
        }
    }

    /**
     * Uploads a signature for a task through ApiClient.RequestTask, which holds the callback; this
     * class only supplies the request.
     */
    public static class SaveSignatureTask extends ApiClient.RequestTask {
        private long academyId;
        private long taskId;
        private long jobTrainingId;
        private long userId;
        private int jobTrainingType;
        private String signatureFile;

        /**
         * The callback goes to the superclass constructor, which handles the result, so there is
         * no onPostExecute here.
         */
        public SaveSignatureTask(long academyId, int jobTrainingId, int taskId, long userId, int jobTrainingType, String signatureFile, ApiClient.RequestCallback callback) {
            super(callback);
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.taskId = taskId;
            this.userId = userId;
            this.jobTrainingType = jobTrainingType;
            this.signatureFile = signatureFile;
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                String url = SchooxUtils.mobileApiUrl + "/ajax/ojt/actions.php?action=saveSignature&page=jobTrainings";
                HashMap<String, String> params = new HashMap<>();
                params.put("acadId", String.valueOf(this.academyId));
                // The signature is sent under the "file" key as the string the caller passed.
                params.put("file", this.signatureFile);
                params.put("jid", String.valueOf(this.jobTrainingId));
                params.put("jtType", String.valueOf(this.jobTrainingType));
                params.put("tid", String.valueOf(this.taskId));
                params.put("userId", String.valueOf(this.userId));
                // The reply text is returned as-is for the superclass to deliver.
                return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            } catch (NullPointerException e){
                // Only a NullPointerException is caught; it is logged and null is returned, while
                // other runtime exceptions are not handled here.
                SchooxUtils.logError(e);
                return null;
            }
        }
    }

    /**
     * Loads one page of members of a job training with the given filters and returns a
     * UsersResponse tagged with the paging context.
     */
    public static class JobTrainingUsersTask extends AsyncTask<String, String, UsersResponse> {

        private HashMap<String, String> params = new HashMap<>();
        /**
         * Kept only so it can be attached to the response, letting the receiver know which
         * fragment asked.
         */
        private JobTrainingMembersFragment filter;
        private int jobTrainingId, jobTrainingType, offset, academyId;
        private String unit, aboveUnit, job, searchType, key;
        /**
         * Passed back on the response as its ready flag, so the receiver knows whether to replace
         * or extend the list.
         */
        private boolean clearExisting;
        private final ResultCallback<UsersResponse, Object> callback;

        public JobTrainingUsersTask(JobTrainingMembersFragment filter, int academyId, int jobTrainingId, String unit, String job, String searchType, String aboveUnit, int offset, String key, boolean clearExisting, int jobTrainingType, ResultCallback<UsersResponse, Object> callback) {
            this.filter = filter;
            this.academyId = academyId;
            this.jobTrainingId = jobTrainingId;
            this.unit = unit;
            this.job = job;
            this.searchType = searchType;
            this.aboveUnit = aboveUnit;
            this.offset = offset;
            this.key = key;
            this.clearExisting = clearExisting;
            this.callback = callback;
            this.jobTrainingType = jobTrainingType;
        }

        @Override
        protected UsersResponse doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getJobTrainingUsers&page=jobTrainings";
            this.params.put("acadId", String.valueOf(this.academyId));
            this.params.put("jid", String.valueOf(this.jobTrainingId));
            // The offset is sent as text and also copied onto the response, so a request with
            // offset 20 comes back with count 20.
            this.params.put("offset", String.valueOf(this.offset));
            this.params.put("sType", this.searchType);
            this.params.put("sAboveUnit", this.aboveUnit);
            this.params.put("sUnit", this.unit);
            this.params.put("sJob", this.job);
            // String filters and the key are put as given; a null value goes into the map as null.
            this.params.put("key", this.key);
            this.params.put("jtType", String.valueOf(this.jobTrainingType));
            return UsersResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true));
        }

        @Override
        protected void onPostExecute(UsersResponse mainResponse) {
            super.onPostExecute(mainResponse);
            try {
                if (mainResponse != null) {
                    // The fragment, offset and clear flag are set on the response before the
                    // callback, so the receiver gets the page data and its context together.
                    mainResponse.setFragment(this.filter);
                    mainResponse.setCount(this.offset);
                    mainResponse.setReady(this.clearExisting);
                    callback.onSuccess(this, mainResponse);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Registers an already stored file with the upload endpoint and returns an UploadedFile built
     * from the reply and the ids passed in.
     */
    public static class SaveFilesTask extends AsyncTask<String, String, UploadedFile> {
        /**
         * Unlike the other tasks, this uses the common upload endpoint instead of the ojt actions
         * endpoint.
         */
        private String url = SchooxUtils.mobileApiUrl + "common/upload/savefiles.php";
        private HashMap<String, String> params = new HashMap<>();
        private final ResultCallback<UploadedFile, Object> callback;
        private long academyId;
        private int sourceId;
        private String fileKey;
        private String fileName;
        private long userId;
        private int fileSize;
        private int secondarySourceId;
        private String mimeType;
        private String documentName;
        /**
         * Public and read in onPreExecute, so a caller can change it after construction and before
         * execute.
         */
        public String source;

        /**
         * The task id becomes the secondary source and the job training id the primary source,
         * which are sent as sourceId2 and sourceId.
         */
        public SaveFilesTask(long academyId, int taskId, long userId, int jobTrainingId, String fileName, String fileKey, int fileSize, String mimeType, String documentName, String source, ResultCallback<UploadedFile, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.secondarySourceId = taskId;
            this.sourceId = jobTrainingId;
            this.fileName = fileName;
            this.fileKey = fileKey;
            this.fileSize = fileSize;
            this.mimeType = mimeType;
            this.userId = userId;
            this.documentName = documentName;
            this.source = source;
        }

        @Override
        protected UploadedFile doInBackground(String... strings) {
            // UploadedFile.fromJson receives the raw reply together with the document name and the
            // academy, user, task and job training ids, so the file object comes back carrying
            // those ids.
            return UploadedFile.fromJson(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), this.url, 1, this.params, null, true), this.documentName, this.academyId, this.userId, this.secondarySourceId, this.sourceId);
        }

        @Override
        protected void onPostExecute(UploadedFile mainResponse) {
            super.onPostExecute(mainResponse);
            try {
                if (mainResponse != null) {
                    callback.onSuccess(this, mainResponse);
                } else {
                    callback.onError(this, null);
                }
            } catch (Exception e) {
                callback.onError(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The job training id is sent as sourceId and the task id as sourceId2.
            params.put("sourceId", String.valueOf(sourceId));
            params.put("sourceId2", String.valueOf(secondarySourceId));
            params.put("source", source);
            // The files[0][...] keys describe a single file, so one task registers exactly one
            // file.
            params.put("files[0][key]", fileKey);
            params.put("files[0][filename]", fileName);
            params.put("files[0][size]", String.valueOf(fileSize));
            params.put("files[0][mimetype]", mimeType);
            // The original path repeats the file name.
            params.put("files[0][originalPath]", String.valueOf(fileName));
            params.put("files[0][source]", "local_file_system");
            params.put(" files[0][status]", "Stored");
            params.put("files[0][container]", "files.storage.example");

        }
    }

    /**
     * Callback with the same three methods as ResultCallback, each receiving the task that
     * finished; only PastAssignmentsTask reports through it.
     */
    public interface JobCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);

        void onError(AsyncTask task, Error e);

        void onCancel(AsyncTask task);
    }

    /**
     * Callback used by most tasks here: onSuccess with the parsed result, onError with a null
     * error on a null reply or any exception, and onCancel when the task was cancelled.
     */
    public interface ResultCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);

        void onError(AsyncTask task, Error e);

        void onCancel(AsyncTask task);
    }

}
