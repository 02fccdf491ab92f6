/*
 * Robolectric test of a learner's My Onboarding. It first checks the dashboard's totals and the
 * per-profile cards, then opens one profile and matches its schedule against the profile record in
 * the server store. The row helper finds list rows by their joined texts, and the test checks the
 * schedule's sections, the announcement's cells and the message one of those cells opens.
 */
package core.schoox.my_onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MyOnboardingTest {

    /**
     * Texts are joined with "|" so that a label and its value in neighbouring views can be matched
     * as one string, as in "Onboarding Profiles|2". The helper throws instead of returning null,
     * so a missing row fails at the lookup.
     */
    static View row(RecyclerView list, String text) {
        for (View row : AppDriver.rows(list)) {
            if (String.join("|", AppDriver.texts(row)).contains(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void messages18and19_dashboardShowsMyOnboardingsAndOpensOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Onboarding");
        // A one-element array lets the lambda below hand the found fragment back out.
        OnboardingFragment[] dashboard = new OnboardingFragment[1];
        // Waits until the fragment has a view and its list holds both profiles, because the data
        // loads asynchronously.
        AppDriver.await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof OnboardingFragment && f.getView() != null) dashboard[0] = (OnboardingFragment) f;
            }
            if (dashboard[0] == null) return false;
            RecyclerView list = AppDriver.find(dashboard[0].getView(), RecyclerView.class);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        View screen = dashboard[0].getView();
        // my onboardings are those of the onboarding dashboard (Store Staff Onboarding, 4 weeks: courses and curricula 100 and
        // 50 %, 20 delayed, its assessment 50 %; Safety Basics, 6 days: 40 %, 20 delayed): 17 days, 57.5 % on average
        String totals = String.join("|", AppDriver.texts(screen));
        assertTrue(totals, totals.contains("Onboarding Profiles|2"));
        assertTrue(totals, totals.contains("Days: 17"));
        assertTrue(totals, totals.contains("Avg. Training Completion 57.5%"));
        assertTrue(totals, totals.contains("Avg. Metric Assessment 50%"));
        RecyclerView list = AppDriver.find(screen, RecyclerView.class);
        String staff = String.join("|", AppDriver.texts(row(list, "Store Staff Onboarding")));
        // The card's 75% is the mean of its 100 and 50 %, and (75 + 40) / 2 gives the dashboard's
        // 57.5%.
        assertTrue(staff, staff.contains("75%|Training Completion|On Time: 65%"));
        assertTrue(staff, staff.contains("Metric Assessment|On Time: 50%"));
        assertTrue(String.join("|", AppDriver.texts(row(list, "Safety Basics"))).contains("40%"));

        // a profile card opens the onboarding's schedule
        AppDriver.touch(AppDriver.row(list, "Store Staff Onboarding").findViewById(ViewIds.metric_container));
        Activity_MyOnBoardingProfile profile = AppDriver.next(Activity_MyOnBoardingProfile.class);
        // Waits on one loaded text before asserting the rest at once.
        AppDriver.awaitText(profile, "Training Completion 75%");
        for (String text : new String[]{"Onboarding Schedule", "Statistics", "Assignment Date:", "Dec 01, 2026", "Current Day:",
                "On Time: 65%", "Delayed: 10%", "Metric Assessment 50%"}) {
            assertTrue(text, AppDriver.shows(profile, text));
        }
        // its schedule: the profile's activities, a cell a period (here a week)
        JsonObject stored = AppDriver.server().store().find("onboardingProfiles", "name", "Store Staff Onboarding");
        RecyclerView grid = profile.findViewById(ViewIds.activitiesList);
        // The first shown row of the grid holds a sections list with one section per stored
        // activity.
        RecyclerView sections = AppDriver.shownRows(grid).iterator().next().findViewById(ViewIds.sections_list);
        assertEquals(stored.getAsJsonArray("activities").size(), sections.getAdapter().getItemCount());
        // Indexed by activity type to give the prefix shown before a section's name. Type 3 has no
        // name and is an announcement: its message is kept, while every other type must match a
        // section, since row throws otherwise.
        String[] kinds = {"", "Course: ", "Curriculum: ", "", "Metrics: "};
        String message = null;
        for (JsonElement e : stored.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("type").getAsInt() == 3) message = a.getAsJsonObject("data").get("message").getAsString();
            else row(sections, kinds[a.get("type").getAsInt()] + a.getAsJsonObject("data").get("name").getAsString());
        }
        // an announcement's cell shows its message
        RecyclerView cells = AppDriver.row(sections, "Announcement").findViewById(ViewIds.section_cells);
        // One cell per period, so the count equals the profile's duration setting.
        assertEquals(stored.getAsJsonObject("settings").get("duration").getAsInt(), cells.getAdapter().getItemCount());
        AppDriver.touch(AppDriver.shownRows(cells).iterator().next().findViewById(ViewIds.cell_layout));
        AppDriver.awaitText(profile, message);
    }
}
