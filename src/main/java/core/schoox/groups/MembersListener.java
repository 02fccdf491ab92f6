/*
 * Declares callbacks for a loading flag, a full Member list and appended Members.
 */
package core.schoox.groups;

import java.util.ArrayList;

interface MembersListener {
    void onLoadingChanged(boolean showProgress);
    void onMembersLoaded(ArrayList<Member> members);
    void onMembersAppended(ArrayList<Member> newMembers);
}
