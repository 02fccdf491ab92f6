package core.schoox.course_card;

import java.io.Serializable;

/**
 * One of the academy's categories that a course is filed under, as the course card lists them (the
 * course's modules); it travels with the cached course, so it is Serializable.
 */
public class AcademyCategoryParser implements Serializable {

    private final String title;

    public AcademyCategoryParser(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
