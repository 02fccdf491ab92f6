package core.schoox.course_card;

/**
 * Lets a web player report that the server has recorded a lecture's progress, so an open course
 * card shows the course's new progress.
 */
public final class CourseCardUpdater {

    private CourseCardUpdater() {
    }

    public static void updateCourse(int courseId) {
        CourseCardRefresher.refresh(courseId);
    }
}
