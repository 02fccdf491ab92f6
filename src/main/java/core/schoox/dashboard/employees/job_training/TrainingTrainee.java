/*
 * Describes one trainee's progress in a job training and builds a list of trainees from a JSON
 * array string. parseList converts each array element with fromJson, giving every item the
 * caller's jobTrainingType, and skips elements that fail. fromJson copies id, name and photo only
 * when those keys are present. It reads completion, date, openTasks and pastHomeAssignmentsCount
 * with opt defaults of false or 0. It fills the all, open and done counters from two nested
 * objects, one for the trainee's side and one for the trainer's. Because it implements
 * Serializable, an instance can be written with Java serialization; all of its fields are
 * primitives or Strings.
 */
package core.schoox.dashboard.employees.job_training;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingTrainee implements Serializable {
    private boolean completion;
    /**
     * date and lastDate are both set from the same "date" key, so after parsing they always hold
     * equal values.
     */
    private long date;
    private long id;
    private String name;
    private String photo;
    private int jobTrainingType;


    private boolean openTasks;
    private int trainerAll;

    private int trainerOpen;
    private int traineeAll;
    private int trainerDone;
    private int traineeDone;
    private int traineeOpen;
    private int pastHomeAssignmentsCount;
    private long lastDate;

    /**
     * Malformed text yields an empty list. For example,
     * "[{\"id\":3,\"completedByTrainee\":{\"all\":4,\"done\":1}}]" with type 2 gives one trainee
     * with id 3, traineeAll 4, traineeDone 1, traineeOpen 0, trainer counters 0 and
     * jobTrainingType 2.
     */
    public static List<TrainingTrainee> parseList(String response, int jobTrainingType) {
        List<TrainingTrainee> items = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(response);
            for (int i = 0; i < data.length(); i++) {
                TrainingTrainee item = fromJson(data.get(i).toString(), jobTrainingType);
                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }
    }

    /**
     * jobTrainingType comes from the caller, not from the JSON. Any exception while reading the
     * object returns null, and parseList then skips that element.
     */
    private static TrainingTrainee fromJson(String json, int jobTrainingType) {
        if (json == null) {
            return null;
        }
        TrainingTrainee item = new TrainingTrainee();
        try {
            JSONObject data = new JSONObject(json);
            if (data.has("id")) {
                item.setId(data.optLong("id"));
            }
            if (data.has("name")) {
                item.setName(data.optString("name"));
            }
            if (data.has("photo")) {
                item.setPhoto(data.optString("photo"));
            }
            // A missing key gives false for optBoolean and 0 for optLong; a string "true" is
            // converted to true.
            item.setCompletion(data.optBoolean("completion"));
            item.setDate(data.optLong("date"));
            item.setLastDate(data.optLong("date"));
            // A value that is not an object (such as null) leaves the counters at 0.
            if (data.optJSONObject("completedByTrainee") != null) {
                JSONObject completedByTrainee = data.optJSONObject("completedByTrainee");
                item.setTraineeAll(completedByTrainee.optInt("all"));
                item.setTraineeOpen(completedByTrainee.optInt("open"));
                item.setTraineeDone(completedByTrainee.optInt("done"));
            }
            // The same rule applies here.
            if (data.optJSONObject("completedByTrainer") != null) {
                JSONObject completedByTrainer = data.optJSONObject("completedByTrainer");
                item.setTrainerAll(completedByTrainer.optInt("all"));
                item.setTrainerOpen(completedByTrainer.optInt("open"));
                item.setTrainerDone(completedByTrainer.optInt("done"));
            }
            item.setOpenTasks(data.optBoolean("openTasks"));
            // A missing or non-numeric count becomes 0.
            item.setPastHomeAssignmentsCount(data.optInt("pastHomeAssignmentsCount"));
            item.setJobTrainingType(jobTrainingType);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public void setOpenTasks(boolean openTasks) {
        this.openTasks = openTasks;
    }

    public void setPastHomeAssignmentsCount(int pastHomeAssignmentsCount) {
        this.pastHomeAssignmentsCount = pastHomeAssignmentsCount;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public int getTraineeAll() {
        return this.traineeAll;
    }

    public int getTraineeOpen() {
        return this.traineeOpen;
    }

    public int getTrainerAll() {
        return this.trainerAll;
    }

    public int getTrainerOpen() {
        return this.trainerOpen;
    }

    public long getId() {
        return this.id;
    }

    public int getPastHomeAssignmentsCount() {
        return this.pastHomeAssignmentsCount;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoto() {
        return this.photo;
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

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJobTrainingType(int jobTrainingType) {
        this.jobTrainingType = jobTrainingType;
    }
}
