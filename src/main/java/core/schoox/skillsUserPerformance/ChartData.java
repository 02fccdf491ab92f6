/*
 * Holds one chart series (its name and numeric values) together with the category labels, built
 * from a JSON response by fromJson; the lists are kept as given.
 */
package core.schoox.skillsUserPerformance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartData implements Serializable {

    public final List<String> categories;
    public final List<Double> values;
    public final String seriesName;

    public ChartData(String name, List<Double> values, List<String> categories) {
        this.seriesName = name;
        this.values = values;
        this.categories = categories;
    }

    /**
     * Reads only the first entry of item.chartSeries, and any further series are ignored. Values
     * and categories are copied in order, so index i of each list pairs up when the server sends
     * arrays of equal length. A missing key, an empty chartSeries array, or a data entry that
     * can't be read as a number throws JSONException.
     */
    public static ChartData fromJson(JSONObject json) throws JSONException {
        JSONObject item = json.getJSONObject("item");
        JSONArray chardataJson = item.getJSONArray("chartSeries");
        JSONObject chartSeries = chardataJson.getJSONObject(0);
        String name = chartSeries.getString("name");
        List<String> categories = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        JSONArray jsonValues = chartSeries.getJSONArray("data");
        for (int i = 0; i < jsonValues.length(); i++)
            values.add(jsonValues.getDouble(i));

        JSONArray jsonCategories = item.getJSONArray("categories");
        for (int i = 0; i < jsonCategories.length(); i++)
            categories.add(jsonCategories.getString(i));

        return new ChartData(name, values, categories);
    }


}
