package core.schoox.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.Calendar;
import java.util.List;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import standin.Store;

/**
 * Assigning, unassigning, inviting to and announcing a course, from the actions of the course card
 * that the manager (the course's instructor) opens from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignCourseTest extends AssignmentsTestBase {

    private static List<JsonObject> records(String type, String item, String user) {
        Store store = AppDriver.server().store();
        return store.where("assignmentRecords", a -> a.get("type").getAsString().equals(type)
                && a.get("itemId").getAsString().equals(item) && a.get("userId").getAsString().equals(user));
    }

    /** Touches the date field and, in the picker that opens, the day that many days from now, then its OK. */
    private static void pickDate(Activity_Assignments screen, int field, String tag, int days) {
        AppDriver.touch(screen.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) AppDriver.dialog(screen, tag).getDialog();
        Calendar day = Calendar.getInstance(SchooxUtils.getTimeZone());
        day.add(Calendar.DAY_OF_YEAR, days);
        // the picker's calendar turned to the day, as a user's swipes and tap on it do
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppDriver.touch(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Enrolled employees show "Already Enrolled"; Next waits for a choice; the form's due days and message reach the store. */
    @Test
    public void aCourseIsAssignedWithADueDateAndAMessage() {
        Activity_Assignments screen = fromCourseCard("Customer Service 101", ViewIds.assign_course_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        assertTrue(AppDriver.texts(row(people, position(people, "Sam Seller"))).contains("Already Enrolled"));
        Button next = screen.findViewById(ViewIds.next_button);
        assertFalse(next.isEnabled());
        tick(people, "Lena Learner");
        assertTrue(next.isEnabled());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Future Assignment");
        assertEquals("Assign 1 Employee", next.getText().toString());
        ((EditText) screen.findViewById(ViewIds.aJ)).setText("5");
        ((EditText) screen.findViewById(ViewIds.Id)).setText("Start this week");
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "You are about to assign this course to 1 user.");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "1 assignments were made.");
        JsonObject made = records("course", id(screen, "courseId"), "1001").get(0);
        assertEquals("5", made.get("due").getAsString());
        assertEquals("Start this week", made.get("message").getAsString());
    }

    /** The form's check: a specific due date before the future assignment's date shows "Invalid due date" and disables saving. */
    @Test
    public void aDueDateBeforeTheFutureAssignmentIsRefused() {
        Activity_Assignments screen = specificDueDate();
        Button next = screen.findViewById(ViewIds.next_button);
        pickDate(screen, ViewIds.yD, "futureAssignmentDatePicker", 10);
        assertEquals("Schedule Assignment", next.getText().toString());
        pickDate(screen, ViewIds.WI, "datePicker", 5);
        AppDriver.awaitText(screen, "Invalid due date");
        assertFalse(next.isEnabled());
        pickDate(screen, ViewIds.WI, "datePicker", 12);
        AppDriver.settle();
        assertFalse(AppDriver.shows(screen, "Invalid due date"));
        assertTrue(next.isEnabled());
        // the switch stays at hand: turned off, the form asks for a number of days again
        AppDriver.touch(screen.findViewById(ViewIds.GC));
        AppDriver.await(() -> screen.findViewById(ViewIds.aJ).isShown() && !screen.findViewById(ViewIds.WI).isShown());
    }

    /** The form's check: a specific due date left for a number of days is no longer checked against the future assignment's date. */
    @Test
    public void aDueDateLeftForDaysIsNotCheckedAgainstTheFutureAssignment() {
        Activity_Assignments screen = specificDueDate();
        Button next = screen.findViewById(ViewIds.next_button);
        pickDate(screen, ViewIds.WI, "datePicker", 5);
        AppDriver.touch(screen.findViewById(ViewIds.GC));
        AppDriver.await(() -> screen.findViewById(ViewIds.aJ).isShown() && !screen.findViewById(ViewIds.WI).isShown());
        pickDate(screen, ViewIds.yD, "futureAssignmentDatePicker", 10);
        AppDriver.await(() -> "Schedule Assignment".equals(next.getText().toString()));
        AppDriver.settle();
        assertFalse(AppDriver.shows(screen, "Invalid due date"));
        assertTrue(next.isEnabled());
    }

    /** Customer Service 101's assignment form for Lena, from its course card, with its switch to a specific due date turned on. */
    private static Activity_Assignments specificDueDate() {
        Activity_Assignments screen = fromCourseCard("Customer Service 101", ViewIds.assign_course_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        tick(people, "Lena Learner");
        AppDriver.touch(screen.findViewById(ViewIds.next_button));
        AppDriver.awaitText(screen, "Future Assignment");
        AppDriver.touch(screen.findViewById(ViewIds.GC));
        return screen;
    }

    /** Touches Add Attachments and hands its picker a new file with the name, as a user's pick in the phone's files does. */
    private static void attach(Activity_Assignments screen, String name) throws Exception {
        AppDriver.touch(screen.findViewById(ViewIds.g0));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Three picked files go to storage and are registered; each keeps its row with its name, all within the form's list; Save waits for them, and the assignment carries them all. */
    @Test
    public void threeFilesGoWithTheAssignment() throws Exception {
        Activity_Assignments screen = fromCourseCard("Customer Service 101", ViewIds.assign_course_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        tick(people, "Lena Learner");
        Button next = screen.findViewById(ViewIds.next_button);
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Add Attachments");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attach(screen, "store map.pdf");
        attach(screen, "shift plan.pdf");
        attach(screen, "price list.pdf");
        AppDriver.await(() -> AppDriver.server().store().where("storedFiles",
                f -> "curriculumNotificationAttachment".equals(f.get("source").getAsString())).size() == 3);
        RecyclerView files = screen.findViewById(ViewIds.m1);
        // each file keeps a row of its own, which shows its name once its upload has ended
        AppDriver.await(() -> files.getAdapter().getItemCount() == 3 && next.isEnabled()
                && java.util.stream.Stream.of(row(files, 0), row(files, 1), row(files, 2)).flatMap(r -> AppDriver.texts(r).stream())
                        .collect(java.util.stream.Collectors.toList()).containsAll(java.util.Arrays.asList("store map.pdf", "shift plan.pdf", "price list.pdf")));
        // the list is as tall as its rows: each stands within it, none only by scrolling the list itself
        assertFalse(files.canScrollVertically(1) || files.canScrollVertically(-1));
        assertEquals(3, files.getChildCount());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "You are about to assign this course to 1 user.");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "1 assignments were made.");
        assertEquals(3, records("course", id(screen, "courseId"), "1001").get(0).get("files").getAsInt());
    }

    /** Only assigned employees are listed; one that a rule assigned stays, with the code's message, the other is unassigned. */
    @Test
    public void unassigningKeepsWhatARuleAssigned() {
        Activity_Assignments screen = fromCourseCard("Safety Basics", ViewIds.unassign_course_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        AppDriver.settle();
        assertEquals(5, people.getAdapter().getItemCount());
        tick(people, "Sam Seller");
        tick(people, "Omar Ortiz");
        Button next = screen.findViewById(ViewIds.next_button);
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Exclude users that have completed the course");
        assertEquals("Unassign 2 Employees", next.getText().toString());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "You are about to unassign 2 users from this course. Are you sure?");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "Omar Ortiz matches the criteria of an automated assignment rule and could not be unassigned!");
        assertTrue(records("course", id(screen, "courseId"), "1003").isEmpty());
        assertEquals(1, records("course", id(screen, "courseId"), "2002").size());
    }

    /** "Invite to Enroll" lists the employees, the form has no due date, and the invitation reaches the store. */
    @Test
    public void employeesAreInvitedToEnroll() {
        Activity_Assignments screen = fromCourseCard("Customer Service 101", ViewIds.invite_to_enroll_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        assertTrue(AppDriver.texts(row(people, position(people, "Sam Seller"))).contains("Already Enrolled"));
        tick(people, "Nora Newhire");
        Button next = screen.findViewById(ViewIds.next_button);
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Message");
        assertFalse(AppDriver.shows(screen, "Due Date"));
        assertEquals("Invite 1 Employee", next.getText().toString());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Are you sure?");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "1 assignments were made.");
        assertEquals(1, records("inviteEnroll", id(screen, "courseId"), "1004").size());
    }

    /** The announcement's message goes to the chosen employees of the course. */
    @Test
    public void anAnnouncementReachesTheCoursesUsers() {
        Activity_Assignments screen = fromCourseCard("Customer Service 101", ViewIds.send_announcements_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 1);
        AppDriver.settle();
        assertEquals(1, people.getAdapter().getItemCount());
        tick(people, "Sam Seller");
        Button next = screen.findViewById(ViewIds.next_button);
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Attachments");
        ((EditText) screen.findViewById(ViewIds.Id)).setText("Refresher on Friday");
        assertEquals("Announce it to 1 Employee", next.getText().toString());
        AppDriver.touch(next);
        AppDriver.awaitText(screen, "Are you sure?");
        ok(screen, "SchooxAlertDialogFragment");
        AppDriver.awaitText(screen, "1 assignments were made.");
        assertEquals("Refresher on Friday", records("courseAnnouncement", id(screen, "courseId"), "1003").get(0).get("message").getAsString());
    }

    /** The search runs once typing pauses for a second; a name that no one has shows "No employees available". */
    @Test
    public void theSearchNarrowsTheRecipients() throws Exception {
        Activity_Assignments screen = fromCourseCard("Customer Service 101", ViewIds.assign_course_row);
        RecyclerView people = screen.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        EditText search = screen.findViewById(ViewIds.search_edit_text);
        search.setText("sam");
        Thread.sleep(1100);
        AppDriver.await(() -> people.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.texts(row(people, 0)).contains("Sam Seller"));
        search.setText("zzz");
        Thread.sleep(1100);
        AppDriver.awaitText(screen, "No employees available");
    }
}
