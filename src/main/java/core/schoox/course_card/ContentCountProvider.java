package core.schoox.course_card;

/**
 * A content list that reports how many items the server holds and takes the reply of the library
 * terms request.
 */
public interface ContentCountProvider extends StringResultListener {
    int getTotalCount();
}
