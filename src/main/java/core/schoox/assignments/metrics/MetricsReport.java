/*
 * Parses a report holding three lists of NamedItem: industries, tiers and categories. They are
 * read from a "data" object through the shared parseList helper and exposed by getters and
 * setters.
 */
package core.schoox.assignments.metrics;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsReport implements Serializable {


    private ArrayList<NamedItem> industries;

    /**
     * All three arrays are required. If "data" or any of its arrays is missing, the exception is
     * logged and null is returned instead of a half-filled report, so callers must check for null.
     */
    public static MetricsReport parse(JSONObject jsonObject) {
        MetricsReport metricsReport = new MetricsReport();
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            metricsReport.setIndustries(parseList(data.getJSONArray("industries")));
            metricsReport.setTiers(parseList(data.getJSONArray("tiers")));
            metricsReport.setCategories(parseList(data.getJSONArray("categories")));
            return metricsReport;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    /**
     * Elements are converted in order. Parsing stops at the first element that is not a JSON
     * object, and the items read up to that point are kept. An empty array gives an empty list,
     * never null.
     */
    private static ArrayList<NamedItem> parseList(JSONArray jsonArray){
        ArrayList<NamedItem> namedItems = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                namedItems.add(NamedItem.parse(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return namedItems;
    }

    private ArrayList<NamedItem> tiers;
    private ArrayList<NamedItem> categories;

    public ArrayList<NamedItem> getCategories() {
        return categories;
    }

    public ArrayList<NamedItem> getIndustries() {
        return industries;
    }

    public ArrayList<NamedItem> getTiers() {
        return tiers;
    }


    public void setCategories(ArrayList<NamedItem> categories) {
        this.categories = categories;
    }

    public void setIndustries(ArrayList<NamedItem> industries) {
        this.industries = industries;
    }

    public void setTiers(ArrayList<NamedItem> tiers) {
        this.tiers = tiers;
    }

}
