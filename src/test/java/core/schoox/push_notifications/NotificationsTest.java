/*
 * Drives the notifications screen, opened from the home drawer, and checks the results in the
 * server's store reached through AppDriver. One test checks which texts the list shows, then
 * checks that Mark all read, after its confirm dialog, clears only the signed-in learner's unread
 * notifications. The other test taps rows and checks that each one launches the screen for its
 * notification's type, with the right extras, and that it is marked read. started() polls
 * Robolectric's record of launched activities, because a row takes its tap a little after the
 * press.
 */
package core.schoox.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import core.schoox.Activity_Home;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailWallPost;
import core.schoox.AppDriver;
import core.schoox.ViewIds;

/** The notifications screen from the drawer's footer, and marking them all as read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** The screen that the app asks for next (a list's row takes its tap once the finger's press has shown). */
    private static Intent started() {
        // A one-slot array holds the result because the lambda given to await can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each launch is seen once; the
        // loop keeps polling until one has been recorded.
        AppDriver.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void notificationsShowAndAllAreMarkedRead() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.notificationsLayout));
        Activity_Notifications screen = AppDriver.next(Activity_Notifications.class);
        AppDriver.awaitText(screen, "Marco Manager assigned you the course Store Safety Basics");
        assertTrue(AppDriver.shows(screen, "You earned the certificate of Customer Service 101"));
        assertTrue(AppDriver.shows(screen, "Sam Seller commented on your post"));
        // The list must hold only notifications addressed to this learner, and this text comes
        // from someone else's.
        assertFalse("another user's notification", AppDriver.shows(screen, "Lena Learner completed"));

        // The fragment is looked up before the menu touch because the confirm dialog is added to
        // its child fragment manager, not to the activity's.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        AppDriver.touch(screen.getWindow().getDecorView(), "Mark all read");
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment");
        assertTrue(AppDriver.shows(screen, "Mark all as read?"));
        // android.R.id.button1 is the platform id of an alert dialog's positive button, which
        // confirms here.
        AppDriver.touch(dialog.getDialog().findViewById(android.R.id.button1));
        // Marking happens on a server call after the dialog closes, so the store is polled until
        // no notification for recipient 1001 is unread.
        AppDriver.await(() -> AppDriver.server().store().where("notifications",
                n -> n.get("recipientId").getAsString().equals("1001") && !n.get("read").getAsBoolean()).isEmpty());
        // Notification 504 is addressed to another user, so Mark all read must leave it unread.
        JsonObject other = AppDriver.server().store().find("notifications", "id", "504");
        assertFalse(other.get("read").getAsBoolean());
    }

    @Test
    public void tappedNotificationOpensItsTypeScreenAndIsMarkedRead() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.notificationsLayout));
        Activity_Notifications screen = AppDriver.next(Activity_Notifications.class);
        AppDriver.awaitText(screen, "Marco Manager assigned you the course Store Safety Basics");
        ListView list = screen.findViewById(android.R.id.list);

        // newest first: 501 (type 6, a course card), then 502 (type 3, a wall post)
        AppDriver.touch(list.getChildAt(0));
        // Marking read runs in the background, so the launch is checked first and the read flag is
        // awaited afterwards.
        Intent course = started();
        assertEquals(Activity_EmailCourseCard.class.getName(), course.getComponent().getClassName());
        assertEquals(301, course.getIntExtra("courseid", 0));
        assertEquals(8723, course.getIntExtra("acadId", 0));
        AppDriver.await(() -> AppDriver.server().store().find("notifications", "id", "501").get("read").getAsBoolean());

        // started() consumed the first row's intent, so this call returns only the second row's
        // launch.
        AppDriver.touch(list.getChildAt(1));
        Intent post = started();
        assertEquals(Activity_EmailWallPost.class.getName(), post.getComponent().getClassName());
        assertEquals(601, post.getIntExtra("stream", 0));
        assertEquals(8723, post.getIntExtra("acadId", 0));
        // The wall post screen is asked to show its progress indicator.
        assertTrue(post.getBooleanExtra("showProgress", false));
        AppDriver.await(() -> AppDriver.server().store().find("notifications", "id", "502").get("read").getAsBoolean());
    }
}
