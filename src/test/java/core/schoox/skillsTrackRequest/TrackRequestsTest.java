package core.schoox.skillsTrackRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.goalListing.GoalsTestBase;

/**
 * Administration › "Track Requests": the admin menu's row starts the screen with the intent
 * AdminMenuFragment.openTrackRequests builds (academyId long, isADMIN from the menu's permissions).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRequestsTest extends GoalsTestBase {

    /** skills-12: the list view shows the academy's assessment requests with their members. */
    @Test
    public void requestsAreListed() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_TrackRequests.class);
        intent.putExtra("academyId", (long) 8723);
        intent.putExtra("isADMIN", true);
        home.startActivity(intent);
        Activity_TrackRequests screen = AppDriver.next(Activity_TrackRequests.class);
        AppDriver.awaitText(screen, "Lena");
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).toString(), AppDriver.shows(screen, "Sam"));
    }

    /** skills-14: an admin opens a request from its row's button, changes its frequency and saves; the list reloads it. */
    @Test
    public void anAdminChangesARequestsFrequency() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_TrackRequests.class);
        intent.putExtra("academyId", (long) 8723);
        intent.putExtra("isADMIN", true);
        home.startActivity(intent);
        Activity_TrackRequests screen = AppDriver.next(Activity_TrackRequests.class);
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        awaitRows(list, 3);
        int lena = -1;
        for (int i = 0; i < 3; i++) if (AppDriver.texts(row(list, i)).toString().contains("Lena")) lena = i;
        row(list, lena).findViewById(ViewIds.action_button).performClick();
        core.schoox.skillsRequestAssessment.Activity_RequestAssessment form =
                AppDriver.next(core.schoox.skillsRequestAssessment.Activity_RequestAssessment.class);
        AppDriver.awaitText(form, "01 April 2026");
        android.widget.EditText frequency = findEditText(form.getWindow().getDecorView());
        assertEquals("90", frequency.getText().toString());
        frequency.setText("45");
        find(form.getWindow().getDecorView(), "Save").performClick();
        AppDriver.await(form::isFinishing);
        com.google.gson.JsonObject stored = AppDriver.server().store().find("skillRequests", "id", "901");
        assertEquals(45, stored.get("frequency").getAsInt());
        assertEquals("01 April 2026", stored.get("date").getAsString());
    }

    private static android.widget.EditText findEditText(android.view.View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
