/*
 * Result callbacks for group actions. DeleteMemberTask reports through onGroupDataLoaded with a
 * success flag, parsed group data and an access flag.
 */
package core.schoox.groups;

interface GroupActionCallback {

    void onCountResult(boolean success, int count);
    void onInviteResult(boolean success, String message);
    void onMessageResult(boolean success, String message);
    void onDeleteResult(boolean success);
    void onGroupDataLoaded(boolean success, GroupInfo groupData, boolean hasAccess);
}
