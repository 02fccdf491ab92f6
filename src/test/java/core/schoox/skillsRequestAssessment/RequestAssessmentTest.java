/*
 * Opens "Request Assessment" from the admin menu and finds Marco's row in the member picker by its
 * text. It opens the request form for him, types a frequency and saves. It then checks that the
 * test server stored a request with that frequency under his user id.
 */
package core.schoox.skillsRequestAssessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.skillsRequestAssessment.selectMember.Activity_SelectMember;
import core.schoox.skillsUserPerformance.SkillsTestBase;

/** Administration › Metrics › "Request Assessment": the member picker, then the request's form. */
@RunWith(RobolectricTestRunner.class)
public class RequestAssessmentTest extends SkillsTestBase {

    /** A member is picked and a request with its frequency is saved for them. */
    @Test
    public void aRequestIsSavedForThePickedMember() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        openAdmin(home, "Request Assessment");
        Activity_SelectMember picker = AppDriver.next(Activity_SelectMember.class);
        AppDriver.awaitText(picker, "Marco Manager");
        assertTrue(AppDriver.shows(picker, "Request Assessment"));
        ListView list = picker.findViewById(ViewIds.list);
        // The scan below needs every row laid out, so it waits for more than one row instead of
        // stopping at the first text that appears.
        AppDriver.await(() -> list.getChildCount() > 1);
        int marco = -1;
        // Keeps the index of the last row whose texts mention "Marco", and the form opened from
        // that row must show "Marco Manager".
        for (int i = 0; i < list.getChildCount(); i++) if (AppDriver.texts(list.getChildAt(i)).toString().contains("Marco")) marco = i;
        AppDriver.touch(list.getChildAt(marco));
        Activity_RequestAssessment form = AppDriver.next(Activity_RequestAssessment.class);
        AppDriver.awaitText(form, "Marco Manager");
        // The test takes the first EditText found in the form as the frequency field.
        android.widget.EditText frequency = AppDriver.find(form.getWindow().getDecorView(), android.widget.EditText.class);
        frequency.setText("60");
        tap(form, "Save");
        AppDriver.await(form::isFinishing);
        // The stored request is matched by userId "1002", the id of the member picked above, and
        // its frequency must be the 60 typed in.
        com.google.gson.JsonObject stored = AppDriver.server().store().find("skillRequests", "userId", "1002");
        assertEquals(60, stored.get("frequency").getAsInt());
    }
}
