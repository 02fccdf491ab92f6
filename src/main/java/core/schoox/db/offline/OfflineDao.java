package core.schoox.db.offline;

import java.util.List;

/**
 * Queries on the offline tables. Most lookups are scoped by userId, so rows for one user stay
 * separate from another's on the same device.
 */
public interface OfflineDao {
    OfflineCourse getCourse(long id, long userId);

    List<OfflineCourse> getCoursesForAcademy(long academyId);

    void clearCourses();

    void insertCourse(OfflineCourse OfflineCourse);

    List<OfflineCourse> getCourses(long id, long userId);

    /**
     * disabled is passed as an int here but as a String in getLecturesForCourse. Callers must use
     * the type of each signature.
     */
    LectureSync getLecture(long id, long courseId, long userId, int disabled);

    List<LectureSync> getLecturesByIds(List<Long> ids, long courseId, long userId, int disabled);

    /**
     * userId is an int here while most methods take long, so ids above the int range cannot be
     * passed.
     */
    List<LectureSync> getLecturesForCourse(long courseId, int userId, String disabled);

    List<LectureSync> getLecturesForUser(long userId, int disabled);

    void deleteLectures(List<Long> ids, long courseId, int userId);

    void deleteCourseLectures(long courseId, long userId);

    void deleteCourseDownloads(long courseId, long userId);

    void clearLectures();

    void updateLectures(List<LectureSync> lectures);

    void insertLectureSync(OfflineContent OfflineContent);

    void insertDownload(OfflineLecture OfflineLecture);

    void insertDownloads(List<OfflineLecture> OfflineLectures);

    void updateDownload(OfflineLecture OfflineLecture);

    OfflineLecture getDownload(long lectureId, long courseId, long userId);

    OfflineLecture getDownloadByLecture(long lectureId, long userId);

    List<OfflineLecture> getDownloadsForUser(long userId);

    List<OfflineLecture> getDownloadsByIds(List<Long> lectureIds, long userId);

    List<OfflineLecture> getDownloadsByCourse(long courseId, long userId);

    void deleteDownloads(long lectureId, long userId, long courseId);

    /** Drops a lecture's download record of one user (OfflineContent keeps the user id as syncTime). */
    void deleteDownloads(long lectureId, long syncTime);

    void clearDownloads();

    OfflineContent getLectureSync(String type, long lectureId);

    List<OfflineContent> getLectureSyncsForCourse(long courseId);

    List<OfflineContent> getLectureSyncsByIds(List<Long> ids, long userId);

    List<OfflineContent> getAllLectureSyncs();

    /**
     * lectureId is an int here although the table column is INTEGER and other methods take long.
     */
    void updateDownloadInfo(String s3Hash, int fileSize, long transferId, int lectureId);

    void updateDownloadPath(String filePath, int progressPercent, long s3Hash);

    void updateLectureProgress(String fileType, int progressPercent, long id, long userId);

    void clearLectureSyncs();
}
