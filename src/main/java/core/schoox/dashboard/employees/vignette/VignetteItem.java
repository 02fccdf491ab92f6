package core.schoox.dashboard.employees.vignette;

/**
 * One reply of a vignette's members request, kept together with the members list that asked for
 * it, the offset it was asked from and whether the list is to be reset.
 */
public class VignetteItem {

    private final MemberSelectionFragment fragment;
    private final int offset;
    private final boolean reset;
    private final String response;

    public VignetteItem(MemberSelectionFragment fragment, int offset, boolean reset, String response) {
        this.fragment = fragment;
        this.offset = offset;
        this.reset = reset;
        this.response = response;
    }

    public MemberSelectionFragment getFragment() {
        return fragment;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isReset() {
        return reset;
    }

    /** The raw reply; empty for the placeholder given before the request runs. */
    public String getResponse() {
        return response;
    }
}
