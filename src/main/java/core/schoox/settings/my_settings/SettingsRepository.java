/*
 * Runs the privacy-settings network calls on AsyncTask and hands results back through LiveData.
 * Each public method creates a new MutableLiveData, starts a task with it and returns it at once;
 * the task posts its result, or null on failure, when it finishes. The two single-value saves and
 * the privacy load post form parameters to the same actions endpoint and differ only by the
 * "action" value, while the birthdate save posts to a separate settings endpoint.
 */
package core.schoox.settings.my_settings;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingsRepository {

    /**
     * Returns an empty LiveData that later receives true, false or null once the background post
     * ends.
     */
    public static LiveData<Boolean> saveAnonymous(long acadId, String val) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        new SaveSettingTask(acadId, val, "saveAnonymous", liveData).execute();
        return liveData;
    }

    public static LiveData<Boolean> saveLeaderboard(long acadId, String val) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        new SaveSettingTask(acadId, val, "saveLeaderboard", liveData).execute();
        return liveData;
    }

    /**
     * Shared task for single-value saves; the action name picks which setting the endpoint
     * changes.
     */
    static class SaveSettingTask extends AsyncTask<String, Void, Boolean> {

        private final MutableLiveData<Boolean> callback;
        private final long acadId;
        private final String action;
        private final String value;
        String endpoint = SchooxUtils.mobileApiUrl+"user/settings/ajax/actions.php";


        SaveSettingTask(long acadId, String val, String action, MutableLiveData<Boolean> callback) {
            this.acadId = acadId;
            this.value = val;
            this.action = action;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            HashMap<String,String> urlParams =  new HashMap<>();
            // With acadId 0 the parameter is left out; acadId 42 sends "acadId"="42".
            if(acadId!=0){
                urlParams.put("acadId",String.valueOf(acadId));
            }
            urlParams.put("action",action);
            urlParams.put("val",value);

            try {
                ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),endpoint, 1, urlParams, null, true);
                // The response body is not read: the result is the sent value parsed with
                // Boolean.parseBoolean, so "true" in any case gives true and "1", "yes" or null
                // give false.
                return Boolean.parseBoolean(value);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                // Null tells observers the post threw, as distinct from a false setting.
                return null;
            }
        }

        protected void onPostExecute(Boolean result) {
            callback.postValue(result);
        }
    }
    /**
     * Posts the birthdate as its long value in decimal and reports the raw response text.
     */
    static class BirthdateSaveTask extends AsyncTask<String, Void, String> {

        private MutableLiveData<String> callback;
        private long birthdate;

        BirthdateSaveTask(MutableLiveData<String> callback, long birthdate) {
            this.callback = callback;
            this.birthdate=birthdate;
        }
        @Override
        protected String doInBackground(String... strings) {

            String res = null;
            try {
                String endPoint = SchooxUtils.mobileApiUrl + "mobile/settings.php?";

                HashMap<String,String> params = new HashMap<>();
                params.put("action", "set_birthdate");
                params.put("birthdate", String.valueOf(birthdate));
                res = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), endPoint, 1, params, null, true);

                // A null or empty response is reported as null, so observers only see non-empty
                // text as a reply.
                if (res != null && !res.equalsIgnoreCase("")) {
                    return res;
                } else
                    return null;
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callback.postValue(s);
        }

        /**
         * Posting null on cancel means observers of birthdateResult still receive a value when the
         * task is cancelled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            callback.postValue(null);
        }
    }

    /**
     * Fetches the privacy settings and parses them into a PrivacySettings tree.
     */
    static class LoadPrivacySettingsTask extends AsyncTask<String, Void, PrivacySettings> {

        private final MutableLiveData<PrivacySettings> callback;
        private final long acadId;
        String endpoint = SchooxUtils.mobileApiUrl+"user/settings/ajax/actions.php";


        LoadPrivacySettingsTask(long acadId, MutableLiveData<PrivacySettings> callback) {
            this.acadId = acadId;
            this.callback = callback;
        }

        @Override
        protected PrivacySettings doInBackground(String... strings) {
            HashMap<String,String> urlParams =  new HashMap<>();
            if(acadId!=0){
                urlParams.put("acadId",String.valueOf(acadId));
            }
            urlParams.put("action","getPrivacySettings");

            try {
                String request = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),endpoint, 1,urlParams,null,true);
                JSONObject object = new JSONObject(request);
                // Text that is not a JSON object, or any other exception, ends in the catch and
                // the callback receives null.
                return PrivacySettings.fromJson(object);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        protected void onPostExecute(PrivacySettings result) {
            callback.postValue(result);
        }
    }

    /**
     * Each call starts its own load, so the ViewModel's switchMap discards the LiveData of any
     * earlier call.
     */
    public static LiveData<PrivacySettings> loadPrivacySettings(long acadId) {
        MutableLiveData<PrivacySettings> liveData = new MutableLiveData<>();
        new LoadPrivacySettingsTask(acadId, liveData).execute();
        return liveData;
    }

}
