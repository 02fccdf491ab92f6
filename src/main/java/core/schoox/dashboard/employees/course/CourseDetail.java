package core.schoox.dashboard.employees.course;

/**
 * One reply of a course's members request, kept together with the members list that asked for
 * it, the page offset it was asked from and whether the detailed list was asked.
 */
public class CourseDetail {

    private final CourseMembersFragment fragment;
    private final int offset;
    private final boolean detailed;
    private final String json;

    public CourseDetail(CourseMembersFragment fragment, int offset, boolean detailed, String json) {
        this.fragment = fragment;
        this.offset = offset;
        this.detailed = detailed;
        this.json = json;
    }

    public CourseMembersFragment getFragment() {
        return fragment;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isDetailed() {
        return detailed;
    }

    /** The raw reply; empty for the placeholder given before the request runs. */
    public String getJson() {
        return json;
    }
}
