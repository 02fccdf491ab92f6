/*
 * Parses a training home section from a JSON string. A "showMore" object supplies the button title
 * and URL, and a "data" array supplies the list entries, each parsed by TrainingItem.fromJson.
 * Null or empty input, or any parse error, gives null. When the showMore object is absent, a
 * section with no fields set is returned.
 */
package core.schoox.home_page.training;

import core.schoox.home_page.HomeSection;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public
class ShowMoreSection
        extends HomeSection implements Serializable {
    private String showMoreTitle;
    private String showMoreUrl;

    private ArrayList<TrainingItem> items;

    public static
    ShowMoreSection fromJson(String json) {
        if (json==null || "".equalsIgnoreCase(json)){
            return null;
        }
        ShowMoreSection c = new ShowMoreSection();

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optJSONObject("showMore")!=null) {

                    // optString without a default returns an empty string for a missing key.
                    c.setShowMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                    c.setShowMoreUrl(jsonObject.optJSONObject("showMore").optString("url"));



                ArrayList<TrainingItem> array = new ArrayList<>();
                // A missing data array leaves the list empty. An element that is not an object
                // makes getJSONObject throw, so the whole section becomes null. Items keep the
                // order of the array.
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        array.add(TrainingItem.fromJson(data.getJSONObject(i)));
                    }
                }

                c.setItems(array);

                }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return c;
    }

    public
    String getShowMoreTitle() {
        return showMoreTitle;
    }

    public
    ArrayList<TrainingItem> getItems() {
        return items;
    }

    public
    void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public
    void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }

    public
    void setItems(ArrayList<TrainingItem> items) {
        this.items = items;
    }
}
