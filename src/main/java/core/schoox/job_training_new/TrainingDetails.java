/*
 * Turns a JSON reply into the details of a job training: a message, the viewer's role and
 * permission flags, the sign-off requirements, the task list, the performance options and who
 * completed it and when. parse fills a new object through the setters and returns it; it returns
 * null for null input or if any step throws, so a partly read reply is never handed back. Nested
 * lists come from TrainingTask.fromJsonList and IdName.fromJsonList, which receive their JSON
 * arrays as strings. Every other member is a plain getter or setter over the stored fields.
 */
package core.schoox.job_training_new;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrainingDetails {

    private boolean isTrainer;
    private boolean previewMode;
    private boolean hasReportingPermissions;
    private boolean trainerSignRequired;
    private boolean trainerOnlySignRequired;

    /**
     * These two are only set and printed by toString; no getter returns them.
     */
    private String completedStudent, completedTrainer;

    private long trainerTimestamp, studentTimestamp;

    /**
     * Empty by default so getTasks and getPerformances return an empty list, not null, when the
     * reply has no such keys.
     */
    private List<TrainingTask> tasks = new ArrayList<>();
    private ArrayList<IdName> performances = new ArrayList<>();
    private String message;


    public static TrainingDetails parse(String input) {
        if (input == null) return null;

        TrainingDetails taskDetails = new TrainingDetails();

        try {
            JSONObject json = new JSONObject(input);

            // optString gives "" for a missing key and the text "null" for a JSON null, so both of
            // those cases end up as an empty message.
            if (json.has("message") && json.optString("message") != null && !json.optString("message").equalsIgnoreCase("null")) {
                taskDetails.setMessage(json.optString("message"));
            } else {
                taskDetails.setMessage("");
            }

            // Without a "data" object every flag below stays false, including both sign flags,
            // because their default of true only applies inside this block.
            if (json.has("data") && json.optJSONObject("data") != null) {
                JSONObject dataObject = json.getJSONObject("data");

                if (dataObject.has("isTrainer")) {
                    taskDetails.setTrainer(dataObject.optBoolean("isTrainer", false));
                }

                if (dataObject.has("hasReportingPermissions")) {
                    taskDetails.setHasReportingPermissions(dataObject.optBoolean("hasReportingPermissions", false));
                }

                if (dataObject.has("previewMode")) {
                    taskDetails.setPreviewMode(dataObject.optBoolean("previewMode", false));
                }

                // A missing key counts as required (true), unlike the other flags, which default
                // to false.
                taskDetails.setTrainerSignRequired(dataObject.optBoolean("trainerSignIsRequired", true));
                taskDetails.setTrainerOnlySignRequired(dataObject.optBoolean("trainerOnlySignIsRequired", true));

                if (dataObject.has("tasks")) {
                    // If "tasks" is present but not an array, optJSONArray returns null, the
                    // toString call throws, and parse returns null for the whole reply.
                    taskDetails.setTasks(TrainingTask.fromJsonList(dataObject.optJSONArray("tasks").toString()));
                }

                if (dataObject.has("performances") && dataObject.optJSONObject("performances") != null) {
                    // The options sit under performances.data; a performances object without a
                    // "data" array throws the same way and makes parse return null.
                    taskDetails.setPerformances(IdName.fromJsonList(dataObject.optJSONObject("performances").optJSONArray("data").toString()));
                }

                if (dataObject.has("completed") && dataObject.optJSONObject("completed") != null) {
                    JSONObject completedObject = dataObject.getJSONObject("completed");

                    // optString converts whatever value is stored, so a number or boolean under
                    // "student" or "trainer" is kept as its text.
                    if (completedObject.has("student") && completedObject.optString("student") != null) {
                        taskDetails.setCompletedStudent(completedObject.optString("student"));
                    }

                    if (completedObject.has("trainer") && completedObject.optString("trainer") != null) {
                        taskDetails.setCompletedTrainer(completedObject.optString("trainer"));
                    }

                    // optLong gives 0 for a value that is not a number, so a timestamp of 0 can
                    // mean missing as well as unset.
                    if (completedObject.has("trainerTimestamp")) {
                        taskDetails.setTrainerTimestamp(completedObject.optLong("trainerTimestamp"));
                    }

                    if (completedObject.has("studentTimestamp")) {
                        taskDetails.setStudentTimestamp(completedObject.optLong("studentTimestamp"));
                    }
                }
            }

        } catch (Exception e) {
            // Catching every exception means malformed JSON and an unexpected value type both give
            // null, the same result as null input.
            return null;
        }

        return taskDetails;
    }

    public long getStudentTimestamp() {
        return studentTimestamp;
    }

    public long getTrainerTimestamp() {
        return trainerTimestamp;
    }

    public ArrayList<IdName> getPerformances() {
        return performances;
    }

    public List<TrainingTask> getTasks() {
        return tasks;
    }

    public boolean hasReportingPermissions() {
        return hasReportingPermissions;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    public boolean isTrainer() {
        return isTrainer;
    }

    public boolean isTrainerOnlySignRequired() {
        return trainerOnlySignRequired;
    }

    public boolean isTrainerSignRequired() {
        return trainerSignRequired;
    }

    public void setCompletedStudent(String completedStudent) {
        this.completedStudent = completedStudent;
    }

    public void setStudentTimestamp(long studentTimestamp) {
        this.studentTimestamp = studentTimestamp;
    }

    public void setCompletedTrainer(String completedTrainer) {
        this.completedTrainer = completedTrainer;
    }

    public void setTrainerTimestamp(long trainerTimestamp) {
        this.trainerTimestamp = trainerTimestamp;
    }

    public void setHasReportingPermissions(boolean hasReportingPermissions) {
        this.hasReportingPermissions = hasReportingPermissions;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPerformances(ArrayList<IdName> performances) {
        this.performances = performances;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setTasks(List<TrainingTask> tasks) {
        this.tasks = tasks;
    }

    public void setTrainer(boolean trainer) {
        isTrainer = trainer;
    }

    @Override
    public String toString() {
        // Prints only the role flag, tasks, completion names and message; the other flags and the
        // timestamps are left out.
        return "S_UserTask{" +
                "isTrainer=" + isTrainer +
                ", tasks=" + tasks +
                ", completedStudent='" + completedStudent + '\'' +
                ", completedTrainer='" + completedTrainer + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    public void setTrainerOnlySignRequired(boolean trainerOnlySignRequired) {
        this.trainerOnlySignRequired = trainerOnlySignRequired;
    }

    public void setTrainerSignRequired(boolean trainerSignRequired) {
        this.trainerSignRequired = trainerSignRequired;
    }
}
