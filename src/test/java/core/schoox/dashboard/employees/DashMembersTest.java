package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.member.Activity_MembersDashboard;
import android.widget.EditText;

/** Part dash-members: the reporting home, the employees list, an employee's dashboard, the tools. */
@RunWith(RobolectricTestRunner.class)
public class DashMembersTest {

    static Activity_GeneralDashboard reportingHome() {
        return DashTestSupport.reportingHome();
    }

    /** dash-members-1 and -2: the figures, then Refresh (allowed once an hour). */
    @Test
    public void reportingHomeShowsFiguresAndRefreshesOncePerHour() {
        Activity_GeneralDashboard dashboard = reportingHome();
        assertTrue(AppDriver.shows(dashboard, "Employees"));
        assertEquals("5", ((android.widget.TextView) dashboard.findViewById(ViewIds.employees_count)).getText().toString());
        assertTrue(AppDriver.shows(dashboard, "Total Courses"));
        assertTrue(AppDriver.shows(dashboard, "Retail Sales Associate"));

        dashboard.findViewById(ViewIds.refresh_button).performClick();
        JsonObject stats = AppDriver.server().store().object("dashboardStats").getAsJsonObject("8723");
        AppDriver.await(() -> stats.get("refreshes").getAsInt() == 1);
        AppDriver.settle();
        dashboard.findViewById(ViewIds.refresh_button).performClick();
        AppDriver.awaitText(dashboard, "Refresh can be pressed only once every hour");
        assertEquals(1, stats.get("refreshes").getAsInt());
    }

    /** dash-members-4, -5 and -7: the Employees card opens the list; a search narrows it; a row opens the employee's dashboard. */
    @Test
    public void employeesListSearchAndEmployeeDashboard() {
        Activity_GeneralDashboard dashboard = reportingHome();
        dashboard.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        AppDriver.awaitText(members, "Nora North");
        assertTrue(AppDriver.shows(members, "Lena Learner"));
        assertTrue(AppDriver.shows(members, "Omar Ortiz"));

        DashTestSupport.typeAndPause(members.findViewById(ViewIds.search_edit_text), "Nora", 2000);
        AppDriver.await(() -> !AppDriver.shows(members, "Lena Learner"));
        assertTrue(AppDriver.shows(members, "Nora North"));

        DashTestSupport.tapRow(members, "Nora North");
        AppDriver.awaitText(members, "Curricula");
        assertTrue(AppDriver.shows(members, "On the Job Training"));
        assertTrue(AppDriver.shows(members, "Career Paths"));
    }

    /** dash-members-8: the drawer's "My Dashboard" shows the manager's own sections. */
    @Test
    public void myDashboardFromTheDrawer() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.openDrawer(home);
        DashTestSupport.tapFirstRow(home.findViewById(ViewIds.navigationMenuList));
        DashTestSupport.tapRow(home, "My Dashboard");
        AppDriver.awaitText(home, "Exams");
        assertTrue(AppDriver.shows(home, "Courses"));
    }
}
