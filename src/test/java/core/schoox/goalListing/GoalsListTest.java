/*
 * Drives the home screen through the drawer's goal entries as the manager account and checks what
 * each list shows: card texts, exact row counts and how far each progress bar is drawn filled. It
 * relies on the base class's row, awaitRows and bars helpers, which scroll rows into sight and
 * wait for layout before reading them. The search test moves simulated time past the input's delay
 * before each check. The sort test opens the sort sheet twice, so the goal type is applied on top
 * of the descending title order.
 */
package core.schoox.goalListing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.filters.SortingFilterDialog;

/** Goal lists of the drawer's "Goals" section: mine, my team's, one member's, the organization's. */
@RunWith(RobolectricTestRunner.class)
public class GoalsListTest extends GoalsTestBase {

    /** "My Goals" shows the signed-in manager's goal cards from the stand-in, each bar filled as far as its goal's progress. */
    @Test
    public void myGoalsShowsTheUsersGoalCards() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        pickDrawerItem(home, "My Goals");
        RecyclerView list = home.findViewById(ViewIds.goals_recycler);
        // awaitRows only waits for at least five rows; the next assertion pins the count to
        // exactly five.
        awaitRows(list, 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // row scrolls the third card into sight and waits for its layout, so the assertions hold
        // even when the card starts off screen.
        List<String> card = AppDriver.texts(row(list, 2));
        assertTrue(card.toString(), card.contains("Grow store sales by 10%"));
        assertTrue(card.toString(), card.contains("by Marco Manager"));
        assertTrue(card.toString(), card.contains("Sales (USD)"));
        assertTrue(card.toString(), card.contains("3 Τasks"));
        assertFalse(AppDriver.shows(home, "Learn the new register"));
        assertFalse(AppDriver.shows(home, "No Goals to show"));
        // Each number is the bar's clip level over 100, rounded; for example a level of 8000 reads
        // as 80, and a bar without a clip layer reads as 100.
        assertEquals(List.of(80, 70, 40, 0, 50), bars(list));
    }

    /** The search box reloads the list with the key, but only past three characters. */
    @Test
    public void searchReloadsTheListOnlyForLongerTexts() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        pickDrawerItem(home, "My Goals");
        RecyclerView list = home.findViewById(ViewIds.goals_recycler);
        awaitRows(list, 5);
        EditText search = home.findViewById(ViewIds.search_input);
        // Three characters are not enough to search, so after the pause the list must still hold
        // all five rows.
        search.setText("hir");
        // The 1100 ms pass lets any delayed search run before the count is checked.
        AppDriver.pass(Duration.ofMillis(1100));
        assertEquals(5, list.getAdapter().getItemCount());
        search.setText("sales");
        AppDriver.pass(Duration.ofMillis(1100));
        // The filtered reload arrives asynchronously, so this polls instead of asserting at once.
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        // The assertion expects the title as the card's second text view.
        assertEquals("Grow store sales by 10%", AppDriver.texts(row(list, 0)).get(1));
        // Clearing the box must reload the full list, awaited back to five rows.
        search.setText("");
        AppDriver.pass(Duration.ofMillis(1100));
        AppDriver.await(() -> list.getAdapter().getItemCount() == 5);
    }

    /** The sort dialog's descending title order and the "Personal" goal type reload the list so. */
    @Test
    public void sortAndGoalTypeReloadTheList() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        pickDrawerItem(home, "My Goals");
        RecyclerView list = home.findViewById(ViewIds.goals_recycler);
        awaitRows(list, 5);
        // Before any sort, this title heads the list.
        assertTrue(AppDriver.texts(row(list, 0)).contains("Company customer satisfaction 90%"));
        View dialog = sortDialog(home);
        // The loop that follows climbs from the "Title" text to the nearest ancestor holding a
        // descending button, which is that option's own button.
        View title = find(dialog, "Title");
        while (title.findViewById(ViewIds.sort_desc_button) == null) title = (View) title.getParent();
        AppDriver.touch(title.findViewById(ViewIds.sort_desc_button));
        AppDriver.touch(dialog.findViewById(ViewIds.submitButton));
        // The reload is judged by the new first row, not by the count, which does not change.
        AppDriver.await(() -> AppDriver.texts(row(list, 0)).contains("Open two new stores"));
        // The sheet is opened and looked up again for the second change.
        dialog = sortDialog(home);
        View personal = find(dialog, "Personal");
        while (personal.getId() != ViewIds.option_row) personal = (View) personal.getParent();
        // The tap goes to the ancestor with the option_row id, so the whole row takes it rather
        // than its label.
        AppDriver.touch(personal);
        AppDriver.touch(dialog.findViewById(ViewIds.submitButton));
        // Descending title order stays in effect, so of the two personal goals "Hire…" comes
        // before "Grow…" (H sorts after G).
        AppDriver.await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(AppDriver.texts(row(list, 0)).contains("Hire two new cashiers"));
        assertTrue(AppDriver.texts(row(list, 1)).contains("Grow store sales by 10%"));
    }

    /** The sort icon's filter dialog, shown. */
    private static View sortDialog(Activity_Home home) {
        AppDriver.touch(home.findViewById(ViewIds.sort_icon));
        // Frames are run so the sheet finishes appearing before the fragments are searched.
        AppDriver.frames(); // the sheet rises
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                // Only a showing dialog counts, so an instance that is no longer showing is
                // skipped; the returned view is its window's decor view.
                if (c instanceof SortingFilterDialog && ((SortingFilterDialog) c).getDialog().isShowing()) return ((SortingFilterDialog) c).getDialog().getWindow().getDecorView();
            }
        }
        // Reached when no child fragment of any top-level fragment is a showing sort dialog.
        throw new AssertionError("no sort dialog");
    }

    /** "Teams Goals" lists the team with progress; a member opens their goals; each bar filled as far as its progress. */
    @Test
    public void teamsGoalsListsMembersAndOpensOnesGoals() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        pickDrawerItem(home, "Teams Goals");
        // Waits for the team's rows to load before anything else is checked.
        AppDriver.awaitText(home, "Lena Learner");
        assertTrue(AppDriver.shows(home, "Sam Seller"));
        // The failure message lists every text on the screen.
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).toString(), AppDriver.shows(home, "35%"));
        RecyclerView list = home.findViewById(ViewIds.goals_grid);
        // Two team rows, filled 35 and 90 percent.
        assertEquals(List.of(35, 90), bars(list));
        // The touch goes to the row's assigneeRow view, not the row itself.
        AppDriver.touch(row(list, 0).findViewById(ViewIds.assigneeRow));
        Activity_TeamGoals member = AppDriver.next(Activity_TeamGoals.class);
        RecyclerView goals = member.findViewById(ViewIds.goals_list);
        awaitRows(goals, 2);
        assertTrue(AppDriver.texts(row(goals, 0)).contains("Learn the new register"));
        assertTrue(AppDriver.texts(row(goals, 1)).contains("Upsell accessories"));
        // These bars belong to the member's own goals, filled 50 and 20 percent.
        assertEquals(List.of(50, 20), bars(goals));
        assertTrue(AppDriver.shows(member, "Lena Learner"));
        // The manager's own goal must not show on the member's screen.
        assertFalse(AppDriver.shows(member, "Grow store sales"));
    }

    /** "Organizational Goals" shows only the organization's goals. */
    @Test
    public void organizationalGoalsShowsTheOrganizationsGoals() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        pickDrawerItem(home, "Organizational Goals");
        // This section's list has its own id, goalsRecycler, unlike the goals_recycler of My
        // Goals.
        RecyclerView list = home.findViewById(ViewIds.goalsRecycler);
        awaitRows(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(list, 1)).contains("Open two new stores"));
    }
}
