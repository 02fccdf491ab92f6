package core.schoox.skillsTrackRequest;

import java.io.Serializable;

/**
 * One group of the track requests list: the title shown, the field the requests are grouped by
 * ("name", "date", "unit" or "job") and the value of that field for this group.
 */
public class GroupOption implements Serializable {

    final String title;
    final String field;
    final String value;

    public GroupOption(String title, String field, String value) {
        this.title = title;
        this.field = field;
        this.value = value;
    }
}
