/*
 * Takes the manager from Administration's "Award Badges" entry to the badge list, then into the
 * assignment screen for one badge. The test checks the screen's gating and labels, confirms the
 * award and looks up the single matching record in the server's store.
 */
package core.schoox.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.award_badges.Activity_AwardBadges;

/** Awarding a badge to employees: Administration › "Award Badges", then a tap on the badge. */
@RunWith(RobolectricTestRunner.class)
public class AwardBadgeTest extends AssignmentsTestBase {

    /** Holders show "Already Awarded"; a chosen employee gets the badge after "Are you sure?". */
    @Test
    public void aBadgeIsAwardedToTheChosenEmployee() {
        openAdmin(AppDriver.home(AppDriver.MANAGER), "Award Badges");
        Activity_AwardBadges badges = AppDriver.next(Activity_AwardBadges.class);
        AppDriver.awaitText(badges, "Fast Learner");
        touchRow(badges.findViewById(ViewIds.badgesList), "Fast Learner");
        Activity_Assignments screen = AppDriver.next(Activity_Assignments.class);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        TextView award = screen.findViewById(ViewIds.next_button);
        // Award stays disabled until an employee is ticked.
        assertFalse(award.isEnabled());
        assertTrue(AppDriver.texts(row(people, position(people, "Lena Learner"))).contains("Already Awarded"));
        tick(people, "Sam Seller");
        assertEquals("Award 1 Employee", award.getText().toString());
        AppDriver.touch(award);
        AppDriver.awaitText(screen, "Are you sure?");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "1 assignments were made.");
        // The badge id comes from the intent extra the badge list put on the screen, read through
        // id(). User 1003 is the id expected for the ticked Sam Seller.
        assertEquals(1, AppDriver.server().store().where("assignmentRecords", a -> a.get("type").getAsString().equals("badge")
                && a.get("itemId").getAsString().equals(id(screen, "badgeId")) && a.get("userId").getAsString().equals("1003")).size());
    }
}
