/*
 * Robolectric test of a manager working on one employee's exam attempts. openAttempts goes from
 * the reporting home through the members dashboard, the member's Exams and the exam's row to the
 * attempts screen. The test then checks the cards' layout, adds an attempt, edits the failed one,
 * restores it and deletes another, and confirms each step in the server store through attempt. The
 * create and edit screens finish without their result being delivered to the list, so returnTo
 * hands the result over and settles before the list is read again. The steps depend on each other:
 * restore acts on the attempt the edit has just marked.
 */
package core.schoox.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.member.Activity_MembersDashboard;
import core.schoox.dashboard.employees.member.exams.Activity_MemberDashboardExams;

/** A manager sees, adds, edits, restores and deletes an employee's exam attempts. */
@RunWith(RobolectricTestRunner.class)
public class ExamAttemptsTest {

    /** The member's attempts at the exam, from the employees dashboard: the member's row, Exams, the exam's row. */
    static Activity_ExamAttempts openAttempts(String member, String exam) {
        Activity_GeneralDashboard home = DashTestSupport.reportingHome();
        AppDriver.touch(home.findViewById(ViewIds.members_layout));
        Activity_MembersDashboard members = AppDriver.next(Activity_MembersDashboard.class);
        AppDriver.awaitText(members, member);
        AppDriver.touch(members.getWindow().getDecorView(), member);
        // Waiting for "Curricula" ensures the member's detail view has loaded before "Exams" is
        // touched.
        AppDriver.awaitText(members, "Curricula");
        AppDriver.touch(members.getWindow().getDecorView(), "Exams");
        Activity_MemberDashboardExams exams = AppDriver.next(Activity_MemberDashboardExams.class);
        AppDriver.awaitText(exams, exam);
        AppDriver.touch(exams.getWindow().getDecorView(), exam);
        return AppDriver.next(Activity_ExamAttempts.class);
    }

    static JsonObject attempt(String id) {
        // Looks up by string id; a null result means the attempt is no longer in the store, which
        // the delete check relies on.
        return AppDriver.server().store().find("examAttempts", "id", id);
    }

    static View card(Activity_ExamAttempts screen, String date) {
        // The card is found by its date text, so each card is addressed by the attempt's date
        // rather than its position.
        return AppDriver.row(screen.findViewById(R.id.attemptsList), date);
    }

    /** Delivers the create/edit screen's result to the list, as the phone does when it closes. */
    static void returnTo(Activity_ExamAttempts screen, Activity_CreateEditAttempt edit, int request) {
        assertTrue(edit.isFinishing());
        // Robolectric matches the given intent against the screen's startActivityForResult calls
        // to find the request code, then calls onActivityResult with RESULT_OK and no data.
        shadowOf(screen).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        AppDriver.settle();
    }

    @Test
    public void managerWorksOnAnEmployeesAttempts() {
        Activity_ExamAttempts screen = openAttempts("Sam Seller", "Service quiz");
        // the attempt cards
        AppDriver.settle();
        AppDriver.awaitText(screen, "2026-11-05 14:10:00");
        assertTrue(AppDriver.shows(screen, "20/20"));
        assertTrue(AppDriver.shows(screen, "0/20"));
        assertTrue(AppDriver.shows(screen, "Failed"));
        // the card is as wide as the list: its date, score and status each read on one line
        View first = card(screen, "2026-11-05 14:10:00");
        // The card must fill the list's width; the loop below then requires each of the three
        // texts to be measured and to fit on one line.
        assertEquals(screen.findViewById(R.id.attemptsList).getWidth(), first.getWidth());
        for (int id : new int[]{R.id.date_text, R.id.score_text, R.id.status_text}) {
            android.widget.TextView text = first.findViewById(id);
            assertTrue(text.getText() + " in " + text.getLineCount() + " lines", text.getHeight() > 0 && text.getLineCount() == 1);
        }

        // add an attempt; a score above the maximum clears the field
        View add = screen.findViewById(R.id.addAttemptButton);
        assertEquals(View.VISIBLE, add.getVisibility());
        AppDriver.touch(add);
        Activity_CreateEditAttempt create = AppDriver.next(Activity_CreateEditAttempt.class);
        EditText score = create.findViewById(R.id.scoreInput);
        score.setText("25");
        // The maximum is 20, as the "20/20" card shows, so typing 25 must leave the field empty.
        assertEquals("", score.getText().toString());
        score.setText("15");
        ((EditText) create.findViewById(R.id.commentInput)).setText("Practical check");
        AppDriver.touch(create.findViewById(R.id.saveButton));
        AppDriver.await(create::isFinishing);
        JsonObject created = null;
        for (JsonElement e : AppDriver.server().store().list("examAttempts")) {
            if ("Practical check".equals(e.getAsJsonObject().get("comment").getAsString())) created = e.getAsJsonObject();
        }
        assertNotNull(created);
        assertEquals(15, created.get("score").getAsInt());
        // The new attempt must belong to user 1003, the member opened, and carry the score and
        // comment that were entered.
        assertEquals("1003", created.get("userId").getAsString());
        returnTo(screen, create, 101);
        // The reloaded list labels the new attempt as created by an admin.
        AppDriver.awaitText(screen, "Created by Admin");

        // edit the failed attempt's score
        AppDriver.touch(card(screen, "2026-11-01 10:12:00").findViewById(R.id.edit_button));
        Activity_CreateEditAttempt edit = AppDriver.next(Activity_CreateEditAttempt.class);
        ((EditText) edit.findViewById(R.id.scoreInput)).setText("12");
        AppDriver.touch(edit.findViewById(R.id.saveButton));
        AppDriver.await(edit::isFinishing);
        assertEquals(12, attempt("7003").get("score").getAsInt());
        // Editing sets the score to 12 and marks the attempt with byAdmin "1", which is what makes
        // the restore action below meaningful.
        assertEquals("1", attempt("7003").get("byAdmin").getAsString());
        returnTo(screen, edit, 102);
        assertTrue(AppDriver.texts(card(screen, "2026-11-01 10:12:00")).contains("Edited by Admin"));

        // restore it
        AppDriver.touch(card(screen, "2026-11-01 10:12:00").findViewById(R.id.restore_button));
        // Restore is confirmed in the store: byAdmin returns to "0" and the score returns to 0.
        AppDriver.await(() -> "0".equals(attempt("7003").get("byAdmin").getAsString()));
        assertEquals(0, attempt("7003").get("score").getAsInt());

        // delete, after "Are you sure?"
        AppDriver.settle();
        AppDriver.touch(card(screen, "2026-11-05 14:10:00").findViewById(R.id.delete_button));
        // The delete button first shows a confirmation dialog tagged dialogDeleteAttempt; nothing
        // is removed until "Yes" is touched.
        assertNotNull(AppDriver.dialog(screen, "dialogDeleteAttempt"));
        assertTrue(AppDriver.shows(screen, "Are you sure?"));
        AppDriver.touch(AppDriver.dialog(screen, "dialogDeleteAttempt").getDialog().getWindow().getDecorView(), "Yes");
        // The card with the later date belongs to attempt 7002, which must vanish from the store
        // before the confirmation message appears.
        AppDriver.await(() -> attempt("7002") == null);
        AppDriver.awaitText(screen, "Attempt deleted");
    }
}
