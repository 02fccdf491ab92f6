/*
 * Builds one task entry from a JSON object. The nested assignment and revised objects are turned
 * back into strings and handed to TaskAssignment.fromJson and TaskRevision.parse. Both keys are
 * required: getJSONObject throws when either is missing or is not an object, which logs the error
 * and makes parse return null. Text fields default to an empty string and the two dates to -1 when
 * absent.
 */
package core.schoox.job_training_new;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class TaskRecord {
    private TaskAssignment assignment;
    private TaskRevision revised;
    private String taskTitle;
    private String performance, comment, score;
    private long dateTrainer;
    private long dateTrainee;



    public static TaskRecord parse(JSONObject jsonTask) {

        TaskRecord result = new TaskRecord();

        try {
            result.setAssignment(TaskAssignment.fromJson(String.valueOf(jsonTask.getJSONObject("assignment"))));
            result.setRevised(TaskRevision.parse(String.valueOf(jsonTask.getJSONObject("revised"))));
            result.setTaskTitle(jsonTask.optString("taskTitle", ""));
            result.setPerformance(jsonTask.optString("performance", ""));
            result.setComment(jsonTask.optString("comment", ""));
            result.setScore(jsonTask.optString("score", ""));
            // -1 stands for a missing or non-numeric date, since optLong falls back to it in both
            // cases.
            result.setDateTrainer(jsonTask.optLong("dateTrainer", -1));
            result.setDateTrainee(jsonTask.optLong("dateTrainee", -1));

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public long getDateTrainee() {
        return dateTrainee;
    }

    public long getDateTrainer() {
        return dateTrainer;
    }

    public String getPerformance() {
        return performance;
    }


    public String getScore() {
        return score;
    }

    public TaskAssignment getAssignment() {
        return assignment;
    }

    public TaskRevision getRevised() {
        return revised;
    }
    public String getTaskTitle() {
        return taskTitle;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDateTrainee(long dateTrainee) {
        this.dateTrainee = dateTrainee;
    }

    public void setDateTrainer(long dateTrainer) {
        this.dateTrainer = dateTrainer;
    }

    public void setPerformance(String performance) {
        // The empty-string default from parse passes through SchooxUtils.nullIfEmpty before it is
        // stored, and score below does the same.
        this.performance = SchooxUtils.nullIfEmpty(performance);
    }


    public void setScore(String score) {
        this.score = SchooxUtils.nullIfEmpty(score);
    }


    public void setAssignment(TaskAssignment assignment) {
        this.assignment = assignment;
    }

    public void setRevised(TaskRevision revised) {
        this.revised = revised;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }
}
