/*
 * Base class for the pager's tabs; applyFilter does nothing unless a subclass overrides it.
 */
package core.schoox.skillsTrackRequest;

import core.schoox.utils.CategoryFragment;

public class TrackRequestsTab extends CategoryFragment {
    void applyFilter(TrackRequestsFilter filter) {

    }
}
