package core.schoox.supplemental_materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.LessonDetails;
import core.schoox.prerequisites.PrerequisitesTest;

/**
 * Part offline, job offline-12: the supplemental materials of one lecture (course/card getMaterials) and of a
 * curriculum's course (getSupplementalMaterialInfo). Their callers are the course card's lecture icon
 * (Activity_CourseCard.openSupplemental) and the curriculum card's session action (parts coursecard and
 * courses): the screen is started with the extras those give.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplementalTest {

    @Test
    public void lectureAndCurriculumMaterialsAreListed() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        LessonDetails lecture = new LessonDetails();
        lecture.setLessonCount(5001);
        lecture.setName("1");
        lecture.setLabel("PDF");
        lecture.setTitle("Safety at work");
        home.startActivity(new Intent(home, Activity_Supplemental.class).putExtra("course_id", 3001).putExtra("lecture", lecture));
        Activity_Supplemental screen = AppDriver.next(Activity_Supplemental.class);
        RecyclerView list = screen.findViewById(ViewIds.materials_recycler);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        List<String> rows = PrerequisitesTest.rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("Emergency exits map"));
        assertTrue(rows.toString(), rows.get(1).contains("Fire drill checklist"));
        assertTrue(rows.toString(), rows.stream().noneMatch(t -> t.contains("ladders")));
        AppDriver.awaitText(screen, "Lecture 1");
        assertTrue(AppDriver.shows(screen, "Safety at work"));

        home.startActivity(new Intent(home, Activity_Supplemental.class).putExtra("course_id", 4102).putExtra("curriculum_id", 7001));
        Activity_Supplemental curriculum = AppDriver.next(Activity_Supplemental.class);
        RecyclerView cList = curriculum.findViewById(ViewIds.materials_recycler);
        AppDriver.await(() -> cList.getAdapter() != null && cList.getAdapter().getItemCount() >= 1);
        List<String> cRows = PrerequisitesTest.rowTexts(cList);
        assertEquals(cRows.toString(), 1, cRows.stream().filter(t -> t.contains("Bandaging basics")).count());
        AppDriver.awaitText(curriculum, "First Aid Essentials");
    }
}
