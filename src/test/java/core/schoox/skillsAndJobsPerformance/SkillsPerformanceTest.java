package core.schoox.skillsAndJobsPerformance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember;
import core.schoox.skillsUserPerformance.Activity_UserPerformanceStats;
import core.schoox.skillsUserPerformance.SkillsTestBase;

/** Administration › Metrics › "Assessments: by Metrics & Jobs": the metrics and jobs, a metric's members and one member's timeline. */
@RunWith(RobolectricTestRunner.class)
public class SkillsPerformanceTest extends SkillsTestBase {

    /**
     * Both lists from reports.php getItems, filtered by the search box (names that start with it); a metric's row
     * lists each member's own score and rank; a member opens their timeline from the chart they came with.
     */
    @Test
    public void metricsAndJobsAreListedAndAMetricShowsItsMembersAndTheirTimeline() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        openAdmin(home, "Assessments: by Metrics & Jobs");
        Activity_SkillsAndJobsPerformance screen = AppDriver.next(Activity_SkillsAndJobsPerformance.class);
        AppDriver.awaitText(screen, "Customer Greeting");
        assertTrue(AppDriver.shows(screen, "Cash Handling") && AppDriver.shows(screen, "Store Manager"));
        // a line of 1 dp parts the rows
        View row = AppDriver.label(screen.getWindow().getDecorView(), "Customer Greeting");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View next = ((RecyclerView) row.getParent()).getChildAt(((RecyclerView) row.getParent()).indexOfChild(row) + 1);
        assertEquals(AppDriver.dp(1), next.getTop() - row.getBottom());
        AppDriver.find(screen.getWindow().getDecorView(), EditText.class).setText("cust");
        AppDriver.settle();
        assertFalse(AppDriver.shows(screen, "Cash Handling") || AppDriver.shows(screen, "Store Manager"));
        assertTrue(AppDriver.shows(screen, "No jobs available"));
        tap(screen, "Customer Greeting");

        Activity_SelectMember members = AppDriver.next(Activity_SelectMember.class);
        AppDriver.awaitText(members, "Sam Seller");
        assertTrue(AppDriver.shows(members, "Average Score: "));
        ListView list = members.findViewById(ViewIds.list);
        AppDriver.await(() -> list.getChildCount() > 1);
        // each row shows its member's own score on the metric
        assertTrue(AppDriver.texts(list.getChildAt(0)).containsAll(java.util.List.of("Sam Seller", "1st", "90%")));
        assertTrue(AppDriver.texts(list.getChildAt(1)).toString(), AppDriver.texts(list.getChildAt(1)).containsAll(java.util.List.of("Lena Learner", "2nd", "80%")));
        AppDriver.touch(list.getChildAt(0));
        Activity_UserPerformanceStats stats = AppDriver.next(Activity_UserPerformanceStats.class);
        AppDriver.awaitText(stats, "Sam Seller");
        assertTrue(AppDriver.texts(stats.getWindow().getDecorView()).toString(), AppDriver.shows(stats, "Performance Timeline"));
    }

    /** A unit of a metric's Units tab tapped as the phone turns: the turned screen lists the members again. */
    @Test
    public void unitTappedAsThePhoneTurns() {
        openAdmin(AppDriver.home(AppDriver.MANAGER), "Assessments: by Metrics & Jobs");
        Activity_SkillsAndJobsPerformance screen = AppDriver.next(Activity_SkillsAndJobsPerformance.class);
        AppDriver.awaitText(screen, "Customer Greeting");
        tap(screen, "Customer Greeting");
        Activity_SelectMember members = AppDriver.next(Activity_SelectMember.class);
        AppDriver.awaitText(members, "Sam Seller");
        core.schoox.course_card.CourseCardTest.unitTappedAsThePhoneTurns(members, core.schoox.skillsAndJobsPerformance.selectMember.UnitPickerFragment.class, "Downtown Store", ViewIds.unit_header, "Sam Seller");
    }

    /** The screen recreated (as when the phone turns) lists the metrics again from the data it kept. */
    @Test
    public void listsShowAgainAfterRecreation() {
        openAdmin(AppDriver.home(AppDriver.MANAGER), "Assessments: by Metrics & Jobs");
        Activity_SkillsAndJobsPerformance screen = AppDriver.next(Activity_SkillsAndJobsPerformance.class);
        AppDriver.awaitText(screen, "Customer Greeting");
        android.app.Activity again = AppDriver.turned(screen);
        AppDriver.awaitText(again, "Customer Greeting");
    }
}
