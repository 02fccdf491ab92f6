/*
 * Builds one row of an exam's attempt history from a JSON object and keeps it as a serializable
 * value. fromJson fills the fields in a fixed order through the setters. Several of those setters
 * pass strings through SchooxUtils.nullIfEmpty before storing them.
 */
package core.schoox.exams;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class ExamAttemptSummary implements Serializable {
    /**
     * recordId and showScore are written by fromJson but have no getter in this class.
     */
    private String recordId;
    private String date;
    private String status;
    private String pointsGet;
    private String pointsAll;
    private long attemptId;
    private int score;
    private boolean showScore;
    private boolean showDetails;
    private boolean realAttempt;
    private String comment;
    private String byAdmin;
    private String statusText;


    /**
     * Keys read with opt* fall back to defaults, and score falls back to -1 when absent. Each get*
     * call throws JSONException for a missing or mistyped key; the exception is logged and the
     * partly filled summary is still returned. For example, without "showScore", recordId through
     * score are set, but showScore, showDetails, byAdmin, realAttempt and comment keep their
     * defaults of false or null. A null json is not caught.
     */
    public static ExamAttemptSummary fromJson(JSONObject json) {
        ExamAttemptSummary summary = new ExamAttemptSummary();
        try {
            summary.setRecordId(json.optString("id", ""));
            summary.setDate(json.optString("date", ""));
            // optString without a default gives an empty string for a missing key, which
            // setPointsGet and setPointsAll then pass through nullIfEmpty.
            summary.setPointsGet(json.optString("points_get"));
            summary.setPointsAll(json.optString("points_all"));
            summary.setStatus(json.optString("status", ""));
            summary.setStatusText(json.optString("statusText"));
            // Read with getLong, so a missing "attempt_id" stops the method here and skips every
            // later field.
            summary.setAttemptId(json.getLong("attempt_id"));
            summary.setScore(json.optInt("score", -1));
            summary.setShowScore(json.getBoolean("showScore"));
            summary.setShowDetails(json.getBoolean("showDetails"));
            summary.setByAdmin(json.getString("byAdmin"));
            summary.setRealAttempt(json.getBoolean("realAttempt"));
            summary.setComment(json.getString("comment"));
        } catch (JSONException ex) {
            SchooxUtils.logError(ex);
        }

        return summary;
    }

    public void setRealAttempt(boolean realAttempt) {
        this.realAttempt = realAttempt;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    /**
     * status is stored as given, as is date, while statusText, byAdmin, comment and both points
     * strings go through nullIfEmpty.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = SchooxUtils.nullIfEmpty(statusText);
    }

    public long getAttemptId() {
        return attemptId;
    }

    public String getByAdmin() {
        return byAdmin;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getPointsAll() {
        return pointsAll;
    }

    public String getPointsGet() {
        return pointsGet;
    }

    public int getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isRealAttempt() {
        return realAttempt;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public void setAttemptId(long attemptId) {
        this.attemptId = attemptId;
    }

    public void setByAdmin(String s) {
        this.byAdmin = SchooxUtils.nullIfEmpty(s);
    }

    public void setComment(String s) {
        this.comment = SchooxUtils.nullIfEmpty(s);
    }

    public void setDate(String s) {
        this.date = s;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setPointsAll(String pointsAll) {
        this.pointsAll = SchooxUtils.nullIfEmpty(pointsAll);
    }

    public void setPointsGet(String pointsGet) {
        this.pointsGet = SchooxUtils.nullIfEmpty(pointsGet);
    }

    public void setScore(int score) {
        this.score = score;
    }
}
