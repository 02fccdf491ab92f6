/*
 * Parses the summary section JSON. The "data" object goes to TotalStats.fromJson, and a "showMore"
 * object, when present, turns on the show-more flag and supplies its title.
 */
package core.schoox.home_page.summary;

import core.schoox.home_page.HomeSection;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SummaryResponse extends HomeSection implements Serializable {

    private TotalStats stats;
    private String showMoreTitle;
    private boolean hasShowMore;

    /**
     * Returns null for null input and, after logging, for text that is not an object or has no
     * "data" object, since getJSONObject throws then. A missing "totalStats" inside data does not
     * fail here: TotalStats.fromJson returns null and stats stays null.
     */
    public static SummaryResponse fromJson(String json) {
        if (json == null) {
            return null;
        }

        SummaryResponse summary = new SummaryResponse();
        JSONObject object = null;

        try {
            object = new JSONObject(json);
            summary.setStats(TotalStats.fromJson(object.getJSONObject("data")));
            // The flag depends only on the presence of "showMore", and a missing title inside it
            // gives "". Without the object, hasShowMore stays false and the title stays null.
            if (object.optJSONObject("showMore") != null) {
                summary.setHasShowMore(true);
                summary.setShowMoreTitle(object.optJSONObject("showMore").optString("title"));
                summary.setHasShowMore(true);
            }

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return summary;
    }

    public TotalStats getStats() {
        return stats;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean isHasShowMore() {
        return hasShowMore;
    }

    public void setHasShowMore(boolean hasShowMore) {
        this.hasShowMore = hasShowMore;
    }

    public void setStats(TotalStats stats) {
        this.stats = stats;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }
}
