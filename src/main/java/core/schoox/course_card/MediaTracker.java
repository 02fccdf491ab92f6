package core.schoox.course_card;

/**
 * Remembers the course whose lecture was opened in a third-party media player (Vimeo,
 * Brightcove). Such players report the viewing to the server, not to the app, so the course card
 * fetches its steps again when the user comes back to it.
 */
final class MediaTracker {
    private static int trackedCourseId;

    private MediaTracker() {
    }

    static synchronized void registerCourse(int courseId) {
        trackedCourseId = courseId;
    }

    /** True once, when the course's media lecture was opened since the last call. */
    static synchronized boolean consumeCourse(int courseId) {
        if (trackedCourseId != 0 && trackedCourseId == courseId) {
            trackedCourseId = 0;
            return true;
        }
        return false;
    }
}
