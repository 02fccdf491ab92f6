/*
 * Robolectric tests of the announcements screens, driven through AppDriver against the seeded
 * server store. A learner opens Announcements from the home menu, checks which cards appear, taps
 * a course announcement's title to start the course card, and opens one announcement with its
 * attachment. A manager reaches the Sent tab through sentList, opens recipients and a member's
 * profile, then deletes announcement 801 for everyone, once directly and once after the delete
 * sheet survives a screen turn. Deletion is confirmed by reading the store and then waiting for
 * the announcement screen to finish.
 */
package core.schoox.announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.groups.Taps;
import core.schoox.wall.WallTest;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /**
     * Creates and binds a fresh view holder for each adapter position, so every item is checked
     * even when it is scrolled off screen. The item's texts are joined with "|" before matching.
     * Returns the first matching item's detached view, or null.
     */
    static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            if (String.join("|", AppDriver.texts(holder.itemView)).contains(text)) return holder.itemView;
        }
        return null;
    }

    @Test
    public void readsAnnouncementsOpensOneAndItsCourse() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Announcements");
        Activity_Announcements screen = AppDriver.next(Activity_Announcements.class);
        // The list must exist, be visible and hold at least the two announcements checked below
        // before any card is read.
        AppDriver.await(() -> screen.findViewById(ViewIds.announcementsList) != null
                && screen.findViewById(ViewIds.announcementsList).getVisibility() == View.VISIBLE
                && ((RecyclerView) screen.findViewById(ViewIds.announcementsList)).getAdapter().getItemCount() >= 2);
        RecyclerView list = screen.findViewById(ViewIds.announcementsList);
        assertTrue(card(list, "Store meeting on Monday") != null);
        assertTrue(card(list, "A new version of Product Basics is online.") != null);
        // The same announcement does appear in the manager's Sent list, in the next test.
        assertFalse("not sent to the learner", card(list, "Only for Sam.") != null);
        // the title of a course announcement opens the course card
        View course = card(list, "A new version of Product Basics is online.");
        assertTrue(AppDriver.texts(course).contains("Marco Manager - Product Basics"));
        // A tap needs the attached row on screen, so AppDriver.row is used here rather than the
        // detached view from card.
        AppDriver.touch(AppDriver.row(list, "A new version of Product Basics is online.").findViewById(ViewIds.announcementTitle));
        // The started intent is read from the shadow application, so the course card's extras can
        // be checked without waiting for that activity.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(core.schoox.course_card.Activity_CourseCard.class.getName(), opened.getComponent().getClassName());
        org.junit.Assert.assertEquals(5001, opened.getIntExtra("courseId", 0));
        org.junit.Assert.assertEquals("Product Basics", opened.getStringExtra("courseTitle"));
        AppDriver.touch(AppDriver.row(list, "Store meeting on Monday").findViewById(ViewIds.announcementCard));
        Activity_Announcement one = AppDriver.next(Activity_Announcement.class);
        AppDriver.awaitText(one, "Store meeting on Monday at 9:00. Please be on time.");
        // The attachments list fills after the announcement loads, so the test waits until it
        // holds exactly one file.
        AppDriver.await(() -> {
            RecyclerView files = one.findViewById(ViewIds.attachmentsList);
            return files != null && files.getAdapter() != null && files.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void senderSeesRecipientsAndDeletesForEveryone() {
        RecyclerView sent = sentList();
        assertTrue(card(sent, "Only for Sam.") != null);
        AppDriver.touch(AppDriver.row(sent, "Store meeting on Monday").findViewById(ViewIds.announcementCard));
        Activity_Announcement one = AppDriver.next(Activity_Announcement.class);
        AppDriver.awaitText(one, "Recipients");
        AppDriver.touch(one.findViewById(ViewIds.recipientsCont));
        Activity_Recipients recipients = AppDriver.next(Activity_Recipients.class);
        AppDriver.awaitText(recipients, "Members");
        // the section's rows show each member at once
        AppDriver.await(() -> AppDriver.shows(recipients, "Lena Learner") && AppDriver.shows(recipients, "Sam Seller"));
        // and a member's 40 dp picture beside the name opens the member's profile
        View picture = ((View) AppDriver.label(recipients.getWindow().getDecorView(), "Lena Learner").getParent()).findViewById(ViewIds.recipientImage);
        // The picture's width in pixels must equal 40 dp converted for the test device's density.
        assertEquals(AppDriver.dp(40), picture.getWidth());
        AppDriver.touch(picture);
        AppDriver.awaitText(AppDriver.next(core.schoox.profile.Activity_Profile.class), "Lena Learner");
        AppDriver.touch(one.findViewById(ViewIds.deleteCont));
        AppDriver.frames(); // the sheet rises
        DeleteMessageDialog dialog = null;
        // Scans every fragment for the delete sheet; if more than one matches, the last one wins.
        for (androidx.fragment.app.Fragment f : one.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeleteMessageDialog) dialog = (DeleteMessageDialog) f;
        }
        AppDriver.touch(dialog.getView().findViewById(ViewIds.deleteForEveryone));
        // The announcement is gone from the store before the screen is expected to close.
        AppDriver.await(() -> AppDriver.server().store().find("announcements", "id", 801) == null);
        AppDriver.await(one::isFinishing);
    }

    /** The delete sheet open when the phone turns comes back with its choice, and Delete for Everyone still deletes. */
    @Test
    public void deleteSheetTurnedStillDeletes() {
        RecyclerView sent = sentList();
        AppDriver.touch(AppDriver.row(sent, "Store meeting on Monday").findViewById(ViewIds.announcementCard));
        Activity_Announcement one = AppDriver.next(Activity_Announcement.class);
        AppDriver.awaitText(one, "Recipients");
        AppDriver.touch(one.findViewById(ViewIds.deleteCont));
        AppDriver.frames(); // the sheet rises
        // From here on only the recreated activity is used; the old one is discarded by the turn.
        Activity_Announcement turned = AppDriver.turned(one);
        // A one-element array lets the lambda below hand the found dialog back to the test.
        DeleteMessageDialog[] dialog = new DeleteMessageDialog[1];
        AppDriver.await(() -> {
            for (androidx.fragment.app.Fragment f : turned.getSupportFragmentManager().getFragments()) {
                // A restored dialog fragment may be listed before its view exists, so only one
                // with a view counts.
                if (f instanceof DeleteMessageDialog && f.getView() != null) dialog[0] = (DeleteMessageDialog) f;
            }
            return dialog[0] != null;
        });
        View everyone = dialog[0].getView().findViewById(ViewIds.deleteForEveryone);
        assertEquals(View.VISIBLE, everyone.getVisibility());
        AppDriver.touch(everyone);
        AppDriver.await(() -> AppDriver.server().store().find("announcements", "id", 801) == null);
        AppDriver.await(turned::isFinishing);
    }

    /** The manager's Sent tab of Announcements, listing the announcements sent. */
    static RecyclerView sentList() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Announcements");
        Activity_Announcements screen = AppDriver.next(Activity_Announcements.class);
        // Either layout may come up first, a single announcement list or a pager, so the wait ends
        // on whichever appears.
        AppDriver.await(() -> screen.findViewById(ViewIds.announcementList) != null || findPager(screen) != null);
        Taps.tab(screen.getWindow().getDecorView(), "Sent");
        RecyclerView[] sent = new RecyclerView[1];
        AppDriver.await(() -> {
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof AnnouncementsTabTwoFragment && f.getView() != null) sent[0] = f.getView().findViewById(ViewIds.announcementList);
            }
            // The manager's Sent tab should list at least three announcements, including "Only for
            // Sam." and "Store meeting on Monday".
            return sent[0] != null && sent[0].getAdapter() != null && sent[0].getAdapter().getItemCount() >= 3;
        });
        return sent[0];
    }

    /**
     * Searches the activity's whole window for a ViewPager through AppDriver.find.
     */
    static androidx.viewpager.widget.ViewPager findPager(android.app.Activity a) {
        return AppDriver.find(a.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
    }
}
