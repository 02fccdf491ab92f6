package core.schoox.dashboard.employees.job_training.matrix_view;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One trainee row of the job training matrix: the trainee and the value of each column, in the
 * order of the columns.
 */
public class UserRow implements Serializable {

    private long userId;
    private String name;
    private String photo;
    private ArrayList<String> values = new ArrayList<>();

    /**
     * Reads the rows ("id", "name", "photo" and one value per column key, under "values" or at the
     * top level); a missing value is empty.
     */
    public static ArrayList<UserRow> listFromJson(JSONArray array, ArrayList<ColumnInfo> columns) {
        ArrayList<UserRow> rows = new ArrayList<>();
        if (array == null)
            return rows;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null)
                continue;
            UserRow row = new UserRow();
            row.userId = json.optLong("id", 0);
            row.name = json.optString("name", "");
            row.photo = json.optString("photo", "");
            JSONObject values = json.optJSONObject("values");
            if (values == null)
                values = json;
            if (columns != null) {
                for (ColumnInfo column : columns)
                    row.values.add(values.optString(column.getKey(), ""));
            }
            rows.add(row);
        }
        return rows;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /** The value of the column at the given index of the matrix's columns. */
    public String getValue(int column) {
        return column < values.size() ? values.get(column) : "";
    }
}
