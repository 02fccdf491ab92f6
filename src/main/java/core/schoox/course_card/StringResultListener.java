package core.schoox.course_card;

/**
 * Receives the raw reply of a server request, or null when it failed.
 */
public interface StringResultListener {
    void onResult(String result);
}
