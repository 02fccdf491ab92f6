/*
 * Robolectric tests for the global search screen, opened from the courses list as a learner. Each
 * test uses open and type to reach the screen and enter a term, then waits for results and taps
 * them. Expected titles, ids and empty states come from fixed strings or from the fake server's
 * store, so they follow its seeded data. The last test checks the course list's newest-first sort
 * against the newest course found in the store.
 */
package core.schoox.globalSearch;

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
import core.schoox.StartShellTest;
import core.schoox.ViewIds;

/** The global search. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    /** The search of the toolbar's search button on the courses list (the home page shows none). */
    static Activity_NewGlobalSearch open(Activity_Home home) {
        // Switches the home screen to its Courses section first, because the search button is
        // looked up in home and only shows there.
        core.schoox.courses.CoursesTest.training(home, "Courses");
        AppDriver.touch(home.findViewById(ViewIds.searchButton));
        // Returns the activity that the tap started, cast to the search screen.
        return AppDriver.next(Activity_NewGlobalSearch.class);
    }

    /**
     * Replaces the whole field, so an empty string clears the term.
     */
    static void type(Activity_NewGlobalSearch search, String text) throws Exception {
        ((EditText) search.findViewById(ViewIds.Gy)).setText(text);
        // Lets a little over a second of real clock time pass before settling, so a search after a
        // typing pause can run.
        Thread.sleep(1100);
        AppDriver.settle();
    }

    @Test
    public void searchShowsEachKindAndOpensAResult() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_NewGlobalSearch search = open(home);
        type(search, "sa");
        // Two letters bring no empty-results message, so no search ran.
        assertFalse("two letters never search", AppDriver.shows(search, "No courses found"));
        type(search, "safety");
        // Waits for the first course before checking the other sections that came with it.
        AppDriver.awaitText(search, "Fire Safety");
        assertTrue(AppDriver.shows(search, "Workplace Safety Program"));
        assertTrue(AppDriver.shows(search, "Safety Data Sheets"));
        // the academy's events hold no "safety"
        assertTrue(AppDriver.server().store().where("events", e -> e.get("title").getAsString().toLowerCase().contains("safety")).isEmpty());
        // The store check above shows this empty message is a true empty result.
        assertTrue(AppDriver.shows(search, "No events found"));
        // open the course result: the course card with its extras
        RecyclerView courses = search.findViewById(ViewIds.X8);
        // The first shown course row. Only the started intent is read, so the course card is never
        // created here.
        AppDriver.touch(AppDriver.shownRows(courses).iterator().next());
        Intent card = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals("core.schoox.course_card.Activity_CourseCard", card.getComponent().getClassName());
        assertEquals(5001, card.getIntExtra("courseId", 0));
        // open the content result: the shared item screen loads it by id
        RecyclerView content = search.findViewById(ViewIds.p8);
        AppDriver.touch(AppDriver.shownRows(content).iterator().next());
        // The content row opens the single-item screen. Its title appearing shows that the load by
        // id 803 ended.
        core.schoox.content_library.Activity_SingleContent single = AppDriver.next(core.schoox.content_library.Activity_SingleContent.class);
        assertEquals(803, single.getIntent().getIntExtra("id", 0));
        AppDriver.awaitText(single, "Safety Data Sheets");
        // a term without results
        type(search, "zzzz");
        // "zzzz" matches nothing, so the courses and events sections both show their empty texts.
        AppDriver.awaitText(search, "No courses found");
        assertTrue(AppDriver.shows(search, "No events found"));
        // recent searches keep the term that found something
        type(search, "");
        // Clearing the term brings back the recent searches list.
        AppDriver.awaitText(search, "Recent Searches");
        assertTrue(AppDriver.shows(search, "safety"));
    }

    /** An event found opens the event card of that event, as the events list does. */
    @Test
    public void eventResultOpensItsEventCard() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_NewGlobalSearch search = open(home);
        type(search, "webinar");
        // Takes the first webinar of academy 8723 from the store, so the title and id follow the
        // seeded data. get(0) throws if there is none.
        com.google.gson.JsonObject event = AppDriver.server().store().where("events", e -> e.get("academyId").getAsInt() == 8723
                && e.get("title").getAsString().toLowerCase().contains("webinar")).get(0);
        String title = event.get("title").getAsString();
        AppDriver.awaitText(search, title);
        RecyclerView events = search.findViewById(ViewIds.ke);
        // Finds the row by its title, not by its position.
        AppDriver.touch(AppDriver.row(events, title));
        core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class);
        assertEquals(event.get("id").getAsInt(), card.getIntent().getIntExtra("event_id", 0));
        AppDriver.awaitText(card, event.get("description").getAsString());
        assertTrue(AppDriver.shows(card, title));
    }

    @Test
    public void seeAllOpensTheCourseListWithTheKeyword() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_NewGlobalSearch search = open(home);
        // "ing" matches enough courses to offer the See All link.
        type(search, "ing");
        AppDriver.awaitText(search, "See All Course Results");
        AppDriver.touch(search.findViewById(ViewIds.cP));
        // The search screen closes itself once it hands the keyword to the list.
        assertTrue(search.isFinishing());
        Activity_Home list = AppDriver.next(Activity_Home.class);
        AppDriver.awaitText(list, "Search Keyword:");
        AppDriver.awaitText(list, "Cash Register Training");
        assertTrue(AppDriver.shows(list, "ing"));
        // The list keeps only matches, so a title without "ing" is absent.
        assertFalse(AppDriver.shows(list, "Fire Safety"));
    }

    /** The course list's filter, newest first, lists the newest course of the catalog first. */
    @Test
    public void courseListFilterSortsNewestFirst() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.courses.CoursesTest.training(home, "Courses");
        RecyclerView list = home.findViewById(ViewIds.courseList);
        // The list must hold rows before the filter icon is tapped.
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        AppDriver.touch(home.findViewById(ViewIds.filterIcon));
        AppDriver.frames();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The parent of the "Newest first" label holds that option's descending-sort button.
        AppDriver.touch(((View) StartShellTest.withText(dialog, "Newest first").getParent()).findViewById(ViewIds.sort_desc_button));
        AppDriver.touch(dialog.findViewById(ViewIds.submitButton));
        com.google.gson.JsonObject newest = null;
        // Academy 8723's courses that are not marked external. The one with the greatest "created"
        // string counts as newest.
        for (com.google.gson.JsonObject c : AppDriver.server().store().where("courses", c -> c.get("academyId").getAsInt() == 8723
                && !(c.has("external") && c.get("external").getAsBoolean()))) {
            if (newest == null || c.get("created").getAsString().compareTo(newest.get("created").getAsString()) > 0) newest = c;
        }
        String title = newest.get("title").getAsString();
        // Passes once the list's first row shows that course's title.
        AppDriver.await(() -> list.getAdapter().getItemCount() > 0 && AppDriver.texts(AppDriver.rows(list).get(0)).contains(title));
    }
}
