/*
 * Receives the outcomes of course-card actions: raw results, loaded step data, failures with a
 * report id, and messages.
 */
package core.schoox.course_card;

public interface CardActionListener {
    public void onActionResult(String result);
    public void onItemLoaded(CourseStepsData data);
    public void onActionFailed(String errorReportId, String message);
    public void onMessage(String message);
}
