/*
 * Runs inbox server requests off the UI thread and reports results to a MessageListener. runAction
 * performs one per-message action and reports success when the JSON reply has a "success" key.
 * loadMessages fetches a page by offset, where offset 0 is treated as the first page and any other
 * offset as the next page. Only the most recently started task is remembered, so cancel stops just
 * that one.
 */
package core.schoox.inbox;

import android.app.Activity;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageLoader {
    private final Activity activity;
    /**
     * Replaced by each new request, so an earlier task still running is no longer reachable for
     * cancel.
     */
    private AsyncTask currentTask;

    MessageLoader(Activity activity) {
        this.activity = activity;
    }

    private static String buildMessageUrl(String action, int messageId, int academyId) {
        return SchooxUtils.mobileApiUrl + "mobile/inbox.php?action=" + action + "&message_id=" + messageId + "&acadId=" + academyId;
    }

    private static String buildOffsetUrl(String action, int offset, int academyId) {
        return SchooxUtils.mobileApiUrl + "mobile/inbox.php?action=" + action + "&offset=" + offset + "&acadId=" + academyId;
    }

    void runAction(MessageListener listener, String action, int messageId, int academyId) {
        currentTask = new MessageActionTask(listener, messageId, action, academyId).execute();
    }

    void loadMessages(MessageListener listener, String action, int offset, int academyId) {
        // Offset 0 runs in "first" mode, which fires onLoadStarted before the request and
        // onFirstPage after it; any other offset ends in onNextPage.
        if (offset == 0) {
            currentTask = new LoadListTask(listener, "first").execute(buildOffsetUrl(action, 0, academyId));
        } else {
            currentTask = new LoadListTask(listener, "loadmore").execute(buildOffsetUrl(action, offset, academyId));
        }
    }

    public void cancel() {
        if (currentTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the listener gets no result callback
            // for it.
            currentTask.cancel(true);
        }
    }

    public interface MessageListener {

        void onLoadStarted();

        void onActionSuccess(int messageId, String action);

        void onFirstPage(ArrayList<Message2> messages);

        void onNextPage(ArrayList<Message2> messages);

        void onLoadFailed();
    }

    private class MessageActionTask extends AsyncTask<String, String, String> {

        private final MessageListener listener;
        private final int messageId;
        private final String action;
        private final int academyId;

        MessageActionTask(MessageListener listener, int messageId, String action, int academyId) {
            this.listener = listener;
            this.messageId = messageId;
            this.action = action;
            this.academyId = academyId;
        }

        @Override
        protected String doInBackground(String... params) {
            // The URL comes from the fields set in the constructor; execute() is called with no
            // params.
            String url = buildMessageUrl(action, messageId, academyId);
            return ApiClient.INSTANCE.executeGet(activity, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result or a JSON object without "success" reports onLoadFailed. A reply
                // that is not valid JSON throws and reports onLoadFailed too.
                if (result != null && new JSONObject(result).has("success")) {
                    listener.onActionSuccess(messageId, action);
                } else {
                    listener.onLoadFailed();
                }
            } catch (JSONException e) {
                listener.onLoadFailed();
            }
        }
    }

    private class LoadListTask extends AsyncTask<String, Void, ArrayList<Message2>> {
        private final MessageListener listener;
        private String url;
        private String mode;

        LoadListTask(MessageListener listener, String mode) {
            this.listener = listener;
            this.mode = mode;
        }

        protected ArrayList<Message2> doInBackground(String... params) {

            url = params[0];
            String result = ApiClient.INSTANCE.executeGet(activity, url, true);

            if (result != null) {
                return ApiParser.parseInbox(result);
            } else {
                return null;
            }

        }

        protected void onPostExecute(ArrayList<Message2> result) {
            // On a null result the listener gets onLoadFailed and then the page callback with
            // null, so both callbacks must handle it.
            if (result == null) {
                listener.onLoadFailed();
            }
            if (mode.equals("first")) {
                listener.onFirstPage(result);
            } else {
                listener.onNextPage(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts, and only for first-page loads.
            if (mode.equals("first")) {
                listener.onLoadStarted();
            }
        }
    }
}
