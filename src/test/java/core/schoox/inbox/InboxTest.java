/*
 * Drives the inbox screens of the app in Robolectric against the test server's store. Each test
 * opens the inbox from the home menu through AppDriver, then works on the thread list, a thread,
 * the compose form, the options sheet or the attachment dialog. It checks both what the screens
 * show and what the store holds. The static helpers openInbox, rows and row are shared by the
 * tests. rows and row build each adapter position with getView, so they read every row, including
 * those off screen.
 */
package core.schoox.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.groups.Taps;
import core.schoox.wall.WallTest;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * Opens the inbox as the default learner account; the overload below does the work.
     */
    static Activity_Inbox openInbox() {
        return openInbox(AppDriver.LEARNER);
    }

    static Activity_Inbox openInbox(String email) {
        Activity_Home home = AppDriver.home(email);
        AppDriver.clickMenu(home, "Inbox");
        Activity_Inbox inbox = AppDriver.next(Activity_Inbox.class);
        // Waits until the message list is attached and visible, so callers can read rows as soon
        // as this returns.
        AppDriver.await(() -> inbox.findViewById(ViewIds.message_list) != null
                && inbox.findViewById(ViewIds.message_list).getVisibility() == View.VISIBLE);
        return inbox;
    }

    /**
     * Builds each row from the adapter with a null convertView instead of reading child views, so
     * rows beyond the screen count too. Each row with text becomes its texts joined by | on its
     * own line; two threads give two newline-ended lines.
     */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // An empty row would add a blank line and spoil the row count that readsTheInbox
            // takes.
            if (AppDriver.texts(row).isEmpty()) continue;
            b.append(String.join("|", AppDriver.texts(row))).append("\n");
        }
        return b.toString();
    }

    /**
     * The first freshly built row whose joined texts contain the text as a substring wins; a miss
     * fails with the whole list in the message.
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.join("|", AppDriver.texts(row)).contains(text)) return row;
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    @Test
    public void readsTheInbox() {
        Activity_Inbox inbox = openInbox();
        ListView list = inbox.findViewById(ViewIds.message_list);
        String all = rows(list);
        // trim drops the final newline so split gives one entry per row. The count of two, with
        // the assertFalse checks below, shows that archived threads and another academy's threads
        // are left out.
        assertEquals(all, 2, all.trim().split("\n").length);
        assertTrue(all, all.contains("Shift swap on Saturday"));
        assertTrue(all, all.contains("Sam Seller"));
        assertTrue(all, all.contains("I can take your Sunday in return."));
        assertTrue(all, all.contains("Welcome aboard"));
        assertFalse("archived", all.contains("Old price list"));
        assertFalse("other academy", all.contains("Second academy note"));
    }

    /** The inbox recreated (as when the phone turns) still lists only this academy's threads. */
    @Test
    public void inboxKeepsItsAcademyAfterRecreation() {
        Activity_Inbox inbox = openInbox();
        // turned recreates the activity as a rotation does; the new instance must reload and still
        // filter by academy.
        android.app.Activity again = AppDriver.turned(inbox);
        AppDriver.awaitText(again, "Shift swap on Saturday");
        assertFalse("other academy", rows(again.findViewById(ViewIds.message_list)).contains("Second academy note"));
    }

    @Test
    public void messages3and4_readsAConversationAndReplies() {
        Activity_Inbox inbox = openInbox();
        ListView list = inbox.findViewById(ViewIds.message_list);
        // The tap goes to the row's message_row view, found through Taps.listRow, to open the
        // thread.
        AppDriver.touch(Taps.listRow(list, "Shift swap on Saturday").findViewById(ViewIds.message_row));
        Activity_SingleThread thread = AppDriver.next(Activity_SingleThread.class);
        // Waits for the adapter so that rows() below has something to read.
        AppDriver.await(() -> thread.findViewById(ViewIds.messagesList) != null
                && ((ListView) thread.findViewById(ViewIds.messagesList)).getAdapter() != null);
        ListView messages = thread.findViewById(ViewIds.messagesList);
        String shown = rows(messages);
        assertTrue(shown, shown.contains("Could you take my Saturday shift?"));
        assertTrue(shown, shown.contains("I can take your Sunday in return."));
        JsonObject stored = AppDriver.server().store().find("inboxThreads", "id", 701);
        // Opening the thread must add 1001 to the stored thread's readBy array; the await polls
        // until it does.
        AppDriver.await(() -> stored.getAsJsonArray("readBy").toString().contains("1001"));
        ((EditText) thread.findViewById(ViewIds.replyInput)).setText("Yes, I can take it");
        AppDriver.touch(thread.findViewById(ViewIds.replyButton));
        // The reply is stored as the thread's third message, and the cleared input shows the
        // screen finished the send.
        AppDriver.await(() -> stored.getAsJsonArray("messages").size() == 3);
        AppDriver.await(() -> ((EditText) thread.findViewById(ViewIds.replyInput)).getText().length() == 0);
        // Moves the main looper's clock on 2.1 seconds so delayed work posted there runs before
        // the list is checked for the reply.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        AppDriver.await(() -> rows((ListView) thread.findViewById(ViewIds.messagesList)).contains("Yes, I can take it"));
    }

    @Test
    public void writesANewMessage() {
        Activity_Inbox inbox = openInbox();
        AppDriver.touch(inbox.findViewById(ViewIds.new_message_button));
        Activity_NewMessage compose = AppDriver.next(Activity_NewMessage.class);
        androidx.recyclerview.widget.RecyclerView friends = compose.findViewById(ViewIds.recipient_list);
        // the other members of Lena's academy (data: memberships)
        int others = AppDriver.server().store().where("memberships", m -> m.get("academyId").getAsInt() == 8723).size() - 1;
        // Everyone in the academy except the signed-in user should be offered, hence the minus
        // one; five memberships would give four rows.
        AppDriver.await(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == others);
        assertEquals("the send button shows only with a recipient", View.GONE, compose.findViewById(ViewIds.send_button).getVisibility());
        Taps.tapRow(friends, "Sam Seller");
        assertEquals(View.VISIBLE, compose.findViewById(ViewIds.send_button).getVisibility());
        // Clears earlier messages so the awaitText below is met only by what this send shows.
        WallTest.clearMessages();
        ((EditText) compose.findViewById(ViewIds.subject_input)).setText("Inventory count");
        AppDriver.touch(compose.findViewById(ViewIds.send_button));
        // A subject without a body is refused with this prompt.
        AppDriver.awaitText(compose, "Please add message");
        ((EditText) compose.findViewById(ViewIds.message_input)).setText("Can you help with the count on Friday?");
        AppDriver.touch(compose.findViewById(ViewIds.send_button));
        // isFinishing turns true once the form closes after a successful send.
        AppDriver.await(compose::isFinishing);
        JsonObject sent = AppDriver.server().store().find("inboxThreads", "subject", "Inventory count");
        // The stored thread keeps one folder per user id: inbox for the recipient and sent for the
        // sender.
        assertEquals("inbox", sent.getAsJsonObject("folders").get("1003").getAsString());
        assertEquals("sent", sent.getAsJsonObject("folders").get("1001").getAsString());
    }

    @Test
    public void archivesAMessage() {
        Activity_Inbox inbox = openInbox();
        ListView list = inbox.findViewById(ViewIds.message_list);
        // The row's message_delete view opens the options sheet instead of deleting at once.
        AppDriver.touch(Taps.listRow(list, "Welcome aboard").findViewById(ViewIds.message_delete));
        AppDriver.frames(); // the sheet rises
        // The sheet is a child of InboxFragment under the tag menu, so that fragment is found
        // first; if several match, the last one wins.
        InboxFragment fragment = null;
        for (androidx.fragment.app.Fragment f : inbox.getSupportFragmentManager().getFragments()) {
            if (f instanceof InboxFragment) fragment = (InboxFragment) f;
        }
        MessageOptionsSheet sheet = (MessageOptionsSheet) fragment.getChildFragmentManager().findFragmentByTag("menu");
        android.widget.TextView archive = sheet.getView().findViewById(ViewIds.archive_option);
        assertEquals("Archive", archive.getText().toString());
        AppDriver.touch(archive);
        // Archiving sets thread 702's folder for 1001 to archived; the list must then drop that
        // thread and keep the other.
        AppDriver.await(() -> "archived".equals(AppDriver.server().store().find("inboxThreads", "id", 702)
                .getAsJsonObject("folders").get("1001").getAsString()));
        AppDriver.await(() -> !rows(list).contains("Welcome aboard"));
        assertTrue(rows(list).contains("Shift swap on Saturday"));

        // a folder longer than the screen (Marco's inbox), scrolled to its end: a touch on the last thread's options icon
        // opens its options, not the new-message form
        Activity_Inbox marcos = openInbox(AppDriver.MANAGER);
        ListView threads = marcos.findViewById(ViewIds.message_list);
        AppDriver.await(() -> rows(threads).contains("Training room booked"));
        // WallTest.lastRow returns the last row carrying a message_delete view; the assert checks
        // it is the expected thread before the touch.
        View last = WallTest.lastRow(threads, ViewIds.message_delete);
        assertTrue(AppDriver.texts(last).toString(), AppDriver.texts(last).contains("Training room booked"));
        AppDriver.touch(last.findViewById(ViewIds.message_delete));
        AppDriver.frames(); // the sheet rises
        androidx.fragment.app.Fragment options = null;
        for (androidx.fragment.app.Fragment f : marcos.getSupportFragmentManager().getFragments()) {
            if (f instanceof InboxFragment) options = f.getChildFragmentManager().findFragmentByTag("menu");
        }
        // When no sheet appears, the failure names the activity started instead, since a touch
        // that misses its target could open another screen.
        assertTrue("no options; the app started " + org.robolectric.Shadows.shadowOf(marcos.getApplication()).peekNextStartedActivity(),
                options != null && options.getView().findViewById(ViewIds.archive_option).isShown());
    }

    @Test
    public void downloadsAMessageAttachment() {
        Activity_Inbox inbox = openInbox();
        AppDriver.touch(Taps.listRow(inbox.findViewById(ViewIds.message_list), "Welcome aboard").findViewById(ViewIds.message_row));
        Activity_SingleThread thread = AppDriver.next(Activity_SingleThread.class);
        AppDriver.await(() -> thread.findViewById(ViewIds.messagesList) != null
                && ((ListView) thread.findViewById(ViewIds.messagesList)).getAdapter() != null);
        View message = row(thread.findViewById(ViewIds.messagesList), "Welcome to the team, Lena!");
        assertTrue(AppDriver.texts(message).contains("Attachments"));
        assertFalse("a message without files has no strip", AppDriver.texts(row(thread.findViewById(ViewIds.messagesList), "Thank you Marco!")).contains("Attachments"));
        // Touching the attachments strip opens AttachmentFilesDialog as a child of one of the
        // thread's fragments, hence the nested search.
        AppDriver.touch(Taps.listRow(thread.findViewById(ViewIds.messagesList), "Welcome to the team, Lena!").findViewById(ViewIds.attachments_layout));
        AppDriver.settle();
        core.schoox.announcements.AttachmentFilesDialog dialog = null;
        for (androidx.fragment.app.Fragment f : thread.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof core.schoox.announcements.AttachmentFilesDialog) dialog = (core.schoox.announcements.AttachmentFilesDialog) c;
            }
        }
        // The dialog's texts and file list are in its own window, so they are read from its decor
        // view, not from the activity.
        View root = dialog.getDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(root).contains("Download Attachments"));
        androidx.recyclerview.widget.RecyclerView files = root.findViewById(ViewIds.attachmentsList);
        View file = AppDriver.rows(files).get(0);
        assertEquals("[Team Handbook.pdf]", AppDriver.texts(file).toString());
        // Both storage permissions are granted before the tap so that it can go on to the
        // download.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Taps.tapRow(files, "Team Handbook.pdf");
        org.robolectric.shadows.ShadowDownloadManager downloads = org.robolectric.Shadows.shadowOf(
                (android.app.DownloadManager) thread.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        // ShadowDownloadManager records enqueued requests. The newest one must start with the
        // server's base URL and end with the file's path.
        AppDriver.await(() -> downloads.getRequestCount() > 0);
        String uri = org.robolectric.Shadows.shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
        assertTrue(uri, uri.startsWith(AppDriver.server().baseUrl()) && uri.endsWith("mailbox/files/team-handbook.pdf"));
    }
}
