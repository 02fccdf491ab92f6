package core.schoox.goalCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.ViewIds;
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
        AppDriver.touch(card.findViewById(actionButton));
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

    /** "View More" of the files lists every file of the goal. */
    @Test
    public void filesAreListed() {
        Activity_EditGoalMaterials files = openMaterials(ViewIds.filesActionButton);
        RecyclerView list = files.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        assertTrue(AppDriver.texts(row(list, 0)).contains("Sales plan.pdf"));
        assertTrue(AppDriver.texts(row(list, 1)).contains("Targets.xlsx"));
    }

    /** Picks the file in the picker that the add button started, as the phone hands it back. */
    private static void pickFile(Activity_EditGoalMaterials screen, String name, byte[] bytes) throws Exception {
        AppDriver.touch(screen.findViewById(ViewIds.add_button));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A picked file is uploaded to storage, attached to the goal and listed; a file of a type not allowed is refused. */
    @Test
    public void attachingAFileStoresAndListsIt() throws Exception {
        Activity_EditGoalMaterials files = openMaterials(ViewIds.filesActionButton);
        RecyclerView list = files.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clearShownMessages();
        pickFile(files, "setup.exe", new byte[]{77, 90});
        AppDriver.awaitText(files, "File type not supported");

        pickFile(files, "Weekly report.pdf", "%PDF-1.4 weekly report".getBytes());
        AppDriver.await(() -> stored("files").size() == 3);
        String path = stored("files").get(2).getAsJsonObject().get("filepath").getAsString();
        assertTrue(path, AppDriver.server().store().file(path.substring(path.indexOf("files.uploads.example/"))) != null);
        AppDriver.await(() -> AppDriver.texts(row(list, 2)).contains("Weekly report.pdf"));
    }

    /** A new link is added and stored; one already there is refused with the code's message. */
    @Test
    public void addingALinkStoresItAndRefusesADuplicate() {
        Activity_EditGoalMaterials links = openMaterials(ViewIds.linksActionButton);
        RecyclerView list = links.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        AppDriver.touch(links.findViewById(ViewIds.add_button));
        AppDriver.settle();
        AlertDialog dialog = (AlertDialog) AppDriver.dialog(links, AddLinkDialog.TAG).getDialog();
        EditText input = dialog.findViewById(ViewIds.etLink);
        input.setText("htt");
        assertFalse(dialog.findViewById(ViewIds.btnFetch).isEnabled());
        input.setText("https://example.com/pricing");
        AppDriver.touch(dialog.findViewById(ViewIds.btnFetch));
        AppDriver.settle();
        awaitRows(list, 3);
        assertTrue(AppDriver.texts(row(list, 2)).contains("https://example.com/pricing"));
        assertEquals(3, stored("links").size());

        AppDriver.touch(links.findViewById(ViewIds.add_button));
        AppDriver.settle();
        dialog = (AlertDialog) AppDriver.dialog(links, AddLinkDialog.TAG).getDialog();
        ((EditText) dialog.findViewById(ViewIds.etLink)).setText("https://example.com/sales-tips");
        clearShownMessages();
        AppDriver.touch(dialog.findViewById(ViewIds.btnFetch));
        AppDriver.awaitText(links, "Link already exists");
        assertEquals(3, stored("links").size());
    }

    /** Removing a link asks first, then removes it from the goal. */
    @Test
    public void removingALinkDeletesIt() {
        Activity_EditGoalMaterials links = openMaterials(ViewIds.linksActionButton);
        RecyclerView list = links.findViewById(ViewIds.recycler_view);
        AppDriver.touch(row(list, 0).findViewById(ViewIds.ivRemoveLink));
        AppDriver.awaitText(links, "Are you sure? The link will be deleted.");
        core.schoox.groups.Taps.button(AppDriver.dialog(links, "deleteLink").getDialog(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle();
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, stored("links").size());
        assertEquals("https://example.com/crm-guide", stored("links").get(0).getAsJsonObject().get("link").getAsString());
    }

    /** The add button lists the catalog with the goal's courses ticked; Save waits for a new tick, then the goal holds the course. */
    @Test
    public void attachingACourseStoresAndListsIt() throws Exception {
        Activity_EditGoalMaterials courses = openMaterials(ViewIds.coursesActionButton);
        RecyclerView list = courses.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        AppDriver.touch(courses.findViewById(ViewIds.add_button));
        Activity_AddCourses add = AppDriver.next(Activity_AddCourses.class);
        RecyclerView catalog = add.findViewById(R.id.recyclerView);
        // the academy's courses, the goal's own ticked
        java.util.List<JsonObject> offered = AppDriver.server().store().where("courses", c -> c.get("academyId").getAsInt() == 8723
                && !(c.has("external") && c.get("external").getAsBoolean()));
        awaitRows(catalog, Math.min(10, offered.size()));
        String attached = stored("courses").toString();
        for (int i : new int[]{0, 1}) {
            assertEquals(attached.contains("\"" + offered.get(i).get("id").getAsString() + "\""),
                    ((CheckBox) row(catalog, i).findViewById(ViewIds.courseCheckBox)).isChecked());
            assertTrue(AppDriver.texts(row(catalog, i)).contains(offered.get(i).get("title").getAsString()));
        }
        View save = add.findViewById(R.id.saveButton);
        assertFalse(save.isEnabled());

        ((EditText) add.findViewById(R.id.searchEditText)).setText("returns");
        Thread.sleep(1000); // the search runs only once the typing has paused for a second of the clock
        AppDriver.await(() -> catalog.getAdapter().getItemCount() == 1);
        AppDriver.touch(row(catalog, 0));
        assertTrue(save.isEnabled());
        AppDriver.touch(save);
        AppDriver.await(add::isFinishing);
        assertEquals(3, stored("courses").size());
        assertEquals("504", stored("courses").get(2).getAsJsonObject().get("course_id").getAsString());
        AppDriver.await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(java.util.stream.IntStream.range(0, 3).anyMatch(i -> AppDriver.texts(row(list, i)).contains("Handling Returns")));
    }

    /** A course search that finds nothing leaves the search field shown, so the query can be changed. */
    @Test
    public void courseSearchWithoutResultsKeepsTheSearchField() throws Exception {
        Activity_EditGoalMaterials courses = openMaterials(ViewIds.coursesActionButton);
        awaitRows(courses.findViewById(ViewIds.recycler_view), 2);
        AppDriver.touch(courses.findViewById(ViewIds.add_button));
        Activity_AddCourses add = AppDriver.next(Activity_AddCourses.class);
        awaitRows(add.findViewById(R.id.recyclerView), 1);
        EditText search = add.findViewById(R.id.searchEditText);
        search.setText("zzzz");
        Thread.sleep(1000); // the search runs only once the typing has paused for a second of the clock
        AppDriver.await(() -> add.findViewById(R.id.emptyLayout).isShown());
        assertTrue(search.isShown());
    }

    /** The courses list shows the goal's courses and a row opens that course's card. */
    @Test
    public void coursesAreListedAndOpenACourseCard() {
        Activity_EditGoalMaterials courses = openMaterials(ViewIds.coursesActionButton);
        RecyclerView list = courses.findViewById(ViewIds.recycler_view);
        awaitRows(list, 2);
        for (int i = 0; i < 2; i++) {
            JsonObject course = course(i);
            assertTrue(AppDriver.texts(row(list, i)).contains(course.get("title").getAsString()));
        }
        // a row, and the first course on the About tab, open the card of that course
        AppDriver.touch(row(list, 0).findViewById(ViewIds.rowMain));
        core.schoox.prerequisites.PrerequisitesTest.courseCardShows(course(0));
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, course(0).get("title").getAsString());
        AppDriver.touch(card.findViewById(ViewIds.firstCourseRow));
        core.schoox.prerequisites.PrerequisitesTest.courseCardShows(course(0));
    }

    /** The goal's course at the position, as the course collection holds it. */
    private static JsonObject course(int position) {
        return AppDriver.server().store().find("courses", "id", stored("courses").get(position).getAsJsonObject().get("course_id").getAsString());
    }
}
