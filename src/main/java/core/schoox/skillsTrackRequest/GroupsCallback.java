/*
 * Receives the start, cancellation and result of a group-options load.
 */
package core.schoox.skillsTrackRequest;

import java.util.List;

public interface GroupsCallback {

    void onLoadStart();
    void onCancel();

    void onGroupsLoaded(String group, List<GroupOption> filters);
}
