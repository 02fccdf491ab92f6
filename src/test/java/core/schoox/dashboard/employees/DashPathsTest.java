package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboard;
import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboardMembersListing;
import core.schoox.dashboard.employees.member.career_path.Activity_MemberDashboardCareerPath;
import core.schoox.dashboard.employees.member.job_training.Activity_MemberDashboardJobTraining;

/** The on-the-job-training and careers dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashPathsTest {

    /** The On the Job Training card of the reporting home, once its list has come. */
    private static Activity_JobTrainingDashboard trainings() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.job_training_layout));
        Activity_JobTrainingDashboard ojt = AppDriver.next(Activity_JobTrainingDashboard.class);
        AppDriver.awaitText(ojt, DashTestSupport.title("ojtTrainings", 901));
        return ojt;
    }

    /** How many trainings (data: ojtTrainings) are active. */
    private static int active() {
        return AppDriver.server().store().where("ojtTrainings", t -> !t.has("archived")).size();
    }

    /** The careers "View more" of the reporting home, once its list has come. */
    private static Activity_CareerPathsDashboard careers() {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.careers_view_more_layout));
        Activity_CareerPathsDashboard careers = AppDriver.next(Activity_CareerPathsDashboard.class);
        AppDriver.awaitText(careers, names().get(0));
        return careers;
    }

    /** The names of the academy's careers (data: careerJobs), sorted. */
    private static java.util.List<String> names() {
        return AppDriver.server().store().where("careerJobs", c -> c.get("academyId").getAsInt() == 8723).stream()
                .map(c -> c.get("name").getAsString()).sorted().collect(java.util.stream.Collectors.toList());
    }

    /** The texts of the first row of a list. */
    private static String first(RecyclerView list) {
        return String.join(" | ", AppDriver.texts(AppDriver.rows(list).get(0)));
    }

    /** The last file the app handed to the DownloadManager. */
    private static Uri lastDownload(Context context) {
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        AppDriver.await(() -> downloads.getRequestCount() > 0);
        return Shadows.shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri();
    }

    /** The card lists the trainings (data: ojtTrainings); a row shows its trainees; a trainee opens their job training. */
    @Test
    public void trainingsDashboardAndTrainees() {
        Activity_JobTrainingDashboard ojt = trainings();
        assertEquals(active(), DashTestSupport.rows(ojt, ViewIds.recycler_view));

        String cashDesk = DashTestSupport.title("ojtTrainings", 901);
        DashTestSupport.tapRow(ojt, cashDesk);
        AppDriver.awaitText(ojt, "Lena Learner");
        assertTrue(AppDriver.shows(ojt, "Tasks: 3"));
        // her open tasks of three (data: ojtTaskProgress): she signed one off, the trainer none; her row is as high as what it shows, not the list
        android.view.View lena = DashTestSupport.row(ojt, "Lena Learner");
        assertTrue(AppDriver.texts(lena).toString(), AppDriver.texts(lena).contains("2/3") && AppDriver.texts(lena).contains("3/3"));
        org.junit.Assert.assertNotEquals(((android.view.View) lena.getParent()).getHeight(), lena.getHeight());
        // her picture, which opens her profile, is 40 dp
        assertEquals(AppDriver.dp(40), lena.findViewById(ViewIds.item_avatar).getWidth());
        assertTrue(DashTestSupport.row(ojt, "Sam Seller") != null);

        DashTestSupport.tapRow(ojt, "Lena Learner");
        Activity_MemberDashboardJobTraining member = AppDriver.next(Activity_MemberDashboardJobTraining.class);
        assertEquals(1001L, member.getIntent().getLongExtra("memberId", 0));
        AppDriver.awaitText(member, cashDesk);
    }

    /** A training of the home page's block opens its trainees on a screen of its own. */
    @Test
    public void homePageTrainingOpensItsTrainees() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        DashTestSupport.tapRow(home, "Register Training");
        Activity_JobTrainingDashboardMembersListing members = AppDriver.next(Activity_JobTrainingDashboardMembersListing.class);
        AppDriver.awaitText(members, "No employees found");
        assertTrue(AppDriver.shows(members, "Register Training"));
        AppDriver.awaitText(members, "Tasks: 4");
    }

    /** 1-3 letters send nothing; a longer search and the status filter reload the list. */
    @Test
    public void searchAndFilterTrainings() {
        Activity_JobTrainingDashboard ojt = trainings();
        android.widget.EditText search = ojt.findViewById(ViewIds.search_field);
        DashTestSupport.typeAndPause(search, "Sto", 2000);
        assertEquals(active(), DashTestSupport.rows(ojt, ViewIds.recycler_view));

        DashTestSupport.typeAndPause(search, "Store", 2000);
        AppDriver.await(() -> !AppDriver.shows(ojt, DashTestSupport.title("ojtTrainings", 901)));
        assertEquals(1, DashTestSupport.rows(ojt, ViewIds.recycler_view));
        assertTrue(AppDriver.shows(ojt, DashTestSupport.title("ojtTrainings", 904)));

        DashTestSupport.typeAndPause(search, "", 2000);
        AppDriver.touch(ojt.findViewById(ViewIds.sort_button));
        AppDriver.settle();
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.completedOptionLabel));
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.applyButton));
        AppDriver.awaitText(ojt, "Old Price Checks");
        assertEquals(1, DashTestSupport.rows(ojt, ViewIds.recycler_view));
    }

    /** The report asks for the storage permission, then downloads the trainings' report. */
    @Test
    public void trainingsReport() throws Exception {
        Activity_JobTrainingDashboard ojt = trainings();
        // the toolbar's download shows a shape, not a square
        assertTrue(core.schoox.wall.WallTest.apart(ojt.findViewById(ViewIds.action_download)));
        DashTestSupport.tapMenuItem(ojt, ViewIds.action_download);
        AppDriver.settle();
        assertEquals(1, Shadows.shadowOf(ojt).getLastRequestedPermission().requestCode);

        Shadows.shadowOf(ojt.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ojt.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.awaitText(ojt, "The report is on the way! Please check your downloads");
        Uri report = lastDownload(ojt);
        assertEquals("getAcademyTrainings", report.getQueryParameter("action"));
        assertEquals("3", report.getQueryParameter("membersType"));
        // the file the phone keeps: a spreadsheet of the trainings that the list shows, the active ones
        String sheet = DashTestSupport.spreadsheet(ojt);
        for (com.google.gson.JsonObject t : AppDriver.server().store().where("ojtTrainings", t -> true)) {
            assertEquals(t.get("title").getAsString(), !t.has("archived"), sheet.contains(t.get("title").getAsString()));
        }
    }

    /** With a training open, the download sheet sends its signatures and downloads its home assignments. */
    @Test
    public void signaturesAndHomeAssignments() throws Exception {
        Activity_JobTrainingDashboard ojt = trainings();
        DashTestSupport.tapRow(ojt, DashTestSupport.title("ojtTrainings", 902));
        AppDriver.awaitText(ojt, "Lena Learner");

        DashTestSupport.tapMenuItem(ojt, ViewIds.action_download);
        // the download sheet's options, each with its icon beside it
        core.schoox.wall.WallTest.iconsBeside(DashTestSupport.dialog());
        DashTestSupport.tapDialogRow("Download all Signatures");
        DashTestSupport.confirm();
        AppDriver.awaitText(ojt, "The signatures are on the way! Please check your email");
        assertEquals(1, AppDriver.server().store().where("dashboardExports",
                e -> e.get("action").getAsString().equals("bulkDownloadSignatures") && e.get("jid").getAsString().equals("902")).size());

        DashTestSupport.tapMenuItem(ojt, ViewIds.action_download);
        DashTestSupport.tapDialogRow("Download all Home Assignments");
        DashTestSupport.confirm();
        Uri zip = lastDownload(ojt);
        assertEquals("bulkDownloadHomeAssignments", zip.getQueryParameter("action"));
        assertEquals("902", zip.getQueryParameter("jid"));
        // the zip the phone keeps holds the training's one home assignment, Sam's stored file (data: ojtTaskProgress, storageFiles)
        java.util.Map<String, String> files = DashTestSupport.downloaded(ojt);
        assertEquals(java.util.Set.of("Sam Seller/Label the shelves/aisle3-labels.pdf"), files.keySet());
        assertTrue(files.get("Sam Seller/Label the shelves/aisle3-labels.pdf").contains("Label plan of aisle 3"));
    }

    /**
     * The careers list (data: careerJobs); a career shows the employees on its path
     * (Lena and Sam hold the job); an employee opens their career path.
     */
    @Test
    public void careersDashboardAndEmployees() {
        Activity_CareerPathsDashboard careers = careers();
        assertEquals(names().size(), DashTestSupport.rows(careers, ViewIds.list));

        DashTestSupport.tapRow(careers, DashTestSupport.title("careerJobs", 701));
        AppDriver.awaitText(careers, "Lena Learner");
        assertTrue(DashTestSupport.row(careers, "Sam Seller") != null);

        DashTestSupport.tapRow(careers, "Lena Learner");
        Activity_MemberDashboardCareerPath path = AppDriver.next(Activity_MemberDashboardCareerPath.class);
        assertEquals(701, path.getIntent().getIntExtra("jobId", 0));
        AppDriver.awaitText(path, DashTestSupport.title("courses", 501) + "  100%");
    }

    /**
     * The careers list comes sorted by name; its sort sheet, whose sort rows the code hides, offers OK alone,
     * which keeps that order; a search on the phone narrows the list.
     */
    @Test
    public void sortAndSearchCareers() {
        Activity_CareerPathsDashboard careers = careers();
        RecyclerView list = careers.findViewById(ViewIds.list);
        java.util.List<String> names = names();
        assertTrue(first(list).startsWith(names.get(0)));
        AppDriver.touch(careers.findViewById(ViewIds.filter_button));
        android.app.Dialog sheet = DashTestSupport.dialog();
        assertEquals(java.util.List.of("OK"), AppDriver.texts(sheet.getWindow().getDecorView()));
        AppDriver.touch(sheet.getWindow().getDecorView(), "OK");
        AppDriver.await(() -> !sheet.isShowing() && first(list).startsWith(names.get(0)));

        ((android.widget.EditText) careers.findViewById(ViewIds.search)).setText("lead");
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(first(list).startsWith(DashTestSupport.title("careerJobs", 702)));
    }

    /** A career's employees are sorted and searched by the stand-in. */
    @Test
    public void sortAndSearchCareerEmployees() {
        Activity_CareerPathsDashboard careers = careers();
        DashTestSupport.tapRow(careers, DashTestSupport.title("careerJobs", 701));
        AppDriver.awaitText(careers, "Lena Learner");

        AppDriver.touch(careers.findViewById(ViewIds.sort_button));
        AppDriver.settle();
        // the career's groups (after "All Groups") and languages
        assertEquals(3, ((RecyclerView) DashTestSupport.dialog().findViewById(ViewIds.group_picker_recycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) DashTestSupport.dialog().findViewById(ViewIds.language_picker_recycler)).getAdapter().getItemCount());
        DashTestSupport.sheetLabel(DashTestSupport.dialog(), "Metric Strength");
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.button_assest_type_asc_progress));
        AppDriver.touch(DashTestSupport.dialog().findViewById(ViewIds.button_apply_filter));
        AppDriver.settle();
        RecyclerView members = careers.findViewById(ViewIds.members_list);
        // Sam has done half the path's courses, Lena more
        AppDriver.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0 && first(members).contains("Sam"));

        DashTestSupport.typeAndPause(careers.findViewById(ViewIds.search_input), "Lena", 2000);
        AppDriver.await(() -> !AppDriver.shows(careers, "Sam Seller"));
        assertTrue(AppDriver.shows(careers, "Lena Learner"));
    }
}
