/*
 * Turns JSON text describing one course step, or an array of them, into plain result objects.
 * parse reads optional top-level fields, then reads score, completion and pass from a nested
 * "general" object. parseList turns each array element back into a string, runs it through parse,
 * and keeps only non-null results. An absent key leaves the Java default in place: 0 for ints,
 * false for booleans and null for strings.
 */
package core.schoox.dashboard.employees.course_steps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseStepResult {
    private int id;
    private String name;
    private int attempts;
    private boolean showScore;
    /**
     * A missing best_attempt key leaves this null. A key that is present goes through optString
     * with an empty-string fallback.
     */
    private String bestAttempt;
    /**
     * Stored as the text of general.score, not as a number, so callers must parse it themselves.
     */
    private String score;
    private boolean completed;
    private boolean pass;

    /**
     * Returns null for null input, and also for text that is not a JSON object. The JSONException
     * is printed and swallowed, so callers only see the null.
     */
    public static CourseStepResult parse(String result) {
        CourseStepResult courseStepResult = new CourseStepResult();
        if (result == null) {
            return null;
        }
        try {
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.has("id")) {
                courseStepResult.setId(resultJson.optInt("id"));
            }
            // Values of other JSON types, such as a numeric name, are stored as their text form by
            // optString.
            if (resultJson.has("name") && resultJson.optString("name") != null) {
                courseStepResult.setName(resultJson.optString("name"));
            }
            if (resultJson.has("attempts")) {
                courseStepResult.setAttempts(resultJson.optInt("attempts"));
            }
            if (resultJson.has("showScore")) {
                courseStepResult.setShowScore(resultJson.optBoolean("showScore"));
            }
            if (resultJson.has("best_attempt")) {
                courseStepResult.setBestAttempt(resultJson.optString("best_attempt", ""));
            }

            // Score, completed and pass come only from the nested general object. If general is
            // absent or is not an object, they keep null, false and false.
            if (resultJson.has("general") && resultJson.optJSONObject("general") != null) {
                JSONObject general = resultJson.optJSONObject("general");
                if (general.has("score") && general.optString("score") != null) {
                    courseStepResult.setScore(general.optString("score"));
                }
                if (general.has("completed")) {
                    courseStepResult.setCompleted(general.optBoolean("completed"));
                }
                if (general.has("pass")) {
                    courseStepResult.setPass(general.optBoolean("pass"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return courseStepResult;
    }

    /**
     * Each element is turned back into text and parsed again, so elements that are not objects
     * make parse return null and are dropped. For [{"id":1},5] the list holds one result. Text
     * that is not a JSON array gives an empty list, never null.
     */
    public static List<CourseStepResult> parseList(String result) {
        List<CourseStepResult> list = new ArrayList<CourseStepResult>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                String content = jsonArray.get(i).toString();
                CourseStepResult entity = CourseStepResult.parse(content);
                if (entity != null) {
                    list.add(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<CourseStepResult>();
        }
        return list;
    }


    public int getAttempts() {
        return attempts;
    }

    public String getBestAttempt() {
        return bestAttempt;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPass() {
        return pass;
    }

    public boolean isShowScore() {
        return showScore;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setBestAttempt(String bestAttempt) {
        this.bestAttempt = bestAttempt;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }
}
