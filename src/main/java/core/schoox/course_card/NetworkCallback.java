package core.schoox.course_card;

import core.schoox.Course;

import org.json.JSONObject;

/**
 * Callback for the course card's and the course editor's network calls; each task calls the
 * methods for its own results.
 */
public interface NetworkCallback {
    void onMessageReceived(String message);

    void onCourseLoaded(CourseInfo courseInfo);

    void onItemsLoaded(CreateCourseLists response);

    void onAccessChecked(Course course, boolean justified);

    void onLoadStarted();

    void onLoadFinished();

    void onRefreshRequested();

    void onTitleReceived(String title);

    void onResponseReceived(String response);

    void onCourseUpdated(CourseInfo courseInfo);

    void onStatusReceived(String status);

    void onWarningReceived(String warning);

    void onErrorReceived(String errorMsg);

    void onJsonReceived(JSONObject json);

    /** A request came back with no body. Screens that react to it override this. */
    default void onEmptyResponse() {
    }
}
