package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.prerequisites.PrerequisitesTest;
import core.schoox.utils.StorageUploadTest;

/**
 * Part profile, jobs profile-20 and profile-21: all certificates of one kind, loaded when the caller passes none
 * (the home page's certifications "show more" gives type 0 and an empty list), from mobile/profile.php
 * get_course_certifications; a row's certificate file is downloaded through the DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationsTest {

    static RecyclerView courseCertificates(Activity_Certifications[] screen) {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        home.startActivity(new Intent(home, Activity_Certifications.class).putExtra("userId", 1001L).putExtra("type", 0)
                .putExtra("certifications", new ArrayList<ProfileItem>()));
        screen[0] = AppDriver.next(Activity_Certifications.class);
        return screen[0].findViewById(ViewIds.certifications_list);
    }

    @Test
    public void courseCertificatesAreLoadedAndListed() {
        RecyclerView list = courseCertificates(new Activity_Certifications[1]);
        AppDriver.await(() -> PrerequisitesTest.rowTexts(list).stream().filter(t -> t.contains("Date Earned")).count() == 2);
        List<String> rows = PrerequisitesTest.rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("Safety Basics") && rows.get(0).contains("2026-03-02"));
        assertTrue(rows.toString(), rows.get(1).contains("First Aid Essentials"));
        assertEquals(0, rows.stream().filter(t -> t.contains("Hazard Awareness Path") || t.contains("Forklift")).count());
    }

    @Test
    public void certificateFileIsDownloaded() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Certifications[] screen = new Activity_Certifications[1];
        RecyclerView list = courseCertificates(screen);
        AppDriver.await(() -> list.getAdapter().getItemCount() >= 2 && PrerequisitesTest.rowTexts(list).get(0).contains("Safety Basics"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.rows(list).get(0).performClick();
        AppDriver.awaitText(screen[0], "Download started...");
        DownloadManager downloads = (DownloadManager) screen[0].getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1));
        assertEquals(AppDriver.server().baseUrl() + "certificates/8001.pdf", request.getUri().toString());

        screen[0].sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppDriver.awaitText(screen[0], "Download finished");
    }
}
