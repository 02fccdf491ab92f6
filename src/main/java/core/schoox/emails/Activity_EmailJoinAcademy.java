/*
 * Handles an academy join invitation from an email link. restoreFromUri reads linker, email, a
 * yammer flag and acadId. loadContent sends them to the server through JoinInvitationVerifier,
 * which stores the returned user id and calls openTarget only for a valid invitation. openTarget
 * compares that id with the signed-in user. A match opens Activity_JoinAcademy. A different
 * signed-in user has their stored data cleared before the app restarts in join mode with the
 * invited email, and with no signed-in user the same join restart happens directly.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.HomeNavigator;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EmailJoinAcademy extends Activity_EmailBase {

    private String linker;
    /**
     * Kept as the raw string from the link and passed unparsed to both the verify request and the
     * join screen.
     */
    private String acadId;
    private boolean yammer;
    private String email;
    /**
     * Set only by JoinInvitationVerifier from "user_id"; openTarget treats 0 as no account for
     * this invitation.
     */
    private long userId;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putString("linker", linker);
        bundle.putString("email", email);
        bundle.putBoolean("yammer", yammer);
        bundle.putString("acadId", acadId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle bundle) {
        SchooxUtils.setSessionBundle(bundle);
    }

    @Override
    protected void loadContent() {
        // The verifier takes copies of the current field values when it is created, so the request
        // reflects the state at this call.
        new JoinInvitationVerifier(linker, email, acadId).execute();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("linker", linker);
        savedInstanceState.putString("email", email);
        savedInstanceState.putBoolean("yammer", yammer);
        savedInstanceState.putString("acadId", acadId);
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        // The server returned a user id of 0, so the invitation cannot be linked to an account.
        if (userId == 0) {
            showErrorDialog(SchooxUtils.translate("You need to have a valid account to accept this invitation"));
        } else if (getAuthPreferences().getString("userid", null) != null) {
            // Preferences hold the id as a string, so it is compared with the Long.toString form;
            // for example, 42 becomes "42".
            if (getAuthPreferences().getString("userid", "").equals(Long.toString(userId))) {
                Intent intent = new Intent(Activity_EmailJoinAcademy.this, Activity_JoinAcademy.class);
                Bundle bundle = new Bundle();
                bundle.putString("acad_id", acadId);
                bundle.putString("linker", linker);
                intent.putExtras(bundle);
                if (super.buildArguments().getBoolean("retry")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
            } else {
                // The launch arguments are recorded before the stored user data is cleared below.
                trackLaunch(buildArguments());
                SchooxUtils.clearUserData(this);

                Bundle bundle = new Bundle();
                bundle.putBoolean("join_academy", true);
                bundle.putString("join_academy_email", email);
                // Both this branch and the no-user branch start the app from the application
                // context with the join flag and the invited email, then close this screen.
                HomeNavigator.startFromApplication(Application_Schoox.getInstance(), bundle);
                finish();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("join_academy", true);
            bundle.putString("join_academy_email", email);
            HomeNavigator.startFromApplication(Application_Schoox.getInstance(), bundle);
            finish();
        }
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        linker = savedInstanceState.getString("linker");
        email = savedInstanceState.getString("email");
        yammer = savedInstanceState.getBoolean("yammer");
        acadId = savedInstanceState.getString("acadId");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        linker = uri.getQueryParameter("linker");
        email = uri.getQueryParameter("email_signup");
        try {
            // A missing yammer parameter throws on equals. The exception is logged, and yammer
            // keeps its previous value, which is false on a fresh instance.
            yammer = uri.getQueryParameter("yammer").equals("1");
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        acadId = uri.getQueryParameter("acadId");
    }

    private class JoinInvitationVerifier extends AsyncTask<Void, Void, JSONObject> {

        private final String linker;
        private final String email;
        private final String acadId;

        public JoinInvitationVerifier(String linker, String email, String acadId) {
            this.linker = linker;
            this.email = email;
            this.acadId = acadId;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Each value goes through Uri.encode, so characters such as "+" or "@" in an email
            // become "%2B" and "%40" and cannot break the query string.
            String url = SchooxUtils.mobileApiUrl + "mobile.php?action=verify_join_invitation&email=" + Uri.encode(email) + "&linker=" + Uri.encode(linker) + "&acadId=" + Uri.encode(acadId);

            try {
                String response = getCourseParser().fetch(url);
                if (response != null) {
                    return new JSONObject(response);
                }
            } catch (JSONException e) {
                /* ignored */
            }
            // A null response or unparseable JSON returns null. onPostExecute then offers a retry
            // when offline and shows the generic snackbar otherwise.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Activity_EmailJoinAcademy activity = Activity_EmailJoinAcademy.this;

            if (result != null) {
                try {
                    // A missing "is_valid" or "user_id" throws JSONException and ends in the
                    // generic snackbar instead of openTarget.
                    boolean status = result.getBoolean("is_valid");

                    if (status) {
                        userId = result.getLong("user_id");
                        openTarget();
                    } else {
                        showErrorDialog(SchooxUtils.translate("This is an invalid invitation. Please contact your employer."));
                    }
                } catch (JSONException ignored) {
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
                    this.cancel(true);
                }
            } else {
                if (!SchooxUtils.hasNetwork(activity)) {
                    showRetryDialog();
                } else {
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
                }
            }
        }
    }
}
