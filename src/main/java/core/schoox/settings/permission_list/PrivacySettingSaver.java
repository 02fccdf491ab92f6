/*
 * Saves one privacy setting on the server off the main thread and returns a LiveData that later
 * carries the outcome. saveSetting starts a SavePrivacySettingTask at once and returns its
 * still-empty LiveData. The task posts the form fields in doInBackground. onPostExecute then
 * publishes true, or null if an exception was thrown.
 */
package core.schoox.settings.permission_list;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class PrivacySettingSaver {

    public static LiveData<Boolean> saveSetting(long acadId, long settingId, String value) {

        final MutableLiveData<Boolean> result = new MutableLiveData<>();

        new SavePrivacySettingTask(acadId, settingId, value, result).execute();
        return result;
    }

    static class SavePrivacySettingTask extends AsyncTask<String, Void, Boolean> {

        String url;
        private final long acadId;
        private final long settingId;
        private final String value;
        private final MutableLiveData<Boolean> result;

        SavePrivacySettingTask(long acadId, long settingId, String value, MutableLiveData<Boolean> result) {
            url = SchooxUtils.mobileApiUrl + "user/settings/ajax/actions.php";
            this.acadId = acadId;
            this.settingId = settingId;
            this.value = value;
            this.result = result;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            HashMap<String, String> params = new HashMap<>();
            // An academy id of 0 is treated as absent, and the field is left out of the request.
            if(acadId != 0) {
                params.put("acadId", String.valueOf(acadId));
            }
            params.put("id", String.valueOf(settingId));
            params.put("val", value);
            params.put("action", "savePrivacySetting");

            try {
                ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
                // The response body is ignored. Any return from postRequest without an exception
                // counts as success.
                return true;
            } catch (Exception e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // Until this runs the LiveData holds no value, so observers see nothing rather than
            // false.
            result.postValue(bool);
        }
    }

}
