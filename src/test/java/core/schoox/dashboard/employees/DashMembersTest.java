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
import core.schoox.dashboard.employees.Activity_DashboardCourseTools;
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
        AppDriver.await(() -> !AppDriver.shows(members, "Lena Learner") && AppDriver.shows(members, "Nora North"));

        DashTestSupport.tapRow(members, "Nora North");
        AppDriver.awaitText(members, "Curricula");
        // courses, curricula, exams, vignettes, job training, events and the career paths
        assertEquals(7, DashTestSupport.rows(members, ViewIds.recyclerView));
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
    /** dash-members-6: the toolbar's info icon shows the legend of the list's columns. */
    @Test
    public void totalsLegend() {
        Activity_GeneralDashboard dashboard = reportingHome();
        dashboard.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        members.findViewById(ViewIds.Ni).performClick();
        AppDriver.settle();
        AppDriver.awaitText(members, "Completion Rate");
        assertTrue(AppDriver.shows(members, "Total Courses"));
    }
    /** dash-members-12 and -13: a member course's gear opens the course tools; "Mark as Completed" completes it in the store. */
    @Test
    public void courseToolsMarkCompleted() {
        Activity_GeneralDashboard dashboard = reportingHome();
        dashboard.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Courses");
        core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses courses =
                AppDriver.next(core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses.class);
        DashTestSupport.row(courses, "Product Knowledge 101").findViewById(ViewIds.courseActionButton).performClick();
        Activity_DashboardCourseTools tools = AppDriver.next(Activity_DashboardCourseTools.class);
        AppDriver.awaitText(tools, "Product Knowledge 101");
        AppDriver.awaitText(tools, "Mark as Completed");
        tools.findViewById(ViewIds.complete_button).performClick();
        AppDriver.settle();
        ((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject record = AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("502")).get(0);
        AppDriver.await(() -> record.get("progress").getAsInt() == 100);
        assertTrue(record.get("complete_by_admin").getAsBoolean());
    }

    /** dash-members-17 and -18: a member curriculum's "Tools" opens the curriculum tools; "Mark as Completed" completes it in the store. */
    @Test
    public void curriculumToolsMarkCompleted() {
        Activity_GeneralDashboard dashboard = reportingHome();
        dashboard.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Curricula");
        core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum curricula =
                AppDriver.next(core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum.class);
        DashTestSupport.row(curricula, "Sales Excellence").findViewById(ViewIds.toolsButton).performClick();
        Activity_DashboardCurriculumTools tools = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(tools, "Mark as Completed");
        tools.findViewById(ViewIds.markCompletedButton).performClick();
        AppDriver.settle();
        ((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject record = AppDriver.server().store().where("memberCurriculumRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("curriculumId").getAsString().equals("602")).get(0);
        AppDriver.await(() -> record.get("progress").getAsInt() == 100);
    }
}
