package core.schoox.events;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One choice of an event screen (for example a receiver group of an event message): its id, its
 * name and whether it is the one chosen.
 */
public class EventOption implements Serializable {

    private int id;
    private String name;
    private boolean active;

    public EventOption() {
    }

    public EventOption(int id, String name, boolean active) {
        this.id = id;
        this.name = name;
        this.active = active;
    }

    /** Reads "id", "name" and "active" (or "selected"); null when the text is not an object. */
    public static EventOption fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return new EventOption(obj.optInt("id"), obj.optString("name"),
                    obj.optBoolean("active", obj.optBoolean("selected", false)));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /** Reads an array of options; entries that fail to parse are skipped. */
    public static List<EventOption> listFromJson(String json) {
        List<EventOption> options = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                EventOption option = fromJson(array.get(i).toString());
                if (option != null)
                    options.add(option);
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return options;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
