/*
 * Declares two callbacks that each pass a single string, one for a string received and one for a
 * string sent.
 */
package core.schoox.course_card;

public interface CourseCardCallbacks {
    void onStringReceived(String string);
    void onStringSent(String string);
}
