package core.schoox.dashboard.employees;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;

/** Part dash-items: the exams, events and vignettes dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashItemsTest {

    /** dash-items-1 and -4: the Exams card lists the exams; a row shows how the employees did. */
    @Test
    public void examsDashboardAndExamEmployees() {
        Activity_GeneralDashboard home = DashMembersTest.reportingHome();
        home.findViewById(ViewIds.exams_layout).performClick();
        Activity_ExamsDashboard exams = AppDriver.next(Activity_ExamsDashboard.class);
        AppDriver.awaitText(exams, "Customer Care Quiz");
        assertTrue(AppDriver.shows(exams, "Store Safety Check"));

        DashTestSupport.tapRow(exams, "Store Safety Check");
        AppDriver.awaitText(exams, "Nora North");
    }
}
