/*
 * Holds one page of job training results parsed from a JSON reply: whether more pages exist, the
 * count the server reports, and the parsed elements.
 */
package core.schoox.lessonlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of Job Training elements.
 */
public class JobTrainingPage {
    private final boolean moreAvailable;
    private final List<JobTraining> items = new ArrayList<>();
    /**
     * count is kept as the server sends it and is not derived from the items list.
     */
    private int count;

    public JobTrainingPage(boolean hasMoreItems, int count) {
        this.moreAvailable = hasMoreItems;
        this.count = count;
    }

    /**
     * Parse JSON into JobTrainingPage.
     * Outline:
     * {
     *   "hasMore": false,
     *   "count": 2,
     *   "items": [{parsed JobTraining elements}]
     * }
     */
    public static JobTrainingPage parse(JSONObject json) {
        JobTrainingPage page = new JobTrainingPage(
                json.optBoolean("hasMore", false),
                json.optInt("count", 0)
        );

        // A missing "items" array gives a page with no elements, while hasMore and count still
        // come from the JSON.
        JSONArray arr = json.optJSONArray("items");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                page.items.add(JobTraining.fromJson(arr.optJSONObject(i)));
            }
        }

        return page;
    }

    public int getCount() {
        return count;
    }

    public List<JobTraining> getItems() {
        return items;
    }

    public boolean hasMore() {
        return moreAvailable;
    }
}
