package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.event.Activity_EventsDashboard;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.vignette.Activity_VignettesDashboard;

/** Part dash-items: the exams, events and vignettes dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashItemsTest {

    /** dash-items-1 and -4: the Exams card lists the exams; a row shows how the employees did. */
    @Test
    public void examsDashboardAndExamEmployees() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.exams_layout).performClick();
        Activity_ExamsDashboard exams = AppDriver.next(Activity_ExamsDashboard.class);
        AppDriver.awaitText(exams, "Customer Care Quiz");
        assertEquals(3, DashTestSupport.rows(exams, ViewIds.recyclerView));

        DashTestSupport.tapRow(exams, "Store Safety Check");
        assertTrue(DashTestSupport.row(exams, "Nora North") != null);
    }

    /** dash-items-7 and -9: the Events card lists the events; a row shows who attends it. */
    @Test
    public void eventsDashboardAndAttendees() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.events_layout).performClick();
        Activity_EventsDashboard events = AppDriver.next(Activity_EventsDashboard.class);
        AppDriver.awaitText(events, "Fire Safety Workshop");
        assertEquals(3, DashTestSupport.rows(events, ViewIds.eventsList));

        DashTestSupport.tapRow(events, "Fire Safety Workshop");
        assertTrue(DashTestSupport.row(events, "Sam Seller") != null);
    }

    /** dash-items-11 and -13: the Vignettes card lists the vignettes; a row shows the participants. */
    @Test
    public void vignettesDashboardAndParticipants() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.vignettes_layout).performClick();
        Activity_VignettesDashboard vignettes = AppDriver.next(Activity_VignettesDashboard.class);
        AppDriver.awaitText(vignettes, "Spill in Aisle 3");
        assertEquals(2, DashTestSupport.rows(vignettes, ViewIds.recycler_view));

        DashTestSupport.tapRow(vignettes, "Spill in Aisle 3");
        assertTrue(DashTestSupport.row(vignettes, "Nora North") != null);
    }
    /** dash-items-2: a search of the exams list reloads it with the exams whose name holds the text. */
    @Test
    public void searchExams() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.exams_layout).performClick();
        Activity_ExamsDashboard exams = AppDriver.next(Activity_ExamsDashboard.class);
        AppDriver.awaitText(exams, "Customer Care Quiz");
        DashTestSupport.typeAndPause(exams.findViewById(ViewIds.searchField), "Cash", 2000);
        AppDriver.await(() -> !AppDriver.shows(exams, "Customer Care Quiz"));
        assertEquals(1, DashTestSupport.rows(exams, ViewIds.recyclerView));
        assertTrue(AppDriver.shows(exams, "Cash Handling Test"));
    }

    /** dash-items-8: a search of the events dashboard reloads it with the matching events. */
    @Test
    public void searchEvents() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.events_layout).performClick();
        Activity_EventsDashboard events = AppDriver.next(Activity_EventsDashboard.class);
        AppDriver.awaitText(events, "Fire Safety Workshop");
        DashTestSupport.typeAndPause(events.findViewById(ViewIds.searchBox), "Spring", 2000);
        AppDriver.await(() -> !AppDriver.shows(events, "Fire Safety Workshop"));
        assertTrue(AppDriver.shows(events, "Spring Collection Webinar"));
    }
}
