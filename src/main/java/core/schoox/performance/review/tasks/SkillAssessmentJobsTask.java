/*
 * Requests the skill assessment for a review in the background and hands the parsed
 * SkillAssessment to a listener on the UI thread. Unlike the save tasks, it posts to
 * mobile/performanceReview.php rather than the actions endpoint. Its body holds the stored
 * identifiers and view. SkillAssessment.parse turns the reply into the result, and null is
 * reported as failure.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.review.skills.SkillAssessment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillAssessmentJobsTask extends AsyncTask<String, String, SkillAssessment> {
    private final SkillAssessmentListener<SkillAssessment, Object> listener;

    private long userId;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private String view;

    public SkillAssessmentJobsTask(SkillAssessmentListener listener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * A JSONException is logged, and the partly filled object is still sent.
     */
    private JSONObject buildParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("acadId", acadId);
            result.put("instance_id", instanceId);
            result.put("reviewId", reviewId);
            result.put("role_id", roleId);
            result.put("user_id", userId);
            result.put("view", view);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    @Override
    protected SkillAssessment doInBackground(String... params) {
        final String url = SchooxUtils.mobileApiUrl + "mobile/performanceReview.php?action=getSkillAssessmentJobs&page=performance";
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,0, null, buildParams().toString(), true);
        // The reply may be null; SkillAssessment.parse receives it unchanged, and any null result
        // becomes onFailure.
        return SkillAssessment.parse(response);
    }

    @Override
    protected void onPostExecute(SkillAssessment data) {
        super.onPostExecute(data);
        // An exception thrown from onSuccess is caught and reported as onFailure too.
        try {
            if (data != null) {
                listener.onSuccess(this, data);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception e) {
            listener.onFailure(this, null);
        }
    }


    @Override
    protected void onCancelled() {
        // Called by AsyncTask in place of onPostExecute once the task is cancelled.
        listener.onCancel(this);
        super.onCancelled();
    }
}
