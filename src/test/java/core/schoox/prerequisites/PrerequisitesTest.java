package core.schoox.prerequisites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.utils.Application_Schoox;

/**
 * Part offline, jobs offline-13 and -14: a course's prerequisites and equivalents from mobile/tp.php and
 * courseEquivalent.php, and what a tap on one opens. The callers are the course card's Steps tab header and its Equivalents button
 * (part coursecard, whose course data never carries the flags that show them): the screen is started with
 * the extras those callers give.
 */
@RunWith(RobolectricTestRunner.class)
public class PrerequisitesTest {

    public static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(String.join(" | ", AppDriver.texts(holder.itemView)));
        }
        return out;
    }

    @Test
    public void courseShowsItsPrerequisitesThenItsEquivalents() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // CoursePrerequisitesFragment's header (mode 1, the course and its academy)
        home.startActivity(new Intent(home, Activity_Prerequisites.class).putExtra("mode", 1)
                .putExtra("courseId", 5001).putExtra("academyId", 8723));
        Activity_Prerequisites screen = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        AppDriver.awaitText(screen, "Prerequisites Remaining");
        List<String> rows = rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("Workplace Orientation") && rows.get(0).contains("Course"));
        assertTrue(rows.toString(), rows.get(2).contains("Hazard Awareness Path") && rows.get(2).contains("Curriculum"));
        assertTrue(AppDriver.shows(screen, "Prerequisites"));

        // offline-14: a prerequisite course opens its course card, a curriculum its curriculum card
        AppDriver.rows(list).get(1).performClick();
        Intent card = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), card.getComponent().getClassName());
        assertEquals("First Aid Essentials", card.getStringExtra("courseTitle"));
        AppDriver.rows(list).get(2).performClick();
        Intent curriculum = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(Activity_CurriculumCard.class.getName(), curriculum.getComponent().getClassName());
        assertEquals(4103, curriculum.getIntExtra("id", 0));
        assertTrue(curriculum.getBooleanExtra("available", false));

        // the course card's Equivalents button (mode 1, isEquivalent)
        home.startActivity(new Intent(home, Activity_Prerequisites.class).putExtra("mode", 1)
                .putExtra("courseId", 5001).putExtra("academyId", 8723).putExtra("isEquivalent", true).putExtra("isManaged", false));
        Activity_Prerequisites equivalents = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView eqList = equivalents.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> eqList.getAdapter() != null && eqList.getAdapter().getItemCount() == 2);
        assertTrue(rowTexts(eqList).toString(), rowTexts(eqList).get(1).contains("Safety Basics for Managers"));
        assertEquals(View.GONE, equivalents.findViewById(ViewIds.statusText).getVisibility());

        // offline-14: an unmanaged equivalent the learner is not enrolled in opens nothing; an enrolled one its course card
        AppDriver.rows(eqList).get(0).performClick();
        assertNull(Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity());
        AppDriver.rows(eqList).get(1).performClick();
        card = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), card.getComponent().getClassName());
        assertEquals(4202, card.getIntExtra("courseId", 0));
        assertEquals(60, card.getIntExtra("progress", 0));
    }

    @Test
    public void curriculumWithAllPrerequisitesDoneCloses() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // the curriculum's prerequisites banner (mode 2, tpId); its only prerequisite is completed
        home.startActivity(new Intent(home, Activity_Prerequisites.class).putExtra("mode", 2)
                .putExtra("tpId", 7001).putExtra("academyId", 8723));
        Activity_Prerequisites screen = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        AppDriver.awaitText(screen, "All prerequisites are completed!");
    }
}
