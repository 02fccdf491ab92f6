/*
 * Maps one exam record from JSON, or an array of them, into Exam objects for the course-steps
 * dashboard. parseList turns each array element back into text and passes it to parse, keeping
 * only the entries that parse successfully. The scores pass_score, full_score, points_get and
 * points_all are kept as text, while id, attempts and score are ints. Two getters turn empty or
 * "null" text into "-" for display, and the others return the stored values unchanged.
 */
package core.schoox.dashboard.employees.course_steps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exam {
    /**
     * Filled with optString, which turns numbers into text, so "pass_score": 70 is stored as "70".
     */
    private String name, passScore, fullScore, byAdmin, bestAttempt,
            pointsGet, pointsAll, noAttemptsStatus, status, statusText;
    /**
     * Read with optInt; a numeric string such as "3" gives 3, and a non-numeric value gives 0.
     */
    private int id, attempts, score;
    private boolean canDelete, canEditScore, showScore;

    public static Exam parse(String jsonString) {

        Exam exam = new Exam();
        // Null input returns null, and parseList then leaves that entry out.
        if (jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("id"))
                exam.setId(jsonObject.optInt("id"));
            if (jsonObject.has("attempts"))
                exam.setAttempts(jsonObject.optInt("attempts"));
            if (jsonObject.has("noAttemptsStatus"))
                exam.setNoAttemptsStatus(jsonObject.optString("noAttemptsStatus"));

            if (jsonObject.has("name") && jsonObject.optString("name") != null)
                exam.setName(jsonObject.optString("name"));
            if (jsonObject.has("status") && jsonObject.optString("status") != null)
                exam.setStatus(jsonObject.optString("status"));
            if (jsonObject.has("pass_score") && jsonObject.optString("pass_score") != null)
                exam.setPassScore(jsonObject.optString("pass_score"));
            if (jsonObject.has("full_score") && jsonObject.optString("full_score") != null)
                exam.setFullScore(jsonObject.optString("full_score"));
            if (jsonObject.has("by_admin") && jsonObject.optString("by_admin") != null)
                exam.setByAdmin(jsonObject.optString("by_admin"));
            // The booleans are read with optBoolean, so only true/false or the strings
            // "true"/"false" count, and a numeric 1 reads as false.
            if (jsonObject.has("canDelete"))
                exam.setCanDelete(jsonObject.optBoolean("canDelete"));
            if (jsonObject.has("canEditScore"))
                exam.setCanEditScore(jsonObject.optBoolean("canEditScore"));
            if (jsonObject.has("bestAttempt") && jsonObject.optString("bestAttempt") != null)
                exam.setBestAttempt(jsonObject.optString("bestAttempt"));
            if (jsonObject.has("points_get") && jsonObject.optString("points_get") != null)
                exam.setPointsGet(jsonObject.optString("points_get"));
            if (jsonObject.has("points_all") && jsonObject.optString("points_all") != null)
                exam.setPointsAll(jsonObject.optString("points_all"));

            // score is an int while the point totals above are text, so a decimal such as 7.5 is
            // cut to 7 by optInt.
            if (jsonObject.has("score"))
                exam.setScore(jsonObject.optInt("score"));
            if (jsonObject.has("showScore"))
                exam.setShowScore(jsonObject.optBoolean("showScore"));
            if (jsonObject.has("statusText") && jsonObject.optString("statusText") != null)
                exam.setStatusText(jsonObject.optString("statusText"));

            return exam;

        } catch (JSONException e) {
            // A malformed object yields null; inside parseList that entry is skipped and the rest
            // of the list still parses.
            e.printStackTrace();
            return null;
        }

    }

    public static List<Exam> parseList(String jsonArrayString) {
        List<Exam> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // [{"id":1},"x",{"id":2}] gives two exams, because "x" is not an object and parse
                // returns null for it.
                String jsonString = jsonArray.get(i).toString();
                Exam exam = parse(jsonString);
                if (exam != null) {
                    list.add(exam);
                }
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
            // The value returned is never null: malformed outer text gives a new empty list.
            return new ArrayList<>();
        }
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * 0 means either no attempts or no "attempts" key in the JSON.
     */
    public int getAttempts() {
        return attempts;
    }

    public String getNoAttemptsStatus() {
        return noAttemptsStatus;
    }

    public String getBestAttempt() {
        // Maps the literal text "null", which is what optString returns for a JSON null, to "-".
        // It also gives "-" if bestAttempt was never set because the key was missing.
        return bestAttempt == null || bestAttempt.equalsIgnoreCase("null") ? "-" : bestAttempt;
    }

    public String getFullScore() {
        return fullScore;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassScore() {
        return passScore;
    }

    public String getPointsAll() {
        return pointsAll;
    }

    public String getPointsGet() {
        return pointsGet;
    }

    /**
     * 0 when "score" was absent or not numeric.
     */
    public int getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        // Shows "-" for "null" or an empty string. It also shows "-" if
        // "statusText" was absent from the JSON.
        return statusText != null && !statusText.equalsIgnoreCase("null") && !statusText.equalsIgnoreCase("") ? statusText : "-";
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setNoAttemptsStatus(String noAttemptsStatus) {
        this.noAttemptsStatus = noAttemptsStatus;
    }

    public void setBestAttempt(String bestAttempt) {
        this.bestAttempt = bestAttempt;
    }

    public void setByAdmin(String byAdmin) {
        this.byAdmin = byAdmin;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanEditScore(boolean canEditScore) {
        this.canEditScore = canEditScore;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassScore(String passScore) {
        this.passScore = passScore;
    }

    public void setPointsAll(String pointsAll) {
        this.pointsAll = pointsAll;
    }

    public void setPointsGet(String pointsGet) {
        this.pointsGet = pointsGet;
    }
}
