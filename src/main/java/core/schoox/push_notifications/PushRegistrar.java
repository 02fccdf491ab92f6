/*
 * Registers and unregisters this device's push token with the backend and keeps copies of what was
 * registered in two preference files. register sends the token with an environment parameter
 * derived from the brand index and the app's version name, then stores version, user and token in
 * the auth prefs and token plus version code in the push prefs. UnregisterTask reads those stored
 * values back, asks the backend to unregister, clears them and deletes the Firebase instance id on
 * success, and revokes the JWT pair captured when the task was created.
 */
package core.schoox.push_notifications;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.io.IOException;

public class PushRegistrar {
    private Application application;
    private PackageInfo packageInfo;
    private SharedPreferences prefs;

    /**
     * packageInfo stays null if the app's own package lookup fails; register reads its
     * versionName, so it depends on this succeeding.
     */
    public PushRegistrar(Application application) {
        this.application = application;
        prefs = application.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);

        try {
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            packageInfo = null;
        }
    }

    /**
     * Rethrows the checked lookup failure as a RuntimeException so callers need no catch.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Maps the brand index to the query fragment: 0 gives environment=10, 5 gives 13, 6 gives 14,
     * and the other listed indexes keep their own number; 10, 13, 14 or any index past 19 match
     * nothing and return the empty string, so no environment parameter is sent.
     */
    private static String getEnvironmentParam(Context context) {
        String url = "";
        if (SchooxUtils.getBrandIndex(context) == 0) {
            url = "&environment=10";
        } else if (SchooxUtils.getBrandIndex(context) == 1) {
            url = "&environment=1";
        } else if (SchooxUtils.getBrandIndex(context) == 2) {
            url = "&environment=2";
        } else if (SchooxUtils.getBrandIndex(context) == 3) {
            url = "&environment=3";
        } else if (SchooxUtils.getBrandIndex(context) == 4) {
            url = "&environment=4";
        } else if (SchooxUtils.getBrandIndex(context) == 5) {
            url = "&environment=13";
        } else if (SchooxUtils.getBrandIndex(context) == 6) {
            url = "&environment=14";
        } else if (SchooxUtils.getBrandIndex(context) == 7) {
            url = "&environment=7";
        } else if (SchooxUtils.getBrandIndex(context) == 8) {
            url = "&environment=8";
        } else if (SchooxUtils.getBrandIndex(context) == 9) {
            url = "&environment=9";
        } else if (SchooxUtils.getBrandIndex(context) == 11) {
            url = "&environment=11";
        } else if (SchooxUtils.getBrandIndex(context) == 12) {
            url = "&environment=12";
        } else if (SchooxUtils.getBrandIndex(context) == 15) {
            url = "&environment=15";
        } else if (SchooxUtils.getBrandIndex(context) == 16) {
            url = "&environment=16";
        } else if (SchooxUtils.getBrandIndex(context) == 17) {
            url = "&environment=17";
        } else if (SchooxUtils.getBrandIndex(context) == 18) {
            url = "&environment=18";
        }
        else if (SchooxUtils.getBrandIndex(context) == 19) {
            url = "&environment=19";
        }
        return url;
    }

    /**
     * Second store, the "push" file, kept apart from the "schooxAuth" file used for the other
     * copy.
     */
    private static SharedPreferences getPushPrefs(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    public void register(String registrationId) {
        String getUrl = SchooxUtils.mobileApiUrl + "login/mobile_registration.php?action=register" + getEnvironmentParam(application) + "&registrationId=" + registrationId + "&appVersion=" + packageInfo.versionName;
        ApiClient.INSTANCE.getRequest(application, getUrl, true);
        SharedPreferences.Editor editor = prefs.edit();
        // These three auth-pref keys are what UnregisterTask reads back; push_user copies the
        // current userid, or empty if none is stored.
        editor.putString("push_version", packageInfo.versionName);
        editor.putString("push_user", prefs.getString("userid", ""));
        editor.putString("push_ftoken", registrationId);
        editor.apply();

        SharedPreferences.Editor oldEditor = getPushPrefs(application).edit();
        // Same token again in the push file, with the integer version code rather than the version
        // name.
        oldEditor.putString("registration_id", registrationId);
        oldEditor.putInt("appVersion", getVersionCode(application));
        oldEditor.apply();
    }

    public static class UnregisterTask extends AsyncTask<String, Void, Void> {
        // Read when the task is made, before clearUserData clears the auth prefs.
        private final String token = SchooxUtils.getJwtToken(Application_Schoox.getInstance());
        private final String refresh = SchooxUtils.getJwtRefresh(Application_Schoox.getInstance());

        @Override
        protected Void doInBackground(String... params) {
            SchooxUtils.logDebug("UNREGISTED DEVICE");
            // Both values come from what register stored; an empty push_ftoken means there is no
            // registration to undo.
            String version = SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).getString("push_version", "");
            String regId = SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).getString("push_ftoken", "");

            // if nothing is registered, only the tokens are revoked
            if (regId.equals("")) {
                ApiClient.INSTANCE.revokeTokens(token, refresh);
                return null;
            }

            String getUrl = SchooxUtils.mobileApiUrl + "login/mobile_registration.php?action=unregister" + getEnvironmentParam(Application_Schoox.getInstance()) + "&registrationId=" + regId + "&appVersion=" + version;
            // Any non-null response counts as success; only then are the five stored keys cleared
            // and the Firebase instance id deleted, so on a null response they stay as they were.
            if (ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), getUrl, false) != null) {
                // clear preferences
                SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).edit().remove("push_user").commit();
                SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).edit().remove("push_version").commit();
                SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).edit().remove("push_ftoken").commit();

                getPushPrefs(Application_Schoox.getInstance()).edit().remove("registration_id").commit();
                getPushPrefs(Application_Schoox.getInstance()).edit().remove("appVersion").commit();
                try {
                    // deleteInstanceId blocks, so it must stay off the main thread, as it is here
                    // in doInBackground.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    SchooxUtils.logError(e);
                }
            } else {
                SchooxUtils.logDebug("is null");
            }
            // Tokens are revoked whether or not unregistering succeeded, using the values captured
            // at construction.
            ApiClient.INSTANCE.revokeTokens(token, refresh);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
