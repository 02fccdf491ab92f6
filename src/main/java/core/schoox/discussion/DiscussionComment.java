/*
 * Serializable holder for one discussion comment, filled one field at a time by
 * DiscussionParser.parseComment. reply holds at most one nested comment, so a thread is stored as
 * a chain, while replyCount keeps the total number of replies the server reported. Fields without
 * a getter, such as professor and timestamp, are set here but can only be read from inside this
 * class.
 */
package core.schoox.discussion;

import java.io.Serializable;

public class DiscussionComment implements Serializable {
    private int discussionId;
    private String dateAdded;
    /**
     * The comment's vote total, whereas userVote holds the current user's own vote. The parser
     * defaults both to 0 when the key is missing.
     */
    private int votes;
    private long userId;
    private String commentText;
    private String authorName;
    private String pictureUrl;
    private int commentId;
    private boolean professor;
    private boolean currentUser;
    /**
     * Kept as a double because the parser reads it with getDouble.
     */
    private double timestamp;
    private boolean deleted;
    /**
     * Can be larger than the number of replies held, because only the first reply is kept in
     * reply.
     */
    private int replyCount;
    /**
     * The first reply, parsed with the same rules. It is null when there are no replies or when
     * that reply failed to parse.
     */
    private DiscussionComment reply;
    private int userVote;
    /**
     * The parser defaults this to true when the key is missing.
     */
    private boolean approved;

    public DiscussionComment() {
    }

    public boolean isCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(boolean currentUser) {
        this.currentUser = currentUser;
    }

    public int getUserVote() { return userVote; }

    public void setUserVote(int userVote) { this.userVote = userVote; }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setProfessor(boolean professor) {
        this.professor = professor;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(int discussionId) {
        this.discussionId = discussionId;
    }

    public DiscussionComment getReply() {
        return reply;
    }

    public void setReply(DiscussionComment reply) {
        this.reply = reply;
    }

    public boolean isApproved() { return approved; }

    public void setApproved(boolean approved) { this.approved = approved; }
}
