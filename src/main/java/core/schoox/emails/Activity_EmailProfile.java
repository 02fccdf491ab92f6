/*
 * Opens a user's profile from an email link after asking the server whether that profile may be
 * viewed. restoreFromUri reads acadId and user, and loadContent checks the academy before running
 * ProfilePermissionChecker. The checker reads names and photo from data.userData in the response
 * and then calls openTarget. openTarget starts Activity_Profile only when the current academy
 * allows profile access, and finishes either way. A null or unparseable response shows a network
 * error instead of opening anything.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.profile.Activity_Profile;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class Activity_EmailProfile extends Activity_EmailBase {

    /**
     * -1 when the link's user is missing or not a number; loadContent still sends that value in
     * the permission request.
     */
    private long userId;
    private int acadId;
    private String photo;
    private String lastName;
    private String firstName;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("acadId", acadId);
        bundle.putLong("user", userId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle bundle) {
        SchooxUtils.setConfigBundle(bundle);
    }

    @Override
    protected void loadContent() {
        if (!checkAcademy(acadId)) {
            return;
        }
        new ProfilePermissionChecker(userId, acadId).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
        outState.putLong("user", userId);

    }

    @Override
    protected void openTarget() {
        super.openTarget();

        // When the academy does not allow profile access, no screen starts and the activity simply
        // finishes.
        if (Application_Schoox.getInstance().getAcademy().canAccessProfiles()) {
            Intent intent = new Intent(Activity_EmailProfile.this, Activity_Profile.class);
            intent.putExtra("userId", userId);
            if (super.buildArguments().getBoolean("retry")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
        }

        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);

        acadId = savedInstanceState.getInt("acadId");
        userId = savedInstanceState.getLong("user");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
        try {
            // The user value is parsed as an int and widened to long; a missing or non-numeric
            // value becomes -1.
            userId = Integer.parseInt(uri.getQueryParameter("user"));
        } catch (Exception e) {
            userId = -1;
        }
    }

    protected class ProfilePermissionChecker extends AsyncTask<String, String, String> {

        private String url;

        ProfilePermissionChecker(long userId, int acadId) {
            // The URL is built once from the ids passed in when the checker is created.
            url = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=check_viewing_permission&acadId=" + acadId + "&userId=" + userId;
        }

        @Override
        protected String doInBackground(String... oneStringBecauseVoidDoesNotWork) {
            return ApiClient.INSTANCE.executeGet(Activity_EmailProfile.this, url, true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // A null response shows an error here and stops before parsing.
            if (data == null) {
                SchooxUtils.showNetworkError(Activity_EmailProfile.this);
                return;
            }
            try {
                JSONObject response = new JSONObject(data);
                // A missing "data" or "userData" object throws, which leads to the network error
                // and skips openTarget. Absent name or photo fields become empty strings.
                JSONObject userData = response.getJSONObject("data").getJSONObject("userData");
                firstName = userData.optString("firstname", "");
                lastName = userData.optString("lastname", "");
                photo = userData.optString("photo", "");
                openTarget();
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_EmailProfile.this);
            }
        }
    }

}
