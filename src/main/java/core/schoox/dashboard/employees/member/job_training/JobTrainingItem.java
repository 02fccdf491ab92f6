/*
 * Turns JSON text into job training entries: fromJsonList reads the array at data.list of a
 * response and hands each element, as text, to fromJson, which copies the fields it finds into a
 * new item. Parsing failures never leave either method: fromJson answers null, and fromJsonList
 * answers an empty list or a list without the entries that failed. The getters and setters are
 * plain field access, and the parser fills the item through the setters.
 */
package core.schoox.dashboard.employees.member.job_training;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JobTrainingItem {

    private int id;
    private String name, photo, completed;
    private boolean archived;
    private int jtType;

    private String courseId;
    private String courseTitle;

    /**
     * Each top-level key is copied only when present, so an absent key leaves the Java default (0,
     * false or null). The nested course object is required: without it getJSONObject throws, the
     * catch returns null, and fromJsonList skips that entry.
     */
    public static JobTrainingItem fromJson(String json) {
        JobTrainingItem item = new JobTrainingItem();
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            if(o.has("id")) {
                item.setId(o.optInt("id"));
            }
            if(o.has("name")) {
                item.setName(o.optString("name"));
            }
            if(o.has("archived")) {
                item.setArchived(o.optBoolean("archived"));
            }
            if(o.has("photo")) {
                item.setPhoto(o.optString("photo"));
            }
            if(o.has("completed")) {
                item.setCompleted(o.optString("completed"));
            }
            if(o.has("jtType")) {
                item.setJtType(o.optInt("jtType"));
            }
            JSONObject o2 = o.getJSONObject("course");
            if(o2.has("id") && o2.optString("id") != null) {
                item.setCourseId(o2.optString("id"));
            }
            if(o2.has("title") && o2.optString("title") != null) {
                item.setCourseTitle(o2.optString("title"));
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or empty text, a body that is not a JSON object, or one without a data object gives an
     * empty list, and so does a data object without a list array. Example: a list of three
     * elements where the second has no course gives a list of two items, in their original order.
     */
    public static List<JobTrainingItem> fromJsonList(String json) {
        if(json == null || "".equalsIgnoreCase(json)) return new ArrayList<>();

        List<JobTrainingItem> list = new ArrayList<>();
        try {
            JSONObject main = new JSONObject(json);
            JSONArray itemsArray = main.getJSONObject("data").optJSONArray("list");

            if (itemsArray != null) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JobTrainingItem o = JobTrainingItem.fromJson(itemsArray.get(i).toString());
                    if(o != null) {
                        list.add(o);
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }


    public String getCourseTitle() {
        return courseTitle;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public int getJtType() {
        return jtType;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJtType(int jtType) {
        this.jtType = jtType;
    }
}
