/*
 * Builds the announcements screen in code, with no layout file. When the intent carries
 * canAnnounce true, a TabLayout sits above a ViewPager fed by TabsAdapter. Otherwise a single
 * FrameLayout holds an AnnouncementsFragment tagged "announcements".
 */
package core.schoox.announcements;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * The announcements screen. A member who can send announcements ("canAnnounce" extra) gets two
 * tabs, the announcements received and those sent; any other member gets the received list.
 */
public class Activity_Announcements extends SchooxActivity {

    /**
     * False unless the intent says otherwise; it is read only from the intent, which the activity
     * still has after re-creation.
     */
    private boolean canAnnounce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null)
            canAnnounce = getIntent().getExtras().getBoolean("canAnnounce", false);
        setToolbarTitle(SchooxUtils.translate("Announcements"));

        if (canAnnounce) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            TabLayout tabs = new TabLayout(this);
            ViewPager pager = new ViewPager(this);
            // FragmentPagerAdapter adds each page into the pager by the pager's id, so the pager
            // needs an id before setAdapter.
            pager.setId(View.generateViewId());
            root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A height of 0 with a weight of 1 lets the pager take all the height left under the
            // tabs.
            root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            setContentView(root);
            pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
            tabs.setupWithViewPager(pager);
        } else {
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
            // On re-creation the fragment manager brings the fragment back by itself, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(container.getId(), AnnouncementsFragment.newInstance(), "announcements")
                        .commit();
            }
        }
    }

    /** Received (tab 1) and sent (tab 2) announcements. */
    private static class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            // Only the visible tab is resumed; the other page is held at most at started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the pager has no fragment yet for the position; 0 gives the
            // received list and 1 the sent list.
            return position == 0 ? AnnouncementsTabOneFragment.newInstance() : AnnouncementsTabTwoFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? SchooxUtils.translate("Received") : SchooxUtils.translate("Sent");
        }
    }
}
