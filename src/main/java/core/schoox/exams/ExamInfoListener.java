package core.schoox.exams;

/**
 * Implementers receive the loaded exam's raw reply through onExamLoaded.
 */
interface ExamInfoListener {
    void onExamLoaded(String response);
}
