/*
 * Supplies the goal card's tabs: About, Tasks, and Chat & Goal Activities. hideAbout drops the
 * About tab and shifts the others down by one, and chatEnabled decides whether the chat tab is
 * counted. getCount, getItem and getPageTitle all apply the same position mapping. Fragments are
 * created on first request and cached in fields for reuse.
 */
package core.schoox.goalCard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import core.schoox.utils.SchooxUtils;

public class GoalCardPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Created lazily in getItem and returned again on later calls for the same tab.
     */
    private Fragment_About aboutFragment;
    private GoalTasksFragment tasksFragment;
    private GoalPostsFragment chatFragment;

    private boolean hideAbout;
    private Context context;
    private boolean chatEnabled;

    GoalCardPagerAdapter(Context context, FragmentManager fm, boolean hideAbout, boolean chatEnabled) {
        super(fm);
        this.context = context;
        this.hideAbout = hideAbout;
        this.chatEnabled = chatEnabled;
    }

    /**
     * Refreshes the pager so the tab count changes right away.
     */
    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Examples: chat on with About shown gives 3; chat on with About hidden gives 2; chat off
        // with About shown gives 2 (About, Tasks); chat off with About hidden gives 1 (Tasks
        // only).
        int result;
        if (chatEnabled) {
            result = 3;
            if (hideAbout) result --;
        } else {
            result = 2;
            if (hideAbout) result --;
        }
        return result;
    }

    @Override
    public Fragment getItem(int position) {
        // With About shown the positions are 0 About, 1 Tasks, 2 Chat; with it hidden they are 0
        // Tasks, 1 Chat. Positions beyond these return null.
        if (!hideAbout) {
            switch (position) {
                case 0:
                    if (aboutFragment == null) {
                        aboutFragment = Fragment_About.newInstance();
                    }
                    return aboutFragment;
                case 1:
                    if (tasksFragment == null) {
                        tasksFragment = GoalTasksFragment.newInstance();
                    }
                    return tasksFragment;
                case 2:
                    if (chatFragment == null) {
                        chatFragment = GoalPostsFragment.newInstance();
                    }
                    return chatFragment;
                default:
                    return null;
            }
        } else {
            switch (position) {
                case 0:
                    if (tasksFragment == null) {
                        tasksFragment = GoalTasksFragment.newInstance();
                    }
                    return tasksFragment;
                case 1:
                    if (chatFragment == null) {
                        chatFragment = GoalPostsFragment.newInstance();
                    }
                    return chatFragment;
                default:
                    return null;
            }
        }
    }


    @Override
    public String getPageTitle(int position) {
        // Titles follow the same mapping as getItem and pass through the app's translation helper;
        // unknown positions get an empty title.
        if (!hideAbout) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("About");
                case 1:
                    return SchooxUtils.translate("Tasks");
                case 2:
                    return SchooxUtils.translate("Chat & Goal Activities");
                default:
                    return "";
            }
        } else {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Tasks");
                case 1:
                    return SchooxUtils.translate("Chat & Goal Activities");
                default:
                    return "";
            }
        }
    }

}
