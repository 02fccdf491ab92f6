/*
 * Models one task of a job training, read from a JSON object that holds plain values and nested
 * objects. fromJson reads the plain values itself and hands each nested object, reserialized to
 * text, to the parser of its part; supporting documents go to TaskAttachment as parsed objects.
 * When a part parser such as TaskCompleted.fromJson returns null, only that part is left null,
 * while an exception in fromJson itself discards the whole task. fromJsonList applies fromJson to
 * each element of a JSON array. The accessors near the end give the trainee screens other names
 * for the same fields, so both sets read one shared state.
 */
package core.schoox.job_training_new;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

@SuppressWarnings("All")
public class TrainingTask implements Serializable {


    private int id;
    private String name;
    private String description;
    /**
     * Sign-off state from the completed object. It is null when that object is missing, which
     * getStudentDoneTimestampText allows for.
     */
    private TaskCompleted completed;
    private TaskComment comment;
    private TaskGuidelines guidelines;
    private TaskRevision revised;
    private TaskEvaluation evaluation;
    private TaskAssignment assignment;
    /**
     * Null when the JSON has no supportingDocuments key; an empty list when the key is there but
     * holds no data array.
     */
    private ArrayList<TaskAttachment> supportingDocuments;
    private boolean showEvaluation;
    private TaskOpenQuestion openQuestion;
    private boolean simpleTask;
    private boolean noAssessment;
    private boolean performanceEnabled;
    /**
     * performanceId, performanceName and performanceColor come from the performance object;
     * performanceEnabled comes from the separate performances object.
     */
    private int performanceId;
    private String performanceName;
    private boolean scoreEnabled;
    /**
     * -1 when the task has no score; see fromJson.
     */
    private int scoreValue;
    private boolean passFail;
    /**
     * Raw color text; getPerformanceColor and getColor pass it through
     * SchooxUtils.normalizeHexColor on every read.
     */
    private String performanceColor;
    private int unusedCount;
    private boolean loaded;
    private SignOffSettings signature;
    private TrainingHoursSettings actualTime;
    /**
     * Read from timeTrackSignOffBlock; false when the key is missing.
     */
    private boolean timeTrackSignOffBlock;
    private String trainingHours;
    // ==================== Parsing ====================

    public static TrainingTask fromJson(String json) {
        if (json == null) return null;
        TrainingTask t = new TrainingTask();
        t.setLoaded(false);
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("id")) {
                // A missing id leaves 0; optInt also converts a numeric string.
                t.setId(jsonObject.optInt("id"));
            }

            if (jsonObject.has("showEvaluation")) {
                t.setShowEvaluation(jsonObject.optBoolean("showEvaluation", false));
            }
            if (jsonObject.has("timeTrackSignOffBlock")) {
                t.setTimeTrackSignOffBlock(jsonObject.optBoolean("timeTrackSignOffBlock", false));
            }
            if (jsonObject.has("trainingHours")) {
                if (jsonObject.optString("trainingHours") != null) {
                    // trainingHours is stored as text; getTrainingHours passes it through
                    // SchooxUtils.nullIfEmpty on read.
                    t.setTrainingHours(jsonObject.optString("trainingHours"));
                }
            }
            if (jsonObject.has("name")) {
                if (jsonObject.optString("name") != null) {
                    t.setName(jsonObject.optString("name"));
                }
            }

            if (jsonObject.has("description")) {
                // A JSON null reads back from optString as "null". This case-sensitive test keeps
                // that text out, so description stays null.
                if (jsonObject.optString("description") != null
                        && !jsonObject.optString("description").equals("null")) {
                    t.setDescription(jsonObject.optString("description"));
                }
            }

            // Each nested part below is parsed only when its key holds a JSON object; a value of
            // any other type leaves the part null.
            if (jsonObject.has("completed")) {
                if (jsonObject.optJSONObject("completed") != null) {
                    // getJSONObject cannot throw here, because optJSONObject has just confirmed an
                    // object under this key.
                    t.setCompleted(TaskCompleted.fromJson(jsonObject.getJSONObject("completed").toString()));
                }
            }

            if (jsonObject.has("guidelines")) {
                if (jsonObject.optJSONObject("guidelines") != null) {
                    t.setGuidelines(TaskGuidelines.fromJson(jsonObject.optJSONObject("guidelines").toString()));
                }
            }

            if (jsonObject.has("assignment")) {
                if (jsonObject.optJSONObject("assignment") != null) {
                    t.setAssignment(TaskAssignment.fromJson(jsonObject.optJSONObject("assignment").toString()));
                }
            }

            if (jsonObject.has("revised")) {
                if (jsonObject.optJSONObject("revised") != null) {
                    t.setRevised(TaskRevision.fromJson(jsonObject.optJSONObject("revised").toString()));
                }
            }

            if (jsonObject.has("evaluationDocument")) {
                if (jsonObject.optJSONObject("evaluationDocument") != null) {
                    // The evaluation document sits under the key evaluationDocument, not
                    // evaluation.
                    t.setEvaluation(TaskEvaluation.fromJson(jsonObject.optJSONObject("evaluationDocument").toString()));
                }
            }

            if (jsonObject.has("supportingDocuments")) {
                // The documents sit under supportingDocuments.data. If either level is missing or
                // the wrong type, array is null, and the list is left empty.
                JSONObject documentsObject = jsonObject.optJSONObject("supportingDocuments");
                JSONArray array = documentsObject == null ? null : documentsObject.optJSONArray("data");
                ArrayList<TaskAttachment> supportingDocuments = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and
                    // TaskAttachment.fromJson returns null for that, so the list can contain null
                    // entries.
                    supportingDocuments.add(TaskAttachment.fromJson(array.optJSONObject(i)));
                }
                // The list is stored even when empty, so once the key is present the field is no
                // longer null.
                t.setSupportingDocuments(supportingDocuments);
            }

            if (jsonObject.has("free")) {
                if (jsonObject.optJSONObject("free") != null) {
                    // The open question is read from the key free, through TaskOpenQuestion.parse.
                    t.setOpenQuestion(TaskOpenQuestion.parse(jsonObject.optJSONObject("free").toString()));
                }
            }

            if (jsonObject.has("simpleTask")) {
                t.setSimpleTask(jsonObject.optBoolean("simpleTask", false));
            }

            if (jsonObject.has("noAssessment")) {
                t.setNoAssessment(jsonObject.optBoolean("noAssessment", false));
            }

            // The performance object is read twice: here for id and name, and again below for
            // color. Between the two reads, the plural performances object supplies only the
            // enabled flag.
            if (jsonObject.has("performance")) {
                if (jsonObject.optJSONObject("performance") != null) {
                    JSONObject temp = jsonObject.getJSONObject("performance");
                    if (temp.has("id")) {
                        t.setPerformanceId(temp.optInt("id"));
                    }
                    if (temp.has("name")) {
                        if (temp.optString("name") != null) {
                            t.setPerformanceName(temp.optString("name"));
                        }
                    }
                }
            }
            if (jsonObject.has("performances")) {
                if (jsonObject.optJSONObject("performances") != null) {
                    JSONObject temp = jsonObject.getJSONObject("performances");
                    // performanceEnabled stays false when performances or its enabled key is
                    // missing.
                    if (temp.has("enabled")) {
                        t.setPerformanceEnabled(temp.optBoolean("enabled", false));
                    }
                }
            }
            if (jsonObject.has("performance")) {
                if (jsonObject.optJSONObject("performance") != null) {
                    JSONObject temp = jsonObject.getJSONObject("performance");
                    // The color is stored as raw text; it is normalized when read.
                    if (temp.has("color")) {
                        t.setPerformanceColor(temp.optString("color"));
                    }
                }
            }

            // Example: "score": 7 gives 7, while "score": null or no score key gives -1. A value
            // that is present but not a number, such as "abc", gives 0 from optInt, not -1.
            if (jsonObject.has("score") && !jsonObject.isNull("score")) {
                t.setScoreValue(jsonObject.optInt("score"));
            } else {
                t.setScoreValue(-1);
            }

            // The scores object holds the enabled and passFail flags; each missing key leaves
            // false.
            if (jsonObject.has("scores")) {
                if (jsonObject.optJSONObject("scores") != null) {
                    JSONObject temp = jsonObject.getJSONObject("scores");
                    if (temp.has("enabled")) {
                        t.setScoreEnabled(temp.optBoolean("enabled", false));
                    }

                    if (temp.has("passFail")) {
                        t.setPassFail(temp.optBoolean("passFail", false));
                    }
                }
            }

            // The comment part is read from the plural key comments.
            if (jsonObject.has("comments")) {
                if (jsonObject.optJSONObject("comments") != null) {
                    t.setComment(TaskComment.fromJson(jsonObject.optJSONObject("comments").toString()));
                }
            }
            if (jsonObject.has("signature")) {
                if (jsonObject.optJSONObject("signature") != null) {
                    // signature and actualTime are passed to SignOffSettings and
                    // TrainingHoursSettings in the same way as the task parts above.
                    t.setSignature(SignOffSettings.fromJson(jsonObject.optJSONObject("signature").toString()));
                }
            }
            if (jsonObject.has("actualTime")) {
                if (jsonObject.optJSONObject("actualTime") != null) {
                    t.setActualTime(TrainingHoursSettings.fromJson(jsonObject.optJSONObject("actualTime").toString()));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return t;
    }

    /**
     * Returns an empty list for an empty array. An element that is not an object makes
     * getJSONObject throw; the loop ends, the error is logged, and the tasks read before it are
     * returned.
     */
    public static List<TrainingTask> fromJsonList(String json) {
        List<TrainingTask> t = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0, len = arr.length(); i < len; i++) {
                t.add(fromJson(arr.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return t;
    }

    public boolean isPerformanceEnabled() {
        return performanceEnabled;
    }

    public boolean isScoreEnabled() {
        return scoreEnabled;
    }

    public boolean isShowEvaluation() {
        return showEvaluation;
    }

    public boolean isSimpleTask() {
        return simpleTask;
    }

    public boolean isTimeTrackSignOffBlock() {
        return timeTrackSignOffBlock;
    }

    public void setAssignment(TaskAssignment assignment) {
        this.assignment = assignment;
    }

    public void setComment(TaskComment comment) {
        this.comment = comment;
    }

    public void setCompleted(TaskCompleted completed) {
        this.completed = completed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvaluation(TaskEvaluation evaluation) {
        this.evaluation = evaluation;
    }

    public void setGuidelines(TaskGuidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoAssessment(boolean noAssessment) {
        this.noAssessment = noAssessment;
    }

    public void setOpenQuestion(TaskOpenQuestion openQuestion) {
        this.openQuestion = openQuestion;
    }

    public void setPassFail(boolean passFail) {
        this.passFail = passFail;
    }

    public void setPerformanceColor(String performanceColor) {
        this.performanceColor = performanceColor;
    }

    public void setPerformanceEnabled(boolean performanceEnabled) {
        this.performanceEnabled = performanceEnabled;
    }

    public void setPerformanceId(int performanceId) {
        this.performanceId = performanceId;
    }

    public void setPerformanceName(String performanceName) {
        this.performanceName = performanceName;
    }

    public void setRevised(TaskRevision revised) {
        this.revised = revised;
    }

    public void setScoreEnabled(boolean scoreEnabled) {
        this.scoreEnabled = scoreEnabled;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    public void setShowEvaluation(boolean showEvaluation) {
        this.showEvaluation = showEvaluation;
    }

    public TaskAssignment getAssignment() {
        return assignment;
    }

    public void setSignature(SignOffSettings signature) {
        this.signature = signature;
    }

    public TaskComment getComment() {
        return comment;
    }

    public void setSimpleTask(boolean simpleTask) {
        this.simpleTask = simpleTask;
    }

    public TaskCompleted getCompleted() {
        return completed;
    }

    public String getDescription() {
        return description;
    }

    public void setSupportingDocuments(ArrayList<TaskAttachment> supportingDocuments) {
        this.supportingDocuments = supportingDocuments;
    }

    public TaskEvaluation getEvaluation() {
        return evaluation;
    }

    public void setActualTime(TrainingHoursSettings actualTime) {
        this.actualTime = actualTime;
    }

    public TaskGuidelines getGuidelines() {
        return guidelines;
    }

    public void setTimeTrackSignOffBlock(boolean timeTrackSignOffBlock) {
        this.timeTrackSignOffBlock = timeTrackSignOffBlock;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setTrainingHours(String trainingHours) {
        this.trainingHours = trainingHours;
    }

    public TaskOpenQuestion getOpenQuestion() {
        return openQuestion;
    }


    /**
     * Normalizes on each call and leaves the stored text unchanged; getColor returns the same
     * value.
     */
    public String getPerformanceColor() {
        return SchooxUtils.normalizeHexColor(performanceColor);
    }

    public int getPerformanceId() {
        return performanceId;
    }

    public String getPerformanceName() {
        return performanceName;
    }

    public int getUnusedCount() {
        return unusedCount;
    }

    public TaskRevision getRevised() {
        return revised;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    @Override
    public String toString() {
        // The text leaves out, among others, description, supporting documents, signature, actual
        // time, color and training hours.
        return "S_Task{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", completed=" + completed +
                ", comment=" + comment +
                ", guidelines=" + guidelines +
                ", revised=" + revised +
                ", evaluation=" + evaluation +
                ", assignment=" + assignment +
                ", openQuestion=" + openQuestion +
                ", simpleTask=" + simpleTask +
                ", noAssessment=" + noAssessment +
                ", performanceEnabled=" + performanceEnabled +
                ", performanceId=" + performanceId +
                ", performanceName='" + performanceName + '\'' +
                ", scoreEnabled=" + scoreEnabled +
                ", scoreValue=" + scoreValue +
                ", passFail=" + passFail +
                '}';
    }

    public SignOffSettings getSignature() {
        return signature;
    }

    /**
     * May be null or contain null entries; see fromJson.
     */
    public ArrayList<TaskAttachment> getSupportingDocuments() {
        return supportingDocuments;
    }

    public TrainingHoursSettings getActualTime() {
        return actualTime;
    }

    public  String getTrainingHours() {
        // getEstimatedTime returns this same value.
        return SchooxUtils.nullIfEmpty(trainingHours);
    }

    public boolean getPassFail() {
        return passFail;
    }

    /*
     * The trainee screen and the trainee task list read the task under these names.
     */
    public String getTitle() {
        return name;
    }

    /**
     * getSignOff and getStatus both return the completed part, which may be null.
     */
    public TaskCompleted getSignOff() {
        return completed;
    }

    public TaskCompleted getStatus() {
        return completed;
    }

    public String getStudentDoneTimestampText() {
        // Null when there is no completed part; otherwise the trainee's date text, which is itself
        // null if byStudent had no date.
        return completed == null ? null : completed.getByStudentDate();
    }

    /**
     * getHomeAssignment, getRevisedAssignment, getEvaluationDocument and getInstructions return
     * the assignment, revised, evaluation and guidelines parts.
     */
    public TaskAssignment getHomeAssignment() {
        return assignment;
    }

    /** Carried as the response code of a home-assignment delete, as the trainer screen does. */
    public int getHomeAssignmentId() {
        return unusedCount;
    }

    public TaskRevision getRevisedAssignment() {
        return revised;
    }

    public TaskEvaluation getEvaluationDocument() {
        return evaluation;
    }

    public TaskGuidelines getInstructions() {
        return guidelines;
    }

    public String getEstimatedTime() {
        return getTrainingHours();
    }

    public boolean isEvaluated() {
        // True when the JSON showEvaluation flag was true.
        return showEvaluation;
    }

    public boolean isPassFail() {
        // isPassFail and getPassFail return the same flag, read from scores.passFail.
        return passFail;
    }

    public int getScore() {
        // -1 means the task has no score.
        return scoreValue;
    }

    public boolean hasPerformanceScore() {
        // hasPerformanceScore reads the scores.enabled flag, and hasPerformance the
        // performances.enabled flag.
        return scoreEnabled;
    }

    public boolean hasPerformance() {
        return performanceEnabled;
    }

    /** A simple task is one the trainee signs off by checking it. */
    public boolean isSignOffEnabled() {
        return simpleTask;
    }

    public boolean isSignOff() {
        // Same flag as isSignOffEnabled.
        return simpleTask;
    }

    public String getColor() {
        return getPerformanceColor();
    }
}
