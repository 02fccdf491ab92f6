/*
 * Shows the app version and a support track id. The id is cached in authPrefs under ulti_track_id;
 * when that value is empty, onCreate starts TrackSupportTask, which asks the track endpoint for an
 * id, then stores and shows it or shows an error text. Only a reply carrying an id is stored, so a
 * failed attempt is tried again the next time the screen is created.
 */
package core.schoox.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_UltiSupport extends SchooxActivity {

    /**
     * Filled in onCreate before the task starts, and read by the task to build its debug string.
     */
    private String appVersionName;
    private String appVersionCode;
    private TextView trackIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_ulti_support);
        setToolbarTitle(getString(StringIds.ulti_support_title));


        TextView version = (TextView) findViewById(ViewIds.version_text);

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = "" + pinfo.versionName;
            // On a failed package lookup both values become empty strings, so the version label
            // and the debug string can still be built.
            appVersionCode = Integer.toString(pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            appVersionName = "";
            appVersionCode = "";
        }

        version.setText(getString(StringIds.version_label) + ":\n" + appVersionName);

        TextView contactUs = (TextView) findViewById(ViewIds.contact_us_text);

        trackIdView = (TextView) findViewById(ViewIds.track_id_text);

        TextView supportCodeText = (TextView) findViewById(ViewIds.support_code_text);

        // A cached id is shown as is and no request is made; an empty one triggers a fetch.
        if (SchooxUtils.authPrefs.getString("ulti_track_id", "").equals("")) {
            new TrackSupportTask().execute();
        } else {
            trackIdView.setText(SchooxUtils.authPrefs.getString("ulti_track_id", ""));
        }

    }

    // Handles the toolbar home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        // Home is handled by going back, yet the superclass still receives the event and supplies
        // the return value.
        return super.onOptionsItemSelected(item);
    }


    private class TrackSupportTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... text) {

            // Joins device and app details into one string, e.g. Android 13_Maker Product
            // Model_App Version 2.1_45, sent as the debugInfo query value.
            String calling = "Android " + Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + " " +
                    Build.PRODUCT + " " + Build.MODEL + "_App Version " + appVersionName + "_" + appVersionCode;
            String code = SchooxUtils.authPrefs.getString("ulti_device_code", "");
            String requestUrl;
            // A missing userid reads as 0, so it is treated the same as a logged-out state.
            if (SchooxUtils.authPrefs.getString("userid", "0").equals("0")) {
                //no user id stored, so we are not logged in: call the closeTrack api to get a track
                requestUrl = SchooxUtils.mobileApiUrl + "mobile/track/track.php?action=closeTrack&udid=" + code + "&debugInfo=" + calling + "&userId=" + SchooxUtils.authPrefs.getString("userid", "");
                return ApiClient.INSTANCE.executeGet(Activity_UltiSupport.this, requestUrl, false);
            } else {
                //a user id is stored, so we are logged in: call the openTrack api to get a track
                requestUrl = SchooxUtils.mobileApiUrl + "mobile/track/track.php?action=openTrack&udid=" + code + "&debugInfo=" + calling + "&userId=" + SchooxUtils.authPrefs.getString("userid", "");
                return ApiClient.INSTANCE.executeGet(Activity_UltiSupport.this, requestUrl, true);
            }

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject resultJson = new JSONObject(result == null ? "" : result);
                JSONObject json = new JSONObject(result);
                // Only a reply carrying trackId is stored; a reply without it, or a body that
                // isn't valid JSON, shows the error text and leaves the cache empty.
                if (json.has("trackId")) {
                    SchooxUtils.authPrefs.edit().putString("ulti_track_id", resultJson.optString("trackId")).apply();
                    trackIdView.setText(SchooxUtils.authPrefs.getString("ulti_track_id", ""));
                } else {
                    trackIdView.setText("Error getting support code");
                }
            } catch (JSONException e) {
                trackIdView.setText("Error getting support code");

            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so a waiting message stands in the id's
            // place.
            trackIdView.setText("Getting support code");
        }
    }

}
