/*
 * Saves one part of the user's profile on a background task. The caller picks the part through
 * action and supplies the JSON body. The URL adds the current academy and the user id stored in
 * the auth preferences, which is empty when none is stored. On the main thread the reply decides
 * between running onSaved and showing an error.
 */
package core.schoox.profile;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

/**
 * Posts one part of the user's profile (as JSON) to the profile endpoint for the current academy,
 * then runs onSaved; a failed save shows the server's error or a network error.
 */
class ProfileSaveTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private final String action;
    private final JSONObject body;
    private final Runnable onSaved;

    ProfileSaveTask(Activity activity, String action, JSONObject body, Runnable onSaved) {
        this.activity = activity;
        this.action = action;
        this.body = body;
        this.onSaved = onSaved;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=" + action
                + "&acadId=" + Application_Schoox.getInstance().getAcademy().getId()
                + "&userId=" + SchooxUtils.getAuthPrefs(activity).getString("userid", "");
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, body.toString(), true);
    }

    @Override
    protected void onPostExecute(String result) {
        // Nothing runs for an activity that is already closing, onSaved included.
        if (activity.isFinishing())
            return;
        try {
            JSONObject json = new JSONObject(result);
            // Any JSON object without an "error" key counts as saved; its other contents are not
            // checked.
            if (!json.has("error")) {
                onSaved.run();
                return;
            }
            SchooxUtils.showSnackbar(activity, json.optString("error"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(activity);
        }
    }
}
