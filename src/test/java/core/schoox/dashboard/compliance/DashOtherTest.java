package core.schoox.dashboard.compliance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;

/** Part dash-other: compliance, credits, onboarding and performance-review dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashOtherTest {

    /**
     * dash-other-1: the administration menu's "Compliance Dashboard" row (id 9) starts the screen
     * with no extras; it shows the academy's compliance figures.
     */
    @Test
    public void complianceDashboard() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        home.startActivity(new Intent(home, Activity_ComplianceDashboard.class));
        Activity_ComplianceDashboard compliance = AppDriver.next(Activity_ComplianceDashboard.class);
        AppDriver.awaitText(compliance, "Compliance Score");
        // compliant: 1003 Sam and 2001 Nora have completed both compliance courses; 6 members
        assertEquals("6", ((TextView) compliance.findViewById(ViewIds.total_employees_value)).getText().toString());
        assertEquals("2", ((TextView) compliance.findViewById(ViewIds.compliant_value)).getText().toString());
    }
}
