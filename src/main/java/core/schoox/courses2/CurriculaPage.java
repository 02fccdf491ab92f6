/*
 * Holds one page of curricula parsed from a JSON response, along with whether the server reports
 * more pages. fromJson reads the hasMoreCurricula flag, defaulting to false, and converts each
 * entry of the items array in order, leaving the list empty when the array is absent.
 */
package core.schoox.courses2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurriculaPage {
    private final List<Curriculum> curricula = new ArrayList<>();
    private final boolean hasMore;

    public CurriculaPage(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<Curriculum> getCurricula() {
        return curricula;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public static CurriculaPage fromJson(JSONObject jsonObject) {
        CurriculaPage page = new CurriculaPage(jsonObject.optBoolean("hasMoreCurricula", false));
        JSONArray items = jsonObject.optJSONArray("items");
        if (items != null) {
            for (int ix = 0; ix < items.length(); ix++) {
                JSONObject object = items.optJSONObject(ix);
                page.curricula.add(Curriculum.fromJson(object));
            }
        }
        return page;
    }
}
