/*
 * Declares three callbacks, the last of which delivers a Badge2 value.
 */
package core.schoox.groups;

interface GroupDetailsListener {

    void onGroupDeleted();
    void onRefreshRequested();
    void onGroupInfoLoaded(Badge2 groupInfo);
}
