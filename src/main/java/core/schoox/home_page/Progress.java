/*
 * Builds a serializable completion record from JSON: a percent text plus done and all counts.
 * parse returns null for null input and, after logging the error, for text that is not a JSON
 * object.
 */
package core.schoox.home_page;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Progress implements Serializable {
    private String percent;
    private int done, all;

    public static Progress parse(String input) {
        if (input == null) {
            return null;
        }
        Progress duration = new Progress();
        try {
            JSONObject obj = new JSONObject(input);
            // percent is kept as text exactly as sent; missing keys give an empty string here and
            // 0 for the two counts.
            duration.setPercent(obj.optString("percent"));
            duration.setDone(obj.optInt("done"));
            duration.setAll(obj.optInt("all"));

            return duration;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public int getAll() {
        return all;
    }

    public int getDone() {
        return done;
    }

    public String getPercent() {
        return percent;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
