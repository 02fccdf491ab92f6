package core.schoox.skillsUserPerformance;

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
import core.schoox.skillsUserPerformance.selectMember.Activity_SelectMember;

/**
 * Administration › Metrics › "Assessments: by Users": the admin menu's row starts the member
 * picker with the intent AdminMenuFragment.openUserPerformance builds (acadId as an int).
 */
@RunWith(RobolectricTestRunner.class)
public class UserPerformanceTest extends GoalsTestBase {

    /** skills-4: members with their best rankings and average scores; a tap opens that member's scores screen. */
    @Test
    public void membersAreListedWithTheirRankings() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_SelectMember.class);
        intent.putExtra("acadId", 8723);
        home.startActivity(intent);
        Activity_SelectMember picker = AppDriver.next(Activity_SelectMember.class);
        AppDriver.awaitText(picker, "Lena Learner");
        assertTrue(AppDriver.shows(picker, "Assessments: by Users"));
        assertTrue(AppDriver.shows(picker, "Best Job Ranking:"));
        assertTrue(AppDriver.texts(picker.getWindow().getDecorView()).toString(), AppDriver.shows(picker, "73%"));
        ListView list = picker.findViewById(ViewIds.list);
        AppDriver.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Activity_UserPerformance user = AppDriver.next(Activity_UserPerformance.class);
        AppDriver.awaitText(user, "Lena Learner");
        assertTrue(AppDriver.shows(user, "Job Score"));
    }
}
