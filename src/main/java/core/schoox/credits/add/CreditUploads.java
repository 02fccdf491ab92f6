/*
 * Runs the two add-credits network calls off the main thread. Each outcome is reported through a
 * fresh MutableLiveData returned to the caller. Each static entry point builds a task, starts it
 * with execute, and returns its LiveData at once, before any value exists. Each task fills its
 * POST parameters in onPreExecute, sends them through ApiClient.postRequest in doInBackground, and
 * parses the JSON reply there. It then posts the parsed value, or null on a failed parse or on
 * cancellation, from onPostExecute or onCancelled, so observers see null for both failure and
 * cancellation.
 */
package core.schoox.credits.add;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditUploads {

    /**
     * The result LiveData is created inside the constructor argument list and returned unchanged;
     * it stays empty until the task finishes or is cancelled.
     */
    public static LiveData<Integer> uploadCredits(long academyId, long userId, String typeId, String source, int credits,
                                                  String earnedAt, String filename, String original, double size) {
        MutableLiveData<Integer> result;
        new UploadCreditsTask(academyId, userId,
                typeId,
                source,
                credits,
                earnedAt,
                filename,
                original,
                size, result = new MutableLiveData<>()).execute();
        return result;
    }

    /**
     * Returns the stored file name reported by the server, or null when the reply cannot be used.
     */
    public static LiveData<String> uploadFile(String filename, String key, String extension) {
        MutableLiveData<String> result;
        new SaveFilesTask(filename, key, extension, result = new MutableLiveData<>()).execute();
        return result;
    }

    /**
     * Registers an uploaded file with the server and yields the filename of the first stored entry
     * in the reply.
     */
    private static class SaveFilesTask extends AsyncTask<Void, Void, String> {
        private String url;
        private String filename;
        private String key;
        private String extension;
        private HashMap<String, String> params;
        private MutableLiveData<String> callback;
        /**
         * Public, static and mutable: every SaveFilesTask sends this value as "source", so
         * changing it affects all later uploads.
         */
        public static String source = "customCredit";

        public SaveFilesTask(String filename, String key, String extension, MutableLiveData<String> callback) {
            this.url = SchooxUtils.mobileApiUrl + "common/upload/savefiles.php";
            this.params = new HashMap<>();
            this.filename = filename;
            this.key = key;
            this.extension = extension;
            this.callback = callback;
        }


        @Override
        protected String doInBackground(Void... params) {
            // Sends the field this.params filled in onPreExecute. The varargs parameter of the
            // same name shadows it and is empty here, because execute is called without arguments.
            final String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true);
            try {
                JSONObject json = new JSONObject(response);
                JSONArray src = json.optJSONArray("src");
                // Only the first "src" entry is read. A missing array or a missing first entry
                // returns null, while an entry without "filename" returns "", because optString
                // defaults to an empty string.
                JSONObject first = src == null ? null : src.optJSONObject(0);
                return first == null ? null : first.optString("filename");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground, so the value reaches observers in
            // order with other main-thread updates.
            callback.postValue(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            callback.postValue(null);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Parameters are filled here, on the main thread before doInBackground runs, so the
            // request sent in the background already contains them.
            params.put("files[0][container]", "files.storage.example");
            params.put("files[0][extension]", extension);
            params.put("files[0][filename]", filename);
            params.put("files[0][key]", key);
            // The original path is sent as the same value as the filename.
            params.put("files[0][originalPath]", filename);
            params.put(" files[0][status]", "Stored");
            params.put("source", source);
        }
    }

    /**
     * Submits one credit record and yields the number of entries in the reply's "requests" list,
     * or null on failure.
     */
    private static class UploadCreditsTask extends AsyncTask<Void, Void, Integer> {

        private String url;
        private HashMap<String, String> params;
        private MutableLiveData<Integer> callback;
        private long academyId;
        private long userId;
        private String typeId;
        private String source;
        private int credits;
        private String earnedAt;
        private String filename;
        private String original;
        private double size;
        /**
         * Public, static and mutable; sent as "action" by every UploadCreditsTask.
         */
        public static String uploadAction = "uploadUserCredits";

        public UploadCreditsTask(long academyId, long userId,
                                 String typeId,
                                 String source,
                                 int credits,
                                 String earnedAt,
                                 String filename,
                                 String original, double size, MutableLiveData<Integer> callback) {
            this.url = SchooxUtils.mobileApiUrl + "profile/ajax/actions.php";
            this.params = new HashMap<>();
            this.academyId = academyId;
            this.userId = userId;
            this.typeId = typeId;
            this.source = source;
            this.credits = credits;
            this.earnedAt = earnedAt;
            this.filename = filename;
            this.original = original;
            this.size = size;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Numbers are sent as decimal strings, e.g. credits 5 becomes "5" and academyId 12
            // becomes "12".
            params.put("academyId", String.valueOf(academyId));
            params.put("action", uploadAction);
            params.put("userId", String.valueOf(userId));
            params.put("typeId", typeId);
            params.put("source", source);
            params.put("credits", String.valueOf(credits));
            params.put("earnedAt", earnedAt);

            // Optional fields are sent only when present: a null or empty filename or original is
            // skipped, and size is sent only above 0, e.g. 12.5 goes out as "12.5".
            if (!TextUtils.isEmpty(filename))
                params.put("filename", filename);
            if (!TextUtils.isEmpty(original))
                params.put("original", original);
            if (size > 0)
                params.put("size", String.valueOf(size));
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            final String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            try {
                JSONObject json = new JSONObject(response);
                // A missing "status" defaults to 1, so only an explicit 0 counts as success, and
                // any other status returns null.
                int status = json.optInt("status", 1);
                if (status == 0) {
                    // Status 0 without a "data" object is treated as an absent "requests" list.
                    JSONObject data = json.optJSONObject("data");
                    JSONArray array = data == null ? null : data.optJSONArray("requests");
                    // For example, {"status":0,"data":{"requests":[a,b]}} gives 2. A "data" object
                    // without "requests" gives 0, so 0 means success with nothing listed, while
                    // null means failure.
                    return array == null ? 0 : array.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Posts the count, or null on failure, to the LiveData returned by uploadCredits.
            callback.postValue(integer);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task reports null, the same value as a failed request.
            callback.postValue(null);
        }
    }
}
