/*
 * Asks the mobile API, off the main thread, whether the user's coordinates grant access to a
 * course. The raw response goes to the NetworkCallback's warning handler.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

class AddressAccessTask extends AsyncTask<String, Void, String> {

    private Integer courseId;
    private NetworkCallback listener;

    public AddressAccessTask(NetworkCallback listener,Integer courseId) {
        this.listener = listener;
        this.courseId = courseId;
    }

    @Override
    protected String doInBackground(String... strings) {

        // Callers must execute with latitude first and longitude second; fewer than two arguments
        // throws ArrayIndexOutOfBoundsException.
        String latitude = strings[0];
        String longitude = strings[1];

        // Both values go into the query unchanged, and a null courseId fails when it is unboxed.
        String url = SchooxUtils.mobileApiUrl + "geocoding_mobile.php?action=check_address_access&course_id=" + Integer.toString(courseId) + "&user_lat="+latitude+"&user_long=" + longitude;
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(String data) {
        // Runs on the main thread; a null listener drops the response.
        if (listener != null) listener.onWarningReceived(data);
    }
}
