/*
 * Serializable named group of ScoreEntry items, with plain getters and setters.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.List;

public class ScoreGroup implements Serializable {
    private String name;
    private List<ScoreEntry> entries;

    public List<ScoreEntry> getEntries() {
        return entries;
    }

    public String getName() {
        return name;
    }

    public void setEntries(List<ScoreEntry> entries) {
        this.entries = entries;
    }

    public void setName(String name) {
        this.name = name;
    }
}
