package core.schoox.dashboard.performance_reviews.reviewCard.review.skills;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One skill rated in a performance review: its id (numeric text), name and the value given.
 */
public class Skill implements Serializable {

    private String id;
    private String name;
    private int value;

    /** Reads "id", "name" and "value"; a missing value is 0. */
    public static Skill fromJson(JSONObject json) {
        Skill skill = new Skill();
        skill.id = json.optString("id", "0");
        skill.name = json.optString("name", "");
        skill.value = json.optInt("value", 0);
        return skill;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
