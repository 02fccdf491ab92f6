package core.schoox.dashboard.employees.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses;
import core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum;
import core.schoox.dashboard.employees.member.exams.Activity_MemberDashboardExams;
import core.schoox.dashboard.employees.member.event.Activity_MemberDashboardEvents;
import core.schoox.dashboard.employees.member.job_training.Activity_MemberDashboardJobTraining;
import core.schoox.dashboard.employees.member.vignette.Activity_MemberDashboardVignettes;

/** One member's courses, curricula, exams, job training, events, vignettes. */
@RunWith(RobolectricTestRunner.class)
public class DashMemberItemsTest {

    /** An employee's dashboard, reached from the reporting home's Employees card and the employee's row. */
    static Activity_MembersDashboard employee(String name) {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.members_layout));
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        DashTestSupport.tapRow(members, name);
        AppDriver.awaitText(members, "Curricula");
        return members;
    }

    /** The Courses row of an employee's dashboard lists the employee's courses. */
    @Test
    public void memberCourses() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Courses");
        Activity_MemberDashboardCourses courses = AppDriver.next(Activity_MemberDashboardCourses.class);
        assertEquals(9, DashTestSupport.rows(courses, ViewIds.courses_list));
        assertTrue(DashTestSupport.row(courses, DashTestSupport.title("courses", 501)) != null);
        assertTrue(AppDriver.shows(courses, "Lena"));
    }

    /** The Curricula row lists the member's curricula. */
    @Test
    public void memberCurricula() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Curricula");
        Activity_MemberDashboardCurriculum curricula = AppDriver.next(Activity_MemberDashboardCurriculum.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        assertEquals(2, DashTestSupport.rows(curricula, ViewIds.recyclerView));
    }

    /** The Exams row lists the member's exams; the sheet's status lists the archived or the active ones. */
    @Test
    public void memberExams() {
        Activity_MembersDashboard members = employee("Nora North");
        AppDriver.server().store().get("exams", "id", 90013).addProperty("archived", true);
        DashTestSupport.tapRow(members, "Exams");
        Activity_MemberDashboardExams exams = AppDriver.next(Activity_MemberDashboardExams.class);
        AppDriver.awaitText(exams, "Safety quiz");
        assertEquals(2, DashTestSupport.rows(exams, ViewIds.exams_list));
        byStatus(exams, "Archived Courses", "Safety quiz", "Service quiz");
        byStatus(exams, "Active Courses", "Service quiz", "Safety quiz");
    }

    /** The Vignettes row lists the vignettes the member attempted (data: vignetteAttempts), archived or active by the sheet's status. */
    @Test
    public void memberVignettes() {
        Activity_MembersDashboard members = employee("Nora North");
        AppDriver.server().store().get("vignettes", "id", 1201).addProperty("archived", true);
        DashTestSupport.tapRow(members, "Vignettes");
        Activity_MemberDashboardVignettes vignettes = AppDriver.next(Activity_MemberDashboardVignettes.class);
        String archived = DashTestSupport.title("vignettes", 1201), active = DashTestSupport.title("vignettes", 1203);
        AppDriver.awaitText(vignettes, archived);
        assertEquals(2, DashTestSupport.rows(vignettes, ViewIds.vignettes_list));
        byStatus(vignettes, "Archived Courses", archived, active);
        byStatus(vignettes, "Active Courses", active, archived);
    }

    /** The exams' sort sheet, open as the phone turns, still offers a compliance academy's compliance courses. */
    @Test
    public void sortSheetKeepsComplianceWhenTurned() {
        Activity_MembersDashboard members = employee("Nora North");
        DashTestSupport.tapRow(members, "Exams");
        Activity_MemberDashboardExams exams = AppDriver.next(Activity_MemberDashboardExams.class);
        AppDriver.awaitText(exams, "Safety quiz");
        AppDriver.touch(exams.findViewById(ViewIds.sort_button));
        assertTrue(AppDriver.label(DashTestSupport.dialog().getWindow().getDecorView(), "Compliance Courses") != null);
        Activity_MemberDashboardExams again = AppDriver.turned(exams);
        android.view.View root = DashTestSupport.shownDialog(again, "Dialog_MemberDashboardSorting").getWindow().getDecorView();
        assertTrue(AppDriver.texts(root).toString(), AppDriver.label(root, "Compliance Courses") != null);
    }

    /** Picks the status in the list's sort sheet: the list then shows the one item and not the other. */
    static void byStatus(android.app.Activity screen, String status, String shown, String gone) {
        AppDriver.touch(screen.findViewById(ViewIds.sort_button));
        android.view.View sheet = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.touch(sheet, status);
        AppDriver.touch(sheet.findViewById(ViewIds.applyButton));
        AppDriver.await(() -> AppDriver.shows(screen, shown) && !AppDriver.shows(screen, gone));
    }

    /**
     * The On the Job Training row lists the trainings the member is a trainee of
     * (data: ojtTrainings); a training opens the member's tasks of the same training.
     */
    @Test
    public void memberJobTrainings() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "On the Job Training");
        Activity_MemberDashboardJobTraining ojt = AppDriver.next(Activity_MemberDashboardJobTraining.class);
        String cashDesk = DashTestSupport.title("ojtTrainings", 901);
        AppDriver.awaitText(ojt, cashDesk);
        assertEquals(AppDriver.server().store().where("ojtTrainings", t -> t.getAsJsonArray("traineeIds").toString().contains("\"1001\"")).size(),
                DashTestSupport.rows(ojt, ViewIds.jobTrainingList));

        DashTestSupport.tapRow(ojt, cashDesk);
        core.schoox.job_training_new.Activity_JobTrainingTasks tasks = AppDriver.next(core.schoox.job_training_new.Activity_JobTrainingTasks.class);
        JsonObject training = AppDriver.server().store().get("ojtTrainings", "id", 901);
        AppDriver.awaitText(tasks, training.getAsJsonArray("tasks").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(!AppDriver.shows(tasks, "Something unexpected happened"));
    }

    /** The Events row lists the member's events. */
    @Test
    public void memberEvents() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Events");
        Activity_MemberDashboardEvents events = AppDriver.next(Activity_MemberDashboardEvents.class);
        AppDriver.awaitText(events, DashTestSupport.title("events", 901));
        assertEquals(2, DashTestSupport.rows(events, ViewIds.recyclerview));
    }
    /** The options button marks all the member's courses completed, after a confirmation. */
    @Test
    public void markAllCoursesCompleted() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Courses");
        Activity_MemberDashboardCourses courses = AppDriver.next(Activity_MemberDashboardCourses.class);
        DashTestSupport.row(courses, DashTestSupport.title("courses", 501));
        AppDriver.touch(courses.findViewById(ViewIds.options_button));
        AppDriver.settle();
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.markAllLayout));
        AppDriver.settle();
        AppDriver.awaitText(courses, "This cannot be undone. Are you sure?");
        DashTestSupport.confirm();
        AppDriver.await(() -> AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("progress").getAsInt() < 100).isEmpty());
        AppDriver.awaitText(courses, "100%");
        // a course that was at 40 % is completed today, as the course card then reads it
        assertEquals(new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date()),
                AppDriver.server().store().where("memberCourseRecords", r -> r.get("userId").getAsString().equals("1001")
                        && r.get("courseId").getAsInt() == 502).get(0).get("completed").getAsString());
    }
    /** A search of the member's courses reloads them with the matching courses. */
    @Test
    public void searchMemberCourses() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Courses");
        Activity_MemberDashboardCourses courses = AppDriver.next(Activity_MemberDashboardCourses.class);
        DashTestSupport.row(courses, DashTestSupport.title("courses", 501));
        DashTestSupport.typeAndPause(courses.findViewById(ViewIds.search_field), "Safety", 1000);
        AppDriver.await(() -> !AppDriver.shows(courses, DashTestSupport.title("courses", 501)));
        assertTrue(AppDriver.shows(courses, DashTestSupport.title("courses", 503)));
    }

    /** Course tools' "View more" lists the past completions; an external ID saved on one reaches the store. */
    @Test
    public void pastCompletionExternalId() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Courses");
        Activity_MemberDashboardCourses courses = AppDriver.next(Activity_MemberDashboardCourses.class);
        String title = DashTestSupport.title("courses", 501);
        AppDriver.touch(DashTestSupport.row(courses, title).findViewById(ViewIds.courseActionButton));
        core.schoox.dashboard.employees.Activity_DashboardCourseTools tools = AppDriver.next(core.schoox.dashboard.employees.Activity_DashboardCourseTools.class);
        AppDriver.awaitText(tools, "View more");
        AppDriver.touch(tools.findViewById(ViewIds.view_more_layout));
        core.schoox.dashboard.employees.member.course.Activity_MemberDashboardPastCompletion past =
                AppDriver.next(core.schoox.dashboard.employees.member.course.Activity_MemberDashboardPastCompletion.class);
        AppDriver.awaitText(past, title);
        ((android.widget.EditText) past.findViewById(ViewIds.externalIdInput)).setText("CERT-9");
        AppDriver.touch(past.findViewById(ViewIds.saveButton));
        JsonObject completion = AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("501")).get(0)
                .getAsJsonArray("completions").get(0).getAsJsonObject();
        AppDriver.await(() -> completion.get("external_id").getAsString().equals("CERT-9"));
    }

    /** A search of the member's exams reloads them with the matching exams. */
    @Test
    public void searchMemberExams() {
        Activity_MembersDashboard members = employee("Nora North");
        DashTestSupport.tapRow(members, "Exams");
        Activity_MemberDashboardExams exams = AppDriver.next(Activity_MemberDashboardExams.class);
        AppDriver.awaitText(exams, "Safety quiz");
        DashTestSupport.typeAndPause(exams.findViewById(ViewIds.search_text), "Service", 2000);
        AppDriver.await(() -> !AppDriver.shows(exams, "Safety quiz"));
        assertTrue(AppDriver.shows(exams, "Service quiz"));
    }

    /** A search of 1-3 characters leaves the curricula as they are; sorted by progress; a category from the category list reloads them. */
    @Test
    public void filterMemberCurricula() {
        Activity_MembersDashboard members = employee("Nora North");
        DashTestSupport.tapRow(members, "Curricula");
        Activity_MemberDashboardCurriculum curricula = AppDriver.next(Activity_MemberDashboardCurriculum.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        DashTestSupport.typeAndPause(curricula.findViewById(ViewIds.searchInput), "Sal", 1000);
        assertEquals(3, DashTestSupport.rows(curricula, ViewIds.recyclerView));
        assertTrue(AppDriver.shows(curricula, "New Hire Onboarding"));
        // by progress, in the order of the numbers (her records at 75, 30 and 100 %)
        for (JsonObject r : AppDriver.server().store().where("memberCurriculumRecords", r -> r.get("userId").getAsString().equals("2001")))
            r.addProperty("progress", r.get("curriculumId").getAsInt() == 601 ? 75 : r.get("curriculumId").getAsInt() == 602 ? 30 : 100);
        AppDriver.touch(curricula.findViewById(ViewIds.sortButton));
        android.view.View sheet = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.touch(sheet.findViewById(ViewIds.progressSortAsc));
        AppDriver.touch(sheet.findViewById(ViewIds.applyButton));
        androidx.recyclerview.widget.RecyclerView list = curricula.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> AppDriver.texts(list).stream().filter(t -> t.endsWith("%")).collect(java.util.stream.Collectors.toList()).equals(java.util.List.of("100%", "75%", "30%")));
        // the curricula's categories (data: categoryBlocks): of Nora's three, the safety program alone is in Safety
        AppDriver.touch(curricula.findViewById(ViewIds.filterButton));
        AppDriver.settle();
        DashTestSupport.tapDialogRow("Safety");
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.confirmButton));
        String safety = DashTestSupport.title("curricula", 603);
        AppDriver.await(() -> !AppDriver.shows(curricula, "New Hire Onboarding") && AppDriver.shows(curricula, safety));
        assertEquals(1, DashTestSupport.rows(curricula, ViewIds.recyclerView));
    }

    /** The category list open when the phone turns comes back with the categories, and OK closes it. */
    @Test
    public void memberCurriculaCategoriesTurned() {
        Activity_MembersDashboard members = employee("Nora North");
        DashTestSupport.tapRow(members, "Curricula");
        Activity_MemberDashboardCurriculum curricula = AppDriver.next(Activity_MemberDashboardCurriculum.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        AppDriver.touch(curricula.findViewById(ViewIds.filterButton));
        AppDriver.settle();
        DashTestSupport.dialog();
        Activity_MemberDashboardCurriculum turned = AppDriver.turned(curricula);
        android.app.Dialog shown = DashTestSupport.shownDialog(turned, "Dialog_MemberDashboardCategories");
        DashTestSupport.tapDialogRow("Safety");
        AppDriver.touch(shown.findViewById(ViewIds.confirmButton));
        AppDriver.await(() -> !shown.isShowing());
    }

    /** A curriculum of the test's own (a copy of 602 with no steps, "Stockroom Safety Walk") and Lena's record of it. */
    public static JsonObject stockroomSafetyWalk(int id, int progress, String completedDate) {
        JsonObject tp = AppDriver.server().store().get("curricula", "id", 602).deepCopy();
        tp.addProperty("id", id);
        tp.addProperty("title", "Stockroom Safety Walk");
        tp.add("steps", new com.google.gson.JsonArray());
        AppDriver.server().store().add("curricula", tp);
        return AppDriver.server().store().add("memberCurriculumRecords", standin.StandIn.json("userId", "1001", "curriculumId", id,
                "progress", progress, "completed_date", completedDate, "isRequired", false));
    }

    /** An employee's curricula as a manager reaches them by touch: drawer, Administration, Employees Dashboard, Employees, the employee, Curricula. */
    public static Activity_MemberDashboardCurriculum curricula(core.schoox.Activity_Home home, String name) {
        AppDriver.clickMenu(home, "Administration");
        androidx.recyclerview.widget.RecyclerView admin = home.getSupportFragmentManager().findFragmentByTag("academy-manage").getView().findViewById(ViewIds.progressListRecycler);
        AppDriver.await(() -> admin.getAdapter() != null && admin.getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(admin, "Employees Dashboard"));
        Activity_GeneralDashboard dashboard = AppDriver.next(Activity_GeneralDashboard.class);
        AppDriver.awaitText(dashboard, "Last update on");
        AppDriver.touch(dashboard.findViewById(ViewIds.members_layout));
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        AppDriver.awaitText(members, name);
        AppDriver.touch(AppDriver.row(members.findViewById(ViewIds.recycler_view), name));
        AppDriver.awaitText(members, "Curricula");
        AppDriver.touch(AppDriver.row(members.findViewById(ViewIds.recyclerView), "Curricula"));
        return AppDriver.next(Activity_MemberDashboardCurriculum.class);
    }

    /** The options' "Mark all as completed" completes the member's curricula, dated today, as their rows then show. */
    @Test
    public void markAllCurriculaCompleted() {
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // a curriculum of the test's own that Lena has begun
        JsonObject record = stockroomSafetyWalk(691, 40, "");
        Activity_MemberDashboardCurriculum curricula = curricula(home, "Lena Learner");
        AppDriver.awaitText(curricula, "Stockroom Safety Walk");
        AppDriver.touch(curricula.findViewById(ViewIds.headerOptions));
        AppDriver.frames();
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.markAllLayout));
        AppDriver.awaitText(curricula, "This cannot be undone. Are you sure?");
        AppDriver.touch(((androidx.appcompat.app.AlertDialog) DashTestSupport.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        String today = new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date());
        androidx.recyclerview.widget.RecyclerView list = curricula.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> AppDriver.texts(AppDriver.row(list, "Stockroom Safety Walk")).contains("100%"));
        assertEquals(today, record.get("completed_date").getAsString());
        assertTrue(AppDriver.texts(AppDriver.row(list, "Stockroom Safety Walk")).contains(today));
    }

    /** Curriculum tools' "View more" lists the member's past completions of the curriculum. */
    @Test
    public void curriculumPastCompletions() {
        Activity_MembersDashboard members = employee("Nora North");
        DashTestSupport.tapRow(members, "Curricula");
        Activity_MemberDashboardCurriculum curricula = AppDriver.next(Activity_MemberDashboardCurriculum.class);
        // a completed curriculum's row dates its completion from the record
        AppDriver.awaitText(curricula, "Apr 01, 2026");
        assertTrue(!AppDriver.shows(curricula, "Jan 01, 1970"));
        String title = DashTestSupport.title("curricula", 603);
        AppDriver.touch(DashTestSupport.row(curricula, title).findViewById(ViewIds.toolsButton));
        core.schoox.dashboard.employees.Activity_DashboardCurriculumTools tools = AppDriver.next(core.schoox.dashboard.employees.Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(tools, "View more");
        AppDriver.touch(tools.findViewById(ViewIds.viewMoreLabel));
        core.schoox.dashboard.employees.member.curriculum.Activity_CurriculumPastCompletions past =
                AppDriver.next(core.schoox.dashboard.employees.member.curriculum.Activity_CurriculumPastCompletions.class);
        AppDriver.awaitText(past, title);
        assertEquals(1, DashTestSupport.rows(past, ViewIds.recyclerView));
        // the notice of no past completions belongs to the empty state
        assertTrue(!AppDriver.shows(past, "No past completions to show"));
    }

    /** "Standalone On the Job Training" of the sort dialog reloads the trainings with those of no course. */
    @Test
    public void standaloneJobTrainings() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "On the Job Training");
        Activity_MemberDashboardJobTraining ojt = AppDriver.next(Activity_MemberDashboardJobTraining.class);
        String withCourse = DashTestSupport.title("ojtTrainings", 904);
        AppDriver.awaitText(ojt, DashTestSupport.title("ojtTrainings", 901));
        AppDriver.touch(ojt.findViewById(ViewIds.sortButton));
        AppDriver.settle();
        android.app.Dialog sort = DashTestSupport.dialog();
        AppDriver.touch(sort.getWindow().getDecorView(), "Standalone On the Job Training");
        AppDriver.touch(sort.findViewById(ViewIds.applyButton));
        int standalone = AppDriver.server().store().where("ojtTrainings", t -> !t.has("courseId")
                && t.getAsJsonArray("traineeIds").toString().contains("\"1001\"")).size();
        androidx.recyclerview.widget.RecyclerView list = ojt.findViewById(ViewIds.jobTrainingList);
        AppDriver.await(() -> list.getAdapter().getItemCount() == standalone && !AppDriver.shows(ojt, withCourse));
    }

    /** A search of the member's events reloads them; one that matches nothing shows the empty notice. */
    @Test
    public void searchMemberEvents() {
        Activity_MembersDashboard members = employee("Lena Learner");
        DashTestSupport.tapRow(members, "Events");
        Activity_MemberDashboardEvents events = AppDriver.next(Activity_MemberDashboardEvents.class);
        AppDriver.awaitText(events, DashTestSupport.title("events", 901));
        android.widget.EditText search = events.findViewById(ViewIds.search);
        DashTestSupport.typeAndPause(search, "Webinar", 1000);
        AppDriver.awaitText(events, DashTestSupport.title("events", 902));
        assertEquals(1, DashTestSupport.rows(events, ViewIds.recyclerview));
        DashTestSupport.typeAndPause(search, "Nothing like it", 1000);
        AppDriver.awaitText(events, "No events to show");
    }
}
