package core.schoox.dashboard.employees.job_training.matrix_view;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One column of the job training matrix (a task or a section of the training): its key, its title
 * and whether it can be expanded into its own columns.
 */
public class ColumnInfo implements Serializable {

    private String key;
    private String title;
    private boolean expandable;

    /** Reads the columns ("key" or "id", "title" or "name", "expandable"); null gives none. */
    public static ArrayList<ColumnInfo> listFromJson(JSONArray array) {
        ArrayList<ColumnInfo> columns = new ArrayList<>();
        if (array == null)
            return columns;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null)
                continue;
            ColumnInfo column = new ColumnInfo();
            column.key = json.optString("key", json.optString("id", String.valueOf(i)));
            column.title = json.optString("title", json.optString("name", ""));
            column.expandable = json.optBoolean("expandable", false);
            columns.add(column);
        }
        return columns;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpandable() {
        return expandable;
    }
}
