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
}
