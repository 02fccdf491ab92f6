package core.schoox.dashboard;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.member.Activity_MembersDashboard;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashShotsScratchTest {
    @Test
    public void shots() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        home.startActivity(new Intent(home, Activity_GeneralDashboard.class));
        Activity_GeneralDashboard dashboard = AppDriver.next(Activity_GeneralDashboard.class);
        AppDriver.awaitText(dashboard, "Last update on");
        DashTestSupport.shot(dashboard, "01-general");
        dashboard.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        AppDriver.awaitText(members, "Nora North");
        DashTestSupport.shot(members, "02-members");
        DashTestSupport.tapRow(members, "Nora North");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.shot(members, "03-member");
        DashTestSupport.tapRow(members, "Courses");
        core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses mc = AppDriver.next(core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses.class);
        AppDriver.awaitText(mc, "Customer Care Basics");
        DashTestSupport.shot(mc, "04-member-courses");
        Activity_GeneralDashboard d2 = DashTestSupport.reportingHome();
        d2.findViewById(ViewIds.courses_layout).performClick();
        core.schoox.dashboard.employees.course.Activity_CoursesDashboard cd = AppDriver.next(core.schoox.dashboard.employees.course.Activity_CoursesDashboard.class);
        AppDriver.awaitText(cd, "Customer Care Basics");
        DashTestSupport.shot(cd, "05-courses");
        DashTestSupport.tapRow(cd, "Store Safety");
        AppDriver.awaitText(cd, "Omar Ortiz");
        DashTestSupport.shot(cd, "06-course-members");
    }
}
