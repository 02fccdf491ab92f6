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
import core.schoox.courses.CoursesTest;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.players.CourseLectures;
import core.schoox.utils.Application_Schoox;

/**
 * Part offline, jobs offline-13 and -14: a course's prerequisites and equivalents from mobile/tp.php and
 * courseEquivalent.php, opened from the course card's Steps tab header and its Equivalents button, a curriculum's
 * from its card's banner, and what a tap on one opens.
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
        Activity_CourseCard card = CourseLectures.card("Safety Basics");
        // the Steps tab's header tells of the course's prerequisites; a tap opens them
        View header = CourseLectures.fragment(card.getSupportFragmentManager()).getView().findViewById(ViewIds.prerequisites_header);
        AppDriver.await(header::isShown);
        header.performClick();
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
        Intent opened = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), opened.getComponent().getClassName());
        assertEquals("First Aid Essentials", opened.getStringExtra("courseTitle"));
        AppDriver.rows(list).get(2).performClick();
        Intent curriculum = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(Activity_CurriculumCard.class.getName(), curriculum.getComponent().getClassName());
        assertEquals(4103, curriculum.getIntExtra("id", 0));
        assertTrue(curriculum.getBooleanExtra("available", false));

        // the course card's Equivalents button
        card.findViewById(ViewIds.equivalents_button).performClick();
        Activity_Prerequisites equivalents = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView eqList = equivalents.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> eqList.getAdapter() != null && eqList.getAdapter().getItemCount() == 2);
        assertTrue(rowTexts(eqList).toString(), rowTexts(eqList).get(1).contains("Safety Basics for Managers"));
        assertEquals(View.GONE, equivalents.findViewById(ViewIds.statusText).getVisibility());

        // offline-14: an unmanaged equivalent the learner is not enrolled in opens nothing; an enrolled one its course card
        AppDriver.rows(eqList).get(0).performClick();
        assertNull(Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity());
        AppDriver.rows(eqList).get(1).performClick();
        opened = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(Activity_CourseCard.class.getName(), opened.getComponent().getClassName());
        assertEquals(4202, opened.getIntExtra("courseId", 0));
        assertEquals(60, opened.getIntExtra("progress", 0));
    }

    @Test
    public void curriculumWithAllPrerequisitesDoneCloses() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // the prerequisites banner of a curriculum's card; its only prerequisite is completed
        AppDriver.menu(home, 14);
        AppDriver.awaitText(home, "Closed Pilot Curriculum");
        CoursesTest.row(home.findViewById(ViewIds.curricula_list), "Closed Pilot Curriculum").performClick();
        Activity_CurriculumCard card = AppDriver.next(Activity_CurriculumCard.class);
        View banner = card.findViewById(ViewIds.prerequisites_layout);
        AppDriver.await(banner::isShown);
        banner.performClick();
        Activity_Prerequisites screen = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        AppDriver.awaitText(screen, "All prerequisites are completed!");
    }
}
