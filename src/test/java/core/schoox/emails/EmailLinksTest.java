/*
 * Launches the entry screens that notification extras or link Uris open, under Robolectric, after
 * signing in as a learner or a manager with AppDriver.home. Each test either follows the forward
 * to the real screen and checks the extras passed along, or expects a refusal message. The helper
 * start builds the launch Intent from key/value pairs. The helper refused closes a refusal and
 * empties the queue of started activities, so the next expected screen is not confused with the
 * home launch. Store edits are always made before the launch, so the screen's checks read the
 * changed data.
 */
package core.schoox.emails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;

/**
 * The screens that notifications (NotificationsFragment) and, replayed after sign-in
 * (Activity_LoggingIn), e-mail links open: each checks its target at the stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLinksTest {

    /**
     * Reads extras as alternating key and value; an odd trailing key is skipped by the i + 1
     * bound. The boxed type of each value picks the putter, e.g. ("courseid", 5001, "fromPush",
     * false) gives putInt and putBoolean, while 1003L or 501L stay longs. Any value that is not an
     * Integer, Long, Boolean or String fails the String cast.
     */
    static Activity start(Class<? extends Activity> type, Object... extras) {
        Bundle b = new Bundle();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) b.putInt((String) extras[i], (Integer) v);
            else if (v instanceof Long) b.putLong((String) extras[i], (Long) v);
            else if (v instanceof Boolean) b.putBoolean((String) extras[i], (Boolean) v);
            else b.putString((String) extras[i], (String) v);
        }
        // setup() takes the screen through create, start and resume, so its check of the target
        // has already begun when it is returned.
        Intent intent = new Intent(AppDriver.app(), type).putExtras(b);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The screen refuses its target with the message; OK, as the user presses it, drops the launch that
     * would otherwise be replayed at the next sign-in, and leads home.
     */
    public static void refused(Activity screen, String message) {
        // Waits for the message first, so the dialog tagged "emailError" exists before it is
        // looked up.
        AppDriver.awaitText(screen, message);
        androidx.fragment.app.DialogFragment dialog = AppDriver.dialog((androidx.fragment.app.FragmentActivity) screen, "emailError");
        core.schoox.groups.Taps.button(dialog.getDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Clears the application's queue of started activities, so the activity started by OK is
        // not taken as the next expected screen.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * The incoming key is "courseid" but the course card is checked under "courseId", so the test
     * proves the id is carried across the key change.
     */
    @Test
    public void opensACourseAndACurriculumFromNotifications() {
        AppDriver.home(AppDriver.LEARNER);
        Activity course = start(Activity_EmailCourseCard.class, "courseid", 5001, "acadId", 8723, "fromPush", false);
        Activity card = AppDriver.next(core.schoox.course_card.Activity_CourseCard.class, course);
        assertEquals(5001, card.getIntent().getIntExtra("courseId", 0));

        Activity curriculum = start(Activity_EmailCurriculum.class, "tpId", 601, "acadId", 8723);
        Activity tp = AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class, curriculum);
        AppDriver.awaitText(tp, "New Hire Onboarding");

        // Curriculum 603 is one the learner cannot open, so the screen stops at the refusal
        // instead of forwarding.
        Activity closed = start(Activity_EmailCurriculum.class, "tpId", 603, "acadId", 8723);
        refused(closed, "You have no access to this curriculum");
    }

    /** A curriculum whose description names an error is no refusal: it opens as any other. */
    @Test
    public void opensACurriculumThatTellsOfAnError() {
        AppDriver.home(AppDriver.LEARNER);
        // The description now contains the word "error", and the test expects the curriculum card
        // to open anyway.
        AppDriver.server().store().find("curricula", "id", 601).addProperty("description", "Learn what to do when the till shows an error.");
        Activity curriculum = start(Activity_EmailCurriculum.class, "tpId", 601, "acadId", 8723);
        Activity tp = AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class, curriculum);
        AppDriver.awaitText(tp, "New Hire Onboarding");
    }

    /** The link opened as the learner, refused as another academy's, and the screen turned with the phone. */
    static Activity refusedAndTurned(Class<? extends Activity> type, String uri) {
        AppDriver.home(AppDriver.LEARNER);
        // The target comes as a link Uri with no extras; academy 8724 differs from the 8723 that
        // the openable links use.
        Intent link = new Intent(AppDriver.app(), type).setData(android.net.Uri.parse(uri));
        Activity screen = Robolectric.buildActivity(type, link).setup().get();
        AppDriver.awaitText(screen, "This content belongs to another academy. Switch to that academy to view it.");
        // Recreates the screen as a rotation does; settle lets the new instance finish its own
        // work before the caller checks it.
        Activity again = AppDriver.turned(screen);
        AppDriver.settle();
        return again;
    }

    /** A link to another academy's section, refused, is refused still when the phone turns: the home page does not open instead. */
    @Test
    public void anotherAcademysSectionIsRefusedAfterTheScreenTurns() {
        Activity again = refusedAndTurned(Activity_EmailHomeMenuOptions.class, "https://app.schoox.com/academies/groups?acadId=8724");
        // A screen that had gone on to the home page would already be finishing, so this checks
        // that it is still showing the refusal.
        assertFalse("the turned screen opened the home page", again.isFinishing());
        refused(again, "This content belongs to another academy. Switch to that academy to view it.");
    }

    /** Another academy's poll, refused, is refused still when the phone turns: no other poll is looked up instead. */
    @Test
    public void anotherAcademysPollIsRefusedAfterTheScreenTurns() {
        Activity again = refusedAndTurned(Activity_EmailPoll.class, "https://app.schoox.com/poll.php?pollId=801&acadId=8724");
        // This message would appear only if the recreated screen looked up a poll again.
        assertFalse("the turned screen looked up another poll", AppDriver.shows(again, "Poll has been deleted"));
        refused(again, "This content belongs to another academy. Switch to that academy to view it.");
    }

    /** Another academy's wall post, refused, is refused still when the phone turns: no other post is looked up instead. */
    @Test
    public void anotherAcademysWallPostIsRefusedAfterTheScreenTurns() {
        Activity again = refusedAndTurned(Activity_EmailWallPost.class, "https://app.schoox.com/wall.php?stream=1&acadId=8724");
        // This message would appear only if the recreated screen looked up a post again.
        assertFalse("the turned screen looked up another post", AppDriver.shows(again, "You have no access to this wall post"));
        refused(again, "This content belongs to another academy. Switch to that academy to view it.");
    }

    /**
     * The link names the academy but no curriculum id, and the screen answers with the general
     * error.
     */
    @Test
    public void aCurriculumLinkWithoutItsIdIsRefused() {
        AppDriver.home(AppDriver.LEARNER);
        Intent link = new Intent(AppDriver.app(), Activity_EmailCurriculum.class)
                .setData(android.net.Uri.parse("https://app.schoox.com/tp.php?acadId=8723"));
        // The screen is built from the link inside the call, since it is needed only for the
        // refusal.
        refused(Robolectric.buildActivity(Activity_EmailCurriculum.class, link).setup().get(), "Something unexpected happened");
    }

    @Test
    public void opensAPollFromANotification() {
        AppDriver.home(AppDriver.LEARNER);
        Activity open = start(Activity_EmailPoll.class, "pollId", 801, "acadId", 8723);
        Activity poll = AppDriver.next(core.schoox.polls.Activity_Poll.class, open);
        AppDriver.awaitText(poll, "Tell us what you would like to eat.");

        // Poll 802 is refused as already completed and poll 899 as deleted, which are two separate
        // refusal messages.
        refused(start(Activity_EmailPoll.class, "pollId", 802, "acadId", 8723), "You have already completed this poll");
        refused(start(Activity_EmailPoll.class, "pollId", 899, "acadId", 8723), "Poll has been deleted");
    }

    @Test
    public void opensALibraryItemFromANotification() {
        AppDriver.home(AppDriver.LEARNER);
        Activity email = start(Activity_EmailSingleContent.class, "id", 801, "acadId", 8723);
        Activity item = AppDriver.next(core.schoox.content_library.Activity_SingleContent.class, email);
        AppDriver.awaitText(item, "Store Opening Checklist");
    }

    /** An item whose description names an error is no refusal: it opens as any other. */
    @Test
    public void opensALibraryItemThatTellsOfAnError() {
        AppDriver.home(AppDriver.LEARNER);
        // The library item's description now contains the word "error", and the test expects the
        // item to open anyway.
        AppDriver.server().store().find("libraryElements", "id", 801).addProperty("description", "What to do when the till shows an error.");
        Activity email = start(Activity_EmailSingleContent.class, "id", 801, "acadId", 8723);
        Activity item = AppDriver.next(core.schoox.content_library.Activity_SingleContent.class, email);
        AppDriver.awaitText(item, "Store Opening Checklist");
    }

    @Test
    public void opensAJobTrainingForItsTrainee() {
        AppDriver.home(AppDriver.LEARNER);
        // The job training entry forwards to the task list and passes on both the id and the
        // training's title.
        Activity email = start(Activity_EmailJobTraining.class, "acadId", 8723, "jid", 901, "jtType", 0);
        Activity tasks = AppDriver.next(core.schoox.job_training_new.Activity_JobTrainingTasks.class, email);
        assertEquals(901, tasks.getIntent().getIntExtra("jtId", 0));
        assertEquals("Cash Desk Training", tasks.getIntent().getStringExtra("jtTitle"));
    }

    @Test
    public void joinsAnAcademyFromAnInvitation() {
        AppDriver.home(AppDriver.LEARNER);
        // Here the academy id is passed as the String "8725" under acad_id, unlike the int acadId
        // of the other screens.
        Activity join = start(Activity_JoinAcademy.class, "acad_id", "8725", "linker", "inv-8725-1001");
        AppDriver.awaitText(join, "Join as Learner");
        assertTrue(AppDriver.shows(join, "Intro Academy"));
        AppDriver.touch(join.findViewById(ViewIds.join_button));
        // Waits until the store holds a membership for user 1001 in academy 8725; once joined, the
        // invitation is gone from the store, as the next line checks.
        AppDriver.await(() -> !AppDriver.server().store().where("memberships",
                m -> m.get("userId").getAsString().equals("1001") && m.get("academyId").getAsInt() == 8725).isEmpty());
        assertNull(AppDriver.server().store().find("academyInvitations", "linker", "inv-8725-1001"));
        // Resets a static field, which would otherwise stay set for the tests that follow in the
        // same process.
        core.schoox.utils.SchooxUtils.loggingOn = false; // the join turned the app's debug log on

        // the e-mail link's check of the invitation, replayed after sign-in
        Activity invalid = start(Activity_EmailJoinAcademy.class, "linker", "inv-wrong", "email", "learner@example.com",
                "acadId", "8725", "retry", true);
        refused(invalid, "This is an invalid invitation. Please contact your employer.");
    }

    @Test
    public void openTheLinksReplayedAfterSignIn() {
        AppDriver.home(AppDriver.MANAGER);
        // Signed in as a manager, each replayed link opens its screen instead of being refused.
        Activity requests = start(Activity_EmailGroupRequests.class, "group_id", 303, "retry", true);
        Activity pending = AppDriver.next(core.schoox.groups.Activity_PendingRequests.class, requests);
        AppDriver.awaitText(pending, "Sam Seller");

        Activity profile = start(Activity_EmailProfile.class, "acadId", 8723, "user", 1003L, "retry", true);
        // The profile entry finishes as it forwards, so the forwarded Intent is read from the
        // shadow queue instead of with AppDriver.next.
        AppDriver.await(profile::isFinishing);
        Intent shown = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(core.schoox.profile.Activity_Profile.class.getName(), shown.getComponent().getClassName());
        // The user id arrives as a long (1003L) and must come out under "userId" unchanged.
        assertEquals(1003L, shown.getLongExtra("userId", 0));

        Activity credits = start(Activity_EmailCreditsPendingRequests.class, "acadId", 8723, "retry", true);
        assertNotNull(AppDriver.next(core.schoox.credits.admin_user_list_requests.Activity_SelectMember.class, credits));

        Activity goal = start(Activity_EmailGoalCard.class, "acadId", 8723, "goalId", 501L, "retry", true);
        Activity goalCard = AppDriver.next(core.schoox.goalCard.Activity_GoalCard.class, goal);
        assertEquals(501L, goalCard.getIntent().getLongExtra("goal_id", 0));
    }

    @Test
    public void aLearnerIsRefusedCreditRequestsAndAnotherAcademysGoal() {
        AppDriver.home(AppDriver.LEARNER);
        // The same credit-requests link that the manager opens is refused for a learner as a page
        // not available to them.
        Activity refused = start(Activity_EmailCreditsPendingRequests.class, "acadId", 8723, "retry", true);
        refused(refused, "This page is not available to you. You will be directed to the home page");
        // Goal 504 is sent with academy 8724, so the refusal is about the other academy rather
        // than about access to the goal.
        Activity other = start(Activity_EmailGoalCard.class, "acadId", 8724, "goalId", 504L, "retry", true);
        refused(other, "This content belongs to another academy. Switch to that academy to view it.");
    }
}
