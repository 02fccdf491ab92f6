package core.schoox.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.goalListing.GoalsTestBase;

/**
 * Awarding a badge to employees. Administration › "Award Badges" (part settings) starts this
 * screen with the intent Activity_AwardBadges builds for a tapped badge (badgeId, type "badge",
 * action "assing").
 */
@RunWith(RobolectricTestRunner.class)
public class AwardBadgeTest extends GoalsTestBase {

    /** assignments-5: holders show "Already Awarded"; a chosen employee gets the badge after "Are you sure?". */
    @Test
    public void aBadgeIsAwardedToTheChosenEmployee() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("badgeId", 55);
        bundle.putString("type", "badge");
        bundle.putString("action", "assing");
        intent.putExtras(bundle);
        home.startActivity(intent);
        Activity_Assignments screen = AppDriver.next(Activity_Assignments.class);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        TextView award = screen.findViewById(ViewIds.next_button);
        assertFalse(award.isEnabled());
        int sam = -1;
        for (int i = 0; i < people.getAdapter().getItemCount(); i++) {
            if (AppDriver.texts(row(people, i)).contains("Lena Learner")) {
                assertTrue(AppDriver.texts(row(people, i)).toString(), AppDriver.texts(row(people, i)).contains("Already Awarded"));
            }
            if (AppDriver.texts(row(people, i)).contains("Sam Seller")) sam = i;
        }
        row(people, sam).performClick();
        AppDriver.settle();
        assertEquals("Award 1 Employee", award.getText().toString());
        award.performClick();
        AppDriver.awaitText(screen, "Are you sure?");
        ((AlertDialog) AppDriver.dialog(screen, "SchooxAlertDialogFragment").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.awaitText(screen, "1 assignments were made.");
        assertEquals(1, AppDriver.server().store().where("assignmentRecords", a -> a.get("type").getAsString().equals("badge")
                && a.get("itemId").getAsString().equals("55") && a.get("userId").getAsString().equals("1003")).size());
    }
}
