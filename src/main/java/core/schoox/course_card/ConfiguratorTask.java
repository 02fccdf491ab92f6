/*
 * Loads a course's configuration from the course panel API and reports the parsed
 * CourseConfigurator through an UploadCallback. onPreExecute adds the course id to the form map as
 * cid. doInBackground then posts the map and parses the reply with CourseConfigurator.parse.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class ConfiguratorTask extends AsyncTask<String, Void, CourseConfigurator> {

    /**
     * Used without a null check, so callers must supply one.
     */
    private final UploadCallback<CourseConfigurator, Object> callback;
    private int courseId;
    private HashMap<String, String> params = new HashMap<>();

    public ConfiguratorTask(int courseId, UploadCallback<CourseConfigurator, Object> callback) {
        this.callback = callback;
        this.courseId = courseId;
    }

    @Override
    protected CourseConfigurator doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "course/panel/actions/actions.php?action=getConfigurator";
        String data = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,1, params, null, true);

        return CourseConfigurator.parse(data);
    }

    @Override
    protected void onPostExecute(CourseConfigurator courseConfigurator) {
        super.onPostExecute(courseConfigurator);
        // A null result, from no response or unparseable JSON, goes to onError with a null error.
        // An exception thrown by onSuccess itself also ends in onError.
        try {
            if(courseConfigurator != null)
                callback.onSuccess(this,courseConfigurator);
            else
               callback.onError(this,null);
        } catch (Exception ex) {
            callback.onError(this,null);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute after cancellation, so this is the only callback a
        // cancelled task delivers.
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("cid",Integer.toString(courseId));
    }
}
