package core.schoox.skillsAndJobsPerformance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.goalListing.GoalsTestBase;
import core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember;
import core.schoox.skillsUserPerformance.Activity_UserPerformanceStats;

/**
 * Administration › Metrics › "Assessments: by Metrics & Jobs". The admin menu's rows start the
 * screen with the intent AdminMenuFragment.openSkillsPerformance builds (academyId as a long).
 */
@RunWith(RobolectricTestRunner.class)
public class SkillsPerformanceTest extends GoalsTestBase {

    private static Activity_SkillsAndJobsPerformance open() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_SkillsAndJobsPerformance.class);
        intent.putExtra("academyId", (long) 8723);
        home.startActivity(intent);
        Activity_SkillsAndJobsPerformance screen = AppDriver.next(Activity_SkillsAndJobsPerformance.class);
        AppDriver.awaitText(screen, "Customer Greeting");
        return screen;
    }

    /** skills-1: the Metrics and Jobs tabs list the academy's metrics and jobs; the search box filters them. */
    @Test
    public void metricsAndJobsAreListedAndFiltered() {
        Activity_SkillsAndJobsPerformance screen = open();
        RecyclerView metrics = (RecyclerView) findList(screen, 0);
        assertEquals(4, metrics.getAdapter().getItemCount());
        ((ViewPager) screen.findViewById(core.schoox.R.id.viewPager)).setCurrentItem(1);
        AppDriver.settle();
        RecyclerView jobs = (RecyclerView) findList(screen, 1);
        assertEquals(3, jobs.getAdapter().getItemCount());
        ((android.widget.EditText) screen.findViewById(core.schoox.R.id.searchInput)).setText("cash");
        AppDriver.settle();
        assertEquals(1, metrics.getAdapter().getItemCount());
        assertEquals(1, jobs.getAdapter().getItemCount());
    }

    /** skills-2 and skills-3: a metric lists the members' scores and ranks; a member opens their timeline. */
    @Test
    public void aMetricListsMembersScoresAndAMembersTimeline() {
        Activity_SkillsAndJobsPerformance screen = open();
        RecyclerView metrics = (RecyclerView) findList(screen, 0);
        tapRow(metrics, 0);
        Activity_SelectMember members = AppDriver.next(Activity_SelectMember.class);
        AppDriver.awaitText(members, "Sam");
        assertTrue(AppDriver.shows(members, "Average Score: "));
        assertTrue(AppDriver.shows(members, "1st"));
        ListView list = members.findViewById(core.schoox.ViewIds.list);
        AppDriver.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        AppDriver.settle();
        Activity_UserPerformanceStats stats = AppDriver.next(Activity_UserPerformanceStats.class);
        AppDriver.awaitText(stats, "Performance Timeline");
        assertTrue(AppDriver.texts(stats.getWindow().getDecorView()).toString(), AppDriver.shows(stats, "2026-03-15"));
    }

    /** The RecyclerView of the pager's page at the position. */
    private static android.view.View findList(Activity_SkillsAndJobsPerformance screen, int page) {
        int i = 0;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PerformanceListFragment) {
                if (i++ == page) return f.getView().findViewById(core.schoox.R.id.recyclerView);
            }
        }
        throw new AssertionError("no page " + page);
    }
}
