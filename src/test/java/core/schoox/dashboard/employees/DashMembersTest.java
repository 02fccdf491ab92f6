package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** Part dash-members: the reporting home, the employees list, an employee's dashboard, the tools. */
@RunWith(RobolectricTestRunner.class)
public class DashMembersTest {

    static Activity_GeneralDashboard reportingHome() {
        return DashTestSupport.reportingHome();
    }

    /** The employees list as the reporting home's Employees card opens it. */
    static Activity_MembersDashboard employees() {
        reportingHome().findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        AppDriver.awaitText(members, "Lena Learner");
        return members;
    }

    /** What the organization filters screen gives back when a unit is picked and applied. */
    static Intent unitPicked(String unitId, String unitTitle) {
        return new Intent().putExtra("org_filter_type_id", "0").putExtra("org_filter_above_unit_id", "0")
                .putExtra("org_filter_unit_id", unitId).putExtra("org_filter_unit_title", unitTitle).putExtra("org_filter_job_id", "0");
    }

    /** The screen asked for Activity_OrganizeFilters for result 4520 (dashboard page); it answers with the data. */
    static void filtersAnswer(android.app.Activity caller, Intent data) {
        core.schoox.organize_filters.Activity_OrganizeFilters filters = AppDriver.next(core.schoox.organize_filters.Activity_OrganizeFilters.class);
        assertEquals("dashboard", filters.getIntent().getStringExtra("page_type"));
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(caller);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, data);
        AppDriver.settle();
    }

    /** The tools screen of a course of Lena Learner, opened by its gear in her courses. */
    static Activity_DashboardCourseTools courseTools(Activity_MembersDashboard members, String course) {
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Courses");
        core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses courses =
                AppDriver.next(core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses.class);
        DashTestSupport.row(courses, course).findViewById(ViewIds.courseActionButton).performClick();
        Activity_DashboardCourseTools tools = AppDriver.next(Activity_DashboardCourseTools.class);
        AppDriver.awaitText(tools, course);
        return tools;
    }

    /** Confirms the dialog shown last (its positive button). */
    static void confirm() {
        AppDriver.settle();
        ((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /** dash-members-1 and -2: the figures, then Refresh (allowed once an hour). */
    @Test
    public void reportingHomeShowsFiguresAndRefreshesOncePerHour() {
        Activity_GeneralDashboard dashboard = reportingHome();
        assertTrue(AppDriver.shows(dashboard, "Employees"));
        assertEquals("6", ((android.widget.TextView) dashboard.findViewById(ViewIds.employees_count)).getText().toString());
        assertTrue(AppDriver.shows(dashboard, "Total Courses"));
        assertTrue(AppDriver.shows(dashboard, DashTestSupport.title("careerJobs", 701)));
        // attended of the members' event records: in class 3 of 4, live 1 of 3
        assertEquals("75%", ((android.widget.TextView) dashboard.findViewById(ViewIds.in_class_attendance_value)).getText().toString());
        assertEquals("33%", ((android.widget.TextView) dashboard.findViewById(ViewIds.live_attendance_value)).getText().toString());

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
        java.util.List<String> omar = AppDriver.texts(DashTestSupport.row(members, "Omar Ortiz"));
        assertTrue(omar.toString(), omar.contains("3") && omar.contains("1") && omar.contains("33 %"));
        // the list opens with the members' status that it shows
        assertTrue(AppDriver.texts(members.findViewById(ViewIds.filter_tags)).contains("All Active Courses"));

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
    /**
     * dash-members-12, -13 and -14: a member course's gear opens the course tools; "Mark as Completed"
     * completes it in the store; reopened, the admin's completion info takes only a time h:mm:ss and
     * is saved after the server's warning.
     */
    @Test
    public void courseToolsMarkCompletedThenCompletionInfo() {
        Activity_GeneralDashboard dashboard = reportingHome();
        dashboard.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Courses");
        core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses courses =
                AppDriver.next(core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses.class);
        String title = DashTestSupport.title("courses", 502);
        DashTestSupport.row(courses, title).findViewById(ViewIds.courseActionButton).performClick();
        Activity_DashboardCourseTools tools = AppDriver.next(Activity_DashboardCourseTools.class);
        AppDriver.awaitText(tools, title);
        AppDriver.awaitText(tools, "Mark as Completed");
        tools.findViewById(ViewIds.complete_button).performClick();
        AppDriver.settle();
        ((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject record = AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("502")).get(0);
        AppDriver.await(() -> record.get("progress").getAsInt() == 100);
        assertTrue(record.get("complete_by_admin").getAsBoolean());

        AppDriver.await(tools::isFinishing);
        DashTestSupport.row(courses, title).findViewById(ViewIds.courseActionButton).performClick();
        Activity_DashboardCourseTools again = AppDriver.next(Activity_DashboardCourseTools.class);
        EditText time = again.findViewById(ViewIds.completion_time_input);
        AppDriver.await(time::isEnabled);
        // the completion time is the time the member spent on the course
        assertEquals("0:15:00", time.getText().toString());
        View save = again.findViewById(ViewIds.completion_info_save_button);
        time.setText("10:75");
        assertFalse(save.isEnabled());
        time.setText("9:45:00");
        assertTrue(save.isEnabled());
        ((EditText) again.findViewById(ViewIds.completion_external_id_input)).setText("EXT-77");
        save.performClick();
        AppDriver.awaitText(again, "Save the completion info of the course?");
        confirm();
        AppDriver.await(() -> "EXT-77".equals(record.get("external_id").getAsString()));
        assertEquals("9:45:00", record.get("completed_time").getAsString());
    }

    /**
     * dash-members-17 to -20: a member curriculum's "Tools" opens the curriculum tools; "Mark as
     * Completed" completes it in the store; reopened, its internal message is saved after the
     * server's warning; another curriculum's "Unassign" removes the member from it.
     */
    @Test
    public void curriculumToolsCompleteCommentAndUnassign() {
        Activity_GeneralDashboard dashboard = reportingHome();
        dashboard.findViewById(ViewIds.members_layout).performClick();
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Curricula");
        core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum curricula =
                AppDriver.next(core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum.class);
        String title = DashTestSupport.title("curricula", 602);
        DashTestSupport.row(curricula, title).findViewById(ViewIds.toolsButton).performClick();
        Activity_DashboardCurriculumTools tools = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(tools, "Mark as Completed");
        // not completed yet: its completion info has nothing to confirm
        tools.findViewById(ViewIds.saveCompletionButton).performClick();
        AppDriver.settle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        tools.findViewById(ViewIds.markCompletedButton).performClick();
        AppDriver.settle();
        ((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject record = AppDriver.server().store().where("memberCurriculumRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("curriculumId").getAsString().equals("602")).get(0);
        AppDriver.await(() -> record.get("progress").getAsInt() == 100);

        AppDriver.await(tools::isFinishing);
        DashTestSupport.row(curricula, title).findViewById(ViewIds.toolsButton).performClick();
        Activity_DashboardCurriculumTools again = AppDriver.next(Activity_DashboardCurriculumTools.class);
        EditText comment = again.findViewById(ViewIds.internalMessageInput);
        AppDriver.await(comment::isEnabled);
        comment.setText("Completed in the store training");
        again.findViewById(ViewIds.saveCompletionButton).performClick();
        AppDriver.awaitText(again, "Save the completion info of the curriculum?");
        String completed = record.get("completed_date").getAsString();
        confirm();
        AppDriver.await(() -> "Completed in the store training".equals(record.get("comment").getAsString()));
        // dash-members-19: a comment alone keeps the completion date, which the reloaded row shows at 100 %
        assertEquals(completed, record.get("completed_date").getAsString());
        org.robolectric.Shadows.shadowOf(curricula).receiveResult(again.getIntent(), 200, null);
        AppDriver.await(() -> AppDriver.texts(DashTestSupport.row(curricula, title)).contains(completed));

        DashTestSupport.row(curricula, "New Hire Onboarding").findViewById(ViewIds.toolsButton).performClick();
        Activity_DashboardCurriculumTools onboarding = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(onboarding, "Unassign");
        onboarding.findViewById(ViewIds.unassignButton).performClick();
        AppDriver.awaitText(onboarding, "You are about to unassign \"Lena Learner\" from this curriculum. Are you sure?");
        confirm();
        AppDriver.awaitText(onboarding, "The member was unassigned");
        assertTrue(AppDriver.server().store().where("memberCurriculumRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("curriculumId").getAsString().equals("601")).isEmpty());
    }

    /**
     * dash-members-19: a touch on a completed curriculum's Completion Date opens the date picker at the stored date;
     * the date picked is saved after the server's warning and the member's row shows it.
     */
    @Test
    public void curriculumCompletionDatePickedAndSaved() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // a curriculum of the test's own that Lena completed on Mar 14, 2025
        JsonObject tp = AppDriver.server().store().get("curricula", "id", 602).deepCopy();
        tp.addProperty("id", 690);
        tp.addProperty("title", "Stockroom Safety Walk");
        tp.add("steps", new com.google.gson.JsonArray());
        AppDriver.server().store().add("curricula", tp);
        JsonObject record = AppDriver.server().store().add("memberCurriculumRecords", standin.StandIn.json("userId", "1001", "curriculumId", 690,
                "progress", 100, "completed_date", "Mar 14, 2025", "isRequired", false));
        core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum curricula =
                core.schoox.dashboard.employees.member.DashMemberItemsTest.curricula(home, "Lena Learner");
        androidx.recyclerview.widget.RecyclerView list = curricula.findViewById(ViewIds.recyclerView);
        AppDriver.awaitText(curricula, "Stockroom Safety Walk");
        AppDriver.touch(AppDriver.row(list, "Stockroom Safety Walk").findViewById(ViewIds.toolsButton));
        Activity_DashboardCurriculumTools tools = AppDriver.next(Activity_DashboardCurriculumTools.class);
        TextView field = tools.findViewById(ViewIds.completionDateField);
        AppDriver.await(() -> "2025-03-14".equals(field.getText().toString()));
        AppDriver.touch(field);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) DashTestSupport.dialog();
        assertEquals(java.util.List.of(2025, 2, 14), java.util.List.of(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth()));
        picker.updateDate(2025, 2, 20);
        AppDriver.touch(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("2025-03-20", field.getText().toString());
        AppDriver.touch(tools.findViewById(ViewIds.saveCompletionButton));
        AppDriver.awaitText(tools, "will change from Mar 14, 2025 to 2025-03-20");
        AppDriver.touch(((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppDriver.await(() -> "Mar 20, 2025".equals(record.get("completed_date").getAsString()));
        AppDriver.await(tools::isFinishing);
        org.robolectric.Shadows.shadowOf(curricula).receiveResult(tools.getIntent(), 200, null);
        AppDriver.await(() -> AppDriver.texts(AppDriver.row(list, "Stockroom Safety Walk")).contains("Mar 20, 2025"));
    }

    /** dash-members-3: the filter icon asks for the organization filters; a unit picked there reloads the figures of its members. */
    @Test
    public void reportingHomeFilteredByUnit() {
        Activity_GeneralDashboard dashboard = reportingHome();
        dashboard.findViewById(ViewIds.filter_icon).performClick();
        filtersAnswer(dashboard, unitPicked("101", "Downtown Store"));
        TextView count = dashboard.findViewById(ViewIds.employees_count);
        AppDriver.await(() -> count.getText().toString().equals("4"));
        assertTrue(AppDriver.shows(dashboard, "Unit: Downtown Store"));
    }

    /** dash-members-5: sorting by completion rate (descending) and filtering by unit reload the list; a search that finds nobody says so. */
    @Test
    public void employeesSortedFilteredAndNotFound() {
        Activity_MembersDashboard members = employees();
        members.findViewById(ViewIds.sort_button).performClick();
        android.app.Dialog sort = DashTestSupport.dialog();
        sort.findViewById(ViewIds.timeSortAsc).performClick();
        sort.findViewById(ViewIds.applyButton).performClick();
        AppDriver.settle();
        androidx.recyclerview.widget.RecyclerView list = members.findViewById(ViewIds.recycler_view);
        AppDriver.await(() -> list.getChildCount() > 0 && AppDriver.texts(list.getChildAt(0)).contains("Sam Seller"));
        assertTrue(AppDriver.texts(members.findViewById(ViewIds.filter_tags)).contains("Completion Rate"));

        members.findViewById(ViewIds.filter_button).performClick();
        filtersAnswer(members, unitPicked("102", "Mall Store"));
        AppDriver.await(() -> !AppDriver.shows(members, "Sam Seller"));
        assertTrue(AppDriver.shows(members, "Nora North"));
        assertTrue(AppDriver.shows(members, "Omar Ortiz"));
        assertTrue(AppDriver.shows(members, "Unit: Mall Store"));

        DashTestSupport.typeAndPause(members.findViewById(ViewIds.search_edit_text), "Zed", 2000);
        AppDriver.awaitText(members, "No employees found");
    }

    /**
     * dash-members-9 and -10: with nobody chosen the detail pane is empty and export asks for an
     * employee; a row's avatar opens the employee's profile; the chosen employee's report is downloaded.
     */
    @Test
    public void exportReportAndProfile() {
        Activity_MembersDashboard members = employees();
        assertEquals(View.VISIBLE, members.findViewById(ViewIds.emptyLayout).getVisibility());
        org.robolectric.Shadows.shadowOf(members).clickMenuItem(ViewIds.exportReport);
        AppDriver.awaitText(members, "Please select an employee first");

        DashTestSupport.row(members, "Nora North").findViewById(ViewIds.avatarImage).performClick();
        core.schoox.profile.Activity_Profile profile = AppDriver.next(core.schoox.profile.Activity_Profile.class);
        assertEquals(2001L, profile.getIntent().getLongExtra("userId", -1));
        // the profile of the same user (data: users)
        JsonObject nora = AppDriver.server().store().get("users", "id", "2001");
        AppDriver.awaitText(profile, nora.get("firstname").getAsString() + " " + nora.get("lastname").getAsString());

        DashTestSupport.tapRow(members, "Nora North");
        AppDriver.awaitText(members, "Curricula");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.Shadows.shadowOf(members).clickMenuItem(ViewIds.exportReport);
        AppDriver.awaitText(members, "The report is on the way! Please check your downloads");
        android.app.DownloadManager downloads = (android.app.DownloadManager) members.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadow = org.robolectric.Shadows.shadowOf(downloads);
        String uri = org.robolectric.Shadows.shadowOf(shadow.getRequest(shadow.getRequestCount() - 1)).getUri().toString();
        assertTrue(uri, uri.startsWith(AppDriver.server().baseUrl()) && uri.contains("action=getUserDashboard") && uri.contains("memberId=2001"));
    }

    /** dash-members-11: a career path of an employee's dashboard opens the member's progress in it and its courses; a course opens its card. */
    @Test
    public void memberCareerPath() {
        Activity_MembersDashboard members = employees();
        DashTestSupport.tapRow(members, "Lena Learner");
        // her paths (data: careerJobs): the job she holds first, then the one she follows
        androidx.recyclerview.widget.RecyclerView careers = DashTestSupport.row(members, DashTestSupport.title("careerJobs", 701)).findViewById(ViewIds.careerPathsList);
        AppDriver.await(() -> careers.getChildCount() > 0);
        careers.getChildAt(0).performClick();
        android.app.Activity path = AppDriver.next(core.schoox.dashboard.employees.member.career_path.Activity_MemberDashboardCareerPath.class);
        // the path's two courses, at 100 % and 40 %
        AppDriver.awaitText(path, "Progress: 70%");
        assertTrue(AppDriver.shows(path, "Lena Learner"));
        assertTrue(AppDriver.shows(path, DashTestSupport.title("courses", 501) + "  100%"));
        // a course of the path opens the card of the same course
        DashTestSupport.tapText(path, DashTestSupport.title("courses", 502) + "  40%");
        DashTestSupport.showsItem(AppDriver.next(core.schoox.course_card.Activity_CourseCard.class), "courses", 502);
    }

    /**
     * dash-members-12 and -17: "Go to Course" of a member course's tools opens the card of the same course;
     * "Go to Curriculum" of a member curriculum's tools
     * opens the card of the same curriculum, with its steps.
     */
    @Test
    public void toolsOpenTheCardsOfTheirCourseAndCurriculum() {
        Activity_MembersDashboard members = employees();
        Activity_DashboardCourseTools tools = courseTools(members, DashTestSupport.title("courses", 503));
        AppDriver.awaitText(tools, "Go to Course");
        tools.findViewById(ViewIds.go_to_course).performClick();
        core.schoox.course_card.Activity_CourseCard card = AppDriver.next(core.schoox.course_card.Activity_CourseCard.class);
        DashTestSupport.showsItem(card, "courses", 503);
        card.finish();
        tools.finish();

        DashTestSupport.tapRow(members, "Curricula");
        core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum curricula =
                AppDriver.next(core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum.class);
        DashTestSupport.row(curricula, DashTestSupport.title("curricula", 602)).findViewById(ViewIds.toolsButton).performClick();
        Activity_DashboardCurriculumTools curriculumTools = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(curriculumTools, "Go to Curriculum");
        curriculumTools.findViewById(ViewIds.goToCurriculumLink).performClick();
        core.schoox.curricula.Activity_CurriculumCard curriculum = AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class);
        DashTestSupport.showsItem(curriculum, "curricula", 602);
        assertTrue(AppDriver.shows(curriculum, "Coaching Others"));
    }

    /** dash-members-16 and -15: a locked course is unlocked; then the member is unassigned from it and kept out of the assignment rules. */
    @Test
    public void courseToolsUnlockThenUnassign() {
        Activity_MembersDashboard members = employees();
        String title = DashTestSupport.title("courses", 504);
        Activity_DashboardCourseTools tools = courseTools(members, title);
        AppDriver.awaitText(tools, "Unlock");
        tools.findViewById(ViewIds.unlock_button).performClick();
        confirm();
        AppDriver.await(() -> AppDriver.server().store().where("memberCourseLocks", o -> o.get("userId").getAsString().equals("1001")).isEmpty());
        assertTrue(tools.isFinishing());

        Activity_DashboardCourseTools again = courseTools(members, title);
        AppDriver.awaitText(again, "Remove member from this Course");
        assertFalse(AppDriver.shows(again, "Unlock"));
        again.findViewById(ViewIds.unassign_exclude_checkbox).performClick();
        again.findViewById(ViewIds.unassign_button).performClick();
        confirm();
        AppDriver.awaitText(again, "The member was unassigned");
        assertTrue(AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("504")).isEmpty());
        assertEquals(1, AppDriver.server().store().where("assignmentExclusions", r -> r.get("sourceId").getAsString().equals("504")).size());
    }
}
