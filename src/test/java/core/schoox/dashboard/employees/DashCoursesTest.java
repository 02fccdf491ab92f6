package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.dashboard.employees.course_steps.Activity_CourseSteps;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;

/** Part dash-courses: the courses and curricula dashboards, their employees, a member's steps. */
@RunWith(RobolectricTestRunner.class)
public class DashCoursesTest {

    static Activity_CoursesDashboard courses() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.courses_layout).performClick();
        Activity_CoursesDashboard courses = AppDriver.next(Activity_CoursesDashboard.class);
        AppDriver.awaitText(courses, "Customer Care Basics");
        return courses;
    }

    /** dash-courses-1 and -4: the Courses card lists the courses; a row shows the course's employees. */
    @Test
    public void coursesDashboardAndCourseEmployees() {
        Activity_CoursesDashboard courses = courses();
        assertEquals(4, DashTestSupport.rows(courses, ViewIds.course_list));

        DashTestSupport.tapRow(courses, "Store Safety");
        assertTrue(DashTestSupport.row(courses, "Omar Ortiz") != null);
        assertTrue(DashTestSupport.row(courses, "Lena Learner") != null);
    }

    /** dash-courses-6 and -7: an employee of a course opens their steps; marking a lecture completed reaches the store. */
    @Test
    public void memberCourseStepsAndMarkLecture() {
        Activity_CoursesDashboard courses = courses();
        DashTestSupport.tapRow(courses, "Cash Handling");
        DashTestSupport.tapRow(courses, "Lena Learner");
        Activity_CourseSteps steps = AppDriver.next(Activity_CourseSteps.class);
        AppDriver.awaitText(steps, "Counting the Till");
        assertTrue(AppDriver.shows(steps, "Cash Handling Test"));

        steps.findViewById(ViewIds.progress_container).performClick();
        AppDriver.settle();
        DashTestSupport.dialog().findViewById(ViewIds.markAllRow).performClick();
        AppDriver.settle();
        AppDriver.awaitText(steps, "This cannot be undone. Are you sure?");
        ((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject lena = AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("504")).get(0);
        AppDriver.await(() -> lena.get("progress").getAsInt() == 100);
        AppDriver.awaitText(steps, "100");
    }

    /** dash-courses-9 and -12: the Curricula card lists the curricula; a row shows its employees. */
    @Test
    public void curriculaDashboardAndEmployees() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.curricula_layout).performClick();
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        assertEquals(3, DashTestSupport.rows(curricula, ViewIds.curricula_list));
        DashTestSupport.tapRow(curricula, "New Hire Onboarding");
        AppDriver.awaitText(curricula, "Sam Seller");

        // dash-courses-14: an employee's row opens their progress through the curriculum
        DashTestSupport.tapRow(curricula, "Lena Learner");
        core.schoox.dashboard.employees.curricula_steps.Activity_CurriculaSteps steps =
                AppDriver.next(core.schoox.dashboard.employees.curricula_steps.Activity_CurriculaSteps.class);
        AppDriver.awaitText(steps, "New Hire Onboarding courses");
    }
    /** dash-courses-2 and dash-members-21: the category button lists the course categories; picking one reloads the list with it. */
    @Test
    public void coursesByCategory() {
        Activity_CoursesDashboard courses = courses();
        courses.findViewById(ViewIds.category_button).performClick();
        AppDriver.settle();
        DashTestSupport.tapDialogRow("Safety");
        DashTestSupport.dialog().findViewById(ViewIds.confirmButton).performClick();
        AppDriver.settle();
        AppDriver.await(() -> !AppDriver.shows(courses, "Customer Care Basics"));
        assertEquals(2, DashTestSupport.rows(courses, ViewIds.course_list));
        assertTrue(AppDriver.shows(courses, "Cash Handling"));
    }

    /** dash-courses-10: a search of the curricula dashboard reloads it with the matching curricula. */
    @Test
    public void searchCurricula() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        home.findViewById(ViewIds.curricula_layout).performClick();
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        DashTestSupport.typeAndPause(curricula.findViewById(ViewIds.search_field), "Sales", 2000);
        AppDriver.await(() -> !AppDriver.shows(curricula, "New Hire Onboarding"));
        assertEquals(1, DashTestSupport.rows(curricula, ViewIds.curricula_list));
        assertTrue(AppDriver.shows(curricula, "Sales Excellence"));
    }
}
