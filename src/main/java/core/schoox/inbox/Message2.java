/*
 * Mutable holder for one inbox message, filled through setters and read through getters.
 * ApiParser.parseInbox returns lists of these objects, and the inbox screens order and request
 * messages by their created time.
 */
package core.schoox.inbox;

import core.schoox.announcements.AnnouncementAttachment;

import java.util.ArrayList;

public class Message2 {

    /**
     * Stored and returned by reference, with no copy, and stays null until setAttachments is
     * called.
     */
    private ArrayList<AnnouncementAttachment>attachments;
    private long lastActivityTime;
    private long replyTime;
    private long readTime;
    /**
     * The detail screen sends this value back as created_time when refreshing. On the first load
     * that same parameter holds the current time in whole seconds.
     */
    private long createdTime;
    private int messageId,academyId,replyCount,recommendationCount;
    private String imageUrl,thumbnailUrl,senderName,content;
    /**
     * Boxed, so it stays null until setRead is called, while the primitive fields default to 0.
     */
    private Boolean read;
    private MessageType type;

    public int getRecommendationCount() {
        return recommendationCount;
    }

    public ArrayList<AnnouncementAttachment> getAttachments() {
        return attachments;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getAcademyId() {
        return academyId;
    }

    public long getReadTime() {
        return readTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public void setRecommendationCount(int recommendationCount) {
        this.recommendationCount = recommendationCount;
    }

    public void setAttachments(ArrayList<AnnouncementAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    /**
     * The three kinds of inbox entry a message can be tagged with through setType.
     */
    public enum MessageType {
        MESSAGE,
        RECOMMENDATION,
        RECOMMENDATION_REPLY
    }
}
