package core.schoox.dashboard.employees.member;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses;

/** Part dash-member-items: one member's courses, curricula, exams, job training, events, vignettes. */
@RunWith(RobolectricTestRunner.class)
public class DashMemberItemsTest {

    /** An employee's dashboard, reached from the reporting home's Employees card and the employee's row. */
    static Activity_MembersDashboard employee(String name) {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, name);
        AppDriver.awaitText(members, "Curricula");
        return members;
    }

    /** dash-member-items-1: the Courses row of an employee's dashboard lists the employee's courses. */
    @Test
    public void memberCourses() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Courses");
        Activity_MemberDashboardCourses courses = AppDriver.next(Activity_MemberDashboardCourses.class);
        AppDriver.awaitText(courses, "Customer Care Basics");
        assertTrue(AppDriver.shows(courses, "Cash Handling"));
        assertTrue(AppDriver.shows(courses, "Lena"));
    }
}
