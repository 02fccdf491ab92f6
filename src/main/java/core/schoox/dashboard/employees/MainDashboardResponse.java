package core.schoox.dashboard.employees;

import core.schoox.dashboard.employees.member.MemberListFragment;

/**
 * One reply of the members dashboard list request, kept together with the list fragment that
 * asked for it, the page offset it was asked from and whether it came from a headed list.
 */
public class MainDashboardResponse {

    private final MemberListFragment memberListFragment;
    private final int offset;
    private final boolean includeFlag;
    private final String json;

    public MainDashboardResponse(MemberListFragment memberListFragment, int offset, boolean includeFlag, String json) {
        this.memberListFragment = memberListFragment;
        this.offset = offset;
        this.includeFlag = includeFlag;
        this.json = json;
    }

    public MemberListFragment getMemberListFragment() {
        return memberListFragment;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isIncludeFlag() {
        return includeFlag;
    }

    /** The raw reply; empty for the placeholder given at the start of a request. */
    public String getJson() {
        return json;
    }
}
