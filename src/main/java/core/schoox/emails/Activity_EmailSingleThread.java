/*
 * Opens one inbox thread, or the academy announcements screen, from launch arguments or a link,
 * and then closes itself. For a message, loadContent builds an inbox request and runs
 * ThreadLoader. ThreadLoader stores the first parsed Message2 in thread and then calls openTarget,
 * which reads it. For an announcement, loadContent goes straight to openTarget.
 * onSaveInstanceState and restoreFromBundle use the same keys.
 */
package core.schoox.emails;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.announcements.Activity_Announcements;
import core.schoox.inbox.Activity_SingleThread;
import core.schoox.inbox.Message2;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_EmailSingleThread extends Activity_EmailBase {

    private String  senderName;
    private String  subject;
    private int     messageId;
    private int     acadId;
    /**
     * Set only by ThreadLoader just before it calls openTarget; the message branch of openTarget
     * reads it.
     */
    private Message2 thread;
    private boolean sendAcademyAnnouncement;

    @Override
    protected Bundle buildArguments() {
        Bundle args = super.buildArguments();
        args.putBoolean("read", false);
        args.putString("senderName", senderName);
        args.putInt("messageId", messageId);
        args.putString("subject", subject);
        args.putInt("acadId", acadId);

        // fromEmail is true only when the base "from" argument equals "email". That argument must
        // not be null, or contentEquals throws.
        args.putBoolean("fromEmail", (args.getString("from").contentEquals("email") ? true : false));
        args.putBoolean("sendAcademyAnnouncement", sendAcademyAnnouncement);

        return args;
    }

    @Override
    protected void trackLaunch(Bundle args) {
        SchooxUtils.setProfileBundle(args);
    }

    @Override
    protected void loadContent() {
        // restoreFromUri sets messageId to -1 when the link has no valid id and has already shown
        // an error, so nothing loads.
        if (messageId < 0 || !checkAcademy(acadId))
            return;

        if (!sendAcademyAnnouncement) {
            // created_time is the current time in whole seconds; for example 1,234,567 ms becomes
            // 1234.
            final String url = SchooxUtils.mobileApiUrl + "mobile/inbox.php?action=get_messages&message_id=" + messageId + "&created_time=" + (System.currentTimeMillis() / 1000);
            new ThreadLoader(url).execute();
        } else
            openTarget();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("senderName", senderName);
        outState.putString("subject", subject);
        outState.putInt("messageId", messageId);
        outState.putInt("acadId", acadId);
        outState.putBoolean("sendAcademyAnnouncement", sendAcademyAnnouncement);
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Class<? extends Activity> activityClass;
        Bundle args = new Bundle();

        if (sendAcademyAnnouncement) {
            activityClass = Activity_Announcements.class;
            // Permission to announce comes from the current academy.
            args.putBoolean("canAnnounce", getCurrentAcademy().canAnnounce());
        } else {
            activityClass = Activity_SingleThread.class;
            args.putInt("message", messageId);
            args.putString("title", thread.getImageUrl());
            args.putBoolean("read", false);
            args.putString("subject", thread.getSenderName());
        }

        Intent intent = new Intent(this, activityClass);
        intent.putExtras(args);
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle bundle) {
        super.restoreFromBundle(bundle);

        senderName = bundle.getString("senderName");
        subject = bundle.getString("subject");
        // A missing messageId reads as 0.
        messageId = bundle.getInt("messageId");
        acadId = bundle.getInt("acadId", -1);
        sendAcademyAnnouncement = bundle.getBoolean("sendAcademyAnnouncement");

        // An acadId that is absent from the bundle falls back to the application's current
        // academy.
        if (acadId == -1)
            acadId = ((Application_Schoox) getApplicationContext()).getAcademy().getId();

    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);

        senderName = uri.getQueryParameter("senderName");
        subject = uri.getQueryParameter("subject");
        // id is required; a missing or non-numeric value shows an error.
        messageId = getIntParam(uri, "id", -1);
        if (messageId < 0)
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));

        try {
            // A missing or non-numeric acadId throws here and leaves -1. Unlike the bundle path,
            // this path does not replace it.
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }

    }

    private class ThreadLoader extends AsyncTask<String, Void, ArrayList<Message2>> {

        private String url;

        public ThreadLoader(String url) {
            this.url = url;
        }

        @Override
        protected ArrayList<Message2> doInBackground(String... gParams) {
            // Runs off the UI thread. A null response skips parsing and returns null.
            String responseData = ApiClient.INSTANCE.executeGet(Activity_EmailSingleThread.this, url, true);

            if (responseData != null) {
                ApiParser helper = getCourseParser();
                return helper.parseInbox(responseData);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Message2> result) {
            Activity_EmailSingleThread context = Activity_EmailSingleThread.this;

            // Only the first parsed message is used. A null or empty list leads to the retry
            // dialog or a snackbar, and this screen stays open.
            if (result != null && result.size() > 0) {
                context.thread = result.get(0);
                openTarget();
            } else {
                if (!SchooxUtils.hasNetwork(context)) {
                    showRetryDialog();
                } else {
                    SchooxUtils.showSnackbar(context, SchooxUtils.translate("Something unexpected happened"));
                }
            }

        }
    }
}
