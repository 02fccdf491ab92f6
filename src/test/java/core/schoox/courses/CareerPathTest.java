/*
 * Robolectric tests of the Career Paths page on the learner's home screen, run against the app's
 * test server through AppDriver. Each test opens the home activity as AppDriver.LEARNER, reaches
 * the page with CoursesTest.training, and waits for "Sales Associate" before touching anything.
 * The tests then check what the page and the activities it starts show. Follow and unfollow taps
 * are checked through follows, which reads the server store's careerFollows list rather than the
 * screen.
 */
package core.schoox.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.career_path.choose.Activity_ChooseCareerPath;
import core.schoox.career_path.preview_path.Activity_PreviewPath;

/** Career paths. */
@RunWith(RobolectricTestRunner.class)
public class CareerPathTest {

    /**
     * True when careerFollows holds a record whose "key" member equals the key. The keys used here
     * start with 1001, the user id that CoursesTest.learners treats as the learner's, and add a
     * second number after the colon.
     */
    static boolean follows(String key) {
        return AppDriver.server().store().find("careerFollows", "key", key) != null;
    }

    @Test
    public void myCareerPathShowsMyJobAndAnotherFollowedJob() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        CoursesTest.training(home, "Career Paths");
        // The page loads asynchronously, so its text is awaited before any assertion reads the
        // screen.
        AppDriver.awaitText(home, "Sales Associate");
        assertTrue(AppDriver.shows(home, "Primary Job"));
        assertTrue(AppDriver.shows(home, "55%"));
        assertTrue(AppDriver.shows(home, "Product Knowledge"));
        assertTrue(AppDriver.shows(home, "65%"));
        assertTrue(AppDriver.shows(home, "Downtown Store"));
        // the header opens the list of my jobs; picking one loads it (setJob)
        AppDriver.touch(home.findViewById(ViewIds.jobSelector));
        RecyclerView jobs = home.findViewById(ViewIds.jobsList);
        // CoursesTest.row scrolls the jobs list until some row has "Shift Lead" as one of its
        // texts, so the job need not be on screen.
        AppDriver.touch(CoursesTest.row(jobs, "Shift Lead"));
        AppDriver.awaitText(home, "35%");
        assertEquals(View.VISIBLE, home.findViewById(ViewIds.unfollowPathButton).getVisibility());
        // unfollow it: the store forgets it and the screen reloads with my job only
        AppDriver.touch(home.findViewById(ViewIds.unfollowPathButton));
        // The lambda is evaluated again on each check, so the wait ends once the store no longer
        // holds the follow record for key 1001:702.
        AppDriver.await(() -> !follows("1001:702"));
        // 55% is the figure the page showed for the primary job before, so seeing it again shows
        // the page reloaded with that job.
        AppDriver.awaitText(home, "55%");
    }

    @Test
    public void chooseFollowAndPreviewAPath() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        CoursesTest.training(home, "Career Paths");
        AppDriver.awaitText(home, "Sales Associate");
        AppDriver.touch(home.findViewById(ViewIds.chooseCareerPathFab));
        // AppDriver.next gives the activity of this class that the touch started, so later checks
        // read the choose screen and not the home screen.
        Activity_ChooseCareerPath choose = AppDriver.next(Activity_ChooseCareerPath.class);
        AppDriver.awaitText(choose, "Visual Merchandiser");
        RecyclerView list = choose.findViewById(ViewIds.jobs_recycler);
        View row = CoursesTest.row(list, "Visual Merchandiser");
        // Touching the row's header expands it, and the ranking lines are awaited only after that
        // touch.
        AppDriver.touch(row.findViewById(ViewIds.header_layout));
        AppDriver.awaitText(choose, "Your Ranking:");
        AppDriver.awaitText(choose, "7th");
        assertTrue(AppDriver.shows(choose, "Downtown Store:"));
        // The row is fetched again instead of reusing row, because the expand may have rebound the
        // list's rows to other views.
        AppDriver.touch(CoursesTest.row(list, "Visual Merchandiser").findViewById(ViewIds.preview_button));
        Activity_PreviewPath preview = AppDriver.next(Activity_PreviewPath.class);
        AppDriver.awaitText(preview, "No Course Suggestions");
        // The follow button is on the choose screen's list, which stays alive under the preview
        // activity. The wait then looks for key 1001:704 in the store.
        AppDriver.touch(CoursesTest.row(list, "Visual Merchandiser").findViewById(ViewIds.follow_button));
        AppDriver.await(() -> follows("1001:704"));
    }

    @Test
    public void viewPathShowsSuggestedCoursesAndTheirSkills() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        CoursesTest.training(home, "Career Paths");
        AppDriver.awaitText(home, "Sales Associate");
        AppDriver.touch(home.findViewById(ViewIds.viewPathButton));
        Activity_PreviewPath preview = AppDriver.next(Activity_PreviewPath.class);
        AppDriver.awaitText(preview, "Selling Skills 101");
        assertTrue(AppDriver.shows(preview, "Customer Service Basics"));
        RecyclerView steps = preview.findViewById(ViewIds.recyclerView);
        AppDriver.touch(CoursesTest.row(steps, "Selling Skills 101").findViewById(ViewIds.skillsToggle));
        AppDriver.awaitText(preview, "Closing Sales");
        // a step is a course of the collection: it opens that course's card with the learner's progress in it
        com.google.gson.JsonObject course = AppDriver.server().store().find("courses", "id", "501");
        AppDriver.touch(CoursesTest.row(steps, course.get("title").getAsString()).findViewById(ViewIds.courseLayout));
        // The progress extra must equal the learner's enrollment record for course 501. The -1
        // default keeps a missing extra from passing unless the record's progress is also -1.
        // Peeking leaves the intent in Robolectric's queue rather than consuming it.
        assertEquals(CoursesTest.learners("memberCourseRecords", "501").get(0).get("progress").getAsInt(),
                org.robolectric.Shadows.shadowOf(preview).peekNextStartedActivity().getIntExtra("progress", -1));
        CoursesTest.cardShows(course.get("title").getAsString(), course.get("instructorName").getAsString());
    }
}
