package core.schoox.skillsManualAssessment;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.goalListing.GoalsTestBase;

/** The drawer's profile item "Self-Assessments" shows the signed-in user's own metrics to assess. */
@RunWith(RobolectricTestRunner.class)
public class SelfAssessmentTest extends GoalsTestBase {

    /** The own assessment (manual.php getUser_v2, self=1) shows the user and the "Assess via" menu built from the reply. */
    @Test
    public void selfAssessmentShowsTheUsersMetrics() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Self-Assessments");
        AppDriver.awaitText(home, "Assess via");
        assertTrue(AppDriver.shows(home, "Marco Manager"));
        assertTrue(AppDriver.shows(home, "Required Metrics"));
    }
}
