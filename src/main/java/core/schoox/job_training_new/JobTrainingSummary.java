/*
 * Holds the summary of one job training: id, name, photo, a date text, completion and open-task
 * flags, and two groups of all, open and done counters. One group is read from completedByTrainee
 * and the other from completedByTrainer. fromJson fills one summary from a JSON object text.
 * fromJsonList turns a JSON array text into a list by reserializing each element and passing it to
 * fromJson. Getters expose the id, name, photo and the all and open counters.
 */
package core.schoox.job_training_new;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import core.schoox.utils.SchooxUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("All")
public class JobTrainingSummary implements Serializable {

    private long id;
    private String name;
    private String date;
    private boolean completion;
    private String photo;
    private boolean openTasks;
    /**
     * Trainee counters, taken from completedByTrainee; all three stay 0 when that object is
     * absent.
     */
    private int traineeAll;
    private int traineeOpen;
    private int traineeDone;
    /**
     * Trainer counters, taken from completedByTrainer in the same way.
     */
    private int trainerAll;
    private int trainerOpen;
    private int trainerDone;


    // ==================== Parsing ====================

    public static JobTrainingSummary fromJson(String json) {
        if (json == null) return null;
        JobTrainingSummary jobTraining = new JobTrainingSummary();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("id")) {
                if (jsonObject.optString("id") != null) {
                    // optLong also converts a numeric string such as "42" to 42; a value that is
                    // not a number gives 0.
                    jobTraining.setId(jsonObject.optLong("id"));
                }
            }
            if (jsonObject.has("name")) {
                if (jsonObject.optString("name") != null) {
                    jobTraining.setName(jsonObject.optString("name"));
                }
            }

            if (jsonObject.has("photo")) {
                if (jsonObject.optString("photo") != null) {
                    jobTraining.setPhoto(jsonObject.optString("photo"));
                }
            }

            if (jsonObject.has("completion")) {
                // optBoolean takes a JSON boolean or the text "true" or "false" in any case;
                // anything else gives false.
                jobTraining.setCompletion(jsonObject.optBoolean("completion", false));
            }
            if (jsonObject.has("date")) {
                if (jsonObject.optString("date") != null) {
                    jobTraining.setDate(jsonObject.optString("date"));
                }
            }
            if (jsonObject.has("openTasks")) {
                jobTraining.setOpenTasks(jsonObject.optBoolean("openTasks", false));
            }
            if (jsonObject.optJSONObject("completedByTrainee") != null) {
                // optJSONObject returns null when the value is not an object. Such a value leaves
                // the counters at 0.
                JSONObject byTrainee = jsonObject.optJSONObject("completedByTrainee");
                jobTraining.setTraineeAll(byTrainee.optInt("all"));
                jobTraining.setTraineeOpen(byTrainee.optInt("open"));
                jobTraining.setTraineeDone(byTrainee.optInt("done"));
            }
            // Mirrors the trainee block: a missing or non-object completedByTrainer leaves the
            // trainer counters at 0.
            if (jsonObject.optJSONObject("completedByTrainer") != null) {
                JSONObject byTrainer = jsonObject.optJSONObject("completedByTrainer");
                jobTraining.setTrainerAll(byTrainer.optInt("all"));
                jobTraining.setTrainerOpen(byTrainer.optInt("open"));
                jobTraining.setTrainerDone(byTrainer.optInt("done"));
            }
        } catch (Exception e) {
            return null;
        }
        return jobTraining;
    }


    /**
     * Returns an empty list for an empty array. A non-object element makes getJSONObject throw;
     * the loop ends, the error is logged, and the summaries read before it are kept.
     */
    public static List<JobTrainingSummary> fromJsonList(String json) {
        List<JobTrainingSummary> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0, len = arr.length(); i < len; i++) {
                list.add(fromJson(arr.getJSONObject(i).toString()));
            }
        } catch (org.json.JSONException e) {
            SchooxUtils.logError(e);
        }

        return list;
    }


    public int getTraineeAll() {
        return traineeAll;
    }


    public int getTraineeOpen() {
        return traineeOpen;
    }


    public int getTrainerAll() {
        return trainerAll;
    }


    public int getTrainerOpen() {
        return trainerOpen;
    }


    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }


    public void setTraineeAll(int traineeAll) {
        this.traineeAll = traineeAll;
    }

    public void setTraineeDone(int traineeDone) {
        this.traineeDone = traineeDone;
    }

    public void setTraineeOpen(int traineeOpen) {
        this.traineeOpen = traineeOpen;
    }


    public void setTrainerAll(int trainerAll) {
        this.trainerAll = trainerAll;
    }

    public void setTrainerDone(int trainerDone) {
        this.trainerDone = trainerDone;
    }

    public void setTrainerOpen(int trainerOpen) {
        this.trainerOpen = trainerOpen;
    }

    public void setCompletion(boolean completion) {
        this.completion = completion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setOpenTasks(boolean openTasks) {
        this.openTasks = openTasks;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
