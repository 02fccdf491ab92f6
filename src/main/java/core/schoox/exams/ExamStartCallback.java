package core.schoox.exams;

/**
 * Receives the raw JSON response and whether the request succeeded.
 */
interface ExamStartCallback {
    void onResult(String json, boolean succeeded);
}
