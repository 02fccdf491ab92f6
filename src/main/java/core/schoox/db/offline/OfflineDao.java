/*
 * Declares the data operations over the offline store, which Database_Offline_Impl serves through
 * OfflineStoreDao. They cover course rows, lecture records filtered by user and an int state, and
 * download records looked up by lecture, course, user or s3Hash. Three record types carry the data
 * (LectureSync, OfflineContent and OfflineLecture), and several methods take id lists to act on
 * many lectures in one call.
 */
package core.schoox.db.offline;

import java.util.List;

public interface OfflineDao {
    OfflineCourse getCourse(long id, long userId);

    List<OfflineCourse> getCoursesForAcademy(long userId);

    void clearCourses();

    void insertCourse(OfflineCourse OfflineCourse);

    List<OfflineCourse> getCourses(long academyId, long userId);

    LectureSync getLecture(long lectureId, long courseId, long userId, int state);

    List<LectureSync> getLecturesByIds(List<Long> lectureIds, long courseId, long userId, int state);

    List<LectureSync> getLecturesForCourse(long userId, int state, String syncedType);

    List<LectureSync> getLecturesForUser(long userId, int state);

    void deleteLectures(List<Long> lectureIds, long userId, int state);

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

    /**
     * The argument order here is lectureId, userId, courseId, unlike getDownload's lectureId,
     * courseId, userId; swapping the two long ids still compiles.
     */
    void deleteDownloads(long lectureId, long userId, long courseId);

    /** Drops a lecture's download record of one user (OfflineContent keeps the user id as syncTime). */
    void deleteDownloads(long lectureId, long userId);

    void clearDownloads();

    OfflineContent getLectureSync(String s3Hash, long userId);

    List<OfflineContent> getLectureSyncsForCourse(long lectureId);

    List<OfflineContent> getLectureSyncsByIds(List<Long> lectureIds, long userId);

    List<OfflineContent> getAllLectureSyncs();

    /**
     * These three updates locate the record by s3Hash and user rather than by lecture id.
     */
    void updateDownloadInfo(String s3Hash, int progress, long userId, int transferId);

    void updateDownloadPath(String s3Hash, int progress, long userId);

    void updateLectureProgress(String s3Hash, int progress, long userId, long fileSize);

    void clearLectureSyncs();
}
