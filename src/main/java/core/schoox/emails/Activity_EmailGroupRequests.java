/*
 * Opens a group's pending-requests screen from an email link, but only after the server confirms
 * that the group still exists. restoreFromUri or restoreFromBundle sets groupId, and loadContent
 * then fetches the group card in the background through GroupCardLoader. Its onPostExecute calls
 * openTarget only when a card was parsed. Otherwise it shows a deleted-group dialog, a retry
 * dialog when offline, or a generic snackbar. groupId is saved under "group_id", so the check can
 * run again after the activity is recreated.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.groups.Activity_PendingRequests;
import core.schoox.groups.GroupCard;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class Activity_EmailGroupRequests extends Activity_EmailBase {

    /**
     * -1 when the link had no usable group_id, which makes loadContent skip the request.
     */
    private int groupId;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("group_id", groupId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle bundle) {
        SchooxUtils.setUiBundle(bundle);
    }

    @Override
    protected void loadContent() {
        // A negative id means restoreFromUri has already shown an error dialog, so no request is
        // sent.
        if (groupId < 0)
            return;
        String groupCardUrl = SchooxUtils.mobileApiUrl + "mobile/groups.php?action=get_group_card&groupId=" + groupId;
        new GroupCardLoader(groupCardUrl).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("group_id", groupId);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_PendingRequests.class);
        intent.putExtra("groupId", groupId);
        // When the base arguments carry "retry", the target starts as the root of a cleared task
        // instead of above this screen.
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        groupId = savedInstanceState.getInt("group_id");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        // A link without a numeric group_id shows an error instead of throwing.
        groupId = getIntParam(uri, "group_id", -1);
        if (groupId < 0)
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));
    }

    private class GroupCardLoader extends AsyncTask<String, Void, GroupCard> {

        /**
         * Set on the background thread only when the server's error names an invalid group id, and
         * read in onPostExecute to choose the deleted-group dialog over the generic messages.
         */
        private boolean invalidGroup = false;
        private String groupUrl;

        public GroupCardLoader(String groupUrl) {
            this.groupUrl = groupUrl;
        }

        @Override
        protected GroupCard doInBackground(String... urls) {
            try {
                String response = ApiClient.INSTANCE.executeGet(Activity_EmailGroupRequests.this, groupUrl, true);
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The match ignores case and looks for a substring, so an error of "Invalid
                    // Group ID: 5" sets invalidGroup.
                    if (jsonObject.has("error") && jsonObject.getString("error").toLowerCase().contains("invalid group id")) {
                        invalidGroup = true;
                        return null;
                    } else {
                        return GroupCard.fromJson(jsonObject, getCourseParser());
                    }
                }
            } catch (Exception ignored) {}
            // A null response, a JSON failure or a parse exception all end here with null;
            // onPostExecute then tells these cases apart from a deleted group only through
            // invalidGroup and the network state.
            return null;
        }

        @Override
        protected void onPostExecute(GroupCard result) {
            Activity_EmailGroupRequests activity = Activity_EmailGroupRequests.this;
            try {
                if (result != null) {
                    openTarget();
                } else {
                    // Checked in this order: a deleted group wins, then no network offers a retry,
                    // and anything else gets the generic snackbar.
                    if (invalidGroup) {
                        showErrorDialog(SchooxUtils.translate("This group has been deleted by the administrator"));
                    } else if (!SchooxUtils.hasNetwork(activity)) {
                        showRetryDialog();
                    } else {
                        SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
                    }
                }
            } catch (Exception e) {
                SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
            }
        }
    }
}
