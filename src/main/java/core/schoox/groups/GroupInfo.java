/*
 * GroupInfo describes one group: its identity, texts, visibility, counts, the viewer's membership
 * and admin flags, the owner and cover settings. It is filled from one of two JSON shapes.
 * fromJson reads the detailed object with flat keys such as groupId and membersNum.
 * fromSummaryJson reads a lighter shape with id, image, nested discussions and people counts, and
 * a user object for the owner. Fields a factory does not read keep Java defaults, so a
 * summary-built object reports zero posts and false for admin and member.
 */
package core.schoox.groups;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class GroupInfo implements Serializable {

    /**
     * Becomes -1 when the source JSON lacks the id key, in either factory.
     */
    private int id;
    private GroupOwner owner;
    private String title;
    private String description;
    private String introduction;
    private boolean isPublic;
    /**
     * fromJson sets count fields to -1 when their key is missing, so an absent count can be told
     * from zero. Summary-built objects can get -1 only for discussions and members, and keep 0 for
     * the rest.
     */
    private int discussionsNum;
    private int membersNum;
    private String thumb;
    private boolean isAdmin;
    private boolean isMember;
    private boolean isEnabled;
    private boolean isInvited;
    private boolean canRequestJoin;
    private boolean hasRequestedJoin;
    private int postsNum;
    private int pollsNum;
    private int contentNum;
    private int adminsNum;
    private String coverImage;
    private boolean hasCover2;
    /**
     * Unlike the other counts, this field and scheduledPosts become 0 when absent, because
     * fromJson reads them with optInt without a default.
     */
    private int postsPendingApproval;
    private boolean postShouldBeApproved;
    private int scheduledPosts;

    public GroupInfo() {
    }

    /**
     * Builds a placeholder with only an id and an owner name. Every other field keeps its Java
     * default.
     */
    public GroupInfo(int id, String ownerName) {
        this.id = id;
        owner = new GroupOwner(ownerName);
    }

    /**
     * Scalar keys are read with opt accessors and explicit defaults. A missing or mistyped scalar
     * becomes -1, an empty string or false instead of raising an error.
     */
    static GroupInfo fromJson(JSONObject json) {
        if (json == null) return null;
        GroupInfo groupInfo = new GroupInfo();
        // The detailed shape names the id groupId, while the summary shape names it id.
        groupInfo.setId(json.optInt("groupId", -1));
        groupInfo.setTitle(json.optString("title", ""));
        groupInfo.setDescription(json.optString("description", ""));
        groupInfo.setIntroduction(json.optString("introduction", ""));
        groupInfo.setPublic(json.optBoolean("isPublic", false));
        groupInfo.setDiscussionsNum(json.optInt("discussionsNum", -1));
        groupInfo.setMembersNum(json.optInt("membersNum", -1));
        // Image fields default to empty strings, so callers see an empty value rather than null
        // when the key is missing.
        groupInfo.setThumb(json.optString("thumb", ""));
        groupInfo.setEnabled(json.optBoolean("isEnabled",false));
        groupInfo.setAdmin(json.optBoolean("isAdmin", false));
        groupInfo.setMember(json.optBoolean("isMember", false));
        groupInfo.setInvited(json.optBoolean("isInvited", false));
        groupInfo.setCanRequestJoin(json.optBoolean("canRequestJoin", false));
        groupInfo.setHasRequestedJoin(json.optBoolean("hasRequestedJoin", false));
        // The owner comes from the nested owner object, whose userId and fullname
        // GroupOwner.fromJson reads.
        groupInfo.setOwner(GroupOwner.fromJson(json.optJSONObject("owner")));
        groupInfo.setPostsNum(json.optInt("postsNum", -1));
        groupInfo.setAdminsNum(json.optInt("adminsNum", -1));
        groupInfo.setContentNum(json.optInt("contentNum", -1));
        groupInfo.setPollsNum(json.optInt("pollsNum", -1));
        groupInfo.setCoverImage(json.optString("coverImage", ""));
        groupInfo.setHasCover2(json.optBoolean("hasCover2", false));
        groupInfo.setPostShouldBeApproved(json.optBoolean("postShouldBeApproved"));
        groupInfo.setPostsPendingApproval(json.optInt("postsPendingApproval"));
        groupInfo.setScheduledPosts(json.optInt("scheduledPosts"));

        return groupInfo;
    }

    /**
     * Maps differently named keys: id instead of groupId, public instead of isPublic, and image
     * into thumb. Introduction, the membership flags and the post, poll, content and admin counts
     * are not read.
     */
    static GroupInfo fromSummaryJson(JSONObject json) {
        if (json == null) return null;
        GroupInfo groupInfo = new GroupInfo();
        // getJSONObject throws when discussions, people or user exists but holds a non-object. The
        // catch logs it and returns the object with whatever fields were set before the failure.
        try {
            groupInfo.setId(json.optInt("id", -1));
            groupInfo.setTitle(json.optString("title", ""));
            groupInfo.setDescription(json.optString("description", ""));
            groupInfo.setPublic(json.optBoolean("public", false));
            groupInfo.setThumb(json.optString("image", ""));
            // Counts live in nested objects. For example, discussions {count: 12} gives 12, and a
            // nested object without count gives -1. A missing discussions key leaves 0.
            if (json.has("discussions"))
                groupInfo.setDiscussionsNum(json.getJSONObject("discussions").optInt("count", -1));
            if (json.has("people"))
                groupInfo.setMembersNum(json.getJSONObject("people").optInt("count", -1));
            // The summary owner gets only a name, and its userId stays 0.
            if (json.has("user")) {
                GroupOwner groupOwner = new GroupOwner();
                // Joins first and last name with one space, so firstname X and lastname Y give X
                // Y. A missing lastname leaves a trailing space, and a missing firstname leaves a
                // leading one.
                groupOwner.setFullName(json.getJSONObject("user").optString("firstname", "") + " " + json.getJSONObject("user").optString("lastname", ""));
                groupInfo.setOwner(groupOwner);
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        return groupInfo;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public int getAdminsNum() {
        return adminsNum;
    }

    public int getContentNum() {
        return contentNum;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscussionsNum() {
        return discussionsNum;
    }

    public boolean isHasCover2() {
        return hasCover2;
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public boolean isCanRequestJoin() {
        return canRequestJoin;
    }

    public boolean isHasRequestedJoin() {
        return hasRequestedJoin;
    }

    public int getMembersNum() {
        return membersNum;
    }

    public GroupOwner getOwner() {
        return owner;
    }

    public int getPollsNum() {
        return pollsNum;
    }

    public int getPostsNum() {
        return postsNum;
    }

    public int getPostsPendingApproval() {
        return postsPendingApproval;
    }

    public int getScheduledPosts() {
        return scheduledPosts;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPostShouldBeApproved() {
        return postShouldBeApproved;
    }

    public boolean isMember() {
        return isMember;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setAdminsNum(int adminsNum) {
        this.adminsNum = adminsNum;
    }

    public void setCanRequestJoin(boolean canRequestJoin) {
        this.canRequestJoin = canRequestJoin;
    }

    public void setContentNum(int contentNum) {
        this.contentNum = contentNum;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscussionsNum(int discussionsNum) {
        this.discussionsNum = discussionsNum;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHasCover2(boolean hasCover2) {
        this.hasCover2 = hasCover2;
    }

    public void setHasRequestedJoin(boolean hasRequestedJoin) {
        this.hasRequestedJoin = hasRequestedJoin;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setInvited(boolean invited) {
        isInvited = invited;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public void setMembersNum(int membersNum) {
        this.membersNum = membersNum;
    }

    public void setOwner(GroupOwner owner) {
        this.owner = owner;
    }

    public void setPollsNum(int pollsNum) {
        this.pollsNum = pollsNum;
    }

    public void setPostShouldBeApproved(boolean postShouldBeApproved) {
        this.postShouldBeApproved = postShouldBeApproved;
    }

    public void setPostsNum(int postsNum) {
        this.postsNum = postsNum;
    }

    public void setPostsPendingApproval(int postsPendingApproval) {
        this.postsPendingApproval = postsPendingApproval;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public void setScheduledPosts(int scheduledPosts) {
        this.scheduledPosts = scheduledPosts;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
