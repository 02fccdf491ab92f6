/*
 * Receives the raw server responses for attachment uploads and announcement posts.
 */
package core.schoox.course_card;

public interface AnnouncementListener {
    public void onAttachmentUploaded(String data);
    public void onAnnouncementPosted(String data);
}
