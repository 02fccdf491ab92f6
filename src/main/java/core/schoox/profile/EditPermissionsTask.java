/*
 * Loads edit permissions for one user in the current academy off the main thread and hands them to
 * an EditPermissionsCallback. doInBackground returns the raw response, or null for an empty body
 * or a NullPointerException. onPostExecute passes EditPermissions.fromJson of that result, and a
 * cancelled task reports null through onPermissionsLoaded.
 */
package core.schoox.profile;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class EditPermissionsTask extends AsyncTask<String, Void, String> {

    private String userId;
    private EditPermissionsCallback callback;

    EditPermissionsTask(EditPermissionsCallback callback, String userId){
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            final int acId = Application_Schoox.getInstance().getAcademy().getId();
            // The user id is already a string and is inserted as given.
            String url = SchooxUtils.mobileApiUrl + "mobile/profile.php?acadId=" + acId + "&action=get_edit_permissions&version=2&userId=" + userId;
            String result = ApiClient.INSTANCE.fetch(Application_Schoox.getInstance(), url, true);
            if (result != null && !result.equalsIgnoreCase("")) {
                return result;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result){
        // A null callback simply discards the result.
        if(callback != null){
            callback.onPermissionsLoaded(EditPermissions.fromJson(result));
        }
    }

    @Override
    protected void onCancelled() {
        if(callback != null){
            callback.onPermissionsLoaded(null);
        }
        super.onCancelled();
    }

}
