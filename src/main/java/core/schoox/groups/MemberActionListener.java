/*
 * Declares three callbacks, two taking a Member and one taking nothing.
 */
package core.schoox.groups;

interface MemberActionListener {

    void onMemberRemoved(Member member);
    void onMemberPromoted(Member member);
    void onRefresh();
}
