/*
 * Represents one course card parsed from JSON. parse reads the plain fields with opt* defaults and
 * hands the nested "owner", "completion" and "continue" objects to Contributor.parse,
 * Progress.parse and ProgressItem.parse. parseList builds a list from a JSON array, and any
 * exception inside parse makes it return null so parseList skips that element. progress and
 * couponCode stay null unless the JSON holds a real value for them; SectionAdapter and
 * SectionFragment read both when drawing a card and opening a course.
 */
package core.schoox.home_page.ui;

import core.schoox.home_page.Contributor;
import core.schoox.home_page.Progress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseItem implements Serializable {

    private int id;
    private String name;
    private String photo;
    private String link;
    /**
     * 0 when "dueDate" is absent.
     */
    private long dueDate;
    private int lectures;
    private int exams;
    private int polls;
    private int jobTrainings;
    private int events;
    private int materials;
    private int vignettes;
    /**
     * Empty when absent. SectionAdapter hides the due-date row when this is empty.
     */
    private String dueDateStr;
    private Contributor owner;
    private Progress completion;
    private ProgressItem continueItem;
    /**
     * Kept as text. Readers parse it as a double and truncate it, so "42.7" becomes 42.
     */
    private String progress;
    private boolean hideProgress;
    private String category;
    /**
     * Null unless the JSON has a real coupon value. SectionFragment only passes a coupon on when
     * this is non-null.
     */
    private String couponCode;
    private boolean overdue;

    public static CourseItem parse(String data) {
        if (data == null) {
            return null;
        }

        CourseItem obj = new CourseItem();
        try {
            JSONObject jsonObject = new JSONObject(data);
            obj.setId(jsonObject.optInt("id"));
            obj.setName(jsonObject.optString("name"));
            obj.setPhoto(jsonObject.optString("photo"));
            obj.setLink(jsonObject.optString("link"));
            // The explicit 0L fallback also covers a non-numeric value.
            obj.setDueDate(jsonObject.optLong("dueDate", 0l));
            obj.setDueDateStr(jsonObject.optString("dueDateStr", ""));

            obj.setLectures(jsonObject.optInt("lectures"));
            obj.setExams(jsonObject.optInt("exams"));
            obj.setPolls(jsonObject.optInt("polls"));
            // Read from the lower-case key "jobtrainings".
            obj.setJobTrainings(jsonObject.optInt("jobtrainings"));
            obj.setEvents(jsonObject.optInt("events"));
            obj.setMaterials(jsonObject.optInt("materials"));
            obj.setVignettes(jsonObject.optInt("vignettes"));
            obj.setCategory(jsonObject.optString("category"));

            // The JSON key "isOverdue" fills overdue and selects the overdue icon in
            // SectionAdapter.
            obj.setOverdue(jsonObject.optBoolean("isOverdue", false));
            // "owner" must be a JSON object. Otherwise toString on the null result throws and the
            // item becomes null.
            obj.setOwner(Contributor.parse(jsonObject.optJSONObject("owner").toString()));
            if (jsonObject.has("completion")) {
                // has() only checks that the key exists, so "completion" must be an object
                // whenever it is present, or the whole item is dropped.
                obj.setCompletion(Progress.parse(jsonObject.optJSONObject("completion").toString()));
            }
            if (jsonObject.has("continue")) {
                obj.setContinueItem(ProgressItem.parse(jsonObject.optJSONObject("continue").toString()));
            }
            obj.setHideProgress(jsonObject.optBoolean("hideProgress", false));
            // An explicit JSON null reads back as the text "null", so it is filtered out here and
            // progress stays null.
            if (jsonObject.has("progress") && !jsonObject.optString("progress").equals("null")) {
                obj.setProgress(jsonObject.optString("progress"));
            }

            if (jsonObject.has("couponCode") && !jsonObject.optString("couponCode").equals("null")) {
                obj.setCouponCode(jsonObject.optString("couponCode"));
            }

            return obj;
        } catch (Exception ignored) {
            return null;
        }

    }

    /**
     * Never returns null. A malformed array gives an empty list without logging, and elements that
     * fail to parse are skipped; for example, two good entries and one without "owner" yield two.
     */
    public static List<CourseItem> parseList(String data) {
        List<CourseItem> newList = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                CourseItem my = CourseItem.parse(array.get(i).toString());
                if (my != null) {
                    newList.add(my);
                }
            }

            return newList;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMaterials(int materials) {
        this.materials = materials;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public void setOwner(Contributor owner) {
        this.owner = owner;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPolls(int polls) {
        this.polls = polls;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setVignettes(int vignettes) {
        this.vignettes = vignettes;
    }

    public void setContinueItem(ProgressItem continueItem) {
        this.continueItem = continueItem;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCompletion(Progress completion) {
        this.completion = completion;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueDateStr(String dueDateStr) {
        this.dueDateStr = dueDateStr;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public void setExams(int exams) {
        this.exams = exams;
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJobTrainings(int jobTrainings) {
        this.jobTrainings = jobTrainings;
    }

    public void setLectures(int lectures) {
        this.lectures = lectures;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getDueDateStr() {
        return dueDateStr;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProgress() {
        return progress;
    }

    public boolean isHideProgress() {
        return hideProgress;
    }

    public boolean isOverdue() {
        return overdue;
    }
}
