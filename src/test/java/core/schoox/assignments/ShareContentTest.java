package core.schoox.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;

/** Sharing content, from the options of a resource of the manager's home page ("Share", "Share with group"). */
@RunWith(RobolectricTestRunner.class)
public class ShareContentTest extends AssignmentsTestBase {

    /** The chosen employee gets the content with the message. */
    @Test
    public void contentIsSharedWithAnEmployee() {
        Activity_Assignments screen = fromHomeResource("Store Opening Checklist", ViewIds.share_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        tick(people, "Sam Seller");
        Button next = screen.findViewById(ViewIds.next_button);
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Message");
        ((EditText) screen.findViewById(ViewIds.Id)).setText("Read before your shift");
        assertEquals("Share it to 1 Employee", next.getText().toString());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Are you sure?");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "1 assignments were made.");
        assertEquals(1, AppDriver.server().store().where("assignmentRecords", a -> a.get("type").getAsString().equals("share")
                && a.get("itemId").getAsString().equals(id(screen, "contentId")) && a.get("userId").getAsString().equals("1003")
                && a.get("message").getAsString().equals("Read before your shift")).size());
    }

    /** The manager's groups are listed; Next waits for a group; the share reaches the store and its message shows. */
    @Test
    public void contentIsSharedWithAGroup() {
        Activity_Assignments screen = fromHomeResource("Store Opening Checklist", ViewIds.share_group_row);
        AppDriver.settle();
        RecyclerView groups = AppDriver.find(screen.getSupportFragmentManager().findFragmentByTag("groups").getView(), RecyclerView.class);
        awaitRows(groups, 2);
        Button next = screen.findViewById(ViewIds.next_button);
        assertFalse(next.isEnabled());
        tick(groups, "Store Leaders");
        assertTrue(next.isEnabled());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Message");
        assertEquals("Share", next.getText().toString());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Are you sure?");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "The content was shared with 1 group.");
        assertEquals(1, AppDriver.server().store().where("assignmentRecords", a -> a.get("type").getAsString().equals("shareGroup")
                && a.get("itemId").getAsString().equals(id(screen, "contentId")) && a.get("groupId").getAsString().equals("301")).size());
    }

    /** With more groups than a page, the next page comes below the first as the list is scrolled to its end: every group is listed. */
    @Test
    public void theNextPageOfGroupsComesBelowTheFirst() {
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        for (int i = 1; i <= 12; i++) {
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            members.add("1002");
            AppDriver.server().store().add("groups", standin.StandIn.json("id", 900 + i, "academyId", 8723, "title", "Extra Group " + i,
                    "ownerId", "1002", "members", members, "image", ""));
        }
        // the steps of fromHomeResource, on the home page that the manager already has
        AppDriver.awaitText(home, "Store Opening Checklist");
        android.view.View card = core.schoox.StartShellTest.withText(home.getWindow().getDecorView(), "Store Opening Checklist");
        while (card.findViewById(ViewIds.downloadContainer) == null) card = (android.view.View) card.getParent();
        AppDriver.touch(card.findViewById(ViewIds.downloadContainer));
        AppDriver.frames();
        AppDriver.touch(AppDriver.dialog(home, "dialogElementTag").getView().findViewById(ViewIds.share_group_row));
        Activity_Assignments screen = AppDriver.next(Activity_Assignments.class);
        AppDriver.settle();
        RecyclerView groups = AppDriver.find(screen.getSupportFragmentManager().findFragmentByTag("groups").getView(), RecyclerView.class);
        awaitRows(groups, 1);
        groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
        // the manager's 3 groups and the 12 extra ones, over two pages of 10
        AppDriver.await(() -> groups.getAdapter().getItemCount() == 15);
        assertTrue(AppDriver.texts(AppDriver.row(groups, "Store Leaders")).contains("Store Leaders"));
        assertTrue(AppDriver.texts(AppDriver.row(groups, "Extra Group 12")).contains("Extra Group 12"));
    }

    /** The message step, open when the phone turns, is rebuilt without a crash. */
    @Test
    public void messageStepTurnedComesBack() {
        Activity_Assignments screen = toMessageWithSam();
        Activity_Assignments turned = AppDriver.turned(screen);
        AppDriver.settle();
        assertTrue(turned.findViewById(ViewIds.next_button).isShown());
    }

    /** Back from the message step after the phone turned, a second employee ticked is counted with the first. */
    @Test
    public void employeeTickedAfterTurnAndBackIsCounted() {
        Activity_Assignments turned = AppDriver.turned(toMessageWithSam());
        AppDriver.settle();
        turned.onBackPressed();
        AppDriver.settle();
        tick(turned.findViewById(ViewIds.rv), "Lena Learner");
        Button next = turned.findViewById(ViewIds.next_button);
        AppDriver.touch(next);
        AppDriver.awaitText(turned, "Message");
        assertEquals("Share it to 2 Employees", next.getText().toString());
    }

    /** Back from the group share's message step after the phone turned, a second group ticked is shared with the first. */
    @Test
    public void groupTickedAfterTurnAndBackIsShared() {
        Activity_Assignments screen = fromHomeResource("Store Opening Checklist", ViewIds.share_group_row);
        AppDriver.settle();
        RecyclerView groups = AppDriver.find(screen.getSupportFragmentManager().findFragmentByTag("groups").getView(), RecyclerView.class);
        awaitRows(groups, 2);
        tick(groups, "Store Leaders");
        AppDriver.touch(screen.findViewById(ViewIds.next_button));
        AppDriver.awaitText(screen, "Message");
        Activity_Assignments turned = AppDriver.turned(screen);
        AppDriver.settle();
        turned.onBackPressed();
        AppDriver.settle();
        tick(AppDriver.find(turned.findViewById(ViewIds.fragment_container), RecyclerView.class), "New Hires 2026");
        AppDriver.touch(turned.findViewById(ViewIds.next_button));
        AppDriver.awaitText(turned, "Message");
        AppDriver.touch(turned.findViewById(ViewIds.next_button));
        AppDriver.awaitText(turned, "Are you sure?");
        ok(turned, "SchooxAlertDialogFragment");
        AppDriver.awaitText(turned, "The content was shared with 2 groups.");
    }

    /** The share's employees list with Sam Seller ticked, then Next to the message step. */
    private static Activity_Assignments toMessageWithSam() {
        Activity_Assignments screen = fromHomeResource("Store Opening Checklist", ViewIds.share_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        tick(people, "Sam Seller");
        AppDriver.touch(screen.findViewById(ViewIds.next_button));
        AppDriver.awaitText(screen, "Message");
        return screen;
    }
}
