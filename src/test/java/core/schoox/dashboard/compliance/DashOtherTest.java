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

    /** dash-other-2: the "Credits Dashboard" row (id 18) lists the credit rules; a rule lists who earned credits under it. */
    @Test
    public void creditRulesAndEarners() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        home.startActivity(new Intent(home, core.schoox.dashboard.credits.Activity_CreditsDashboard.class));
        core.schoox.dashboard.credits.Activity_CreditsDashboard credits = AppDriver.next(core.schoox.dashboard.credits.Activity_CreditsDashboard.class);
        AppDriver.awaitText(credits, "Customer Service");
        // dash-other-3: Export asks the server to e-mail the credits report
        core.schoox.dashboard.DashTestSupport.tapText(credits, "Export");
        AppDriver.await(() -> AppDriver.server().store().find("dashboardExports", "action", "getCredits") != null);
        core.schoox.dashboard.DashTestSupport.tapRow(credits, "Customer Service");
        AppDriver.awaitText(credits, "Nora North");
        org.junit.Assert.assertTrue(AppDriver.shows(credits, "Lena Learner"));
    }
    /** dash-other-4: the administration menu's "Onboarding Dashboard" (id 10) shows the onboarding profiles. */
    @Test
    public void onboardingProfiles() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        home.startActivity(new Intent(home, core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard.class));
        core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard onboarding = AppDriver.next(core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard.class);
        AppDriver.awaitText(onboarding, "Store Staff Onboarding");
        org.junit.Assert.assertTrue(core.schoox.dashboard.DashTestSupport.row(onboarding, "Shift Lead Onboarding") != null);
    }

    /** dash-other-7 and -8: "Review by: Cycles" (id 16) lists the cycles; a cycle lists its employees. */
    @Test
    public void reviewCyclesAndTheirEmployees() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        home.startActivity(new Intent(home, core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles.class));
        core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles cycles =
                AppDriver.next(core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles.class);
        AppDriver.awaitText(cycles, "Annual Review 2025");
        org.junit.Assert.assertTrue(core.schoox.dashboard.DashTestSupport.row(cycles, "Leads Quarterly Q2") != null);
        core.schoox.dashboard.DashTestSupport.tapRow(cycles, "Mid-Year Review 2026");
        core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees employees =
                AppDriver.next(core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees.class);
        AppDriver.awaitText(employees, "Lena Learner");
        org.junit.Assert.assertTrue(core.schoox.dashboard.DashTestSupport.row(employees, "Tom Turner") != null);
    }
}
