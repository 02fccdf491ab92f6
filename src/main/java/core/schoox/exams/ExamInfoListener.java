package core.schoox.exams;

/**
 * Implementers receive a code string through onAnswer.
 */
interface ExamInfoListener {
    void onAnswer(String code);
}
