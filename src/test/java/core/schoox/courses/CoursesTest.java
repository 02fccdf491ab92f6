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

/** Part courses: the course list (courses-1 to courses-4). */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    static JsonObject course(String id) {
        return AppDriver.server().store().find("courseCatalog", "id", id);
    }

    static boolean listed(JsonObject item, String list, String user) {
        return item.has(list) && item.getAsJsonArray(list).toString().contains("\"" + user + "\"");
    }

    /** The row of the list whose texts contain the title (scrolled into view). */
    static View row(RecyclerView list, String title) {
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            AppDriver.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && AppDriver.texts(holder.itemView).contains(title)) return holder.itemView;
        }
        throw new AssertionError(title + " not in the list of " + count);
    }

    @Test
    public void catalogShowsTheAcademysCourses() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.menu(home, 12);
        AppDriver.awaitText(home, "Customer Service Basics");
        assertTrue(AppDriver.shows(home, "Anna Trainer"));
        assertTrue(AppDriver.shows(home, "4 Steps"));
        assertTrue(AppDriver.shows(home, "Total time: 1h 30m"));
        assertTrue(AppDriver.shows(home, "Enroll"));
        assertFalse("external courses are not in the catalog", AppDriver.shows(home, "Partner Product Course"));
        assertFalse("other academy", AppDriver.shows(home, "Second Academy Welcome"));
        // a card opens the course card with its extras
        RecyclerView list = home.findViewById(ViewIds.courseList);
        row(list, "Fire Safety").performClick();
        android.content.Intent card = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("core.schoox.course_card.Activity_CourseCard", card.getComponent().getClassName());
        assertEquals(503, card.getIntExtra("courseId", 0));
        assertEquals("Fire Safety", card.getStringExtra("courseTitle"));
        assertEquals(10, card.getIntExtra("progress", 0));
    }

    @Test
    public void keywordFromSearchNarrowsAndClearReloads() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecentSearches.saveSearchKeyword("safety");
        AppDriver.menu(home, 12);
        AppDriver.awaitText(home, "Fire Safety");
        assertTrue(AppDriver.shows(home, "Search Keyword:"));
        assertFalse(AppDriver.shows(home, "Customer Service Basics"));
        home.findViewById(ViewIds.clearSearchButton).performClick();
        AppDriver.awaitText(home, "Customer Service Basics");
        assertFalse(AppDriver.shows(home, "Search Keyword:"));
    }

    @Test
    public void myTrainingListsOnlyMyCoursesAndFiltersSort() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.menu(home, 11);
        AppDriver.awaitText(home, "Customer Service Basics");
        assertTrue(AppDriver.shows(home, "Fire Safety"));
        assertFalse(AppDriver.shows(home, "Selling Skills 101"));
        assertTrue("chips of the chosen filters", AppDriver.shows(home, "Title (A-Z)"));
    }

    @Test
    public void enrollButtonEnrollsOrWaitsForApproval() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.menu(home, 12);
        AppDriver.awaitText(home, "Customer Service Basics");
        RecyclerView list = home.findViewById(ViewIds.courseList);
        row(list, "Selling Skills 101").findViewById(ViewIds.course_action_button).performClick();
        AppDriver.await(() -> listed(course("502"), "enrolledUsers", "1001"));
        AppDriver.await(() -> row(list, "Selling Skills 101").findViewById(ViewIds.course_action_button).getVisibility() == View.INVISIBLE);
        // a course that needs approval shows Pending, and taps on it are ignored
        row(list, "Handling Returns").findViewById(ViewIds.course_action_button).performClick();
        AppDriver.await(() -> listed(course("504"), "pendingUsers", "1001"));
        AppDriver.await(() -> AppDriver.texts(row(list, "Handling Returns")).contains("Pending"));
        course("504").getAsJsonArray("pendingUsers").remove(0);
        row(list, "Handling Returns").findViewById(ViewIds.course_action_button).performClick();
        AppDriver.settle();
        assertFalse(listed(course("504"), "pendingUsers", "1001"));
        // a closed course fails with the app's message
        row(list, "Cash Register Training").findViewById(ViewIds.course_action_button).performClick();
        AppDriver.awaitText(home, "Failed to enroll in course");
        assertFalse(listed(course("506"), "enrolledUsers", "1001"));
    }

    /** The option row of the filter dialog whose label is the text. */
    static View option(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = option(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void filterDialogNarrowsTheListByStatus() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.menu(home, 12);
        AppDriver.awaitText(home, "Customer Service Basics");
        home.findViewById(ViewIds.filterIcon).performClick();
        AppDriver.settle();
        core.schoox.filters.SortingFilterDialog dialog = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof core.schoox.filters.SortingFilterDialog) dialog = (core.schoox.filters.SortingFilterDialog) c;
            }
            if (f instanceof core.schoox.filters.SortingFilterDialog) dialog = (core.schoox.filters.SortingFilterDialog) f;
        }
        org.junit.Assert.assertNotNull("filter dialog shown", dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(root).contains("Title (A-Z)"));
        View completed = option(root, "Completed");
        while (completed.getId() != ViewIds.option_row) completed = (View) completed.getParent();
        completed.performClick();
        AppDriver.settle();
        root.findViewById(ViewIds.submitButton).performClick();
        AppDriver.await(() -> !AppDriver.shows(home, "Customer Service Basics"));
        AppDriver.awaitText(home, "Fire Safety");
        assertTrue("chip of the chosen status", AppDriver.shows(home, "Completed"));
    }
}
