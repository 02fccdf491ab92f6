package core.schoox.dashboard.employees.curricula;

/**
 * One reply of a curriculum's members request, kept together with the members list that asked
 * for it, the page (offset) it was asked from and the completed flag of the request.
 */
public class CurriculumDetailResult {

    private final CurriculumEmployeesFragment fragment;
    private final int page;
    private final boolean completed;
    private final String response;

    public CurriculumDetailResult(CurriculumEmployeesFragment fragment, int page, boolean completed, String response) {
        this.fragment = fragment;
        this.page = page;
        this.completed = completed;
        this.response = response;
    }

    public CurriculumEmployeesFragment getFragment() {
        return fragment;
    }

    public int getPage() {
        return page;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** The raw reply; empty for the placeholder given before the request runs. */
    public String getResponse() {
        return response;
    }
}
