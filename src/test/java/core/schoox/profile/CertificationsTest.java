package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.prerequisites.PrerequisitesTest;

/**
 * Part profile, job profile-20: all certificates of one kind, loaded when the caller passes none (the home
 * page's certifications "show more" gives type 0 and an empty list), from mobile/profile.php
 * get_course_certifications.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationsTest {

    @Test
    public void courseCertificatesAreLoadedAndListed() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        home.startActivity(new Intent(home, Activity_Certifications.class).putExtra("userId", 1001L).putExtra("type", 0)
                .putExtra("certifications", new ArrayList<ProfileItem>()));
        Activity_Certifications screen = AppDriver.next(Activity_Certifications.class);
        RecyclerView list = screen.findViewById(ViewIds.certifications_list);
        AppDriver.await(() -> PrerequisitesTest.rowTexts(list).stream().filter(t -> t.contains("Date Earned")).count() == 2);
        List<String> rows = PrerequisitesTest.rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("Safety Basics") && rows.get(0).contains("2026-03-02"));
        assertTrue(rows.toString(), rows.get(1).contains("First Aid Essentials"));
        assertEquals(0, rows.stream().filter(t -> t.contains("Hazard Awareness Path") || t.contains("Forklift")).count());
    }
}
