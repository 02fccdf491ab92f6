/*
 * Asks the mobile API whether a given IP address may access a course and passes the raw response
 * to NetworkCallback.onErrorReceived.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class IpAccessTask extends AsyncTask<String, Void, String> {

    private Integer courseId;
    private NetworkCallback listener;

    public IpAccessTask(NetworkCallback listener,Integer courseId) {
        this.listener = listener;
        this.courseId = courseId;
    }

    @Override
    protected String doInBackground(String... strings) {

        // Execute with the IP as the first argument; it is appended to the query unchanged, and a
        // null courseId fails when it is unboxed.
        String url = SchooxUtils.mobileApiUrl + "geocoding_mobile.php?action=check_ip_access&course_id=" + Integer.toString(courseId) + "&ip="+strings[0];
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String data) {
        if (listener != null) listener.onErrorReceived(data);
    }
}
