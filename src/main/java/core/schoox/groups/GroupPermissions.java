/*
 * GroupPermissions records what the viewer may see and do in a group as boolean flags. The flags
 * cover which sections are shown (wall, discussions, content, members, polls) and which actions
 * are offered (leave, delete, edit group, image or cover, add members, badges, invitations,
 * pending requests). They also cover whether wall posting and creating discussions are allowed.
 * fromJson maps each JSON key onto the field of the same name, and the accessors are plain getters
 * and setters with no rule tying one flag to another.
 */
package core.schoox.groups;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupPermissions implements Serializable {

    /**
     * Every flag is false on a new instance, including canPostWall, which defaults to true only in
     * fromJson.
     */
    private boolean hasWall;
    private boolean hasDiscussions;
    private boolean hasContent;
    private boolean hasGroupMembers;
    private boolean hasPolls;
    private boolean hasLeave;
    private boolean hasDelete;
    private boolean hasEditGroup;
    private boolean hasEditImage;
    private boolean hasEditCover;
    private boolean hasAddMembers;
    private boolean canPostWall;
    private boolean canCreateDiscussion;
    private boolean hasEditBadges;
    private boolean hasSendInvitations;
    private boolean hasPendingRequests;

    /**
     * Returns null for null input, which GroupCard.fromJson passes when the permissions key holds
     * a non-object. Any other missing key falls back to false, except canPostWall.
     */
    public static GroupPermissions fromJson(JSONObject json){
        if (json == null) return null;
        GroupPermissions groupPermissions = new GroupPermissions();
        // Read order does not matter, because each key maps to exactly one setter and no flag
        // depends on another.
        groupPermissions.setHasWall(json.optBoolean("hasWall", false));
        groupPermissions.setHasDiscussions(json.optBoolean("hasDiscussions", false));
        groupPermissions.setHasContent(json.optBoolean("hasContent", false));
        groupPermissions.setHasGroupMembers(json.optBoolean("hasGroupMembers", false));
        groupPermissions.setHasPolls(json.optBoolean("hasPolls", false));
        groupPermissions.setHasPendingRequests(json.optBoolean("hasPendingRequests", false));
        groupPermissions.setHasLeave(json.optBoolean("hasLeave", false));
        groupPermissions.setHasDelete(json.optBoolean("hasDelete", false));
        groupPermissions.setHasEditBadges(json.optBoolean("hasEditBadges", false));
        groupPermissions.setHasSendInvitations(json.optBoolean("hasSendInvitations", false));
        groupPermissions.setHasEditGroup(json.optBoolean("hasEditGroup", false));
        groupPermissions.setHasEditImage(json.optBoolean("hasEditImage", false));
        groupPermissions.setHasEditCover(json.optBoolean("hasEditCover", false));
        groupPermissions.setHasAddMembers(json.optBoolean("hasAddMembers", false));
        // canPostWall is the one flag that defaults to true, so a response without this key lets
        // the viewer post on the wall. Every other missing flag denies.
        groupPermissions.setCanPostWall(json.optBoolean("canPostWall", true));
        groupPermissions.setCanCreateDiscussion(json.optBoolean("canCreateDiscussion", false));
        return groupPermissions;
    }

    /**
     * Setters store the value as given and never check or adjust another flag.
     */
    public void setHasEditBadges(boolean hasEditBadges) {
        this.hasEditBadges = hasEditBadges;
    }

    public void setHasEditCover(boolean hasEditCover) {
        this.hasEditCover = hasEditCover;
    }

    public void setHasEditGroup(boolean hasEditGroup) {
        this.hasEditGroup = hasEditGroup;
    }

    public void setHasEditImage(boolean hasEditImage) {
        this.hasEditImage = hasEditImage;
    }

    public void setHasGroupMembers(boolean hasGroupMembers) {
        this.hasGroupMembers = hasGroupMembers;
    }

    public void setHasLeave(boolean hasLeave) {
        this.hasLeave = hasLeave;
    }

    public void setHasPendingRequests(boolean hasPendingRequests) {
        this.hasPendingRequests = hasPendingRequests;
    }

    public void setHasPolls(boolean hasPolls) {
        this.hasPolls = hasPolls;
    }

    public void setHasSendInvitations(boolean hasSendInvitations) {
        this.hasSendInvitations = hasSendInvitations;
    }

    public void setHasWall(boolean hasWall) {
        this.hasWall = hasWall;
    }

    public boolean canPostWall() {
        return canPostWall;
    }

    public boolean canCreateDiscussion() {
        return canCreateDiscussion;
    }

    public boolean hasAddMembers() {
        return hasAddMembers;
    }

    public boolean hasContent() {
        return hasContent;
    }

    public boolean hasDelete() {
        return hasDelete;
    }

    public boolean hasDiscussions() {
        return hasDiscussions;
    }

    public boolean hasEditBadges() {
        return hasEditBadges;
    }

    public boolean hasEditCover() {
        return hasEditCover;
    }

    public boolean hasEditGroup() {
        return hasEditGroup;
    }

    public boolean hasEditImage() {
        return hasEditImage;
    }

    public boolean hasLeave() {
        return hasLeave;
    }

    public boolean hasPendingRequests() {
        return hasPendingRequests;
    }

    public boolean hasPolls() {
        return hasPolls;
    }

    public boolean hasWall() {
        return hasWall;
    }

    public void setCanCreateDiscussion(boolean canCreateDiscussion) {
        this.canCreateDiscussion = canCreateDiscussion;
    }

    public void setCanPostWall(boolean canPostWall) {
        this.canPostWall = canPostWall;
    }

    public void setHasAddMembers(boolean hasAddMembers) {
        this.hasAddMembers = hasAddMembers;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasDiscussions(boolean hasDiscussions) {
        this.hasDiscussions = hasDiscussions;
    }
}
