/*
 * Covers the "Track Requests" screen, which lists the academy's assessment requests in a list view
 * and a by-date group view. Every test opens it through open(admin), which first sets
 * trackRequestsAsAdmin on the manager's admin menu in the test server's store. With the flag on, a
 * row's edit button opens the request form, and saving writes the new frequency back to the store.
 * With the flag off, tapping a request opens its members and then a member's request list, already
 * on the request's metrics.
 */
package core.schoox.skillsTrackRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.StartShellTest;
import core.schoox.ViewIds;
import core.schoox.skillsManualAssessment.Activity_ManualAssessmentList;
import core.schoox.skillsUserPerformance.SkillsTestBase;

/**
 * Administration › Metrics › "Track Requests": the academy's assessment requests; admins (the menu's
 * trackRequestsAsAdmin) change them, others assess the members of one.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRequestsTest extends SkillsTestBase {

    /**
     * The flag is set in the stored admin menu before openAdmin, so it is already in place when
     * the screen opens.
     */
    private static Activity_TrackRequests open(boolean admin) {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.server().store().find("adminMenus", "role", "manager").getAsJsonObject("adminMenuData").addProperty("trackRequestsAsAdmin", admin);
        openAdmin(home, "Track Requests");
        return AppDriver.next(Activity_TrackRequests.class);
    }

    /** The list view shows the academy's assessment requests with their members. */
    @Test
    public void requestsAreListed() {
        Activity_TrackRequests screen = open(true);
        AppDriver.awaitText(screen, "Lena");
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        // The test data holds three requests, so the adapter must hold all three, Lena's and Sam's
        // among them.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).toString(), AppDriver.shows(screen, "Sam"));
    }

    /** The group view lists the requests' dates; a date opens the requests of that day. */
    @Test
    public void theGroupViewListsDatesAndADateOpensItsRequests() {
        Activity_TrackRequests screen = open(true);
        // Switching the tab to "Group View" does not show the group list by itself, so frames()
        // runs before the fragments are searched.
        AppDriver.touch(AppDriver.find(screen.getWindow().getDecorView(), com.google.android.material.tabs.TabLayout.class), "Group View");
        AppDriver.frames();
        TrackRequestListFragment groups = null;
        // Keeps the last TrackRequestListFragment the fragment manager holds, and the rows are
        // then read from that fragment's own view.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrackRequestListFragment) groups = (TrackRequestListFragment) f;
        }
        RecyclerView list = groups.getView().findViewById(ViewIds.recycler_view);
        awaitRows(list, 3);
        // The group rows are exactly the three request dates, in this order.
        assertEquals("[15 March 2026, 01 April 2026, 10 May 2026]", StartShellTest.rowTexts(list).toString());
        touchRow(list, "01 April 2026");
        Activity_TrackRequestsList day = AppDriver.next(Activity_TrackRequestsList.class);
        AppDriver.awaitText(day, "Lena");
        // Only Lena's request falls on the tapped date, so the day's list has one row and Sam does
        // not appear.
        assertEquals(1, ((RecyclerView) day.findViewById(ViewIds.recycler_view)).getAdapter().getItemCount());
        assertFalse(AppDriver.shows(day, "Sam"));
    }

    /** An admin opens a request from its row's edit button, changes its frequency and saves; the list reloads it. */
    @Test
    public void anAdminChangesARequestsFrequency() {
        Activity_TrackRequests screen = open(true);
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        awaitRows(list, 3);
        // The edit button is looked up inside Lena's row, and a non-null drawable shows the button
        // has an icon.
        android.widget.ImageButton edit = AppDriver.row(list, "Lena").findViewById(ViewIds.action_button);
        assertNotNull(edit.getDrawable());
        AppDriver.touch(edit);
        core.schoox.skillsRequestAssessment.Activity_RequestAssessment form =
                AppDriver.next(core.schoox.skillsRequestAssessment.Activity_RequestAssessment.class);
        // The form opens filled from the request, with its date and the stored frequency of 90.
        AppDriver.awaitText(form, "01 April 2026");
        android.widget.EditText frequency = AppDriver.find(form.getWindow().getDecorView(), android.widget.EditText.class);
        assertEquals("90", frequency.getText().toString());
        frequency.setText("45");
        tap(form, "Save");
        AppDriver.await(form::isFinishing);
        // The request is found by id after saving; the frequency must now be 45 and the date
        // unchanged.
        com.google.gson.JsonObject stored = AppDriver.server().store().find("skillRequests", "id", "901");
        assertEquals(45, stored.get("frequency").getAsInt());
        assertEquals("01 April 2026", stored.get("date").getAsString());
    }

    /** A manager who is not the requests' admin taps a request: its member, with its state, opens on the request's metrics. */
    @Test
    public void aNonAdminOpensARequestsMemberOnItsMetrics() {
        // With the admin flag off, tapping a request opens its member picker instead of the edit
        // form.
        Activity_TrackRequests screen = open(false);
        AppDriver.awaitText(screen, "Request Apr 1, 2026");
        tap(screen, "Request Apr 1, 2026");
        core.schoox.skillsTrackRequest.selectMember.Activity_SelectMember members =
                AppDriver.next(core.schoox.skillsTrackRequest.selectMember.Activity_SelectMember.class);
        AppDriver.awaitText(members, "Lena Learner");
        // Lena's row shows the request's states, and Sam, who is not in this request, is absent.
        assertTrue(AppDriver.shows(members, "Incomplete") && AppDriver.shows(members, "Pending"));
        assertFalse(AppDriver.shows(members, "Sam Seller"));
        tap(members, "Lena Learner");
        Activity_ManualAssessmentList request = AppDriver.next(Activity_ManualAssessmentList.class);
        // The member's list opens straight onto the request's metrics and date, with no tap needed
        // to expand the request.
        AppDriver.awaitText(request, "Assess via required metrics");
        AppDriver.awaitText(request, "Product Knowledge");
        assertTrue(AppDriver.shows(request, "Request 2026-04-01") && AppDriver.shows(request, "Customer Greeting"));
    }
}
