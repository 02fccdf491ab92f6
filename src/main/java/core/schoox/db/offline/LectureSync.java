/*
 * Holds one lecture's progress record for syncing, hashed by lecture, course, user and attempt
 * number, and combines two records through merge. merge requires equal type strings. It then keeps
 * the larger of lastAttempt, currentTime, progress and page, adds the view counts and real times,
 * and copies totalPages, extraData, registrationId and scormSynced from the other record. merge
 * leaves the identity fields and attemptNumber untouched, so the caller pairs records for the same
 * lecture and attempt.
 */
package core.schoox.db.offline;

import java.io.Serializable;
import java.util.Arrays;

public class LectureSync implements Serializable {
    private long lectureId;
    private long courseId;
    private long userId;

    /**
     * Added to, not replaced, on merge: 2 merged with 3 gives 5.
     */
    private long additionalViewCount;
    private long lastAttempt;
    private double currentTime;
    private double progress;
    /**
     * Also summed on merge: 12.5 merged with 7.5 gives 20.0.
     */
    private double additionalRealTime;
    private long page;
    private long totalPages;
    private String extraData;
    private int attemptNumber;
    /**
     * Returned by both getScormSynced and getSyncState; merge overwrites it with the other
     * record's value rather than keeping either.
     */
    private int scormSynced;
    private String registrationId;

    /**
     * Compared with equals in merge, so a null type on the receiving record throws
     * NullPointerException instead of the mismatch error.
     */
    private String type;

    public void setScormSynced(int scormSynced) {
        this.scormSynced = scormSynced;
    }

    public void setLastAttempt(long lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setAttemptNumber(int attemptNumber) {
        this.attemptNumber = attemptNumber;
    }

    public void setTotalPages(long totalPages) {
        this.totalPages = totalPages;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getAdditionalRealTime() {
        return additionalRealTime;
    }

    public long getAdditionalViewCount() {
        return additionalViewCount;
    }

    public long getCourseId() {
        return courseId;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public long getLastAttempt() {
        return lastAttempt;
    }

    public long getLectureId() {
        return lectureId;
    }

    public long getPage() {
        return page;
    }

    public double getProgress() {
        return progress;
    }

    @Override
    public int hashCode() {
        // Hashes only the four keys, boxed into an array, so two records for lecture 7, course 3,
        // user 9, attempt 1 hash alike whatever their progress or times.
        return Arrays.hashCode(new Object[]{
                lectureId,
                courseId,
                userId,
                attemptNumber
        });
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getAttemptNumber() {
        return attemptNumber;
    }

    public long getTotalPages() {
        return totalPages;
    }

    public String getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public int getScormSynced() {
        return scormSynced;
    }

    /**
     * Folds other into this record in place and only reads other. lastAttempt uses the same
     * maximum rule as the fields below it.
     */
    public void merge(LectureSync other) {
        // Only syncs of the same type can be merged
        if (!type.equals(other.type)) {
            // Raised before any field changes, so a rejected merge leaves this record as it was.
            throw new RuntimeException("R_LectureSync.appendData different types of sync objects");
        }

        // Keep the larger values
        if (getLastAttempt() < other.getLastAttempt()) setLastAttempt(other.getLastAttempt());
        if (getCurrentTime() < other.getCurrentTime()) setCurrentTime(other.getCurrentTime());
        if (getProgress() < other.getProgress()) setProgress(other.getProgress());
        // For example, progress 0.4 against 0.7 becomes 0.7, and page 5 against 3 stays 5.
        // totalPages, just below, is copied from other even when it is smaller.
        if (getPage() < other.getPage()) setPage(other.getPage());

        // Taken from the other sync
        setTotalPages(other.getTotalPages());

        // Accumulative values
        setAdditionalViewCount(getAdditionalViewCount() + other.getAdditionalViewCount());
        setAdditionalRealTime(getAdditionalRealTime() + other.getAdditionalRealTime());

        // Taken from the other sync
        setExtraData(other.getExtraData());
        // These overwrite unconditionally, so a null in other replaces a non-null value here.
        setRegistrationId(other.getRegistrationId());
        setScormSynced(other.scormSynced);
    }

    @Override
    public String toString() {
        // Fields that are unset print as "null" through string concatenation.
        return "R_LectureSync{" +
                "lectureId=" + lectureId +
                ", courseId=" + courseId +
                ", userId=" + userId +
                ", additionalViewCount=" + additionalViewCount +
                ", lastAttempt=" + lastAttempt +
                ", currentTime=" + currentTime +
                ", progress=" + progress +
                ", additionalRealTime=" + additionalRealTime +
                ", page=" + page +
                ", totalPages=" + totalPages +
                ", extraData=" + extraData +
                ", isScormSynced=" + scormSynced +
                ", registrationId=" + registrationId +
                ", type='" + type + '\'' +
                '}';
    }

    public void setAdditionalRealTime(double additionalRealTime) {
        this.additionalRealTime = additionalRealTime;
    }

    public void setAdditionalViewCount(long additionalViewCount) {
        this.additionalViewCount = additionalViewCount;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /** 0 while the progress waits to be sent to the server. */
    public int getSyncState() {
        return scormSynced;
    }
}
