/*
 * Robolectric tests of the course catalog and My Training lists, plus helpers that CareerPathTest
 * and CurriculaTest share. learners and listed read the server store, row scrolls a RecyclerView
 * to find a row by text, and training opens a drawer item under Training. option and filterDialog
 * locate the sort and filter dialog and its option rows. Each test opens home as the learner, goes
 * through training, and waits for a known title such as "Cash Handling" before reading the list.
 */
package core.schoox.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.utils.RecentSearches;

/** The course list. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /** The learner's enrollments (memberCourseRecords) or enrollment requests (courseEnrollRequests) of the course. */
    static java.util.List<JsonObject> learners(String list, String id) {
        // Ids are compared as strings through getAsString, so a JSON number and a JSON string
        // holding the same digits both match. Every entry of the list needs userId and courseId,
        // because get returns null for a missing member and getAsString would then throw.
        return AppDriver.server().store().where(list, e -> e.get("userId").getAsString().equals("1001") && e.get("courseId").getAsString().equals(id));
    }

    static boolean listed(JsonObject item, String list, String user) {
        // Matches on the array's JSON text with the user in quotes. For example, ["1001","1002"]
        // matches user 1001, while a numeric array [1001] does not, because its text has no
        // quotes.
        return item.has(list) && item.getAsJsonArray(list).toString().contains("\"" + user + "\"");
    }

    /** The course card that a row opened shows the row's course: its title and instructor, from the card's reply. */
    static void cardShows(String title, String instructor) {
        // The card is the next started Activity_CourseCard. Its instructor is awaited first
        // because that text arrives with the card's reply, and only then is the title checked.
        core.schoox.course_card.Activity_CourseCard card = AppDriver.next(core.schoox.course_card.Activity_CourseCard.class);
        AppDriver.awaitText(card, instructor);
        assertTrue(AppDriver.shows(card, title));
        assertFalse(AppDriver.shows(card, "This course is not available"));
    }

    /** The texts of all the list's rows. */
    static String allRows(RecyclerView list) {
        // Each row's text list is rendered with toString and the pieces are joined in row order,
        // for example "[A, B][C]". This lets contains search across every row, and lets a regex
        // such as the one in CurriculaTest check the order of rows.
        return AppDriver.rows(list).stream().map(r -> AppDriver.texts(r).toString()).reduce("", String::concat);
    }

    /** The row of the list whose texts contain the title (scrolled into view). */
    public static View row(RecyclerView list, String title) {
        // The count is read once. A RecyclerView only binds rows near the screen, so each position
        // is scrolled to and allowed to settle before its holder is asked for. A position that
        // still has no holder is skipped.
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            AppDriver.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // texts gives a List, so contains needs one text equal to the whole title. "Customer
            // Service" would not match a row titled "Customer Service Basics". The first matching
            // row is returned.
            if (holder != null && AppDriver.texts(holder.itemView).contains(title)) return holder.itemView;
        }
        throw new AssertionError(title + " not in the list of " + count);
    }

    /** Whether the label's background is an outline whose fill leaves its text on the row's own background. */
    public static boolean outlined(View label) {
        // The drawable's fill is a ColorStateList, and its default colour must be fully
        // transparent. Any other drawable type fails the instanceof check.
        return label.getBackground() instanceof android.graphics.drawable.GradientDrawable
                && ((android.graphics.drawable.GradientDrawable) label.getBackground()).getColor().getDefaultColor() == android.graphics.Color.TRANSPARENT;
    }

    /** Opens the drawer's item of the Training section (its header opened first, if its items are not listed). */
    public static void training(Activity_Home home, String item) {
        // The drawer is scanned for a row that already has a button for the item, and listed ORs
        // together the result of every row. The Training header is clicked only when no row has
        // one, because clicking an open header could close it again.
        AppDriver.openDrawer(home);
        boolean listed = false;
        for (View row : AppDriver.shownRows(home.findViewById(ViewIds.navigationMenuList))) listed |= AppDriver.button(row, item) != null;
        if (!listed) AppDriver.clickMenu(home, "Training");
        AppDriver.clickMenu(home, item);
    }

    @Test
    public void catalogShowsTheAcademysCourses() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        training(home, "Courses");
        AppDriver.awaitText(home, "Cash Handling");
        RecyclerView list = home.findViewById(ViewIds.courseList);
        java.util.List<String> basics = AppDriver.texts(row(list, "Customer Service Basics"));
        // The row's texts are passed as the failure message, so a failed check shows what the row
        // actually held.
        assertTrue(basics.toString(), basics.containsAll(java.util.List.of("Anna Trainer", "Total time: 1h 30m")));
        // its access label, in the label's colour, is outlined: its fill is clear under the text
        assertTrue(outlined(row(list, "Customer Service Basics").findViewById(ViewIds.course_access)));
        // the course's steps, as its card lists them
        java.util.List<String> service = AppDriver.texts(row(list, "Customer Service 101"));
        assertTrue(service.toString(), service.containsAll(java.util.List.of("4 Steps", "Enroll")));
        String all = allRows(list);
        assertFalse("external courses are not in the catalog", all.contains("Partner Product Course"));
        assertFalse("other academy", all.contains("Second Academy Welcome"));
        // a row opens the card of its course
        AppDriver.touch(row(list, "Fire Safety"));
        // Touching the row starts the course card with a progress extra of 10. The 0 default means
        // a missing extra fails the check.
        assertEquals(10, org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity().getIntExtra("progress", 0));
        cardShows("Fire Safety", "Anna Trainer");
    }

    @Test
    public void aCourseRestrictedToTheAcademyReadsRestricted() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        training(home, "Courses");
        AppDriver.awaitText(home, "Cash Handling");
        RecyclerView list = home.findViewById(ViewIds.courseList);
        android.widget.TextView access = row(list, "Handling Returns").findViewById(ViewIds.course_access);
        assertEquals("Restricted", access.getText().toString());
    }

    @Test
    public void keywordFromSearchNarrowsAndClearReloads() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // The keyword is saved before the list opens, so the list picks it up on its first load
        // and shows only matching courses.
        RecentSearches.saveSearchKeyword("safety");
        training(home, "Courses");
        AppDriver.awaitText(home, "Fire Safety");
        assertTrue(AppDriver.shows(home, "Search Keyword:"));
        assertFalse(AppDriver.shows(home, "Customer Service Basics"));
        // Clearing the keyword reloads the full catalog, so "Cash Handling" returns and the
        // keyword line disappears.
        AppDriver.touch(home.findViewById(ViewIds.clearSearchButton));
        AppDriver.awaitText(home, "Cash Handling");
        assertFalse(AppDriver.shows(home, "Search Keyword:"));
    }

    @Test
    public void myTrainingListsOnlyMyCoursesAndFiltersSort() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        training(home, "My Training");
        AppDriver.awaitText(home, "Cash Handling");
        String mine = allRows(home.findViewById(ViewIds.courseList));
        assertTrue(mine.contains("Fire Safety"));
        assertFalse(mine.contains("First Aid at Work"));
        assertTrue("chips of the chosen filters", AppDriver.shows(home, "Title (A-Z)"));
    }

    @Test
    public void enrollButtonEnrollsOrWaitsForApproval() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        training(home, "Courses");
        AppDriver.awaitText(home, "Cash Handling");
        RecyclerView list = home.findViewById(ViewIds.courseList);
        AppDriver.touch(row(list, "Customer Service 101").findViewById(ViewIds.course_action_button));
        // Enrolling is checked twice: first the store gains an enrollment record for course 5002,
        // then the row hides its button. INVISIBLE, rather than GONE, keeps the button's space in
        // the row.
        AppDriver.await(() -> !learners("memberCourseRecords", "5002").isEmpty());
        AppDriver.await(() -> row(list, "Customer Service 101").findViewById(ViewIds.course_action_button).getVisibility() == View.INVISIBLE);
        // a course that needs approval shows Pending, and taps on it are ignored
        AppDriver.touch(row(list, "Product Knowledge").findViewById(ViewIds.course_action_button));
        AppDriver.await(() -> !learners("courseEnrollRequests", "5005").isEmpty());
        AppDriver.await(() -> AppDriver.texts(row(list, "Product Knowledge")).contains("Pending"));
        // The request is removed straight from the store. The test can then tell whether the next
        // tap on Pending sends a new request, and the empty list afterwards shows it did not.
        AppDriver.server().store().list("courseEnrollRequests").remove(learners("courseEnrollRequests", "5005").get(0));
        AppDriver.touch(row(list, "Product Knowledge").findViewById(ViewIds.course_action_button));
        // settle is used instead of await, because the check is that nothing happens after the
        // tap.
        AppDriver.settle();
        assertTrue(learners("courseEnrollRequests", "5005").isEmpty());
        // a closed course fails with the app's message
        AppDriver.touch(row(list, "Cash Register Training").findViewById(ViewIds.course_action_button));
        AppDriver.awaitText(home, "Failed to enroll in course");
        // The failed enrollment leaves no enrollment record for course 506.
        assertTrue(learners("memberCourseRecords", "506").isEmpty());
    }

    /** The option row of the filter dialog whose label is the text. */
    static View option(View root, String text) {
        // Searches depth first and returns the first TextView whose text equals the label exactly.
        // contentEquals compares the characters of any CharSequence, including styled text.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = option(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Returns null when no TextView in the tree matches. Callers here climb parents from the
        // result at once, so the label must exist.
        return null;
    }

    /** The filter dialog that the list's button opens (its window). */
    static View filterDialog(Activity_Home home, int button) {
        // After the touch, frames lets the dialog fragment show. Both the activity's fragments and
        // their child fragments are searched, because the dialog may be attached at either level.
        // If more than one matches, the last one found wins.
        AppDriver.touch(home.findViewById(button));
        AppDriver.frames();
        core.schoox.filters.SortingFilterDialog dialog = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof core.schoox.filters.SortingFilterDialog) dialog = (core.schoox.filters.SortingFilterDialog) c;
            }
            if (f instanceof core.schoox.filters.SortingFilterDialog) dialog = (core.schoox.filters.SortingFilterDialog) f;
        }
        org.junit.Assert.assertNotNull("filter dialog shown", dialog);
        // The dialog's views live in their own window, so the decor view is returned to let option
        // and findViewById search the dialog instead of the activity.
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void filterDialogNarrowsTheListByStatus() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        training(home, "Courses");
        AppDriver.awaitText(home, "Cash Handling");
        View root = filterDialog(home, ViewIds.filterIcon);
        assertTrue(AppDriver.texts(root).contains("Title (A-Z)"));
        View completed = option(root, "Completed");
        while (completed.getId() != ViewIds.option_row) completed = (View) completed.getParent();
        AppDriver.touch(completed);
        AppDriver.touch(root.findViewById(ViewIds.submitButton));
        // The filter is shown to work by "Leading a Shift" leaving the list while "Customer
        // Service Basics" stays.
        AppDriver.await(() -> !AppDriver.shows(home, "Leading a Shift"));
        AppDriver.awaitText(home, "Customer Service Basics");
        assertTrue("chip of the chosen status", AppDriver.shows(home, "Completed"));
    }
}
