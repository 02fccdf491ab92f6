package core.schoox.dashboard.employees.event;

/**
 * One reply of an event's members request, kept together with the members list that asked for
 * it, the start offset it was asked from and whether the event is a bundle.
 */
public class EventDetails {

    private final EmployeeListFragment fragment;
    private final int start;
    private final boolean bundled;
    private final String response;

    public EventDetails(EmployeeListFragment fragment, int start, boolean bundled, String response) {
        this.fragment = fragment;
        this.start = start;
        this.bundled = bundled;
        this.response = response;
    }

    public EmployeeListFragment getFragment() {
        return fragment;
    }

    public int getStart() {
        return start;
    }

    public boolean isBundled() {
        return bundled;
    }

    /** The raw reply; empty for the placeholder given before the request runs. */
    public String getResponse() {
        return response;
    }
}
