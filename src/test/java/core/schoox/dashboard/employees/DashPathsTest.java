package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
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
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.job_training_layout).performClick();
        Activity_JobTrainingDashboard ojt = AppDriver.next(Activity_JobTrainingDashboard.class);
        AppDriver.awaitText(ojt, "Opening the Store");
        assertEquals(3, DashTestSupport.rows(ojt, ViewIds.recycler_view));

        DashTestSupport.tapRow(ojt, "Opening the Store");
        AppDriver.awaitText(ojt, "Lena Learner");
        assertTrue(DashTestSupport.row(ojt, "Nora North") != null);
    }

    /** dash-paths-2: a search of the trainings list reloads it with the matching trainings. */
    @Test
    public void searchTrainings() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.job_training_layout).performClick();
        Activity_JobTrainingDashboard ojt = AppDriver.next(Activity_JobTrainingDashboard.class);
        AppDriver.awaitText(ojt, "Opening the Store");
        DashTestSupport.typeAndPause(ojt.findViewById(ViewIds.search_field), "Till", 2000);
        AppDriver.await(() -> !AppDriver.shows(ojt, "Opening the Store"));
        assertEquals(1, DashTestSupport.rows(ojt, ViewIds.recycler_view));
        assertTrue(AppDriver.shows(ojt, "Till Reconciliation"));
    }
}
