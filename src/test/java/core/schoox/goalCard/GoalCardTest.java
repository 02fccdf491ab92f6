package core.schoox.goalCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.goalListing.Activity_TeamGoals;
import core.schoox.goalListing.GoalsTestBase;

/** The goal card: its About, Tasks and Chat tabs and what they write. */
@RunWith(RobolectricTestRunner.class)
public class GoalCardTest extends GoalsTestBase {

    private static JsonObject stored(String list, String id) {
        return AppDriver.server().store().find(list, "id", id);
    }

    /** The title of the goal's first course, from the course it names. */
    static String firstCourseTitle() {
        String id = stored("goalList", "501").getAsJsonArray("courses").get(0).getAsJsonObject().get("course_id").getAsString();
        return stored("courses", id).get("title").getAsString();
    }

    /** A tapped goal opens its card with header, tabs and the About values. */
    @Test
    public void goalCardShowsTheGoalsDetails() {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, "Sales (USD)");
        for (String t : new String[]{"by Marco Manager", "About", "Tasks", "Chat & Goal Activities", "40%", "10000", "14000",
                "20000", "2026-12-31", "Sales plan.pdf", "https://example.com/sales-tips", firstCourseTitle(), "Update Goal Status"}) {
            assertTrue(t, AppDriver.shows(card, t));
        }
    }

    /** "Update Goal Status" saves the new value; the card shows the new percentage and its bar so filled, and the store holds it. */
    @Test
    public void updatingTheStatusSavesTheNewProgress() {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, "Sales (USD)");
        int before = filled(card.findViewById(ViewIds.progressBar));
        AppDriver.touch(card.findViewById(ViewIds.updateStatusButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(ViewIds.metric_input);
        AppDriver.touch(dialog.findViewById(ViewIds.save_button));
        assertTrue("an empty value saves nothing", dialog.isShowing());
        input.setText("16000");
        AppDriver.touch(dialog.findViewById(ViewIds.save_button));
        AppDriver.awaitText(card, "60%");
        assertEquals(java.util.List.of(40, 60), java.util.List.of(before, filled(card.findViewById(ViewIds.progressBar))));
        assertEquals(60, stored("goalList", "501").get("progress").getAsInt());
        assertEquals("16000", stored("goalList", "501").get("current_value").getAsString());
    }

    /** A manager verifies a team member's progress from the member's goal card. */
    @Test
    public void managerVerifiesAMembersProgress() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        pickDrawerItem(home, "Teams Goals");
        AppDriver.awaitText(home, "Lena Learner");
        AppDriver.touch(row(home.findViewById(ViewIds.goals_grid), 0).findViewById(ViewIds.assigneeRow));
        Activity_TeamGoals member = AppDriver.next(Activity_TeamGoals.class);
        RecyclerView goals = member.findViewById(ViewIds.goals_list);
        awaitRows(goals, 2);
        for (int i = 0; i < goals.getAdapter().getItemCount(); i++) {
            if (AppDriver.texts(row(goals, i)).contains("Learn the new register")) tapRow(goals, i);
        }
        Activity_GoalCard card = AppDriver.next(Activity_GoalCard.class);
        AppDriver.awaitText(card, "Unverified");
        AppDriver.touch(card.findViewById(ViewIds.verifyButton));
        AppDriver.awaitText(card, "Verified");
        assertFalse(AppDriver.shows(card, "Unverified"));
        assertTrue(stored("goalList", "504").get("verified").getAsBoolean());
    }

    /** Taps the row of the card's options sheet (the options button opens it). */
    private static void pickOption(Activity_GoalCard card, int row) {
        AppDriver.touch(card.findViewById(ViewIds.goalOptions));
        AppDriver.frames(); // the sheet rises
        GoalOptionsSheet sheet = (GoalOptionsSheet) card.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GoalOptionsSheet).findFirst().get();
        AppDriver.touch(sheet.getView().findViewById(row));
        AppDriver.settle();
    }

    /** Picks the file in the picker that the card started, as the phone hands it back. */
    private static void pickFile(Activity_GoalCard card, File file) {
        pickOption(card, ViewIds.rlEditPhoto);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(card).getNextStartedActivityForResult();
        Shadows.shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** "Edit Image" takes a picked picture: it is uploaded to storage and saved as the goal's photo; a picked non-image is refused. */
    @Test
    public void editImageUploadsThePickedPicture() throws Exception {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, "Sales (USD)");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture decodes to nothing, as on a phone
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        pickFile(card, notes);
        AppDriver.await(() -> "File type not supported".equals(ShadowToast.getTextOfLatestToast()));

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storefront.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        pickFile(card, picture);
        AppDriver.await(() -> stored("goalList", "501").get("photo").getAsString().endsWith("_storefront.png"));
        String photo = stored("goalList", "501").get("photo").getAsString();
        assertTrue(photo, AppDriver.server().store().file(photo.substring(photo.indexOf("files.uploads.example/"))) != null);
        AppDriver.await(() -> card.findViewById(ViewIds.goalPhotoProgress).getVisibility() == View.GONE);
    }

    /** "Delete Goal" asks first, then deletes the goal and closes the card. */
    @Test
    public void deletingAGoalClosesTheCard() {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, "Sales (USD)");
        pickOption(card, ViewIds.rlDeleteGoal);
        AppDriver.awaitText(card, "This cannot be undone. Are you sure?");
        core.schoox.groups.Taps.button(AppDriver.dialog(card, "deleteGoal").getDialog(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.await(card::isFinishing);
        assertNull(stored("goalList", "501"));
    }

    /** The options sheet open when the phone turns comes back with its rows, and "Delete Goal" still asks first. */
    @Test
    public void optionsSheetTurnedStillOffersDelete() {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, "Sales (USD)");
        AppDriver.touch(card.findViewById(ViewIds.goalOptions));
        AppDriver.frames(); // the sheet rises
        Activity_GoalCard turned = AppDriver.turned(card);
        GoalOptionsSheet[] sheet = new GoalOptionsSheet[1];
        AppDriver.await(() -> (sheet[0] = (GoalOptionsSheet) turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GoalOptionsSheet && f.getView() != null).findFirst().orElse(null)) != null);
        View delete = sheet[0].getView().findViewById(ViewIds.rlDeleteGoal);
        assertEquals(View.VISIBLE, delete.getVisibility());
        AppDriver.touch(delete);
        AppDriver.awaitText(turned, "This cannot be undone. Are you sure?");
    }

    /** The cascaded-goals button lists the goals cascaded from this one, each bar filled as far as its progress. */
    @Test
    public void cascadedGoalsAreListed() {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        AppDriver.awaitText(card, "Cascaded Goals");
        AppDriver.touch(card.findViewById(ViewIds.cascadedGoalsButton));
        Activity_CascadedGoals cascaded = AppDriver.next(Activity_CascadedGoals.class);
        AppDriver.awaitText(cascaded, "Downtown team sales +10%");
        assertTrue(AppDriver.shows(cascaded, "Uptown team sales +10%"));
        assertEquals(java.util.List.of(30, 60), bars(cascaded.findViewById(ViewIds.recyclerView)));
    }

    /** The manager's goal "Grow store sales by 10%" open on its Tasks tab, its three tasks shown. */
    private static Activity_GoalCard myGoalsTasks() {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        core.schoox.groups.Taps.tab(card.getWindow().getDecorView(), "Tasks");
        awaitRows(card.findViewById(ViewIds.goalTasksList), 3);
        return card;
    }

    /** The Tasks tab lists the goal's tasks with their state. */
    @Test
    public void tasksTabListsTheTasks() {
        Activity_GoalCard card = myGoalsTasks();
        RecyclerView tasks = card.findViewById(ViewIds.goalTasksList);
        assertEquals(3, tasks.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(tasks, 0)).contains("Completed:"));
        assertTrue(AppDriver.texts(row(tasks, 1)).contains("Pending"));
        assertFalse(AppDriver.shows(card, "No Tasks to show"));
    }

    /** The create button opens the task form; Save waits for a name, then the task is stored and listed. */
    @Test
    public void creatingATaskStoresAndListsIt() {
        Activity_GoalCard card = myGoalsTasks();
        RecyclerView tasks = card.findViewById(ViewIds.goalTasksList);
        AppDriver.touch(card.findViewById(ViewIds.goalTasksFab));
        Activity_CreateTask form = AppDriver.next(Activity_CreateTask.class);
        View save = find(form.getWindow().getDecorView(), "Save");
        assertFalse(save.isEnabled());
        ((TextView) form.findViewById(ViewIds.task_name_input)).setText("Train the new hires");
        assertTrue(save.isEnabled());
        AppDriver.touch(save);
        AppDriver.await(form::isFinishing);
        assertTrue(AppDriver.server().store().where("goalTasks", t -> t.get("title").getAsString().equals("Train the new hires")).size() == 1);
        returnResult(card, form);
        awaitRows(tasks, 4);
        assertTrue(AppDriver.texts(row(tasks, 0)).contains("Train the new hires"));
    }

    /** The sign-off icon of a pending task completes it. */
    @Test
    public void signingOffATaskCompletesIt() {
        Activity_GoalCard card = myGoalsTasks();
        RecyclerView tasks = card.findViewById(ViewIds.goalTasksList);
        AppDriver.touch(row(tasks, 1).findViewById(ViewIds.ivSignOff));
        AppDriver.settle();
        AppDriver.await(() -> AppDriver.texts(row(tasks, 1)).contains("Completed:"));
        assertFalse(stored("goalTasks", "602").get("completed").getAsString().isEmpty());
    }

    /** The delete icon removes the task after the undo time. */
    @Test
    public void deletingATaskRemovesItAfterTheUndoTime() {
        Activity_GoalCard card = myGoalsTasks();
        RecyclerView tasks = card.findViewById(ViewIds.goalTasksList);
        AppDriver.touch(row(tasks, 1).findViewById(ViewIds.rlDelete));
        AppDriver.awaitText(card, "Element deleted");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4000));
        AppDriver.settle();
        AppDriver.await(() -> stored("goalTasks", "602") == null);
        assertEquals(2, tasks.getAdapter().getItemCount());
    }

    /** An undone delete keeps its task, and a delete made right after still removes its own. */
    @Test
    public void undoneDeleteKeepsTheTaskAndTheNextDeleteStillRemovesItsOwn() {
        Activity_GoalCard card = myGoalsTasks();
        RecyclerView tasks = card.findViewById(ViewIds.goalTasksList);
        AppDriver.touch(row(tasks, 1).findViewById(ViewIds.rlDelete));
        AppDriver.awaitText(card, "Undo");
        AppDriver.touch(card.getWindow().getDecorView(), "Undo");
        AppDriver.await(() -> tasks.getAdapter().getItemCount() == 3);
        AppDriver.touch(row(tasks, 2).findViewById(ViewIds.rlDelete));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4000));
        AppDriver.settle();
        AppDriver.await(() -> stored("goalTasks", "603") == null);
        assertTrue(stored("goalTasks", "602") != null);
    }

    /** The chat tab lists the messages; a new message is sent, stored and shown. */
    @Test
    public void chatListsMessagesAndSendsANewOne() {
        Activity_GoalCard card = openMyGoal(AppDriver.home(AppDriver.MANAGER), "Grow store sales by 10%");
        core.schoox.groups.Taps.tab(card.getWindow().getDecorView(), "Chat & Goal Activities");
        RecyclerView posts = card.findViewById(ViewIds.goalRecycler);
        awaitRows(posts, 3);
        assertTrue(AppDriver.texts(row(posts, 0)).contains("Kick-off: let's reach 20k this year."));
        assertTrue(AppDriver.texts(row(posts, 2)).contains("Progress updated to 40%."));
        AppDriver.touch(card.findViewById(ViewIds.goalFab));
        Activity_ChatNewMessage compose = AppDriver.next(Activity_ChatNewMessage.class);
        AppDriver.awaitText(compose, "Lena Learner");
        View send = find(compose.getWindow().getDecorView(), "Send");
        assertFalse(send.isEnabled());
        EditText text = findEditText(compose.getWindow().getDecorView());
        text.setText("Great work this week");
        assertTrue(send.isEnabled());
        AppDriver.touch(send);
        AppDriver.await(compose::isFinishing);
        assertEquals(1, AppDriver.server().store().where("goalChat", m -> m.get("text").getAsString().equals("Great work this week")).size());
        returnResult(card, compose);
        awaitRows(posts, 4);
        assertTrue(AppDriver.texts(row(posts, 3)).contains("Great work this week"));
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
