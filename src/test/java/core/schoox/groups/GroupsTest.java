/*
 * Robolectric tests that drive the app's groups screens through AppDriver. They cover the group
 * list with search and filters, the group card with its overview, wall, members and option sheet,
 * joining, leaving, deleting and pending requests, discussion boards, and links opened from
 * notifications. Each test opens a home screen as the learner or the manager, moves on by touching
 * views and picking up the next started activity, and waits with AppDriver.await. Assertions check
 * both the text on screen and the records in the server's store. Shared helpers find the groups
 * fragment, rows by their text, the card's option sheet and the new-topic form.
 */
package core.schoox.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.wall.Activity_Feeds;
import core.schoox.wall.WallTest;

/**
 * The Robolectric runner runs these Android activities and fragments on the JVM, with the main
 * looper advanced by AppDriver or by the Looper shadows used below.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Opens the Groups entry of the home menu and returns the GroupsFragment once its list is
     * visible.
     */
    static GroupsFragment openGroups(Activity_Home home) {
        AppDriver.clickMenu(home, "Groups");
        // The one-slot array lets the lambda hand the fragment it finds back to this method,
        // because a lambda can capture only effectively final locals.
        GroupsFragment[] groups = new GroupsFragment[1];
        AppDriver.await(() -> {
            // Scans every fragment on each poll, so the last GroupsFragment with a view wins if
            // there are several.
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof GroupsFragment && f.getView() != null) groups[0] = (GroupsFragment) f;
            }
            // Waiting only for the fragment is not enough. The list view must also be VISIBLE, so
            // callers can read rows straight away.
            return groups[0] != null && groups[0].getView().findViewById(ViewIds.groupsList).getVisibility() == View.VISIBLE;
        });
        return groups[0];
    }

    /**
     * Builds one line per row by joining the row's texts with "|". For example, a row showing a
     * title and "2 Members" gives "Store Leaders|2 Members". The result serves as a search target
     * and as an assertion message.
     */
    static String texts(List<View> rows) {
        StringBuilder b = new StringBuilder();
        for (View v : rows) b.append(String.join("|", AppDriver.texts(v))).append("\n");
        return b.toString();
    }

    static View row(RecyclerView list, String text) {
        // Returns the first row whose joined text contains the given text. The match is a
        // substring one, so "Leaders" would also match a row for "Store Leaders".
        for (View v : AppDriver.rows(list)) if (String.join("|", AppDriver.texts(v)).contains(text)) return v;
        // When no row matches, the error lists every row's text so a failed lookup shows what the
        // list actually held.
        throw new AssertionError("no row " + text + " in " + texts(AppDriver.rows(list)));
    }

    /** Taps "Options" in the card's toolbar, then the row of its sheet that shows the label. */
    static void option(Activity_GroupCard card, String label) {
        // Waits until a clickable view labelled "Options" exists in the card's window before the
        // toolbar tap, since the toolbar may still be building.
        AppDriver.await(() -> WallTest.clickable(card.getWindow().getDecorView(), "Options") != null);
        Taps.toolbar(card, "Options");
        AppDriver.frames(); // the sheet rises
        // The sheet is the dialog fragment tagged "groupActions", and the label is touched inside
        // its own window, not the card's.
        AppDriver.touch(AppDriver.dialog(card, "groupActions").getDialog().getWindow().getDecorView(), label);
        AppDriver.frames(); // a sheet that the option opens rises
    }

    @Test
    public void listsAndSearchesTheGroups() {
        // Starts the home screen signed in as AppDriver.LEARNER, which the checks below treat as a
        // user who cannot create groups.
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        // the toolbar's drawer button, which opens the Categories panel, shows a picture of its own beside the home button
        assertTrue(WallTest.apart(home.findViewById(ViewIds.homeButton), home.findViewById(ViewIds.drawerButton)));
        RecyclerView list = groups.getView().findViewById(ViewIds.groupsList);
        // Reads all rows at once, so each check below can print the whole list when it fails.
        String all = texts(AppDriver.rows(list));
        assertTrue(all, all.contains("Store Leaders"));
        assertTrue(all, all.contains("Owner: Marco Manager"));
        assertTrue(all, all.contains("2 Members"));
        assertTrue(all, all.contains("Regional Managers"));
        // A group of another academy must not appear, even though it sits in the same store.
        assertFalse("other academy's group", all.contains("Second Academy Club"));
        // The add button is GONE for the learner; managerCreatesAGroup checks that it is VISIBLE
        // for the manager.
        assertEquals("a learner may not create groups", View.GONE, groups.getView().findViewById(ViewIds.addButton).getVisibility());
        EditText search = groups.getView().findViewById(ViewIds.searchField);
        search.setText("Lea");
        // Moves the main looper's clock on by 2100 ms, so any task that the text change posted
        // with a delay shorter than that runs before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        AppDriver.settle();
        // "Lea" has three letters, so the list is expected to keep all 3 rows instead of being
        // narrowed.
        assertEquals("three letters do not search", 3, AppDriver.rows(list).size());
        search.setText("Leaders");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        // With a longer query, the adapter is awaited until it holds exactly one item, the match
        // for "Leaders".
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(AppDriver.rows(list)).contains("Store Leaders"));
    }

    /** The list's filters offer All groups / My groups; My groups with the title's descending sort lists the user's groups from Z to A. */
    @Test
    public void myGroupsSortedByTitleDescending() {
        // The two groups added below are public and belong to academy 8723. Their member lists are
        // "1002" plus the second value of each pair: 1001 for Aisle Captains and 1003 for Zone
        // Runners.
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // two groups of the test's own: one that the learner belongs to, one that she does not
        for (String[] g : new String[][] {{"Aisle Captains", "1001"}, {"Zone Runners", "1003"}}) {
            // The store entries are written before the Groups screen opens, so the first load of
            // the list already contains them.
            AppDriver.server().store().add("groups", standin.StandIn.json("title", g[0], "description", "", "introduction", "", "public", true,
                    "ownerId", "1002", "academyId", 8723, "members", com.google.gson.JsonParser.parseString("[\"1002\", \"" + g[1] + "\"]"), "admins", com.google.gson.JsonParser.parseString("[\"1002\"]"),
                    "requests", new com.google.gson.JsonArray(), "timeAdded", 1796900000));
        }
        GroupsFragment groups = openGroups(home);
        RecyclerView list = groups.getView().findViewById(ViewIds.groupsList);
        // The filter icon opens a dialog, which is picked up below as Robolectric's latest dialog.
        AppDriver.touch(groups.getView().findViewById(ViewIds.filterIcon));
        View filters = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.touch(filters, "My groups");
        // Finds the "Title (A-Z)" label, then climbs its parents until one holds a
        // sort_desc_button, so the button touched belongs to the title's sort and not to another
        // sort option.
        View title = core.schoox.StartShellTest.withText(filters, "Title (A-Z)");
        while (title.findViewById(ViewIds.sort_desc_button) == null) title = (View) title.getParent();
        AppDriver.touch(title.findViewById(ViewIds.sort_desc_button));
        // Nothing is applied until submit, so the filter and sort chosen above take effect only
        // here.
        AppDriver.touch(filters.findViewById(ViewIds.submitButton));
        // Zone Runners leaving the list shows that the My groups filter has been applied.
        AppDriver.await(() -> !texts(AppDriver.rows(list)).contains("Zone Runners"));
        String mine = texts(AppDriver.rows(list));
        // Exactly two groups remain. In Z to A order "Store Leaders" (S) comes before "Aisle
        // Captains" (A), so the first index must be smaller.
        assertTrue(mine, AppDriver.rows(list).size() == 2 && mine.indexOf("Store Leaders") < mine.indexOf("Aisle Captains"));
    }

    @Test
    public void opensAGroupWithItsOverviewAndWall() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        // Taps.tapRow opens the row whose text matches, and AppDriver.next then returns the
        // Activity_GroupCard that this tap started.
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Store Leaders");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        // Waits for the group's description to load before checking the tabs and the latest wall
        // post on the card.
        AppDriver.awaitText(card, "Managers and leads share what works in their stores.");
        assertTrue(AppDriver.shows(card, "Members"));
        assertTrue(AppDriver.shows(card, "Post your weekly wins here."));
        AppDriver.awaitText(card, "Leaders: weekly numbers are in");
        // The wall's latest-post area opens the full wall, Activity_Feeds, which shows comments as
        // well as posts.
        AppDriver.touch(card.findViewById(ViewIds.feedsLatestLayout));
        Activity_Feeds feeds = AppDriver.next(Activity_Feeds.class);
        AppDriver.awaitText(feeds, "Thanks for the tips on displays");
        assertTrue(AppDriver.shows(feeds, "Leaders: weekly numbers are in"));
        // the wall's toolbar shows its title and a back arrow, its filter chip below the bar
        androidx.appcompat.widget.Toolbar bar = AppDriver.find(feeds.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
        assertTrue("the wall shows no toolbar", bar != null && bar.isShown());
        assertTrue(AppDriver.texts(bar).toString(), AppDriver.label(bar, "Wall") != null);
        // Compares screen positions. If the bar's top is at y 24 and it is 56 high, its bottom is
        // at 80, so the chip must start at y 80 or lower.
        int[] barAt = new int[2], chipAt = new int[2];
        bar.getLocationOnScreen(barAt);
        feeds.findViewById(ViewIds.filterContainer).getLocationOnScreen(chipAt);
        assertTrue("the filter chip at y " + chipAt[1] + ", the bar's bottom at " + (barAt[1] + bar.getHeight()), chipAt[1] >= barAt[1] + bar.getHeight());
        // The first ImageButton in the toolbar is taken as its navigation button, which is where a
        // Toolbar places its back arrow.
        View back = AppDriver.find(bar, android.widget.ImageButton.class);
        assertTrue("the toolbar shows no back arrow", back != null && back.isShown());
        AppDriver.touch(back);
        // Pressing back must finish only the wall, leaving the group card underneath still
        // running.
        AppDriver.await(feeds::isFinishing);
        assertFalse(card.isFinishing());
    }

    @Test
    public void joinsAPublicGroup() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        // The learner opens a group that she has not joined, so its card offers "Join Group".
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "New Hires 2026");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(card, "Join Group");
        AppDriver.touch(card.findViewById(ViewIds.joinButton));
        // The join is checked in the store: group 302's members array must come to include "1001".
        AppDriver.await(() -> AppDriver.server().store().find("groups", "id", 302).getAsJsonArray("members").toString().contains("1001"));
        // After the store changes, settling lets the card handle the reply before the join
        // button's visibility is read.
        AppDriver.settle();
        assertEquals(View.GONE, card.findViewById(ViewIds.joinButton).getVisibility());
    }

    @Test
    public void opensTheLatestPostAndComments() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Store Leaders");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(card, "Leaders: weekly numbers are in");
        // Touching the latest-post section goes through Activity_EmailWallPost, which starts
        // Activity_SingleWallPost. Each activity is taken from the one before it.
        AppDriver.touch(card.findViewById(ViewIds.feedsSection));
        core.schoox.emails.Activity_EmailWallPost email = AppDriver.next(core.schoox.emails.Activity_EmailWallPost.class);
        core.schoox.wall.Activity_SingleWallPost post = AppDriver.next(core.schoox.wall.Activity_SingleWallPost.class, email);
        assertTrue(AppDriver.texts(post.findViewById(ViewIds.postContent)).contains("Leaders: weekly numbers are in"));
        assertTrue(AppDriver.texts(post.findViewById(ViewIds.postTitle)).contains("Marco Manager"));
        assertEquals(View.VISIBLE, post.findViewById(ViewIds.commentContainer).getVisibility());
        // Counts the stored wall comments first, so the empty post below can be shown to add none.
        int before = AppDriver.server().store().list("wallComments").size();
        AppDriver.touch(post.findViewById(ViewIds.postButton));
        AppDriver.settle();
        assertEquals("an empty comment is not sent", before, AppDriver.server().store().list("wallComments").size());
        ((EditText) post.findViewById(ViewIds.commentInput)).setText("Great numbers!");
        AppDriver.touch(post.findViewById(ViewIds.postButton));
        // A filled comment must add exactly one stored comment, that is before + 1.
        AppDriver.await(() -> AppDriver.server().store().list("wallComments").size() == before + 1);
        com.google.gson.JsonObject stored = AppDriver.server().store().find("wallComments", "text", "Great numbers!");
        // The stored comment must point to post "6" and carry user id "1001", which ties it to the
        // post opened above and to the learner.
        assertEquals("6", stored.get("postId").getAsString());
        assertEquals("1001", stored.get("userId").getAsString());
    }

    @Test
    public void aPostOfAPrivateGroupIsRefused() {
        AppDriver.home(AppDriver.LEARNER);
        // Builds the link a wall-post notification would carry: stream 11 in academy 8723, marked
        // as a group post.
        android.content.Intent intent = new android.content.Intent(AppDriver.app(), core.schoox.emails.Activity_EmailWallPost.class)
                .putExtra("stream", 11).putExtra("acadId", 8723).putExtra("isGroup", true);
        core.schoox.emails.Activity_EmailWallPost email = org.robolectric.Robolectric.buildActivity(
                core.schoox.emails.Activity_EmailWallPost.class, intent).setup().get();
        // EmailLinksTest.refused checks that the activity refuses the post with the message given.
        core.schoox.emails.EmailLinksTest.refused(email, "You have no access to this wall post");
    }

    @Test
    public void seesAGroupsDiscussionTopics() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Store Leaders");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(card, "Who can work on the 24th?");
        // The card's latest-discussions area opens the group's discussion board, Activity_Topics.
        AppDriver.touch(card.findViewById(ViewIds.discussionsLatestLayout));
        core.schoox.discussion.Activity_Topics topics = AppDriver.next(core.schoox.discussion.Activity_Topics.class);
        // The list view and its adapter may not exist yet when the board starts, so both are
        // null-checked before counting at least 2 topics.
        AppDriver.await(() -> {
            RecyclerView list = topics.findViewById(ViewIds.topicsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        // Both topics named below must be present; the await above only ensured that there are at
        // least two rows.
        String all = texts(AppDriver.rows(topics.findViewById(ViewIds.topicsList)));
        assertTrue(all, all.contains("Best window displays"));
        assertTrue(all, all.contains("Holiday staffing"));
    }

    @Test
    public void readsATopicAndComments() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Store Leaders");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(card, "Who can work on the 24th?");
        AppDriver.touch(card.findViewById(ViewIds.discussionsLatestLayout));
        core.schoox.discussion.Activity_Topics topics = AppDriver.next(core.schoox.discussion.Activity_Topics.class);
        AppDriver.await(() -> {
            RecyclerView list = topics.findViewById(ViewIds.topicsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        // Opening a topic starts Activity_Comments. Its recycler is awaited in the same way as the
        // topic list, until it holds at least 2 comments.
        Taps.tapRow(topics.findViewById(ViewIds.topicsList), "Best window displays");
        core.schoox.discussion.Activity_Comments topic = AppDriver.next(core.schoox.discussion.Activity_Comments.class);
        AppDriver.await(() -> {
            RecyclerView list = topic.findViewById(ViewIds.commentsRecycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        String all = texts(AppDriver.rows(topic.findViewById(ViewIds.commentsRecycler)));
        assertTrue(all, all.contains("Share photos of your best windows."));
        assertTrue(all, all.contains("Ours uses the winter theme."));
        // As with wall comments, the stored discussion comments are counted so that an empty post
        // can be shown to change nothing.
        int before = AppDriver.server().store().list("discussionComments").size();
        AppDriver.touch(topic.findViewById(ViewIds.postButton));
        AppDriver.settle();
        assertEquals("an empty comment is not sent", before, AppDriver.server().store().list("discussionComments").size());
        ((EditText) topic.findViewById(ViewIds.commentInput)).setText("Here is ours with lights");
        AppDriver.touch(topic.findViewById(ViewIds.postButton));
        AppDriver.await(() -> AppDriver.server().store().list("discussionComments").size() == before + 1);
        // The new comment must reach both the store and the topic's own list, which shows that the
        // screen reloads after posting.
        AppDriver.await(() -> texts(AppDriver.rows(topic.findViewById(ViewIds.commentsRecycler))).contains("Here is ours with lights"));
    }

    @Test
    public void managerCreatesAGroup() {
        // The manager's home shows the add button that the learner's home hides.
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        GroupsFragment groups = openGroups(home);
        View add = groups.getView().findViewById(ViewIds.addButton);
        assertEquals(View.VISIBLE, add.getVisibility());
        AppDriver.touch(add);
        Activity_EditGroup edit = AppDriver.next(Activity_EditGroup.class);
        WallTest.clearMessages();
        // Saving with an empty title must not create a group; the form shows "Please add a title"
        // instead.
        AppDriver.touch(edit.findViewById(ViewIds.saveButton));
        AppDriver.awaitText(edit, "Please add a title");
        ((EditText) edit.findViewById(ViewIds.groupTitleInput)).setText("Weekend Team");
        ((EditText) edit.findViewById(ViewIds.groupDescriptionInput)).setText("Everyone on the weekend shifts.");
        AppDriver.touch(edit.findViewById(ViewIds.saveButton));
        // The second save is awaited in the store by title. The stored group must carry owner
        // "1002", the description typed in and academy 8723.
        AppDriver.await(() -> AppDriver.server().store().find("groups", "title", "Weekend Team") != null);
        com.google.gson.JsonObject created = AppDriver.server().store().find("groups", "title", "Weekend Team");
        assertEquals("1002", created.get("ownerId").getAsString());
        assertEquals("Everyone on the weekend shifts.", created.get("description").getAsString());
        assertEquals("the academy the app is in", 8723, created.get("academyId").getAsInt());
        // A successful save closes the edit screen.
        AppDriver.await(edit::isFinishing);
    }

    @Test
    public void seesAGroupsMembers() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Store Leaders");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(card, "Managers and leads share what works in their stores.");
        // Switches the card to its Members tab, which adds a GroupMembersFragment to the card's
        // fragment manager.
        Taps.tab(card.getWindow().getDecorView(), "Members");
        GroupMembersFragment[] members = new GroupMembersFragment[1];
        // The same one-slot array is used as in openGroups. The poll returns false until the
        // fragment has a view, then waits for at least 2 members in its list.
        AppDriver.await(() -> {
            for (Fragment f : card.getSupportFragmentManager().getFragments()) {
                if (f instanceof GroupMembersFragment && f.getView() != null) members[0] = (GroupMembersFragment) f;
            }
            if (members[0] == null) return false;
            RecyclerView list = members[0].getView().findViewById(core.schoox.R.id.fragment_groupList_recyclerView);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        String all = texts(AppDriver.rows(members[0].getView().findViewById(core.schoox.R.id.fragment_groupList_recyclerView)));
        assertTrue(all, all.contains("Marco Manager"));
        assertTrue(all, all.contains("Lena Learner"));
        // a member's photo is a 40 dp square that their picture fills (data: users), not an 8 px dot
        RecyclerView list = members[0].getView().findViewById(core.schoox.R.id.fragment_groupList_recyclerView);
        // ProfileTest.showsPhoto checks the avatar against the server's base URL plus
        // "img/user1002.png" at a size of 40.
        core.schoox.profile.ProfileTest.showsPhoto(AppDriver.row(list, "Marco Manager").findViewById(ViewIds.member_avatar), AppDriver.server().baseUrl() + "img/user1002.png", 40);
    }

    @Test
    public void adminAcceptsARequestToJoin() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        GroupsFragment groups = openGroups(home);
        // Regional Managers is opened by the manager, whose option sheet on this card offers
        // "Pending Requests".
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Regional Managers");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(card, "Private group of the region's managers.");
        option(card, "Pending Requests");
        Activity_PendingRequests requests = AppDriver.next(Activity_PendingRequests.class);
        RecyclerView list = requests.findViewById(ViewIds.requestsList);
        // Exactly one request is awaited before the Sam Seller row is looked up, so the row lookup
        // does not run on an empty list.
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        AppDriver.touch(AppDriver.row(list, "Sam Seller").findViewById(ViewIds.accept_button));
        // Accepting the request adds "1003" to group 303's members in the store. The screen then
        // shows "No pending requests".
        AppDriver.await(() -> AppDriver.server().store().find("groups", "id", 303).getAsJsonArray("members").toString().contains("1003"));
        AppDriver.awaitText(requests, "No pending requests");
    }

    @Test
    public void leavesAGroupAndTheOwnerDeletesOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Store Leaders");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(card, "Managers and leads share what works in their stores.");
        // Leaving removes "1001" from group 301's members, and the card switches its button back
        // to "Join Group".
        option(card, "Leave Group");
        AppDriver.await(() -> !AppDriver.server().store().find("groups", "id", 301).getAsJsonArray("members").toString().contains("1001"));
        AppDriver.awaitText(card, "Join Group");

        // A second home is opened as the manager within the same test, so the deletion below runs
        // as the group's owner.
        Activity_Home managerHome = AppDriver.home(AppDriver.MANAGER);
        GroupsFragment managerGroups = openGroups(managerHome);
        Taps.tapRow(managerGroups.getView().findViewById(ViewIds.groupsList), "New Hires 2026");
        Activity_GroupCard owned = AppDriver.next(Activity_GroupCard.class);
        AppDriver.awaitText(owned, "Welcome group for this year's new colleagues.");
        option(owned, "Delete Group");
        // Deleting asks for confirmation first; nothing is removed before Taps.confirm.
        assertTrue(AppDriver.shows(owned, "This action cannot be undone. Continue?"));
        Taps.confirm();
        // The deletion is checked by group 302 no longer being found in the store, and then by the
        // card closing.
        AppDriver.await(() -> AppDriver.server().store().find("groups", "id", 302) == null);
        AppDriver.await(owned::isFinishing);
    }

    @Test
    public void startsADiscussionTopic() {
        core.schoox.discussion.Activity_Topics topics = topicsBoard();
        AppDriver.touch(topics.findViewById(ViewIds.createTopicButton));
        AppDriver.settle();
        View form = createForm(topics);
        // The Create button is read once and then checked as each field is filled.
        View createButton = form.findViewById(ViewIds.createButton);
        ((EditText) form.findViewById(ViewIds.title)).setText("Spring window ideas");
        // With only a title filled in, Create stays disabled; it is enabled once the comment is
        // filled in as well.
        assertFalse("Create needs a title and a comment", createButton.isEnabled());
        ((EditText) form.findViewById(ViewIds.comment)).setText("Let's collect ideas here.");
        assertTrue(createButton.isEnabled());
        AppDriver.touch(createButton);
        AppDriver.await(() -> AppDriver.server().store().find("discussionTopics", "title", "Spring window ideas") != null);
        // The topic must be stored and must also appear on the board that opened the form.
        AppDriver.await(() -> texts(AppDriver.rows(topics.findViewById(ViewIds.topicsList))).contains("Spring window ideas"));
    }

    /** The phone turns while a new topic is on its way: the board shows again, with the topic, and nothing crashes. */
    @Test
    public void aTopicCreatedAsThePhoneTurns() {
        core.schoox.discussion.Activity_Topics topics = topicsBoard();
        AppDriver.touch(topics.findViewById(ViewIds.createTopicButton));
        AppDriver.settle();
        View form = createForm(topics);
        ((EditText) form.findViewById(ViewIds.title)).setText("Ideas for the turn");
        ((EditText) form.findViewById(ViewIds.comment)).setText("Posted as the phone turned.");
        core.schoox.discussion.Activity_Topics again;
        // Pressing Create and turning the board both happen while the store is locked, so the
        // reply can only arrive at the recreated activity.
        synchronized (AppDriver.server().store()) { // the stand-in answers no request while this is held
            AppDriver.press(form.findViewById(ViewIds.createButton));
            // Runs the main looper's pending tasks so that the press has sent its request before
            // the activity turns.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            again = AppDriver.turned(topics);
        }
        // After the lock is released, the turned board, not the old one, must list the new topic.
        AppDriver.await(() -> {
            RecyclerView list = again.findViewById(ViewIds.topicsList);
            return list != null && list.getAdapter() != null && texts(AppDriver.rows(list)).contains("Ideas for the turn");
        });
    }

    /** The new-topic form, turned with the phone before it is filled in, creates the topic in its group and the board shows it. */
    @Test
    public void aTopicFormTurnedWithThePhoneCreatesInItsGroup() {
        core.schoox.discussion.Activity_Topics topics = topicsBoard();
        AppDriver.touch(topics.findViewById(ViewIds.createTopicButton));
        AppDriver.settle();
        // The board is turned while the form is empty, and the form is then looked up again on the
        // recreated activity.
        core.schoox.discussion.Activity_Topics again = AppDriver.turned(topics);
        AppDriver.settle();
        View form = createForm(again);
        ((EditText) form.findViewById(ViewIds.title)).setText("Ideas after the turn");
        ((EditText) form.findViewById(ViewIds.comment)).setText("Written once the phone had turned.");
        AppDriver.touch(form.findViewById(ViewIds.createButton));
        // The topic must be stored with groupId "301", the same id that
        // leavesAGroupAndTheOwnerDeletesOne uses for Store Leaders, so the turned form kept its
        // group.
        AppDriver.await(() -> {
            com.google.gson.JsonObject topic = AppDriver.server().store().find("discussionTopics", "title", "Ideas after the turn");
            return topic != null && topic.get("groupId").getAsString().equals("301");
        });
        AppDriver.await(() -> texts(AppDriver.rows(again.findViewById(ViewIds.topicsList))).contains("Ideas after the turn"));
    }

    /** A group card's "Create Now!" form, turned with the phone, creates the topic and then opens the group's board with it. */
    @Test
    public void aGroupCardsTopicFormTurnedWithThePhoneOpensTheBoard() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        GroupsFragment groups = openGroups(home);
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "New Hires 2026");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        // New Hires 2026 has no discussions, so the card shows "No discussions to show" together
        // with a "Create Now!" link.
        AppDriver.awaitText(card, "No discussions to show");
        AppDriver.touch(card.getWindow().getDecorView(), "Create Now!");
        // The card is recreated before the form is filled, so createForm searches the recreated
        // card.
        Activity_GroupCard again = AppDriver.turned(card);
        AppDriver.settle();
        View form = createForm(again);
        ((EditText) form.findViewById(ViewIds.title)).setText("Welcome questions");
        ((EditText) form.findViewById(ViewIds.comment)).setText("Ask here what you need for your first week.");
        AppDriver.touch(form.findViewById(ViewIds.createButton));
        AppDriver.await(() -> AppDriver.server().store().find("discussionTopics", "title", "Welcome questions") != null);
        // After the topic is stored, the card starts the group's board, which must list the new
        // topic.
        core.schoox.discussion.Activity_Topics topics = AppDriver.next(core.schoox.discussion.Activity_Topics.class);
        AppDriver.await(() -> {
            RecyclerView list = topics.findViewById(ViewIds.topicsList);
            return list != null && list.getAdapter() != null && texts(AppDriver.rows(list)).contains("Welcome questions");
        });
    }

    /** Store Leaders' discussion board, reached from the group card's latest discussions, with its topics listed. */
    static core.schoox.discussion.Activity_Topics topicsBoard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        GroupsFragment groups = openGroups(home);
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), "Store Leaders");
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        // Waiting for a known topic title on the card ensures the latest-discussions area has
        // loaded before it is touched.
        AppDriver.awaitText(card, "Who can work on the 24th?");
        AppDriver.touch(card.findViewById(ViewIds.discussionsLatestLayout));
        core.schoox.discussion.Activity_Topics topics = AppDriver.next(core.schoox.discussion.Activity_Topics.class);
        AppDriver.await(() -> {
            RecyclerView list = topics.findViewById(ViewIds.topicsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        return topics;
    }

    /** The new-topic form that the board shows. */
    static View createForm(androidx.fragment.app.FragmentActivity topics) {
        core.schoox.discussion.CreateTopicFragment create = null;
        // Looks only one level down, among the child fragments of each top-level fragment. If
        // several forms exist, the last one found is used.
        for (Fragment f : topics.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof core.schoox.discussion.CreateTopicFragment) create = (core.schoox.discussion.CreateTopicFragment) c;
            }
        }
        // If no CreateTopicFragment is found, create stays null and this call throws
        // NullPointerException, which fails the calling test.
        return create.getView();
    }

    static android.app.Activity startFromNotification(Class<? extends android.app.Activity> type, android.os.Bundle extras) {
        // Puts the notification's extras on an explicit intent for the given activity type.
        android.content.Intent intent = new android.content.Intent(AppDriver.app(), type).putExtras(extras);
        // Robolectric's setup drives the activity through create, start and resume before it is
        // returned.
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void opensAGroupAndADiscussionFromNotifications() {
        AppDriver.home(AppDriver.LEARNER);
        android.os.Bundle group = new android.os.Bundle();
        // Group 301 in academy 8723 opens straight onto Activity_GroupCard for Store Leaders.
        group.putInt("group_id", 301);
        group.putInt("acadId", 8723);
        android.app.Activity email = startFromNotification(core.schoox.emails.Activity_EmailGroupCard.class, group);
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class, email);
        AppDriver.awaitText(card, "Managers and leads share what works in their stores.");

        android.os.Bundle discussion = new android.os.Bundle();
        discussion.putInt("group_id", 301);
        discussion.putInt("acadId", 8723);
        // Adding discussionId 601 makes the same entry activity go on to Activity_EmailDiscussion
        // and then Activity_Comments.
        discussion.putInt("discussionId", 601);
        android.app.Activity email2 = startFromNotification(core.schoox.emails.Activity_EmailGroupCard.class, discussion);
        android.app.Activity topicEmail = AppDriver.next(core.schoox.emails.Activity_EmailDiscussion.class, email2);
        core.schoox.discussion.Activity_Comments topic = AppDriver.next(core.schoox.discussion.Activity_Comments.class, topicEmail);
        AppDriver.await(() -> {
            RecyclerView list = topic.findViewById(ViewIds.commentsRecycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        assertTrue(AppDriver.shows(topic, "Best window displays"));

        android.os.Bundle other = new android.os.Bundle();
        // Group 304 is requested in academy 8724, and the link is refused with the message about
        // another academy.
        other.putInt("group_id", 304);
        other.putInt("acadId", 8724);
        android.app.Activity refused = startFromNotification(core.schoox.emails.Activity_EmailGroupCard.class, other);
        core.schoox.emails.EmailLinksTest.refused(refused, "This content belongs to another academy. Switch to that academy to view it.");

        // a group deleted since the notification was sent
        AppDriver.server().store().remove("groups", "id", "302");
        // Group 302 was just removed from the store, so its link must now be refused as deleted.
        android.os.Bundle deleted = new android.os.Bundle();
        deleted.putInt("group_id", 302);
        deleted.putInt("acadId", 8723);
        core.schoox.emails.EmailLinksTest.refused(startFromNotification(core.schoox.emails.Activity_EmailGroupCard.class, deleted),
                "This group has been deleted by the administrator");
    }

    @Test
    public void opensAMessageAndAnEventFromNotifications() {
        AppDriver.home(AppDriver.LEARNER);
        android.os.Bundle message = new android.os.Bundle();
        // Message 701 in academy 8723 opens through Activity_EmailSingleThread onto
        // Activity_SingleThread.
        message.putInt("messageId", 701);
        message.putInt("acadId", 8723);
        android.app.Activity email = startFromNotification(core.schoox.emails.Activity_EmailSingleThread.class, message);
        core.schoox.inbox.Activity_SingleThread thread = AppDriver.next(core.schoox.inbox.Activity_SingleThread.class, email);
        AppDriver.await(() -> {
            android.widget.ListView list = thread.findViewById(ViewIds.messagesList);
            if (list == null || list.getAdapter() == null) return false;
            // The thread uses a ListView, so each row view is built from the adapter directly
            // rather than read from the screen.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains("Could you take my Saturday shift?")) return true;
            }
            return false;
        });

        android.os.Bundle event = new android.os.Bundle();
        // The event link carries id 902, event type 1, is_bundle false and "from" set to "email",
        // and it opens Activity_EventCard.
        event.putInt("id", 902);
        event.putInt("acadId", 8723);
        event.putInt("event_type", 1);
        event.putBoolean("is_bundle", false);
        event.putString("from", "email");
        android.app.Activity email2 = startFromNotification(core.schoox.emails.Activity_EmailEvent.class, event);
        core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class, email2);
        AppDriver.awaitText(card, "Online tour of the spring range.");
        // Besides the event's description, the card must offer "Join Event".
        assertTrue(AppDriver.shows(card, "Join Event"));
    }
}
