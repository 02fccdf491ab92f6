package core.schoox.skillsTrackRequest;

import java.io.Serializable;

/**
 * How the track requests are listed: the field they are sorted (and grouped) by, the order
 * ("asc" or "desc") and the value of the group shown (empty for all requests).
 */
public class TrackRequestsFilter implements Serializable {

    final String sortField;
    final String sortOrder;
    final String groupValue;

    public TrackRequestsFilter(String sortField, String sortOrder, String groupValue) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.groupValue = groupValue;
    }
}
