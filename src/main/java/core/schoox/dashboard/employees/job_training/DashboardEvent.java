package core.schoox.dashboard.employees.job_training;

/**
 * One page of trainees of a job training, kept together with the members list that asked for it,
 * the offset it was asked from, whether reports are enabled and the page size.
 */
public class DashboardEvent {

    private final JobTrainingMembersFragment fragment;
    private final int offset;
    private final boolean reportEnabled;
    private final String data;
    private final int pageSize;

    public DashboardEvent(JobTrainingMembersFragment fragment, int offset, boolean reportEnabled, String data, int pageSize) {
        this.fragment = fragment;
        this.offset = offset;
        this.reportEnabled = reportEnabled;
        this.data = data;
        this.pageSize = pageSize;
    }

    public JobTrainingMembersFragment getFragment() {
        return fragment;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /** The raw reply. */
    public String getData() {
        return data;
    }

    public int getPageSize() {
        return pageSize;
    }
}
