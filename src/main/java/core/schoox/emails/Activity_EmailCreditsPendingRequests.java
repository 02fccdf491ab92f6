/*
 * Opens the member-selection screen for pending credit requests from an emailed link, but only
 * after the server confirms that the user's administration menu includes pending credit requests.
 * The academy id comes from the link's "acadId" parameter or from saved state. buildArguments and
 * onSaveInstanceState both write it back under "acadId". loadContent starts AdminMenuTask only
 * when checkAcademy accepts the id. The task's result either opens Activity_SelectMember through
 * openTarget or shows an error dialog.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.adminmenu.AdminMenuPermissions;
import core.schoox.credits.admin_user_list_requests.Activity_SelectMember;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EmailCreditsPendingRequests extends Activity_EmailBase {

    private int academyId;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("acadId", academyId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setExamBundle(arguments);
    }

    @Override
    protected void loadContent() {
        if (checkAcademy(academyId))
            new AdminMenuTask(academyId).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", academyId);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_SelectMember.class);
        Bundle bundle = new Bundle();
        // The id is widened to long and stored as a Serializable, not as the int this activity
        // keeps in its own Bundle.
        bundle.putSerializable("acadId", (long) academyId);
        intent.putExtras(bundle);
        // When the arguments carry "retry", the new screen replaces the whole existing task rather
        // than stacking on top of it.
        if(super.buildArguments().getBoolean("retry"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing here keeps this link-handling screen out of the back stack once the target is
        // open.
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        academyId = savedInstanceState.getInt("acadId");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        try {
            academyId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            // Any failure, including a missing parameter that makes parseInt throw, leaves -1, and
            // checkAcademy decides what follows.
            academyId = -1;
        }
    }

    /**
     * Fetches the academy administration menu and yields null when the body is null, the status is
     * not 1, or the JSON cannot be parsed.
     */
    private class AdminMenuTask extends AsyncTask<Void, Void, AdminMenuPermissions> {
        private long academyId;

        public AdminMenuTask(long academyId) {
            this.academyId = academyId;
        }

        /**
         * The id is appended at request time; for academy 42 the request ends in "&acadId=42".
         */
        String url = SchooxUtils.mobileApiUrl + "mobile/login.php?action=get_academy_administration_menu&acadId=";

        @Override
        protected AdminMenuPermissions doInBackground(Void... voids) {
            String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url + academyId, true);
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "status" defaults to 0 and is treated as a failure.
                    if (object.optInt("status", 0) == 1) {
                        return AdminMenuPermissions.fromJson(object);
                    } else {
                        return null;
                    }
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                    return  null;
                }
            } else
                return null;
        }


        @Override
        protected void onPostExecute(AdminMenuPermissions menu) {
            super.onPostExecute(menu);

            // A null menu and a menu without the pending-credits permission both lead to the same
            // dialog.
            if (menu != null && menu.isHasPendingRequestsCredits()) {
                openTarget();
            }
            else {
                showErrorDialog(SchooxUtils.translate("This page is not available to you. You will be directed to the home page"));
            }
        }
    }
}
