/*
 * Opens one wall post from launch arguments or a link, and then closes itself. The restore methods
 * fill streamId, acadId and isGroup. loadContent checks the stream id and the academy, then runs
 * WallPostLoader with the stored user id. WallPostLoader parses the first WallStream into post and
 * calls openTarget, which passes it to Activity_SingleWallPost. isGroup decides whether the
 * fromEmail flag is sent.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.wall.Activity_SingleWallPost;
import core.schoox.wall.WallStream;

public class Activity_EmailWallPost extends Activity_EmailBase {

    /**
     * -1 when the link has no valid stream value; loadContent then does nothing.
     */
    private int        streamId;
    private int        acadId;
    private WallStream post;
    private boolean    isGroup;

    @Override
    protected Bundle buildArguments() {
        Bundle args = super.buildArguments();
        args.putInt("stream", streamId);
        // Group posts get no fromEmail flag, so "from" is read only for non-group posts.
        if(!isGroup) {
            args.putBoolean("fromEmail", (args.getString("from").contentEquals("email") ? true : false));
        }
        return args;
    }

    @Override
    protected void trackLaunch(Bundle args) {
        SchooxUtils.setUserBundle(args);
    }

    @Override
    protected void loadContent() {
        if (streamId < 0 || !checkAcademy(acadId))
            return;

        // The stored userid defaults to "" when it is absent.
        new WallPostLoader(streamId, getAuthPreferences().getString("userid", "")).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stream", streamId);
        outState.putInt("acadId", acadId);
        outState.putBoolean("isGroup", isGroup);
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent wallActivity = new Intent(this, Activity_SingleWallPost.class);
        Bundle args = new Bundle();
        // post was set by WallPostLoader just before this call.
        args.putSerializable("stream", post);
        if (!isGroup) {
            args.putBoolean("fromEmail", (super.buildArguments().getString("from").contentEquals("email") ? true : false));
        }
        wallActivity.putExtras(args);
        if (super.buildArguments().getBoolean("retry")) {
            wallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(wallActivity);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle bundle) {
        super.restoreFromBundle(bundle);

        // A missing stream reads as 0.
        streamId = bundle.getInt("stream");
        acadId = bundle.getInt("acadId", -1);
        isGroup = bundle.getBoolean("isGroup", false);

        if (acadId == -1)
            acadId = ((Application_Schoox) getApplicationContext()).getAcademy().getId();

    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);

        // stream is required; a missing or non-numeric value shows an error.
        streamId = getIntParam(uri, "stream", -1);
        if (streamId < 0)
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));
        // Absent means false; a value of "false" or "0" also gives false.
        isGroup = uri.getBooleanQueryParameter("isGroup", false);
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }

    }

    private class WallPostLoader extends AsyncTask<String, Void, String> {

        private final int    streamId;
        private final String userId;

        WallPostLoader(int streamId, String userId) {
            this.streamId = streamId;
            this.userId = userId;

        }

        @Override
        protected String doInBackground(String... urls) {
            // The same stream id is sent as both streamId and wall.
            final String url = SchooxUtils.mobileApiUrl + "stream/wall.php?streamId=" + streamId + "&wall=" + streamId + "&type=getPost&user=" + userId;
            return ApiClient.INSTANCE.executeGet(Activity_EmailWallPost.this, url, true);
        }

        @Override
        protected void onPostExecute(String actvItemResult) {

            Activity_EmailWallPost cntxt = Activity_EmailWallPost.this;

            // A trimmed, case-insensitive "error" or "[]" means no access; the dialog is shown and
            // nothing opens.
            if (actvItemResult != null && (actvItemResult.trim().equalsIgnoreCase("error") || actvItemResult.trim().equalsIgnoreCase("[]"))) {
                showErrorDialog(SchooxUtils.translate("You have no access to this wall post"));
                return;
            }

            WallStream wallPost = null;

            try {
                // Uses the first parsed post. A null response, an empty list or a failed cast is
                // logged and leaves wallPost null.
                wallPost = (WallStream) getCourseParser().parseWallPosts(actvItemResult).get(0);
                SchooxUtils.logDebug(wallPost.toString());
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }

            if (actvItemResult != null && (actvItemResult.trim().equalsIgnoreCase("error") || actvItemResult.trim().equalsIgnoreCase("[]"))) {
                showErrorDialog(SchooxUtils.translate("You have no access to this wall post"));
                return;
            }

            // A null post leads to the retry dialog when offline, or a snackbar otherwise, and
            // this screen stays open.
            if (wallPost != null) {
                post = wallPost;
                openTarget();
            } else {
                if (!SchooxUtils.hasNetwork(cntxt)) {
                    showRetryDialog();
                } else {
                    SchooxUtils.showSnackbar(cntxt, SchooxUtils.translate("Something unexpected happened"));
                }
            }

        }
    }

}
