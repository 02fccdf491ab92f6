package core.schoox.dashboard.employees;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;

/** Part dash-courses: the courses and curricula dashboards, their employees, a member's steps. */
@RunWith(RobolectricTestRunner.class)
public class DashCoursesTest {

    /** dash-courses-1 and -4: the Courses card lists the courses; a row shows the course's employees. */
    @Test
    public void coursesDashboardAndCourseEmployees() {
        Activity_GeneralDashboard home = DashMembersTest.reportingHome();
        home.findViewById(ViewIds.courses_layout).performClick();
        Activity_CoursesDashboard courses = AppDriver.next(Activity_CoursesDashboard.class);
        AppDriver.awaitText(courses, "Customer Care Basics");
        assertTrue(AppDriver.shows(courses, "Store Safety"));
        assertTrue(!AppDriver.shows(courses, "Old Register Training"));

        DashTestSupport.tapRow(courses, "Store Safety");
        AppDriver.awaitText(courses, "Omar Ortiz");
        assertTrue(AppDriver.shows(courses, "Lena Learner"));
    }
}
