/*
 * Drives the vignette step of a course under Robolectric: opening it from the course card,
 * starting or retaking it, answering sections, entering a pin, and leaving or recreating the
 * screen. open goes through CourseLectures.open and takes the next started Activity_Vignette; tap,
 * answer and attempt are shared by the tests. The server's store keeps each attempt under
 * vignetteAttempts, and attempt reads it back so a test can check what a screen action saved. The
 * tests wait for screen texts before touching anything, since each step shows its content only
 * after it loads.
 */
package core.schoox.vignettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;

/** A vignette step of a course, its attempt, sections, report, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class VignetteTest {

    /** The vignette screen from its step's row on the course card (Activity_CourseCard.openVignette). */
    static Activity_Vignette open(String title) {
        core.schoox.players.CourseLectures.open(title);
        return AppDriver.next(Activity_Vignette.class);
    }

    /** Taps the text as a finger would, at its place on the screen. */
    static void tap(Activity_Vignette screen, String text) {
        AppDriver.touch(screen.getWindow().getDecorView(), text);
    }

    /** Picks the answer (its number, from 0) of the question on the screen. */
    static void answer(Activity_Vignette screen, String question, int answer) {
        // The first RecyclerView of the window holds the questions; the question's own row holds a
        // nested RecyclerView of its choices.
        RecyclerView list = AppDriver.find(screen.getWindow().getDecorView(), RecyclerView.class);
        RecyclerView choices = AppDriver.find(AppDriver.row(list, question), RecyclerView.class);
        java.util.Iterator<View> rows = AppDriver.shownRows(choices).iterator();
        // Skips answer rows, so 0 picks the first choice and 2 the third; an index past the shown
        // rows makes next() throw NoSuchElementException.
        for (int i = 0; i < answer; i++) rows.next();
        AppDriver.touch(rows.next());
    }

    /**
     * Keeps the last matching attempt the store lists, or null when none matches.
     */
    static JsonObject attempt(int vignetteId, String userId) {
        JsonObject found = null;
        for (JsonObject a : AppDriver.server().store().where("vignetteAttempts",
                a -> a.get("vignetteId").getAsInt() == vignetteId && a.get("userId").getAsString().equals(userId))) found = a;
        return found;
    }

    /** Start, answer a section, next and previous, then leave with the answers kept. */
    @Test
    public void startAnswerAndLeave() {
        Activity_Vignette screen = open("A customer complaint");
        AppDriver.awaitText(screen, "You lead the evening shift when a customer comes back with a cold meal.");
        assertTrue(AppDriver.shows(screen, "Vignette A customer complaint"));

        tap(screen, "Start");
        AppDriver.awaitText(screen, "The customer is upset and other guests are watching.");
        assertTrue(AppDriver.shows(screen, "Total sections 3"));

        tap(screen, "Go to section");
        AppDriver.awaitText(screen, "The first minute");
        assertTrue(AppDriver.shows(screen, "Right"));
        assertTrue(AppDriver.shows(screen, "Section 1 of 3"));
        answer(screen, "Greet the customer and listen", 0);
        answer(screen, "Ask for the receipt before anything else", 2);

        // Next saves the section: the store then holds 0 for question 120101 and 2 for 120102, and
        // current moves to 2.
        tap(screen, "Next");
        AppDriver.awaitText(screen, "Section 2 of 3");
        JsonObject answers = attempt(1201, "1001").getAsJsonObject("answers");
        assertEquals(0, answers.get("120101").getAsInt());
        assertEquals(2, answers.get("120102").getAsInt());
        assertEquals(2, attempt(1201, "1001").get("current").getAsInt());

        answer(screen, "Offer a fresh meal at once", 1);
        // Prev also saves the section being left, so the answer 1 chosen in section 2 is stored
        // under 120201 after moving back.
        tap(screen, "Prev");
        AppDriver.awaitText(screen, "Section 1 of 3");
        assertEquals(1, attempt(1201, "1001").getAsJsonObject("answers").get("120201").getAsInt());

        // leaving saves the section and asks first
        tap(screen, "Leave");
        // The leave dialog is shown asynchronously, so the wait needs both the fragment and its
        // dialog.
        AppDriver.await(() -> AppDriver.dialog(screen, "dialogLeave") != null && AppDriver.dialog(screen, "dialogLeave").getDialog() != null);
        AlertDialog leave = (AlertDialog) AppDriver.dialog(screen, "dialogLeave").getDialog();
        assertTrue(AppDriver.shows(screen, "Are you sure?"));
        AppDriver.touch(leave.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button closes the screen at once, yet the attempt stays unfinished, so
        // leaving keeps the answers without completing.
        assertTrue(screen.isFinishing());
        assertTrue(!attempt(1201, "1001").get("finished").getAsBoolean());
    }

    /** A finished vignette is retaken; finishing its last section shows the report. */
    @Test
    public void retakeAndSeeTheReport() {
        Activity_Vignette screen = open("Lifting safely");
        AppDriver.awaitText(screen, "You unload a pallet of heavy boxes.");
        tap(screen, "Retake");
        AppDriver.awaitText(screen, "The boxes are heavier than they look.");
        tap(screen, "Go to section");
        AppDriver.awaitText(screen, "The first box");
        answer(screen, "Bend your knees, not your back", 2);

        // The receiver is registered before Finish is touched so the "vignette-exam" broadcast
        // carrying the result cannot be missed; it is unregistered at the end so it does not
        // outlive the test.
        android.content.BroadcastReceiver[] got = new android.content.BroadcastReceiver[1];
        Intent[] update = new Intent[1];
        got[0] = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                update[0] = intent;
            }
        };
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance())
                .registerReceiver(got[0], new android.content.IntentFilter("vignette-exam"));
        View finish = AppDriver.button(screen.getWindow().getDecorView(), "Finish");
        assertTrue(finish.isEnabled());
        AppDriver.touch(finish);
        AppDriver.await(() -> update[0] != null);
        AppDriver.awaitText(screen, "60%");
        // The failure message lists every text on the screen; both "60%" and a "0%" label must
        // show once the report appears.
        assertNotNull(AppDriver.texts(screen.getWindow().getDecorView()).toString(), AppDriver.label(screen.getWindow().getDecorView(), "0%"));
        JsonObject retaken = attempt(1203, "1001");
        assertTrue(retaken.get("finished").getAsBoolean());
        // The retaken attempt is stored as finished with a score of 0.
        assertEquals(0, retaken.get("score").getAsInt());
        // The broadcast's VignetteState reports the status "failed" for that attempt.
        assertEquals("failed", ((VignetteState) update[0].getSerializableExtra("vignetteProgress")).getStatus());
        // the result names the course whose step the vignette is, which the course card takes it for
        assertEquals(AppDriver.server().store().find("courseSteps", "id", 1203).get("courseId").getAsInt(),
                ((VignetteState) update[0].getSerializableExtra("vignetteProgress")).getCourseId());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(got[0]);
    }

    /** A vignette with a pin refuses to resume without it or with a wrong one, in the code's words. */
    @Test
    public void pinIsAskedBeforeResuming() {
        Activity_Vignette screen = open("Opening the store");
        AppDriver.awaitText(screen, "Please provide password to start the Vignette");
        assertNotNull(AppDriver.button(screen.getWindow().getDecorView(), "Restart"));
        View resume = AppDriver.button(screen.getWindow().getDecorView(), "Resume");
        AppDriver.touch(resume);
        // Resume with an empty pin opens the wrong-pin dialog at once, without a wait.
        assertNotNull(AppDriver.dialog(screen, "dialogWrongPassword"));
        assertTrue(AppDriver.shows(screen, "Access Denied! Wrong Pin"));
        AppDriver.touch(AppDriver.dialog(screen, "dialogWrongPassword").getDialog().getWindow().getDecorView(), "OK");

        EditText pin = screen.findViewById(ViewIds.answerInput);
        pin.setText("1111");
        AppDriver.touch(resume);
        // A wrong pin "1111" is rejected after a round trip; the wait ends when the dialog shows
        // and the input has been cleared.
        AppDriver.await(() -> AppDriver.dialog(screen, "dialogWrongPassword") != null && "".contentEquals(pin.getText()));
        AppDriver.touch(AppDriver.dialog(screen, "dialogWrongPassword").getDialog().getWindow().getDecorView(), "OK");

        // With "4321" the vignette resumes at section 1 of 2.
        pin.setText("4321");
        AppDriver.touch(resume);
        AppDriver.awaitText(screen, "The alarm is beeping and the first delivery is early.");
        assertTrue(AppDriver.shows(screen, "Section 1 of 2"));
        // the time left of the timed vignette, counting down: 10 minutes less the 2 spent before
        assertTrue(AppDriver.shows(screen, "0:07:59") || AppDriver.shows(screen, "0:08:00"));
    }

    /** The vignette screen recreated (as when the phone turns) opens again with its title, without a crash. */
    @Test
    public void screenRecreated() {
        Activity_Vignette screen = open("A customer complaint");
        AppDriver.awaitText(screen, "You lead the evening shift when a customer comes back with a cold meal.");
        // turned recreates the activity; the new instance must load again and show the vignette's
        // title.
        Activity_Vignette again = AppDriver.turned(screen);
        AppDriver.awaitText(again, "Vignette A customer complaint");
    }
}
