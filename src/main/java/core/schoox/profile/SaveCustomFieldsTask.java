/*
 * Posts a user's custom field values to the mobile profile endpoint on a background thread.
 * doInBackground builds the query from the current academy id and userId, serialises customFields
 * into a JSON body and sends it through ApiClient. The response text, or null on any failure, then
 * reaches the EditPermissionsCallback on the main thread.
 */
package core.schoox.profile;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SaveCustomFieldsTask extends AsyncTask<String, Void, String> {

    private EditPermissionsCallback callback;
    private String userId;
    private List<ProfileInfo> customFields;

    SaveCustomFieldsTask(EditPermissionsCallback callback, String userId, List<ProfileInfo> customFields) {
        this.userId = userId;
        this.callback = callback;
        this.customFields = customFields;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            int acadId = Application_Schoox.getInstance()
                    .getAcademy()
                    .getId();
            // version=2 is fixed in the query; if getAcademy() returns null, the
            // NullPointerException is caught below and the task yields null.
            String mobileCenterUrl = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=save_custom_fields&acadId=" + acadId +
                    "&version=2&userId=" + userId;
            JSONObject dataObj = new JSONObject();
            JSONObject customObj;
            JSONArray customFieldsArray = new JSONArray();
            try {
                // A null or empty list leaves dataObj as {} with no customFields key, and that is
                // still posted; a visible field with id 12 becomes {"id":"12","value":<its
                // getBio()>,"ultipro":"1"}, with "0" when it is not visible.
                if (customFields != null
                        && customFields.size() > 0) {
                    for (int i = 0; i < customFields.size(); i++) {
                        customObj = new JSONObject();
                        customObj.put("id", String.valueOf(customFields.get(i)
                                .getId()));
                        customObj.put("value", customFields.get(i)
                                .getBio());
                        customObj.put("ultipro", customFields.get(i)
                                .isVisible() ? "1" : "0");
                        customFieldsArray.put(customObj);
                    }
                    dataObj.put("customFields", customFieldsArray);
                }
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                return null;
            }
            String userInfo = ApiClient.INSTANCE
                    .postRequest(Application_Schoox.getInstance(), mobileCenterUrl, 0, null, dataObj.toString(), true);
            // An empty body is reported as null, the same as a failed request.
            if (userInfo == null || userInfo.equalsIgnoreCase("")) {
                return null;
            }
            return userInfo;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String userInfo) {
        if (callback != null) {
            // Whatever doInBackground returned, either the response text or null, is passed to
            // onPermissionsError.
            callback.onPermissionsError(userInfo);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            // AsyncTask skips onPostExecute after a cancel, so the callback receives null from
            // here instead.
            callback.onPermissionsError(null);
        }
        super.onCancelled();
    }
}
