/*
 * Models one job-training row and builds a list of them from a JSON array string. parseList passes
 * the text of each array element to fromJson and keeps only the elements that produce an item.
 * fromJson copies only the keys that are present, so absent ones keep Java defaults (0 or null).
 * It reads the task and enrolment counts from a nested "general" object and always starts the row
 * unselected. selected is the only field not taken from the server, and its setter lets callers
 * toggle it after parsing.
 */
package core.schoox.dashboard.employees.job_training;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobTrainingItem {
    private int id;
    private String name;
    private String thumb;
    private String course;
    private boolean selected;
    private int courseId;
    private int tasksCount;
    private int enrolledCount;
    private int jobTrainingType;

    /**
     * A null or malformed response yields an empty list, never null. For example,
     * "[{\"id\":5},\"x\"]" yields one item with id 5, because "x" is not an object, fromJson
     * returns null for it and it is skipped.
     */
    public static List<JobTrainingItem> parseList(String response) {
        if (response != null) {
            List<JobTrainingItem> items = new ArrayList<>();
            try {
                JSONArray data = new JSONArray(response);
                for (int i = 0; i < data.length(); i++) {
                    JobTrainingItem item = fromJson(data.get(i).toString());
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
        return new ArrayList<>();
    }

    /**
     * A null json returns null. Any parse failure is caught and also returns null, which parseList
     * treats as an element to skip.
     */
    private static JobTrainingItem fromJson(String json) {
        JobTrainingItem item = new JobTrainingItem();
        if (json == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(json);
            if (data.has("id")) {
                // optInt converts a numeric string such as "7" to 7 and yields 0 for a value that
                // cannot be converted.
                item.setId(data.optInt("id"));
            }
            // optString returns the text form of any present value, so "course": 12 is stored as
            // "12".
            if (data.has("name") && data.optString("name") != null) {
                item.setName(data.optString("name"));
            }
            if (data.has("thumb") && data.optString("thumb") != null) {
                item.setThumb(data.optString("thumb"));
            }
            if (data.has("course") && data.optString("course") != null) {
                item.setCourse(data.optString("course"));
            }
            if (data.has("course_id")) {
                item.setCourseId(data.optInt("course_id"));
            }
            // optJSONObject returns null when "general" is not an object; both counts then stay 0.
            if (data.has("general") && data.optJSONObject("general") != null) {
                JSONObject general = data.optJSONObject("general");
                if (general.has("tasks_count")) {
                    item.setTasksCount(general.optInt("tasks_count"));
                }
                if (general.has("enrolled")) {
                    item.setEnrolledCount(general.optInt("enrolled"));
                }
            }
            if (data.has("jtType")) {
                item.setJobTrainingType(data.optInt("jtType"));
            }
            // A newly parsed row always starts unselected, whatever the JSON holds.
            item.setSelected(false);
            return item;
        } catch (Exception e) {
            return null;
        }
    }


    public String getCourse() {
        return this.course;
    }

    public int getCourseId() {
        return this.courseId;
    }

    public int getEnrolledCount() {
        return this.enrolledCount;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getTasksCount() {
        return this.tasksCount;
    }

    public String getThumb() {
        return this.thumb;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getJobTrainingType() {
        return this.jobTrainingType;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setEnrolledCount(int enrolledCount) {
        this.enrolledCount = enrolledCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setJobTrainingType(int jobTrainingType) {
        this.jobTrainingType = jobTrainingType;
    }
}
