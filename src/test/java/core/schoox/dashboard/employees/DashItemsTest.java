package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.event.Activity_EventsDashboard;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.vignette.Activity_VignettesDashboard;
import core.schoox.exams.Activity_ExamAttempts;
import core.schoox.profile.Activity_Profile;

/** The exams, events and vignettes dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashItemsTest {

    /**
     * The Exams card lists the exams; a row shows how the employees did, and one who has not taken
     * it reads "No attempts", with no attempt's dates.
     */
    @Test
    public void examsDashboardAndExamEmployees() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.exams_layout));
        Activity_ExamsDashboard exams = AppDriver.next(Activity_ExamsDashboard.class);
        AppDriver.awaitText(exams, "Service quiz");
        assertEquals(2, DashTestSupport.rows(exams, ViewIds.recyclerView));
        // enrolled: the four who started the safety quiz (data: examAttempts)
        assertEquals("4", ((android.widget.TextView) DashTestSupport.row(exams, "Safety quiz").findViewById(ViewIds.enrolled)).getText().toString());

        DashTestSupport.tapRow(exams, "Safety quiz");
        // her attempts' dates read whole, each on one line
        View nora = DashTestSupport.row(exams, "Nora North");
        readsWhole(nora, ViewIds.best_attempt_label, ViewIds.best_attempt_date);
        readsWhole(nora, ViewIds.last_attempt_label, ViewIds.last_attempt_date);
        RecyclerView list = details(exams).findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> rowsOf(list).contains("No attempts"));
        for (View row : AppDriver.rows(list)) {
            java.util.List<String> texts = AppDriver.texts(row);
            if (texts.contains("No attempts")) assertTrue(texts.toString(), !texts.contains("Best Attempt:") && !texts.contains("Last Attempt:"));
        }
    }

    /** The Events card lists the academy's events (data: events); a row shows who attends it. */
    @Test
    public void eventsDashboardAndAttendees() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.events_layout));
        Activity_EventsDashboard events = AppDriver.next(Activity_EventsDashboard.class);
        AppDriver.awaitText(events, DashTestSupport.title("events", 901));
        assertEquals(AppDriver.server().store().where("events", e -> e.get("academyId").getAsInt() == 8723).size(),
                DashTestSupport.rows(events, ViewIds.eventsList));
        // the webinar: one of its three employees attended
        assertTrue(AppDriver.texts(DashTestSupport.row(events, DashTestSupport.title("events", 902))).contains("33%"));

        DashTestSupport.tapRow(events, DashTestSupport.title("events", 901));
        // the workshop is one session: Sam has not completed it, Lena has
        assertEquals("0/1", ((android.widget.TextView) DashTestSupport.row(events, "Sam Seller").findViewById(ViewIds.steps)).getText().toString());
        assertEquals("1/1", ((android.widget.TextView) DashTestSupport.row(events, "Lena Learner").findViewById(ViewIds.steps)).getText().toString());
    }

    /**
     * Sixteen events: scrolled to the end of the first ten, the next page is asked for; while its answer is on the
     * way the list shows the loading footer under the tenth event, which stays shown.
     */
    @Test
    public void eventsNextPageKeepsLastRow() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        DashTestSupport.copies("events", 905, 9100, 12, "Zz paging event %02d");
        AppDriver.touch(home.findViewById(ViewIds.events_layout));
        Activity_EventsDashboard events = AppDriver.next(Activity_EventsDashboard.class);
        AppDriver.awaitText(events, DashTestSupport.title("events", 901));
        RecyclerView list = events.findViewById(ViewIds.eventsList);
        // the stand-in answers the next page only once the store is let go
        synchronized (AppDriver.server().store()) {
            // the list laid out again with its footer as its last row
            AppDriver.await(() -> {
                int last = list.getAdapter().getItemCount() - 1;
                list.scrollToPosition(last);
                return ((core.schoox.dashboard.employees.event.EventsAdapter) list.getAdapter()).hasFooter()
                        && list.findViewHolderForAdapterPosition(last) instanceof core.schoox.dashboard.employees.event.EventsAdapter.EventFooterViewHolder;
            });
            assertTrue(AppDriver.texts(list).toString(), AppDriver.shows(events, "Zz paging event 06"));
        }
        // the next page follows the tenth event
        DashTestSupport.row(events, "Zz paging event 12");
    }

    /** The row's date stands under its label (beside it, in the employees' narrow pane, it wrapped one character a line). */
    static void readsWhole(View row, int label, int date) {
        assertTrue(row.findViewById(date).getTop() >= row.findViewById(label).getBottom());
    }

    /** The Vignettes card lists the academy's vignettes (data: vignettes); a row shows those who attempted it, with their attempts, its date and result. */
    @Test
    public void vignettesDashboardAndParticipants() {
        Activity_VignettesDashboard vignettes = vignettes();
        assertEquals(AppDriver.server().store().where("vignettes", v -> v.get("academyId").getAsInt() == 8723).size(),
                DashTestSupport.rows(vignettes, ViewIds.recycler_view));

        DashTestSupport.tapRow(vignettes, DashTestSupport.title("vignettes", 1203));
        // she attempted it: her row shows her best attempt, not "No attempts"
        java.util.List<String> nora = AppDriver.texts(DashTestSupport.row(vignettes, "Nora North"));
        assertTrue(nora.toString(), nora.contains("Best Attempt:") && !nora.contains("No attempts"));
        readsWhole(DashTestSupport.row(vignettes, "Nora North"), ViewIds.best_attempt_label, ViewIds.date_text);
        // she passed it: "Passed" reads in a green
        float passed = statusHue(DashTestSupport.row(vignettes, "Nora North"), "Passed");
        assertTrue("Passed in hue " + passed, passed > 90 && passed < 170);
        // her one attempt at the complaint is finished and did not pass: her row reads Failed, in a red, by a red icon
        DashTestSupport.tapRow(vignettes, DashTestSupport.title("vignettes", 1201));
        AppDriver.await(() -> AppDriver.texts(DashTestSupport.row(vignettes, "Nora North")).contains("Failed"));
        View failedRow = DashTestSupport.row(vignettes, "Nora North");
        float failed = statusHue(failedRow, "Failed");
        assertTrue("Failed in hue " + failed, failed < 20 || failed > 340);
        android.graphics.Bitmap icon = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) failedRow.findViewById(ViewIds.status_icon)).getDrawable()).getBitmap();
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), hsv);
        assertTrue("the failed icon in hue " + hsv[0], (hsv[0] < 20 || hsv[0] > 340) && hsv[1] > 0.5f);
        // Lena's one attempt at the store's opening is unfinished: her row reads that attempt's date
        DashTestSupport.tapRow(vignettes, DashTestSupport.title("vignettes", 1202));
        long date = AppDriver.server().store().get("vignetteAttempts", "id", 1).get("date").getAsLong();
        String day = new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date(date * 1000));
        AppDriver.await(() -> AppDriver.texts(DashTestSupport.row(vignettes, "Lena Learner")).contains(day));
    }

    /**
     * A search of 1-3 characters sends nothing; a longer one reloads the exams list with the
     * exams whose name holds the text; sorted by name descending, then only archived ones (none).
     */
    @Test
    public void searchAndSortExams() {
        Activity_ExamsDashboard exams = exams();
        DashTestSupport.typeAndPause(exams.findViewById(ViewIds.searchField), "Saf", 2000);
        assertEquals(2, DashTestSupport.rows(exams, ViewIds.recyclerView));
        DashTestSupport.typeAndPause(exams.findViewById(ViewIds.searchField), "Safety", 2000);
        AppDriver.await(() -> !AppDriver.shows(exams, "Service quiz"));
        assertEquals(1, DashTestSupport.rows(exams, ViewIds.recyclerView));
        assertTrue(AppDriver.shows(exams, "Safety quiz"));

        DashTestSupport.typeAndPause(exams.findViewById(ViewIds.searchField), "", 2000);
        RecyclerView list = exams.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 2);
        AppDriver.touch(exams.findViewById(ViewIds.sortButton));
        View dialog = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.touch(dialog.findViewById(ViewIds.nameDescButton));
        AppDriver.touch(dialog.findViewById(ViewIds.applyButton));
        AppDriver.settle();
        awaitFirst(list, "Service quiz");

        AppDriver.touch(exams.findViewById(ViewIds.sortButton));
        dialog = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.touch(dialog, "Archived Courses");
        AppDriver.touch(dialog.findViewById(ViewIds.applyButton));
        AppDriver.awaitText(exams, "No exams to show");
    }

    /**
     * A search of 1-3 characters sends nothing; a longer one reloads the events; the status sheet, a plain
     * sheet that a touch beside closes, keeps the completed ones only (a finger on the row's label, then Apply).
     */
    @Test
    public void searchAndSortEvents() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.events_layout));
        Activity_EventsDashboard events = AppDriver.next(Activity_EventsDashboard.class);
        String workshop = DashTestSupport.title("events", 901);
        AppDriver.awaitText(events, workshop);
        DashTestSupport.typeAndPause(events.findViewById(ViewIds.searchBox), "Web", 2000);
        assertTrue(AppDriver.shows(events, workshop));
        DashTestSupport.typeAndPause(events.findViewById(ViewIds.searchBox), "Webinar", 2000);
        AppDriver.await(() -> !AppDriver.shows(events, workshop));
        assertTrue(AppDriver.shows(events, DashTestSupport.title("events", 902)));

        DashTestSupport.typeAndPause(events.findViewById(ViewIds.searchBox), "", 2000);
        AppDriver.awaitText(events, workshop);
        AppDriver.touch(events.findViewById(ViewIds.sortButton));
        android.app.Dialog outside = DashTestSupport.dialog();
        AppDriver.touch(outside.findViewById(ViewIds.outsideRow));
        assertTrue(!outside.isShowing());
        AppDriver.touch(events.findViewById(ViewIds.sortButton));
        android.app.Dialog sheet = DashTestSupport.dialog();
        AppDriver.touch(DashTestSupport.sheetLabel(sheet, "Completed"));
        AppDriver.touch(sheet.findViewById(ViewIds.applyButton));
        // the events that members attended (data: memberEventRecords) are over; the one ahead is left out
        java.util.Set<String> over = new java.util.HashSet<>();
        for (com.google.gson.JsonElement x : AppDriver.server().store().list("memberEventRecords")) over.add(x.getAsJsonObject().get("eventId").getAsString());
        androidx.recyclerview.widget.RecyclerView list = events.findViewById(ViewIds.eventsList);
        AppDriver.await(() -> list.getAdapter().getItemCount() == over.size());
        assertTrue(AppDriver.shows(events, workshop));
    }

    /** The status sheet's Active, the status the list starts with, applied: the sort button shows no changed sort. */
    @Test
    public void eventsDefaultStatusKeepsSortUnmarked() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.events_layout));
        Activity_EventsDashboard events = AppDriver.next(Activity_EventsDashboard.class);
        AppDriver.awaitText(events, DashTestSupport.title("events", 901));
        View sortButton = events.findViewById(ViewIds.sortButton);
        AppDriver.touch(sortButton);
        android.app.Dialog sheet = DashTestSupport.dialog();
        AppDriver.touch(DashTestSupport.sheetLabel(sheet, "Active"));
        AppDriver.touch(sheet.findViewById(ViewIds.applyButton));
        AppDriver.await(() -> !sheet.isShowing());
        assertTrue(!sortButton.isSelected());
    }

    private static Activity_ExamsDashboard exams() {
        AppDriver.touch(DashTestSupport.reportingHome().findViewById(ViewIds.exams_layout));
        Activity_ExamsDashboard exams = AppDriver.next(Activity_ExamsDashboard.class);
        AppDriver.awaitText(exams, "Service quiz");
        return exams;
    }

    /** The view of the screen's details pane (the chosen item's employees). */
    private static View details(FragmentActivity activity) {
        AppDriver.await(() -> activity.getSupportFragmentManager().findFragmentByTag("details") != null
                && activity.getSupportFragmentManager().findFragmentByTag("details").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("details").getView();
    }

    /** The details pane of "Service quiz", its employees listed (Lena Learner first). */
    private static View serviceQuizEmployees(Activity_ExamsDashboard exams) {
        DashTestSupport.tapRow(exams, "Service quiz");
        View pane = details(exams);
        awaitFirst(pane.findViewById(ViewIds.recyclerView), "Lena Learner");
        return pane;
    }

    /** The texts of the list's rows, one string a row. */
    private static String rowsOf(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (View row : AppDriver.rows(list)) out.append(AppDriver.texts(row)).append('\n');
        return out.toString();
    }

    /** The list's first row holds the text once the list has reloaded. */
    private static void awaitFirst(RecyclerView list, String text) {
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && AppDriver.texts(AppDriver.rows(list).get(0)).toString().contains(text));
    }

    /** Export first asks for storage; once granted the report of the exams is downloaded, once per screen. */
    @Test
    public void exportExamsReport() throws Exception {
        Activity_ExamsDashboard exams = exams();
        // the toolbar's export shows a shape, not a square
        assertTrue(core.schoox.wall.WallTest.apart(exams.findViewById(ViewIds.menuExport)));
        DashTestSupport.tapMenuItem(exams, ViewIds.menuExport);
        assertEquals(1, Shadows.shadowOf(exams).getLastRequestedPermission().requestCode);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        exams.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.awaitText(exams, "The report is on the way! Please check your downloads");
        ShadowDownloadManager downloads = Shadows.shadowOf((android.app.DownloadManager) exams.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String uri = Shadows.shadowOf(downloads.getRequest(0)).getUri().toString();
        assertTrue(uri, uri.startsWith(AppDriver.server().baseUrl()) && uri.contains("action=getExams") && uri.contains("membersType=3"));
        // the file the phone keeps: a spreadsheet of the exams that the list shows
        String sheet = DashTestSupport.spreadsheet(exams);
        for (com.google.gson.JsonObject e : AppDriver.server().store().where("exams", e -> !e.get("archived").getAsBoolean())) {
            assertTrue(e.get("name").getAsString(), sheet.contains(e.get("name").getAsString()));
        }

        DashTestSupport.tapMenuItem(exams, ViewIds.menuExport);
        assertEquals(1, downloads.getRequestCount());
    }

    /** An exam's employees sorted by score on the sort sheet (a plain sheet), then narrowed to a unit, then searched. */
    @Test
    public void examEmployeesSortFilterSearch() {
        Activity_ExamsDashboard exams = exams();
        View pane = serviceQuizEmployees(exams);
        RecyclerView list = pane.findViewById(ViewIds.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());

        AppDriver.touch(pane.findViewById(ViewIds.sort_button));
        android.app.Dialog sheet = DashTestSupport.dialog();
        DashTestSupport.sheetLabel(sheet, "Score");
        AppDriver.touch(sheet.findViewById(ViewIds.scoreDescButton));
        AppDriver.touch(sheet.findViewById(ViewIds.applyButton));
        awaitFirst(list, "Sam Seller");
        assertTrue(rowsOf(pane.findViewById(ViewIds.sort_chips_list)).contains("Score"));

        AppDriver.touch(pane.findViewById(ViewIds.filter_button));
        DashTestSupport.pickUnit(exams, "Downtown Store");
        AppDriver.await(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(rowsOf(list), rowsOf(list).indexOf("Sam Seller") < rowsOf(list).indexOf("Lena Learner"));

        DashTestSupport.typeAndPause(pane.findViewById(ViewIds.search_field), "Priya", 2000);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rowsOf(list).contains("Priya Patel"));
    }

    /** The employees' sort sheet set back to name A-Z: once the list reloads, the sort button keeps the plain tint. */
    @Test
    public void examEmployeesDefaultSortPlainTint() {
        Activity_ExamsDashboard exams = exams();
        View pane = serviceQuizEmployees(exams);
        RecyclerView list = pane.findViewById(ViewIds.recyclerView);
        View sortButton = pane.findViewById(ViewIds.sort_button);
        AppDriver.touch(sortButton);
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.scoreDescButton));
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.applyButton));
        awaitFirst(list, "Sam Seller");

        AppDriver.touch(sortButton);
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.nameAscButton));
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.applyButton));
        awaitFirst(list, "Lena Learner");
        assertEquals(androidx.core.content.ContextCompat.getColor(exams, core.schoox.ColorIds.default_tint),
                sortButton.getBackgroundTintList().getDefaultColor());
    }

    /** An employee row opens their attempts on the exam; the avatar opens the profile. */
    @Test
    public void examEmployeeAttemptsAndProfile() {
        Activity_ExamsDashboard exams = exams();
        DashTestSupport.tapRow(exams, "Safety quiz");
        AppDriver.touch(DashTestSupport.row(exams, "Nora North").findViewById(ViewIds.avatar));
        Activity_Profile profile = AppDriver.next(Activity_Profile.class);
        assertEquals(2001L, profile.getIntent().getLongExtra("userId", -1));
        // the profile of the same user (data: users)
        AppDriver.awaitText(profile, "Nora North");

        DashTestSupport.tapRow(exams, "Nora North");
        Activity_ExamAttempts attempts = AppDriver.next(Activity_ExamAttempts.class);
        assertEquals(90013, attempts.getIntent().getIntExtra("examId", -1));
        assertEquals(2001L, attempts.getIntent().getLongExtra("userId", -1));
        assertEquals("40", attempts.getIntent().getStringExtra("pointsAll"));
        AppDriver.awaitText(attempts, "34/40");
        assertTrue(AppDriver.shows(attempts, "20/40"));
        assertTrue(!attempts.getIntent().getBooleanExtra("myDashboard", true));
    }

    /** An event's attendees searched and narrowed to a unit; an avatar opens the profile. */
    @Test
    public void eventAttendeesSearchFilterProfile() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.events_layout));
        Activity_EventsDashboard events = AppDriver.next(Activity_EventsDashboard.class);
        DashTestSupport.tapRow(events, DashTestSupport.title("events", 901));
        View pane = details(events);
        RecyclerView list = pane.findViewById(ViewIds.recycler_view);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        AppDriver.touch(DashTestSupport.row(events, "Sam Seller").findViewById(ViewIds.avatar));
        assertEquals(1003L, AppDriver.next(Activity_Profile.class).getIntent().getLongExtra("userId", -1));

        AppDriver.touch(pane.findViewById(ViewIds.org_filter_button));
        DashTestSupport.pickUnit(events, "Downtown Store");
        AppDriver.await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(!rowsOf(list).contains("Nora North"));

        DashTestSupport.typeAndPause(pane.findViewById(ViewIds.search_field), "Sam", 2000);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rowsOf(list).contains("Sam Seller"));
    }

    /** The hue of a participant's status text, which reads the status in a colour (not a grey) readable on white. */
    private static float statusHue(View row, String status) {
        android.widget.TextView text = row.findViewById(ViewIds.status_text);
        assertEquals(status, text.getText().toString());
        int colour = text.getCurrentTextColor();
        assertTrue(status + String.format(" #%06x", colour & 0xffffff), androidx.core.graphics.ColorUtils.calculateContrast(colour, 0xffffffff) >= 4.5);
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(colour, hsv);
        assertTrue(status + " in a grey", hsv[1] > 0.4f);
        return hsv[0];
    }

    private static Activity_VignettesDashboard vignettes() {
        AppDriver.touch(DashTestSupport.reportingHome().findViewById(ViewIds.vignettes_layout));
        Activity_VignettesDashboard vignettes = AppDriver.next(Activity_VignettesDashboard.class);
        AppDriver.awaitText(vignettes, DashTestSupport.title("vignettes", 1201));
        return vignettes;
    }

    /** The vignettes sorted by name descending, then only the compliance ones; a search of 1-3 characters sends nothing. */
    @Test
    public void vignettesSortAndSearch() {
        Activity_VignettesDashboard vignettes = vignettes();
        View pane = vignettes.getSupportFragmentManager().findFragmentByTag("listing").getView();
        RecyclerView list = pane.findViewById(ViewIds.recycler_view);
        awaitFirst(list, DashTestSupport.title("vignettes", 1201));

        AppDriver.touch(pane.findViewById(ViewIds.sort_button));
        View dialog = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.touch(dialog.findViewById(ViewIds.nameDescButton));
        AppDriver.touch(dialog.findViewById(ViewIds.applyButton));
        AppDriver.settle();
        awaitFirst(list, DashTestSupport.title("vignettes", 1202));

        AppDriver.touch(pane.findViewById(ViewIds.sort_button));
        dialog = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.touch(dialog, "Compliance Courses");
        AppDriver.touch(dialog.findViewById(ViewIds.applyButton));
        AppDriver.settle();
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        String compliance = DashTestSupport.title("vignettes", 1203);
        assertTrue(rowsOf(list).contains(compliance));

        DashTestSupport.typeAndPause(pane.findViewById(ViewIds.search_field), "Cus", 2000);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(rowsOf(list).contains(compliance));
    }

    /**
     * Forty-three vignettes: the sort sheet applied and, before the list hides behind the spinner, the list scrolled
     * on so that its next page is asked for too; once both answers came, the spinner is gone.
     */
    @Test
    public void vignettesSortThenScrollHidesSpinner() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        DashTestSupport.copies("vignettes", 1201, 9200, 40, "Zz paging vignette %02d");
        AppDriver.touch(home.findViewById(ViewIds.vignettes_layout));
        Activity_VignettesDashboard vignettes = AppDriver.next(Activity_VignettesDashboard.class);
        AppDriver.awaitText(vignettes, DashTestSupport.title("vignettes", 1201));
        View pane = vignettes.getSupportFragmentManager().findFragmentByTag("listing").getView();
        RecyclerView list = pane.findViewById(ViewIds.recycler_view);
        View spinner = pane.findViewById(ViewIds.progress_bar);
        AppDriver.settle();

        AppDriver.touch(pane.findViewById(ViewIds.sort_button));
        View dialog = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.press(dialog.findViewById(ViewIds.applyButton));
        // the finger's swipe comes in right after the tap, as the next event the screen handles
        list.post(() -> list.scrollBy(0, list.getHeight() * 4));
        AppDriver.await(() -> spinner.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
    }

    /** A vignette's participants sorted by score, narrowed to a unit and searched; an avatar opens the profile. */
    @Test
    public void vignetteParticipantsSortFilterSearch() {
        Activity_VignettesDashboard vignettes = vignettes();
        DashTestSupport.tapRow(vignettes, DashTestSupport.title("vignettes", 1203));
        View pane = details(vignettes);
        RecyclerView list = pane.findViewById(ViewIds.recycler_view);
        awaitFirst(list, "Lena Learner");

        AppDriver.touch(pane.findViewById(ViewIds.sort_button));
        View dialog = DashTestSupport.dialog().getWindow().getDecorView();
        AppDriver.touch(dialog.findViewById(ViewIds.scoreAscButton));
        AppDriver.touch(dialog.findViewById(ViewIds.applyButton));
        AppDriver.settle();
        awaitFirst(list, "Nora North");

        AppDriver.touch(DashTestSupport.row(vignettes, "Nora North").findViewById(ViewIds.photo));
        assertEquals(2001L, AppDriver.next(Activity_Profile.class).getIntent().getLongExtra("userId", -1));

        AppDriver.touch(pane.findViewById(ViewIds.filter_button));
        DashTestSupport.pickUnit(vignettes, "Downtown Store");
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rowsOf(list).contains("Lena Learner"));

        DashTestSupport.typeAndPause(pane.findViewById(ViewIds.search_field), "Nora", 2000);
        AppDriver.awaitText(vignettes, "No employees found");
    }

    /** The participants sorted by score, then by name again: the sort button reads inactive again. */
    @Test
    public void vignetteParticipantsSortBackToName() {
        Activity_VignettesDashboard vignettes = vignettes();
        DashTestSupport.tapRow(vignettes, DashTestSupport.title("vignettes", 1203));
        View pane = details(vignettes);
        RecyclerView list = pane.findViewById(ViewIds.recycler_view);
        awaitFirst(list, "Lena Learner");
        for (int button : new int[] {ViewIds.scoreAscButton, ViewIds.nameAscButton}) {
            AppDriver.touch(pane.findViewById(ViewIds.sort_button));
            View dialog = DashTestSupport.dialog().getWindow().getDecorView();
            AppDriver.touch(dialog.findViewById(button));
            AppDriver.touch(dialog.findViewById(ViewIds.applyButton));
            AppDriver.settle();
            awaitFirst(list, button == ViewIds.scoreAscButton ? "Nora North" : "Lena Learner");
        }
        assertEquals(androidx.core.content.ContextCompat.getColor(vignettes, core.schoox.ColorIds.inactive_tint),
                pane.findViewById(ViewIds.sort_button).getBackgroundTintList().getDefaultColor());
    }

    /** The participants' sort dialog open when the phone turns comes back showing the current sort, and Apply closes it. */
    @Test
    public void vignetteParticipantsSortTurned() {
        Activity_VignettesDashboard vignettes = vignettes();
        DashTestSupport.tapRow(vignettes, DashTestSupport.title("vignettes", 1203));
        View pane = details(vignettes);
        awaitFirst(pane.findViewById(ViewIds.recycler_view), "Lena Learner");
        AppDriver.touch(pane.findViewById(ViewIds.sort_button));
        DashTestSupport.dialog();
        Activity_VignettesDashboard turned = AppDriver.turned(vignettes);
        android.app.Dialog shown = DashTestSupport.shownDialog(turned, "dialogVignetteDashboardMember");
        assertTrue(shown.findViewById(ViewIds.nameAscButton).isSelected());
        AppDriver.touch(shown.findViewById(ViewIds.applyButton));
        AppDriver.await(() -> !shown.isShowing());
    }
}
