package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.dashboard.employees.course.EmployeeCourseDashboardFragment;
import core.schoox.dashboard.employees.course_steps.Activity_CourseSteps;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumsDashboard;
import core.schoox.dashboard.employees.curricula.CurriculumDashboardFragment;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;

/** The courses and curricula dashboards, their employees, a member's steps. */
@RunWith(RobolectricTestRunner.class)
public class DashCoursesTest {

    /**
     * A phone stops the courses dashboard that its user leaves; the tests leave theirs open, and an open one's list
     * would take the pages that the next test's list asks for (the view model shares them), so each test stops its own.
     */
    @org.junit.After
    public void leaveTheCoursesDashboard() {
        for (android.app.Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            if (!(a instanceof Activity_CoursesDashboard)) continue;
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
    }

    static Activity_CoursesDashboard courses() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.courses_layout));
        Activity_CoursesDashboard courses = AppDriver.next(Activity_CoursesDashboard.class);
        AppDriver.awaitText(courses, first());
        return courses;
    }

    /** The title of the academy's active course that the list, sorted by title, shows first. */
    static String first() {
        return AppDriver.server().store().where("courses", c -> c.get("academyId").getAsInt() == 8723 && !archived(c)).stream()
                .map(c -> c.get("title").getAsString()).sorted(String.CASE_INSENSITIVE_ORDER).findFirst().get();
    }

    /**
     * The list holds the academy's courses that pass the test as a phone shows them: its first page (10) and, as that
     * page's end shows on a 640 dp screen within the five rows at which the list asks for more, the next page too.
     */
    static void listsCourses(Activity_CoursesDashboard courses, java.util.function.Predicate<JsonObject> test) {
        int expected = Math.min(20, AppDriver.server().store().where("courses", c -> c.get("academyId").getAsInt() == 8723 && test.test(c)).size());
        RecyclerView list = courses.findViewById(ViewIds.course_list);
        try {
            AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected);
        } catch (AssertionError e) {
            throw new AssertionError("the list holds " + list.getAdapter().getItemCount() + " courses, not " + expected + ": " + rowTexts(list));
        }
    }

    static boolean archived(JsonObject course) {
        return course.has("isArchived") && course.get("isArchived").getAsBoolean();
    }

    /** The Courses card lists the academy's courses (data: courses); a row shows the course's employees. */
    @Test
    public void coursesDashboardAndCourseEmployees() {
        Activity_CoursesDashboard courses = courses();
        listsCourses(courses, c -> !archived(c));

        DashTestSupport.tapRow(courses, DashTestSupport.title("courses", 503));
        // the chosen course's row shows so: its background fills the row
        View chosen = DashTestSupport.row(courses, DashTestSupport.title("courses", 503));
        assertEquals(chosen.getHeight(), chosen.findViewById(ViewIds.courseBackground).getHeight());
        assertTrue(DashTestSupport.row(courses, "Omar Ortiz") != null);
        View lena = DashTestSupport.row(courses, "Lena Learner");
        // an employee's name and figures read across the pane, under the avatar and Tools
        DashMembersTest.acrossPane(pane(courses, EmployeeCourseDashboardFragment.class), (View) lena.findViewById(ViewIds.memberName).getParent());
    }

    /** From an e-mail link: the link's screen opens the course's employees on a screen of their own. */
    @Test
    public void courseEmployeesFromAnEmailLink() {
        AppDriver.home(AppDriver.MANAGER);
        String title = DashTestSupport.title("courses", 503);
        android.net.Uri link = android.net.Uri.parse(AppDriver.server().baseUrl() + "dashboard?acadId=8723&courseId=503&courseName=" + android.net.Uri.encode(title));
        org.robolectric.Robolectric.buildActivity(core.schoox.emails.Activity_EmailCourseDashboard.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, link)).setup();
        android.app.Activity members = AppDriver.next(core.schoox.dashboard.employees.course.Activity_CourseDashboardMembersListing.class);
        assertTrue(DashTestSupport.row(members, "Omar Ortiz") != null);
        assertTrue(AppDriver.shows(members, title));
    }

    /** An employee of a course opens their steps; marking a lecture completed reaches the store. */
    @Test
    public void memberCourseStepsAndMarkLecture() {
        Activity_CoursesDashboard courses = courses();
        DashTestSupport.tapRow(courses, DashTestSupport.title("courses", 504));
        DashTestSupport.tapRow(courses, "Lena Learner");
        Activity_CourseSteps steps = AppDriver.next(Activity_CourseSteps.class);
        // the course's lecture, its one step of data courseSteps
        AppDriver.awaitText(steps, DashTestSupport.title("courseSteps", 5041));

        markLecture(steps);
        JsonObject lena = AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("504")).get(0);
        // the course is completed in the one record that the learner's course card reads too
        AppDriver.await(() -> lena.get("progress").getAsInt() == 100 && !lena.get("completed").getAsString().isEmpty());
        AppDriver.awaitText(steps, "100");
    }

    /**
     * Sixteen curricula: scrolled to the end of the first ten, the next page is asked for; while its answer is on
     * the way the list shows the loading footer under the tenth curriculum, which stays shown.
     */
    @Test
    public void curriculaNextPageKeepsLastRow() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        DashTestSupport.copies("curricula", 602, 9300, 12, "Zz paging curriculum %02d");
        AppDriver.touch(home.findViewById(ViewIds.curricula_layout));
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        androidx.recyclerview.widget.RecyclerView list = curricula.findViewById(ViewIds.curricula_list);
        // the stand-in answers the next page only once the store is let go
        synchronized (AppDriver.server().store()) {
            // the list laid out again with its footer as its last row
            AppDriver.await(() -> {
                int last = list.getAdapter().getItemCount() - 1;
                list.scrollToPosition(last);
                return ((core.schoox.dashboard.employees.curricula.CurriculumAdapter) list.getAdapter()).getShowFooter()
                        && list.findViewHolderForAdapterPosition(last) != null
                        && !(list.findViewHolderForAdapterPosition(last) instanceof core.schoox.dashboard.employees.curricula.CurriculumAdapter.CurriculumViewHolder);
            });
            assertTrue(AppDriver.texts(list).toString(), AppDriver.shows(curricula, "Zz paging curriculum 06"));
        }
        // the next page follows the tenth curriculum
        DashTestSupport.row(curricula, "Zz paging curriculum 12");
    }

    /**
     * A curriculum with more than twenty employees: scrolled to the end of its first twenty, the next page is asked
     * for; while its answer is on the way the list shows the loading footer under the twentieth, who stays shown.
     */
    @Test
    public void curriculumEmployeesNextPageKeepsLastRow() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        standin.Store store = AppDriver.server().store();
        java.util.Set<String> learners = new java.util.HashSet<>();
        for (JsonObject m : store.where("memberships", m -> m.get("academyId").getAsInt() == 8723 && m.get("role").getAsString().equals("learner"))) {
            learners.add(m.get("userId").getAsString());
        }
        int listed = store.where("memberCurriculumRecords", o -> o.get("curriculumId").getAsInt() == 601 && learners.contains(o.get("userId").getAsString())).size();
        JsonObject user = store.get("users", "id", "1001");
        JsonObject membership = store.where("memberships", m -> m.get("userId").getAsString().equals("1001") && m.get("academyId").getAsInt() == 8723).get(0);
        JsonObject record = store.where("memberCurriculumRecords", o -> o.get("userId").getAsString().equals("1001") && o.get("curriculumId").getAsInt() == 601).get(0);
        for (int i = 1; i <= 24; i++) {
            String id = String.valueOf(9500 + i);
            JsonObject u = user.deepCopy();
            u.addProperty("id", id);
            u.addProperty("email", "paging" + i + "@example.com");
            u.addProperty("username", "paging" + i);
            u.addProperty("firstname", "Zz");
            u.addProperty("lastname", String.format("Paging %02d", i));
            store.add("users", u);
            JsonObject m = membership.deepCopy();
            m.addProperty("userId", id);
            store.add("memberships", m);
            JsonObject rec = record.deepCopy();
            rec.addProperty("userId", id);
            store.add("memberCurriculumRecords", rec);
        }
        String twentieth = String.format("Zz Paging %02d", 20 - listed);
        AppDriver.touch(home.findViewById(ViewIds.curricula_layout));
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        DashTestSupport.tapRow(curricula, "New Hire Onboarding");
        AppDriver.awaitText(curricula, "Lena Learner");
        RecyclerView list = curricula.findViewById(ViewIds.employeeRecyclerView);
        // the stand-in answers the next page only once the store is let go
        synchronized (store) {
            // the list laid out again with its footer as its last row
            AppDriver.await(() -> {
                int last = list.getAdapter().getItemCount() - 1;
                list.scrollToPosition(last);
                return ((core.schoox.dashboard.employees.curricula.CurriculumMembersAdapter) list.getAdapter()).isShowFooter()
                        && list.findViewHolderForAdapterPosition(last) != null
                        && !(list.findViewHolderForAdapterPosition(last) instanceof core.schoox.dashboard.employees.curricula.CurriculumMembersAdapter.MemberViewHolder);
            });
            assertTrue(AppDriver.texts(list).toString(), AppDriver.shows(curricula, twentieth));
        }
        // the next page follows the twentieth
        DashTestSupport.row(curricula, "Zz Paging 24");
    }

    /** The Curricula card lists the academy's curricula (data: curricula); a row shows its employees. */
    @Test
    public void curriculaDashboardAndEmployees() throws Exception {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.curricula_layout));
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        assertEquals(AppDriver.server().store().where("curricula", c -> c.get("academyId").getAsInt() == 8723).size(),
                DashTestSupport.rows(curricula, ViewIds.curricula_list));
        DashTestSupport.tapRow(curricula, "New Hire Onboarding");
        AppDriver.awaitText(curricula, "Lena Learner");
        // the load's start is no error; an employee's row is as high as what it shows, not the list
        assertTrue(!AppDriver.shows(curricula, "Something unexpected happened"));
        View lena = DashTestSupport.row(curricula, "Lena Learner");
        org.junit.Assert.assertNotEquals(((View) lena.getParent()).getHeight(), lena.getHeight());
        // the employee's photo is a 48 dp square that their picture fills (data: users), and a touch on it opens their profile
        android.widget.ImageView photo = lena.findViewById(core.schoox.R.id.avatar);
        core.schoox.profile.ProfileTest.showsPhoto(photo, AppDriver.server().baseUrl() + "img/user1001.png", 48);
        AppDriver.touch(photo);
        assertEquals(1001L, AppDriver.next(core.schoox.profile.Activity_Profile.class).getIntent().getLongExtra("userId", -1));

        // an employee's row opens their progress through the curriculum's steps, events and polls
        DashTestSupport.tapRow(curricula, "Lena Learner");
        core.schoox.dashboard.employees.curricula_steps.Activity_CurriculaSteps steps =
                AppDriver.next(core.schoox.dashboard.employees.curricula_steps.Activity_CurriculaSteps.class);
        DashTestSupport.tapRow(steps, "Welcome");
        // a lecture of one of its courses (Fire Exits, not yet watched) marked completed, and back: the reloaded sections show Events and Polls once each
        AppDriver.server().store().where("playerLectureProgress", p -> p.get("lectureId").getAsInt() == 5031 && p.get("userId").getAsString().equals("1001")).get(0).addProperty("progress", 0.0);
        DashTestSupport.tapRow(steps, DashTestSupport.title("courses", 503));
        Activity_CourseSteps course = AppDriver.next(Activity_CourseSteps.class);
        AppDriver.awaitText(course, DashTestSupport.title("courseSteps", 5031));
        markLecture(course);
        AppDriver.settle();
        course.onBackPressed();
        AppDriver.settle();
        List<String> names = new ArrayList<>();
        for (View row : AppDriver.rows(steps.findViewById(ViewIds.viewSectionListView))) names.addAll(AppDriver.texts(row));
        assertEquals(names.toString(), List.of(1, 1), List.of(java.util.Collections.frequency(names, "Events"), java.util.Collections.frequency(names, "Polls")));
        DashTestSupport.tapRow(steps, "Events");
        // Lena registered for the webinar, one of the curriculum's events (data: events)
        AppDriver.awaitText(steps, DashTestSupport.title("events", 902));
        assertTrue(AppDriver.shows(steps, "Registered"));
        DashTestSupport.tapRow(steps, "Polls");
        AppDriver.awaitText(steps, "How was your first month?");
    }

    /** Marks the first lecture of a member's course steps completed: its progress, Mark as completed, and the confirmation. */
    private static void markLecture(Activity_CourseSteps steps) {
        AppDriver.touch(steps.findViewById(ViewIds.progress_container));
        AppDriver.settle();
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.markAllRow));
        AppDriver.settle();
        AppDriver.awaitText(steps, "This cannot be undone. Are you sure?");
        DashTestSupport.confirm();
    }
    /**
     * The tools of a course's employee, and of a curriculum's employee, open the
     * tools, whose "Go to Course" / "Go to Curriculum" opens the card of the same course / curriculum.
     */
    @Test
    public void employeesToolsOpenTheCards() {
        Activity_CoursesDashboard courses = courses();
        DashTestSupport.tapRow(courses, DashTestSupport.title("courses", 503));
        AppDriver.touch(DashTestSupport.row(courses, "Lena Learner").findViewById(ViewIds.memberToolsContainer));
        Activity_DashboardCourseTools tools = AppDriver.next(Activity_DashboardCourseTools.class);
        AppDriver.awaitText(tools, "Go to Course");
        AppDriver.touch(tools.findViewById(ViewIds.go_to_course));
        DashTestSupport.showsItem(AppDriver.next(core.schoox.course_card.Activity_CourseCard.class), "courses", 503);

        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.curricula_layout));
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        DashTestSupport.tapRow(curricula, DashTestSupport.title("curricula", 602));
        AppDriver.awaitText(curricula, "Lena Learner");
        AppDriver.touch(DashTestSupport.row(curricula, "Lena Learner").findViewById(core.schoox.R.id.llTools));
        Activity_DashboardCurriculumTools curriculumTools = AppDriver.next(Activity_DashboardCurriculumTools.class);
        AppDriver.awaitText(curriculumTools, "Go to Curriculum");
        AppDriver.touch(curriculumTools.findViewById(ViewIds.goToCurriculumLink));
        DashTestSupport.showsItem(AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class), "curricula", 602);
    }

    /** The category button lists the course categories; picking one reloads the list with it. */
    @Test
    public void coursesByCategory() {
        Activity_CoursesDashboard courses = courses();
        AppDriver.touch(courses.findViewById(ViewIds.category_button));
        AppDriver.settle();
        // the academy's course categories (data: categoryBlocks), Safety one of them (id 10)
        DashTestSupport.tapDialogRow("Safety");
        assertEquals("OK", ((android.widget.Button) DashTestSupport.dialog().findViewById(ViewIds.confirmButton)).getText().toString());
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.confirmButton));
        AppDriver.settle();
        AppDriver.await(() -> !AppDriver.shows(courses, first()));
        listsCourses(courses, c -> !archived(c) && c.get("categoryId").getAsInt() == 10);
        assertTrue(AppDriver.shows(courses, DashTestSupport.title("courses", 503)));
    }

    /** A search of the curricula dashboard reloads it with the matching curricula. */
    @Test
    public void searchCurricula() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.curricula_layout));
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        DashTestSupport.typeAndPause(curricula.findViewById(ViewIds.search_field), "Leadership", 2000);
        AppDriver.await(() -> !AppDriver.shows(curricula, "New Hire Onboarding"));
        assertEquals(1, DashTestSupport.rows(curricula, ViewIds.curricula_list));
        assertTrue(AppDriver.shows(curricula, DashTestSupport.title("curricula", 602)));

        DashTestSupport.typeAndPause(curricula.findViewById(ViewIds.search_field), "Zzzz", 2000);
        AppDriver.awaitText(curricula, "No curricula to show");
    }

    /** The view of the screen's fragment of the given class (the right pane of a two-pane dashboard). */
    /** The texts of a list's rows, each bound by its adapter (the sort dialog lays its lists out at no height). */
    static List<String> rowTexts(androidx.recyclerview.widget.RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : AppDriver.rows(list)) out.addAll(AppDriver.texts(row));
        return out;
    }

    static View pane(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        View[] found = new View[1];
        AppDriver.await(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether a list under the view holds a row with the first text before one with the second. */
    static boolean above(View view, String first, String second) {
        List<String> texts = new ArrayList<>();
        listed(view, texts);
        return texts.indexOf(first) >= 0 && texts.indexOf(first) < texts.indexOf(second);
    }

    /** The texts of every row of the lists under the view, each row bound as the list binds it. */
    static void listed(View view, List<String> texts) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            for (View row : AppDriver.rows((RecyclerView) view)) texts.addAll(AppDriver.texts(row));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) listed(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * A search of 1-3 characters is ignored; the sort dialog's Archived
     * Courses lists the archived ones; a search that matches nothing says "No courses to show".
     */
    @Test
    public void coursesSearchSortAndNone() {
        Activity_CoursesDashboard courses = courses();
        EditText search = courses.findViewById(ViewIds.search_field);
        DashTestSupport.typeAndPause(search, "Saf", 2000);
        listsCourses(courses, c -> !archived(c));
        assertTrue(AppDriver.shows(courses, first()));

        DashTestSupport.typeAndPause(search, "", 2000);
        AppDriver.touch(courses.findViewById(ViewIds.courses_sort_button));
        AppDriver.settle();
        Dialog sort = DashTestSupport.dialog();
        AppDriver.touch(sort.findViewById(ViewIds.archivedText));
        AppDriver.touch(sort.findViewById(ViewIds.applyButton));
        AppDriver.settle();
        AppDriver.awaitText(courses, DashTestSupport.title("courses", 505));
        listsCourses(courses, DashCoursesTest::archived);

        DashTestSupport.typeAndPause(search, "Zzzz", 2000);
        AppDriver.awaitText(courses, "No courses to show");
    }

    /** The dashboards' report items download their reports, once a screen. */
    @Test
    public void downloadReports() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity_CoursesDashboard courses = courses();
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) courses.getSystemService(Context.DOWNLOAD_SERVICE));
        int before = downloads.getRequestCount();
        // the toolbar's download and the curricula's export show shapes, not squares
        assertTrue(core.schoox.wall.WallTest.apart(courses.findViewById(ViewIds.download_report)));
        DashTestSupport.tapMenuItem(courses, ViewIds.download_report);
        AppDriver.await(() -> "The report is on the way! Please check your downloads".equals(ShadowToast.getTextOfLatestToast()));
        DashTestSupport.tapMenuItem(courses, ViewIds.download_report);
        AppDriver.settle();
        assertEquals(before + 1, downloads.getRequestCount());
        String uri = Shadows.shadowOf(downloads.getRequest(before)).getUri().toString();
        assertTrue(uri, uri.startsWith(AppDriver.server().baseUrl()) && uri.contains("action=getAcademyCourses"));
        // the file the phone keeps: a spreadsheet of the courses that the list shows (the academy's active ones), none of another academy's
        String sheet = DashTestSupport.spreadsheet(courses);
        for (JsonObject c : AppDriver.server().store().where("courses", c -> c.get("academyId").getAsInt() == 8723)) {
            assertEquals(c.get("title").getAsString(), !archived(c), sheet.contains(c.get("title").getAsString()));
        }
        assertFalse(sheet.contains(DashTestSupport.title("courses", 509)));

        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.curricula_layout));
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        AppDriver.awaitText(curricula, "New Hire Onboarding");
        downloads = Shadows.shadowOf((DownloadManager) curricula.getSystemService(Context.DOWNLOAD_SERVICE));
        before = downloads.getRequestCount();
        assertTrue(core.schoox.wall.WallTest.apart(curricula.findViewById(ViewIds.action_export)));
        DashTestSupport.tapMenuItem(curricula, ViewIds.action_export);
        AppDriver.awaitText(curricula, "The report is on the way! Please check your downloads");
        assertEquals(before + 1, downloads.getRequestCount());
        uri = Shadows.shadowOf(downloads.getRequest(before)).getUri().toString();
        assertTrue(uri, uri.startsWith(AppDriver.server().baseUrl()) && uri.contains("action=getCurricula"));
        sheet = DashTestSupport.spreadsheet(curricula);
        for (JsonObject c : AppDriver.server().store().where("curricula", c -> c.get("academyId").getAsInt() == 8723)) {
            assertTrue(c.get("title").getAsString(), sheet.contains(c.get("title").getAsString()));
        }
    }

    /**
     * Sorting a course's employees by progress reorders them; "Required
     * Only" with none required says "No employees found".
     */
    @Test
    public void courseEmployeesSortAndFilter() {
        Activity_CoursesDashboard courses = courses();
        DashTestSupport.tapRow(courses, DashTestSupport.title("courses", 502));
        AppDriver.awaitText(courses, "Omar Ortiz");
        View pane = pane(courses, EmployeeCourseDashboardFragment.class);
        assertTrue(AppDriver.texts(pane).toString(), above(pane, "Omar Ortiz", "Lena Learner"));

        AppDriver.touch(pane.findViewById(ViewIds.members_sort_button));
        AppDriver.settle();
        Dialog sort = DashTestSupport.dialog();
        AppDriver.touch(sort.findViewById(ViewIds.sortProgressDesc));
        AppDriver.touch(sort.findViewById(ViewIds.sortApplyButton));
        AppDriver.settle();
        AppDriver.await(() -> above(pane, "Lena Learner", "Omar Ortiz"));
        assertTrue(above(pane, "Nora North", "Lena Learner"));

        AppDriver.touch(pane.findViewById(ViewIds.members_sort_button));
        AppDriver.settle();
        sort = DashTestSupport.dialog();
        AppDriver.touch(sort.getWindow().getDecorView(), "Required Only");
        AppDriver.touch(sort.findViewById(ViewIds.sortApplyButton));
        AppDriver.settle();
        AppDriver.awaitText(courses, "No employees found");
        assertTrue(AppDriver.shows(courses, "Required Only"));
    }

    /**
     * A curriculum's employees sheet, whose sort rows the code hides, offers the groups of the curriculum's
     * employees and the languages of its courses on a plain sheet; a group picked there and applied narrows the list to it.
     */
    @Test
    public void curriculumEmployeesSorted() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.curricula_layout));
        Activity_CurriculumsDashboard curricula = AppDriver.next(Activity_CurriculumsDashboard.class);
        DashTestSupport.tapRow(curricula, "New Hire Onboarding");
        AppDriver.awaitText(curricula, "Lena Learner");
        View pane = pane(curricula, CurriculumDashboardFragment.class);

        AppDriver.touch(pane.findViewById(ViewIds.sortButton));
        Dialog sort = DashTestSupport.dialog();
        assertEquals(List.of("All Groups", "Store Leaders", "New Hires 2026"), rowTexts(sort.findViewById(ViewIds.groupList)));
        assertEquals(List.of("English", "Spanish"), rowTexts(sort.findViewById(ViewIds.languageList)));
        AppDriver.touch(DashTestSupport.sheetLabel(sort, "Store Leaders"));
        AppDriver.touch(sort.findViewById(ViewIds.applyButton));
        AppDriver.await(() -> !sort.isShowing() && rowTexts(pane.findViewById(ViewIds.appliedFiltersList)).contains("Store Leaders"));
        // the list keeps the group's members (Lena) alone
        AppDriver.await(() -> AppDriver.shows(curricula, "Lena Learner") && !AppDriver.shows(curricula, "Sam Seller") && !AppDriver.shows(curricula, "Nora North"));
    }

    /** Lena's steps of course 501, opened from the courses dashboard, with the sheet of her "Greeting Customers" lecture shown. */
    static Activity_CourseSteps greetingCustomersSheet() {
        Activity_CoursesDashboard courses = courses();
        DashTestSupport.tapRow(courses, DashTestSupport.title("courses", 501));
        DashTestSupport.tapRow(courses, "Lena Learner");
        Activity_CourseSteps steps = AppDriver.next(Activity_CourseSteps.class);
        AppDriver.touch(DashTestSupport.row(steps, "Greeting Customers").findViewById(ViewIds.progress_container));
        AppDriver.settle();
        return steps;
    }

    /** The lecture's sheet open as the phone turns goes with the steps it stood over; opened again on the turned steps, it still works. */
    @Test
    public void lectureSheetTurnedWithThePhone() {
        Activity_CourseSteps steps = AppDriver.turned(greetingCustomersSheet());
        AppDriver.awaitText(steps, "Greeting Customers");
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        AppDriver.touch(DashTestSupport.row(steps, "Greeting Customers").findViewById(ViewIds.progress_container));
        AppDriver.settle();
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.completionTimeRow));
        AppDriver.settle();
        assertTrue(DashTestSupport.dialog().findViewById(ViewIds.completionTimeText) instanceof EditText);
    }

    /** The store's record of Lena's course 501. */
    static JsonObject lenasCourseRecord() {
        return AppDriver.server().store().where("memberCourseRecords",
                r -> r.get("userId").getAsString().equals("1001") && r.get("courseId").getAsString().equals("501")).get(0);
    }

    /**
     * A completed lecture's "Completion Time" takes only h:mm:ss (else Save is
     * disabled); the saved time reaches the store and the row.
     */
    @Test
    public void lectureCompletionTime() {
        Activity_CourseSteps steps = greetingCustomersSheet();
        Dialog sheet = DashTestSupport.dialog();
        assertEquals(View.GONE, sheet.findViewById(ViewIds.markAllRow).getVisibility());
        AppDriver.touch(sheet.findViewById(ViewIds.completionTimeRow));
        AppDriver.settle();
        Dialog time = DashTestSupport.dialog();
        EditText input = time.findViewById(ViewIds.completionTimeText);
        input.setText("1:75:00");
        assertTrue(!time.findViewById(ViewIds.saveButton).isEnabled());
        input.setText("0:12:30");
        AppDriver.touch(time.findViewById(ViewIds.saveButton));
        AppDriver.settle();
        JsonObject lena = lenasCourseRecord();
        AppDriver.await(() -> lena.has("lectureTimes") && lena.getAsJsonObject("lectureTimes").get("5011").getAsInt() == 750);
        AppDriver.awaitText(steps, "0:12:30");
    }

    /** A completion time cleared and saved reaches the store as no time (0:00:00). */
    @Test
    public void lectureCompletionTimeCleared() {
        greetingCustomersSheet();
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.completionTimeRow));
        AppDriver.settle();
        Dialog time = DashTestSupport.dialog();
        ((EditText) time.findViewById(ViewIds.completionTimeText)).setText("");
        AppDriver.touch(time.findViewById(ViewIds.saveButton));
        AppDriver.settle();
        JsonObject lena = lenasCourseRecord();
        AppDriver.await(() -> lena.has("lectureTimes") && lena.getAsJsonObject("lectureTimes").get("5011").getAsInt() == 0);
    }
}
