/*
 * Snapshot of a course for offline use. fromCourse copies header fields from a Course: userId from
 * getParentKey, courseCode from getImageURL, available from isActive and mandatory from
 * isFavorite. Each enrollment that OfflineLecture.isSyncable accepts becomes an OfflineLecture
 * stamped with the same user and sync time. getLectureMap then indexes those lectures by id.
 */
package core.schoox.db.offline;

import core.schoox.Course;
import core.schoox.course_card.StepItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineCourse implements Serializable {
    private long userId;
    private long courseId;
    private long syncTime;
    private String title;
    private String courseCode;
    /**
     * Mutable and handed out as is by getLectures; fromCourse fills it through that getter.
     */
    private List<OfflineLecture> lectures = new ArrayList<>();

    private boolean available;
    private boolean mandatory;


    /**
     * courseId comes from the argument, not from course. Enrollments that fail isSyncable are
     * dropped, and the rest keep their enrollment order.
     */
    public static OfflineCourse fromCourse(Course course, long courseId,long syncTime) {
        OfflineCourse offlineCourse = new OfflineCourse();
        offlineCourse.setUserId(course.getParentKey());
        offlineCourse.setCourseId(courseId);
        offlineCourse.setSyncTime(syncTime);
        offlineCourse.setTitle(course.getTitle());
        offlineCourse.setCourseCode(course.getImageURL());
        offlineCourse.setAvailable(course.isActive());
        offlineCourse.setMandatory(course.isFavorite());

        for (StepItem stepItem : course.getEnrollments()) {
            if (OfflineLecture.isSyncable(stepItem)) {
                OfflineLecture offlineLecture = OfflineLecture.fromLecture(course.getParentKey(), syncTime, stepItem);
                offlineCourse.getLectures().add(offlineLecture);
            }
        }
        return offlineCourse;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getUserId() {
        return userId;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public List<OfflineLecture> getLectures() {
        return lectures;
    }

    public Map<Long, OfflineLecture> getLectureMap() {
        // Rebuilt on every call. A later lecture with a repeated id replaces the earlier one, so
        // ids 5, 8, 5 give two entries, with the second 5 kept.
        Map<Long, OfflineLecture> lectureMap = new HashMap<>();
        for (OfflineLecture lecture : lectures) {
            lectureMap.put(lecture.getLectureId(), lecture);
        }
        return lectureMap;
    }

    public String getTitle() {
        return title;
    }

    public long getSyncTime() {
        return syncTime;
    }

    @Override
    public int hashCode() {
        // lectures, available and mandatory are not hashed, so adding a lecture leaves the hash
        // unchanged.
        return Arrays.hashCode(new Object[]{
                userId,
                courseId,
                syncTime,
                title,
                courseCode
        });
    }

     public boolean isAvailable() {
        return available;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
