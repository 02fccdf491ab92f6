/*
 * Holds an academy reference read from JSON; fromJson puts 0 or an empty string in place of any
 * missing key, and only id and title have getters.
 */
package core.schoox;

import java.io.Serializable;

import org.json.JSONObject;

public class AcademyRef implements Serializable {

    private final int id;
    private final String title;
    private final long academyId;

    public AcademyRef(int id, String title, long academyId) {
        this.id = id;
        this.title = title;
        this.academyId = academyId;
    }

    public static AcademyRef fromJson(JSONObject jsonObject) {
        return new AcademyRef(
                jsonObject.optInt("id", 0),
                jsonObject.optString("title", ""),
                jsonObject.optLong("academy_id", 0));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
