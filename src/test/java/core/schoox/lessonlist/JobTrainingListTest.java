package core.schoox.lessonlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.job_training_new.Activity_JobTrainingMembers;
import core.schoox.job_training_new.Activity_JobTrainingTasks;
import core.schoox.utils.Application_Schoox;

/**
 * The home drawer's On the Job Training lists the trainings of the
 * signed-in user from ajax/ojt/actions.php getElements (the trainings of data/training.json); the search field
 * and the filter dialog reload it; a card opens the training as trainer or as trainee.
 */
@RunWith(RobolectricTestRunner.class)
public class JobTrainingListTest {

    static RecyclerView list(Activity_Home home) {
        return home.findViewById(ViewIds.listView);
    }

    /** The titles of the list's cards, in order, as they stand on the screen. */
    static List<String> titles(Activity_Home home) {
        List<String> out = new ArrayList<>();
        for (View row : AppDriver.shownRows(list(home))) {
            if (row.findViewById(ViewIds.title) != null) out.add(((android.widget.TextView) row.findViewById(ViewIds.title)).getText().toString());
        }
        return out;
    }

    /** Whether the list shows these titles; false while a reload changes the rows under the swipe. */
    static boolean titlesAre(Activity_Home home, List<String> expected) {
        try {
            return titles(home).equals(expected);
        } catch (AssertionError reloading) {
            return false;
        }
    }

    /** The texts of each card of the list as it stands on the screen, brought into sight one after the other. */
    static List<List<String>> cards(Activity_Home home) {
        List<List<String>> out = new ArrayList<>();
        for (View row : AppDriver.shownRows(list(home))) {
            if (row.findViewById(ViewIds.title) != null) out.add(AppDriver.texts(row));
        }
        return out;
    }

    static List<android.widget.TextView> textViews(View v) {
        List<android.widget.TextView> out = new ArrayList<>();
        if (v instanceof android.widget.TextView) out.add((android.widget.TextView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(textViews(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static Activity_Home openList() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Training");
        AppDriver.clickMenu(home, "On the Job Training");
        AppDriver.await(() -> list(home) != null && list(home).getAdapter().getItemCount() == 4);
        return home;
    }

    /** The learner's trainings, by title, with their task count and course. */
    @Test
    public void listShowsMyTrainings() {
        Activity_Home home = openList();
        assertEquals(List.of("Cash Desk Training", "Greeting Customers", "Stock Room Training", "Store Opening Routine"), titles(home));
        List<List<String>> cards = cards(home);
        assertTrue(cards.get(0).toString(), cards.get(0).containsAll(List.of("3 tasks", "Standalone")));
        assertTrue(cards.get(1).toString(), cards.get(1).contains("1 task"));
        assertTrue(cards.get(3).toString(), cards.get(3).containsAll(List.of("For the course:", "Safety Basics")));
    }

    /** Two typed characters change nothing; a longer text searches a second after typing; the dialog's sort reloads. */
    @Test
    public void searchAndSortReloadTheList() {
        Activity_Home home = openList();
        EditText search = home.findViewById(ViewIds.searchField);
        search.setText("St");
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppDriver.settle();
        assertEquals(4, list(home).getAdapter().getItemCount());
        search.setText("Store");
        AppDriver.settle();
        assertEquals("not before a second has passed", 4, list(home).getAdapter().getItemCount());
        AppDriver.await(() -> titlesAre(home, List.of("Store Opening Routine")));
        search.setText("");
        AppDriver.await(() -> list(home).getAdapter().getItemCount() == 4);

        AppDriver.touch(home.findViewById(ViewIds.filterIcon));
        SortingFilterDialog dialog = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof SortingFilterDialog) dialog = (SortingFilterDialog) c;
            }
        }
        assertNotNull("filter dialog shown", dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        View option = root;
        for (android.widget.TextView t : textViews(root)) if ("Title (Z-A)".contentEquals(t.getText())) option = t;
        while (option.findViewById(ViewIds.sort_desc_button) == null) option = (View) option.getParent();
        AppDriver.touch(option.findViewById(ViewIds.sort_desc_button));
        AppDriver.touch(root.findViewById(ViewIds.submitButton));
        AppDriver.await(() -> titlesAre(home, List.of("Store Opening Routine", "Stock Room Training", "Greeting Customers", "Cash Desk Training")));
    }

    /** A training the learner takes opens its tasks; one the learner trains opens its trainees. */
    @Test
    public void cardOpensTheTrainingAsTraineeOrTrainer() {
        Activity_Home home = openList();
        AppDriver.touch(AppDriver.row(list(home), "Cash Desk Training"));
        Intent tasks = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(Activity_JobTrainingTasks.class.getName(), tasks.getComponent().getClassName());
        assertEquals(901, tasks.getIntExtra("jtId", 0));
        assertEquals(1001L, tasks.getLongExtra("memberId", 0));

        AppDriver.touch(AppDriver.row(list(home), "Greeting Customers"));
        Activity_JobTrainingMembers members = AppDriver.next(Activity_JobTrainingMembers.class);
        assertEquals(903, members.getIntent().getIntExtra("jtId", 0));
        AppDriver.awaitText(members, "Sam Seller");
    }
}
