/*
 * Supplies the two tabs of a group screen. Position 0 is the overview fragment built from the
 * whole group card. Any other position is the members fragment, which gets the group id, the
 * member list and the viewer's permission flags.
 */
package core.schoox.groups;

import android.content.Context;

import androidx.fragment.app.Fragment;

import core.schoox.utils.SchooxUtils;

public class GroupPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private GroupCard group;
    private final Context context;
    private boolean isAdmin;
    private boolean isMember;
    private boolean canPost;
    private boolean isPublic;
    private int academyId;

    public GroupPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm, GroupCard data, boolean isAdmin, boolean isMember, boolean canPost, boolean isPublic, int academyId) {
        super(fm);
        this.context = context;
        group = data;
        this.isAdmin = isAdmin;
        this.isMember = isMember;
        this.canPost = canPost;
        this.isPublic = isPublic;
        this.academyId = academyId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return GroupOverviewFragment.newInstance(group, academyId);
        } else
            return GroupMembersFragment.newInstance(
                    group.getGroupInfo().getId(),
                    group.getMembers(),
                    isAdmin, isMember, canPost, isPublic);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Titles follow the same split as getItem and go through translation, so position 1 shows the
     * translated "Members".
     */
    @Override
    public String getPageTitle(int position) {
        return SchooxUtils.translate(position == 0 ? "Home" : "Members");
    }
}
