/*
 * Employee variant that adds skill and training counts and a signed-document count to the base
 * employee fields. ActivityFeed uses it for a top-level "data" array. fromJson fills the base
 * fields and then the counts, turning missing keys into empty strings or 0. It returns null only
 * when the text is not a JSON object or the status value cannot be read. listFromJson parses each
 * element, drops failures, and returns an empty list when the input is not an array.
 */
package core.schoox.dashboard.onboarding.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillsEmployee extends OnboardingEmployee {
    private int trainingCompletion;
    private int trainingDelayed;
    private int skillAssessment;
    private int skillAssessmentDelayed;
    private int signedDocuments;

    /**
     * The declared return type is the base class, so callers must cast to reach the skill getters.
     */
    public static OnboardingEmployee fromJson(String json) {
        if (json == null)
            return null;

        SkillsEmployee employee = new SkillsEmployee();

        try {
            JSONObject jsonObject = new JSONObject(json);

            employee.setId(jsonObject.optLong("id"));
            employee.setName(jsonObject.optString("name"));
            employee.setPhoto(jsonObject.optString("photo"));
            employee.setProfileUrl(jsonObject.optString("profile_url"));
            // The key here is camelCase "userDay", while the others nearby use snake_case.
            employee.setUserDay(jsonObject.optString("userDay"));

            // A present "onBoardingStatus" that is not an object makes optJSONObject return null,
            // the next line throws, and the employee is dropped.
            if (jsonObject.has("onBoardingStatus")) {
                JSONObject status = jsonObject.optJSONObject("onBoardingStatus");
                employee.setStatusClassName(status.optString("className"));
                employee.setStatusText(status.optString("text"));
            }

            // All five counts default to 0 when absent, so a missing count cannot be told apart
            // from a real zero.
            employee.setTrainingCompletion(jsonObject.optInt("training_completion"));
            employee.setTrainingDelayed(jsonObject.optInt("training_delayed"));
            employee.setSkillAssessment(jsonObject.optInt("skill_assessment"));
            employee.setSkillAssessmentDelayed(jsonObject.optInt("skill_assessment_delayed"));
            employee.setSignedDocuments(jsonObject.optInt("signed_documents"));
        } catch (Exception e) {
            return null;
        }

        return employee;
    }

    /**
     * The returned list keeps the array order and never holds nulls.
     */
    public static List<OnboardingEmployee> listFromJson(String json) {
        List<OnboardingEmployee> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                OnboardingEmployee item = fromJson(jsonArray.get(i).toString());
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (JSONException ignored) {
            return new ArrayList<>();
        }

        return list;
    }

    public void setTrainingCompletion(int trainingCompletion) {
        this.trainingCompletion = trainingCompletion;
    }

    public void setTrainingDelayed(int trainingDelayed) {
        this.trainingDelayed = trainingDelayed;
    }

    public int getSkillAssessment() {
        return skillAssessment;
    }

    public int getSkillAssessmentDelayed() {
        return skillAssessmentDelayed;
    }

    public int getTrainingCompletion() {
        return trainingCompletion;
    }

    public int getTrainingDelayed() {
        return trainingDelayed;
    }

    public void setSignedDocuments(int signedDocuments) {
        this.signedDocuments = signedDocuments;
    }

    public void setSkillAssessment(int skillAssessment) {
        this.skillAssessment = skillAssessment;
    }

    public void setSkillAssessmentDelayed(int skillAssessmentDelayed) {
        this.skillAssessmentDelayed = skillAssessmentDelayed;
    }
}
