package core.schoox.dashboard.employees.career_path;

/**
 * One reply of a career path's members request, kept together with the members list that asked
 * for it, the page (offset) it was asked from and the enabled flag of the request.
 */
public class MembersState {

    private final MembersListFragment fragment;
    private final int page;
    private final boolean enabled;
    private final String response;

    public MembersState(MembersListFragment fragment, int page, boolean enabled, String response) {
        this.fragment = fragment;
        this.page = page;
        this.enabled = enabled;
        this.response = response;
    }

    public MembersListFragment getFragment() {
        return fragment;
    }

    public int getPage() {
        return page;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The raw reply; empty for the placeholder given before the request runs. */
    public String getResponse() {
        return response;
    }
}
