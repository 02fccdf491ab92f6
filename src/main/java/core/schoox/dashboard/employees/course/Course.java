/*
 * Turns course entries from a dashboard JSON response into Course objects. fromJson reads one
 * object, taking id, name, photo and compliance from the top level and the statistics, publishing
 * and action fields from its nested "general" object. listFromJson runs fromJson on each element
 * of a JSON array and keeps only the elements that parse. Absent keys leave a field at its Java
 * default, so callers see 0 or null rather than an error.
 */
package core.schoox.dashboard.employees.course;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course {
    private int id;
    private String name;
    private String photo;
    private String compliance;
    private String visibleToEveryone;
    /**
     * Read with optInt, so a numeric string such as "12" is coerced to 12 and a non-numeric value
     * becomes 0.
     */
    private int publishingTimestamp;
    private String publishing;
    private int enrolled;
    private int completionRates;
    private int averageProgress;
    /**
     * Stays null when the key is missing or holds JSON null, because optString returns JSON null
     * as the text "null" and fromJson rejects that text; key, action and lastUpdate follow the
     * same rule.
     */
    private String averageSuccessRate;
    private String averageTime;
    private String courseTitle;
    private String key;
    private String action;
    private String lastUpdate;
    private int overdue;
    private int compliantRate;

    /**
     * Not read from the JSON: fromJson always sets it to false, and only setLoaded changes it
     * afterwards.
     */
    private boolean loaded;

    /**
     * Returns null for null input and for any exception while parsing, such as text that is not a
     * JSON object, so callers must check the result.
     */
    public static Course fromJson(String teamJson) {
        Course course = new Course();
        if (teamJson == null)
            return null;
        try {
            JSONObject obj = new JSONObject(teamJson);
            // optInt coerces numeric strings, so {"id":"7"} gives 7 while {"id":"abc"} gives 0.
            if (obj.has("id"))
                course.setId(obj.optInt("id"));

            if (obj.has("name") && obj.optString("name") != null)
                course.setName(obj.optString("name"));

            if (obj.has("photo") && obj.optString("photo") != null)
                course.setPhoto(obj.optString("photo"));

            if (obj.has("compliance") && obj.optString("compliance") != null)
                course.setCompliance(obj.optString("compliance"));

            if (obj.has("general")) {
                // The value is serialized again and parsed as its own object; if "general" holds
                // JSON null, an array or a string, this constructor throws and the whole course
                // comes back as null, not just its statistics.
                JSONObject jsonObject = new JSONObject(obj.get("general").toString());
                if (jsonObject.has("publishing_timestamp"))
                    course.setPublishingTimestamp(jsonObject.optInt("publishing_timestamp"));
                if (jsonObject.has("publishing") && jsonObject.optString("publishing") != null)
                    course.setPublishing(jsonObject.optString("publishing"));
                if (jsonObject.has("enrolled"))
                    course.setEnrolled(jsonObject.optInt("enrolled"));
                if (jsonObject.has("completion_rates"))
                    course.setCompletionRates(jsonObject.optInt("completion_rates"));
                if (jsonObject.has("average_progress"))
                    course.setAverageProgress(jsonObject.optInt("average_progress"));
                if (jsonObject.has("average_success_rate") && jsonObject.optString("average_success_rate") != null && !jsonObject.optString("average_success_rate").equals("null"))
                    course.setAverageSuccessRate(jsonObject.optString("average_success_rate"));
                if (jsonObject.has("average_time") && jsonObject.optString("average_time") != null)
                    course.setAverageTime(jsonObject.optString("average_time"));
                if (jsonObject.has("visible_to_everyone") && jsonObject.optString("visible_to_everyone") != null)
                    course.setVisibleToEveryone(jsonObject.optString("visible_to_everyone"));
                if (jsonObject.has("course_title") && jsonObject.optString("course_title") != null)
                    course.setCourseTitle(jsonObject.optString("course_title"));
                if (jsonObject.has("key") && jsonObject.optString("key") != null && !jsonObject.optString("key").equals("null"))
                    course.setKey(jsonObject.optString("key"));
                if (jsonObject.has("action") && jsonObject.optString("action") != null && !jsonObject.optString("action").equals("null"))
                    course.setAction(jsonObject.optString("action"));
                if (jsonObject.has("lastUpdate") && jsonObject.optString("lastUpdate") != null && !jsonObject.optString("lastUpdate").equals("null"))
                    course.setLastUpdate(jsonObject.optString("lastUpdate"));
                if (jsonObject.has("overdue"))
                    course.setOverdue(jsonObject.optInt("overdue"));
                if (jsonObject.has("compliant_rate"))
                    course.setCompliantRate(jsonObject.optInt("compliant_rate"));
            }
            // Every parsed course starts as not loaded, whatever the JSON contains.
            course.setLoaded(false);
            return course;
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Never returns null: text that is not a JSON array is logged and yields an empty list, and
     * elements that fromJson rejects are left out, so the list can be shorter than the array. For
     * example ["x", {"id":3}] yields one course with id 3.
     */
    public static List<Course> listFromJson(String teamJson) {
        List<Course> teams = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(teamJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text so fromJson can parse it on its own; a
                // JSON null element becomes the text "null", which fromJson rejects, so it is
                // skipped.
                Course team = fromJson(jsonArray.get(i).toString());
                if (team != null)
                    teams.add(team);
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }

        return teams;
    }

    public void setPublishingTimestamp(int publishing_timestamp) {
        this.publishingTimestamp = publishing_timestamp;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setVisibleToEveryone(String visibleToEveryone) {
        this.visibleToEveryone = visibleToEveryone;
    }

    public int getCompletionRates() {
        return completionRates;
    }

    public int getCompliantRate() {
        return compliantRate;
    }

    public int getId() {
        return id;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPublishing() {
        return publishing;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAverageProgress(int average_progress) {
        this.averageProgress = average_progress;
    }

    public void setAverageSuccessRate(String average_success_rate) {
        this.averageSuccessRate = average_success_rate;
    }

    public void setAverageTime(String average_time) {
        this.averageTime = average_time;
    }

    public void setCompletionRates(int completion_rates) {
        this.completionRates = completion_rates;
    }

    public void setCompliance(String compliance) {
        this.compliance = compliance;
    }

    public void setCompliantRate(int compliant_rate) {
        this.compliantRate = compliant_rate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCourseTitle(String course_title) {
        this.courseTitle = course_title;
    }

    public void setEnrolled(int enrolled) {
        this.enrolled = enrolled;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPublishing(String publishing) {
        this.publishing = publishing;
    }
}
