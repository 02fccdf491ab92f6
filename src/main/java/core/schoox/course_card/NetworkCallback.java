package core.schoox.course_card;

import core.schoox.Course;

import org.json.JSONObject;

/**
 * Callback for the course card's network calls; the load tasks shown here only call
 * onResponseReceived.
 */
public interface NetworkCallback {
    void onMessageReceived(String message);

    void onCourseLoaded(CourseInfo courseInfo);

    void onItemsLoaded(ApiResponse response);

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
}
