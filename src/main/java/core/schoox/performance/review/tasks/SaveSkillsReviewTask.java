/*
 * Saves the skills section of a review, meaning the review text plus a value for each skill, in
 * the background and reports the parsed status and message through a TaskCallback. buildParams
 * turns the skill list into a JSON array of id, name and value objects and adds it to the request
 * body with the stored identifiers. The reply goes through ActionResponse.parse. A non-null result
 * calls onSuccess, a null one calls onError, and cancellation calls onCancelled.
 */
package core.schoox.performance.review.tasks;

import android.os.AsyncTask;

import core.schoox.dashboard.performance_reviews.reviewCard.review.skills.Skill;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveSkillsReviewTask extends AsyncTask<String, String, ActionResponse> {
    private final TaskCallback<ActionResponse, Object> listener;

    private int acadId;
    private int instanceId;
    private int profileId;
    private String review;
    private int reviewId;
    /**
     * Must be non-null, because buildParams reads its size directly.
     */
    private ArrayList<Skill> skills;
    private String roleId;
    private long userId;
    private String view;

    public SaveSkillsReviewTask(TaskCallback listener, int acadId, int instanceId, int profileId, String review, int reviewId, String roleId, long userId, String view, ArrayList<Skill> skills) {
        this.listener = listener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.profileId = profileId;
        this.review = review;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
        this.skills = skills;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private JSONObject buildParams() {
        JSONObject result = new JSONObject();
        JSONArray skillsArray = new JSONArray();
        // Each skill id must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException, which the JSONException catch does not handle. For example, id
        // "12" is sent as the number 12.
        for (int i = 0; i < skills.size(); i++) {
            JSONObject skillObject = new JSONObject();
            try {
                skillObject.put("id", Integer.parseInt(skills.get(i).getId()));
                skillObject.put("name", skills.get(i).getName());
                skillObject.put("value", skills.get(i).getValue());
                // A JSONException here skips only that skill, so the array can hold fewer entries
                // than the list.
                skillsArray.put(skillObject);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
        }
        try {
            result.put("acadId", acadId);
            result.put("instance_id", instanceId);
            result.put("profile_id", profileId);
            result.put("review", review);
            result.put("reviewId", reviewId);
            result.put("skills", skillsArray);
            result.put("role_id", roleId);
            result.put("user_id", userId);
            result.put("view", view);
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return result;
    }

    @Override
    protected ActionResponse doInBackground(String... params) {
        final String url = SchooxUtils.mobileApiUrl + "ajax/performanceReview/actions.php?action=savePerformanceSkillsReview&page=performance";
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,0, null, buildParams().toString(), true);
        return ActionResponse.parse(response);
    }

    @Override
    protected void onPostExecute(ActionResponse data) {
        super.onPostExecute(data);
        // An exception thrown from onSuccess is caught and reported through onError, so the
        // callback may see both.
        try {
            if (data != null) {
                listener.onSuccess(this, data);
            } else {
                listener.onError(this, null);
            }
        } catch (Exception e) {
            listener.onError(this, null);
        }
    }


    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation.
        listener.onCancelled(this);
        super.onCancelled();
    }
}
