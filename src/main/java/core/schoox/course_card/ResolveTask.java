/*
 * Sends a GET request in the background to a URL given as one string or joined from two, and
 * queues that URL in the offline queue when the request returns null.
 */
package core.schoox.course_card;

import android.content.Context;
import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.OfflineRequestQueue;

public class ResolveTask extends AsyncTask<String, Void, Void> {

    String target;
    private Context context;

    public ResolveTask(Context context){
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // With two or more arguments only the first two are joined, so ("a/", "b") gives "a/b"; a
        // call with no arguments throws ArrayIndexOutOfBoundsException.
        if (strings.length == 1) {
            target = strings[0];
        } else {
            target = strings[0] + strings[1];
        }
        // a failed request is queued for a later retry
        if (ApiClient.INSTANCE.executeGet(context, target, true) == null) {
            OfflineRequestQueue.saveUrl(target,false);
        }
        return null;
    }
}
