package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.my_certificates.Activity_MyCertificates;
import core.schoox.prerequisites.PrerequisitesTest;
import core.schoox.utils.StorageUploadTest;

/**
 * My Certificates' "View More" of the course certificates opens all of
 * them, the first ones handed on by My Certificates, the rest paged on from mobile/profile.php
 * get_course_certifications, one collection; a row's certificate file is downloaded through the DownloadManager.
 * External Certifications' add button shows a plus and opens the add form.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationsTest {

    public static RecyclerView courseCertificates(Activity_Certifications[] screen) {
        screen[0] = certifications(ViewIds.courseSection);
        return screen[0].findViewById(ViewIds.certifications_list);
    }

    /** The learner's list of one kind of certificates, opened by the "View More" of its section (its id) on My Certificates. */
    static Activity_Certifications certifications(int section) {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Certificates");
        Activity_MyCertificates mine = AppDriver.next(Activity_MyCertificates.class);
        AppDriver.awaitText(mine, "View More");
        AppDriver.touch(mine.findViewById(section), "View More");
        // as on a phone, the screen gets a copy of the extras (parcelled), not My Certificates' own list
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        asked.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        asked.replaceExtras(Intent.CREATOR.createFromParcel(parcel).getExtras());
        parcel.recycle();
        return AppDriver.next(Activity_Certifications.class);
    }

    @Test
    public void courseCertificatesAreLoadedAndListed() {
        RecyclerView list = courseCertificates(new Activity_Certifications[1]);
        AppDriver.await(() -> PrerequisitesTest.rowTexts(list).stream().filter(t -> t.contains("Date Earned")).count() == 5);
        List<String> rows = PrerequisitesTest.rowTexts(list);
        assertEquals(rows.toString(), 5, rows.size());
        // a line of 1 dp parts the rows
        assertEquals(AppDriver.dp(1), list.findViewHolderForAdapterPosition(1).itemView.getTop() - list.findViewHolderForAdapterPosition(0).itemView.getBottom());
        // a course's certificate is named by its course (Customer Service 101, Safety Basics, Cash Handling)
        String[] names = {"Store Safety Basics", "Customer Service 101", "Safety Basics", "First Aid Essentials", "Cash Handling"};
        for (int i = 0; i < names.length; i++) assertTrue(rows.toString(), rows.get(i).startsWith(names[i] + " | "));
        assertTrue(rows.toString(), rows.get(3).contains("May 18, 2026") && !rows.get(3).contains("c8"));
        assertEquals(0, rows.stream().filter(t -> t.contains("Hazard Awareness Path") || t.contains("Leading Teams")).count());
    }

    @Test
    public void externalCertificationsAddButtonShowsAPlusAndOpensTheForm() {
        Activity_Certifications screen = certifications(ViewIds.externalSection);
        AppDriver.awaitText(screen, "External Certifications");
        // the add button shows a plus apart from its disc, as the library's
        android.view.View add = screen.findViewById(ViewIds.add_certificate_fab);
        assertTrue(core.schoox.wall.WallTest.apart(add));
        assertEquals("plus", core.schoox.content_library.LibraryTest.sign(add));
        AppDriver.touch(add);
        AppDriver.next(core.schoox.credits.add.Activity_AddExternalCreditsCertificates.class);
    }

    @Test
    public void certificateFileIsDownloaded() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Certifications[] screen = new Activity_Certifications[1];
        RecyclerView list = courseCertificates(screen);
        AppDriver.await(() -> PrerequisitesTest.rowTexts(list).stream().anyMatch(t -> t.startsWith("First Aid Essentials")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.touch(AppDriver.row(list, "First Aid Essentials"));
        AppDriver.awaitText(screen[0], "Download started...");
        DownloadManager downloads = (DownloadManager) screen[0].getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1));
        assertEquals(AppDriver.server().baseUrl() + "certificates/c8.pdf", request.getUri().toString());

        screen[0].sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppDriver.awaitText(screen[0], "Download finished");
    }
}
