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
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;

/** Part dash-members: the reporting home, the employees list, an employee's dashboard, the tools. */
@RunWith(RobolectricTestRunner.class)
public class DashMembersTest {

    /** The reporting home as the administration menu's "Employees Dashboard" row opens it (no extras). */
    static Activity_GeneralDashboard reportingHome() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        home.startActivity(new Intent(home, Activity_GeneralDashboard.class));
        Activity_GeneralDashboard dashboard = AppDriver.next(Activity_GeneralDashboard.class);
        AppDriver.awaitText(dashboard, "Last update on");
        return dashboard;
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
}
