/*
 * Runs a POST to a caller-supplied URL in the background and hands the raw response to
 * CardActionListener.onActionResult.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;

class CardActionTask extends AsyncTask<String, String, String> {

    private CardActionListener listener;

    public CardActionTask(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Execute with the URL first and a second string that is passed straight to postRequest;
        // no parameter map is sent.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), strings[0], 0, null, strings[1], true);
    }

    @Override
    protected void onPostExecute(String data) {
        if (listener != null)
            listener.onActionResult(data);
    }
}
