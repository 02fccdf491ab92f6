/*
 * Parses a reply whose data key holds an array of task objects into a list of TaskRecord. Elements
 * are parsed in array order, and an element that TaskRecord.parse rejects stays in the list as a
 * null entry. A missing data array or bad JSON logs the error and returns null instead of a
 * partial list.
 */
package core.schoox.job_training_new;

import java.util.ArrayList;

import core.schoox.utils.SchooxUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TraineeTaskList {

    private ArrayList<TaskRecord> items = new ArrayList<>();


    public TraineeTaskList() {
    }

    public static TraineeTaskList parse(String data) {
        TraineeTaskList result = new TraineeTaskList();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonTasks = json.getJSONArray("data");
            ArrayList<TaskRecord> tasks = new ArrayList<>();

            for (int i = 0; i < jsonTasks.length(); i++) {
                tasks.add(TaskRecord.parse(jsonTasks.getJSONObject(i)));
            }
            result.setItems(tasks);

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public ArrayList<TaskRecord> getItems() {
        return items;
    }

    public void setItems(ArrayList<TaskRecord> items) {
        this.items = items;
    }
}
