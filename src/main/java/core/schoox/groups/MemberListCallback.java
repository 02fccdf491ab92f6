/*
 * Receives member lists when they are first loaded and when they are updated, plus changes in the
 * loading state.
 */
package core.schoox.groups;

import java.util.ArrayList;

interface MemberListCallback {
    void onMembersLoaded(ArrayList<GroupCard> members);
    void onMembersUpdated(ArrayList<GroupCard> members);
    void onLoadingChanged(boolean isLoading);
}
