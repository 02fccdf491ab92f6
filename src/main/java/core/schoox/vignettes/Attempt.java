/*
 * Attempt values read from JSON (id, current, date_start, remaining), each 0 when its key is
 * missing; a null object makes the constructor throw on its first read.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class Attempt extends ApiModel {
    private long id;
    private int current;
    private long dateStart;
    private long remaining;

    public Attempt(JSONObject json) {
        super(json);
        this.id = json.optLong("id", 0);
        this.current = json.optInt("current", 0);
        this.dateStart = json.optLong("date_start", 0);
        this.remaining = json.optLong("remaining", 0);
    }

    public int getCurrent() {
        return current;
    }

    public long getId() {
        return id;
    }

    public long getRemaining() {
        return remaining;
    }

    public Attempt() {
    }
}
