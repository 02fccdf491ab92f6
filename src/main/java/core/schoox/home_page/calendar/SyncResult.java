package core.schoox.home_page.calendar;

import java.io.Serializable;
import java.util.Objects;

/**
 * The summary of a calendar event: its type, sub type and colors. Two events with the same
 * summary are equal here, so a day shows one dot per distinct summary.
 */
public class SyncResult implements Serializable {
    private final String type;
    private final String subType;
    private final String textColor;
    private final String color;

    public SyncResult(String type, String subType, String textColor, String color) {
        this.type = type;
        this.subType = subType;
        this.textColor = textColor;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SyncResult)) return false;
        SyncResult other = (SyncResult) o;
        return Objects.equals(type, other.type) && Objects.equals(subType, other.subType)
                && Objects.equals(textColor, other.textColor) && Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, subType, textColor, color);
    }
}
