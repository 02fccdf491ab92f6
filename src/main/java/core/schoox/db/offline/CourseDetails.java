/*
 * Pairs one course summary with its per-lecture progress list; the constructor stores both
 * references as given.
 */
package core.schoox.db.offline;

import core.schoox.course_card.LectureProgress;

import java.util.List;

public class CourseDetails {
    public final CourseSummary summary;
    public final List<LectureProgress> items;

    public CourseDetails(CourseSummary summary, List<LectureProgress> items) {
        this.summary = summary;
        this.items = items;
    }
}
