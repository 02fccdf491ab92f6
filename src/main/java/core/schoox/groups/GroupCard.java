/*
 * Gathers a group's summary, its latest activity (content, wall post, discussion topic and
 * comment, poll), the viewer's permissions and a member list into one serializable object.
 * fromJson builds a full card from a group-card response. It takes the group itself from the
 * groupData object through fromGroupJson and the rest from sibling keys. fromGroupJson and
 * fromSummaryJson build cards holding only GroupInfo, each from a differently shaped group object.
 */
package core.schoox.groups;

import core.schoox.content_library.ContentItem2;
import core.schoox.course_card.QuizSummary;
import core.schoox.discussion.DiscussionComment;
import core.schoox.discussion.DiscussionParser;
import core.schoox.discussion.DiscussionSummary;
import core.schoox.utils.ApiParser;
import core.schoox.wall.WallStream;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupCard implements Serializable {

    /**
     * Set to true only by fromJson. Cards built by the constructors or the other factories keep
     * false.
     */
    private boolean flagged;
    private GroupInfo groupInfo;
    private ContentItem2 latestContent;
    private WallStream latestWall;
    private DiscussionSummary latestTopic;
    private QuizSummary latestPoll;
    private DiscussionComment latestComment;
    private GroupPermissions permissions;
    /**
     * Starts as an empty list, and no factory here fills it. Only setMembers replaces it.
     */
    private ArrayList<Member> members = new ArrayList<>();

    public GroupCard() {
    }

    public GroupCard(int id, String ownerName) {
        groupInfo = new GroupInfo(id, ownerName);
    }

    /**
     * Returns null when json is null or has no groupData object. Every other section is optional
     * and becomes null when absent.
     */
    public static GroupCard fromJson(JSONObject json, ApiParser apiParser) {
        if (json == null) return null;
        GroupCard groupCard = null;
        groupCard = GroupCard.fromGroupJson(json.optJSONObject("groupData"));
        if (groupCard == null) return null;
        // The flag is set right after groupData parses, before any optional section is read.
        groupCard.setFlagged(true);

        // A permissions key holding a non-object gives null, because GroupPermissions.fromJson
        // returns null for null input.
        groupCard.setPermissions(json.has("permissions") ? GroupPermissions.fromJson(json.optJSONObject("permissions")) : null);

        JSONArray wallArray = json.optJSONArray("latestWall");
        ArrayList<WallStream> wallStreams;
        WallStream wallStream = null;
        // Only the first parsed wall post is kept. A missing array, a null result from
        // parseWallPosts or an empty list leaves latestWall null.
        if (wallArray != null) {
            // parseWallPosts takes a string, so the array is turned back into JSON text with
            // toString before parsing.
            wallStreams = apiParser.parseWallPosts(wallArray.toString());
            if (wallStreams != null && wallStreams.size() > 0)
                wallStream = wallStreams.get(0);
        }
        groupCard.setLatestWall(wallStream);

        // has is true even when latestPoll holds a non-object. In that case optJSONObject returns
        // null, and null is what QuizSummary.fromJson receives.
        groupCard.setLatestPoll(json.has("latestPoll") ? QuizSummary.fromJson(json.optJSONObject("latestPoll")) : null);

        // Comment and topic both come from the same latestDiscussion object, under its comment and
        // topic keys. The null check keeps a non-object value from being dereferenced.
        groupCard.setLatestComment(json.has("latestDiscussion") && json.optJSONObject("latestDiscussion") != null ? DiscussionParser.parseComment(json.optJSONObject("latestDiscussion").optJSONObject("comment")) : null);

        groupCard.setLatestTopic(json.has("latestDiscussion") && json.optJSONObject("latestDiscussion") != null ? DiscussionParser.parseSummary(json.optJSONObject("latestDiscussion").optJSONObject("topic")) : null);

        groupCard.setPermissions(json.has("permissions") ? GroupPermissions.fromJson(json.optJSONObject("permissions")) : null);
        // The else branch sets latestContent to null when the key is absent or not an object,
        // matching the other sections.
        if (json.has("latestContent") && json.optJSONObject("latestContent") != null)
            groupCard.setLatestContent(ApiParser.parseContentItem(json.optJSONObject("latestContent")));
        else
            groupCard.setLatestContent(null);
        return groupCard;
    }

    /**
     * Returns null for null input, which fromJson relies on to reject a response without
     * groupData.
     */
    static GroupCard fromGroupJson(JSONObject json) {
        if (json == null) return null;
        GroupCard groupCard = new GroupCard();
        groupCard.setGroupInfo(GroupInfo.fromJson(json));
        return groupCard;
    }

    /**
     * Reads the lighter summary shape through GroupInfo.fromSummaryJson. No latest items or
     * permissions are set, and flagged stays false.
     */
    static GroupCard fromSummaryJson(JSONObject json) {
        if (json == null) return null;
        GroupCard groupCard = new GroupCard();
        groupCard.setGroupInfo(GroupInfo.fromSummaryJson(json));
        return groupCard;
    }

    private void setLatestContent(ContentItem2 latestContent) {
        this.latestContent = latestContent;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public GroupPermissions getPermissions() {
        return permissions;
    }

    public DiscussionComment getLatestComment() {
        return latestComment;
    }

    public ContentItem2 getLatestContent() {
        return latestContent;
    }

    public QuizSummary getLatestPoll() {
        return latestPoll;
    }

    public DiscussionSummary getLatestTopic() {
        return latestTopic;
    }

    public WallStream getLatestWall() {
        return latestWall;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setPermissions(GroupPermissions permissions) {
        this.permissions = permissions;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setLatestComment(DiscussionComment latestComment) {
        this.latestComment = latestComment;
    }

    public void setLatestPoll(QuizSummary latestPoll) {
        this.latestPoll = latestPoll;
    }

    public void setLatestTopic(DiscussionSummary latestTopic) {
        this.latestTopic = latestTopic;
    }

    public void setLatestWall(WallStream latestWall) {
        this.latestWall = latestWall;
    }

    /**
     * Stores the given list reference rather than a copy, so later changes to the passed list show
     * through getMembers.
     */
    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

}
