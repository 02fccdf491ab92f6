package core.schoox.prerequisites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.courses.CurriculaTest;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.players.CourseLectures;
import core.schoox.utils.Application_Schoox;

/**
 * A course's prerequisites and equivalents from mobile/tp.php and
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

    /** The course or curriculum that a prerequisite or equivalent record names, from the one collection. */
    static JsonObject named(JsonObject item) {
        return item.has("courseId") ? AppDriver.server().store().find("courses", "id", item.get("courseId").getAsString())
                : AppDriver.server().store().find("curricula", "id", item.get("curriculumId").getAsString());
    }

    static List<JsonObject> of(String list, String field, int id) {
        return AppDriver.server().store().where(list, o -> o.has(field) && o.get(field).getAsInt() == id);
    }

    /** The screen that the tap opened shows the course (its title and instructor) from the card's reply. */
    public static Activity_CourseCard courseCardShows(JsonObject course) {
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, course.get("instructorName").getAsString());
        assertTrue(AppDriver.shows(card, course.get("title").getAsString()));
        assertFalse(AppDriver.shows(card, "This course is not available"));
        assertEquals(course.get("id").getAsInt(), card.getIntent().getIntExtra("courseId", 0));
        return card;
    }

    @Test
    public void courseShowsItsPrerequisitesThenItsEquivalents() {
        Activity_CourseCard card = CourseLectures.card("Safety Basics");
        // the Steps tab's header tells of the course's prerequisites; a tap opens them
        View header = CourseLectures.fragment(card.getSupportFragmentManager()).getView().findViewById(ViewIds.prerequisites_header);
        AppDriver.await(header::isShown);
        AppDriver.touch(header);
        Activity_Prerequisites screen = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        List<JsonObject> prerequisites = of("prerequisites", "forCourseId", 5001);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == prerequisites.size());
        AppDriver.awaitText(screen, "Prerequisites Remaining");
        List<String> rows = rowTexts(list);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject item = named(prerequisites.get(i));
            assertTrue(rows.toString(), rows.get(i).contains(item.get("title").getAsString())
                    && rows.get(i).contains(prerequisites.get(i).has("courseId") ? "Course" : "Curriculum"));
        }
        assertTrue(AppDriver.shows(screen, "Prerequisites"));

        // a prerequisite course opens the card of that course, a curriculum the card of that curriculum
        AppDriver.touch(AppDriver.row(list, named(prerequisites.get(1)).get("title").getAsString()));
        courseCardShows(named(prerequisites.get(1)));
        AppDriver.touch(AppDriver.row(list, named(prerequisites.get(2)).get("title").getAsString()));
        JsonObject curriculum = named(prerequisites.get(2));
        Activity_CurriculumCard tp = AppDriver.next(Activity_CurriculumCard.class);
        AppDriver.awaitText(tp, curriculum.get("description").getAsString());
        assertTrue(AppDriver.shows(tp, curriculum.get("title").getAsString()));
        assertEquals(curriculum.get("id").getAsInt(), tp.getIntent().getIntExtra("id", 0));
        assertTrue(tp.getIntent().getBooleanExtra("available", false));

        // the course card's Equivalents button
        AppDriver.touch(card.findViewById(ViewIds.equivalents_button));
        Activity_Prerequisites equivalents = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView eqList = equivalents.findViewById(ViewIds.recyclerView);
        List<JsonObject> courses = of("courseEquivalents", "forCourseId", 5001);
        AppDriver.await(() -> eqList.getAdapter() != null && eqList.getAdapter().getItemCount() == courses.size());
        assertTrue(rowTexts(eqList).toString(), rowTexts(eqList).get(1).contains(named(courses.get(1)).get("title").getAsString()));
        assertEquals(View.GONE, equivalents.findViewById(ViewIds.statusText).getVisibility());

        // an unmanaged equivalent the learner is not enrolled in opens nothing; an enrolled one its course card
        AppDriver.touch(AppDriver.row(eqList, named(courses.get(0)).get("title").getAsString()));
        assertNull(Shadows.shadowOf(Application_Schoox.getInstance()).peekNextStartedActivity());
        AppDriver.touch(AppDriver.row(eqList, named(courses.get(1)).get("title").getAsString()));
        Activity_CourseCard equivalent = courseCardShows(named(courses.get(1)));
        JsonObject enrollment = of("memberCourseRecords", "courseId", named(courses.get(1)).get("id").getAsInt()).stream()
                .filter(e -> e.get("userId").getAsString().equals("1001")).findFirst().get();
        assertEquals(enrollment.get("progress").getAsInt(), equivalent.getIntent().getIntExtra("progress", -1));
    }

    @Test
    public void curriculumWithAllPrerequisitesDoneCloses() throws Exception {
        // the prerequisites banner of a curriculum's card; its only prerequisite is completed
        Activity_CurriculumCard card = CurriculaTest.open(AppDriver.LEARNER, "Closed Pilot Curriculum");
        View banner = card.findViewById(ViewIds.prerequisites_layout);
        AppDriver.await(banner::isShown);
        AppDriver.touch(banner);
        Activity_Prerequisites screen = AppDriver.next(Activity_Prerequisites.class);
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        AppDriver.awaitText(screen, "All prerequisites are completed!");
        // the completed course opens its card
        AppDriver.touch(AppDriver.shownRows(list).iterator().next());
        courseCardShows(named(of("prerequisites", "forCurriculumId", 604).get(0)));
    }
}
