/*
 * Serializable value object for one discussion's counts and metadata, filled by
 * DiscussionParser.parseSummary and read through its getters.
 */
package core.schoox.discussion;

import java.io.Serializable;

public class DiscussionSummary implements Serializable {
    private int posts;
    private int views;
    private int votes;
    private boolean deleted;
    private int discussionId;
    private String discussionTitle;
    /**
     * Required by the parser; a summary without sourceId fails and becomes null.
     */
    private int sourceId;
    /**
     * Stored exactly as the server sent it. The parser leaves it as an empty string when the key
     * is missing.
     */
    private String dateStart;
    private String dateLastInsert;
    /**
     * The parser sets this to true when the key is missing.
     */
    private boolean approved;
    /**
     * Stays false unless the response includes read_only.
     */
    private boolean readOnly;

    public DiscussionSummary() {}

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateLastInsert() {
        return dateLastInsert;
    }

    public void setDateLastInsert(String dateLastInsert) {
        this.dateLastInsert = dateLastInsert;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(int discussionId) {
        this.discussionId = discussionId;
    }

    public String getDiscussionTitle() {
        return discussionTitle;
    }

    public void setDiscussionTitle(String discussionTitle) {
        this.discussionTitle = discussionTitle;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
