/*
 * These Robolectric tests drive the wall, single-post, comments, library and discussion screens
 * through the views a user would touch, then check both what the screens show and what
 * AppDriver.server()'s store holds. Static helpers reach each screen and are shared by the tests:
 * the academy wall through the home drawer, a group's wall through the groups list, the group's
 * card and its latest feed, and a topic through a card's topics list. Rows are found by the text
 * they show, and lists are scrolled until the wanted row is on screen. Changes are sent only after
 * a touch returns, so most steps wait on a condition, settle or idle the main looper before
 * asserting. The bitmap helpers near the end judge icons pixel by pixel, using alpha and colour.
 */
package core.schoox.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;

/**
 * Robolectric supplies the Android views, dialogs, fragment managers and main looper inside the
 * JVM, so each touch runs the app's real click code.
 */
@RunWith(RobolectricTestRunner.class)
public class WallTest {

    /**
     * Signs the given user in through AppDriver.home and opens that user's academy wall, so a test
     * can start from a single call.
     */
    public static WallFragment openWall(String user) {
        return openWall(AppDriver.home(user));
    }

    /** The academy wall, from the drawer of the home screen. */
    static WallFragment openWall(Activity_Home home) {
        // Picks the drawer entry labelled "Wall"; the fragment it shows is then searched for among
        // the home activity's fragments.
        AppDriver.clickMenu(home, "Wall");
        // A one-element array lets the lambda hand the found fragment out, because a lambda may
        // only capture effectively final locals.
        WallFragment[] wall = new WallFragment[1];
        AppDriver.await(() -> {
            // All fragments are scanned on every poll and the last WallFragment that already has a
            // view is kept, so a fragment whose view is not yet created is skipped.
            for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof WallFragment && f.getView() != null) wall[0] = (WallFragment) f;
            }
            // Returns the wall only once its list is visible and holds at least one row, so
            // callers can read rows right away.
            return wall[0] != null && wall[0].listView.getVisibility() == View.VISIBLE && wall[0].listView.getCount() > 0;
        });
        return wall[0];
    }

    /** The texts of every row of the wall's list, each row bound by the adapter. */
    static List<String> rows(WallFragment wall) {
        // Every adapter position is bound, not only the children on screen, so rows scrolled out
        // of sight are read too.
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < wall.getListAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for this position rather than
            // reuse one, and the list is passed as its parent.
            View row = wall.getListAdapter().getView(i, null, wall.listView);
            // The fresh row is laid out before its texts are read, because it has never been
            // attached to the list.
            AppDriver.layout(row);
            out.addAll(AppDriver.texts(row));
        }
        return out;
    }

    @Test
    public void readsTheAcademyWallWithAttachments() {
        // The learner's default wall view is read with every row bound, then its texts are joined
        // with "|" so a failing assertion prints them all.
        WallFragment wall = openWall(AppDriver.LEARNER);
        List<String> texts = rows(wall);
        // The default view lists exactly three published posts.
        assertEquals(3, wall.getListAdapter().getCount());
        String all = String.join("|", texts);
        assertTrue(all, all.contains("Welcome to the new sales season! Please read the attached plan."));
        assertTrue(all, all.contains("Marco Manager posted an update"));
        assertTrue(all, all.contains("Sales plan 2027.pdf"));
        assertTrue(all, all.contains("Ten habits of great sellers"));
        assertTrue(all, all.contains("2 Comments"));
        // Posts waiting for approval and posts scheduled for later are only reached through the
        // view options, so neither may appear in this default list.
        assertFalse("pending post hidden", all.contains("Waiting for approval"));
        assertFalse("scheduled post hidden", all.contains("Happy new year"));
        // Approve and Decline belong to pending posts, so no published row may show either label.
        assertFalse("no approve or decline on a published post", all.contains("Approve") || all.contains("Decline"));
    }

    /**
     * On the academy wall, whose posts await approval: each of a learner's two posts is submitted for
     * review and listed under "Posts pending approval" to her, who deletes one by its row's menu icon; the manager finds
     * the other pending beside another learner's and approves it.
     */
    @Test
    public void wall4and11_learnersAcademyPostsAwaitApprovalSheDeletesOneTheManagerApprovesTheOther() {
        // The learner writes two posts in turn; each goes through the new-post form and comes back
        // to the same wall.
        WallFragment wall = openWall(AppDriver.LEARNER);
        String[] texts = {"Our store beat its target today", "Who has the new price list?"};
        for (int i = 0; i < texts.length; i++) {
            // Each round opens a new form from the wall's add post button, and AppDriver.next
            // returns the activity that the touch started.
            AppDriver.touch(wall.getView().findViewById(ViewIds.addPostButton));
            Activity_NewWallPost post = AppDriver.next(Activity_NewWallPost.class);
            Button send = post.findViewById(ViewIds.post_button);
            // Only in the first round is the form sent empty, to see the message that asks for at
            // least one field before the text is typed.
            if (i == 0) {
                AppDriver.touch(send);
                AppDriver.awaitText(post, "You must fill in at least one optional field.");
            }
            ((EditText) post.findViewById(ViewIds.message_input)).setText(texts[i]);
            AppDriver.touch(send);
            AppDriver.awaitText(post, "Your wall post has been submitted for review");
            // The review notice is closed by its OK, found inside the window of the dialog tagged
            // "SchooxAlertDialogFragment".
            AppDriver.touch(AppDriver.dialog(post, "SchooxAlertDialogFragment").getDialog().getWindow().getDecorView(), "OK");
            // The form must be finishing before its result is read, or the result intent would not
            // be set yet.
            AppDriver.await(post::isFinishing);
            // Robolectric does not return a finished activity's result by itself, so the form's
            // result intent is handed to the wall's activity as the answer to the form's launch
            // intent.
            org.robolectric.Shadows.shadowOf(wall.getActivity()).receiveResult(post.getIntent(), android.app.Activity.RESULT_OK,
                    org.robolectric.Shadows.shadowOf(post).getResultIntent());
        }
        // Each post is kept from the store, so the later checks can look it up by id and read its
        // approval flag.
        JsonObject[] stored = new JsonObject[texts.length];
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            // Posts are matched on post.status equal to the typed text; exactly one match each
            // shows that neither send was stored twice.
            List<JsonObject> kept = AppDriver.server().store().where("wallPosts", p -> p.getAsJsonObject("post").get("status").getAsString().equals(text));
            assertEquals(1, kept.size());
            stored[i] = kept.get(0);
            // Each post belongs to the learner, lies on the academy wall and is not yet approved,
            // because the academy's posts await approval.
            assertEquals("1001", stored[i].get("userId").getAsString());
            assertEquals("academy", stored[i].get("wall").getAsString());
            assertEquals("8723", stored[i].get("theId").getAsString());
            assertFalse(stored[i].get("approved").getAsBoolean());
        }
        // her pending posts, not the other learner's; one deleted by its menu icon
        pending(wall, 2);
        String all = String.join("|", rows(wall));
        // The other learner's pending post, whose text starts "Waiting for approval", must not
        // show to her.
        assertTrue(all, all.contains(texts[0]) && all.contains(texts[1]) && !all.contains("Waiting for approval"));
        // The row is looked up by the second text and its X9 view is touched; per the comment
        // above, this is the delete by the row's menu icon.
        AppDriver.touch(row(wall, texts[1]).findViewById(ViewIds.X9));
        // The row leaves the list at once, while the store keeps the post until the deletion is
        // sent.
        assertEquals(1, wall.getListAdapter().getCount());
        // The main looper is advanced by 3100 ms so that the deletion held back after the touch
        // runs, then the request is settled.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        AppDriver.settle();
        // The deleted post is found by the id kept in stored[1]; the wait ends when the store no
        // longer has it.
        AppDriver.await(() -> AppDriver.server().store().find("wallPosts", "id", stored[1].get("id").getAsInt()) == null);

        // the manager, signed in on the phone after her, approves her other post
        Activity_Home home = (Activity_Home) wall.getActivity();
        AppDriver.clickMenu(home, "Sign out");
        // Sign out asks first; the positive button of the dialog tagged "logout" confirms it, and
        // the login screen must come next.
        AppDriver.touch(AppDriver.dialog(home, "logout").getDialog().findViewById(android.R.id.button1));
        AppDriver.next(bni.schoox.Activity_BNILogin.class);
        WallFragment managers = openWall(AppDriver.signIn(AppDriver.MANAGER, "manager123"));
        // The manager sees two pending posts: the learner's remaining one and the other learner's.
        pending(managers, 2);
        assertTrue(rows(managers).toString(), String.join("|", rows(managers)).contains("Waiting for approval: our store's holiday window"));
        // AppDriver.touch with a label touches the "Approve" text inside the row that shows the
        // first post, and confirm() accepts the dialog that follows.
        AppDriver.touch(row(managers, texts[0]), "Approve");
        confirm();
        // rows() returns one string per text view, so contains() here needs a whole text to equal
        // the post, not just part of it.
        AppDriver.await(() -> !rows(managers).contains(texts[0]));
        // stored[0] was fetched before the approval, so this passes only if the store changes that
        // same JsonObject rather than replacing it.
        assertTrue(stored[0].get("approved").getAsBoolean());
    }

    /** The wall's posts pending approval, as its view options pick them, once the count is listed. */
    public static void pending(WallFragment wall, int count) {
        // Opens the wall's view options; the dialog is then found by its fragment tag
        // "dialogWallViewOptions" on the wall's activity.
        AppDriver.touch(wall.getView().findViewById(ViewIds.viewOptionsButton));
        android.app.Dialog options = AppDriver.dialog(wall.getActivity(), "dialogWallViewOptions").getDialog();
        // The option must be listed before it is picked, which fails for users who cannot see
        // pending posts.
        assertTrue(AppDriver.texts(options.getWindow().getDecorView()).contains("Posts pending approval"));
        // The pending option is picked, then Apply reloads the list; the wait holds until the list
        // holds exactly count rows.
        AppDriver.touch(options.findViewById(core.schoox.Ids.pendingOption));
        AppDriver.touch(options.findViewById(core.schoox.Ids.applyButton));
        AppDriver.await(() -> wall.getListAdapter().getCount() == count);
    }

    /** The row of the wall that shows the post whose text contains the given one, as it stands on the screen. */
    public static View row(WallFragment wall, String text) {
        // Looks only at the wall's list, through shownRow, so the returned row is a child on
        // screen and not a freshly bound copy.
        return shownRow(wall.listView, text);
    }

    /** The row of the list that shows the text, as it stands on the screen, scrolled into the list's sight as a finger's swipe would. */
    public static View shownRow(android.widget.ListView list, String text) {
        // The adapter may still be missing while the screen loads, so the loop waits for it before
        // reading its count.
        AppDriver.await(() -> list.getAdapter() != null);
        // Positions are tried in order, and the first on-screen row whose texts contain the given
        // text is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A child's index is its adapter position less the first visible position; with the
            // first visible at 3, position 5 is child 2, and a negative or too large index gives
            // null.
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            // When the row is not a child, or lies wholly outside the screen, setSelection scrolls
            // the position into view and the child is read again after settling.
            if (row == null || !row.getGlobalVisibleRect(new android.graphics.Rect())) {
                list.setSelection(i);
                AppDriver.settle();
                row = list.getChildAt(i - list.getFirstVisiblePosition());
            }
            if (row != null && String.join("|", AppDriver.texts(row)).contains(text)) return row;
        }
        // If no position shows the text, the error lists what the list shows, to help when the
        // text is missing.
        throw new AssertionError("no row shows " + text + "; the list shows " + AppDriver.texts(list));
    }

    @Test
    public void likesAndUnlikesAPost() {
        // The learner likes a post and then takes the like back, with the row's label, the like
        // count and the store's likedBy checked after each touch.
        WallFragment wall = openWall(AppDriver.LEARNER);
        View row = row(wall, "Great article on customer service");
        assertEquals("Like!", ((TextView) row.findViewById(ViewIds.vl)).getText().toString());
        // Touching the row's ul view is taken as the like; the effect is checked through the store
        // and the label.
        AppDriver.touch(row.findViewById(ViewIds.ul));
        // The post is read from the store after the touch; likedBy then holds the learner's id.
        JsonObject post = AppDriver.server().store().find("wallPosts", "id", 2);
        assertTrue(post.getAsJsonArray("likedBy").toString(), post.getAsJsonArray("likedBy").toString().contains("1001"));
        // The row is looked up again because the adapter may have rebound or replaced the row
        // after the change.
        View again = row(wall, "Great article on customer service");
        assertEquals("Unlike!", ((TextView) again.findViewById(ViewIds.vl)).getText().toString());
        assertEquals("1 Like", ((TextView) again.findViewById(ViewIds.wl)).getText().toString());
        AppDriver.touch(again.findViewById(ViewIds.ul));
        // The post object was fetched before the second touch, so an empty likedBy here means the
        // store changed that same object in place.
        assertEquals(0, post.getAsJsonArray("likedBy").size());
    }

    /** One post opened from the manager's home page takes his own like (not his right to pin) for its like button: a tap likes it, and a comment written after the like is listed. */
    @Test
    public void likesOnePostOpenedFromTheHomePage() {
        // The manager opens the post from his home page's card, not from the wall.
        Activity_SingleWallPost post = planPost(AppDriver.MANAGER);
        android.view.ViewGroup likes = post.findViewById(ViewIds.likesContainer);
        // The number of likers drawn before the like is noted, so the refresh can be told by one
        // more child in the container.
        int shown = likes.getChildCount();
        AppDriver.touch(likes.findViewById(ViewIds.likeButton));
        JsonObject stored = AppDriver.server().store().find("wallPosts", "id", 1);
        // The manager's id must appear in the stored post's likedBy; the wait covers the request
        // finishing after the touch.
        AppDriver.await(() -> stored.getAsJsonArray("likedBy").toString().contains("1002"));
        // the like's refresh draws the new liker; a comment written then is listed
        AppDriver.await(() -> likes.getChildCount() == shown + 1);
        ((EditText) post.findViewById(ViewIds.commentInput)).setText("Read it, thanks");
        AppDriver.touch(post.findViewById(ViewIds.postButton));
        android.widget.ListView comments = post.findViewById(ViewIds.commentsList);
        AppDriver.await(() -> comments.getAdapter().getCount() == 4);
        // shownRow throws unless the new comment shows in a row on screen, scrolling the list when
        // needed.
        shownRow(comments, "Read it, thanks");
    }

    /** The post "Please read the attached plan." opened from its card on the home page of the given user. */
    public static Activity_SingleWallPost planPost(String user) {
        // A fresh home of the given user is opened, and its view with id 14 is expected to hold
        // the RecyclerView of cards.
        Activity_Home home = AppDriver.home(user);
        RecyclerView[] cards = new RecyclerView[1];
        // The assignment inside the condition fills cards[0] on each poll; the wait ends when that
        // list has an adapter with at least one card.
        AppDriver.await(() -> home.findViewById(14) != null && (cards[0] = AppDriver.find(home.findViewById(14), RecyclerView.class)) != null
                && cards[0].getAdapter() != null && cards[0].getAdapter().getItemCount() > 0);
        // The card showing the post's text is touched, and the single-post screen that opens must
        // show the same text before it is returned.
        AppDriver.touch(AppDriver.row(cards[0], "Please read the attached plan."));
        Activity_SingleWallPost post = AppDriver.next(Activity_SingleWallPost.class);
        AppDriver.awaitText(post, "Please read the attached plan.");
        return post;
    }

    /** A comment on a post that is deleted meanwhile is not lost: the input gives its text back. */
    @Test
    public void aCommentThatFailsKeepsItsText() {
        Activity_SingleWallPost post = planPost(AppDriver.MANAGER);
        // The post is removed from the store after the screen opened it, so sending the comment
        // fails.
        AppDriver.server().store().remove("wallPosts", "id", 1);
        EditText input = post.findViewById(ViewIds.commentInput);
        input.setText("Read it, thanks");
        AppDriver.touch(post.findViewById(ViewIds.postButton));
        // Passes when the input holds the typed text again after the failed send, since the text
        // was not kept.
        AppDriver.await(() -> "Read it, thanks".equals(input.getText().toString()));
    }

    @Test
    public void wall7and8_readsCommentsLikesOneAndComments() {
        // The learner's wall list is scrolled to its end before any comment is opened.
        WallFragment wall = openWall(AppDriver.LEARNER);
        // scrolled to the wall's end, the last post's "Comment" stands clear of the add post button, and a touch at its place opens its comments, not the new-post form
        android.widget.ListView posts = wall.listView;
        // lastRow swipes to the end and returns the last on-screen row that holds a b7 view, or
        // null.
        View last = lastRow(posts, ViewIds.b7);
        assertTrue(AppDriver.texts(last).toString(), AppDriver.texts(last).contains("Product Basics: done!"));
        // Both rectangles are in screen coordinates, so they can be compared even though the views
        // lie in different parents.
        android.graphics.Rect comment = new android.graphics.Rect(), add = new android.graphics.Rect();
        last.findViewById(ViewIds.b7).getGlobalVisibleRect(comment);
        assertTrue(wall.getView().findViewById(ViewIds.addPostButton).getGlobalVisibleRect(add));
        // Overlapping rectangles would mean a touch on the last post's "Comment" could land on the
        // add post button instead.
        assertFalse(comment + " under " + add, android.graphics.Rect.intersects(comment, add));
        AppDriver.touch(last, "Comment");
        Activity_Comments ofLast = AppDriver.next(Activity_Comments.class);
        AppDriver.awaitText(ofLast, "Well done Lena");
        // The first comments screen is finished so the wall is back before the second post's
        // comments are opened.
        ofLast.finish();
        // The b7 view of the row that shows the welcome post is touched, and its comments screen
        // must come next.
        AppDriver.touch(row(wall, "Welcome to the new sales season").findViewById(ViewIds.b7));
        Activity_Comments comments = AppDriver.next(Activity_Comments.class);
        AppDriver.awaitText(comments, "Looking forward to it!");
        assertTrue(AppDriver.shows(comments, "Thanks Marco, reading it now."));
        assertTrue(AppDriver.shows(comments, "Sam Seller"));
        // like a comment
        android.widget.ListView shown = comments.findViewById(ViewIds.commentList);
        // shownRow returns the comment's row on screen, so its like button can be touched.
        View first = shownRow(shown, "Looking forward to it!");
        assertEquals("Like! (0)", ((TextView) first.findViewById(ViewIds.like_button)).getText().toString());
        AppDriver.touch(first.findViewById(ViewIds.like_button));
        AppDriver.await(() -> AppDriver.server().store().find("wallComments", "id", 1).getAsJsonArray("likedBy").toString().contains("1001"));
        // The row is found again on each poll, because the like refresh rebinds the list and the
        // earlier row may now show another comment.
        AppDriver.await(() -> "Unlike! (1)".equals(((TextView) shownRow(shown, "Looking forward to it!").findViewById(ViewIds.like_button)).getText().toString()));
        // The comment count in the store is noted before sending, so an empty send can be shown to
        // add nothing.
        int before = AppDriver.server().store().list("wallComments").size();
        AppDriver.touch(comments.findViewById(ViewIds.postButton));
        assertEquals("an empty comment is not sent", before, AppDriver.server().store().list("wallComments").size());
        ((EditText) comments.findViewById(ViewIds.commentInput)).setText("I have a question on page 3");
        AppDriver.touch(comments.findViewById(ViewIds.postButton));
        AppDriver.await(() -> AppDriver.server().store().list("wallComments").size() == before + 1);
        // A sent comment clears the input; the wait holds until its text is empty.
        AppDriver.await(() -> ((EditText) comments.findViewById(ViewIds.commentInput)).getText().length() == 0);
        android.widget.ListView list = comments.findViewById(ViewIds.commentList);
        // The list reaches three entries, and position 2, bound fresh, must show the new comment.
        AppDriver.await(() -> list.getAdapter().getCount() == 3);
        assertTrue(AppDriver.texts(list.getAdapter().getView(2, null, list)).contains("I have a question on page 3"));
    }

    @Test
    public void wall9and11_managerPinsAPostThenDeletesAScheduledOneAfterAnUndo() {
        // The manager sets the post's Uq view, then deletes a scheduled group post twice, once
        // undone and once kept.
        WallFragment wall = openWall(AppDriver.MANAGER);
        // a post that the manager has not liked
        View row = row(wall, "Great article on customer service");
        // Uq must be visible on the row before it is touched; the store then gains a "pinned" key.
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.Uq).getVisibility());
        AppDriver.touch(row.findViewById(ViewIds.Uq));
        AppDriver.await(() -> AppDriver.server().store().find("wallPosts", "id", 2).has("pinned"));
        AppDriver.settle();
        // After settling, the row is looked up again and its Uq view must be selected.
        assertTrue(row(wall, "Great article on customer service").findViewById(ViewIds.Uq).isSelected());
        // a post not published yet has its menu; Undo keeps the post, a later Delete is sent
        WallFragment scheduled = scheduled(AppDriver.home(AppDriver.MANAGER));
        // Round one undoes the delete, and round two lets it go through on the same post that the
        // undo restored.
        for (boolean undo : new boolean[]{true, false}) {
            menu(scheduled, "Quarterly review next month", "Delete");
            // The row leaves the list at once, before the deletion is sent.
            assertEquals(0, scheduled.getListAdapter().getCount());
            if (undo) {
                // The snackbar's action is the Undo, and touching it puts the row back in the
                // list.
                AppDriver.touch(scheduled.getActivity().findViewById(com.google.android.material.R.id.snackbar_action));
                assertEquals(1, scheduled.getListAdapter().getCount());
            }
            // Idling the main looper for 3100 ms lets the held deletion run unless it was undone.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
            AppDriver.settle();
            // For undo=true post 9 must still be stored, and for undo=false it must be gone.
            assertEquals(undo, AppDriver.server().store().find("wallPosts", "id", 9) != null);
        }
    }

    /** A second tap on a post's pin, before the wall reloads, takes the pin back. */
    @Test
    public void aSecondTapOnThePinBeforeTheWallReloadsUnpinsThePost() {
        WallFragment wall = openWall(AppDriver.MANAGER);
        // The Uq view is found once and pressed twice, before any reload can rebind the row.
        View pin = row(wall, "Great article on customer service").findViewById(ViewIds.Uq);
        AppDriver.press(pin);
        AppDriver.press(pin);
        // The post is fetched from the store after both presses.
        JsonObject post = AppDriver.server().store().find("wallPosts", "id", 2);
        // Waits until "pinned" exists and is false, so both presses reached the store and the
        // second took the first back.
        AppDriver.await(() -> post.has("pinned") && !post.get("pinned").getAsBoolean());
        AppDriver.settle();
        // After settling, the row is looked up again and its Uq must not be selected.
        assertFalse(row(wall, "Great article on customer service").findViewById(ViewIds.Uq).isSelected());
    }

    /** A group wall's view options, open while the phone turns, open again and still pick the scheduled posts. */
    @Test
    public void viewOptionsOpenWhileThePhoneTurnsStillPickTheScheduledPosts() {
        // The manager opens the group's wall and its view options; the turn happens while the
        // dialog is open.
        WallFragment wall = groupWall(AppDriver.home(AppDriver.MANAGER), "Store Leaders");
        AppDriver.touch(wall.getView().findViewById(ViewIds.viewOptionsButton));
        // AppDriver.turned returns the activity created after the turn, and the dialog is then
        // looked for in that activity.
        Activity_Feeds feeds = AppDriver.turned((Activity_Feeds) wall.getActivity());
        // The dialog fragment is found by its tag; the wait ends only when it has a dialog and
        // that dialog is showing.
        AppDriver.await(() -> AppDriver.dialog(feeds, "dialogWallViewOptions") != null
                && AppDriver.dialog(feeds, "dialogWallViewOptions").getDialog() != null
                && AppDriver.dialog(feeds, "dialogWallViewOptions").getDialog().isShowing());
        android.app.Dialog options = AppDriver.dialog(feeds, "dialogWallViewOptions").getDialog();
        AppDriver.touch(options.findViewById(core.schoox.Ids.scheduledOption));
        AppDriver.touch(options.findViewById(core.schoox.Ids.applyButton));
        // The wall fragment is looked up again by its "group-feeds" tag in the turned activity,
        // not reused from before the turn.
        WallFragment again = (WallFragment) feeds.getSupportFragmentManager().findFragmentByTag("group-feeds");
        // The scheduled pick must still apply after the turn: one row, the group's scheduled post.
        AppDriver.await(() -> again.getListAdapter() != null && again.getListAdapter().getCount() == 1
                && rows(again).contains("Quarterly review next month"));
    }

    /** The scheduled posts of the group Store Leaders, as its admin picks them in the wall's view options. */
    static WallFragment scheduled(Activity_Home home) {
        // Opens the group's wall, then picks the scheduled option and applies it.
        WallFragment wall = groupWall(home, "Store Leaders");
        AppDriver.touch(wall.getView().findViewById(ViewIds.viewOptionsButton));
        android.app.Dialog options = AppDriver.dialog(wall.getActivity(), "dialogWallViewOptions").getDialog();
        AppDriver.touch(options.findViewById(core.schoox.Ids.scheduledOption));
        AppDriver.touch(options.findViewById(core.schoox.Ids.applyButton));
        // Returns the wall only once it lists the single scheduled post, which the tests then
        // edit, delete or publish.
        AppDriver.await(() -> wall.getListAdapter().getCount() == 1 && rows(wall).contains("Quarterly review next month"));
        return wall;
    }

    /** Touches the post's overflow and, once its sheet has risen, the sheet's row of the label. */
    static void menu(WallFragment wall, String post, String label) {
        // The label is touched by its text in the sheet's window, so any row of the sheet can be
        // chosen by its label.
        AppDriver.touch(sheet(wall, post).getWindow().getDecorView(), label);
    }

    /** The post's options sheet, opened by a touch on its overflow, once it has risen. */
    static android.app.Dialog sheet(WallFragment wall, String post) {
        // The row's qn view is touched, and the sheet that follows is then looked up.
        AppDriver.touch(row(wall, post).findViewById(ViewIds.qn));
        // AppDriver.frames is run before the lookup, so the sheet has been shown by the time its
        // dialog is read.
        AppDriver.frames();
        // The sheet is a fragment of the wall's child fragment manager under the tag
        // "bottomSheet", and its dialog is returned.
        return ((core.schoox.utils.ActionsBottomSheet) wall.getChildFragmentManager().findFragmentByTag("bottomSheet")).getDialog();
    }

    /** Checks that each row of the actions sheet shows its 24 dp icon beside its label, each a shape on a see-through ground unlike the others'. */
    public static void iconsBeside(android.app.Dialog sheet) {
        // Only the rows that the sheet's RecyclerView has bound as children are checked, after
        // waiting for at least one.
        RecyclerView rows = sheet.findViewById(ViewIds.actionsRecyclerView);
        AppDriver.await(() -> rows.getChildCount() > 0);
        View[] icons = new View[rows.getChildCount()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = rows.getChildAt(i).findViewById(ViewIds.itemIcon);
            TextView label = rows.getChildAt(i).findViewById(ViewIds.itemTitle);
            // Both positions are screen coordinates, so the icon's and the label's places can be
            // compared directly.
            int[] icon = new int[2], text = new int[2];
            icons[i].getLocationOnScreen(icon);
            label.getLocationOnScreen(text);
            String at = label.getText() + "'s icon is " + icons[i].getWidth() + "x" + icons[i].getHeight() + " px at " + icon[0] + "," + icon[1];
            // AppDriver.dp converts 24 dp to pixels, and the icon must be exactly that size in
            // both directions.
            assertTrue(at, icons[i].getWidth() == AppDriver.dp(24) && icons[i].getHeight() == AppDriver.dp(24));
            // The icon's right edge must be at or left of where the label's text begins (its left
            // plus total left padding) and lie within the label's height; with a label at x=100,
            // no padding and a 48 px icon, the icon may start no later than x=52.
            assertTrue(at, icon[0] + icons[i].getWidth() <= text[0] + label.getTotalPaddingLeft()
                    && icon[1] >= text[1] && icon[1] + icons[i].getHeight() <= text[1] + label.getHeight());
        }
        // apart then requires every icon to be a shape on a see-through ground, with no two
        // outlines the same.
        assertTrue(apart(icons));
    }

    /** Taps the positive button of the alert dialog shown last. */
    public static void confirm() {
        // ShadowDialog.getLatestDialog returns the dialog shown last, and its android.R.id.button1
        // is the positive button.
        AppDriver.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    @Test
    public void wall2and3and10_groupAdminFiltersPendingPostsApprovesOneAndDeclinesAnother() {
        // The manager is the group admin who checks the group's pending posts.
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // A second unapproved group post is added straight to the store, so that the pending list
        // holds two and the declined one can be found by its id afterwards.
        JsonObject other = AppDriver.server().store().add("wallPosts", standin.StandIn.json("wall", "group", "theId", "302", "userId", "1003",
                "dateAdd", "Dec 13, 2026", "timeAdded", 1797000000, "approved", false, "statusPost", true, "likedBy", new com.google.gson.JsonArray(),
                "post", standin.StandIn.json("status", "Where do we park?")));
        // The group's card is reached through the groups list, and its welcome text must show
        // before the latest feed is opened.
        core.schoox.groups.Activity_GroupCard card = groupCard(home, "New Hires 2026");
        AppDriver.awaitText(card, "Welcome, new hires!");
        AppDriver.touch(card.findViewById(ViewIds.feedsLatestLayout));
        Activity_Feeds feeds = AppDriver.next(Activity_Feeds.class);
        WallFragment wall = (WallFragment) feeds.getSupportFragmentManager().findFragmentByTag("group-feeds");
        // The default group view lists one published post, and the filter container must be
        // visible.
        AppDriver.await(() -> wall.getListAdapter() != null && wall.getListAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, wall.getView().findViewById(ViewIds.filterContainer).getVisibility());
        AppDriver.touch(wall.getView().findViewById(ViewIds.viewOptionsButton));
        android.app.Dialog options = AppDriver.dialog(feeds, "dialogWallViewOptions").getDialog();
        // The pending option must be listed before it is picked; after Apply the list holds two
        // rows, one of them the new hire's post.
        assertTrue(AppDriver.texts(options.getWindow().getDecorView()).contains("Posts pending approval"));
        AppDriver.touch(options.findViewById(core.schoox.Ids.pendingOption));
        AppDriver.touch(options.findViewById(core.schoox.Ids.applyButton));
        AppDriver.await(() -> wall.getListAdapter().getCount() == 2 && rows(wall).contains("Hi all, my first day is tomorrow!"));
        // Each pair is a post's text and the label touched in its row: the first post is approved,
        // the second declined.
        for (String[] post : new String[][]{{"Hi all, my first day is tomorrow!", "Approve"}, {"Where do we park?", "Decline"}}) {
            AppDriver.touch(row(wall, post[0]), post[1]);
            // Both actions ask "Are you sure?" before anything is sent, and confirm() accepts.
            assertTrue(AppDriver.shows(feeds, "Are you sure?"));
            confirm();
            // Each loop waits until the row leaves the list before the next post is handled.
            AppDriver.await(() -> !rows(wall).contains(post[0]));
        }
        // The approved post stays in the store with approved set, while the declined one is
        // removed from the store.
        assertTrue(AppDriver.server().store().find("wallPosts", "id", 8).get("approved").getAsBoolean());
        assertNull(AppDriver.server().store().find("wallPosts", "id", other.get("id").getAsInt()));
        AppDriver.await(() -> wall.getListAdapter().getCount() == 0);
        // With the list empty, the empty button is visible and names the pending view.
        assertEquals(View.VISIBLE, wall.getView().findViewById(ViewIds.emptyButton).getVisibility());
        assertEquals("No pending posts", ((TextView) wall.getView().findViewById(ViewIds.emptyButton)).getText().toString());
    }

    /** The card of the group, reached from the groups list. */
    static core.schoox.groups.Activity_GroupCard groupCard(Activity_Home home, String group) {
        // Opens the groups screen from the home drawer, then scans the home's fragments for the
        // one showing the list.
        AppDriver.clickMenu(home, "Groups");
        core.schoox.groups.GroupsFragment[] groups = new core.schoox.groups.GroupsFragment[1];
        AppDriver.await(() -> {
            for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof core.schoox.groups.GroupsFragment && f.getView() != null) groups[0] = (core.schoox.groups.GroupsFragment) f;
            }
            // The wait ends only when the groups list's adapter has at least one item, so the row
            // lookup below has rows to search.
            return groups[0] != null && ((RecyclerView) groups[0].getView().findViewById(ViewIds.groupsList)).getAdapter().getItemCount() > 0;
        });
        // The row showing the group's name is touched, and the group's card activity must come
        // next.
        AppDriver.touch(AppDriver.row(groups[0].getView().findViewById(ViewIds.groupsList), group));
        return AppDriver.next(core.schoox.groups.Activity_GroupCard.class);
    }

    /** The group's wall, reached from the groups list, its card and the card's latest feed. */
    static WallFragment groupWall(Activity_Home home, String group) {
        core.schoox.groups.Activity_GroupCard card = groupCard(home, group);
        // The latest feed part of the card may still be loading, so it must exist and be visible
        // before it is touched.
        AppDriver.await(() -> card.findViewById(ViewIds.feedsLatestLayout) != null
                && card.findViewById(ViewIds.feedsLatestLayout).getVisibility() == View.VISIBLE);
        AppDriver.touch(card.findViewById(ViewIds.feedsLatestLayout));
        Activity_Feeds feeds = AppDriver.next(Activity_Feeds.class);
        // The wall in the feeds screen is the fragment tagged "group-feeds", and the wait needs at
        // least one post listed.
        WallFragment wall = (WallFragment) feeds.getSupportFragmentManager().findFragmentByTag("group-feeds");
        AppDriver.await(() -> wall.getListAdapter() != null && wall.getListAdapter().getCount() > 0);
        return wall;
    }

    @Test
    public void groupAdminEditsAPostsText() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // Opens the action sheet of the group's scheduled post.
        android.app.Dialog sheet = sheet(scheduled(home), "Quarterly review next month");
        // the options Edit, Edit Publishing Date and Delete, each with its icon beside it
        assertTrue(AppDriver.texts(sheet.getWindow().getDecorView()).containsAll(List.of("Edit", "Edit Publishing Date", "Delete")));
        iconsBeside(sheet);
        AppDriver.touch(sheet.getWindow().getDecorView(), "Edit");
        Activity_EditPost edit = AppDriver.next(Activity_EditPost.class);
        assertTrue(AppDriver.shows(edit, "Quarterly review next month"));
        // The form's first EditText and its "Save" button are found through the window's view
        // tree.
        EditText text = AppDriver.find(edit.getWindow().getDecorView(), EditText.class);
        Button save = (Button) AppDriver.button(edit.getWindow().getDecorView(), "Save");
        // Only spaces must count as empty, so "Please write something" is expected.
        text.setText("  ");
        // Messages queued by earlier tests' screens are cleared first, so the empty-text message
        // is the one this screen shows.
        clearMessages();
        AppDriver.touch(save);
        AppDriver.awaitText(edit, "Please write something");
        text.setText("Quarterly review on March 2");
        AppDriver.touch(save);
        // A valid text closes the form, and the stored post's status then holds the new text.
        AppDriver.await(edit::isFinishing);
        assertEquals("Quarterly review on March 2",
                AppDriver.server().store().find("wallPosts", "id", 9).getAsJsonObject("post").get("status").getAsString());
    }

    /** The app's in-screen messages queue up behind those of earlier tests' screens; a new test's screen starts with none. */
    public static void clearMessages() {
        try {
            // Reflection reaches ActivityTracker's static fields, and setAccessible lets them be
            // written whatever their access.
            java.lang.reflect.Field current = core.schoox.utils.ActivityTracker.class.getDeclaredField("current");
            current.setAccessible(true);
            // The null target of set(null, ...) is allowed because the field is static; current is
            // reset to null.
            current.set(null, null);
            // The static queue is emptied in place, so later messages start from an empty queue.
            java.lang.reflect.Field queue = core.schoox.utils.ActivityTracker.class.getDeclaredField("queue");
            queue.setAccessible(true);
            ((java.util.List<?>) queue.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or changed field is thrown as an IllegalStateException, so the test fails
            // at once.
            throw new IllegalStateException(e);
        }
    }

    /** The comments screen of a library item and its list, once it shows the item's comments. */
    static android.widget.ListView libraryComments(int count) {
        // Expects the comments screen to be the next activity started, then waits until its list
        // shows exactly count comments.
        Activity_Comments comments = AppDriver.next(Activity_Comments.class);
        android.widget.ListView list = comments.findViewById(ViewIds.commentList);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The row of the library's list that shows the title, or null. */
    static View libraryRow(Activity_Home home, String title) {
        // The library list is the home's android.R.id.list; without the list or its adapter the
        // loop does not run and null is returned.
        android.widget.ListView items = home.findViewById(android.R.id.list);
        for (int i = 0; items != null && items.getAdapter() != null && i < items.getAdapter().getCount(); i++) {
            // Each position is bound fresh, so a row out of sight is found too.
            View v = items.getAdapter().getView(i, null, items);
            if (AppDriver.texts(v).contains(title)) return v;
        }
        return null;
    }

    @Test
    public void wall17and18_commentsOnALibraryItemFromItsRowAndDeletesMineFromTheItem() throws Exception {
        // The learner opens the Content library and waits for the item's title to show.
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Greeting Customers Video");
        View item = shownRow(home.findViewById(android.R.id.list), "Greeting Customers Video");
        // The item's row shows its comment count, three, before the new comment is added.
        assertTrue(AppDriver.texts(item).toString(), AppDriver.texts(item).contains("Comment (3)"));
        AppDriver.touch(item.findViewById(ViewIds.commentButton));
        android.widget.ListView list = libraryComments(3);
        // The comments list's context is the comments activity itself, so its inputs can be found
        // from it.
        Activity_Comments comments = (Activity_Comments) list.getContext();
        assertTrue(AppDriver.texts(list.getAdapter().getView(0, null, list)).contains("Please read this before Monday."));
        ((EditText) comments.findViewById(ViewIds.commentInput)).setText("Thanks for sharing");
        AppDriver.touch(comments.findViewById(ViewIds.postButton));
        AppDriver.await(() -> list.getAdapter().getCount() == 4);
        assertTrue(AppDriver.texts(list.getAdapter().getView(3, null, list)).contains("Thanks for sharing"));
        // The new comment is stored against the element id 802.
        assertEquals("802", AppDriver.server().store().find("libraryComments", "text", "Thanks for sharing").get("elementId").getAsString());
        // the list opened again counts the item's comments from the store
        comments.finish();
        AppDriver.clickMenu(home, "Content");
        // libraryRow is called twice per poll, and the wait ends when the row shows four comments.
        AppDriver.await(() -> libraryRow(home, "Greeting Customers Video") != null && AppDriver.texts(libraryRow(home, "Greeting Customers Video")).contains("Comment (4)"));
        // the item found by the search shows its comments; mine has a delete icon
        AppDriver.touch(home.findViewById(ViewIds.searchButton));
        core.schoox.globalSearch.Activity_NewGlobalSearch search = AppDriver.next(core.schoox.globalSearch.Activity_NewGlobalSearch.class);
        ((EditText) search.findViewById(ViewIds.Gy)).setText("Greeting");
        Thread.sleep(1100); // the search waits for a second without typing
        // The search results list must hold exactly one item, the video, before its row is
        // touched.
        RecyclerView found = search.findViewById(ViewIds.p8);
        AppDriver.await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        AppDriver.touch(AppDriver.row(found, "Greeting Customers Video"));
        core.schoox.content_library.Activity_SingleContent single = AppDriver.next(core.schoox.content_library.Activity_SingleContent.class);
        // The item screen's comment_row must be on screen before it is touched.
        AppDriver.await(() -> single.findViewById(ViewIds.comment_row) != null && single.findViewById(ViewIds.comment_row).isShown());
        AppDriver.touch(single.findViewById(ViewIds.comment_row));
        android.widget.ListView again = libraryComments(4);
        // The learner's own comment is found on screen, scrolling the list if needed.
        View mine = shownRow(again, "Where is the second part?");
        assertTrue(AppDriver.texts(mine).contains("Where is the second part?"));
        // Only the user's own comment shows the action icon; the first comment is bound fresh and
        // must have it gone.
        assertEquals(View.VISIBLE, mine.findViewById(ViewIds.action_icon).getVisibility());
        assertEquals("not mine", View.GONE, again.getAdapter().getView(0, null, again).findViewById(ViewIds.action_icon).getVisibility());
        AppDriver.touch(mine.findViewById(ViewIds.action_icon));
        // Touching the icon deletes the comment: the list drops to three and the store no longer
        // has comment 3.
        AppDriver.await(() -> again.getAdapter().getCount() == 3);
        assertNull(AppDriver.server().store().find("libraryComments", "id", 3));
    }

    @Test
    public void groupAdminPublishesAScheduledPostNow() {
        // The manager opens the group's scheduled posts and the sheet's "Edit Publishing Date"
        // option.
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        WallFragment wall = scheduled(home);
        menu(wall, "Quarterly review next month", "Edit Publishing Date");
        Activity_EditPublishingDate edit = AppDriver.next(Activity_EditPublishingDate.class);
        // The screen shows the post's stored publishing date and the hint that an empty date posts
        // now.
        assertEquals("2027-02-01", ((TextView) edit.findViewById(ViewIds.publishing_date)).getText().toString());
        assertTrue(AppDriver.shows(edit, "Leave date empty to post now"));
        // Clearing the date and saving closes the screen, and the stored post then has no
        // "publishingDate" key at all.
        AppDriver.touch(edit.findViewById(ViewIds.clear_publishing_date));
        AppDriver.touch(edit.findViewById(ViewIds.saveButton));
        AppDriver.await(edit::isFinishing);
        assertFalse(AppDriver.server().store().find("wallPosts", "id", 9).has("publishingDate"));
        // The screen's finish is handed back as RESULT_OK with no data, as a real return would be,
        // so the wall reloads.
        org.robolectric.Shadows.shadowOf(wall.getActivity()).receiveResult(edit.getIntent(), android.app.Activity.RESULT_OK, null);
        // Without a publishing date the post is no longer scheduled, so the scheduled view is
        // empty and its empty button says so.
        AppDriver.await(() -> wall.getListAdapter().getCount() == 0);
        assertEquals("No scheduled posts", ((TextView) wall.getView().findViewById(ViewIds.emptyButton)).getText().toString());
    }

    /** The view under v that the app made clickable and that holds the text. */
    public static View clickable(View v, String text) {
        // A clickable view that shows the text is still searched inside first, so the deepest
        // clickable holder of the text is preferred.
        if (v.hasOnClickListeners() && String.join("|", AppDriver.texts(v)).contains(text)) {
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    View inner = clickable(((android.view.ViewGroup) v).getChildAt(i), text);
                    if (inner != null) return inner;
                }
            }
            // If no child qualifies, the clickable view itself is returned.
            return v;
        }
        // A view that is not clickable, or lacks the text, passes the search on to its children in
        // order; the first match wins, and null is returned when none matches.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View inner = clickable(((android.view.ViewGroup) v).getChildAt(i), text);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Test
    public void wall15and16_opensWhatPostsShareAndDownloadsAFile() {
        // The learner's wall posts share a link, a poll, an event, a course, images and a file,
        // and each is opened from its row.
        WallFragment wall = openWall(AppDriver.LEARNER);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // a post's link opens in the app's web view
        AppDriver.touch(row(wall, "Great article on customer service"), "Ten habits of great sellers");
        android.content.Intent link = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(core.schoox.players.WebsiteViewLollipop.class.getName(), link.getComponent().getClassName());
        // The link is opened with the server's base URL joined to the page's path, passed as the
        // "url" extra.
        assertEquals(AppDriver.server().baseUrl() + "pages/customer-service.html", link.getStringExtra("url"));
        // a post's shared poll, event and course open their screens with the ids they share
        AppDriver.touch(row(wall, "Welcome to the new sales season"), "Training day feedback");
        android.content.Intent poll = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(core.schoox.emails.Activity_EmailPoll.class.getName(), poll.getComponent().getClassName());
        // Missing int extras default to 0, so a 0 here would mean the id was not passed.
        assertEquals(802, poll.getIntExtra("pollId", 0));
        assertEquals(8723, poll.getIntExtra("acadId", 0));
        AppDriver.touch(row(wall, "Welcome to the new sales season"), "Customer Service Workshop");
        android.content.Intent event = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(core.schoox.events.Activity_EventCard.class.getName(), event.getComponent().getClassName());
        assertEquals(901, event.getIntExtra("event_id", 0));
        // -1 is the default, so 0 shows the "type" extra was set to 0 rather than missing.
        assertEquals(0, event.getIntExtra("type", -1));
        AppDriver.touch(row(wall, "Welcome to the new sales season"), "Selling Skills 101");
        android.content.Intent course = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(core.schoox.course_card.Activity_CourseCard.class.getName(), course.getComponent().getClassName());
        assertEquals(502, course.getIntExtra("courseId", 0));
        // a post's second image opens the image viewer there
        AppDriver.touch(row(wall, "Welcome to the new sales season").findViewById(1));
        core.schoox.course_card.image_viewer.Activity_ImageViewer viewer =
                AppDriver.next(core.schoox.course_card.image_viewer.Activity_ImageViewer.class);
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(ViewIds.imagePager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager holds both images and opens at index 1, the second image.
        assertEquals(1, pager.getCurrentItem());
        // a post's file downloads from its address
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The viewer is finished so the wall is back before the row is looked up again.
        viewer.finish();
        View file = row(wall, "Welcome to the new sales season").findViewById(ViewIds.download_button);
        assertEquals("Download File", ((TextView) file).getText().toString());
        AppDriver.touch(file);
        org.robolectric.shadows.ShadowDownloadManager downloads = org.robolectric.Shadows.shadowOf(
                (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        // The touch must put a request on the shadow DownloadManager, and the wait ends once one
        // exists.
        AppDriver.await(() -> downloads.getRequestCount() > 0);
        // The last request is read, so earlier downloads in the same run do not matter, and its
        // URI must be the file's address on the server.
        String uri = org.robolectric.Shadows.shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
        assertEquals(AppDriver.server().baseUrl() + "files/sales-plan-2027.pdf", uri);
    }

    /** A topic's comments, opened from its row in the topics list, once they show. */
    static core.schoox.discussion.Activity_Comments topic(RecyclerView topics, String title) {
        // The topics list may still be loading, so the wait needs at least one topic before the
        // titled row is touched.
        AppDriver.await(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(topics, title));
        core.schoox.discussion.Activity_Comments topic = AppDriver.next(core.schoox.discussion.Activity_Comments.class);
        // The comments list is read afresh on each poll and must have at least one item before the
        // screen is returned.
        AppDriver.await(() -> {
            RecyclerView list = topic.findViewById(ViewIds.commentsRecycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return topic;
    }

    /** A topic of a group's board, reached from the groups list, the group's card and its topics. */
    static core.schoox.discussion.Activity_Comments groupTopic(String user, String group, String title) {
        // Opens the given group's card for the given user, then waits for its latest discussions
        // part to be shown.
        core.schoox.groups.Activity_GroupCard card = groupCard(AppDriver.home(user), group);
        AppDriver.await(() -> card.findViewById(ViewIds.discussionsLatestLayout) != null
                && card.findViewById(ViewIds.discussionsLatestLayout).isShown());
        AppDriver.touch(card.findViewById(ViewIds.discussionsLatestLayout));
        core.schoox.discussion.Activity_Topics topics = AppDriver.next(core.schoox.discussion.Activity_Topics.class);
        // Goes on through the topics screen to the topic with the given title.
        return topic(topics.findViewById(ViewIds.topicsList), title);
    }

    /**
     * Returns the first row of AppDriver.rows(list) whose texts, joined with "|", contain the
     * text; when none does, an AssertionError naming the text is thrown.
     */
    static View commentRow(RecyclerView list, String text) {
        for (View row : AppDriver.rows(list)) {
            if (String.join("|", AppDriver.texts(row)).contains(text)) return row;
        }
        throw new AssertionError("no comment shows " + text);
    }

    /** A comment's thread of replies, opened by a touch on the comment's text, once it lists its rows. */
    static core.schoox.discussion.ReplyFragment replies(core.schoox.discussion.Activity_Comments topic, View row, String text, int rows) {
        // Touches the comment's text inside its row, which opens the replies, then waits for the
        // thread as the overload below does.
        AppDriver.touch(row, text);
        return replies(topic, rows);
    }

    /** The thread of replies that the topic opened, once it lists its rows. */
    static core.schoox.discussion.ReplyFragment replies(core.schoox.discussion.Activity_Comments topic, int rows) {
        // The reply thread is a fragment of the topic activity; the last ReplyFragment with a view
        // is kept on each poll.
        core.schoox.discussion.ReplyFragment[] replies = new core.schoox.discussion.ReplyFragment[1];
        AppDriver.await(() -> {
            for (androidx.fragment.app.Fragment f : topic.getSupportFragmentManager().getFragments()) {
                if (f instanceof core.schoox.discussion.ReplyFragment && f.getView() != null) replies[0] = (core.schoox.discussion.ReplyFragment) f;
            }
            // The wait ends only when that fragment's list holds exactly the expected number of
            // rows.
            return replies[0] != null && ((RecyclerView) replies[0].getView().findViewById(ViewIds.commentsRecycler)).getAdapter().getItemCount() == rows;
        });
        return replies[0];
    }

    /** The picture of an image button (a vote's, a row's) as its pixels. */
    public static android.graphics.Bitmap icon(View button) {
        // The button must be an ImageView whose drawable is a BitmapDrawable; any other view or
        // drawable fails with a ClassCastException.
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) button).getDrawable()).getBitmap();
    }

    /** The list swiped to its end by touch: its last row on the screen that holds the view of the id. */
    public static View lastRow(android.widget.ListView list, int id) {
        // Up to 20 swipes of half the list's height are made while the list can still scroll down,
        // and the end must be reached.
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) core.schoox.content_library.LibraryTest.swipeUp(list, list.getHeight() / 2);
        assertFalse(list.canScrollVertically(1));
        View last = null;
        // The children are scanned in order, and the last one that holds the id is kept, so the
        // bottom match is returned, or null when no child holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) last = list.getChildAt(i);
        }
        return last;
    }

    /**
     * The outline of the picture of a button (an image button, a toolbar action, a text's mark beside it) in the one colour of its
     * tint: '#' where painted, '.' where see-through, row by row; null when the button is not on the screen or shows no picture.
     */
    public static String outline(View button) {
        // A button that is missing or not shown gives null, and apart then counts it as failing.
        if (button == null || !button.isShown()) return null;
        // An ImageView gives its drawable; a TextView gives its first non-null compound drawable,
        // taken in left, top, right, bottom order; any other view gives none.
        android.graphics.drawable.Drawable picture = button instanceof android.widget.ImageView ? ((android.widget.ImageView) button).getDrawable()
                : button instanceof android.widget.TextView ? java.util.Arrays.stream(((android.widget.TextView) button).getCompoundDrawables())
                .filter(java.util.Objects::nonNull).findFirst().orElse(null) : null;
        // Only when no picture was found is the background tried.
        if (picture == null) picture = button.getBackground(); // an icon that its adapter sets as the view's background
        // Only bitmaps can be read pixel by pixel, so any other drawable gives null.
        if (!(picture instanceof android.graphics.drawable.BitmapDrawable)) return null;
        return outline(((android.graphics.drawable.BitmapDrawable) picture).getBitmap());
    }

    /** Whether each button stands on the screen with a picture that, in the one colour of its tint, is a shape on a see-through ground, no two alike. */
    public static boolean apart(View... buttons) {
        // Outlines are collected in a set, where identical strings collapse into one.
        java.util.Set<String> outlines = new java.util.HashSet<>();
        for (View button : buttons) {
            String outline = outline(button);
            // Each outline must hold at least one painted '#' and one clear '.', or the picture is
            // blank or a filled block.
            if (outline == null || outline.indexOf("#") < 0 || outline.indexOf(".") < 0) return false;
            outlines.add(outline);
        }
        // Three buttons with two identical outlines give a set of two, not three, so false; with
        // no buttons the sizes are both zero and the result is true.
        return outlines.size() == buttons.length;
    }

    /** A picture's outline: '#' where it is painted, '.' where it is see-through. */
    public static String outline(android.graphics.Bitmap b) {
        StringBuilder outline = new StringBuilder();
        // Pixels are read in row-major order: index i maps to x = i % width and y = i / width, so
        // with width 24, i = 25 is (1, 1); alpha above 128 counts as painted.
        for (int i = 0; i < b.getWidth() * b.getHeight(); i++) outline.append(android.graphics.Color.alpha(b.getPixel(i % b.getWidth(), i / b.getWidth())) > 128 ? '#' : '.');
        return outline.toString();
    }

    /** Whether the button shows a cross, as a close button does: a shape painted at its middle and its four corners' diagonals, clear at the middle of each side. */
    public static boolean cross(View button) {
        // The button must first pass apart on its own, so it must be shown and show a shape on a
        // clear ground.
        if (!apart(button)) return false;
        android.graphics.Bitmap b = icon(button);
        int w = b.getWidth(), h = b.getHeight();
        // For a 24x24 icon the painted points are (12,12), (6,6), (18,6), (6,18) and (18,18), the
        // middle and the diagonals.
        int[][] painted = {{w / 2, h / 2}, {w / 4, h / 4}, {3 * w / 4, h / 4}, {w / 4, 3 * h / 4}, {3 * w / 4, 3 * h / 4}};
        // For 24x24 the clear points are (12,3), (12,21), (3,12) and (21,12), the middles of the
        // four sides, which a cross leaves empty.
        int[][] clear = {{w / 2, h / 8}, {w / 2, 7 * h / 8}, {w / 8, h / 2}, {7 * w / 8, h / 2}};
        for (int[] p : painted) if (android.graphics.Color.alpha(b.getPixel(p[0], p[1])) <= 128) return false;
        for (int[] p : clear) if (android.graphics.Color.alpha(b.getPixel(p[0], p[1])) > 128) return false;
        return true;
    }

    /** Whether the image stands on the screen with a drawn picture: an eighth or more of its pixels painted in a colour other than white, not a blank gap. */
    public static boolean drawn(View image) {
        // The image must be shown, have some part on screen and hold a BitmapDrawable; otherwise
        // false.
        if (!image.isShown() || !image.getGlobalVisibleRect(new android.graphics.Rect())
                || !(((android.widget.ImageView) image).getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) return false;
        android.graphics.Bitmap b = icon(image);
        int painted = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // The low 24 bits of the colour are its RGB, so 0xFFFFFF matches white at any
                // alpha.
                int c = b.getPixel(x, y);
                if (android.graphics.Color.alpha(c) > 128 && (c & 0xFFFFFF) != 0xFFFFFF) painted++;
            }
        }
        // Multiplying avoids division: a 24x24 picture has 576 pixels and needs at least 72
        // painted, non-white pixels.
        return painted * 8 >= b.getWidth() * b.getHeight();
    }

    @Test
    public void repliesToAGroupTopicsComment() {
        // The learner opens the store leaders' topic through the groups list and the group's card.
        core.schoox.discussion.Activity_Comments topic = groupTopic(AppDriver.LEARNER, "Store Leaders", "Best window displays");
        RecyclerView comments = topic.findViewById(ViewIds.commentsRecycler);
        View row = AppDriver.row(comments, "Ours uses the winter theme.");
        // The comment's row shows its one earlier reply before any new reply is added.
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("1 previous replies"));
        // my own comment's reply icon before its "Reply" is a drawn picture, not a blank gap
        assertTrue(drawn(row.findViewById(ViewIds.actionIcon)));
        // opened by the comment's reply icon
        AppDriver.touch(row.findViewById(ViewIds.actionIcon));
        // Touching the reply icon opens the thread, whose list holds two rows, and the second of
        // them is the earlier reply.
        core.schoox.discussion.ReplyFragment[] replies = {replies(topic, 2)};
        RecyclerView thread = replies[0].getView().findViewById(ViewIds.commentsRecycler);
        assertTrue(String.join("|", AppDriver.texts(AppDriver.rows(thread).get(1))).contains("Looks great!"));
        int before = AppDriver.server().store().list("discussionComments").size();
        // Sending with an empty input must add nothing to the store's discussion comments.
        AppDriver.touch(replies[0].getView().findViewById(ViewIds.postButton));
        assertEquals("an empty reply is not sent", before, AppDriver.server().store().list("discussionComments").size());
        ((EditText) replies[0].getView().findViewById(ViewIds.replyInput)).setText("Ours has lights too");
        // After a real send the thread lists three rows, and the stored reply has parentId "2",
        // the commented comment's id.
        AppDriver.touch(replies[0].getView().findViewById(ViewIds.postButton));
        AppDriver.await(() -> thread.getAdapter().getItemCount() == 3);
        assertEquals("2", AppDriver.server().store().find("discussionComments", "comment", "Ours has lights too").get("parentId").getAsString());
        // Back: the comment's row on the screen shows the new reply
        topic.onBackPressed();
        AppDriver.await(() -> AppDriver.texts(AppDriver.row(comments, "Ours uses the winter theme.")).containsAll(List.of("2 previous replies", "Ours has lights too")));
        // opened by the comment's text, the same
        View again = replies(topic, AppDriver.row(comments, "Ours uses the winter theme."), "Ours uses the winter theme.", 3).getView();
        ((EditText) again.findViewById(ViewIds.replyInput)).setText("And a tree");
        AppDriver.touch(again.findViewById(ViewIds.postButton));
        // A second reply raises the thread to four rows, and the row's count then reads three
        // previous replies.
        AppDriver.await(() -> ((RecyclerView) again.findViewById(ViewIds.commentsRecycler)).getAdapter().getItemCount() == 4);
        topic.onBackPressed();
        AppDriver.await(() -> AppDriver.texts(AppDriver.row(comments, "Ours uses the winter theme.")).containsAll(List.of("3 previous replies", "And a tree")));
    }

    @Test
    public void votesOnAGroupTopicsComment() {
        // Votes are checked on the topic's comments, on one reply in a thread and by how the vote
        // icons look.
        core.schoox.discussion.Activity_Comments topic = groupTopic(AppDriver.LEARNER, "Store Leaders", "Best window displays");
        RecyclerView comments = topic.findViewById(ViewIds.commentsRecycler);
        // The learner's own comment shows no like button, so she cannot vote on it.
        assertEquals("not on one's own", View.GONE, commentRow(comments, "Ours uses the winter theme.").findViewById(ViewIds.likeButton).getVisibility());
        View row = AppDriver.row(comments, "Share photos of your best windows.");
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.dislikeButton).getVisibility());
        // The icons are kept before any vote, as the unchosen looks.
        android.graphics.Bitmap up = icon(row.findViewById(ViewIds.likeButton)), down = icon(row.findViewById(ViewIds.dislikeButton));
        AppDriver.touch(row.findViewById(ViewIds.dislikeButton));
        // The dislike sets the comment's score to (-1), and the store keeps -1 under the learner's
        // id in its votes.
        AppDriver.await(() -> AppDriver.texts(commentRow(comments, "Share photos")).contains("(-1)"));
        assertEquals(-1, AppDriver.server().store().find("discussionComments", "id", 1).getAsJsonObject("votes").get("1001").getAsInt());
        // The row is found again after the vote and its dislike icon is kept as the chosen down
        // look.
        android.graphics.Bitmap downChosen = icon(AppDriver.row(comments, "Share photos").findViewById(ViewIds.dislikeButton));
        // a reply in the thread of another comment, voted up
        RecyclerView thread = replies(topic, AppDriver.row(comments, "Ours uses the winter theme."), "Ours uses the winter theme.", 2)
                .getView().findViewById(ViewIds.commentsRecycler);
        AppDriver.touch(AppDriver.row(thread, "Looks great!").findViewById(ViewIds.likeButton));
        // The reply gains a votes object in the store, and its row then shows (1).
        AppDriver.await(() -> AppDriver.server().store().find("discussionComments", "id", 3).has("votes"));
        AppDriver.await(() -> AppDriver.texts(AppDriver.row(thread, "Looks great!")).contains("(1)"));
        android.graphics.Bitmap upChosen = icon(AppDriver.row(thread, "Looks great!").findViewById(ViewIds.likeButton));
        // up (a triangle that points up) is told from down (one that points down), and a chosen vote (in colour) from an unchosen one (grey)
        for (android.graphics.Bitmap b : new android.graphics.Bitmap[]{up, upChosen, down, downChosen}) {
            // A point a quarter across and three quarters down is painted on a triangle whose wide
            // side is at the bottom, pointing up; the point a quarter down is painted on one
            // pointing down.
            boolean wideBelow = android.graphics.Color.alpha(b.getPixel(b.getWidth() / 4, b.getHeight() * 3 / 4)) > 0;
            boolean wideAbove = android.graphics.Color.alpha(b.getPixel(b.getWidth() / 4, b.getHeight() / 4)) > 0;
            assertTrue("up points up, down points down", b == up || b == upChosen ? wideBelow && !wideAbove : wideAbove && !wideBelow);
        }
        for (android.graphics.Bitmap chosen : new android.graphics.Bitmap[]{upChosen, downChosen}) {
            for (android.graphics.Bitmap unchosen : new android.graphics.Bitmap[]{up, down}) {
                // Only the centre pixel of each icon is compared.
                int c = chosen.getPixel(chosen.getWidth() / 2, chosen.getHeight() / 2), u = unchosen.getPixel(unchosen.getWidth() / 2, unchosen.getHeight() / 2);
                float[] hsvC = new float[3], hsvU = new float[3];
                android.graphics.Color.colorToHSV(c, hsvC);
                android.graphics.Color.colorToHSV(u, hsvU);
                // Chosen icons must have HSV saturation above 0.5, coloured, and unchosen ones
                // below 0.1, grey; every chosen icon is compared with every unchosen one.
                assertTrue(Integer.toHexString(c) + " chosen against " + Integer.toHexString(u), hsvC[1] > 0.5f && hsvU[1] < 0.1f);
            }
        }
    }

    @Test
    public void wall23and24_managerVotesAndModeratesACourseTopicsComments() {
        // The manager opens the course card of "Safety Basics" through CourseCardTest.card, then
        // its Discussions tab.
        core.schoox.course_card.Activity_CourseCard card = core.schoox.course_card.CourseCardTest.card(AppDriver.MANAGER, 2, "Safety Basics");
        AppDriver.touch(card.getWindow().getDecorView(), "Discussions");
        // AppDriver.frames runs before the topics list is searched, after the tab was touched.
        AppDriver.frames();
        core.schoox.discussion.Activity_Comments topic = topic(card.findViewById(ViewIds.topicsList), "Returns without a receipt");
        RecyclerView comments = topic.findViewById(ViewIds.commentsRecycler);
        // The topic shows one published comment before the pending view is switched on.
        assertEquals(1, comments.getAdapter().getItemCount());
        View row = AppDriver.row(comments, "How do I handle a return without a receipt?");
        assertEquals(View.VISIBLE, row.findViewById(ViewIds.likeButton).getVisibility());
        // The like is stored as votes on comment 5, and the row then shows (1).
        AppDriver.touch(row.findViewById(ViewIds.likeButton));
        AppDriver.await(() -> AppDriver.server().store().find("discussionComments", "id", 5).has("votes"));
        AppDriver.await(() -> AppDriver.texts(commentRow(comments, "How do I handle")).contains("(1)"));
        // After the up vote the row's dislike button is gone.
        assertEquals(View.GONE, commentRow(comments, "How do I handle").findViewById(ViewIds.dislikeButton).getVisibility());
        // the pending comments, approved or deleted after a confirmation
        assertEquals(View.VISIBLE, topic.findViewById(ViewIds.pendingLayout).getVisibility());
        AppDriver.touch(topic.findViewById(ViewIds.pendingSwitch));
        AppDriver.await(() -> comments.getVisibility() == View.VISIBLE && comments.getAdapter().getItemCount() == 2);
        View pending = AppDriver.row(comments, "Can we offer store credit instead?");
        // The pending comment's action row is visible, with its approve and delete buttons.
        assertEquals(View.VISIBLE, pending.findViewById(ViewIds.actionRow).getVisibility());
        AppDriver.touch(pending.findViewById(ViewIds.approveButton));
        // Both actions ask for confirmation with a notice that they cannot be undone.
        assertTrue(AppDriver.shows(topic, "This action cannot be undone. Continue?"));
        confirm();
        // The approved comment leaves the pending list and is stored with approved set.
        AppDriver.await(() -> comments.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.server().store().find("discussionComments", "id", 6).get("approved").getAsBoolean());
        // The spam comment is deleted from its row, and after confirmation it is removed from the
        // store.
        AppDriver.touch(AppDriver.row(comments, "Visit my page for cheap watches").findViewById(ViewIds.deleteButton));
        confirm();
        AppDriver.await(() -> comments.getAdapter().getItemCount() == 0);
        assertNull(AppDriver.server().store().find("discussionComments", "id", 7));
        // With no pending comments left, the topic shows its empty message.
        assertTrue(AppDriver.shows(topic, "No Comments to show"));
    }
}
