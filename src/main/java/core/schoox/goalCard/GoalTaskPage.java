/*
 * Represents one page of a goal's task list from the server: the tasks, whether the user may edit
 * them, and whether more pages follow. parse reads data.canEdit and data.tasks.more, each
 * defaulting to false. It turns each entry of data.tasks.data into a GoalItem in array order. A
 * missing data, tasks or tasks.data, or any exception from GoalItem.parse, makes it log and return
 * null instead of a partial page.
 */
package core.schoox.goalCard;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class GoalTaskPage implements Serializable {

    private ArrayList<GoalItem> tasks;
    private boolean canEdit;
    private boolean more;

    public GoalTaskPage() {

    }

    public static GoalTaskPage parse(String response) {
        GoalTaskPage page = new GoalTaskPage();

        try {
            JSONObject responseJson = new JSONObject(response);
            JSONObject dataJson = responseJson.getJSONObject("data");
            page.setCanEdit(dataJson.optBoolean("canEdit", false));
            JSONObject pageTasksObject = dataJson.getJSONObject("tasks");
            page.setMore(pageTasksObject.optBoolean("more", false));
            JSONArray tasksJSA = pageTasksObject.getJSONArray("data");
            ArrayList<GoalItem> tasks = new ArrayList<>();

            if (tasksJSA != null) {
                for (int j = 0; j < tasksJSA.length(); j++) {
                    tasks.add(GoalItem.parse(tasksJSA.getJSONObject(j)));
                }
            }

            // An empty data array still yields an empty, non-null list.
            page.setTasks(tasks);
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return page;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isMore() {
        return more;
    }

    public ArrayList<GoalItem> getTasks() {
        return tasks;
    }

    // Setters
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setTasks(ArrayList<GoalItem> tasks) {
        this.tasks = tasks;
    }
}
