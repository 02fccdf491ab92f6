package core.schoox.dashboard.employees;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboard;

/** Part dash-paths: the on-the-job-training and careers dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashPathsTest {

    /** dash-paths-1 and -4: the On the Job Training card lists the trainings; a row shows its trainees. */
    @Test
    public void trainingsDashboardAndTrainees() {
        Activity_GeneralDashboard home = DashMembersTest.reportingHome();
        home.findViewById(ViewIds.job_training_layout).performClick();
        Activity_JobTrainingDashboard ojt = AppDriver.next(Activity_JobTrainingDashboard.class);
        AppDriver.awaitText(ojt, "Opening the Store");
        assertTrue(AppDriver.shows(ojt, "Till Reconciliation"));

        DashTestSupport.tapRow(ojt, "Opening the Store");
        AppDriver.awaitText(ojt, "Nora North");
        assertTrue(AppDriver.shows(ojt, "Lena Learner"));
    }
}
