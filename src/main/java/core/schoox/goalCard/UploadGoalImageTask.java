/*
 * Uploads one image file for a goal to the shared image upload endpoint and returns the parsed
 * GoalAttachment through a LiveData. Unlike the other tasks in this package, it passes a parameter
 * map to ApiClient and no JSON body. The result, or null on an empty reply, a NullPointerException
 * or cancellation, is posted to the observer.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class UploadGoalImageTask extends AsyncTask<String, String, GoalAttachment> {

    private androidx.lifecycle.MutableLiveData<GoalAttachment> resultCallback;
    private long sourceId;
    private String filePath;
    /**
     * Filled in doInBackground rather than the constructor, so it stays empty until the task runs.
     */
    private HashMap<String, String> uploadParams = new HashMap<>();

    public UploadGoalImageTask(androidx.lifecycle.MutableLiveData<GoalAttachment> resultCallback,
                               String filePath, long sourceId) {
        this.resultCallback = resultCallback;
        this.filePath = filePath;
        this.sourceId = sourceId;
    }

    @Override
    protected GoalAttachment doInBackground(String... params) {
        try {
            String url = SchooxUtils.mobileApiUrl + "common/upload/saveimages.php";

            uploadParams.put("source", "goalImage");
            uploadParams.put("sourceId", String.valueOf(sourceId));
            uploadParams.put("file", filePath);
            // The minimum width and height go as string values in the same map as the source,
            // sourceId and file entries.
            uploadParams.put("min_width", "320");
            uploadParams.put("min_height", "190");

            String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, uploadParams, null, true);
            if (result != null && !result.equalsIgnoreCase("")) {
                return GoalAttachment.parse(result);
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(GoalAttachment result) {
        super.onPostExecute(result);
        resultCallback.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        resultCallback.postValue(null);
    }
}
