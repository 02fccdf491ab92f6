/*
 * Holds one member category's id and name, built from a single JSON object by fromJson, which logs
 * a missing or mistyped field instead of throwing and still returns the category it has filled so
 * far.
 */
package core.schoox.dashboard.employees.member;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCategory implements Serializable {
    private int id;
    private String name;

    /**
     * If reading id fails, both fields stay unset (0 and null). If only name fails, the id already
     * read is kept.
     */
    public static MemberCategory fromJson(JSONObject jObj) {
        MemberCategory category = new MemberCategory();
        try {
            category.setId(jObj.getInt("id"));
            category.setName(jObj.getString("name"));

            return category;
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
