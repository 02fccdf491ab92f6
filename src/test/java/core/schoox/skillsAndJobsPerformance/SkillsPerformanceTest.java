package core.schoox.skillsAndJobsPerformance;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.goalListing.GoalsTestBase;
import core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember;
import core.schoox.skillsUserPerformance.Activity_UserPerformanceStats;

/**
 * A metric's members and one member's timeline. The metrics list (skills-1) asks
 * "//talentManagement/ajax/reports.php", which the stand-in's HTTP server refuses (400) before any
 * handler; so the member list starts with the intent its row builds
 * (Activity_SkillsAndJobsPerformance.onItemSelected: acadId, mode 0, performanceInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class SkillsPerformanceTest extends GoalsTestBase {

    /** skills-2 and skills-3: the members' scores and ranks on a metric; a member opens their timeline from the chart they came with. */
    @Test
    public void aMetricListsMembersScoresAndAMembersTimeline() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_SelectMember.class);
        intent.putExtra("acadId", (long) 8723);
        intent.putExtra("mode", 0);
        intent.putExtra("performanceInfo", new PerformanceItem(301, "Customer Greeting", false, false, false));
        home.startActivity(intent);
        Activity_SelectMember members = AppDriver.next(Activity_SelectMember.class);
        AppDriver.awaitText(members, "Sam Seller");
        assertTrue(AppDriver.shows(members, "Average Score: "));
        assertTrue(AppDriver.shows(members, "1st"));
        assertTrue(AppDriver.shows(members, "75%"));
        ListView list = members.findViewById(ViewIds.list);
        AppDriver.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Activity_UserPerformanceStats stats = AppDriver.next(Activity_UserPerformanceStats.class);
        AppDriver.awaitText(stats, "Sam Seller");
        assertTrue(AppDriver.texts(stats.getWindow().getDecorView()).toString(), AppDriver.shows(stats, "Performance Timeline"));
    }
}
