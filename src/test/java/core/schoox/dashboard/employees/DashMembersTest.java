package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** The reporting home, the employees list, an employee's dashboard, the tools. */
@RunWith(RobolectricTestRunner.class)
public class DashMembersTest {

    static Activity_GeneralDashboard reportingHome() {
        return DashTestSupport.reportingHome();
    }

    /** The employees list as the reporting home's Employees card opens it. */
    static Activity_MembersDashboard employees() {
        AppDriver.touch(reportingHome().findViewById(ViewIds.members_layout));
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        AppDriver.awaitText(members, "Lena Learner");
        return members;
    }

    /** The tools screen of a course of Lena Learner, opened by its gear in her courses. */
    static Activity_DashboardCourseTools courseTools(Activity_MembersDashboard members, String course) {
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Courses");
        core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses courses =
                AppDriver.next(core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses.class);
        AppDriver.touch(DashTestSupport.row(courses, course).findViewById(ViewIds.courseActionButton));
        Activity_DashboardCourseTools tools = AppDriver.next(Activity_DashboardCourseTools.class);
        AppDriver.awaitText(tools, course);
        return tools;
    }

    /** The figures, then Refresh (allowed once an hour). */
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

        AppDriver.touch(dashboard.findViewById(ViewIds.refresh_button));
        JsonObject stats = AppDriver.server().store().object("dashboardStats").getAsJsonObject("8723");
        AppDriver.await(() -> stats.get("refreshes").getAsInt() == 1);
        AppDriver.settle();
        AppDriver.touch(dashboard.findViewById(ViewIds.refresh_button));
        AppDriver.awaitText(dashboard, "Refresh can be pressed only once every hour");
        assertEquals(1, stats.get("refreshes").getAsInt());
    }

    /** The Employees card opens the list; a search narrows it; a row opens the employee's dashboard. */
    @Test
    public void employeesListSearchAndEmployeeDashboard() {
        Activity_GeneralDashboard dashboard = reportingHome();
        AppDriver.touch(dashboard.findViewById(ViewIds.members_layout));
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
        // her name and her courses' time, total and completion rate read across the pane
        View pane = DashCoursesTest.pane(members, core.schoox.dashboard.employees.member.MemberDashboardFragment2.class);
        acrossPane(pane, pane.findViewById(ViewIds.memberName));
        View courses = DashTestSupport.row(members, "Courses");
        for (int id : new int[]{ViewIds.timeText, ViewIds.totalText, ViewIds.completionRateText}) acrossPane(pane, courses.findViewById(id));
    }

    /**
     * The view reaches its pane's end with nothing beside it on its line, so its text reads whole on the pane's width
     * (beside an avatar and the other figures, in the narrow pane, a name or a time got a few letters a line).
     */
    static void acrossPane(View pane, View view) {
        for (View v = view; v != pane; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            assertEquals(parent.getWidth() - parent.getPaddingRight(), v.getRight());
        }
    }

    /** The employees screen recreated (as when the phone turns) shows one list, still with its members' status. */
    @Test
    public void employeesListOnceAfterRecreation() {
        Activity_MembersDashboard members = employees();
        android.app.Activity again = AppDriver.turned(members);
        AppDriver.awaitText(again, "Lena Learner");
        assertEquals(1, ((android.view.ViewGroup) again.findViewById(ViewIds.l8)).getChildCount());
        AppDriver.await(() -> AppDriver.texts(again.findViewById(ViewIds.filter_tags)).contains("All Active Courses"));
    }

    /** The drawer's "My Dashboard" shows the manager's own sections. */
    @Test
    public void myDashboardFromTheDrawer() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "My Dashboard");
        AppDriver.awaitText(home, "Exams");
        assertTrue(AppDriver.shows(home, "Courses"));
    }
    /** The toolbar's info icon shows the legend of the list's columns. */
    @Test
    public void totalsLegend() {
        Activity_GeneralDashboard dashboard = reportingHome();
        AppDriver.touch(dashboard.findViewById(ViewIds.members_layout));
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        AppDriver.touch(members.findViewById(ViewIds.Ni));
        AppDriver.settle();
        AppDriver.awaitText(members, "Completion Rate");
        assertTrue(AppDriver.shows(members, "Total Courses"));
        // its close button shows a cross and closes it
        View close = AppDriver.dialog(members, "SchooxAlertDialogFragment").getDialog().findViewById(ViewIds.closeButton);
        assertTrue(core.schoox.wall.WallTest.cross(close));
        AppDriver.touch(close);
        AppDriver.await(() -> AppDriver.dialog(members, "SchooxAlertDialogFragment") == null);
    }
    /**
     * A member course's gear opens the course tools; "Mark as Completed"
     * completes it in the store; reopened, the admin's completion info takes only a time h:mm:ss and
     * is saved after the server's warning.
     */
    @Test
    public void courseToolsMarkCompletedThenCompletionInfo() {
        Activity_GeneralDashboard dashboard = reportingHome();
        AppDriver.touch(dashboard.findViewById(ViewIds.members_layout));
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Courses");
        core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses courses =
                AppDriver.next(core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses.class);
        String title = DashTestSupport.title("courses", 502);
        AppDriver.touch(DashTestSupport.row(courses, title).findViewById(ViewIds.courseActionButton));
        Activity_DashboardCourseTools tools = AppDriver.next(Activity_DashboardCourseTools.class);
        AppDriver.awaitText(tools, title);
        AppDriver.awaitText(tools, "Mark as Completed");
        AppDriver.touch(tools.findViewById(ViewIds.complete_button));
        AppDriver.settle();
        DashTestSupport.confirm();
        JsonObject record = AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("502")).get(0);
        AppDriver.await(() -> record.get("progress").getAsInt() == 100);
        assertTrue(record.get("complete_by_admin").getAsBoolean());

        AppDriver.await(tools::isFinishing);
        AppDriver.touch(DashTestSupport.row(courses, title).findViewById(ViewIds.courseActionButton));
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
        AppDriver.touch(save);
        AppDriver.awaitText(again, "Save the completion info of the course?");
        DashTestSupport.confirm();
        AppDriver.await(() -> "EXT-77".equals(record.get("external_id").getAsString()));
        assertEquals("9:45:00", record.get("completed_time").getAsString());
    }

    /**
     * A member curriculum's "Tools" opens the curriculum tools; "Mark as
     * Completed" completes it in the store; reopened, its internal message is saved after the
     * server's warning; another curriculum's "Unassign" removes the member from it.
     */
    @Test
    public void curriculumToolsCompleteCommentAndUnassign() {
        Activity_GeneralDashboard dashboard = reportingHome();
        AppDriver.touch(dashboard.findViewById(ViewIds.members_layout));
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, "Lena Learner");
        AppDriver.awaitText(members, "Curricula");
        DashTestSupport.tapRow(members, "Curricula");
        core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum curricula =
                AppDriver.next(core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum.class);
        String title = DashTestSupport.title("curricula", 602);
        AppDriver.touch(DashTestSupport.row(curricula, title).findViewById(ViewIds.toolsButton));
        Activity_DashboardCurriculumTools tools = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(tools, "Mark as Completed");
        // not completed yet: its completion info has nothing to confirm
        AppDriver.touch(tools.findViewById(ViewIds.saveCompletionButton));
        AppDriver.settle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        AppDriver.touch(tools.findViewById(ViewIds.markCompletedButton));
        AppDriver.settle();
        DashTestSupport.confirm();
        JsonObject record = AppDriver.server().store().where("memberCurriculumRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("curriculumId").getAsString().equals("602")).get(0);
        AppDriver.await(() -> record.get("progress").getAsInt() == 100);

        AppDriver.await(tools::isFinishing);
        AppDriver.touch(DashTestSupport.row(curricula, title).findViewById(ViewIds.toolsButton));
        Activity_DashboardCurriculumTools again = AppDriver.next(Activity_DashboardCurriculumTools.class);
        EditText comment = again.findViewById(ViewIds.internalMessageInput);
        AppDriver.await(comment::isEnabled);
        comment.setText("Completed in the store training");
        AppDriver.touch(again.findViewById(ViewIds.saveCompletionButton));
        AppDriver.awaitText(again, "Save the completion info of the curriculum?");
        String completed = record.get("completed_date").getAsString();
        DashTestSupport.confirm();
        AppDriver.await(() -> "Completed in the store training".equals(record.get("comment").getAsString()));
        // a comment alone keeps the completion date, which the reloaded row shows at 100 %
        assertEquals(completed, record.get("completed_date").getAsString());
        AppDriver.await(again::isFinishing);
        DashTestSupport.answer(curricula, again);
        AppDriver.await(() -> AppDriver.texts(DashTestSupport.row(curricula, title)).contains(completed));

        AppDriver.touch(DashTestSupport.row(curricula, "New Hire Onboarding").findViewById(ViewIds.toolsButton));
        Activity_DashboardCurriculumTools onboarding = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(onboarding, "Unassign");
        AppDriver.touch(onboarding.findViewById(ViewIds.unassignButton));
        AppDriver.awaitText(onboarding, "You are about to unassign \"Lena Learner\" from this curriculum. Are you sure?");
        DashTestSupport.confirm();
        AppDriver.awaitText(onboarding, "The member was unassigned");
        assertTrue(AppDriver.server().store().where("memberCurriculumRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("curriculumId").getAsString().equals("601")).isEmpty());
    }

    /**
     * A touch on a completed curriculum's Completion Date opens the date picker at the stored date;
     * the date picked is saved after the server's warning and the member's row shows it.
     */
    @Test
    public void curriculumCompletionDatePickedAndSaved() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // a curriculum of the test's own that Lena completed on Mar 14, 2025
        JsonObject record = core.schoox.dashboard.employees.member.DashMemberItemsTest.stockroomSafetyWalk(690, 100, "Mar 14, 2025");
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

    /** The filter icon asks for the organization filters; a unit picked there reloads the figures of its members. */
    @Test
    public void reportingHomeFilteredByUnit() {
        Activity_GeneralDashboard dashboard = reportingHome();
        AppDriver.touch(dashboard.findViewById(ViewIds.filter_icon));
        DashTestSupport.pickUnit(dashboard, "Downtown Store");
        TextView count = dashboard.findViewById(ViewIds.employees_count);
        AppDriver.await(() -> count.getText().toString().equals("4"));
        assertTrue(AppDriver.shows(dashboard, "Unit: Downtown Store"));
    }

    /**
     * The sort sheet (a plain sheet, its Apply in reach) sorts the employees by Total Time, most first;
     * a unit filters them; a search that finds nobody says so.
     */
    @Test
    public void employeesSortedFilteredAndNotFound() {
        Activity_MembersDashboard members = employees();
        AppDriver.touch(members.findViewById(ViewIds.sort_button));
        android.app.Dialog sort = DashTestSupport.dialog();
        DashTestSupport.sheetLabel(sort, "Total Time");
        // every course status shows in the sheet, the last one too, and a touch picks it
        View retired = DashTestSupport.sheetLabel(sort, "Retired External Courses");
        AppDriver.touch(retired);
        AppDriver.await(() -> ((android.widget.RadioButton) ((View) retired.getParent()).findViewById(ViewIds.zt)).isChecked());
        AppDriver.touch(sort.findViewById(ViewIds.enrollmentSortAsc));
        AppDriver.touch(sort.findViewById(ViewIds.applyButton));
        // Nora North spent the most time on her courses
        androidx.recyclerview.widget.RecyclerView list = members.findViewById(ViewIds.recycler_view);
        AppDriver.await(() -> list.getChildCount() > 0 && AppDriver.texts(list.getChildAt(0)).contains("Nora North"));

        AppDriver.touch(members.findViewById(ViewIds.filter_button));
        DashTestSupport.pickUnit(members, "Mall Store");
        AppDriver.await(() -> !AppDriver.shows(members, "Sam Seller"));
        assertTrue(AppDriver.shows(members, "Nora North"));
        assertTrue(AppDriver.shows(members, "Omar Ortiz"));
        assertTrue(AppDriver.shows(members, "Unit: Mall Store"));

        DashTestSupport.typeAndPause(members.findViewById(ViewIds.search_edit_text), "Zed", 2000);
        AppDriver.awaitText(members, "No employees found");
    }

    /**
     * With nobody chosen the detail pane is empty and export asks for an
     * employee; a row's avatar opens the employee's profile; the chosen employee's report is downloaded.
     */
    @Test
    public void exportReportAndProfile() throws Exception {
        Activity_MembersDashboard members = employees();
        // the toolbar's info and export each show a picture of their own
        assertTrue(core.schoox.wall.WallTest.apart(members.findViewById(ViewIds.Ni), members.findViewById(ViewIds.exportReport)));
        assertEquals(View.VISIBLE, members.findViewById(ViewIds.emptyLayout).getVisibility());
        DashTestSupport.tapMenuItem(members, ViewIds.exportReport);
        AppDriver.awaitText(members, "Please select an employee first");

        AppDriver.touch(DashTestSupport.row(members, "Nora North").findViewById(ViewIds.avatarImage));
        core.schoox.profile.Activity_Profile profile = AppDriver.next(core.schoox.profile.Activity_Profile.class);
        assertEquals(2001L, profile.getIntent().getLongExtra("userId", -1));
        // the profile of the same user (data: users)
        JsonObject nora = AppDriver.server().store().get("users", "id", "2001");
        AppDriver.awaitText(profile, nora.get("firstname").getAsString() + " " + nora.get("lastname").getAsString());

        DashTestSupport.tapRow(members, "Nora North");
        AppDriver.awaitText(members, "Curricula");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashTestSupport.tapMenuItem(members, ViewIds.exportReport);
        AppDriver.awaitText(members, "The report is on the way! Please check your downloads");
        android.app.DownloadManager downloads = (android.app.DownloadManager) members.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadow = org.robolectric.Shadows.shadowOf(downloads);
        String uri = org.robolectric.Shadows.shadowOf(shadow.getRequest(shadow.getRequestCount() - 1)).getUri().toString();
        assertTrue(uri, uri.startsWith(AppDriver.server().baseUrl()) && uri.contains("action=getUserDashboard") && uri.contains("memberId=2001"));
        // the file the phone keeps: a spreadsheet of her dashboard's lists, her courses among them; the record keeps whom it is of
        String hers = DashTestSupport.spreadsheet(members);
        for (JsonObject c : AppDriver.server().store().where("memberCourseRecords", c -> c.get("userId").getAsString().equals("2001"))) {
            assertTrue(hers, hers.contains(DashTestSupport.title("courses", c.get("courseId").getAsString())));
        }
        assertEquals("2001", AppDriver.server().store().find("dashboardExports", "action", "getUserDashboard").get("memberId").getAsString());
        // another employee's report holds his lists, not hers: Omar has no course 505
        DashTestSupport.tapRow(members, "Omar Ortiz");
        DashTestSupport.tapMenuItem(members, ViewIds.exportReport);
        AppDriver.await(() -> org.robolectric.Shadows.shadowOf(shadow.getRequest(shadow.getRequestCount() - 1)).getUri().toString().contains("memberId=2002"));
        String omar = DashTestSupport.spreadsheet(members);
        assertTrue(omar, omar.contains(DashTestSupport.title("courses", 501)) && !omar.contains(DashTestSupport.title("courses", 505)));
    }

    /** A career path of an employee's dashboard opens the member's progress in it and its courses; a course opens its card. */
    @Test
    public void memberCareerPath() {
        Activity_MembersDashboard members = employees();
        DashTestSupport.tapRow(members, "Lena Learner");
        // her paths (data: careerJobs): the job she holds first, then the one she follows
        androidx.recyclerview.widget.RecyclerView careers = DashTestSupport.row(members, DashTestSupport.title("careerJobs", 701)).findViewById(ViewIds.careerPathsList);
        AppDriver.await(() -> careers.getChildCount() > 0);
        AppDriver.touch(careers.getChildAt(0));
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
     * "Go to Course" of a member course's tools opens the card of the same course;
     * "Go to Curriculum" of a member curriculum's tools
     * opens the card of the same curriculum, with its steps.
     */
    @Test
    public void toolsOpenTheCardsOfTheirCourseAndCurriculum() {
        Activity_MembersDashboard members = employees();
        Activity_DashboardCourseTools tools = courseTools(members, DashTestSupport.title("courses", 503));
        AppDriver.awaitText(tools, "Go to Course");
        AppDriver.touch(tools.findViewById(ViewIds.go_to_course));
        core.schoox.course_card.Activity_CourseCard card = AppDriver.next(core.schoox.course_card.Activity_CourseCard.class);
        DashTestSupport.showsItem(card, "courses", 503);
        card.finish();
        tools.finish();

        DashTestSupport.tapRow(members, "Curricula");
        core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum curricula =
                AppDriver.next(core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum.class);
        AppDriver.touch(DashTestSupport.row(curricula, DashTestSupport.title("curricula", 602)).findViewById(ViewIds.toolsButton));
        Activity_DashboardCurriculumTools curriculumTools = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(curriculumTools, "Go to Curriculum");
        AppDriver.touch(curriculumTools.findViewById(ViewIds.goToCurriculumLink));
        core.schoox.curricula.Activity_CurriculumCard curriculum = AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class);
        DashTestSupport.showsItem(curriculum, "curricula", 602);
        assertTrue(AppDriver.shows(curriculum, "Coaching Others"));
    }

    /** A locked course is unlocked; then the member is unassigned from it and kept out of the assignment rules. */
    @Test
    public void courseToolsUnlockThenUnassign() {
        Activity_MembersDashboard members = employees();
        String title = DashTestSupport.title("courses", 504);
        Activity_DashboardCourseTools tools = courseTools(members, title);
        AppDriver.awaitText(tools, "Unlock");
        AppDriver.touch(tools.findViewById(ViewIds.unlock_button));
        DashTestSupport.confirm();
        AppDriver.await(() -> AppDriver.server().store().where("memberCourseLocks", o -> o.get("userId").getAsString().equals("1001")).isEmpty());
        assertTrue(tools.isFinishing());

        Activity_DashboardCourseTools again = courseTools(members, title);
        AppDriver.awaitText(again, "Remove member from this Course");
        assertFalse(AppDriver.shows(again, "Unlock"));
        AppDriver.touch(again.findViewById(ViewIds.unassign_exclude_checkbox));
        AppDriver.touch(again.findViewById(ViewIds.unassign_button));
        DashTestSupport.confirm();
        AppDriver.awaitText(again, "The member was unassigned");
        assertTrue(AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("504")).isEmpty());
        assertEquals(1, AppDriver.server().store().where("assignmentExclusions", r -> r.get("sourceId").getAsString().equals("504")).size());
    }
}
