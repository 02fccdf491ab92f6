/*
 * Calls the enroll action for courseId off the main thread and returns a result text to the
 * callback. A nonzero result from that call ends with "pending". Otherwise the task requests the
 * URL given as the first execute argument, unless a seat limit applies and no code is given.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

class EnrollTask extends AsyncTask<String, Void, String> {

    private NetworkCallback callback;
    private String code;
    private Integer seatLimit;
    private int courseId;

    public EnrollTask(NetworkCallback callback, String code, Integer seatLimit, int courseId) {
        this.callback = callback;
        this.code = code;
        this.seatLimit = seatLimit;
        this.courseId = courseId;
    }

    @Override
    protected String doInBackground(String... strings) {

        String url = SchooxUtils.mobileApiUrl + "course/ajax/actions.php?action=enroll&courseId=" + courseId;
        String response = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        if(response!=null){
            try {
                JSONObject json = new JSONObject(response);
                // For example {"result":1} returns "pending", while {"result":0} or no result
                // field moves on to the second request; an unparseable answer returns null, and a
                // null answer moves on.
                if (json.has("result") && json.getInt("result") != 0)
                    return "pending";
            } catch (JSONException e) {
                return null;
            }
        }

        try {
            String postBody = strings[0];

            // A null seatLimit fails unboxing here and lands in the catch below, giving null.
            if (seatLimit > 0 && code.equals(""))
                return null;

            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), postBody, true);

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (callback != null) {
            callback.onTitleReceived(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onLoadStarted();
        }
    }
}
