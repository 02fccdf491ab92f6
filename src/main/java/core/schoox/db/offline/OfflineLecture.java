/*
 * Offline view of one course step. fromLecture fills the title, position, user, sync time and
 * hasContent for any StepItem, then picks a type by the item's class. Only a LessonDetails also
 * gets a content type, lecture id, file fields, progress, duration, page data and a fresh
 * OfflineContent download record. isSyncable decides which steps are kept offline at all, and
 * pending progress can be attached afterwards through setSyncInfo.
 */
package core.schoox.db.offline;

import core.schoox.course_card.CourseOptionsItem;
import core.schoox.course_card.CourseResultItem;
import core.schoox.course_card.LessonDetails;
import core.schoox.course_card.QuizSummary;
import core.schoox.course_card.SelectionItem;
import core.schoox.course_card.StepItem;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class OfflineLecture implements Serializable {
    /**
     * Compared against the lesson label after toLowerCase, so "PDF" matches "pdf". Arrays.asList
     * gives a fixed-size list, so add or remove throws UnsupportedOperationException.
     */
    public static final List<String> SUPPORTED_TYPES = Arrays.asList(
            "audio",
            "image",
            "video",
            "pdf",
            "excel",
            "ppt",
            "word",
            "scorm"
    );

    private long lectureId;

    private long userId;
    private String title;
    private String type;
    private String fileName;
    /**
     * Kept for non-lesson steps, since fromLecture sets a content type only for LessonDetails.
     */
    private String contentType = "notAvailable";
    private double progress;
    private int position;
    private double duration;
    private long syncTime;
    private String localPath;
    private int pageCount;
    private long lastPage;
    private long attemptCount;
    private String contentUrl;
    private String registrationId;

    /**
     * Set by fromLecture only for LessonDetails and null for every other step.
     */
    private OfflineContent offlineInfo;
    /**
     * fromLecture never sets this, so it stays null until setSyncInfo is called.
     */
    private LectureSync syncInfo;

    private boolean hasContent;

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSyncInfo(LectureSync syncInfo) {
        this.syncInfo = syncInfo;
    }

    public void setAttemptCount(long attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setLastPage(long lastPage) {
        this.lastPage = lastPage;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public static OfflineLecture fromLecture(int userId, long syncTime, StepItem item) {
        OfflineLecture lecture = new OfflineLecture();
        lecture.setTitle(item.getTitle());
        lecture.setPosition(item.getIncrementedIndex());
        lecture.setUserId(userId);
        lecture.setSyncTime(syncTime);
        // "".equalsIgnoreCase(null) is false, so a null icon URL counts as content. hasContent is
        // false only for an uncompleted item whose icon URL is exactly "".
        lecture.setHasContent(item.isCompleted() || !"".equalsIgnoreCase(item.getIconUrl()));

        // Branches are tried in order and the first matching class wins. A step of none of these
        // classes keeps a null type.
        if (item instanceof LessonDetails) {
            LessonDetails lessonDetails = (LessonDetails) item;
            lecture.setType("lecture");
            // When isEnabled2 is true, the lesson is marked "scorm" and its registration id comes
            // from getSubtitle2. Otherwise the lower-cased label is used, which throws
            // NullPointerException when the label is null.
            if (lessonDetails.isEnabled2()) {
                lecture.setContentType("scorm");
                lecture.setRegistrationId(lessonDetails.getSubtitle2());
            } else {
                lecture.setContentType(lessonDetails.getLabel().toLowerCase());
            }
            // Only this branch sets the id, so lectureId stays 0 for non-lesson steps.
            lecture.setLectureId(lessonDetails.getLessonCount());
            lecture.setFileName(lessonDetails.getIconUrl2());
            lecture.setProgress(lessonDetails.getRating());
            lecture.setDuration(lessonDetails.getPrice());
            lecture.setLocalPath(lessonDetails.getAttachmentUrl());
            // Built from the same lesson and sync time, so its lecture id matches this lecture's
            // and its path starts with that id.
            lecture.setOfflineInfo(OfflineContent.fromLecture(lessonDetails, syncTime));
            lecture.setPageCount(lessonDetails.getPageCount());
            lecture.setLastPage(lessonDetails.getAttempts());
        } else if (item instanceof CourseResultItem) {
            lecture.setType("exam");
        } else if (item instanceof CourseOptionsItem) {
            lecture.setType("otj");
        } else if (item instanceof SelectionItem) {
            lecture.setType("event");
        } else if (item instanceof QuizSummary) {
            lecture.setType("poll");
        }
        return lecture;
    }

    public static boolean isSyncable(StepItem item) {
        // && short-circuits, so the LessonDetails casts run only after instanceof succeeds and the
        // label is lower-cased only for lessons. A lesson must also be hidden, be downloadable and
        // pass StringUtils.isNullOrEmpty on its icon URL. For example, a hidden, downloadable
        // lesson labelled "Video" qualifies once that icon check passes.
        return item instanceof LessonDetails &&
                ((LessonDetails) item).isHidden() &&
                SUPPORTED_TYPES.contains(((LessonDetails) item).getLabel().toLowerCase()) &&
                ((LessonDetails) item).isDownloadable() &&
                StringUtils.isNullOrEmpty(item.getIconUrl());
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public boolean hasContent() {
        return hasContent;
    }

    public void setOfflineInfo(OfflineContent offlineInfo) {
        this.offlineInfo = offlineInfo;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getUserId() {
        return userId;
    }

    public OfflineContent getOfflineInfo() {
        return offlineInfo;
    }

    public double getProgress() {
        return progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getContentType() {
        return contentType;
    }

    public long getLectureId() {
        return lectureId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPosition() {
        return position;
    }

    public LectureSync getSyncInfo() {
        return syncInfo;
    }

    public long getAttemptCount() {
        return attemptCount;
    }

    public long getLastPage() {
        return lastPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public double getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public long getSyncTime() {
        return syncTime;
    }

    /**
     * offlineInfo and syncInfo contribute through their own hashCode. A change in the download
     * record's status or path, or in the attached sync's four keys, therefore changes this
     * lecture's hash.
     */
    @Override
    public int hashCode() {
        // offlineInfo is hashed as an element, so lectures built from non-lesson items, whose
        // offlineInfo is null, hash without throwing.
        return Arrays.hashCode(new Object[]{
                lectureId,
                userId,
                syncTime,
                title,
                type,
                pageCount,
                hasContent,
                offlineInfo,
                syncInfo
        });
    }

    /** The lecture's download record. */
    public OfflineContent getDownload() {
        // Same object as getOfflineInfo.
        return offlineInfo;
    }

    /** The lecture's progress not yet sent to the server, or null. */
    public LectureSync getPendingProgress() {
        // Same object as getSyncInfo.
        return syncInfo;
    }

    /** The lecture's playback time. */
    public double getTime() {
        // Returns duration, which fromLecture copies from the lesson's getPrice.
        return duration;
    }
}
