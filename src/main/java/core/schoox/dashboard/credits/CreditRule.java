/*
 * Maps one credit rule from a JSON object into a serializable holder, and maps a JSON array into a
 * list of such rules. fromJson copies the flat id and credits values first. It then reads an id,
 * name, cycle or value from the nested period, job, completion, category and above objects, and
 * leaves those fields alone when a nested key is absent or null. fromJsonArray calls fromJson for
 * each element in order, so list positions match array positions. The rules adapter reads the
 * parsed rules through the getters.
 */
package core.schoox.dashboard.credits;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditRule implements Serializable {

    /**
     * When a nested object is present but lacks an inner key, its string field becomes an empty
     * string and its id becomes 0. This is unlike a missing nested object, which leaves the string
     * null, so null and empty carry different meanings for readers of the getters.
     */
    private long id, periodId, jobId, categoryId, aboveId;
    private String credits, periodCycle, periodName, jobName, completion, categoryName, aboveName;

    /**
     * Returns null when a key that is present does not hold a JSON object (a key holding JSON null
     * is skipped). A missing key just leaves its fields at null or 0.
     */
    public static CreditRule fromJson(JSONObject json) {
        CreditRule item = new CreditRule();
        try {
            // The flat values use opt getters with defaults, so a missing id gives 0 and missing
            // credits give an empty string, and neither line can end the parse.
            item.setId(json.optLong("id", 0));
            item.setCredits(json.optString("credits", ""));
            // A key holding JSON null is skipped like a missing one.
            if (!json.isNull("period")) {
                // Cycle, id and name come from the same nested period object. For example,
                // {"period":{"id":7,"name":"Q1"}} gives periodId 7, periodName Q1 and periodCycle
                // as an empty string.
                item.setPeriodCycle(json.getJSONObject("period").optString("cycle", ""));
                item.setPeriodId(json.getJSONObject("period").optLong("id", 0));
                item.setPeriodName(json.getJSONObject("period").optString("name", ""));
            }
            if (!json.isNull("job")) {
                item.setJobId(json.getJSONObject("job").optLong("id", 0));
                item.setJobName(json.getJSONObject("job").optString("name", ""));
            }
            if (!json.isNull("completion")) {
                item.setCompletion(json.getJSONObject("completion").optString("value", ""));
            }
            if (!json.isNull("category")) {
                item.setCategoryId(json.getJSONObject("category").optLong("id", 0));
                item.setCategoryName(json.getJSONObject("category").optString("name", ""));
            }
            if (!json.isNull("above")) {
                item.setAboveId(json.getJSONObject("above").optLong("id", 0));
                item.setAboveName(json.getJSONObject("above").optString("name", ""));
            }
            return item;
        }
        catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Returns an empty list for a null array. Returns null as a whole if any element is not a JSON
     * object. An element that fromJson cannot parse stays in the list as a null entry, so a
     * returned list has one entry per array element.
     */
    public static ArrayList<CreditRule> fromJsonArray(JSONArray array) {
        ArrayList<CreditRule> items = new ArrayList<>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    items.add(CreditRule.fromJson(array.getJSONObject(i)));
                }
            }
            catch (Exception e) {
                SchooxUtils.logError(e);
                return null;
            }
        }
        return items;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getAboveName() {
        return aboveName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCompletion() {
        return completion;
    }

    public String getCredits() {
        return credits;
    }

    public long getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public String getPeriodCycle() {
        return periodCycle;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setAboveId(long aboveId) {
        this.aboveId = aboveId;
    }

    public void setAboveName(String aboveName) {
        this.aboveName = aboveName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setPeriodCycle(String periodCycle) {
        this.periodCycle = periodCycle;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }
}
