package core.schoox.dashboard.employees.exam;

/**
 * One reply of an exam's members request, kept together with the members list that asked for it,
 * the "all" value it was asked with (0 for a fresh load, more for a load-more) and whether the
 * list already shown is to be kept.
 */
public class ExamDetailResult {

    private final EmployeeExamFragment fragment;
    private final int allFlag;
    private final boolean keepExisting;
    private final String response;

    public ExamDetailResult(EmployeeExamFragment fragment, int allFlag, boolean keepExisting, String response) {
        this.fragment = fragment;
        this.allFlag = allFlag;
        this.keepExisting = keepExisting;
        this.response = response;
    }

    public EmployeeExamFragment getFragment() {
        return fragment;
    }

    public int getAllFlag() {
        return allFlag;
    }

    public boolean isKeepExisting() {
        return keepExisting;
    }

    /** The raw reply; empty for the placeholder given before the request runs. */
    public String getResponse() {
        return response;
    }
}
