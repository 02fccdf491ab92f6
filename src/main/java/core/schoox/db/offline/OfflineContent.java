/*
 * Records where a lecture's downloaded file lives and how far its download has got. fromLecture
 * starts a record at status 0 and size 0. It gives the record a fresh path in the app's private
 * "offline-content" directory, named by the lesson's getLessonCount value, the current time in
 * milliseconds and the lesson code's extension. copyFor clones a record under a new sync time.
 * downloadStatus is read back under three getter names and localPath under two.
 */
package core.schoox.db.offline;

import android.app.Application;
import android.content.Context;

import core.schoox.course_card.LessonDetails;
import core.schoox.utils.Application_Schoox;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

public class OfflineContent implements Serializable {
    private long lectureId;
    private long syncTime;
    /**
     * Starts at 0 in fromLecture and is carried over by copyFor. getProgress, getDownloadProgress
     * and getDownloadStatus all return it.
     */
    private int downloadStatus;
    private String fileName;
    private String localPath;
    private long fileSize;
    private boolean isDownloaded;
    private boolean isSynced;
    /**
     * Left out of hashCode and not copied by copyFor, so a copy starts again at 0.
     */
    private int retryCount;

    /**
     * "content" and "status" pick two private app directories, which getDir creates if needed. Any
     * other model leaves dir null, and File(null, code) then yields just the relative name code. A
     * null model throws NullPointerException.
     */
    private static File getStorageFile(String model, String code) {
        String dir = null;
        Application app = Application_Schoox.getInstance();

        if (model.equals("content")) {
            dir = app.getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath();
        } else if (model.equals("status")) {
            dir = app.getDir("offline-status", Context.MODE_PRIVATE).getAbsolutePath();
        }

        return new File(dir, code);
    }

    public static OfflineContent fromLecture(LessonDetails lessonDetails, long syncTime) {
        OfflineContent offlineContent = new OfflineContent();
        offlineContent.setLectureId(lessonDetails.getLessonCount());
        offlineContent.setSyncTime(syncTime);
        offlineContent.setDownloadStatus(0);
        offlineContent.setFileName(lessonDetails.getCode());
        offlineContent.setLocalPath(buildLocalPath(lessonDetails));
        offlineContent.setFileSize(0);
        return offlineContent;
    }

    /**
     * Copies the lecture id, status, file name, path and size. isDownloaded, isSynced and
     * retryCount are not copied and take their defaults of false, false and 0. The path is reused,
     * not rebuilt, so both records point at the same file.
     */
    public static OfflineContent copyFor(OfflineContent content, long syncTime){
        OfflineContent newContent = new OfflineContent();
        newContent.setLectureId(content.getLectureId());
        newContent.setSyncTime(syncTime);
        newContent.setDownloadStatus(content.getDownloadStatus());
        newContent.setFileName(content.getFileName());
        newContent.setLocalPath(content.getLocalPath());
        newContent.setFileSize(content.getFileSize());
        return newContent;
    }

    public static String buildContentPath(long lectureId, String suffix) {
        // Uses the same naming as buildLocalPath, but the suffix is appended as given, so it must
        // include its dot. Lecture 42 with ".mp4" at 5000 ms gives a path ending in 42_5000.mp4,
        // and two calls for one lecture in the same millisecond get the same path.
        String code = lectureId + "_" + System.currentTimeMillis();
        return OfflineContent.getStorageFile("content", code).toString() + suffix;
    }

    private static String buildLocalPath(LessonDetails lessonDetails) {
        String suffix = "";
        try {
            // Takes the part after the last dot: "notes.pdf" gives ".pdf", "a.b.pdf" gives
            // ".pdf". A null code or one with no dot throws and leaves the suffix empty.
            String[] parts = lessonDetails.getCode().split("\\.");
            suffix = "." + parts[Math.max(1, parts.length - 1)];
        } catch (Throwable e) {
            // no extension available, keep the empty suffix
        }
        // For example, lesson count 42, code "notes.pdf" and a time of 5000 ms give a path ending
        // in 42_5000.pdf.
        String code = lessonDetails.getLessonCount() + "_" + System.currentTimeMillis();
        return OfflineContent.getStorageFile("content", code).toString() + suffix;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getLectureId() {
        return lectureId;
    }

    @Override
    public int hashCode() {
        // Covers every field except retryCount. A null fileName or localPath hashes as 0, so unset
        // records still hash.
        return Arrays.hashCode(new Object[]{
                lectureId,
                syncTime,
                downloadStatus,
                fileName,
                localPath,
                fileSize,
                isDownloaded,
                isSynced
        });
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** How far the download has got, in percent; 100 once it is complete. */
    public int getProgress() {
        return downloadStatus;
    }

    /**
     * Same value as getProgress and getDownloadStatus.
     */
    public int getDownloadProgress() {
        return downloadStatus;
    }

    public String getFilePath() {
        return localPath;
    }
}
