/*
 * Holds the entry a course continues with, parsed from the course's "continue" object by
 * CourseItem.parse. Missing keys give 0 or empty strings, and null or unparsable input gives null.
 */
package core.schoox.home_page.ui;

import java.io.Serializable;

import org.json.JSONObject;

public class ProgressItem implements Serializable {

    private String title;
    private int percent;
    private String label;
    private String photo;
    private String name;
    private String category;
    private String estimated;

    public static ProgressItem parse(String data) {
        if (data == null) {
            return null;
        }

        ProgressItem obj = new ProgressItem();
        try {
            JSONObject jsonObject = new JSONObject(data);
            obj.setTitle(jsonObject.optString("title"));
            // 0 when absent or non-numeric. The value is not range-checked, so anything outside
            // 0–100 passes through as is.
            obj.setPercent(jsonObject.optInt("percent"));
            obj.setLabel(jsonObject.optString("label"));
            obj.setPhoto(jsonObject.optString("photo"));
            obj.setName(jsonObject.optString("name"));

            // The explicit "" fallbacks match what the one-argument optString already returns for
            // a missing key.
            obj.setEstimated(jsonObject.optString("estimated", ""));
            obj.setCategory(jsonObject.optString("category", ""));
            return obj;
        } catch (Exception ignored) {
            return null;
        }

    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEstimated(String estimated) {
        this.estimated = estimated;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setPhoto(String image) {
        this.photo = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
