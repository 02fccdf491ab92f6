package core.schoox.exams;

/**
 * Receives the raw JSON response of a start request and whether it resumed an attempt.
 */
interface ExamStartCallback {
    void onExamStartResponse(String response, boolean resume);
}
