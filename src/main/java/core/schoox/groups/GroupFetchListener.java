/*
 * Declares two callbacks that deliver a GroupInfo with join state, or a GroupCard.
 */
package core.schoox.groups;

interface GroupFetchListener {
    void onGroupDetails(boolean success, int joinedState, GroupInfo groupData);
    void onGroupUpdated(GroupCard groupInfo);
}
