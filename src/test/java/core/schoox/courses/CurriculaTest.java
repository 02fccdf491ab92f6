/*
 * Robolectric tests of the curricula list and the curriculum card, built on the helpers in
 * CoursesTest. enrolled reads memberCurriculumRecords in the server store, and open goes from the
 * drawer's Curricula page to a named curriculum's card. in and clickIn climb from a label to the
 * enclosing view with a given id. CurriculumActionsSheetFinder finds the actions sheet among the
 * card's fragments. Most tests start as the learner; the Store Leadership Path tests use the
 * manager.
 */
package core.schoox.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.curricula.Activity_CurriculumCard;

/** Curricula. */
@RunWith(RobolectricTestRunner.class)
public class CurriculaTest {

    /** Whether the learner has a record of the curriculum (memberCurriculumRecords). */
    static boolean enrolled(String tpId) {
        // Works like CoursesTest.learners but keyed on curriculumId, again comparing ids as
        // strings for user 1001.
        return !AppDriver.server().store().where("memberCurriculumRecords", o -> o.get("userId").getAsString().equals("1001")
                && o.get("curriculumId").getAsString().equals(tpId)).isEmpty();
    }

    @Test
    public void curriculaListShowsTheCatalog() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        CoursesTest.training(home, "Curricula");
        AppDriver.awaitText(home, "Closed Pilot Curriculum");
        RecyclerView list = home.findViewById(ViewIds.curricula_list);
        View row = CoursesTest.row(list, "Workplace Safety Program");
        assertTrue(AppDriver.texts(row).contains("Anna Trainer"));
        assertTrue(AppDriver.texts(row).contains("2 Courses"));
        assertTrue(AppDriver.texts(row).contains("Private"));
        // The privacy label uses the same transparent-fill outline as the course access label.
        assertTrue(CoursesTest.outlined(row.findViewById(ViewIds.privacy_label)));
        // a line of 1 dp parts it from the row above
        assertEquals(AppDriver.dp(1),
                row.getTop() - list.findViewHolderForAdapterPosition(list.getChildAdapterPosition(row) - 1).itemView.getBottom());
        // its courses counted from its steps
        assertTrue(AppDriver.texts(CoursesTest.row(list, "Store Leadership Path")).contains("2 Courses"));
        // Newest first orders them by the day each was made
        View filters = CoursesTest.filterDialog(home, ViewIds.share_icon);
        // option returns the "Newest first" label. Its parent row holds the descending sort
        // button, which is what gets touched.
        AppDriver.touch(((View) CoursesTest.option(filters, "Newest first").getParent()).findViewById(ViewIds.sort_desc_button));
        AppDriver.touch(filters.findViewById(ViewIds.submitButton));
        // allRows keeps the rows in order, so this regex needs the four curricula in exactly this
        // sequence.
        AppDriver.await(() -> CoursesTest.allRows(list).matches(".*Workplace Safety.*New Hire.*Closed Pilot.*Store Leadership.*"));
        // search field: two letters are ignored, a word searches after a second
        EditText search = home.findViewById(ViewIds.search_field);
        assertTrue(search.isShown());
        // With "sa", the real-time sleep of 1200 ms is longer than the one-second delay before a
        // search. The list must still hold all 4 curricula named in the order check above.
        search.setText("sa");
        AppDriver.settle();
        Thread.sleep(1200);
        AppDriver.settle();
        assertEquals(4, list.getAdapter().getItemCount());
        search.setText("safety");
        // A full word does search, narrowing the 4 rows to the one curriculum whose title holds
        // "safety".
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.texts(CoursesTest.row(list, "Workplace Safety Program")).contains("Workplace Safety Program"));
    }

    /** A keyword left by a search narrows the catalog's curricula and shows in its keyword bar, whose cross clears it. */
    @Test
    public void keywordFromSearchShowsInTheKeywordBar() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.utils.RecentSearches.saveSearchKeyword("safety");
        CoursesTest.training(home, "Curricula");
        AppDriver.awaitText(home, "Workplace Safety Program");
        // The keyword bar is shown only while a keyword is active, and its clear button removes
        // the keyword.
        assertTrue(home.findViewById(ViewIds.search_keyword_bar).isShown());
        assertFalse(AppDriver.shows(home, "Store Leadership Path"));
        AppDriver.touch(home.findViewById(ViewIds.clear_search_button));
        AppDriver.awaitText(home, "Store Leadership Path");
        assertFalse(home.findViewById(ViewIds.search_keyword_bar).isShown());
    }

    @Test
    public void enrollButtonEnrollsAndFailureShowsMessage() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        CoursesTest.training(home, "Curricula");
        AppDriver.awaitText(home, "Closed Pilot Curriculum");
        RecyclerView list = home.findViewById(ViewIds.curricula_list);
        AppDriver.touch(CoursesTest.row(list, "Workplace Safety Program").findViewById(ViewIds.enroll_button));
        // The store gains the learner's record of curriculum 603 before the row's button is
        // checked. After the list settles, the button must be INVISIBLE.
        AppDriver.await(() -> enrolled("603"));
        AppDriver.settle();
        assertEquals(View.INVISIBLE, CoursesTest.row(list, "Workplace Safety Program").findViewById(ViewIds.enroll_button).getVisibility());
        core.schoox.utils.ActivityTracker.reset();
        AppDriver.touch(CoursesTest.row(list, "Closed Pilot Curriculum").findViewById(ViewIds.enroll_button));
        AppDriver.awaitText(home, "Failed to enroll in curriculum");
    }

    @Test
    public void rowOpensTheCardWhichEnrolls() throws Exception {
        Activity_CurriculumCard card = open(AppDriver.LEARNER, "Workplace Safety Program");
        // The row passes the curriculum's id, 603 (the id that enrolled checks), and its
        // availability to the card as intent extras.
        assertEquals(603, card.getIntent().getIntExtra("id", 0));
        assertTrue(card.getIntent().getBooleanExtra("available", false));
        AppDriver.awaitText(card, "Safety rules for every store.");
        assertTrue(AppDriver.shows(card, "Workplace Safety Program"));
        assertTrue(AppDriver.shows(card, "Hazards"));
        assertTrue(AppDriver.shows(card, "Emergencies"));
        AppDriver.touch(card.findViewById(ViewIds.enroll_button));
        // Enrolling from the card starts a new card with the enrolled extra set and finishes the
        // old one, so both activities are checked.
        Activity_CurriculumCard enrolled = AppDriver.next(Activity_CurriculumCard.class);
        assertTrue(enrolled("603"));
        assertTrue(card.isFinishing());
        assertTrue(enrolled.getIntent().getBooleanExtra("enrolled", false));
        AppDriver.awaitText(enrolled, "Hazards");
    }

    @Test
    public void cardMenuSendsAnnouncementsOfAnAutoAdvanceCurriculum() throws Exception {
        // the manager is not enrolled in Store Leadership Path (the learner is: memberCurriculumRecords)
        Activity_CurriculumCard card = open(AppDriver.MANAGER, "Store Leadership Path");
        AppDriver.awaitText(card, "Grow from associate to shift lead.");
        assertEquals(View.VISIBLE, card.findViewById(ViewIds.menu_container).getVisibility());
        AppDriver.touch(card.findViewById(ViewIds.menu_container));
        // frames lets the bottom sheet show before its dialog is searched for the announcement
        // action.
        AppDriver.frames();
        AppDriver.touch(CurriculumActionsSheetFinder.sheet(card).getDialog().findViewById(ViewIds.announcement_action));
        // getNextStartedActivity consumes the intent. The curriculum id extra must be 602, the id
        // of Store Leadership Path, read as a long.
        Intent assignments = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals("core.schoox.assignments.Activity_Assignments", assignments.getComponent().getClassName());
        assertEquals(602L, assignments.getLongExtra("curriculumId", 0));
        assertEquals("tpAnnouncement", assignments.getStringExtra("type"));
    }

    /** The view of the id that holds the text. */
    public static View in(View root, String text, int id) {
        // option finds the label, then the loop climbs until it reaches the view with the id. If
        // no such ancestor exists, the climb reaches a parent that is not a View.
        View v = CoursesTest.option(root, text);
        while (v.getId() != id) v = (View) v.getParent();
        return v;
    }

    /** Touches the view of the id that holds the text. */
    public static void clickIn(View root, String text, int id) {
        AppDriver.touch(in(root, text, id));
    }

    @Test
    public void stepItemsOpenTheirCourseOrSayWhyNot() throws Exception {
        Activity_CurriculumCard card = open(AppDriver.LEARNER, "New Hire Onboarding");
        AppDriver.awaitText(card, "Welcome");
        View root = card.getWindow().getDecorView();
        // a course of an opened step opens its course card
        clickIn(root, "Welcome", ViewIds.group_header);
        AppDriver.awaitText(card, "Fire Safety");
        // in locates the course's item container, whose material layout stays GONE because the
        // course has no materials.
        assertEquals("no materials", View.GONE, in(root, "Fire Safety", ViewIds.item_container).findViewById(ViewIds.material_layout).getVisibility());
        clickIn(root, "Fire Safety", ViewIds.item_container);
        Intent course = Shadows.shadowOf(card).peekNextStartedActivity();
        // The course card is started with mode 1 and the same progress of 10 that the catalog row
        // passes.
        assertEquals(1, course.getIntExtra("mode", 0));
        assertEquals(10, course.getIntExtra("progress", 0));
        CoursesTest.cardShows("Fire Safety", "Anna Trainer");
        // a poll of the academy's polls, which the learner answered: she can neither take it again nor view it
        com.google.gson.JsonObject feedback = AppDriver.server().store().find("curricula", "id", 601).getAsJsonArray("steps").get(3).getAsJsonObject();
        String poll = AppDriver.server().store().find("polls", "id", feedback.getAsJsonArray("polls").get(0).getAsString()).get("title").getAsString();
        assertEquals("How was your first month?", poll);
        clickIn(root, "Polls", ViewIds.group_header);
        AppDriver.awaitText(card, poll);
        clickIn(root, poll, ViewIds.poll_container);
        AppDriver.awaitText(card, "You have already completed this poll");
    }

    /** The user's Curricula page from the drawer, once listed, and the card opened from the named curriculum's row. */
    public static Activity_CurriculumCard open(String user, String name) throws Exception {
        Activity_Home home = AppDriver.home(user);
        CoursesTest.training(home, "Curricula");
        AppDriver.awaitText(home, "Closed Pilot Curriculum");
        AppDriver.touch(CoursesTest.row(home.findViewById(ViewIds.curricula_list), name));
        return AppDriver.next(Activity_CurriculumCard.class);
    }

    /** A curriculum not enrolled in (nor mandatory) asks to enroll first: the manager's Store Leadership Path. */
    @Test
    public void itemOfACurriculumNotEnrolledInAsksToEnroll() throws Exception {
        Activity_CurriculumCard other = open(AppDriver.MANAGER, "Store Leadership Path");
        AppDriver.awaitText(other, "Leading a Shift");
        clickIn(other.getWindow().getDecorView(), "Leading a Shift", ViewIds.group_header);
        AppDriver.awaitText(other, "Cash Register Training");
        clickIn(other.getWindow().getDecorView(), "Cash Register Training", ViewIds.item_container);
        // Because the manager has no record of this curriculum, opening the course shows the
        // enroll prompt instead of the course card.
        AppDriver.awaitText(other, "Enroll this curriculum to access its content");
    }

    /** The curriculum actions sheet over the card. */
    static final class CurriculumActionsSheetFinder {
        /**
         * Only the card's top-level fragments are searched, and the first CurriculumActionsSheet
         * found is returned as a DialogFragment so its dialog can be read. If none is found, the
         * test fails.
         */
        static androidx.fragment.app.DialogFragment sheet(Activity_CurriculumCard card) {
            for (androidx.fragment.app.Fragment f : card.getSupportFragmentManager().getFragments()) {
                if (f instanceof core.schoox.curricula.CurriculumActionsSheet) return (androidx.fragment.app.DialogFragment) f;
            }
            throw new AssertionError("no actions sheet");
        }
    }
}
