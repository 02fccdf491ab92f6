/*
 * Opens a poll from an email link. restoreFromUri reads pollId and acadId, and loadContent fetches
 * the poll's info through PollLoader. PollLoader turns a "deleted" error into a PollInfo marked as
 * shared and otherwise parses the response with the course parser. openTarget shows a deleted
 * message for that marker, opens Activity_Poll when the poll is compliance-visible or anonymous,
 * and otherwise reports it as already completed. A null result gives a retry dialog when offline
 * and a network error otherwise.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.polls.Activity_Poll;
import core.schoox.polls.PollInfo;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EmailPoll extends Activity_EmailBase {

    private int pollId;
    /**
     * Set by PollLoader just before openTarget, which reads it without a null check.
     */
    private PollInfo poll;
    private int acadId;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        boolean fromEmail = bundle.getString("from").contentEquals("email");
        bundle.putBoolean("fromEmail", fromEmail);
        bundle.putInt("pollId", pollId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle bundle) {
        SchooxUtils.setReportBundle(bundle);
    }

    @Override
    protected void loadContent() {
        // Skips the request when pollId was missing, in which case an error dialog is already
        // shown, or when checkAcademy rejects the academy.
        if (pollId < 0 || !checkAcademy(acadId)) {
            return;
        }

        new PollLoader().execute(SchooxUtils.mobileApiUrl + "mobile/polls.php?action=getPollInfo&pollId=" + pollId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pollId", pollId);
        outState.putInt("acadId", acadId);
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        // The shared flag is the marker PollLoader sets for a deleted poll, so this branch shows
        // the deleted message.
        if (poll.isShared()) {
            showErrorDialog(SchooxUtils.translate("Poll has been deleted"));
        } else if (poll.isComplianceVisible() || poll.isAnonymous()) {
            Intent intent = new Intent(this, Activity_Poll.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("poll", poll);
            bundle.putBoolean("fromFeeds", true);
            intent.putExtras(bundle);
            if (super.buildArguments().getBoolean("retry")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            finish();
        } else {
            showErrorDialog(SchooxUtils.translate("You have already completed this poll"));
        }
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        pollId = savedInstanceState.getInt("pollId");
        // A missing saved value (-1) falls back to the academy currently held by the application.
        acadId = savedInstanceState.getInt("acadId", -1);
        if (acadId == -1) {
            acadId = ((Application_Schoox) getApplicationContext()).getAcademy().getId();
        }
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        // A missing or bad pollId shows an error instead of throwing.
        pollId = getIntParam(uri, "pollId", -1);
        if (pollId < 0)
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));
        try {
            // A missing or non-numeric acadId becomes -1.
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
    }

    private class PollLoader extends AsyncTask<String, Void, PollInfo> {

        @Override
        protected PollInfo doInBackground(String... params) {
            String data = ApiClient.INSTANCE.executeGet(Activity_EmailPoll.this, params[0], true);
            try {
                if (data != null) {
                    SchooxUtils.logDebug(data);
                    JSONObject response = new JSONObject(data);
                    // optString gives "" when there is no error, so only an error of exactly
                    // "deleted" produces the marker poll.
                    if (response.has("error") && response.optString("error").equals("deleted")) {
                        PollInfo poll = new PollInfo();
                        poll.setShared(true);
                        return poll;
                    } else {
                        return getCourseParser().parsePoll(response);
                    }
                }
                // A null response returns null; onPostExecute shows the error.

            } catch (JSONException e) {
                // A JSON failure is logged and falls through to return null, which onPostExecute
                // handles like a failed fetch.
                SchooxUtils.logError(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(PollInfo response) {
            if (response == null) {
                if (!SchooxUtils.hasNetwork(Activity_EmailPoll.this)) {
                    showRetryDialog();
                } else {
                    SchooxUtils.showNetworkError(Activity_EmailPoll.this);
                }
            } else {
                poll = response;
                openTarget();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
