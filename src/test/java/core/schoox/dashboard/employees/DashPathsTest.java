package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboard;
import core.schoox.dashboard.employees.member.career_path.Activity_MemberDashboardCareerPath;

/** Part dash-paths: the on-the-job-training and careers dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashPathsTest {

    /** dash-paths-1 and -4: the On the Job Training card lists the trainings; a row shows its trainees. */
    @Test
    public void trainingsDashboardAndTrainees() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.job_training_layout).performClick();
        Activity_JobTrainingDashboard ojt = AppDriver.next(Activity_JobTrainingDashboard.class);
        AppDriver.awaitText(ojt, "Opening the Store");
        assertEquals(3, DashTestSupport.rows(ojt, ViewIds.recycler_view));

        DashTestSupport.tapRow(ojt, "Opening the Store");
        AppDriver.awaitText(ojt, "Lena Learner");
        assertTrue(DashTestSupport.row(ojt, "Nora North") != null);
    }

    /** dash-paths-7, -9 and -11: careers "View more" lists the careers; a career shows its followers; one opens their path. */
    @Test
    public void careersDashboardFollowersAndMemberPath() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.careers_view_more_layout).performClick();
        Activity_CareerPathsDashboard careers = AppDriver.next(Activity_CareerPathsDashboard.class);
        AppDriver.awaitText(careers, "Retail Sales Associate");
        assertEquals(3, DashTestSupport.rows(careers, ViewIds.list));

        DashTestSupport.tapRow(careers, "Retail Sales Associate");
        AppDriver.awaitText(careers, "Nora North");
        DashTestSupport.tapRow(careers, "Nora North");
        Activity_MemberDashboardCareerPath path = AppDriver.next(Activity_MemberDashboardCareerPath.class);
        AppDriver.awaitText(path, "Product Knowledge 101");
    }
}
