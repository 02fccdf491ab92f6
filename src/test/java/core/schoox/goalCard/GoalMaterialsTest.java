package core.schoox.goalCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.goalListing.GoalsTestBase;

/** A goal's files, links and courses, from its About tab. */
@RunWith(RobolectricTestRunner.class)
public class GoalMaterialsTest extends GoalsTestBase {

    private static JsonArray stored(String kind) {
        return AppDriver.server().store().find("goalList", "id", "501").getAsJsonArray(kind);
    }

    private static Activity_EditGoalMaterials openMaterials(int actionButton) {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, "Sales plan.pdf");
        card.findViewById(actionButton).performClick();
        return AppDriver.next(Activity_EditGoalMaterials.class);
    }

    /** The app's message bar keeps its shown and queued messages in static fields; ones left by earlier tests' screens would hold the new one back. */
    private static void clearShownMessages() {
        try {
            java.lang.reflect.Field current = core.schoox.utils.ActivityTracker.class.getDeclaredField("current");
            current.setAccessible(true);
            current.set(null, null);
            java.lang.reflect.Field queue = core.schoox.utils.ActivityTracker.class.getDeclaredField("queue");
            queue.setAccessible(true);
            ((java.util.Collection<?>) queue.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** goals-18: "View More" of the files lists every file of the goal. */
    @Test
    public void filesAreListed() {
        Activity_EditGoalMaterials files = openMaterials(ViewIds.filesActionButton);
        RecyclerView list = files.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        assertTrue(AppDriver.texts(row(list, 0)).contains("Sales plan.pdf"));
        assertTrue(AppDriver.texts(row(list, 1)).contains("Targets.xlsx"));
    }

    /** goals-20: a new link is added and stored; one already there is refused with the code's message. */
    @Test
    public void addingALinkStoresItAndRefusesADuplicate() {
        Activity_EditGoalMaterials links = openMaterials(ViewIds.linksActionButton);
        RecyclerView list = links.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        links.findViewById(ViewIds.add_button).performClick();
        AppDriver.settle();
        AlertDialog dialog = (AlertDialog) AppDriver.dialog(links, AddLinkDialog.TAG).getDialog();
        EditText input = dialog.findViewById(ViewIds.etLink);
        input.setText("htt");
        assertFalse(dialog.findViewById(ViewIds.btnFetch).isEnabled());
        input.setText("https://example.com/pricing");
        dialog.findViewById(ViewIds.btnFetch).performClick();
        AppDriver.settle();
        awaitRows(list, 3);
        assertTrue(AppDriver.texts(row(list, 2)).contains("https://example.com/pricing"));
        assertEquals(3, stored("links").size());

        links.findViewById(ViewIds.add_button).performClick();
        AppDriver.settle();
        dialog = (AlertDialog) AppDriver.dialog(links, AddLinkDialog.TAG).getDialog();
        ((EditText) dialog.findViewById(ViewIds.etLink)).setText("https://example.com/sales-tips");
        clearShownMessages();
        dialog.findViewById(ViewIds.btnFetch).performClick();
        AppDriver.awaitText(links, "Link already exists");
        assertEquals(3, stored("links").size());
    }

    /** goals-21: removing a link asks first, then removes it from the goal. */
    @Test
    public void removingALinkDeletesIt() {
        Activity_EditGoalMaterials links = openMaterials(ViewIds.linksActionButton);
        RecyclerView list = links.findViewById(ViewIds.recycler_view);
        row(list, 0).findViewById(ViewIds.ivRemoveLink).performClick();
        AppDriver.awaitText(links, "Are you sure? The link will be deleted.");
        ((AlertDialog) AppDriver.dialog(links, "deleteLink").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, stored("links").size());
        assertEquals("https://example.com/crm-guide", stored("links").get(0).getAsJsonObject().get("link").getAsString());
    }

    /** goals-22: the courses list shows the goal's courses and a row opens that course's card. */
    @Test
    public void coursesAreListedAndOpenACourseCard() {
        Activity_EditGoalMaterials courses = openMaterials(ViewIds.coursesActionButton);
        RecyclerView list = courses.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        assertTrue(AppDriver.texts(row(list, 1)).contains("Customer Service 101"));
        row(list, 0).findViewById(ViewIds.rowMain).performClick();
        Intent opened = Shadows.shadowOf((android.app.Application) AppDriver.app())
                .getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), opened.getComponent().getClassName());
        assertEquals(7001, opened.getIntExtra("courseId", 0));

    }
}
