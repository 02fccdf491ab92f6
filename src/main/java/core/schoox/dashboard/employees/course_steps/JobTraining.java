/*
 * Converts JSON for on-the-job training steps into JobTraining objects, singly through parse or as
 * a list through parseList, which feeds each array element to parse and drops failures. The JSON
 * mixes snake_case keys (date_creation, order_id, course_id, trainer_id,
 * needed_in_course_completion) with camelCase ones (canSignOff), and each key is mapped to its own
 * setter. Keys that are absent leave the Java defaults.
 */
package core.schoox.dashboard.employees.course_steps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobTraining {
    private String name, thumb, filename;
    /**
     * Read with optLong so values beyond the int range keep their full width; missing keys give 0.
     */
    private long dateCreation, trainerId;
    /**
     * neededInCourseCompletion is an int read by optInt, not a boolean: 1 stays 1, and a missing
     * key gives 0.
     */
    private int id, evaluation, orderId, courseId, displayOrder,neededInCourseCompletion;
    /**
     * Read with optBoolean, so only true/false or the strings "true"/"false" count; a numeric 1
     * from the server reads as false.
     */
    private boolean dateAttendance, visible, completed, canSignOff;

    public static JobTraining parse(String jsonString) {

        JobTraining job = new JobTraining();
        // Null input returns null, which parseList skips.
        if (jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("id"))
                job.setId(jsonObject.optInt("id"));
            if (jsonObject.has("name") && jsonObject.optString("name") != null)
                job.setName(jsonObject.optString("name"));
            if (jsonObject.has("evaluation"))
                job.setEvaluation(jsonObject.optInt("evaluation"));
            if (jsonObject.has("date_attendance"))
                job.setDateAttendance(jsonObject.optBoolean("date_attendance"));
            if (jsonObject.has("visible"))
                job.setVisible(jsonObject.optBoolean("visible"));
            if (jsonObject.has("date_creation"))
                job.setDateCreation(jsonObject.optLong("date_creation"));
            if (jsonObject.has("order_id"))
                job.setOrderId(jsonObject.optInt("order_id"));
            if (jsonObject.has("course_id"))
                job.setCourseId(jsonObject.optInt("course_id"));
            if (jsonObject.has("trainer_id"))
                job.setTrainerId(jsonObject.optLong("trainer_id"));
            if (jsonObject.has("thumb") && jsonObject.optString("thumb") != null)
                job.setThumb(jsonObject.optString("thumb"));
            if (jsonObject.has("filename") && jsonObject.optString("filename") != null)
                job.setFilename(jsonObject.optString("filename"));
            if (jsonObject.has("needed_in_course_completion"))
                job.setNeededInCourseCompletion(jsonObject.optInt("needed_in_course_completion"));
            if (jsonObject.has("completed"))
                job.setCompleted(jsonObject.optBoolean("completed"));
            if (jsonObject.has("canSignOff"))
                job.setCanSignOff(jsonObject.optBoolean("canSignOff"));

            return job;

        } catch (JSONException e) {
            // A malformed object yields null rather than a partly filled JobTraining.
            e.printStackTrace();
            return null;
        }

    }

    public static List<JobTraining> parseList(String jsonArrayString) {
        List<JobTraining> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object, such as a bare number, makes parse return
                // null, so [{"id":4},12] gives a one-item list.
                String jsonString = jsonArray.get(i).toString();
                JobTraining jobTraining = parse(jsonString);
                if (jobTraining != null) {
                    list.add(jobTraining);
                }
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
            // Only reached when the outer text is not an array; the result is then a new empty
            // list.
            return new ArrayList<>();
        }
    }

    public int getEvaluation() {
        return evaluation;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Stays 0 after parse, because no JSON key maps to it; only setDisplayOrder changes it.
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * false if "completed" was missing or was not a boolean value.
     */
    public boolean isCompleted() {
        return completed;
    }

    public void setCanSignOff(boolean canSignOff) {
        this.canSignOff = canSignOff;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setDateAttendance(boolean dateAttendance) {
        this.dateAttendance = dateAttendance;
    }

    public void setDateCreation(long dateCreation) {
        this.dateCreation = dateCreation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeededInCourseCompletion(int neededInCourseCompletion) {
        this.neededInCourseCompletion = neededInCourseCompletion;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTrainerId(long trainerId) {
        this.trainerId = trainerId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
